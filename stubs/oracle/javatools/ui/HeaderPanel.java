// Stand-in for the IDE host API (not rebuilt here): a header above a hosted component.
package oracle.javatools.ui;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class HeaderPanel<T extends JComponent> extends JPanel
{
  private final Header _header = new Header();
  private T _hosted;

  public HeaderPanel()
  {
    super(new BorderLayout());
    add(_header, BorderLayout.NORTH);
    _header.addPropertyChangeListener("expanded", e -> {
      if (_hosted != null)
      {
        _hosted.setVisible(_header.isExpanded());
        revalidate();
      }
    });
  }

  public HeaderPanel(T hosted)
  {
    this();
    setHostedComponent(hosted);
  }

  /** collapsible: the header can hide the hosted component. */
  public HeaderPanel(T hosted, boolean collapsible)
  {
    this(hosted);
  }

  public Header getHeader()
  {
    return _header;
  }

  public T getHostedComponent()
  {
    return _hosted;
  }

  public void setHostedComponent(T hosted)
  {
    if (_hosted != null)
    {
      remove(_hosted);
    }
    _hosted = hosted;
    if (hosted != null)
    {
      add(hosted, BorderLayout.CENTER);
    }
    revalidate();
  }
}
