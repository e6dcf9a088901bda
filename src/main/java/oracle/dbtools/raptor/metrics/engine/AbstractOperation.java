package oracle.dbtools.raptor.metrics.engine;

/**
 * The base class for all operation objects. This class is not intended for direct use in your engine definitions.
 * 
 * @see AbstractJob
 */
public abstract class AbstractOperation<O extends OperationType, S extends SourceType, J extends JobType> 
        extends AbstractRunnable<O, S, J, O> {
  
}
