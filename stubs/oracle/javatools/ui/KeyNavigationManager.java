// Stand-in for the IDE host API (not rebuilt here): type-to-find in lists and trees: typed letters select
// the next item whose text starts with them.
package oracle.javatools.ui;

import java.awt.event.KeyEvent;

import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.tree.TreePath;

public class KeyNavigationManager
{
  /** Gives the items of a tree and their texts. */
  public static class TreeKeyAdapter
  {
    private final JTree _tree;

    public TreeKeyAdapter(JTree tree)
    {
      _tree = tree;
    }

    public JTree getTree()
    {
      return _tree;
    }

    public String toString(Object item)
    {
      return String.valueOf(((TreePath) item).getLastPathComponent());
    }

    /** Selects the first visible row after the selected one whose text starts with prefix. */
    boolean select(String prefix)
    {
      int rows = _tree.getRowCount();
      int start = Math.max(0, _tree.getLeadSelectionRow());
      for (int i = 0; i < rows; i++)
      {
        int row = (start + i) % rows;
        TreePath path = _tree.getPathForRow(row);
        String text = path == null ? null : toString(path);
        if (text != null && text.toLowerCase().startsWith(prefix.toLowerCase()))
        {
          _tree.setSelectionPath(path);
          _tree.scrollPathToVisible(path);
          return true;
        }
      }
      return false;
    }
  }

  private final TreeKeyAdapter _adapter;
  private final StringBuilder _typed = new StringBuilder();
  private final Timer _reset = new Timer(1000, e -> _typed.setLength(0));

  public KeyNavigationManager(TreeKeyAdapter adapter)
  {
    _adapter = adapter;
    _reset.setRepeats(false);
  }

  public void preKeyPressed(KeyEvent e)
  {
  }

  public void preKeyReleased(KeyEvent e)
  {
  }

  public void preKeyTyped(KeyEvent e)
  {
    char c = e.getKeyChar();
    if (Character.isISOControl(c) || e.isControlDown() || e.isAltDown())
    {
      return;
    }
    _typed.append(c);
    _reset.restart();
    if (_adapter.select(_typed.toString()))
    {
      e.consume();
    }
  }

  public void postKeyPressed(KeyEvent e)
  {
  }

  public void postKeyReleased(KeyEvent e)
  {
  }

  public void postKeyTyped(KeyEvent e)
  {
  }
}
