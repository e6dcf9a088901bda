/*
 * Base for preference pages. Subclasses supply createContentPanel, and getComponent wraps it once
 * in a wizard panel and caches the result; the other Traversable methods do nothing or return
 * null.
 */
package oracle.dbtools.raptor.config;

import java.awt.Component;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Traversable that lazily wraps its content panel in a wizard panel.
 */
public abstract class ConfigTraversable implements Traversable {

  public void onEntry(TraversableContext tc) {
  }

  private JPanel m_panel;

  protected abstract JPanel createContentPanel();

  /**
   * The check and creation run under the instance lock, so concurrent first calls build the panel
   * once. If creation throws, the field stays null and the next call tries again.
   */
  public final Component getComponent() {
    synchronized (this) {
      if (m_panel == null) {
        m_panel = LayoutControl.GBC.createWizardPanel(createContentPanel());
      }
    }
    return m_panel;
  }

  public void onExit(TraversableContext tc) throws TraversalException {
  }

  public Object getExitTransition() {
    return null;
  }

  public String getHelpID() {
    return null;
  }

}
