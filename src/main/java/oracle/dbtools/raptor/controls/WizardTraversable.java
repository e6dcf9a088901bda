/*
 * Base for wizard pages: subclasses supply their content through createContentPanel, which
 * getComponent wraps once with GBC.createWizardPanel and caches. The remaining Traversable methods
 * do nothing or return null.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Component;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * A Traversable that provides a default implementation suitable for
 * use in wizards.
 */
public abstract class WizardTraversable
  implements Traversable
{
  private JPanel m_panel;

  /**
   * Create the content of the panel.
   */
  protected abstract JPanel createContentPanel();

  @Override
  public void onEntry(TraversableContext ctx)
  {}

  @Override
  public final Component getComponent()
  {
    JPanel panel = null;
    // The lock makes concurrent first calls create only one panel; because getComponent is final,
    // subclasses cannot bypass the cache.
    synchronized (this)
    {
      if( m_panel == null )
      {
        m_panel = GBC.createWizardPanel( createContentPanel() );
      }
      panel = m_panel;
    }
    return panel;
  }

  @Override
  public void onExit(TraversableContext ctx)
    throws TraversalException
  {}

  @Override
  public String getHelpID()
  {
    return null;
  }


  @Override
  public Object getExitTransition()
  {
    return null;
  }
 
}
