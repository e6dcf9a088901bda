// Stand-in for the IDE host API (not rebuilt here): shows a crumb's popup items when the bar is right-clicked.
package oracle.javatools.ui.breadcrumbs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupHandler
{
  private JComponent _bar;
  private MouseAdapter _mouse;

  /** The crumb under a point of the bar; the bar sets it as client property "breadcrumb". */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  public void attach(final JComponent bar, final PopupProvider provider)
  {
    _bar = bar;
    _mouse = new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        Object crumb = bar.getClientProperty("breadcrumb");
        if (!e.isPopupTrigger() || !(crumb instanceof Breadcrumb))
        {
          return;
        }
        List<PopupItem> items = provider.getPopupItems((Breadcrumb) crumb);
        if (items == null || items.isEmpty())
        {
          return;
        }
        JPopupMenu menu = new JPopupMenu();
        for (final PopupItem item : items)
        {
          JMenuItem mi = new JMenuItem(item.getLabel());
          mi.addActionListener(a -> provider.itemSelected(item));
          menu.add(mi);
        }
        menu.show(bar, e.getX(), e.getY());
      }
    };
    bar.addMouseListener(_mouse);
  }

  public void detatch()
  {
    if (_bar != null)
    {
      _bar.removeMouseListener(_mouse);
    }
    _bar = null;
  }
}
