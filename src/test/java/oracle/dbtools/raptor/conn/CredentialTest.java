/*
 * Opens the credential dialogs on credential URLs in schema CREDU of connection cred_a and checks
 * the script that their SQL tab shows; one test also runs it with OK and checks all_credentials.
 * launch gives the action its object, context and args, then calls launch through Gui.async so the
 * test thread can drive the dialog, and each test waits on that future once the dialog is closed.
 * Windows and fields are found by component name.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.util.credential.CredentialCreateAction;
import oracle.dbtools.util.credential.DropAction;
import oracle.ide.Context;

import org.junit.jupiter.api.Test;

/** The credential dialogs' SQL tab, and their scripts run on OK. */
class CredentialTest
{
  private static Future<Object> launch(AbstractMenuAction action, String args, String name) throws Exception
  {
    // A folder URL for the connection, schema CREDU and type CREDENTIAL; the object URL then
    // appends the credential's name.
    URL folder = DBURLFormatHelper.getURL("sqldev.nav", Db.oracle("cred_a", "credu", "conncred"), null, "CREDU", "CREDENTIAL");
    action.setDBObject(new DBObject(DBURLFormatHelper.getURL(folder, name)));
    action.setContext(new Context());
    action.setArgs(args);
    // Returns null so that the lambda is a Callable and yields a Future<Object>.
    return Gui.async(() -> {
      action.launch();
      return null;
    });
  }

  /** The script that the dialog's SQL tab (its last tab) shows. */
  private static String sqlTab(Window w) throws Exception
  {
    // Selecting the first tab and then the last guarantees a switch onto the last tab even when it
    // is already selected.
    Gui.onEdt(() -> {
      JTabbedPane tabs = Gui.find(w, JTabbedPane.class);
      tabs.setSelectedIndex(0);
      tabs.setSelectedIndex(tabs.getTabCount() - 1);
    });
    // Waits for the editor pane to exist and hold text before reading it.
    Gui.until(() -> Gui.find(w, JEditorPane.class) != null && !Gui.find(w, JEditorPane.class).getText().isEmpty());
    return Gui.onEdt(() -> Gui.find(w, JEditorPane.class).getText());
  }

  private static void setText(Window w, String field, String text) throws Exception
  {
    Gui.onEdt(() -> Gui.find(w, JTextComponent.class, f -> field.equals(f.getName())).setText(text));
  }

  /** A new credential; an unquoted name is upper-cased, a quoted one keeps its case. */
  @Test
  void createsCredential() throws Exception
  {
    Future<Object> done = launch(new CredentialCreateAction(), "CREATE_NEW", "X");
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, JTextField.class, f -> "username".equals(f.getName())) != null);
    setText(w, "name", "my_cred");
    setText(w, "username", "scott");
    setText(w, "password", "tiger");
    Gui.onEdt(() -> Gui.find(w, JCheckBox.class, b -> "enabled".equals(b.getName())).setSelected(true));
    // The unquoted my_cred becomes "MY_CRED", qualified by "CREDU", and the checked enabled box
    // gives TRUE.
    assertEquals("BEGIN\n"
        + "  DBMS_CREDENTIAL.CREATE_CREDENTIAL(\n"
        + "    credential_name => '\"CREDU\".\"MY_CRED\"',\n"
        + "    username => 'scott',\n"
        + "    password => 'tiger',\n"
        + "    enabled => TRUE);\n"
        + "END;\n"
        + "/", sqlTab(w));
    Gui.onEdt(() -> Gui.find(w, JTabbedPane.class).setSelectedIndex(0));
    setText(w, "name", "\"my_cred\"");
    // A quoted name keeps its case: "my_cred" stays lower-case in the script.
    assertEquals(true, sqlTab(w).contains("credential_name => '\"CREDU\".\"my_cred\"',"));
    Gui.click(w, "Cancel");
    done.get(10, TimeUnit.SECONDS);
  }

  /**
   * One string listing each CREDU credential as name:username:enabled; with no rows, listagg gives
   * null, which the drop test waits for.
   */
  private static String credentials() throws Exception
  {
    Connection c = Connections.getInstance().getConnection(Db.oracle("cred_a", "credu", "conncred"));
    return DBUtil.getInstance(c).executeReturnOneCol("select listagg(credential_name || ':' || username || ':' || enabled) "
                                                     + "from all_credentials where owner = 'CREDU'");
  }

  /** OK runs the script: the credential is created (DBMS_CREDENTIAL), then dropped by the drop dialog. */
  @Test
  void createsAndDropsCredential() throws Exception
  {
    // Drops a RUN_CRED left behind, so that the create cannot clash.
    try (Statement s = Connections.getInstance().getConnection(Db.oracle("cred_a", "credu", "conncred")).createStatement())
    {
      s.execute("begin dbms_credential.drop_credential('RUN_CRED'); end;");
    }
    catch (SQLException e)
    {
      // none left by an earlier run
    }
    Future<Object> done = launch(new CredentialCreateAction(), "CREATE_NEW", "X");
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, JTextField.class, f -> "username".equals(f.getName())) != null);
    setText(w, "name", "run_cred");
    setText(w, "username", "scott");
    setText(w, "password", "tiger");
    Gui.onEdt(() -> Gui.find(w, JCheckBox.class, b -> "enabled".equals(b.getName())).setSelected(true));
    Gui.click(w, "OK");
    // Closes the message shown after the script runs.
    Gui.press(null, "OK");
    done.get(20, TimeUnit.SECONDS);
    // Equality with a single entry also requires RUN_CRED to be CREDU's only credential.
    Gui.until(() -> "RUN_CRED:scott:TRUE".equals(credentials()));

    done = launch(new DropAction(), "CREDENTIAL,force", "RUN_CRED");
    Window d = Gui.window(done, Window.class, x -> Gui.find(x, JCheckBox.class, b -> "force".equals(b.getName())) != null);
    Gui.click(d, "OK");
    Gui.press(null, "OK");
    done.get(20, TimeUnit.SECONDS);
    Gui.until(() -> credentials() == null);
  }

  /** Dropping the credential CREDU.my_cred (stored lower-case), with force. */
  @Test
  void dropsCredential() throws Exception
  {
    // my_cred is stored lower-case, so the expected script quotes the name but not the schema.
    Future<Object> done = launch(new DropAction(), "CREDENTIAL,force", "my_cred");
    Window w = Gui.window(done, Window.class, x -> Gui.find(x, JCheckBox.class, b -> "force".equals(b.getName())) != null);
    Gui.onEdt(() -> Gui.find(w, JCheckBox.class, b -> "force".equals(b.getName())).setSelected(true));
    assertEquals("BEGIN\n"
        + "  DBMS_CREDENTIAL.DROP_CREDENTIAL(credential_name => 'CREDU.\"my_cred\"', force => TRUE);\n"
        + "END;\n"
        + "/", sqlTab(w));
    Gui.click(w, "Cancel");
    done.get(10, TimeUnit.SECONDS);
  }
}
