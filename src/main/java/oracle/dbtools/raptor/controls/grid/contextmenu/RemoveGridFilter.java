/*
 * One shared entry for both the grid's menu and the column header's menu. Its action removes
 * filters from a ResultSetTable's model, clears the selection and refreshes the model. It is shown
 * and enabled only while the model has at least one filter, and the header menu reuses a single
 * menu item.
 */
package oracle.dbtools.raptor.controls.grid.contextmenu;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.controls.grid.RaptorGridFilter;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;

/**
 * "Remove Filter" in a result grid's menus: removes the filter of the selected column, or every
 * column filter when that column has none, and fetches the rows again.
 */
public class RemoveGridFilter extends GridHeaderContextMenuItem
{
  private static final int CMD_ID = Ide.findOrCreateCmdID("cmdRemoveGridFilter");
  private static RemoveGridFilter s_instance;

  private final IdeAction m_action;
  /**
   * Made from the first menu passed in and then reused for every later menu.
   */
  private JMenuItem m_item;

  private RemoveGridFilter()
  {
    m_action = createAction(CMD_ID, RSTCMMessages.getString("RemoveGridFilter.0"), null);
  }

  public static synchronized RemoveGridFilter getInstance()
  {
    if (s_instance == null)
    {
      s_instance = new RemoveGridFilter();
    }
    return s_instance;
  }

  private ResultSetTableModel getModel()
  {
    // Null for any grid that isn't a ResultSetTable, which makes canShow false and handleEvent
    // return false.
    return _table instanceof ResultSetTable ? ((ResultSetTable) _table).getGridModel() : null;
  }

  /**
   * @return whether the grid has filters to remove
   */
  public boolean canShow()
  {
    ResultSetTableModel model = getModel();
    List<RaptorGridFilter> filters = model != null ? model.getAllFilters() : null;
    return filters != null && !filters.isEmpty();
  }

  @Override
  protected boolean canShow(ContextMenu menu)
  {
    return canShow();
  }

  @Override
  protected void createAndShowMenu(ContextMenu menu)
  {
    menu.add(getJMenuItems(menu)[0]);
  }

  @Override
  public JMenuItem[] getJMenuItems(ContextMenu menu)
  {
    if (m_item == null)
    {
      m_item = menu.createMenuItem(m_action);
    }
    return new JMenuItem[] { m_item };
  }

  public boolean handleEvent(IdeAction action, Context context)
  {
    ResultSetTableModel model = getModel();
    if (action.getCommandId() != CMD_ID || model == null)
    {
      return false;
    }
    int column = _table.getSelectedColumn();
    // The selected column is a view index, so it is converted to the model's column; the result is
    // -1 when no column is selected.
    int modelColumn = column >= 0 ? _table.convertColumnIndexToModel(column) : -1;
    if (modelColumn >= 0 && model.getFilter(modelColumn) != null)
    {
      model.removeFilter(modelColumn);
    }
    else
    {
      model.removeAllFilters();
    }
    try
    {
      // Clearing first means no old row or column stays selected over the refetched rows.
      _table.clearSelection();
      model.refresh();
    }
    catch (ExecutionException e)
    {
      Logger.getLogger(RemoveGridFilter.class.getName()).log(Level.WARNING, e.getMessage(), e);
    }
    return true;
  }

  public boolean update(IdeAction action, Context context)
  {
    action.setEnabled(canShow());
    return true;
  }
}
