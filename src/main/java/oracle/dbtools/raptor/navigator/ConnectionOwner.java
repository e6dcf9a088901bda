package oracle.dbtools.raptor.navigator;

/**
 * Owners are Comparable, so they can be sorted by weight.
 */
public interface ConnectionOwner extends Comparable<ConnectionOwner>{
    /**
     * @return unique key for this owner
     */
    String getKey();
    
    /**
     * @return weight used when ordering owners
     */
    int getWeight();

}
