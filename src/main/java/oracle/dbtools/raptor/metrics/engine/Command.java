package oracle.dbtools.raptor.metrics.engine;

import java.net.URI;

/**
 * A request queued for the engine thread.
 */
abstract class Command {

    abstract void execute();

    /**
     * The object the command acts on, or null.
     */
    abstract URI getId();

    abstract String getName();
}
