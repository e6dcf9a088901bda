// Stand-in for the host's create and edit dialogs of database objects (not rebuilt here), registered by the launcher:
// for an Oracle connection, one dialog shows a CREATE statement of a new object of the type, under a name that no object
// of the schema has (an index made from a table on that table) (New), or the object's DDL from DBMS_METADATA (Edit), as
// text the user can change; OK runs it on the connection (statements ended by ';' one by one, PL/SQL whole), and the
// database tells its listeners of the objects of the type that New made in the schema.
package oracle.ide.db.dialogs;

import java.awt.Dimension;
import java.awt.Font;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.util.Service;
import oracle.ide.Ide;
import oracle.javatools.db.DBException;
import oracle.javatools.db.DBObject;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;
import oracle.javatools.dialogs.MessageDialog;

public class DDLEditorFactory implements DBEditorFactory
{
  /** The CREATE statement of a new object of each type; {0} is its name, {1} and {2} the table and column of an index. */
  private static final Map<String, String> CREATE = Map.of(
    "TABLE", "CREATE TABLE {0}\n(\n  ID NUMBER NOT NULL PRIMARY KEY\n)",
    "VIEW", "CREATE VIEW {0} AS\nSELECT * FROM DUAL",
    "INDEX", "CREATE INDEX {0} ON {1} ({2})",
    "SEQUENCE", "CREATE SEQUENCE {0} START WITH 1 INCREMENT BY 1",
    "PROCEDURE", "CREATE OR REPLACE PROCEDURE {0} AS\nBEGIN\n  NULL;\nEND;",
    "FUNCTION", "CREATE OR REPLACE FUNCTION {0} RETURN NUMBER AS\nBEGIN\n  RETURN NULL;\nEND;",
    "PACKAGE", "CREATE OR REPLACE PACKAGE {0} AS\nEND;",
    "TRIGGER", "CREATE OR REPLACE TRIGGER {0}\nBEFORE INSERT ON TABLE_NAME FOR EACH ROW\nBEGIN\n  NULL;\nEND;",
    "TYPE", "CREATE OR REPLACE TYPE {0} AS OBJECT (ID NUMBER)");

  /** The types whose CREATE is one PL/SQL unit. */
  private static final Set<String> PLSQL = Set.of("PROCEDURE", "FUNCTION", "PACKAGE", "TRIGGER");

  /** The types whose DDL DBMS_METADATA gives. */
  private static final Set<String> EDIT = Set.of("TABLE", "VIEW", "INDEX", "SEQUENCE");

  private static boolean isOracle(Database database)
  {
    return database != null && "Oracle".equals(database.getDatabaseType());
  }

  public boolean canCreateDBObject(Schema schema, Database database, String type)
  {
    return isOracle(database) && CREATE.containsKey(type);
  }

  public boolean canEditDBObject(SchemaObject object, Database database)
  {
    return isOracle(database) && EDIT.contains(object.getType());
  }

  public String getCreateLabel(String type)
  {
    StringBuilder label = new StringBuilder("New");
    for (String word : type.toLowerCase(Locale.ROOT).split("[ _]"))
    {
      label.append(' ').append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
    }
    return label.append("...").toString();
  }

  public void launchDialog(DBEditorConfig config)
  {
    String type = config.getObjectType();
    DBObject parent = config.getParent();
    String schema = config.isCreate() ? (parent instanceof SchemaObject ? ((SchemaObject) parent).getSchema().getName()
                                         : parent != null ? parent.getName() : null)
                                      : config.getObject().getSchema().getName();
    String title = config.isCreate() ? getCreateLabel(type).replace("...", "") : "Edit " + type.toLowerCase(Locale.ROOT) + " "
      + schema + "." + config.getObject().getName();
    JTextArea text = new JTextArea();
    text.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
    try
    {
      Connection conn = config.getDatabase().getConnection(true);
      text.setText(config.isCreate() ? create(conn, type, schema, parent) : ddl(conn, type, config.getObject().getName(), schema));
      JScrollPane pane = new JScrollPane(text);
      pane.setPreferredSize(new Dimension(640, 320));
      JEWTDialog dialog = JEWTDialog.createDialog(Ide.getMainWindow(), title, JEWTDialog.BUTTON_OK | JEWTDialog.BUTTON_CANCEL);
      dialog.setContent(pane);
      dialog.setResizable(true);
      while (dialog.runDialog())
      {
        try
        {
          Set<String> before = config.isCreate() ? names(conn, type, schema) : null;
          run(conn, type, text.getText());
          if (before != null)
          {
            added(config.getDatabase(), type, schema, names(conn, type, schema), before);
          }
          config.setResult(DBEditorConfig.Result.SUCCESS);
          return;
        }
        catch (SQLException e)
        {
          MessageDialog.error(dialog, e.getMessage(), title, null);
        }
      }
    }
    catch (Exception e)
    {
      config.setResult(DBEditorConfig.Result.FAILED);
      MessageDialog.error(Ide.getMainWindow(), e.getMessage(), title, null);
    }
  }

  /**
   * The CREATE of a new object of the type, named TYPE1, TYPE2, … (the first that no object of the schema has); an index
   * made from a table is on the table and its first column.
   */
  private static String create(Connection conn, String type, String schema, DBObject parent) throws SQLException
  {
    Set<String> taken = names(conn, null, schema);
    String prefix = schema != null ? Service.addDoubleQuote(schema) + "." : "";
    String name = type.replace(' ', '_');
    int n = 1;
    while (taken.contains(name + n))
    {
      n++;
    }
    String table = "TABLE_NAME";
    String column = "COLUMN_NAME";
    if (parent instanceof SchemaObject)
    {
      table = prefix + Service.addDoubleQuote(parent.getName());
      try (PreparedStatement ps = conn.prepareStatement(
        "SELECT column_name FROM all_tab_columns WHERE owner = ? AND table_name = ? ORDER BY column_id"))
      {
        ps.setString(1, schema);
        ps.setString(2, parent.getName());
        try (ResultSet rs = ps.executeQuery())
        {
          column = rs.next() ? Service.addDoubleQuote(rs.getString(1)) : column;
        }
      }
    }
    return MessageFormat.format(CREATE.get(type), prefix + name + n, table, column);
  }

  private static String ddl(Connection conn, String type, String name, String schema) throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement("SELECT DBMS_METADATA.GET_DDL(?, ?, ?) FROM DUAL"))
    {
      ps.setString(1, type);
      ps.setString(2, name);
      ps.setString(3, schema);
      try (ResultSet rs = ps.executeQuery())
      {
        return rs.next() ? rs.getString(1).trim() : "";
      }
    }
  }

  /** The names of the schema's objects of the type (of any type when it is null). */
  private static Set<String> names(Connection conn, String type, String schema) throws SQLException
  {
    Set<String> names = new HashSet<String>();
    try (PreparedStatement ps = conn.prepareStatement("SELECT object_name FROM all_objects WHERE owner = ?"
                                                      + (type != null ? " AND object_type = ?" : "")))
    {
      ps.setString(1, schema);
      if (type != null)
      {
        ps.setString(2, type);
      }
      try (ResultSet rs = ps.executeQuery())
      {
        while (rs.next())
        {
          names.add(rs.getString(1));
        }
      }
    }
    return names;
  }

  /** Tells the database's listeners of the objects that are there now and were not before. */
  private static void added(Database db, String type, String schema, Set<String> now, Set<String> before) throws DBException
  {
    List<SchemaObject> objects = new ArrayList<SchemaObject>();
    Schema s = db.getSchema(schema);
    now.removeAll(before);
    for (String name : now)
    {
      SchemaObject o = db.getObject(type, s, name);
      if (o != null)
      {
        objects.add(o);
      }
    }
    if (!objects.isEmpty())
    {
      db.fireSchemaObjectsAdded(s, objects);
    }
  }

  /** Runs the text: PL/SQL as one statement (without a closing '/'), other text statement by statement. */
  private static void run(Connection conn, String type, String text) throws SQLException
  {
    String[] statements = PLSQL.contains(type) ? new String[] { text.replaceAll("(?m)^\\s*/\\s*\\z", "") } : text.split(";\\s*(\\n|\\z)");
    try (Statement s = conn.createStatement())
    {
      for (String sql : statements)
      {
        if (!sql.trim().isEmpty())
        {
          s.execute(sql.trim());
        }
      }
    }
  }
}
