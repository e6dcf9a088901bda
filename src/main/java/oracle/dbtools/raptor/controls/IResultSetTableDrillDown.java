package oracle.dbtools.raptor.controls;

import oracle.ide.model.Element;

/**
 * Opens the database object behind a row of a result grid (double-click drill down).
 */
public interface IResultSetTableDrillDown
{
  /**
   * @param row the row to show within the object, or null
   */
  void performDrill(Element element, String row);
}
