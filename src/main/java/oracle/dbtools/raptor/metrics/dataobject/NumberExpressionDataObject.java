package oracle.dbtools.raptor.metrics.dataobject;

/**
 * The base of the number values computed from other data objects.
 */
public abstract class NumberExpressionDataObject implements NumberDataObject {
}
