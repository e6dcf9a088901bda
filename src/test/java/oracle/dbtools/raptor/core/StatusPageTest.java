package oracle.dbtools.raptor.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.ide.extension.ExtensionRegistry;
import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.status.StatusEditor;
import oracle.dbtools.raptor.status.StatusPanelArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListenersHook;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.jdeveloper.db.DatabaseConnections;

import org.junit.jupiter.api.Test;

/** The database status page of a connection, opened from the connection's context menu. */
class StatusPageTest
{
  /** The runs of the shutdown test (surefire runs a failed test again). */
  private static int s_runs;

  private static void texts(Container c, List<String> out)
  {
    for (Component k : c.getComponents())
    {
      if (k instanceof JLabel)
      {
        out.add(((JLabel) k).getText());
      }
      else if (k instanceof AbstractButton)
      {
        out.add(((AbstractButton) k).getText());
      }
      if (k instanceof Container)
      {
        texts((Container) k, out);
      }
    }
  }

  private static StatusEditor statusEditor(String connName)
  {
    for (Editor e : EditorManager.getEditorManager().getAllEditors())
    {
      if (e instanceof StatusEditor && connName.equals(((StatusEditor) e).getConnectionName()))
      {
        return (StatusEditor) e;
      }
    }
    return null;
  }

  /** A DBA sees the instance's memory areas and the size and use of each tablespace. */
  @Test
  void dbaSeesMemoryAndTablespaces() throws Exception
  {
    String conn = TestHost.addConnection("statusdba", "system", "corestatus");
    Connections.getInstance().getConnection(conn);
    DBObject db = new DBObject(DBURLFormatHelper.getURL("sqldev.nav", conn));
    StatusEditor[] editor = new StatusEditor[1];
    SwingUtilities.invokeAndWait(() -> editor[0] = StatusEditor.openNewEditor(db));
    List<String> cells = new ArrayList<String>();
    for (int i = 0; i < 100 && !(cells.contains("Database Buffers") && cells.contains("USERS")); i++)
    {
      Thread.sleep(100);
      cells.clear();
      SwingUtilities.invokeAndWait(() -> cells(editor[0].getGUI(), cells));
    }
    assertTrue(cells.contains("Database Buffers") && cells.contains("Variable Size") && cells.contains("USERS"), cells.toString());
  }

  private static void cells(Component c, List<String> out)
  {
    if (c instanceof JTable)
    {
      for (int r = 0; r < ((JTable) c).getRowCount(); r++)
      {
        out.add(String.valueOf(((JTable) c).getValueAt(r, 0)));
      }
    }
    for (Component k : c instanceof Container ? ((Container) c).getComponents() : new Component[0])
    {
      cells(k, out);
    }
  }

  /** A user without the DBA role on an open database is told that DBA privileges are needed, and offered no button. */
  @Test
  void nonDbaSeesThatDbaIsNeeded() throws Exception
  {
    String conn = TestHost.addConnection("status", "hr", "corestatus");
    StatusEditor editor = manageDatabase(conn);
    List<String> shown = new ArrayList<String>();
    SwingUtilities.invokeAndWait(() -> texts((Container) editor.getGUI(), shown));
    assertEquals(List.of(StatusPanelArb.getString("NOT_DBA")), shown);
  }

  /**
   * As SYSDBA, Shutdown by mouse leaves the instance down (V$INSTANCE tells, the page shows Startup at once, no error), and
   * a new logon other than SYSDBA is refused until Startup by mouse mounts and opens it again; before and after, the
   * page shows the tablespace grid with its USERS row in view;
   * a user without the privilege is refused a SYSDBA logon.
   */
  @Test
  void sysdbaShutsDownAndStartsUp() throws Exception
  {
    // each run on a database of its own: a run that fails halfway leaves the instance down
    String db = "corestatus_sysdba" + ++s_runs;
    String conn = sysdba("statussysdba" + s_runs, "system", db);
    StatusEditor editor = manageDatabase(conn);
    // the program shows its main window (the host test start does not), where the page is laid out
    Gui.onEdt(() -> {
      Ide.getMainWindow().setSize(1200, 800);
      Ide.getMainWindow().setVisible(true);
    });
    Gui.until("the USERS row shown", () -> usersShown(editor));
    Gui.click(Gui.until("Shutdown shown", () -> shown(editor, "Shutdown")));
    AbstractButton startup = Gui.until("Startup shown", () -> shown(editor, "Startup"));
    assertNull(error());
    SQLException down = assertThrows(SQLException.class, () -> instanceStatus(conn));
    assertEquals(1034, down.getErrorCode());
    String hr = TestHost.addConnection("statushr" + s_runs, "hr", db);
    assertEquals("ORA-01034: ORACLE not available", Db.refusal(hr));
    Gui.click(startup);
    Gui.until("Shutdown and the USERS row shown", () -> shown(editor, "Shutdown") != null && usersShown(editor) != null);
    assertEquals("OPEN", instanceStatus(conn));
    assertEquals("OPEN", instanceStatus(hr));

    assertEquals("ORA-01031: insufficient privileges", Db.refusal(sysdba("statussysdbahr" + s_runs, "hr", db)));
  }

  /** The page's button of that text once it is laid out, or null. */
  private static AbstractButton shown(StatusEditor editor, String text)
  {
    AbstractButton b = button(editor, text);
    return b != null && b.getWidth() > 0 ? b : null;
  }

  /** The tablespace grid once its USERS row is in view (the grid not squeezed out by its row numbers), or null. */
  private static ResultSetTable usersShown(StatusEditor editor)
  {
    return Gui.find((Container) editor.getGUI(), ResultSetTable.class, t -> t.getVisibleRect().width > 0
                    && t.getRowCount() > 0 && "USERS".equals(String.valueOf(t.getValueAt(0, 0))));
  }

  /** A connection of the user to the database of that service, logged on as SYSDBA. */
  private static String sysdba(String name, String user, String service) throws Exception
  {
    String conn = TestHost.addConnection(name, user, service);
    DatabaseConnections store = DatabaseConnections.getInstance();
    Properties p = store.getProperties(name);
    p.setProperty("role", "SYSDBA");
    store.updateConnection(name, name, p);
    return conn;
  }

  /** Opens the connection's status page as the connection's context menu item Manage Database does. */
  private static StatusEditor manageDatabase(String conn) throws Exception
  {
    Editors.closeAll();
    Connections.getInstance().getConnection(conn);
    Context ctx = new Context();
    ctx.setSelection(new Element[] { Databases.getConnectionNode(conn, true) });
    ContextMenu menu = new ContextMenu();
    menu.addContextMenuListener(((ContextMenuListenersHook) ExtensionRegistry.getExtensionRegistry()
        .getHook(ContextMenuListenersHook.ELEMENT)).getListener("sqldev.nav"));
    JMenuItem[] item = new JMenuItem[1];
    SwingUtilities.invokeAndWait(() -> {
      menu.prepareShow(ctx);
      for (MenuElement e : menu.getGUI(false).getSubElements())
      {
        if (e instanceof JMenuItem && "Manage Database".equals(((JMenuItem) e).getText()))
        {
          item[0] = (JMenuItem) e;
        }
      }
    });
    assertNotNull(item[0]);
    SwingUtilities.invokeAndWait(item[0]::doClick);
    StatusEditor editor = statusEditor(conn);
    assertNotNull(editor);
    return editor;
  }

  /** The page's button of that text (the page is built off screen: all of it counts). */
  private static AbstractButton button(StatusEditor editor, String text)
  {
    return Gui.find((Container) editor.getGUI(), AbstractButton.class, b -> text.equals(b.getText()));
  }

  /** The text of the error dialog that shows, or null. */
  private static String error()
  {
    for (Window w : Window.getWindows())
    {
      JTextComponent text = w.isShowing() && w instanceof Dialog && "Error".equals(((Dialog) w).getTitle())
                       ? Gui.find(w, JTextComponent.class) : null;
      if (text != null)
      {
        return text.getText();
      }
    }
    return null;
  }

  /** V$INSTANCE.STATUS as a session of the connection reads it. */
  private static String instanceStatus(String conn) throws Exception
  {
    try (Statement s = Connections.getInstance().getConnection(conn).createStatement();
         ResultSet rs = s.executeQuery("select status from v$instance"))
    {
      rs.next();
      return rs.getString(1);
    }
  }
}
