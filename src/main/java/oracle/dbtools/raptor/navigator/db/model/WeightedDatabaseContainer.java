/*
 * Adds a numeric weight to a labelled database container descriptor.
 */
package oracle.dbtools.raptor.navigator.db.model;

public interface WeightedDatabaseContainer extends DatabaseContainer {
  public double getWeight();

}
