package oracle.dbtools.raptor.metrics.engine;

/**
 * An input event that computes its response directly from an argument.
 */
abstract
class InputEventImplementation<S extends Enum<S>, A> extends InputEvent
{

        /**
         * Does the work, and returns the result as a state value.
         */
        abstract S callResponse(A arg);

}
