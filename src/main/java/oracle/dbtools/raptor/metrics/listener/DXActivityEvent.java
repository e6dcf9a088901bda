package oracle.dbtools.raptor.metrics.listener;

import java.util.List;

/**
 * A batch of changes to the engine's types and instances, in the order they happened.
 */
public class DXActivityEvent extends DXEvent {

	private final List<EngineObjectChange> changes;

	public DXActivityEvent(List<EngineObjectChange> changes) {
		super(Type.ACTIVITY, null);
		this.changes = changes;
	}

	public List<EngineObjectChange> getChanges() {
		return changes;
	}
}
