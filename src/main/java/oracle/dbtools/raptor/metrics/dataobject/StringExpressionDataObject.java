package oracle.dbtools.raptor.metrics.dataobject;

/**
 * The base of the text values computed from other data objects or given as constants.
 */
public abstract class StringExpressionDataObject implements StringDataObject {
}
