package oracle.dbtools.raptor.navigator;

import static oracle.dbtools.raptor.navigator.NavTrees.await;
import static oracle.dbtools.raptor.navigator.NavTrees.child;
import static oracle.dbtools.raptor.navigator.NavTrees.onEdt;
import static oracle.dbtools.raptor.navigator.NavTrees.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

import org.junit.jupiter.api.Test;

/** NAV-10, NAV-11: New and Edit in the navigator's context menu open the host's create and edit dialogs. */
class ObjectDialogsTest
{
  /** The host's table dialogs: here they note what they were opened on and end as the user saved. */
  private static final class TableDialogs implements DBEditorFactory
  {
    final List<DBEditorConfig> opened = new CopyOnWriteArrayList<DBEditorConfig>();

    public boolean canCreateDBObject(Schema schema, Database database, String type)
    {
      return "TABLE".equals(type);
    }

    public boolean canEditDBObject(SchemaObject object, Database database)
    {
      return "TABLE".equals(object.getType());
    }

    public String getCreateLabel(String type)
    {
      return "New &Table...";
    }

    public void launchDialog(DBEditorConfig config)
    {
      opened.add(config);
      config.setResult(DBEditorConfig.Result.SUCCESS);
    }
  }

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

  @Test
  void newAndEditTableOpenTheDialogs() throws Exception
  {
    TableDialogs dialogs = new TableDialogs();
    DBEditorFactoryRegistry.registerFactory(dialogs);
    NavigatorWindow window = NavTrees.navigator();
    NavigatorTree tree = window.getTree();
    TestHost.addConnection("navdlg", "hr", "navdlg");
    NavTrees.setup("navdlg", "hr", "create table emp (id number)");
    NavigatorTreeNode tables = NavTrees.path(tree, NavTrees.connectionNode(tree, "navdlg"), "Tables");
    ContextMenu menu = DBNavigatorManager.getInstance().getContextMenu();

    // NAV-10: New Table... on the Tables folder opens the create dialog for a table in the user's schema
    Context folderCtx = select(window, tables);
    JMenuItem create = onEdt(() -> {
      menu.prepareShow(folderCtx);
      return item(menu, "New Table...");
    });
    assertNotNull(create);
    assertTrue(create.isEnabled());
    onEdt(() -> {
      create.doClick();
      return null;
    });
    await("create dialog", () -> !dialogs.opened.isEmpty());
    DBEditorConfig created = dialogs.opened.get(0);
    assertTrue(created.isCreate());
    assertEquals("TABLE", created.getObjectType());
    assertEquals("HR", created.getParent().getName());

    // NAV-11: Edit... on table EMP opens the edit dialog on that table
    NavigatorTreeNode emp = child(tree, tables, "EMP");
    Context empCtx = select(window, emp);
    JMenuItem edit = onEdt(() -> {
      menu.prepareShow(empCtx);
      return item(menu, "Edit...");
    });
    assertNotNull(edit);
    assertTrue(edit.isEnabled());
    onEdt(() -> {
      edit.doClick();
      return null;
    });
    await("edit dialog", () -> dialogs.opened.size() == 2);
    DBEditorConfig edited = dialogs.opened.get(1);
    assertFalse(edited.isCreate());
    assertEquals("EMP", edited.getObject().getName());
    assertEquals("HR", edited.getObject().getSchema().getName());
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
