/*
 * Declares two no-argument callbacks, onSetDbName and onClose, for listeners.
 */
package oracle.dbtools.raptor.controls.display.chart;

public interface ManagerListener {

	public void onSetDbName();

	public void onClose();
	
}
