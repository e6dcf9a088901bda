package oracle.dbtools.raptor.metrics.listener;

/**
 * How an engine object changed.
 */
public enum ChangeType {
	ADD, UPDATE, REMOVE
}
