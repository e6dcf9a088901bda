/*
 * Parses the script held by a ScriptProcessorContext into SQL statements and runs them one at a
 * time on the context's connection, but only while that connection is locked through Connections.
 * On a SQLException it attempts a rollback, rethrows the exception and releases the lock. Success,
 * failure and tab texts are looked up in UiResources, and getEditorPane builds a highlighted
 * editor with a line gutter.
 */
package oracle.dbtools.raptor.ui.actions;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.phighlight.HighlightEditorPlugin;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.gutter.LineGutterPlugin;

public class SQLScriptProcessor implements ScriptProcessor {
  /**
   * Checked before each statement; cancel only sets it when isCancellable returns true.
   */
  private boolean _cancelled = false;
  /**
   * A UiResources key, not display text; getScriptEditorTabName resolves it.
   */
  private String _tabName = "SQL_TAB";

  public BasicEditorPane getEditorPane() {
    BasicEditorPane result = EditorFactory.createIdeEditorPane();
    result.setDocument(new BasicDocument("foo.plsql"));
    LineGutterPlugin gutter = new LineGutterPlugin();
    HighlightEditorPlugin hl = new HighlightEditorPlugin();
    result.installPlugin(gutter);
    result.installPlugin(hl);
    return result;
  }

  public String getScriptEditorTabName() {
    return UiResources.getString(_tabName);
  }

  public void setScriptEditorTabName(String tabName) {
    _tabName = tabName;
  }

  public String getSuccessMessage() {
    return UiResources.getString("SQL_SUCCESS");
  }

  public String getFailureMessage(Exception ex) {
    // The exception's localized message, when present, goes on a new line after "- ".
    String message = UiResources.getString("SQL_FAILURE");
    String exMessage = ex.getLocalizedMessage();
    if (exMessage != null) {
      message += "\n- " + exMessage;
    }
    return message;
  }

  public boolean isCancellable() {
    return false;
  }
  
  public void cancel() {
    if (isCancellable()) {
      _cancelled = true;
    } 
  }

  public void processScript(ScriptProcessorContext ctx) throws Exception {
    Connection conn = ctx.getConnection();
    ScriptParser parser = new ScriptParser(ctx.getScript(), conn);
    parser.parse();
    ISQLCommand[] statements = parser.getSqlStatements();
    // If the lock is refused, no statement runs and the method returns without an error.
    if (Connections.getInstance().lock(conn)) {
      try {
        for (ISQLCommand statement : statements) {
          if (_cancelled) {
            break;
          }
          // Carriage returns become spaces before the statement is prepared.
          PreparedStatement stmt = conn.prepareStatement(statement.getSql().replace("\r", " "));
          try {
            stmt.execute();
          } finally {
            stmt.close();
          }
        }
      } catch (SQLException ex) {
        // A failed rollback is ignored so that the original SQLException is the one rethrown.
        try {
          conn.rollback();
        } catch (Exception eat) {
          // Ignore.
        }
        throw ex;
      } finally {
        // Runs on success and on failure, but only when the lock was taken.
        Connections.getInstance().unlock(conn);
      }
    }
  }
}
