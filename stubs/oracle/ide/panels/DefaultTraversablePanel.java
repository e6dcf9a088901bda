// Stand-in for the IDE host API (not rebuilt here): a Swing panel that is a Traversable page.
package oracle.ide.panels;

import java.awt.Component;

import javax.swing.JPanel;

public class DefaultTraversablePanel extends JPanel implements Traversable
{
  private String _helpID;
  private String _defaultTitle;

  public DefaultTraversablePanel()
  {
  }

  public DefaultTraversablePanel(java.awt.LayoutManager layout)
  {
    super(layout);
  }

  public void onEntry(TraversableContext context)
  {
  }

  public void onExit(TraversableContext context) throws TraversalException
  {
  }

  public Component getComponent()
  {
    return this;
  }

  public Object getExitTransition()
  {
    return null;
  }

  public String getHelpID()
  {
    return _helpID;
  }

  public void setHelpID(String helpID)
  {
    _helpID = helpID;
  }

  /** The title the page shows when its wizard or dialog gives it none. */
  public void setDefaultTitle(String title)
  {
    _defaultTitle = title;
  }

  public String getDefaultTitle()
  {
    return _defaultTitle;
  }
}
