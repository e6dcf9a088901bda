package oracle.dbtools.raptor.metrics.engine;

/**
 * Signals that an operation was cancelled.
 */
public class DXCancelled extends DXException
{

        /**
         * Explicit serial version for this Throwable subclass, which is serializable.
         */
        private static final long serialVersionUID = 1L;

}
