package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.raptor.navigator.NavTrees.await;
import static oracle.dbtools.raptor.navigator.NavTrees.child;
import static oracle.dbtools.raptor.navigator.NavTrees.onEdt;
import static oracle.dbtools.raptor.navigator.NavTrees.select;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;

import org.junit.jupiter.api.Test;

/** NAV-10, NAV-11: New and Edit in the navigator's context menu open the object dialogs, which run the statement on OK. */
class ObjectDialogsTest
{
  private static JMenuItem item(ContextMenu menu, String text)
  {
    for (MenuElement e : menu.getGUI(false).getSubElements())
    {
      if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
      {
        return (JMenuItem) e;
      }
    }
    return null;
  }

  /** Waits for the dialog of that title, shows what it holds and replaces it with text, then presses OK. */
  private static String runDialog(String title, String text) throws Exception
  {
    AtomicReference<JTextArea> area = new AtomicReference<JTextArea>();
    await(title, () -> {
      for (Window w : Window.getWindows())
      {
        if (w instanceof JEWTDialog && w.isShowing() && title.equals(((JEWTDialog) w).getTitle()))
        {
          area.set((JTextArea) ((JScrollPane) ((JEWTDialog) w).getContent()).getViewport().getView());
        }
      }
      return area.get() != null;
    });
    String shown = onEdt(() -> area.get().getText());
    onEdt(() -> {
      area.get().setText(text);
      return null;
    });
    NavTrees.answer("OK");
    return shown;
  }

  private static boolean columnExists(String table, String column) throws Exception
  {
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/navdlg", "hr", "hr");
         java.sql.PreparedStatement ps = c.prepareStatement("select 1 from all_tab_columns where owner = 'HR' and table_name = ? and column_name = ?"))
    {
      ps.setString(1, table);
      ps.setString(2, column);
      return ps.executeQuery().next();
    }
  }

  @Test
  void newAndEditTableRunTheirStatements() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navdlg", "hr", "navdlg");
    NavTrees.setup("navdlg", "hr", "create table emp (id number)");
    NavigatorTreeNode tables = NavTrees.path(tree, NavTrees.connectionNode(tree, "navdlg"), "Tables");
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();

    // NAV-10: New Table... on the Tables folder shows a CREATE TABLE in the user's schema; OK runs the text as changed
    Context folderCtx = select(window, tables);
    JMenuItem create = onEdt(() -> {
      menu.prepareShow(folderCtx);
      return item(menu, "New Table...");
    });
    assertNotNull(create);
    assertTrue(create.isEnabled());
    SwingUtilities.invokeLater(create::doClick);
    String shown = runDialog("New Table", "CREATE TABLE HR.DEPT (ID NUMBER PRIMARY KEY, DNAME VARCHAR2(30))");
    assertTrue(shown.startsWith("CREATE TABLE HR.TABLE1"), shown);
    await("DEPT created", () -> columnExists("DEPT", "DNAME"));

    // NAV-11: Edit... on table EMP shows its DDL; OK runs the statements the user wrote instead
    NavigatorTreeNode emp = child(tree, tables, "EMP");
    Context empCtx = select(window, emp);
    JMenuItem edit = onEdt(() -> {
      menu.prepareShow(empCtx);
      return item(menu, "Edit...");
    });
    assertNotNull(edit);
    assertTrue(edit.isEnabled());
    SwingUtilities.invokeLater(edit::doClick);
    shown = runDialog("Edit table HR.EMP", "ALTER TABLE HR.EMP ADD (NOTE VARCHAR2(40));\nALTER TABLE HR.EMP ADD (N2 NUMBER);");
    assertTrue(shown.startsWith("CREATE TABLE \"HR\".\"EMP\""), shown);
    await("EMP altered", () -> columnExists("EMP", "NOTE") && columnExists("EMP", "N2"));
  }

  /** CONN-29 and the database link dialog: the folders of a schema offer their XML-declared Create actions. */
  @Test
  void schemaFoldersOfferTheirCreateActions() throws Exception
  {
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navcreate", "hr", "navcreate");
    NavigatorTreeNode conn = NavTrees.connectionNode(tree, "navcreate");
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();
    String[][] folders = { { "Credentials", "Create Credential..." }, { "Database Links", "Create Database Link..." } };
    for (String[] f : folders)
    {
      Context ctx = select(window, NavTrees.path(tree, conn, f[0]));
      JMenuItem item = onEdt(() -> {
        menu.prepareShow(ctx);
        return item(menu, f[1]);
      });
      assertNotNull(item, f[1]);
    }
  }
}
