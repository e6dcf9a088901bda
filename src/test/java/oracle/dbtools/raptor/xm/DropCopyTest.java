package oracle.dbtools.raptor.xm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.util.concurrent.Future;

import javax.swing.JDialog;

import oracle.dbtools.raptor.schemacopy.CopyPanelArb;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.util.dnd.DragDropManager;
import oracle.ide.util.dnd.DropHelper;
import oracle.ide.util.dnd.TransferableTreeNode;
import oracle.ide.util.dnd.TransferablesList;
import oracle.ideimpl.explorer.dnd.MultiTransferable;

import org.junit.jupiter.api.Test;

/** Copy by drag and drop: a table node of one connection dropped on another Oracle connection is copied there with its rows. */
class DropCopyTest
{
  @Test
  void tableDroppedOnAnotherConnectionLandsThereWithItsRows() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_drop_src", "hr", "xmdropsrc");
    String dst = TestHost.addConnection("xm_drop_dst", "hr", "xmdropdst");
    // a re-run finds the tables of the first run
    Db.sql(dst, "drop table if exists loc");
    Db.sql(src, "drop table if exists loc", "create table loc (id number primary key, city varchar2(20))",
           "insert into loc values (1, 'Oslo')", "insert into loc values (2, 'Rome')");
    Db.one(dst, "select 1 from dual");

    NavigatorTree tree = NavTrees.navigator().getTree();
    NavigatorTreeNode source = NavTrees.connectionNode(tree, "xm_drop_src");
    NavigatorTreeNode target = NavTrees.connectionNode(tree, "xm_drop_dst");
    NavigatorTreeNode loc = NavTrees.path(tree, source, "Tables", "LOC");
    NavigatorTreeNode targetTables = NavTrees.child(tree, target, "Tables");
    Gui.onEdt(() -> tree.expand(targetTables, false));

    drop(target, loc);
    Gui.until("the copied rows", () -> rows(dst));
    // the target's Tables folder is refreshed and lists the copy
    Gui.until("LOC under the target's Tables", () -> {
      for (int i = 0; i < targetTables.getChildCount(); i++)
      {
        if ("LOC".equals(((NavigatorTreeNode) targetTables.getChildAt(i)).getShortLabel()))
        {
          return true;
        }
      }
      return null;
    });

    // dropped again: the copy asks what to do with the table that is there now; drop and recreate copies it anew
    Db.sql(dst, "delete from loc");
    drop(target, loc);
    JDialog question = Gui.window(JDialog.class, d -> CopyPanelArb.getString(CopyPanelArb.DIALOG_TITLE).equals(d.getTitle()));
    Gui.click(question, CopyPanelArb.getString(CopyPanelArb.RADIO_DROP));
    Gui.until("the rows copied anew", () -> rows(dst));

    // dropped on its own connection it is refused: the copy would drop the table it copies from
    assertFalse(drop(source, loc).get());
  }

  /** A whole connection dropped on another is copied there: its tables with their rows. */
  @Test
  void connectionDroppedOnAnotherCopiesItsTables() throws Exception
  {
    Db.start();
    String src = TestHost.addConnection("xm_cdrop_src", "hr", "xmcdropsrc");
    String dst = TestHost.addConnection("xm_cdrop_dst", "hr", "xmcdropdst");
    Db.sql(dst, "drop table if exists loc");
    Db.sql(src, "drop table if exists loc", "create table loc (id number primary key, city varchar2(20))",
           "insert into loc values (1, 'Oslo')", "insert into loc values (2, 'Rome')");
    Db.one(dst, "select 1 from dual");

    NavigatorTree tree = NavTrees.navigator().getTree();
    assertTrue(drop(NavTrees.connectionNode(tree, "xm_cdrop_dst"), NavTrees.connectionNode(tree, "xm_cdrop_src")).get());
    Gui.until("the copied rows", () -> rows(dst));
  }

  private static Boolean rows(String dst)
  {
    try
    {
      return "Oslo,Rome".equals(Db.one(dst, "select listagg(city, ',') within group (order by id) from loc")) ? true : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * The drop as the navigator's drop handler makes it: a helper registered for the target's element that takes the
   * drag (selected navigator nodes come as a list of their transferables); gives whether it transferred the drop.
   */
  private static Future<Boolean> drop(NavigatorTreeNode target, NavigatorTreeNode node) throws Exception
  {
    TransferablesList nodes = new TransferablesList();
    nodes.add(new MultiTransferable(new Transferable[] { new TransferableTreeNode(node) }));
    Transferable[] drag = { nodes };
    DropHelper helper = Gui.onEdt(() -> DragDropManager.getInstance().findDropHelpers(target.getElement()).stream()
      .filter(h -> h.canTransferData(target, drag[0].getTransferDataFlavors(), DnDConstants.ACTION_COPY))
      .findFirst().orElse(null));
    assertTrue(helper != null, "no drop helper takes a table on an open Oracle connection");
    return Gui.async(() -> Gui.onEdt(() -> helper.transferData(target, drag, DnDConstants.ACTION_COPY)));
  }
}
