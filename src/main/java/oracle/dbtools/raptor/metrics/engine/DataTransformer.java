package oracle.dbtools.raptor.metrics.engine;

/**
 * Reshapes the data a job loaded before its items read it; named by a job definition's
 * transformerClass.
 */
public interface DataTransformer {

    DataMap transform(DataMap data);
}
