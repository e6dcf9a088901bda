package oracle.dbtools.raptor.ui.panels;

/**
 * A panel that checks its input before it may be left.
 */
public interface ValidatablePanel
{
  /**
   * @throws ValidatablePanelException when the input is not acceptable
   */
  void validatePanel() throws ValidatablePanelException;
}
