/*
 * Gives both listener callbacks empty bodies, so a subclass overrides only the one it needs.
 */
package oracle.dbtools.raptor.controls.display.chart;

public class ManagerAdapter implements ManagerListener {

	public ManagerAdapter() {}
	  
	@Override
    public void onSetDbName() {
	}

	@Override
	public void onClose() {
	}
	
}
