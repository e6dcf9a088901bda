/*
 * Shows a database query's result set in a grid. It also adds double-click drill-down, live font
 * and zebra-row preferences, coloring of null cells, and a column header whose right-edge icon
 * opens a filter panel. setQuery builds a ResultSetTableModel through RSTModelFactory and installs
 * it. open then delegates fetching to that model, with or without a modal progress task. Most
 * operations go through getGridModel and quietly do nothing, or only log, when the installed model
 * is of another type. State shared by every table lives in static fields: the drill-down handler,
 * a flag so context menus are registered once, and the IDE font options. The filter popup is fed
 * by getLoadedRowsForColumn, which turns already loaded cells into SQL predicates.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.logging.IStatusMessageConsumer;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.IResultSetTableDrillDown;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorJPanel;
import oracle.dbtools.raptor.controls.celleditor.RaptorTableEditorTextField;
import oracle.dbtools.raptor.controls.grid.contextmenu.CountRowsGrid;
import oracle.dbtools.raptor.controls.grid.contextmenu.ExportGrid;
import oracle.dbtools.raptor.controls.grid.contextmenu.FilterGrid;
import oracle.dbtools.raptor.controls.grid.contextmenu.RemoveGridFilter;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.nls.FormatType;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.ide.Ide;
import oracle.ide.ceditor.options.FontSizeOptions;
import oracle.ide.config.Preferences;
import oracle.ide.controls.WaitCursor;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;
import oracle.javatools.db.DBException;

public class ResultSetTable extends RaptorGridTable
{

    
  private static final long serialVersionUID = 1L;
  /**
   * One logger per table instance; used for missing-model messages.
   */
  private Logger logger = Logger.getLogger(ResultSetTable.class.getName());
  
  /**
   * Shared by all tables; replaced through setDrillDown. While it is null, double-clicks do
   * nothing.
   */
  private static IResultSetTableDrillDown _drillDown;
  /**
   * Set after the first constructor registers the context menu actions, so later tables do not
   * register them again.
   */
  private static boolean _initedStatics = false;
  
  private void initStatics()
  {
    if (!_initedStatics)
    {
      addGridContextMenu(ExportGrid.getInstance());
      addGridContextMenu(CountRowsGrid.getInstance());
      addGridContextMenu(RemoveGridFilter.getInstance());
      
      addColumnHeaderContextMenu(FilterGrid.getInstance());
      addColumnHeaderContextMenu(RemoveGridFilter.getInstance());      
      
      _initedStatics = true;
    }
  }
  
  public ResultSetTable()
  {
    // Runs before any listener is attached, so the grid and header menus exist for the first table
    // built.
    initStatics();
    
    addMouseListener(new MouseAdapter()
    {
      @Override
      public void mouseClicked(MouseEvent e)
      {
        // Only a double-click drills down; single clicks keep normal selection behavior.
        if (e.getClickCount() == 2)
        {
          drillDown();
        }
      }
    });
    
    // fontSizeOptions is a static field set at class initialization; if it is null the table keeps
    // its inherited font and gets no font listener.
    if(ResultSetTable.fontSizeOptions != null) {
    	setFont(new Font(ResultSetTable.fontSizeOptions.getFontFamily(), Font.PLAIN, ResultSetTable.fontSizeOptions.getFontSize()));
        // "Font" window listener
        ResultSetTable.fontSizeOptions.addStructureChangeListener(new StructureChangeListener(){
                // Rebuilds a plain font from the current family and size on every options change,
                // so open grids follow the font preference.
                @Override
                public void structureValuesChanged(StructureChangeEvent scv) {
                    Font f = new Font(ResultSetTable.fontSizeOptions.getFontFamily(), Font.PLAIN, ResultSetTable.fontSizeOptions.getFontSize());
                    setFont(f);           
                          
                }
            });       
    }
    
    // Forwards only ZEBRA_ROWS changes from the database config; a null new value is passed on as
    // null rather than as a string.
    DBConfig.getInstance().addStructureChangeListener(new StructureChangeListener() {
        
        @Override
        public void structureValuesChanged(StructureChangeEvent scv)
        {
            for(ChangeInfo ci: scv.getChangeDetails()){
                if("ZEBRA_ROWS".equals(ci.getPropertyName())){
                    Object o = ci.getNewValue();
                    setDefault("ZEBRA_ROWS", o !=null ? o.toString() : null);
                }
            }
        };
    });       
    
  }
  
  public ResultSetTable(String name)
  {
    // Chains to the no-arg constructor so menus and listeners are set up before the name is
    // applied.
    this();
    this.setName(name);
  }
  
  /**
   * Delegates unchanged to the superclass; the ZEBRA_ROWS listener in the constructor routes its
   * updates through here.
   */
  @Override
  protected void setDefault(String key, String newValue)
  {
    super.setDefault(key, newValue);
  }
  
  /**
   * Seeds the given properties with the current ZEBRA_ROWS config value.
   */
  public void initializeDefaults(Properties props)
  {
    props.setProperty("ZEBRA_ROWS", DBConfig.getInstance().getString("ZEBRA_ROWS"));
  }
  
  /**
   * Always returns true, so this class never vetoes a refresh.
   */
  public boolean preRefresh()
  {
    return true;
  }
  
  /**
   * Looks up the drill URL of the anchor row, resolves it to a navigator node and hands node and
   * row to the shared handler; any missing piece ends the method silently.
   */
  protected void drillDown()
  {
    if (_drillDown != null)
    {
      if (this.getModel() instanceof ResultSetTableModel)
      {
        ResultSetTableModel model = (ResultSetTableModel) this.getModel();
        
        // The anchor is a view index; converting it to a model index keeps the right drill URL
        // under sorting. The size check skips rows that have no drill entry.
        int selectedRow = this.convertRowIndexToModel(getSelectionModel().getAnchorSelectionIndex());
        if (selectedRow > -1 && model.getDrillUrls().size() > selectedRow)
        {
          URL drillUrl = model.getDrillUrls().get(selectedRow).getUrl();
          String drillRow = model.getDrillUrls().get(selectedRow).getRow();        
          
          DatabaseNode dbNode = null;
          // A lookup failure is treated the same as no node: nothing is drilled.
          try
          {
            dbNode = DatabaseNavigatorElementFactory.getObjectNode(drillUrl);
          }
          catch (Exception e)
          {
            // no node for this URL, nothing to drill into
          }
          
          if (dbNode != null)
          {
            // The wait cursor is hidden in finally, so it is cleared even when performDrill
            // throws; both calls are skipped when the IDE gives no cursor.
            WaitCursor wc = Ide.getWaitCursor();
            try
            {
              if (wc != null)
                wc.show();

              _drillDown.performDrill(dbNode, drillRow);              
            }
            finally
            {
              if (wc != null)
                wc.hide();
            }
          }
        }
      }      
    }
  }
  
  /**
   * Replaces the handler for every ResultSetTable at once; passing null turns drill-down off.
   */
  public static synchronized void setDrillDown(IResultSetTableDrillDown drillDown)
  {
    _drillDown = drillDown;
  }
  
  /**
   * Builds a new model without opening it; open must be called afterwards. The vertical display
   * flag is copied before setModel so the new model matches the current layout.
   */
  public void setQuery(String sql, String connName, List<?> binds, Map<String, ?> namedBinds)
  {
    ResultSetTableModel nmodel = RSTModelFactory.getResultSetTableModel(connName, sql, binds, namedBinds);
    nmodel.setVerticalDisplay(isVerticalDisplay());
    this.setModel(nmodel);
  }
  
  /**
   * Delegates to the model with the caller's task wrapper; with no result set model it only logs
   * at SEVERE and returns normally.
   */
  public void open(RaptorGridTaskWrapper onopsuccess) throws ExecutionException
  {
    ResultSetTableModel model = getGridModel();
    if (model != null)
    {
      model.open(onopsuccess);
    }
    else
    {
      logger.severe(RSTableMessages.getString("ResultSetTable.0"));   
    }
  }
  
  /**
   * showProgress true wraps the fetch in a modal task; false passes a null wrapper to the model.
   */
  public void open(boolean showProgress) throws ExecutionException
  {
    ResultSetTableModel model = getGridModel();
    if (model != null)
    {
      if (showProgress)
      {
        RaptorGridTaskWrapper rgtaskWrapper = new RaptorGridTaskWrapper(Messages.getString("DisplayPanel.32"), IRaptorTaskRunMode.MODAL);//$NON-NLS-1$
        model.open(rgtaskWrapper);
      }
      else
      {
        model.open(null);
      }
    }
    else
    {
      logger.severe(RSTableMessages.getString("ResultSetTable.0"));
    }
  }  

  /**
   * The consumer is kept by the model, not the table; without a model it is only logged at FINE
   * and dropped, so register after setQuery.
   */
  public void registerConsumer(IStatusMessageConsumer consumer)
  {
    ResultSetTableModel model = getGridModel();
    if (model != null)
    {
      model.registerConsumer(consumer);
    }
    else
    {
      logger.fine(consumer+RSTableMessages.getString("ResultSetTable.1"));
    }
  }
  
  public void unRegisterConsumer(IStatusMessageConsumer consumer)
  {
    ResultSetTableModel model = getGridModel();
    if (model != null)
    {
      model.unRegisterConsumer(consumer);
    }
    else
    {
      logger.fine(consumer+RSTableMessages.getString("ResultSetTable.1"));
    }    
  }
  
  /**
   * Returns null for any model that is not a ResultSetTableModel; callers in this class test for
   * that.
   */
  @Override
  public ResultSetTableModel getGridModel()
  {
    return (this.getModel() instanceof ResultSetTableModel) ? (ResultSetTableModel) this.getModel() : null;
  }
  
  /**
   * Removes every double quote from the model's table name, e.g. "EMP" becomes EMP; returns null
   * when there is no model or no table name.
   */
  public String getDefaultExportName()
  {
    String exportTableName = null;
    ResultSetTableModel gridModel = getGridModel();
    if(gridModel!=null && gridModel._tablename !=null) {
      //_tablename is set with dbQuote chars.. that is not how we want to see in export window.
      exportTableName = gridModel._tablename.replaceAll("\"", "");
    }    
    return exportTableName;
  }  

  @Override
  public void addColumn(TableColumn column) {
    // Each added column gets its own renderer and editor instance, while the header renderer is
    // the shared INSTANCE.
    column.setCellRenderer(new ResultSetTableCellRenderer());
    column.setCellEditor(new ResultSetTableCellEditor(this));
    super.addColumn(column);
    column.setHeaderRenderer(FilterableColumnHeaderCellRenderer.INSTANCE);
  }

  /**
   * When a key press starts editing in a panel editor holding an editable text field, the typed
   * character replaces the old cell text: typing x over "hello" leaves "x" with the caret after
   * it, and a control key leaves the field empty.
   */
  @Override
  public boolean editCellAt(int row, int column, EventObject e) {

    boolean ret = super.editCellAt(row, column, e);
    Component ecomp = getEditorComponent();
    if(ecomp!=null && ecomp instanceof RaptorTableEditorJPanel && e instanceof KeyEvent) {
      // replacing cell contents 
      RaptorTableEditorJPanel panel = (RaptorTableEditorJPanel) ecomp;
      JComponent comp = panel.getEditorDelegate().getEditor();
      char keyChar = ((KeyEvent)e).getKeyChar();
      String keyText = null;
      if (Character.isISOControl(keyChar)) {
        // control characters (ESC etc.) start with an empty text
        keyText = "";
      } else {
        keyText = Character.toString(keyChar);
      }

      if (comp instanceof RaptorTableEditorTextField) {
        RaptorTableEditorTextField textField = (RaptorTableEditorTextField) comp;
        if(textField.isEditable()) {
          updateCellEditor(textField, keyText);
        }
      }

    }

    return ret;
  }

  /**
   * Sets the text once the text field owns the focus; until then the update is retried later on the event thread,
   * as long as the field shows in the focused window (the edit was not ended, the window not left).
   * 
   * @param textField
   *          Text field
   * @param keyText
   *          Text that should be inserted
   */
  private void updateCellEditor(RaptorTableEditorTextField textField, String keyText) {
    if (textField.isFocusOwner()) {
      textField.setText(keyText);
      textField.setCaretPosition(textField.getDocument().getLength());
    } else if (textField.isShowing() && SwingUtilities.getWindowAncestor(textField).isFocused()) {
      // Focus may not have moved to the editor yet, so the update is queued again after pending
      // events. This repeats until the field owns focus or the edit or the window is left.
      SwingUtilities.invokeLater(() -> updateCellEditor(textField, keyText));

    }
  }
  
  /**
   * Builds the distinct, sorted values of one column from loaded rows only, for the filter popup.
   * The list stays empty when there is no model, the column is aliased (original name differs from
   * alias), or a filter is already enabled on it.
   */
  public List<FilteringJListItem> getLoadedRowsForColumn(int viewColumn)
  {
    List<FilteringJListItem> retList = new ArrayList<FilteringJListItem>();

    ResultSetTableModel resultsetModel = getGridModel();
    if (resultsetModel != null)
    {
      int modelColumn = this.convertColumnIndexToModel(viewColumn);
      ResultSetGridColumn col = resultsetModel.getGridColumns().get(modelColumn);
      String original = col.getOriginal();
      
      try
      {
        if(original.equals(col.getAlias())) {
          RaptorGridFilter filter = resultsetModel.getFilter(modelColumn);
          if (filter != null && filter.isEnabled())
          {
            return retList;
          }
  
          TableColumnModel tcm = this.getColumnModel();
          TableColumn tc = tcm.getColumn(viewColumn);
          // The current column width is passed to getDisplayValue, so list entries show the same
          // text as the cells.
          int width = tc.getWidth();
          for (int i = 0; i < resultsetModel.getLoadedRowCount(); i++)
          {
            RaptorGridCell raptorCell = resultsetModel.getRowModel(i).getRow().get(modelColumn);
            
            // Looked up again for every row; it may be null when the connection lookup fails.
            Connection conn = getConnection();
            
            String displayValue = raptorCell.getDisplayValue(width);
            Object cellData = raptorCell.getCellData();
            
            // filterValue is the SQL literal for the cell; displayText is its SQL syntax with a
            // leading predicate, such as = 10.
            String filterValue = DataTypesUtil.toSQLStringValue(conn, FormatType.GENERIC, cellData, displayValue);
            String displayText = DataTypesUtil.toSQLSyntax(conn, FormatType.GENERIC, cellData, displayValue);
            displayText = addEqualityPredicate(displayText);        
            
            FilteringJListItem itm = new FilteringJListItem(raptorCell.getDisplayValue(width), raptorCell.getCellData(), i, filterValue, displayText);
            // Duplicate items are dropped through FilteringJListItem equality, so repeated cell
            // values appear once.
            if (!retList.contains(itm))
            {
              retList.add(itm);
            }
          }
        }
      }
      catch (Exception e)
      {
        // Any failure is logged, and the items collected so far are still sorted and returned.
        Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
      }
    }
    Collections.sort(retList);
    return retList;
  }
  
  /**
   * Prefixes the comparison: "NULL" in any case becomes "IS NULL", and '10' becomes "= '10'"; null
   * or empty text is returned unchanged.
   */
  protected String addEqualityPredicate(String displayText)
  {
    String retText = displayText;
    
    if (displayText != null && displayText.length() != 0)
    {

      if (displayText.equalsIgnoreCase("NULL"))
      {
        retText = "IS " + displayText;
      }
      else
      {
        retText = "= " + displayText;      
      }
    }
    
    return retText;
  }
  
  /**
   * Wraps the model's modified SQL in an outer SELECT of the current view columns, e.g. columns A
   * and B give SELECT "A", "B" FROM( then the SQL, then a closing parenthesis on its own line.
   * Returns null without a result set model.
   */
  public String getCurrentSql()
  {
    String retSql = null;
    
    ResultSetTableModel rsModel = getGridModel();
    if (rsModel != null)
    {
      StringBuilder sb = new StringBuilder("SELECT ");
      for (int i = 0; i < this.getColumnCount(); i++)
      {
        String column = this.getColumnName(i);
        String addDbQuoted = column;
        try {
            // Quoting uses the model's connection; if that fails, plain double quotes are used
            // instead.
            addDbQuoted = DBUtil.getInstance(rsModel.getConnectionName()).addDbQuotes(column);
        } catch (Exception e) {
            addDbQuoted =  DBUtil.addDoubleQuote(column);  //(fall back) if no connection
        }
        sb.append((addDbQuoted + ", "));
      }
      // Swaps the trailing ", " after the last column for " FROM".
      sb.replace(sb.length()-2, sb.length(), " FROM");
      sb.append("(\n");
      sb.append(rsModel.getModifiedSql());
      sb.append("\n)");
      retSql = sb.toString();
    }
    return retSql;
  }
  
  /**
   * A column can be auto-filtered only if its SQL type allows it and the superclass agrees; no
   * model or an unknown column gives false.
   */
  @Override
  public boolean canAutoFilter(int viewColumn)
  {

    boolean retVal = false;
    
    ResultSetTableModel rsModel = getGridModel();
    int modelColumn = this.convertColumnIndexToModel(viewColumn);
    
    if (modelColumn > -1 && rsModel != null)
    {
      retVal = DataTypesUtil.canAutoFilter(rsModel.getColumnSqlType(modelColumn));
      retVal = retVal && super.canAutoFilter(viewColumn);
    }
    
    return retVal;
  }
  
  @Override
  protected JTableHeader createDefaultTableHeader()
  {
      // JTable calls this while building its header, so every ResultSetTable gets the filterable
      // header.
      return new FilterableColumnHeader(columnModel);
  }
  
  /**
   * Tracks the column under the mouse in viewCol (-1 for none) and repaints when it changes.
   * Clicks inside a column's right-edge icon area open the filter panel.
   */
  protected class FilterableColumnHeader extends GridColumnHeader implements MouseMotionListener, MouseListener
  {
    private int viewCol = -1;
    
    public FilterableColumnHeader(TableColumnModel cm)
    {
        super(ResultSetTable.this, cm);      
        addMouseListener(this);
        addMouseMotionListener(this);        
    }
    
    @Override
    public String getToolTipText(MouseEvent event)
    {
      // The filter hint wins over an active filter's description, which in turn wins over the
      // default tooltip.
      String retStr = super.getToolTipText(event);
      
      int col = this.columnAtPoint(event.getPoint());
      
      if(canDoFilter(event) && inFilterIcon(col, event)) {
        retStr = RSTableMessages.getString("ResultSetTable.2");//$NON-NLS-1$
      } else {
          ResultSetTableModel rsModel = ResultSetTable.this.getGridModel();
          int modelCol = ResultSetTable.this.convertColumnIndexToModel(col);
          if (rsModel != null && modelCol != -1)
          {
            RaptorGridFilter filt = rsModel.getFilter(modelCol);
            if (filt != null && filt.isEnabled())
            {
              retStr = filt.getDescription();
            }
          }        
      }
      
      return retStr;
    }
    
    /**
     * Repaints only on an actual change, so mouse motion inside one column causes no extra
     * painting.
     */
    public void setViewCol(int viewCol)
    {
      if (this.viewCol != viewCol)
      {
        this.viewCol = viewCol;
        this.repaint();
      }
    }
    
    public int getViewCol()
    {
      return this.viewCol;
    }
    
    private int getMouseColumn(MouseEvent e)
    {
      return columnAtPoint(e.getPoint());  
    }
    
    @Override
    public void mouseEntered(MouseEvent e)
    {
      setViewCol(getMouseColumn(e));
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
      setViewCol(-1);
    }

    @Override
    public void mouseDragged(MouseEvent e)
    {
      // Dragging clears the hovered column.
      setViewCol(-1);
    }

    @Override
    public void mouseMoved(MouseEvent e)
    {
      setViewCol(getMouseColumn(e));
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
      // Uses viewCol as set by the press and release handlers. The panel is opened with
      // invokeLater so it appears after the current click has been fully processed; the table is
      // set on the shared FilterGrid first.
      if(canDoFilter(e) && inFilterIcon(viewCol, e)) {
        FilterGrid.getInstance().setTable(ResultSetTable.this);
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            FilterGrid.getInstance().showFilterPanel(ResultSetTable.this, viewCol);
          }
      });
      }
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
      setViewCol(getMouseColumn(e));
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
      setViewCol(getMouseColumn(e));
    }	
    
    protected boolean canDoFilter(MouseEvent e) {
      boolean filter = false;
      // Filtering is offered only in horizontal display, for clicks that are not double-clicks or
      // popup triggers, and while no column is being resized.
      if (!ResultSetTable.this.isVerticalDisplay() && e.getClickCount() != 2 && !e.isPopupTrigger() && ResultSetTable.this.getTableHeader().getResizingColumn() == null)
      {
        int col = columnAtPoint(e.getPoint());
        filter = ResultSetTable.this.canAutoFilter(col);
      }
      return filter;
    }
    
    // the filter icon occupies a square of header height at the right edge of the column header
    private boolean inFilterIcon(int col, MouseEvent e) {
      boolean inFilter = false;
      Rectangle headerRect = this.getHeaderRect(col);
      // h is the column's right edge. For a header at x=100, width 80 and preferred height 20, the
      // icon zone runs from x=160 to x=180 inclusive.
      double h = headerRect.getLocation().x + headerRect.getWidth();
      Point p = e.getPoint();
      double p_x = p.x;
      double buffer = this.getPreferredSize().getHeight();
      inFilter = p_x >= h-buffer && p_x <= h;
      return inFilter;
    }
  }
    
  /**
   * Expects a result set model to be present. A DBException from the lookup is swallowed and gives
   * null, which callers pass on to DataTypesUtil.
   */
  private Connection getConnection() {
    String connName = getGridModel().getConnectionName();
    Connection conn = null;
    try
    {
      conn = Connections.getInstance().getConnection(connName, false);
    }
    catch (DBException e)
    {
    }

    return conn;
  }
  
  /**
   * Keeps the overlay colors from the superclass and paints the null color only where the overlay
   * changed nothing. For unselected null cells the background is tried first, then the foreground;
   * if both were changed, the cell is left as the overlay drew it.
   */
  @Override
  protected Component overlayValueColor(Component retVal, int row, int col) {
      Color colorForeGround = retVal!=null?retVal.getForeground():null;
      Color colorBackGround = retVal!=null?retVal.getBackground():null;
      retVal =  super.overlayValueColor(retVal, row, col);
      Color overlayColorForeGround = retVal!=null?retVal.getForeground():null;
      Color overlayColorBackGround = retVal!=null?retVal.getBackground():null;
      ResultSetTableModel rsModel = getGridModel();
      if(!isCellSelected(row, col) && rsModel!=null) {
          if(retVal!=null) {
              if(getValueAt(row, col)==null) {
                  Color c = getNullColor();
                  if (c!=null) {
                      // only color what the overlay left unchanged
                      if (ModelUtil.areEqual(colorBackGround, overlayColorBackGround)) {
                          retVal.setBackground(c);
                      } else {
                          if (ModelUtil.areEqual(colorForeGround, overlayColorForeGround)) {
                              retVal.setForeground(c);
                          }
                      }                      
                  }
              }
          }
      }
      return retVal;
  }

  /**
   * Maps a fixed set of uppercase names to AWT colors, case-sensitively; null or any other name,
   * including "NONE", gives null.
   */
  public static Color getColor(String preference) {
      Color color = null;
      if (preference!=null) {
          if (preference.equals("BLUE")) {
              color = Color.BLUE;
          } else if (preference.equals("GRAY")) {//$NON-NLS-1$
              color = Color.GRAY;
          } else if (preference.equals("LIGHT_GRAY")) {//$NON-NLS-1$
              color = Color.LIGHT_GRAY;
          } else if (preference.equals("BLACK")) {//$NON-NLS-1$
              color = Color.BLACK;
          } else if (preference.equals("RED")) {//$NON-NLS-1$
              color = Color.RED;
          } else if (preference.equals("PINK")) {//$NON-NLS-1$
              color = Color.PINK;
          } else if (preference.equals("ORANGE")) {//$NON-NLS-1$
              color = Color.ORANGE;
          } else if (preference.equals("YELLOW")) {//$NON-NLS-1$
              color = Color.YELLOW;
          } else if (preference.equals("GREEN")) {//$NON-NLS-1$
              color = Color.GREEN;
          }
      }
      return color;
  }
  
  /**
   * A missing NULLCOLOR preference is stored as "NONE", which maps to null, so null cells are not
   * colored until the user picks a color.
   */
  public static Color getNullColor() {
      Color color = null;
      DBConfig config = DBConfig.getInstance();
      String preference = config.getString("NULLCOLOR");
      if(preference ==null) {
          preference = "NONE";     
          config.putString("NULLCOLOR", preference);
      }
      color = getColor(preference);
      return color;
  }

  /**
   * Static fields initialize in textual order, so prefs is ready before fontSizeOptions reads it;
   * both exist before any constructor runs.
   */
  private static Preferences prefs = Preferences.getPreferences();
  private static FontSizeOptions fontSizeOptions = FontSizeOptions.getInstance(prefs);
}
