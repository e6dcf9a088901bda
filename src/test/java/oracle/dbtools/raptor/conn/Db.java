package oracle.dbtools.raptor.conn;

import java.awt.Window;
import java.sql.Connection;
import java.util.Properties;

import javax.swing.JOptionPane;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.test.TestHost;
import oracle.jdeveloper.db.DatabaseConnections;

/** Test support: connections as the connection dialog saves them, opened as the program opens them. */
final class Db
{
  private Db()
  {
  }

  /** A connection of type Oracle (as the connection dialog saves it) in the program's store; its qualified name. */
  static String oracle(String name, String user, String service) throws Exception
  {
    String q = TestHost.addConnection(name, user, service);
    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties p = store.getProperties(name);
    p.setProperty("RaptorConnectionType", "Oracle");
    store.updateConnection(name, name, p);
    return q;
  }

  /**
   * Opens the connection through the program. The session set-up statements that the database
   * stand-in lacks (ALTER SESSION) report their errors in message boxes, which are closed here.
   */
  static Connection open(String qualifiedName) throws Exception
  {
    Connection c = Connections.getInstance().getConnection(qualifiedName);
    for (int i = 0; i < 20; i++)
    {
      Thread.sleep(50);
      Swing.edt(() -> {
        for (Window w : Window.getWindows())
        {
          JOptionPane p = w.isShowing() ? Swing.find(w, JOptionPane.class) : null;
          if (p != null && Swing.messageOf(p).contains("alter session"))
          {
            w.dispose();
          }
        }
      });
    }
    return c;
  }
}
