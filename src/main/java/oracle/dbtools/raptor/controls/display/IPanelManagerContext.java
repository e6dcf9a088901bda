/*
 * Lets a panel manager look up a live display panel by its label and ask for all SQL column names,
 * passing a property-change listener.
 */
package oracle.dbtools.raptor.controls.display;

import java.beans.PropertyChangeListener;

public interface IPanelManagerContext {
	public DisplayPanel getLiveDisplayPanel(Object label);
	public void retrieveAllSQLColumnNames(PropertyChangeListener listener);
}
