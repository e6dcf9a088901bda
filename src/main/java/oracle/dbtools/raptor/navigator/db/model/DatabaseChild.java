package oracle.dbtools.raptor.navigator.db.model;

/**
 * Marker descriptor for child entries; it adds nothing to DatabaseItem.
 */
public interface DatabaseChild extends DatabaseItem {
    //
    // Child type entries don't do anything, but all
    // Nodes must have a descriptor
    //
}
