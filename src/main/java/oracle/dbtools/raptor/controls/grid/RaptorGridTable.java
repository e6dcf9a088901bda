package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridHeaderContextMenuItem;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;

/**
 * The table of a grid model: zebra rows, a row-number header, a context menu filled by the grid
 * context menu items (shared by every grid, plus each grid's own), a column header that sorts on
 * click, copy and paste, and refresh of the model.
 */
public class RaptorGridTable extends JTable
{
  private static final long serialVersionUID = 1L;

  /** Zebra colours by parity: even row even column, even row odd column, odd row even column, odd row odd column. */
  public static final Color color00 = Color.WHITE;
  public static final Color color10 = new Color(248, 248, 248);
  public static final Color color01 = new Color(240, 244, 250);
  public static final Color color11 = new Color(234, 238, 246);

  private static final List<GridContextMenuItem> s_gridMenus = new CopyOnWriteArrayList<GridContextMenuItem>();
  private static final List<GridHeaderContextMenuItem> s_headerMenus = new CopyOnWriteArrayList<GridHeaderContextMenuItem>();

  /** Whether the grid allows editing. */
  protected boolean _editable;
  protected RaptorGridCopyAdapter _copyAdapter;

  private final List<GridContextMenuItem> m_localMenus = new CopyOnWriteArrayList<GridContextMenuItem>();
  private final Properties m_defaults = new Properties();
  private ContextMenu m_contextMenu;
  private JTable m_rowHeader;
  private View m_view;
  private Toolbar m_toolbar;
  private boolean m_verticalDisplay;
  private boolean m_columnSelectorAvailable = true;

  public RaptorGridTable()
  {
    initializeDefaults(m_defaults);
    setAutoResizeMode(AUTO_RESIZE_OFF);
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setCellSelectionEnabled(true);
    _copyAdapter = new RaptorGridCopyAdapter(this);
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent e)
      {
        maybeShowMenu(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
        maybeShowMenu(e);
      }
    });
  }

  /**
   * Seeds the table's settings (e.g. ZEBRA_ROWS); called once by the constructor. A plain grid
   * stripes its rows when the look and feel stripes tables; subclasses seed from the preferences.
   */
  public void initializeDefaults(Properties props)
  {
    props.setProperty("ZEBRA_ROWS", Boolean.toString(javax.swing.UIManager.getColor("Table.alternateRowColor") != null));
  }

  /**
   * Changes one setting and repaints.
   */
  protected void setDefault(String key, String newValue)
  {
    if (newValue == null)
    {
      m_defaults.remove(key);
    }
    else
    {
      m_defaults.setProperty(key, newValue);
    }
    repaint();
  }

  protected boolean isZebraRows()
  {
    return Boolean.parseBoolean(m_defaults.getProperty("ZEBRA_ROWS"));
  }

  /**
   * @return the grid model, or null when the table shows another model
   */
  public AbstractRaptorGridModel getGridModel()
  {
    TableModel model = getModel();
    return model instanceof AbstractRaptorGridModel ? (AbstractRaptorGridModel) model : null;
  }

  // --- context menus ---

  public static void addGridContextMenu(GridContextMenuItem item)
  {
    if (item != null && !s_gridMenus.contains(item))
    {
      s_gridMenus.add(item);
    }
  }

  public static void removeGridContextMenu(GridContextMenuItem item)
  {
    s_gridMenus.remove(item);
  }

  public static void addColumnHeaderContextMenu(GridHeaderContextMenuItem item)
  {
    if (item != null && !s_headerMenus.contains(item))
    {
      s_headerMenus.add(item);
    }
  }

  static List<GridHeaderContextMenuItem> getColumnHeaderContextMenus()
  {
    return s_headerMenus;
  }

  /**
   * Adds a menu item for this grid only.
   */
  public void addLocalContextMenuListener(GridContextMenuItem item)
  {
    if (item != null && !m_localMenus.contains(item))
    {
      m_localMenus.add(item);
    }
  }

  /**
   * @return the grid's context menu, filled by the shared and the grid's own items
   */
  public ContextMenu getContextMenu()
  {
    if (m_contextMenu == null)
    {
      m_contextMenu = new ContextMenu();
    }
    for (GridContextMenuItem item : s_gridMenus)
    {
      m_contextMenu.addContextMenuListener(item);
    }
    for (GridContextMenuItem item : m_localMenus)
    {
      m_contextMenu.addContextMenuListener(item);
    }
    return m_contextMenu;
  }

  private void maybeShowMenu(MouseEvent e)
  {
    if (!e.isPopupTrigger())
    {
      return;
    }
    int row = rowAtPoint(e.getPoint());
    int col = columnAtPoint(e.getPoint());
    if (row >= 0 && col >= 0 && !isCellSelected(row, col))
    {
      changeSelection(row, col, false, false);
    }
    Context context = m_view != null ? Context.newIdeContext(m_view, e) : new Context();
    context.setEvent(e);
    getContextMenu().show(context);
  }

  // --- settings ---

  public View getView()
  {
    return m_view;
  }

  public void setView(View view)
  {
    m_view = view;
  }

  public Toolbar getToolbar()
  {
    return m_toolbar;
  }

  public void setToolbar(Toolbar toolbar)
  {
    m_toolbar = toolbar;
  }

  /**
   * @return whether the grid is shown in a dialog (rather than in a view of the main window)
   */
  public boolean isHostedInDialog()
  {
    return javax.swing.SwingUtilities.getWindowAncestor(this) instanceof java.awt.Dialog;
  }

  public boolean isEditable()
  {
    return _editable;
  }

  public void setEditable(boolean editable)
  {
    _editable = editable;
  }

  public RaptorGridCopyAdapter getGridCopyAdapter()
  {
    return _copyAdapter;
  }

  public boolean isVerticalDisplay()
  {
    return m_verticalDisplay;
  }

  /**
   * Shows each row as a list of column and value pairs; takes effect when the model is (re)set.
   */
  public void setVerticalDisplay(boolean verticalDisplay)
  {
    m_verticalDisplay = verticalDisplay;
    AbstractRaptorGridModel model = getGridModel();
    if (model != null)
    {
      model.setVerticalDisplay(verticalDisplay);
    }
  }

  public boolean isColumnSelectorAvailable()
  {
    return m_columnSelectorAvailable;
  }

  public void setColumnSelectorAvailable(boolean available)
  {
    m_columnSelectorAvailable = available;
  }

  /**
   * @return whether the rows can be sorted now (the model is idle and sortable)
   */
  public boolean canSortNow()
  {
    AbstractRaptorGridModel model = getGridModel();
    return model != null && !model.isBusy() && model.isSortable() && !isVerticalDisplay();
  }

  public boolean canColumnSelectNow()
  {
    return m_columnSelectorAvailable && getGridModel() != null && !isVerticalDisplay();
  }

  /**
   * @return whether several columns can be sorted together (editable grids sort through a dialog)
   */
  public boolean isMultiColSort()
  {
    return isEditable() && getGridModel() != null && getGridModel().isSortable();
  }

  /**
   * @return whether the column's values can filter the grid from its header
   */
  public boolean canAutoFilter(int viewColumn)
  {
    AbstractRaptorGridModel model = getGridModel();
    return model != null && !model.isBusy() && viewColumn >= 0 && viewColumn < getColumnCount() && !isVerticalDisplay();
  }

  // --- model ---

  public int getLoadedRowCount()
  {
    AbstractRaptorGridModel model = getGridModel();
    return model != null ? model.getLoadedRowCount() : getRowCount();
  }

  public boolean allRowsFetched()
  {
    AbstractRaptorGridModel model = getGridModel();
    return model == null || model.allRowsFetched();
  }

  /**
   * Lets a subclass keep the rows (e.g. when there are unsaved changes).
   *
   * @return whether the refresh may go ahead
   */
  public boolean preRefresh()
  {
    return true;
  }

  /**
   * Fetches the rows again.
   */
  public void refresh() throws ExecutionException
  {
    AbstractRaptorGridModel model = getGridModel();
    if (model != null && preRefresh())
    {
      model.refresh();
    }
  }

  public void closeModel()
  {
    AbstractRaptorGridModel model = getGridModel();
    if (model != null)
    {
      model.closeModel();
    }
  }

  /**
   * Forgets the settings kept for the grid's content (sort, filters).
   */
  public void deletePersistentSettings()
  {
    AbstractRaptorGridModel model = getGridModel();
    if (model != null)
    {
      RaptorGridPersistedSettings.deletePersistedSettings(model.getModelUniqueName());
    }
  }

  // --- row header ---

  /**
   * @return the table of row numbers shown beside the grid
   */
  public JTable getRowHeader()
  {
    if (m_rowHeader == null)
    {
      m_rowHeader = new JTable();
      m_rowHeader.setColumnModel(new RowHeaderTableColumnModel(this));
      m_rowHeader.setAutoCreateColumnsFromModel(false);
      m_rowHeader.setFocusable(false);
      m_rowHeader.setSelectionModel(getSelectionModel());
      AbstractRaptorGridModel model = getGridModel();
      if (model != null)
      {
        m_rowHeader.setModel(model.getRowHeaderModel());
      }
      m_rowHeader.setRowHeight(getRowHeight());
      m_rowHeader.setPreferredScrollableViewportSize(m_rowHeader.getPreferredSize());
    }
    return m_rowHeader;
  }

  /**
   * Builds the columns from the model, leaving out the hidden (skipped) ones; the model keeps
   * them, so model indexes stay those of the row cells.
   */
  @Override
  public void createDefaultColumnsFromModel()
  {
    super.createDefaultColumnsFromModel();
    AbstractRaptorGridModel model = getGridModel();
    List<? extends GridColumn> columns = model != null ? model.getGridColumns() : null;
    for (int i = getColumnModel().getColumnCount() - 1; columns != null && i >= 0; i--)
    {
      TableColumn column = getColumnModel().getColumn(i);
      if (column.getModelIndex() < columns.size() && columns.get(column.getModelIndex()).isSkiped())
      {
        removeColumn(column);
      }
    }
  }

  // --- painting ---

  @Override
  public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
  {
    Component c = super.prepareRenderer(renderer, row, column);
    if (c != null && !isCellSelected(row, column))
    {
      c.setBackground(isZebraRows() && row % 2 == 1 ? color01 : getBackground());
    }
    return overlayValueColor(c, row, column);
  }

  /**
   * Colours a cell of a highlighted column.
   */
  protected Component overlayValueColor(Component c, int row, int column)
  {
    AbstractRaptorGridModel model = getGridModel();
    if (c != null && model != null && !isCellSelected(row, column))
    {
      int modelColumn = convertColumnIndexToModel(column);
      List<? extends GridColumn> columns = model.getGridColumns();
      if (columns != null && modelColumn >= 0 && modelColumn < columns.size() && columns.get(modelColumn).getHighlightParameter() != null)
      {
        c.setBackground(columns.get(modelColumn).getHighlightParameter().getColor());
      }
    }
    return c;
  }

  @Override
  protected JTableHeader createDefaultTableHeader()
  {
    return new GridColumnHeader(this, columnModel);
  }
}
