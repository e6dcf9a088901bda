package oracle.dbtools.raptor.navigator.plsql;

/**
 * An editor that can put its caret on a source position, so that activating a compiler message
 * shows the line it names.
 */
public interface GoToSrc
{
  /**
   * @param line the 1-based line
   * @param col the column on that line
   */
  void goTo(int line, int col) throws Exception;
}
