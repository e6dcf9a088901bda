/*
 * Drill link for a SQL ID: it looks up the statement text in v$sql on the named connection and
 * opens it in a new SQL editor, along with autotrace statistics for that ID. setConnName and
 * setArgs must run before performDrill, and the args array must hold the ID at index 1.
 */
package oracle.dbtools.raptor.plsql;

import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.dbtools.raptor.ISQLEditor;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.controls.grid.IDrillLink;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;

/**
 * This is the Drill Lnk for SQL ID. Given the SQL ID we try to find corresponding SQL in V$SQL. 
 * executed query will pull up the SQL in a new SQL worksheet.
 *
 */
public class SqlIdDrillLink implements IDrillLink  {
  protected String _conn;
  private String sqlId;
  
    View current = null;
  public SqlIdDrillLink() {
  }

  @Override
  public void performDrill() {
      String sqlText = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      try {
        stmt = Connections.getInstance().getConnection(_conn).prepareStatement(
                "select SQL_FULLTEXT from v$sql \n"+
                " where sql_id = ?  \n"+
        		" order by child_number");
          stmt.setString(1, sqlId);
          rs = stmt.executeQuery();
          // Only the first row is read, so the text of the cursor with the lowest child_number is
          // used.
          if (rs.next()) {
              Clob sql = rs.getClob("SQL_FULLTEXT");
              if (sql != null) {
                  long len = sql.length();
                  // Clob positions start at 1, so this reads the whole text.
                  sqlText = sql.getSubString(1, (int) len);
              }
          }

      } catch (Exception e) {
          // Any failure while preparing or running the query shows FailedVSQL and returns, and the
          // finally block still closes the result set and statement.
          MessageDialog.error(Ide.getMainWindow(), Messages.getString("FailedVSQL"), null, null);
          return;
      } finally {
          if (rs != null) {
              try {
                  rs.close();
              } catch (Exception ex) {
                  //intentional no-op
              }
          }
          if (stmt != null) {
              try {
                  stmt.close();
              } catch (Exception ex) {
                  //intentional no-op
              }
          }
      }
      
      // Reached when no row matched or SQL_FULLTEXT was null.
      if(sqlText == null) {
          MessageDialog.error(Ide.getMainWindow(), Messages.getString("ExpiredCursor"), null, null);
          return;
      }

      ISQLEditor sqlOpener = RaptorDBAddin.getSqlOpener();
      // The new view is kept in current and handed to showAutotraceStats with the same ID.
      current = sqlOpener.openNewEditor(sqlText, _conn);
      sqlOpener.showAutotraceStats(sqlId, current);
  }

  @Override
  public void setConnName(String _conn) {
    this._conn = _conn;
  }

  @Override
  public void setArgs(String[] args) {
    this.sqlId = args[1];
  }
}
