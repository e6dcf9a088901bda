package oracle.dbtools.raptor.metrics.dataobject;

/**
 * The base of the boolean values computed from other data objects or given as constants.
 */
public abstract class BooleanExpressionDataObject implements BooleanDataObject {
}
