// Stand-in for the IDE host API (not rebuilt here): the log page of compiler messages, a tree of sources (shown by their
// URL's display name) and their messages, shown among the log pages when a compilation leaves messages.
package oracle.jdeveloper.compiler;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.plsql.MsgTreeNode;
import oracle.ide.editor.Editor;
import oracle.ide.layout.ViewId;
import oracle.ide.log.DefaultLogPage;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.net.URLFileSystem;
import oracle.ojc.interfaces.Storage;

public class CompilerPage extends DefaultLogPage
{
  private final DefaultMutableTreeNode _root = new DefaultMutableTreeNode();
  private final DefaultTreeModel _model = new DefaultTreeModel(_root);
  private final JTree _tree = new JTree(_model);
  private final JScrollPane _scroller = new JScrollPane(_tree);

  public CompilerPage()
  {
    super(new ViewId("CompilerPage", "Compiler"), null, true);
    _tree.setRootVisible(false);
    _tree.setShowsRootHandles(true);
    _tree.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        TreePath p = _tree.getPathForLocation(e.getX(), e.getY());
        if (e.getClickCount() == 2 && p != null && p.getPathCount() == 3)
        {
          activateObject(p.getLastPathComponent());
        }
      }
    });
  }

  /** The tree of sources and messages. */
  @Override
  public Component getGUI()
  {
    return _scroller;
  }

  @Override
  public void clearAll()
  {
    SwingUtilities.invokeLater(() -> {
      _root.removeAllChildren();
      _model.reload();
    });
  }

  /** The URL of the source the storage stands for (its node's URL). */
  protected URL getFileStorageURL(Storage storage)
  {
    if (storage instanceof IdeStorage)
    {
      Node n = ((IdeStorage) storage).getNode();
      return n != null ? n.getURL() : null;
    }
    return null;
  }

  /** A message row was activated; the default selects it. */
  protected void activateObject(Object object)
  {
    if (object instanceof DefaultMutableTreeNode)
    {
      _tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) object).getPath()));
    }
  }

  /** The editor that shows the source of a file row; none is known here. */
  protected Editor getEditorFromTreeNode(DefaultMutableTreeNode treeNode, Workspace workspace, Project project)
  {
    return null;
  }

  /** A source row: its URL (or storage) tells it apart; it shows the URL's display name, as the host's log does. */
  private static final class Source
  {
    private final String _key;
    private final String _name;

    Source(String key, String name)
    {
      _key = key;
      _name = name;
    }

    @Override
    public String toString()
    {
      return _name;
    }
  }

  private DefaultMutableTreeNode fileNode(Storage storage, boolean create)
  {
    URL url = getFileStorageURL(storage);
    String key = url != null ? url.toString() : String.valueOf(storage);
    for (Enumeration<?> e = _root.children(); e.hasMoreElements(); )
    {
      DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
      if (key.equals(((Source) n.getUserObject())._key))
      {
        return n;
      }
    }
    if (!create)
    {
      return null;
    }
    DefaultMutableTreeNode n = new DefaultMutableTreeNode(new Source(key, url != null ? URLFileSystem.getPlatformPathName(url) : key));
    _root.add(n);
    return n;
  }

  void add(IdeLog.Message m)
  {
    SwingUtilities.invokeLater(() -> {
      DefaultMutableTreeNode file = fileNode(m.getStorage(), true);
      file.add(new DefaultMutableTreeNode(new MsgTreeNode(m, null)));
      _model.reload();
    });
  }

  void clear(Storage storage)
  {
    SwingUtilities.invokeLater(() -> {
      DefaultMutableTreeNode file = fileNode(storage, false);
      if (file != null)
      {
        _root.remove(file);
        _model.reload();
      }
    });
  }

  /** The compilation is over: its messages are expanded, and the page, when it has any, is shown. */
  void completed()
  {
    SwingUtilities.invokeLater(() -> {
      for (int i = 0; i < _tree.getRowCount(); i++)
      {
        _tree.expandRow(i);
      }
      if (_root.getChildCount() > 0)
      {
        show();
      }
    });
  }
}
