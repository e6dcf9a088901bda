package oracle.dbtools.test;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.model.Element;

/** What the tests do in the navigator tree the way a user does: show it, expand, find a node, select, open. */
public final class NavTrees
{
  private NavTrees()
  {
  }

  /** Shows the Connections window (View > Connections) and returns it. */
  public static NavigatorWindow navigator() throws Exception
  {
    TestHost.start();
    Gui.perform(Gui.action("DBNav.SHOW"), Context.newIdeContext());
    return DBNavigatorManager.getInstance().getNavigatorWindow();
  }

  /** The labels of the node's children. */
  public static List<String> labels(NavigatorTreeNode node) throws Exception
  {
    return Gui.onEdt(() -> {
      List<String> l = new ArrayList<String>();
      for (int i = 0; i < node.getChildCount(); i++)
      {
        l.add(((NavigatorTreeNode) node.getChildAt(i)).getShortLabel());
      }
      return l;
    });
  }

  private static boolean loaded(NavigatorTreeNode node)
  {
    for (int i = 0; i < node.getChildCount(); i++)
    {
      if (((NavigatorTreeNode) node.getChildAt(i)).getElement() == DummyElement.INSTANCE)
      {
        return false;
      }
    }
    return true;
  }

  /** Expands the node as a click on its handle does and waits for its children. */
  public static NavigatorTreeNode expand(NavigatorTree tree, NavigatorTreeNode node) throws Exception
  {
    Gui.onEdt(() -> tree.expand(node, false));
    Gui.until("children of " + node, () -> loaded(node));
    return node;
  }

  /** The child with that label (the children are loaded first). */
  public static NavigatorTreeNode child(NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception
  {
    expand(tree, parent);
    return Gui.until(label + " under " + parent, () -> {
      for (int i = 0; i < parent.getChildCount(); i++)
      {
        NavigatorTreeNode n = (NavigatorTreeNode) parent.getChildAt(i);
        if (label.equals(n.getShortLabel()))
        {
          return n;
        }
      }
      return null;
    });
  }

  /** The node at the end of the label path from the given node. */
  public static NavigatorTreeNode path(NavigatorTree tree, NavigatorTreeNode from, String... labels) throws Exception
  {
    NavigatorTreeNode n = from;
    for (String l : labels)
    {
      n = child(tree, n, l);
    }
    return n;
  }

  /** Double-clicks the node's row, as a user opens it. */
  public static void open(NavigatorTree tree, NavigatorTreeNode node) throws Exception
  {
    Gui.onEdt(() -> {
      JTree t = tree.getTree();
      Rectangle r = t.getPathBounds(new TreePath(node.getPath()));
      for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
      {
        t.dispatchEvent(new MouseEvent(t, id, System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
      }
    });
  }

  /** Selects the nodes in the window's tree and returns the window's context, as a menu or key press gets it. */
  public static Context select(NavigatorWindow window, NavigatorTreeNode... nodes) throws Exception
  {
    return Gui.onEdt(() -> {
      TreePath[] paths = new TreePath[nodes.length];
      for (int i = 0; i < nodes.length; i++)
      {
        paths[i] = new TreePath(nodes[i].getPath());
      }
      window.getTree().getTree().setSelectionPaths(paths);
      Context ctx = window.getContext(null);
      Element[] selection = new Element[nodes.length];
      for (int i = 0; i < nodes.length; i++)
      {
        selection[i] = nodes[i].getElement();
      }
      // the host puts the view's selection in its context; the stand-in's View.getContext does not
      ctx.setSelection(selection);
      return ctx;
    });
  }

  /** The connection's node in the tree, wherever it is (type folder, user folder). */
  public static NavigatorTreeNode connectionNode(NavigatorTree tree, String name) throws Exception
  {
    return Gui.until("node " + name, () -> findConnection(tree.getRoot(), name));
  }

  /** The node of the connection of that name below n, or null. */
  public static NavigatorTreeNode findConnection(NavigatorTreeNode n, String name)
  {
    if (n.getElement() instanceof DatabaseConnection && name.equals(n.getShortLabel()))
    {
      return n;
    }
    for (int i = 0; i < n.getChildCount(); i++)
    {
      NavigatorTreeNode f = findConnection((NavigatorTreeNode) n.getChildAt(i), name);
      if (f != null)
      {
        return f;
      }
    }
    return null;
  }
}
