package oracle.dbtools.raptor.controls.display;

/**
 * A child display that follows the selection of its parent display (master-detail).
 */
public interface ISelectionChangeListener
{
  /**
   * The selected row of the parent changed; the child reloads with the new row's values.
   */
  void parentSelectionChanged();
}
