package oracle.dbtools.raptor.utils;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JScrollPane;

import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.DatabaseProviderHelper;
import oracle.dbtools.raptor.dialogs.conn.ConnectionPrompt;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;

public class RunPrivilegedScript {

  /**
   * privileged connection
   */
  public static Connection getConnection(String connName, String user, String role) {
    Connection priv_conn = null;
    // The clone is edited so the stored connection definition keeps its own credentials and
    // settings.
    Properties info = (Properties) Connections.getInstance().getConnectionInfo(connName).clone();
    info.put("user", user);
    // Password, proxy, OS and Kerberos settings are dropped, so none of the base connection's
    // credentials or authentication modes carry over to the given user and role.
    info.remove("password");
    info.put("role", role);
    info.put("SavePassword", "false");
    // Removing the name keeps the new provider from being tied to the named connection.
    info.remove("ConnName");
    info.remove("UnsharedWorksheetOriginalConnectionName"); //irrelevant
    info.remove("IS_PROXY"); //irrelevant
    info.remove("PROXY_USER_PASSWORD");
    info.remove("PROXY_TYPE");
    info.remove("PROXY_USER_NAME");
    info.put("OS_AUTHENTICATION","false");
    info.put("KERBEROS_AUTHENTICATION","false");
    info.put("NoPasswordConnection","TRUE");
    DatabaseProvider.Builder builder = DatabaseProvider.builder(null);
    for(String prop: info.stringPropertyNames()) {
       String s = info.getProperty(prop);
       // Null values are not passed to the builder.
       if (s != null) {
           builder.property(prop, s);
       }
    }
    DatabaseProvider provider = builder.build();

    // On failure the error is reported and null is returned, so callers may get a null connection.
    try {
      priv_conn = provider.getConnection();
    } catch (SQLException ex) {
      ExceptionHandler.handleException(ex);
    }
    // Clears whatever the prompter cached for these properties, so it is not reused by later
    // connections.
    Object pp=DatabaseProviderHelper.getPasswordPrompter();
    if(pp instanceof ConnectionPrompt){
        ((ConnectionPrompt)pp).uncache(info);
    }
    return priv_conn;
  }

  /**
   * Null-tolerant. Close failures are reported, not thrown.
   */
  private static void close(Connection conn) {
    try {
      if (conn != null) {
        conn.close();
      }
    } catch (SQLException ex) {
      ExceptionHandler.handleException(ex);
    }
  }

  /**
   * Run imported file as SQL.
   * @param in is the input stream of SQL script file.
   * @param connName is the name of the connection that is the base of the privileged connection.
   * @param user to run the script as
   * @param role the role to connect with
   */
  public static void run(InputStream in, String connName, String user, String role) {
    // The connection is handed to the dialog runner and is not closed here.
    Connection priv_conn = getConnection(connName, user, role);
    ScriptUtils.runInDialog(oracle.dbtools.raptor.Messages.getString("RunPrivilegedScript.1"), in, priv_conn, true);
  }

  /**
   * Run the SQL
   * @param sql to run
   * @param connName is the name of the connection that is the base of the privileged connection.
   * @param user to run the script as
   * @param role the role to connect with
   */
  public static void run(String sql, String connName, String user, String role){
    Connection priv_conn = getConnection(connName, user, role);
    (new ScriptExecutor(sql, priv_conn)).run();
    close(priv_conn);
  }

  /**
   * The caller owns priv_conn; it stays open.
   */
  public static void run(String sql, Connection priv_conn) {
    (new ScriptExecutor(sql, priv_conn)).run();
  }

  /**
   * Run sql script using "Are you sure dialog"
   * @param sql
   * @param connName is the name of the connection that is the base of the privileged connection.
   * @param user to run the script as
   * @param role the role to connect with
   * @throws SQLException
   */
  public static boolean runWithPreview(String[] sql, String connName, String user, String role) throws SQLException {
    // The preview shows each statement followed by ";" and a line separator. Execution uses the
    // raw array strings without the terminator.
    BasicEditorPane bep=EditorFactory.createIdeEditorPane();
    BasicDocument doc=new BasicDocument("foo.plsql");
    bep.setDocument(doc);
    StringBuilder sb=new StringBuilder();
    for(String stmt:sql){
        sb.append(stmt).append(";").append(System.getProperty("line.separator"));
    }
    
    bep.setText(sb.toString());
    // Edits made in the preview are not read back; the sql array is what runs.
    bep.setEditable(true);

    JScrollPane jsp = new JScrollPane(bep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

    // Nothing connects or executes unless the user confirms. Cancel returns false.
    if (MessageDialog.confirm(Ide.getMainWindow(), jsp, oracle.dbtools.raptor.Messages.getString("RunPrivilegedScript.5"), "f1_confirmrunningsql_html")) {
      Connection conn = null;
      Statement st = null;
      try { 
        conn = getConnection(connName, user, role);
        if (conn == null) {
          throw new SQLException("Privileged connection could not be opened");
        }
        st = conn.createStatement();
        // Execution stops at the first failing statement. Statements already run are not undone by
        // this method.
        for (String stmt : sql) {
          st.execute(stmt);
        }
      } catch (SQLException e) {
        // The exception is rethrown after finally has closed the statement and connection.
        throw e;
      } finally { 
        if (st != null){ 
          try{
            st.close();
          }catch (SQLException se){ 
            // ignore
          }
        }
        close (conn);
      }
      close (conn);
      return true;
    }
    return false;
  }
  
  /* send connection in */
  public static boolean runWithPreview(String[] sql, Connection conn) throws SQLException {
    // Same preview and confirm flow, but on the caller's connection, which is left open.
    BasicEditorPane bep=EditorFactory.createIdeEditorPane();
    BasicDocument doc=new BasicDocument("foo.plsql");
    bep.setDocument(doc);
    StringBuilder sb=new StringBuilder();
    for(String stmt:sql){
        sb.append(stmt).append(";").append(System.getProperty("line.separator"));
    }
    
    bep.setText(sb.toString());
    bep.setEditable(true);

    JScrollPane jsp = new JScrollPane(bep, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

    if (MessageDialog.confirm(Ide.getMainWindow(), jsp, oracle.dbtools.raptor.Messages.getString("RunPrivilegedScript.5"), "f1_confirmrunningsql_html")) {
      Statement st = null;
      try { 
        st = conn.createStatement();
        for (String stmt : sql) {
          st.execute(stmt);
        }
      } catch (SQLException e) {
        throw e;
      } finally { 
        if (st != null){ 
          try{
            st.close();
          }catch (SQLException se){ 
            // ignore
          }
        }
      }
      return true;
    }
    return false;
  }  
}
