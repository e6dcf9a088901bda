/*
 * Called with the BackgroundParser after a parse, unless newer edits already await reparsing.
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

public interface ParserEventListener {

  public void stateChanged(BackgroundParser o);

}
