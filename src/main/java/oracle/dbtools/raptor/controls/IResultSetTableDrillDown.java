package oracle.dbtools.raptor.controls;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;

/**
 * Opens the database object behind a row of a result grid (double-click drill down).
 */
public interface IResultSetTableDrillDown
{
  /**
   * @param row the row to show within the object, or null
   */
  void performDrill(DatabaseNode node, String row);
}
