package oracle.dbtools.raptor.metrics.engine;

/**
 * A listener waiting to be added to, or removed from, the engine.
 */
abstract class ListenerEntry {

    abstract void addListener();

    abstract void removeListener();
}
