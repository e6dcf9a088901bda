/*
 * Declares two no-argument, no-result operations: show and refresh.
 */
package oracle.dbtools.raptor.oviewer.base;

public interface ProcessMonitor {
	void show();
	void refresh();
}
