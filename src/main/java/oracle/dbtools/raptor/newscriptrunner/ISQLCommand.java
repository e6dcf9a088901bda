package oracle.dbtools.raptor.newscriptrunner;

/**
 * One statement or command of a script.
 */
public interface ISQLCommand {
  /** the text to run */
  String getSql();

  void setSql(String sql);

  /** the text as the script held it */
  String getOrigSQL();

  void setOrigSQL(String sql);

  /** the text after substitution and listeners */
  String getModifiedSQL();

  void setModifiedSQL(String sql);

  SQLCommand.StmtType getStmtType();

  SQLCommand.StmtSubType getStmtSubType();

  SQLCommand.StmtResultType getStmtResultType();

  /** the line of the script where the command starts, from 0 */
  int getStartLine();
}
