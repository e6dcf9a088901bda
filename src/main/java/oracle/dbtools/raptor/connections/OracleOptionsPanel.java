/*
 * Base for an options tab: subclasses build their component in createUI, which getPanel calls once
 * and then caches.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Component;

public abstract class OracleOptionsPanel implements CDComponentView {
  private Component ui;

  protected OracleOptionsPanel() {
  }

  final Component getPanel() {
    if (ui == null) {
      ui = createUI();
    }
    return ui;
  }

  protected abstract Component createUI();
  
  public abstract String getLabel();
}
