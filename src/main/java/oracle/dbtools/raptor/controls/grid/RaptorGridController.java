package oracle.dbtools.raptor.controls.grid;

import oracle.javatools.ui.completion.CompletionTextFieldWithDrop;

/**
 * Ties a grid to the filter field shown with it; subclasses choose the field (e.g. the names it
 * offers) for their kind of grid.
 */
public class RaptorGridController<T extends RaptorGridTable>
{
  protected T _grid;
  protected GridFilterField _filterField;
  protected CompletionTextFieldWithDrop _filterPanel;

  /**
   * Installs the controller on the grid (null to uninstall), building the grid's filter field.
   */
  protected void setGrid(T grid)
  {
    _grid = grid;
    if (grid == null)
    {
      _filterField = null;
      _filterPanel = null;
      return;
    }
    _filterField = getGridFilterField(grid);
    _filterField.getPopupHandler().registerInsightProvider(new GridFilterInsightProvider(_filterField));
    _filterPanel = new CompletionTextFieldWithDrop(_filterField);
  }

  /**
   * @return a new filter field for the grid
   */
  protected GridFilterField getGridFilterField(T grid)
  {
    return new GridFilterField(grid);
  }
}
