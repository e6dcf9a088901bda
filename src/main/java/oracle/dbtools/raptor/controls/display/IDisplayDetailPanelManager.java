/*
 * Declares a detail panel that manages named sub-panels: it lists their keys and labels, selects
 * one, takes a change listener, and receives a panel context and a database name.
 */
package oracle.dbtools.raptor.controls.display;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface IDisplayDetailPanelManager extends IDisplayDetail {
	public List<String> getSubPanels();
	public String getSubPanelLabel(String key);
	public void setSelectedSubPanel(String key);
	public void setSubPanelsListener(PropertyChangeListener listener);
	public void setPanelManagerContext(IPanelManagerContext panelManagerContext);
	public void setDbName(String dbName);
	public void close();
}
