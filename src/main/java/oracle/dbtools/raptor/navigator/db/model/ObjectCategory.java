package oracle.dbtools.raptor.navigator.db.model;

/**
 * Collection of divider entries, used to relate Type entries with
 * nicer names and a visual separation.
 * <code>
 * &lt;ObjectCategory DBType="OBJECTS"&gt;
 * &lt;ObjectType DBType="TABLE"/&gt;
 * ...
 * &lt;/ObjectCategory&gt;
 */
public interface ObjectCategory extends WeightedDatabaseContainer, BaseElement {
  /**
   * Redeclared from WeightedDatabaseContainer. The weight places the category among its siblings.
   */
  @Override
  public double getWeight();

}
