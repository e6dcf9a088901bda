/*
 * Holds the classification of one script command together with its three texts: the text to run,
 * the original script text, and the modified text. getModifiedSQL falls back to the plain text
 * until a modified text is set. The executor switches on the type and subtype to choose between
 * running the command as a script command and sending it to the database, and feedback uses the
 * subtype to word its message.
 */
package oracle.dbtools.raptor.newscriptrunner;

import oracle.dbtools.raptor.newscriptrunner.restricted.Restricted;

/**
 * A statement or command of a script with its kind.
 */
public class SQLCommand implements ISQLCommand {
  /** the kind: SQL, PL/SQL or a script (SQL*Plus) command */
  public enum StmtType {
    /**
     * The executor sends only G_C_SQLPLUS to its own command handling, and every other type goes
     * to the database.
     */
    G_C_SQL, G_C_PLSQL, G_C_SQLPLUS, G_C_COMMENT, G_C_EMPTYLINE, G_C_UNKNOWN
  }

  /** the statement in more detail */
  public enum StmtSubType {
    G_S_SELECT, G_S_WITH, G_S_INSERT, G_S_UPDATE, G_S_DELETE, G_S_MERGE, G_S_CREATE, G_S_ALTER, G_S_DROP,
    G_S_COMMIT, G_S_ROLLBACK, G_S_DECLARE, G_S_BEGIN, G_S_CREATE_PLSQL, G_S_SET, G_S_PROMPT, G_S_REMARK,
    G_S_DEFINE, G_S_UNDEFINE, G_S_EXECUTE, G_S_AT, G_S_EXIT, G_S_WHENEVER, G_S_SPOOL, G_S_VARIABLE,
    G_S_SHOW, G_S_BRIDGE, G_S_OTHER
  }

  /** what running the statement gives */
  public enum StmtResultType {
    G_R_QUERY, G_R_DML, G_R_DDL, G_R_PLSQL, G_R_NONE
  }

  private StmtType type;
  private StmtSubType subType;
  private StmtResultType resultType;
  private boolean executable;
  private Restricted.Level level;
  private String sql;
  private String origSql;
  private String modifiedSql;
  private int startLine;

  /**
   * The text, original text and start line are not set here, so callers set them before the
   * command is run.
   */
  public SQLCommand( StmtType type, StmtSubType subType, StmtResultType resultType, boolean executable, Restricted.Level level ) {
    this.type = type;
    this.subType = subType;
    this.resultType = resultType;
    this.executable = executable;
    this.level = level;
  }

  /**
   * The four-argument form always uses restriction level R0.
   */
  public SQLCommand( StmtType type, StmtSubType subType, StmtResultType resultType, boolean executable ) {
    this(type, subType, resultType, executable, Restricted.Level.R0);
  }

  public String getSql() {
    return sql;
  }

  public void setSql( String sql ) {
    this.sql = sql;
  }

  public String getOrigSQL() {
    return origSql;
  }

  public void setOrigSQL( String sql ) {
    this.origSql = sql;
  }

  /**
   * The modified text, else the text.
   */
  public String getModifiedSQL() {
    // Until setModifiedSQL is called with a non-null text, readers of the modified text see the
    // text to run.
    return modifiedSql != null ? modifiedSql : sql;
  }

  public void setModifiedSQL( String sql ) {
    this.modifiedSql = sql;
  }

  public StmtType getStmtType() {
    return type;
  }

  public StmtSubType getStmtSubType() {
    return subType;
  }

  public StmtResultType getStmtResultType() {
    return resultType;
  }

  public boolean isExecutable() {
    return executable;
  }

  public Restricted.Level getRestrictedLevel() {
    return level;
  }

  /**
   * The start line is 0-based. The executor's error report adds 1 when it prints it.
   */
  public int getStartLine() {
    return startLine;
  }

  public void setStartLine( int line ) {
    this.startLine = line;
  }

  @Override
  public String toString() {
    // The output looks like "G_C_SQL/G_S_SELECT: select 1 from dual" and shows the plain text, not
    // the modified one.
    return type + "/" + subType + ": " + sql;
  }
}
