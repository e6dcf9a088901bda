// Stand-in for the IDE host API (not rebuilt here): a tree cell renderer that draws the element's overlay over the icon the wrapped renderer chose.
package oracle.ide.explorer;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import oracle.ide.model.Element;

public class IconOverlayTreeCellRenderer implements TreeCellRenderer
{
  private final IconOverlayConsumer _consumer;
  private final DefaultTreeCellRenderer _renderer;

  public IconOverlayTreeCellRenderer(IconOverlayConsumer consumer, DefaultTreeCellRenderer renderer)
  {
    _consumer = consumer;
    _renderer = renderer;
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                                                int row, boolean hasFocus)
  {
    Component c = _renderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Element e = _consumer.getElement(value);
    IconOverlay o = e != null ? IconOverlayCache.getInstance().getOverlay(e) : null;
    if (o != null && o.getIcon() != null && c instanceof JLabel)
    {
      final Icon base = ((JLabel) c).getIcon();
      final Icon over = o.getIcon();
      if (base != null)
      {
        ((JLabel) c).setIcon(new Icon()
        {
          public void paintIcon(Component comp, Graphics g, int x, int y)
          {
            base.paintIcon(comp, g, x, y);
            over.paintIcon(comp, g, x, y + base.getIconHeight() - over.getIconHeight());
          }

          public int getIconWidth()
          {
            return base.getIconWidth();
          }

          public int getIconHeight()
          {
            return base.getIconHeight();
          }
        });
      }
      if (o.getToolTip() != null)
        ((JLabel) c).setToolTipText(o.getToolTip());
    }
    return c;
  }
}
