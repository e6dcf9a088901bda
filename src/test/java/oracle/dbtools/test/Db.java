package oracle.dbtools.test;

import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import oracle.dbtools.raptor.utils.Connections;
import oracle.jdeveloper.db.DatabaseConnections;

/** Connections as the program keeps and opens them, and SQL run on them. */
public final class Db
{
  /** CREATE of an object (not OR REPLACE, not IF NOT EXISTS): its kind and name. */
  private static final Pattern CREATE = Pattern.compile("(?is)\\s*create\\s+(table|view|index|sequence|synonym"
                                                        + "|package\\s+body|package|procedure|function|trigger)\\s+(?!if\\s)([\\w$#.\"]+).*");
  private static boolean s_started;

  private Db()
  {
  }

  /**
   * Starts the program. The database stand-in refuses the ALTER SESSION statements that the program runs when a
   * connection opens, and the program shows each refusal in a message box; from now on those boxes are closed as they
   * come, so that they do not stand in front of the job under test.
   */
  public static synchronized void start() throws Exception
  {
    TestHost.start();
    if (!s_started)
    {
      s_started = true;
      Gui.onEdt(() -> new Timer(200, e -> closeAlterSession()).start());
    }
  }

  private static void closeAlterSession()
  {
    for (Window w : Window.getWindows())
    {
      JOptionPane p = w.isShowing() ? Gui.find(w, JOptionPane.class) : null;
      if (p != null && Gui.messageOf(p).toLowerCase().contains("alter session"))
      {
        w.dispose();
      }
    }
  }

  /** A connection of type Oracle (as the connection dialog saves it) in the program's store; its qualified name. */
  public static String oracle(String name, String user, String service) throws Exception
  {
    String q = TestHost.addConnection(name, user, service);
    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties p = store.getProperties(name);
    p.setProperty("RaptorConnectionType", "Oracle");
    store.updateConnection(name, name, p);
    return q;
  }

  /** Opens the connection through the program, closing the message boxes of its session set-up for a second. */
  public static Connection open(String qualifiedName) throws Exception
  {
    Connection c = Connections.getInstance().getConnection(qualifiedName);
    for (int i = 0; i < 20; i++)
    {
      Thread.sleep(50);
      SwingUtilities.invokeAndWait(Db::closeAlterSession);
    }
    return c;
  }

  /** Runs the statements on the named connection (as the program opens it), and commits them. */
  public static void sql(String connName, String... statements) throws Exception
  {
    Connection conn = Connections.getInstance().getConnection(connName);
    try (Statement s = conn.createStatement())
    {
      for (String sql : statements)
      {
        execute(s, sql);
      }
    }
    if (!conn.getAutoCommit())
    {
      conn.commit();
    }
  }

  /** The first column of the first row of the query on the named connection, or null. */
  public static String one(String connName, String query) throws Exception
  {
    try (Statement s = Connections.getInstance().getConnection(connName).createStatement();
         ResultSet rs = s.executeQuery(query))
    {
      return rs.next() ? rs.getString(1) : null;
    }
  }

  /** The database's error by which the program's logon of the named connection is refused, or null when it opens. */
  public static String refusal(String connName)
  {
    try
    {
      Connections.getInstance().getConnection(connName);
      return null;
    }
    catch (Exception e)
    {
      Throwable cause = e;
      while (!(cause instanceof SQLException) && cause.getCause() != null)
      {
        cause = cause.getCause();
      }
      return cause.getMessage();
    }
  }

  /** Runs statements in the service's database over a JDBC connection of its own (the program sees no open). */
  public static void setup(String service, String user, String... statements) throws Exception
  {
    Class.forName("oracle.jdbc.OracleDriver");
    try (Connection c = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/" + service, user, user);
         Statement s = c.createStatement())
    {
      for (String st : statements)
      {
        execute(s, st);
      }
    }
  }

  /**
   * Runs the statement; a CREATE first drops the object of that kind and name that an earlier run left (surefire reruns
   * a failing test in the same program and database), so that a set-up runs again as it ran the first time.
   */
  public static void execute(Statement s, String sql) throws SQLException
  {
    Matcher m = CREATE.matcher(sql);
    if (m.matches())
    {
      try
      {
        s.execute("drop " + m.group(1) + " " + m.group(2) + (m.group(1).equalsIgnoreCase("table") ? " cascade constraints" : ""));
      }
      catch (SQLException none)
      {
        // none left
      }
    }
    s.execute(sql);
  }
}
