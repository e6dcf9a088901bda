/*
 * Opens a table through the viewer's open-object event, then shows the Recent Objects view with
 * its View menu command. It polls that view's list until the table's URL is among its entries, and
 * checks that this entry is also the selected one. All editors are closed first, and the viewer's
 * XML must be loaded before the event is fired.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.net.URL;
import java.sql.Statement;
import java.util.concurrent.TimeUnit;

import javax.swing.JList;
import javax.swing.ListModel;

import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavContextController;
import oracle.dbtools.raptor.oviewer.base.NavContextListener;
import oracle.dbtools.raptor.oviewer.base.ViewerAddin;
import oracle.dbtools.test.Db;
import oracle.dbtools.test.Editors;
import oracle.dbtools.test.Gui;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.layout.ViewId;
import oracle.ide.view.View;

import org.junit.jupiter.api.Test;

/** The Recent Objects window (View menu) lists the database objects opened in the viewer. */
class RecentObjectsTest
{
  @Test
  void listsObjectOpenedInTheViewer() throws Exception
  {
    String q = Db.oracle("recent_a", "recu", "connrecent");
    Editors.closeAll();
    try (Statement s = Db.open(q).createStatement())
    {
      s.execute("create table if not exists recent_t (id number)");
    }
    Gui.until(ViewerAddin::isXmlLoaded);
    URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", q, null, "RECU", "TABLE"), "RECENT_T");
    // The node is made from the URL built above, and that same URL is what the list is searched
    // for.
    DatabaseNode node = DatabaseNavigatorElementFactory.getObjectNode(url);
    // A new NavContextController handles the open-object event on the EDT, with an IDE context
    // holding the node.
    Gui.onEdt(() -> new NavContextController().handleEvent(NavContextListener.ACTION_OPENOBJECT, Context.newIdeContext(node)));

    IdeAction show = IdeAction.find(Ide.findCmdID("View.RECENT_OBJECTS_VIEW_TYPE"));
    Gui.async(() -> show.performAction(new Context())).get(10, TimeUnit.SECONDS);
    // The view's panel is found through the dock station by its view id, not through the window
    // hierarchy.
    Container panel = Gui.onEdt(() -> (Container) ((View) DockStation.getDockStation()
        .findDockable(new ViewId("RECENT_OBJECTS_VIEW_TYPE.oracle-dbtools-raptor-recent-objects-Window"))).getGUI());
    Gui.until(() -> {
      // Entries are matched against the table's URL with equals; the loop returns false until the
      // entry appears, so the wait keeps polling.
      ListModel<?> m = Gui.find(panel, JList.class).getModel();
      for (int i = 0; i < m.getSize(); i++)
      {
        if (url.equals(m.getElementAt(i)))
        {
          return true;
        }
      }
      return false;
    });
    assertTrue(Gui.onEdt(() -> url.equals(Gui.find(panel, JList.class).getSelectedValue())));
  }
}
