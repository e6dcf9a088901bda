package oracle.dbtools.raptor.extract.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.ide.panels.DefaultTraversablePanel;

/**
 * The last page of the extract wizards: a tree that sums up what was chosen. Subclasses set its
 * model on entry and run the job on exit. A node whose user object is a label (an option with its
 * state) shows as that label.
 */
public abstract class ExtractWizSummaryPanel extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;

  protected JTree summary = new JTree();

  public ExtractWizSummaryPanel()
  {
    super();
    setLayout(new BorderLayout());
    summary.setRootVisible(true);
    summary.setCellRenderer(new DefaultTreeCellRenderer()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
        int row, boolean hasFocus)
      {
        Component c = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object user = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : null;
        if (user instanceof JLabel)
        {
          setText(((JLabel) user).getText());
          if (((JLabel) user).getIcon() != null)
          {
            setIcon(((JLabel) user).getIcon());
          }
        }
        return c;
      }
    });
    add(new JScrollPane(summary), BorderLayout.CENTER);
  }
}
