/*
 * Adds check boxes to a tree and keeps their state in a separate selection model that stores as
 * few paths as it can. A click on a row's check box toggles that row in the model, and each change
 * repaints the tree. The renderer draws a box as checked when the row or any ancestor is stored.
 * Checking a node drops its stored descendants, and once all its siblings are checked they are
 * replaced by their parent. Unchecking a node that is checked only through an ancestor stores that
 * ancestor's other branches instead. getAllCheckedPaths expands the stored paths back into every
 * checked node.
 */
package oracle.dbtools.raptor.dbdiff.editor.tree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Puts a check box before each node of a tree. Checking a node checks everything below it;
 * unchecking one node below a checked node keeps its siblings checked. The check state is kept in
 * a selection model of its own, apart from the tree's selection.
 */
public class CheckTreeManager extends MouseAdapter implements TreeSelectionListener
{
  private final JTree _tree;
  private final CheckTreeSelectionModel _selectionModel;
  /**
   * Width of a check box: a click counts only when it lands within this many pixels of the row's
   * left edge, where the box is drawn.
   */
  private final int _hotspot = new JCheckBox().getPreferredSize().width;

  public CheckTreeManager(JTree tree)
  {
    _tree = tree;
    _selectionModel = new CheckTreeSelectionModel(tree.getModel());
    // Wraps whatever renderer the tree has now, so a renderer set on the tree later would replace
    // the check boxes.
    tree.setCellRenderer(new CheckTreeCellRenderer(tree.getCellRenderer(), _selectionModel));
    tree.addMouseListener(this);
    _selectionModel.addTreeSelectionListener(this);
  }

  public CheckTreeSelectionModel getSelectionModel()
  {
    return _selectionModel;
  }

  @Override
  public void mouseClicked(MouseEvent e)
  {
    TreePath path = _tree.getPathForLocation(e.getX(), e.getY());
    if (path == null)
    {
      return;
    }
    Rectangle bounds = _tree.getPathBounds(path);
    if (bounds == null || e.getX() > bounds.x + _hotspot)
    {
      return;
    }
    // Asked with dig set, so a row that is checked only through an ancestor counts as checked, and
    // clicking it unchecks it.
    if (_selectionModel.isPathSelected(path, true))
    {
      _selectionModel.removeSelectionPath(path);
    }
    else
    {
      _selectionModel.addSelectionPath(path);
    }
  }

  @Override
  public void valueChanged(TreeSelectionEvent e)
  {
    // Repaints every row, because one change can flip the boxes of a whole subtree.
    _tree.treeDidChange();
  }

  /**
   * @return the paths of every checked node, in tree order
   */
  public static List<TreePath> getAllCheckedPaths(CheckTreeManager manager, JTree tree)
  {
    List<TreePath> result = new ArrayList<TreePath>();
    TreeModel model = tree.getModel();
    Object root = model.getRoot();
    if (root != null)
    {
      collect(manager.getSelectionModel(), model, new TreePath(root), result);
    }
    return result;
  }

  private static void collect(CheckTreeSelectionModel selection, TreeModel model, TreePath path, List<TreePath> result)
  {
    // Tested with dig, so a stored node and each of its descendants are all reported, parent
    // before children.
    if (selection.isPathSelected(path, true))
    {
      result.add(path);
    }
    Object node = path.getLastPathComponent();
    // Goes by the model rather than by the tree's expansion state, so collapsed branches are
    // included.
    for (int i = 0; i < model.getChildCount(node); i++)
    {
      collect(selection, model, path.pathByAddingChild(model.getChild(node, i)), result);
    }
  }

  /**
   * The checked nodes: a node counts as checked when it or one of its ancestors is in the model.
   */
  public static class CheckTreeSelectionModel extends DefaultTreeSelectionModel
  {
    private static final long serialVersionUID = 1L;

    private final TreeModel _model;

    public CheckTreeSelectionModel(TreeModel model)
    {
      _model = model;
      // Lets several unrelated paths be stored at once.
      setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    }

    /**
     * @param dig true to count a node as checked when an ancestor is
     */
    public boolean isPathSelected(TreePath path, boolean dig)
    {
      if (!dig)
      {
        return super.isPathSelected(path);
      }
      // Climbs from the path to the root and stops at the first stored path.
      for (TreePath p = path; p != null; p = p.getParentPath())
      {
        if (super.isPathSelected(p))
        {
          return true;
        }
      }
      return false;
    }

    @Override
    public void setSelectionPaths(TreePath[] paths)
    {
      // Sends a replacement through addSelectionPaths so the same merging applies.
      clearSelection();
      addSelectionPaths(paths);
    }

    /**
     * Checks the paths, replacing checked descendants by them and a parent whose children are all
     * checked by the parent.
     */
    @Override
    public void addSelectionPaths(TreePath[] paths)
    {
      // First pass: each path's stored descendants are dropped, because the path now covers them;
      // TreePath.isDescendant also counts the path itself.
      for (TreePath path : paths)
      {
        TreePath[] selected = getSelectionPaths();
        if (selected != null)
        {
          List<TreePath> below = new ArrayList<TreePath>();
          for (TreePath s : selected)
          {
            if (path.isDescendant(s))
            {
              below.add(s);
            }
          }
          super.removeSelectionPaths(below.toArray(new TreePath[below.size()]));
        }
      }
      for (TreePath path : paths)
      {
        TreePath p = path;
        // Climbs while every other child of the parent is stored, removing the children and
        // letting the parent take their place, up to the root. For example, with B and C under P
        // stored, checking A leaves only P stored, and then P's own siblings are tested.
        while (p.getParentPath() != null && areSiblingsSelected(p))
        {
          TreePath parent = p.getParentPath();
          Object node = parent.getLastPathComponent();
          for (int i = 0; i < _model.getChildCount(node); i++)
          {
            super.removeSelectionPath(parent.pathByAddingChild(_model.getChild(node, i)));
          }
          p = parent;
        }
        // Stored through super, so no further merging or descendant removal happens.
        super.addSelectionPaths(new TreePath[] { p });
      }
    }

    private boolean areSiblingsSelected(TreePath path)
    {
      TreePath parent = path.getParentPath();
      Object node = parent.getLastPathComponent();
      Object me = path.getLastPathComponent();
      for (int i = 0; i < _model.getChildCount(node); i++)
      {
        Object child = _model.getChild(node, i);
        // Compares nodes by identity and tests only stored paths; a node with no siblings passes,
        // so checking an only child checks its parent.
        if (child != me && !super.isPathSelected(parent.pathByAddingChild(child)))
        {
          return false;
        }
      }
      return true;
    }

    /**
     * Unchecks the paths; one checked through an ancestor leaves the ancestor's other descendants
     * checked.
     */
    @Override
    public void removeSelectionPaths(TreePath[] paths)
    {
      for (TreePath path : paths)
      {
        // The root, or a path that is stored itself, is simply removed from the stored set.
        if (path.getPathCount() == 1 || super.isPathSelected(path))
        {
          super.removeSelectionPaths(new TreePath[] { path });
        }
        else
        {
          // Otherwise the path can only be checked through a stored ancestor, and that ancestor
          // has to be split.
          uncheckBelowAncestor(path);
        }
      }
    }

    private void uncheckBelowAncestor(TreePath path)
    {
      TreePath ancestor = path.getParentPath();
      // Finds the nearest stored ancestor; if there is none, the path is not checked and nothing
      // changes.
      while (ancestor != null && !super.isPathSelected(ancestor))
      {
        ancestor = ancestor.getParentPath();
      }
      if (ancestor == null)
      {
        return;
      }
      super.removeSelectionPaths(new TreePath[] { ancestor });
      // Check the siblings along the way from the ancestor down to the path.
      TreePath p = path;
      List<TreePath> keep = new ArrayList<TreePath>();
      // Say R is stored and R/A/x is unchecked, where A holds x and y and R holds A and B. Then R
      // is removed and R/A/y and R/B are stored, so all of R's subtree stays checked except x and
      // the nodes above it.
      while (p != null && !p.equals(ancestor))
      {
        TreePath parent = p.getParentPath();
        Object node = parent.getLastPathComponent();
        for (int i = 0; i < _model.getChildCount(node); i++)
        {
          Object child = _model.getChild(node, i);
          if (child != p.getLastPathComponent())
          {
            keep.add(parent.pathByAddingChild(child));
          }
        }
        p = parent;
      }
      // Added through super so the kept siblings are not merged back into their parent.
      super.addSelectionPaths(keep.toArray(new TreePath[keep.size()]));
    }
  }

  /**
   * Draws a check box before what the tree's own renderer draws.
   */
  private static class CheckTreeCellRenderer extends JPanel implements TreeCellRenderer
  {
    private static final long serialVersionUID = 1L;

    private final TreeCellRenderer _delegate;
    private final CheckTreeSelectionModel _selection;
    private final JCheckBox _check = new JCheckBox();

    CheckTreeCellRenderer(TreeCellRenderer delegate, CheckTreeSelectionModel selection)
    {
      super(new BorderLayout());
      _delegate = delegate;
      _selection = selection;
      // Left transparent so the tree's background shows around the box.
      setOpaque(false);
      _check.setOpaque(false);
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
      int row, boolean hasFocus)
    {
      Component c = _delegate.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      // The row's path is what gets tested; when there is no path, the box is drawn unchecked.
      TreePath path = tree.getPathForRow(row);
      _check.setSelected(path != null && _selection.isPathSelected(path, true));
      // Rebuilt on each call, because the delegate may hand back a different component each time.
      removeAll();
      add(_check, BorderLayout.WEST);
      add(c, BorderLayout.CENTER);
      return this;
    }
  }
}
