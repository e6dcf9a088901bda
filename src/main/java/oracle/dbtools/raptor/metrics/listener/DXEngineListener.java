/*
 * Receives engine notifications beyond bind errors and unbinds: the bind itself, source types
 * added or merged, default interval and enable changes for source and job types, sources added,
 * connected, disconnected or removed, job interval, pin, enable and run changes, and item pins.
 * Overloads with the same name are told apart by the event class they take.
 */
package oracle.dbtools.raptor.metrics.listener;

import oracle.dbtools.raptor.metrics.engine.DXException;

public interface DXEngineListener extends DXBoundListener {
	void onBind(DXEngineBind bind);

	void onAdd(DXSourceTypeAdd add);

	void onMerge(DXSourceTypeMerge merge);

	void onDefaultMinimumIntervalChange(DXSourceTypeUpdate update);

	void onDefaultMinimumIntervalChange(DXJobTypeUpdate update);

	void onDefaultEnable(DXJobTypeUpdate update);

	void onDefaultDisable(DXJobTypeUpdate update);

	void onAdd(DXSourceAdd add);

	void onMinimumIntervalChange(DXSourceUpdate update);

	void onConnect(DXSourceUpdate update);

	void onDisconnect(DXSourceUpdate update, DXException abortError);

	void onRemove(DXSourceUpdate update);

	void onMinimumIntervalChange(DXJobUpdate update);

	void onPin(DXJobUpdate update);

	void onUnpin(DXJobUpdate update);

	void onEnable(DXJobUpdate update);

	void onDisable(DXJobUpdate update);

	void onRunStart(DXJobUpdate update);

	void onRunFinish(DXJobUpdate update, long rows, long duration, DXException iterationError);

	void onPin(DXItemUpdate update);

	void onUnpin(DXItemUpdate update);
}
