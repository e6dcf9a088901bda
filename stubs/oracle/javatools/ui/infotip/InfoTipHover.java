// Stand-in for the IDE host API (not rebuilt here): a hover tip over a rectangle of a component, showing a template.
package oracle.javatools.ui.infotip;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import oracle.ide.hover.Hover;
import oracle.javatools.ui.infotip.templates.ItemTemplate;
import oracle.javatools.ui.infotip.templates.Template;

public class InfoTipHover implements Hover
{
  private final InfoTipStyles _styles;
  private final JComponent _owner;
  private final Rectangle _rect;
  private Template _content;
  private Popup _popup;

  /** parent and flavor are what the hover belongs to; rect is the owner's area it is about. */
  public InfoTipHover(Object parent, InfoTipStyles styles, JComponent owner, Rectangle rect, Object flavor)
  {
    _styles = styles;
    _owner = owner;
    _rect = rect;
  }

  public void setContent(Template content)
  {
    _content = content;
    if (content instanceof ItemTemplate)
    {
      ((ItemTemplate) content).setHover(this);
    }
  }

  public Template getContent()
  {
    return _content;
  }

  public void showHover()
  {
    hideHover();
    if (_content == null || !_owner.isShowing())
    {
      return;
    }
    JPanel panel = new JPanel(new BorderLayout());
    panel.setBackground(_styles.getBackground());
    panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                                                       BorderFactory.createEmptyBorder(4, 4, 4, 4)));
    panel.add(_content.getComponent(), BorderLayout.CENTER);
    Point p = _owner.getLocationOnScreen();
    int x = p.x + (_rect == null ? 0 : _rect.x);
    int y = p.y + (_rect == null ? 0 : _rect.y + _rect.height);
    _popup = PopupFactory.getSharedInstance().getPopup(_owner, panel, x, y);
    _popup.show();
  }

  public void hideHover()
  {
    if (_popup != null)
    {
      _popup.hide();
      _popup = null;
    }
  }
}
