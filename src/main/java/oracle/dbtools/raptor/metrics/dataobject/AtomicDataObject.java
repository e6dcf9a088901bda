package oracle.dbtools.raptor.metrics.dataobject;

/**
 * A data object that is not made of other data objects.
 */
public interface AtomicDataObject extends DataObject {
}
