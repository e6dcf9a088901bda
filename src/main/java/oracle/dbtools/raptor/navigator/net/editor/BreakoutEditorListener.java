package oracle.dbtools.raptor.navigator.net.editor;

/**
 * Takes the value back from an editor that a grid cell was "broken out" into (e.g. an XMLType
 * value opened in a full XML editor).
 */
public interface BreakoutEditorListener
{
  /**
   * @param value the edited value
   */
  void save(Object value);

  /**
   * @return whether the cell still takes a value (the grid is still editing it)
   */
  boolean savable();
}
