/*
 * Opens connections whose properties carry no password through the password prompter, answering or
 * cancelling its dialog from the test thread while the attempt runs through Gui.async. An accepted
 * answer is kept for the connection until disconnect is called, so the tests call disconnect
 * whenever the dialog must show again.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JPasswordField;

import oracle.dbtools.connections.db.ConnectionCreator;
import oracle.dbtools.connections.db.DatabaseProviderHelper;
import oracle.dbtools.connections.db.PasswordPrompter;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.jdeveloper.db.DatabaseConnections;
import oracle.jdeveloper.db.adapter.OracleConnectionCreator;

import org.junit.jupiter.api.Test;

/** A connection without a saved password asks for it once; the answer is kept until disconnect. */
class ConnectionPromptTest
{
  /**
   * Shared by the direct JDBC logon and the connection properties, so both reach the same database
   * user.
   */
  private static final String URL = "jdbc:oracle:thin:@//localhost:1521/connprompt";

  /**
   * Returns a fresh set without a password on each call, so a password the prompter writes into
   * one set cannot reach the next open.
   */
  private static Properties props()
  {
    Properties p = new Properties();
    p.setProperty("ConnName", "prompt_conn");
    p.setProperty("user", "pruser");
    p.setProperty("customUrl", URL);
    return p;
  }

  private static Future<Connection> open(PasswordPrompter prompter, Properties p)
  {
    // The creator hands whatever properties the prompter passes it to OracleConnectionCreator.
    ConnectionCreator creator = props -> OracleConnectionCreator.getCreator().getConnection(props);
    return Gui.async(() -> prompter.promptForPassword(p, "prompt_conn", creator));
  }

  @Test
  void promptsOnceAndKeepsThePasswordUntilDisconnect() throws Exception
  {
    TestHost.start();
    DriverManager.getConnection(URL, "pruser", "prpw").close(); // the user's first logon fixes its password
    PasswordPrompter prompter = DatabaseProviderHelper.getPasswordPrompter();

    Future<Connection> first = open(prompter, props());
    Window w = Gui.window(first, Window.class, x -> Gui.find(x, JPasswordField.class) != null);
    // The answer is padded with spaces; the logon still succeeds, and the kept password read back
    // later is plain "prpw".
    Gui.onEdt(() -> Gui.find(w, JPasswordField.class).setText(" prpw "));
    Gui.click(w, "OK");
    assertTrue(first.get(10, TimeUnit.SECONDS).isValid(1));

    Properties again = props();
    // No window is awaited here: if the dialog showed, nothing would answer it, and get would time
    // out after 10 seconds.
    assertTrue(open(prompter, again).get(10, TimeUnit.SECONDS).isValid(1));
    // The kept answer is written into the properties passed in.
    assertEquals("prpw", again.getProperty("password"));

    // disconnect is given a fresh copy, not the set that was used to connect.
    prompter.disconnect(props());
    Future<Connection> third = open(prompter, props());
    Window w3 = Gui.window(third, Window.class, x -> Gui.find(x, JPasswordField.class) != null);
    Gui.click(w3, "Cancel");
    // Cancel surfaces as an ExecutionException whose cause is ConnectionCanceledException.
    ExecutionException e = assertThrows(ExecutionException.class, () -> third.get(10, TimeUnit.SECONDS));
    assertTrue(e.getCause() instanceof ConnectionCanceledException);
  }

  /** Connect on a saved connection without its password asks for it; a wrong one is refused. */
  @Test
  void connectAsksForThePasswordNotSaved() throws Exception
  {
    String name = TestHost.addConnection("prompt_saved", "pruser", "connprompt");
    DriverManager.getConnection(URL, "pruser", "prpw").close();
    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties p = store.getProperties("prompt_saved");
    // Saves the connection again without its password, so connecting must prompt.
    p.remove("password");
    store.updateConnection("prompt_saved", "prompt_saved", p);
    // the answer that an earlier run gave is kept until disconnect
    DatabaseProviderHelper.getPasswordPrompter().disconnect(p);
    // The wrong answer comes first; the second pass waits for a new dialog, which shows that a
    // refused answer is not kept.
    for (String answer : new String[] { "wrong", "prpw" })
    {
      Future<Connection> c = Gui.async(() -> Connections.getInstance().getConnection(name));
      Window w = Gui.window(c, Window.class, x -> Gui.find(x, JPasswordField.class) != null);
      Gui.onEdt(() -> Gui.find(w, JPasswordField.class).setText(answer));
      Gui.click(w, "OK");
      if (answer.equals("wrong"))
      {
        ExecutionException e = assertThrows(ExecutionException.class, () -> c.get(10, TimeUnit.SECONDS));
        // ORA-01017 is Oracle's invalid username/password error; it sits in the cause's cause, and
        // the assertion message shows the direct cause.
        assertTrue(String.valueOf(e.getCause().getCause()).contains("ORA-01017"), String.valueOf(e.getCause()));
      }
      else
      {
        assertTrue(c.get(10, TimeUnit.SECONDS).isValid(1));
      }
    }
  }
}
