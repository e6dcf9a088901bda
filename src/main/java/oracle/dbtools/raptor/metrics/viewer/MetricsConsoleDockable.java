/*
 * Dockable window that hosts the single metrics console viewer. Its GUI is the shared
 * MetricsConsoleViewer, and showing or hiding the window starts or stops that viewer. A visible
 * flag keeps start and stop paired, so repeated show or hide events do not repeat them.
 */
package oracle.dbtools.raptor.metrics.viewer;

import java.awt.Component;

import javax.swing.Icon;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.metrics.MetricsResources;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.controls.Toolbar;
import oracle.ide.docking.DockableEvent;

public class MetricsConsoleDockable extends RDockableWindow {
  
  public static final String VIEW_TYPE = "METRICS_CONSOLE_VIEW_TYPE";
  public static final String VIEW_ID = "METRICS_CONSOLE_VIEW_ID";

  public static final String SHOW_CONSOLE_CMD = "MetricsConsole.Show";
  
  /**
   * True between a viewer start and its matching stop.
   */
  private boolean visible;
  
  /**
   * Package-private, so instances come from MetricsConsoleDockableFactory, which keeps just one.
   */
  MetricsConsoleDockable() {
    super(getViewId());
  }
  
  public String getTabName() {
    return StringUtils.stripMnemonic(MetricsResources.getString("METRICS_CONSOLE_TITLE"));
  }

  public String getTitleName() {
    return StringUtils.stripMnemonic(MetricsResources.getString("METRICS_CONSOLE_TITLE"));
  }

  /**
   * Yields "METRICS_CONSOLE_VIEW_TYPE.METRICS_CONSOLE_VIEW_ID", the id handed to the superclass
   * constructor.
   */
  private static String getViewId() {
    // Dockable view id is the view type plus the view id.
    return VIEW_TYPE + "." + VIEW_ID;
  }

  @Override
  public Component getGUI() {
    return MetricsConsoleViewer.getInstance();
  }

  public Icon getTabIcon() {
    return null;
  }
  
  @Override
  public Toolbar getToolbar() {
    return null;
  }

  @Override
  protected void dockableShown(DockableEvent e) {
    if (!visible) {
      MetricsConsoleViewer.getInstance().start();
      visible = true;
    }
    super.dockableShown(e);
  }

  @Override
  protected void dockableHidden(DockableEvent e) {
    // Only a window that was started gets stopped.
    if (visible) {
      MetricsConsoleViewer.getInstance().stop();
      visible = false;
    }
    super.dockableHidden(e);
  }
  
}
