package oracle.dbtools.raptor.metrics.engine;

/**
 * Work that informs listeners, run on the engine thread after the work queued before it.
 */
abstract class Notification {

    abstract void execute();
}
