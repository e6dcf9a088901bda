/*
 * Runs a cloud connection against an HttpServer on a loopback port that answers with canned JSON:
 * a token, a root listing with one DEPLOYMENTS entry, a listing of two deployments, and viewer and
 * details replies. The two browse tests register a connection in CConnections and show the
 * Connections window. They connect through Cloud.CONNECT from the selected node and wait for tree
 * children to load. Then they open a deployment and read its viewer's grid. A third test runs the
 * connection page alone, and stopPeer closes any server a test started.
 */
package oracle.dbtools.raptor.conn;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;
import javax.swing.tree.TreePath;

import com.sun.net.httpserver.HttpServer;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.ui.PublicHostPanel;
import oracle.dbtools.raptor.cloud.navigator.CloudConnection;
import oracle.dbtools.raptor.cloud.navigator.CloudFolder;
import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.jsoneditor.JSONBasedEditor;
import oracle.dbtools.test.Gui;
import oracle.dbtools.test.NavTrees;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Element;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.Namespace;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A cloud connection connects and browses its folders and objects from the service's listings (a REST peer on
 * loopback), and a deployment opens in its viewer.
 */
class CloudBrowseTest
{
  /**
   * Set by startPeer and closed after each test; stays null in a test that starts no server.
   */
  private HttpServer m_server;

  private URI startPeer() throws Exception
  {
    // Port 0 lets the system pick a free port, so base and the returned URI are built from
    // getAddress after create.
    m_server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    // Every $ref and href in the replies is absolute and points back at this server.
    String base = "http://127.0.0.1:" + m_server.getAddress().getPort() + "/ords/ws/";
    m_server.createContext("/", x -> {
      String path = x.getRequestURI().getPath();
      String body;
      // Branch order matters: the imp2 details path is tested before the general "/details"
      // suffix, or imp2 would get the one-row reply; any path matched by no branch falls to the
      // viewer listing at the end.
      if (path.endsWith("/oauth2/token"))
      {
        body = "{\"access_token\":\"T1\",\"token_type\":\"bearer\",\"expires_in\":3600}";
      }
      else if (path.equals("/ords/ws/"))
      {
        // The service root lists one folder type whose $ref is the deployments listing.
        body = "{\"items\":[{\"type\":\"DEPLOYMENTS\",\"uri\":{\"$ref\":\"" + base + "deployments/\"}}]}";
      }
      else if (path.equals("/ords/ws/deployments/"))
      {
        body = "{\"items\":[{\"object_name\":\"imp1\",\"uri\":{\"$ref\":\"" + base + "deployments/imp1\"}},"
            + "{\"object_name\":\"imp2\",\"uri\":{\"$ref\":\"" + base + "deployments/imp2\"}}]}";
      }
      else if (path.endsWith("/imp2/details"))
      {
        // Two rows: the first has a links array before its kind field, and the reply ends with
        // hasMore and a top-level links array, the layout detailsWithLinksShowAllRows must still
        // show in full.
        body = "{\"items\":[{\"status\":\"APPROVED\",\"links\":[{\"rel\":\"self\",\"href\":\"" + base + "deployments/imp2\"}],"
            + "\"kind\":\"FULL\"},{\"status\":\"PENDING\"}],\"hasMore\":false,"
            + "\"links\":[{\"rel\":\"self\",\"href\":\"" + base + "deployments/imp2/details\"}]}";
      }
      else if (path.endsWith("/details"))
      {
        // Every other details address gets one APPROVED row, the grid content checked for imp1.
        body = "{\"items\":[{\"status\":\"APPROVED\"}]}";
      }
      else
      {
        // Fallback for any other path: one DETAILS viewer in TABLE style whose $ref names imp1's
        // details address.
        body = "{\"items\":[{\"viewer\":\"DETAILS\",\"style\":\"TABLE\",\"uri\":{\"$ref\":\"" + base + "deployments/imp1/details\"}}]}";
      }
      byte[] out = body.getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().add("Content-Type", "application/json");
      // The length sent is the byte count of the UTF-8 body, matching what is written below.
      x.sendResponseHeaders(200, out.length);
      try (OutputStream o = x.getResponseBody())
      {
        o.write(out);
      }
    });
    m_server.start();
    // The root lacks "ws/"; the tests pass root.resolve("ws/") as the service URI, which matches
    // the listing paths above.
    return URI.create("http://127.0.0.1:" + m_server.getAddress().getPort() + "/ords/");
  }

  @AfterEach
  void stopPeer()
  {
    // Guards tests that failed before startPeer or start no server, such as
    // editKeepsTheServicePath.
    if (m_server != null)
    {
      m_server.stop(0);
    }
  }

  /**
   * Depth-first search for the node whose element is e by identity, or null when none is; callers
   * run it inside Gui.onEdt or Gui.until.
   */
  private static NavigatorTreeNode find(NavigatorTreeNode n, Element e)
  {
    if (n.getElement() == e)
    {
      return n;
    }
    for (int i = 0; i < n.getChildCount(); i++)
    {
      NavigatorTreeNode f = find((NavigatorTreeNode) n.getChildAt(i), e);
      if (f != null)
      {
        return f;
      }
    }
    return null;
  }

  /** The labels of the node's children once they have loaded. */
  private static List<String> children(NavigatorTreeNode node) throws Exception
  {
    // Waits until the first child is a real element; a count above zero alone would also match the
    // DummyElement.INSTANCE placeholder.
    Gui.until(() -> node.getChildCount() > 0 && ((NavigatorTreeNode) node.getChildAt(0)).getElement() != DummyElement.INSTANCE);
    // Labels are read on the event thread, in child order.
    return Gui.onEdt(() -> {
      List<String> labels = new ArrayList<String>();
      for (int i = 0; i < node.getChildCount(); i++)
      {
        labels.add(((NavigatorTreeNode) node.getChildAt(i)).getShortLabel());
      }
      return labels;
    });
  }

  @Test
  void connectsBrowsesAndOpensADeployment() throws Exception
  {
    TestHost.start();
    URI root = startPeer();
    CConnections conns = CConnections.getInstance();
    // Drops any cloud_b entry already in the store so addConnection starts from a fresh one.
    if (conns.getConnectionInfo("cloud_b") != null)
    {
      conns.removeConnection("cloud_b");
    }
    conns.addConnection("cloud_b", new SessionInfo("cloud_b", root, root.resolve("ws/"), "u1", "pw1".toCharArray()));
    // Shows the Connections window through its command so DBNavigatorManager has a window and tree
    // to read next; get waits up to 10 seconds for the action.
    Gui.async(() -> IdeAction.find(Ide.findCmdID("DBNav.SHOW")).performAction(Context.newIdeContext())).get(10, TimeUnit.SECONDS);
    NavigatorTree tree = DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
    // The wait below lasts until the tree holds a node for this same element instance.
    CloudConnection conn = CloudConnection.findOrCreateConnectionNode(DBURLFormatHelper.getURL("sqldev.cloud", "cloud_b"));
    Gui.until(() -> find(tree.getRoot(), conn) != null);

    // Connect from the node selected in the Connections window; the connected node then expands
    NavigatorWindow window = DBNavigatorManager.getInstance().getNavigatorWindow();
    NavigatorTreeNode connNode = Gui.onEdt(() -> find(tree.getRoot(), conn));
    // Selects the node in the Swing tree and builds the window's context with the connection as
    // element and only selection, all on the event thread.
    Context ctx = Gui.onEdt(() -> {
      tree.getTree().setSelectionPath(new TreePath(connNode.getPath()));
      Context c = window.getContext(null);
      c.setElement(conn);
      c.setSelection(new Element[] { conn });
      return c;
    });
    // performAction's result must be true; the wait on getConnection below covers a connection not
    // yet open when the action returns.
    assertTrue(Gui.async(() -> IdeAction.find(Ide.findCmdID("Cloud.CONNECT")).performAction(ctx)).get(10, TimeUnit.SECONDS));
    Gui.until(() -> conns.getConnection("cloud_b", false) != null);
    // One folder, from the root listing's single DEPLOYMENTS entry.
    assertEquals(List.of("Deployments"), children(connNode));
    NavigatorTreeNode folder = Gui.onEdt(() -> (NavigatorTreeNode) connNode.getChildAt(0));
    // Expanding the folder makes the tree load its listing; children then waits for imp1 and imp2.
    Gui.onEdt(() -> tree.expand(folder, false));
    assertEquals(List.of("imp1", "imp2"), children(folder));

    // a double click opens the deployment's viewer: its DETAILS tab, a grid of what the viewer's address lists
    NavTrees.open(tree, Gui.onEdt(() -> (NavigatorTreeNode) folder.getChildAt(0)));
    Gui.until("the details grid", () -> {
      Editor viewer = EditorManager.getEditorManager().getCurrentEditor();
      // Only a JSONBasedEditor counts, and the grid is a JTable found inside its GUI.
      JTable grid = viewer instanceof JSONBasedEditor ? Gui.find((Container) viewer.getGUI(), JTable.class) : null;
      // One row whose first cell is APPROVED, the peer's general details reply.
      return grid != null && grid.getRowCount() == 1 && "APPROVED".equals(grid.getValueAt(0, 0));
    });

    // deleting deployment "imp", whose name begins that of the open one, leaves imp1's viewer open
    Editor viewer = Gui.onEdt(() -> EditorManager.getEditorManager().getCurrentEditor());
    // imp is built under the folder's URL, so it is a sibling of imp1 whose name begins imp1's.
    CloudObject imp = new CloudObject(DBURLFormatHelper.getURL(((CloudFolder) folder.getElement()).getURL(), "imp"));
    imp.setConnectionName("cloud_b");
    imp.setName("imp");
    Context del = new Context();
    del.setElement(imp);
    del.setSelection(new Element[] { imp });
    // The peer answers the delete's request with the fallback reply and status 200.
    assertTrue(Gui.async(() -> IdeAction.find(Ide.findCmdID("Cloud.DELETE_DEPLOY")).performAction(del)).get(10, TimeUnit.SECONDS));
    Gui.settle();
    assertTrue(Gui.onEdt(() -> EditorManager.getEditorManager().getAllEditors().contains(viewer)), "imp1's viewer stays open");
  }

  /**
   * A deployment whose details reply has links lists (in a row and after the rows, as the service sends them) shows
   * every row and every field of its rows.
   */
  @Test
  void detailsWithLinksShowAllRows() throws Exception
  {
    TestHost.start();
    URI root = startPeer();
    CConnections conns = CConnections.getInstance();
    if (conns.getConnectionInfo("cloud_l") != null)
    {
      conns.removeConnection("cloud_l");
    }
    conns.addConnection("cloud_l", new SessionInfo("cloud_l", root, root.resolve("ws/"), "u1", "pw1".toCharArray()));
    Gui.async(() -> IdeAction.find(Ide.findCmdID("DBNav.SHOW")).performAction(Context.newIdeContext())).get(10, TimeUnit.SECONDS);
    NavigatorTree tree = DBNavigatorManager.getInstance().getNavigatorWindow().getTree();
    CloudConnection conn = CloudConnection.findOrCreateConnectionNode(DBURLFormatHelper.getURL("sqldev.cloud", "cloud_l"));
    Gui.until(() -> find(tree.getRoot(), conn) != null);
    NavigatorWindow window = DBNavigatorManager.getInstance().getNavigatorWindow();
    NavigatorTreeNode connNode = Gui.onEdt(() -> find(tree.getRoot(), conn));
    Context ctx = Gui.onEdt(() -> {
      tree.getTree().setSelectionPath(new TreePath(connNode.getPath()));
      Context c = window.getContext(null);
      c.setElement(conn);
      c.setSelection(new Element[] { conn });
      return c;
    });
    assertTrue(Gui.async(() -> IdeAction.find(Ide.findCmdID("Cloud.CONNECT")).performAction(ctx)).get(10, TimeUnit.SECONDS));
    Gui.until(() -> conns.getConnection("cloud_l", false) != null);
    // Waits only for the connection's folder to load; its labels are not checked here.
    children(connNode);
    NavigatorTreeNode folder = Gui.onEdt(() -> (NavigatorTreeNode) connNode.getChildAt(0));
    Gui.onEdt(() -> tree.expand(folder, false));
    assertEquals(List.of("imp1", "imp2"), children(folder));

    // The second child, imp2, whose details reply carries the links arrays.
    NavTrees.open(tree, Gui.onEdt(() -> (NavigatorTreeNode) folder.getChildAt(1)));
    Gui.until("imp2's two rows, with the field after the row's links", () -> {
      Editor viewer = EditorManager.getEditorManager().getCurrentEditor();
      JTable grid = viewer instanceof JSONBasedEditor ? Gui.find((Container) viewer.getGUI(), JTable.class) : null;
      // Row 1 must be the PENDING row, and kind is looked up by column header rather than by
      // position.
      return grid != null && grid.getRowCount() == 2 && "PENDING".equals(grid.getValueAt(1, 0))
          && "FULL".equals(grid.getValueAt(0, grid.getColumnModel().getColumnIndex("kind")));
    });
  }

  /** Editing a connection whose service path is not the default one keeps that path. */
  @Test
  void editKeepsTheServicePath() throws Exception
  {
    // A Swing panel, built on the event thread; this test needs neither host nor server.
    PublicHostPanel page = Gui.onEdt(PublicHostPanel::new);
    TraversableContext ctx = new TraversableContext(new Namespace(), TraversableContext.FORWARD_TRAVERSAL);
    // onEntry fills the page from the context's root and service URI and onExit writes them back;
    // the service URI must come back unchanged.
    ctx.put("Cloud.Root", URI.create("http://127.0.0.1/ords/"));
    ctx.put("Cloud.ServiceURI", URI.create("http://127.0.0.1/ords/ws/"));
    Gui.onEdt(() -> {
      page.onEntry(ctx);
      page.onExit(ctx);
      return null;
    });
    assertEquals(URI.create("http://127.0.0.1/ords/ws/"), ctx.get("Cloud.ServiceURI"));
  }
}
