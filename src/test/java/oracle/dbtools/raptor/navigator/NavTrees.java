package oracle.dbtools.raptor.navigator;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.test.TestHost;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;

/** What the navigator tests do the way a user does: expand, select, run an action, answer a dialog. */
final class NavTrees
{
  private NavTrees()
  {
  }

  static <T> T onEdt(Callable<T> call) throws Exception
  {
    if (SwingUtilities.isEventDispatchThread())
    {
      return call.call();
    }
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> failure = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() -> {
      try
      {
        result.set(call.call());
      }
      catch (Exception e)
      {
        failure.set(e);
      }
    });
    if (failure.get() != null)
    {
      throw failure.get();
    }
    return result.get();
  }

  /** Waits (up to 20 s) until the condition, checked on the event thread, holds. */
  static void await(String what, Callable<Boolean> condition) throws Exception
  {
    long end = System.currentTimeMillis() + 20000;
    while (!Boolean.TRUE.equals(onEdt(condition)))
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(50);
    }
  }

  /** The labels of the node's children, once its children have loaded. */
  static List<String> labels(NavigatorTreeNode node) throws Exception
  {
    return onEdt(() -> {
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
  static NavigatorTreeNode expand(NavigatorTree tree, NavigatorTreeNode node) throws Exception
  {
    onEdt(() -> {
      tree.expand(node, false);
      return null;
    });
    await("children of " + node, () -> loaded(node));
    return node;
  }

  /** The child with that label (the children are loaded first). */
  static NavigatorTreeNode child(NavigatorTree tree, NavigatorTreeNode parent, String label) throws Exception
  {
    expand(tree, parent);
    await(label + " under " + parent, () -> find(parent, label) != null);
    return onEdt(() -> find(parent, label));
  }

  private static NavigatorTreeNode find(NavigatorTreeNode parent, String label)
  {
    for (int i = 0; i < parent.getChildCount(); i++)
    {
      NavigatorTreeNode n = (NavigatorTreeNode) parent.getChildAt(i);
      if (label.equals(n.getShortLabel()))
      {
        return n;
      }
    }
    return null;
  }

  /** The node at the end of the label path from the given node. */
  static NavigatorTreeNode path(NavigatorTree tree, NavigatorTreeNode from, String... labels) throws Exception
  {
    NavigatorTreeNode n = from;
    for (String l : labels)
    {
      n = child(tree, n, l);
    }
    return n;
  }

  /** Selects the nodes in the window's tree and returns the window's context, as a menu or key press gets it. */
  static Context select(NavigatorWindow window, NavigatorTreeNode... nodes) throws Exception
  {
    return onEdt(() -> {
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

  /** Runs statements in the service's database over a JDBC connection of its own (the program sees no open). */
  static void setup(String service, String user, String... statements) throws Exception
  {
    Class.forName("oracle.jdbc.OracleDriver");
    try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/" + service, user, user);
         java.sql.Statement s = c.createStatement())
    {
      for (String st : statements)
      {
        s.execute(st);
      }
    }
  }

  /** Shows the Connections window (View > Connections) and returns it. */
  static NavigatorWindow navigator() throws Exception
  {
    TestHost.start();
    perform(action("DBNav.SHOW"), Context.newIdeContext());
    return DBNavigatorManager.getInstance().getNavigatorWindow();
  }

  /** The connection's node in the tree, wherever it is (type folder, user folder). */
  static NavigatorTreeNode connectionNode(NavigatorTree tree, String name) throws Exception
  {
    NavigatorTreeNode root = tree.getRoot();
    await("node " + name, () -> findConnection(root, name) != null);
    return onEdt(() -> findConnection(root, name));
  }

  static NavigatorTreeNode findConnection(NavigatorTreeNode n, String name)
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

  static IdeAction action(String cmd)
  {
    return IdeAction.find(Ide.findOrCreateCmdID(cmd));
  }

  /** Updates the action in the context, as a menu does before it shows; whether it is enabled. */
  static boolean enabled(IdeAction action, Context ctx) throws Exception
  {
    return onEdt(() -> {
      action.updateAction(ctx);
      return action.isEnabled();
    });
  }

  /** Runs the action in the context on the event thread, as a menu item does. */
  static boolean perform(IdeAction action, Context ctx) throws Exception
  {
    return onEdt(() -> action.performAction(ctx));
  }

  /** Presses the button of that text in the dialog that shows up (within 20 s). */
  static void answer(String button) throws Exception
  {
    await("a dialog with " + button, () -> press(button));
  }

  private static boolean press(String text)
  {
    for (Window w : Window.getWindows())
    {
      if (w instanceof JDialog && w.isShowing())
      {
        AbstractButton b = button(w, text);
        if (b != null)
        {
          b.doClick();
          return true;
        }
      }
    }
    return false;
  }

  private static AbstractButton button(java.awt.Container c, String text)
  {
    for (java.awt.Component k : c.getComponents())
    {
      if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
      {
        return (AbstractButton) k;
      }
      if (k instanceof java.awt.Container)
      {
        AbstractButton b = button((java.awt.Container) k, text);
        if (b != null)
        {
          return b;
        }
      }
    }
    return null;
  }
}
