package oracle.dbtools.raptor.extract.ui.panels;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.controls.SpringUtilities;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.controls.tree.CustomJTree;
import oracle.ide.controls.tree.JMutableTreeNode;
import oracle.ide.controls.tree.JTreeCellData;
import oracle.ide.controls.tree.TreeCellCheckedListener;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.TriStateBoolean;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.icons.OracleIcons;

/**
 * Column panel for column chooser on table select type.
 */
public class ColumnPanel extends JPanel
{
  private static final long        serialVersionUID = 1L;
  private CustomJTree              _tree;
  private DefaultTreeModel         _model;
  private DefaultMutableTreeNode   _root;
  
  private String                   _sql;
  private String                   _conn;
  private List<?>                  _bindList             = null;
  private ArrayList<String>        _selectedCols         = null;
  private Map<String, ?>           _bindMap              = null;
  private boolean                  _al                   = false;
  private TreeCellCheckedListener  _listener             = null;
  private JTable                   _table;
  private ExtractObject            _extractObject;
  private ExtractListModel         _listModel;
  
	/**
	 * Constructor for creating a ColumnPanel when using a table tree based extract
	 * @param extractObject - the extract object
	 * @param columns - the comma-separated list of columns that are selected
	 */
  public ColumnPanel(ExtractObject extractObject, String columns)
  {
    _extractObject = extractObject;
    _listModel = _extractObject.getListModel();
    // Must run before showPanel, because draw() reads _selectedCols to decide which boxes start
    // checked. columns must not be null. "*" selects every column.
    setSelectedColumns(columns);
    if (_listModel.isTypeDBO())
    {
      // Dictionary-object extracts have no result grid, so _table stays null and the columns
      // always come from running the SQL, with the dictionary map as binds.
      DBObject dbo = new DBObject(extractObject.getUrl());
      _table = null;
      _bindMap = dbo.getDictionary();
      showPanel(dbo.getConnectionName(), extractObject.getSql(), _listModel.isAllowLobs());
    }
    else
    {
      _table = extractObject.getTable();
      _bindList = extractObject.getBindList();
      _bindMap = extractObject.getBindMap();
      showPanel(_listModel.getSourceConnName(), extractObject.getSql(), _listModel.isAllowLobs());
    }
  }
  
	/**
	 * Constructor for creating a ColumnPanel when using a SQL based extract
	 * @param conn - the target connection
	 * @param sql - the SQL statement
	 * @param allowsLobs - whether LOBs should be extracted or not
	 * @param table - the table model that is providing the model
	 */
  public ColumnPanel(String conn, String sql, boolean allowsLobs, JTable table)
  {
    _table = table;
    showPanel(conn, sql, allowsLobs);
  }
  
	/**
	 * Constructor for creating a ColumnPanel when using a SQL based extract with a list-based set of bind variables
	 * @param conn - the target connection
	 * @param sql - the SQL statement
 	 * @param bindList - the list of bind variables
	 * @param allowsLobs - whether LOBs should be extracted or not
	 * @param table - the table model that is providing the model
	 */
  public ColumnPanel(String conn, String sql, List<?> bindList, boolean allowsLobs, JTable table)
  {
    _table = table;
    _bindList = bindList;
    showPanel(conn, sql, allowsLobs);
  }
  
	/**
	 * Constructor for creating a ColumnPanel when using a SQL based extract with a map-based set of bind variables
	 * @param conn - the target connection
	 * @param sql - the SQL statement
 	 * @param bindMap - the map of bind variables
	 * @param allowsLobs - whether LOBs should be extracted or not
	 * @param table - the table model that is providing the model
	 */
  public ColumnPanel(String conn, String sql, Map<String, ?> bindMap, boolean allowsLobs, JTable table)
  {
    _table = table;
    _bindMap = bindMap;
    showPanel(conn, sql, allowsLobs);
  }

  // Shared constructor code.
  public void showPanel(String conn, String sql, boolean allowsLobs)
  {
    _sql = sql;
    _al = allowsLobs; // allow LOBs flag,saved for checking when re-drawing
    _conn = conn;
    draw();
    HelpSystem.getHelpSystem().registerTopic(this, "f1_exporttablecolumnselect_html");
  }
  
  // Initialize all of the GUI components.
  public void draw()
  {
    setLayout(new SpringLayout());
    // The root box carries the "all columns" label, starts checked and selectable, and gets no
    // icon because obeyIcon is false.
    _root = createCheck(Messages.getString("ColumnPanel.1"), true, true, false); //$NON-NLS-1$
    _model = new DefaultTreeModel(_root);
    _tree = new CustomJTree(_model);
    _tree.setSize(200, 200);
    addColumnsToTree();
    add(new JLabel(Messages.getString("ColumnPanel.2"))); //$NON-NLS-1$
    add(new JScrollPane(_tree));
    // Two rows in one column, in the order added: the label, then the scrolled tree.
    SpringUtilities.makeCompactGrid(this, 2, 1, 0, 0, 2, 2);
  }
  /**
   * If sql is changed we need to refresh the list again because we now might have different 
   * columns.
   * @param sql
	 * @param allowsLobs - whether LOBs should be extracted or not
   */
  public void redrawTree(String sql, boolean allowsLobs){
		// A null SQL leaves the tree as it is.
		if (sql!=null){
	    // no need to redraw if same.
			if (!_sql.equals(sql) || !(_al==allowsLobs)){
	      setSql(sql);
	      _al = allowsLobs;
	      // Read these before draw() replaces _root and _tree, or the old states are lost.
	      TriStateBoolean rootState = getRootState();
	      TreeCellCheckedListener listener = null;
        // Keyed by column name, so a state follows its column even if the new query orders columns
        // differently. With duplicate names, the last one wins.
        Map map = new HashMap();
        for (int ii = 0; ii < _root.getChildCount(); ii++){
          map.put(((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).getText(), ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).getCheckBoxState());
        }
	      // draw() adds the label and scroll pane again, so the old components must go first.
	      this.removeAll();
	      draw();
	      _tree.validate();
	      _tree.repaint();
	      ((JTreeCellData) _root.getUserObject()).setCheckBoxState(rootState);
	      for (int ii = 0; ii < _root.getChildCount(); ii++){
	        String text = ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).getText();
	        TriStateBoolean state = ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).getCheckBoxState();
	        // Only columns that existed before and are enabled get their old state back. New
	        // columns keep the state computed from _selectedCols.
	        if (map.get(text) != null && ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).isEnabled()){
	          ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).setCheckBoxState((TriStateBoolean)map.get(text));
	        }
	      }
	      // The new tree has no listeners. Notify once so the owner sees the changed selection,
	      // then attach the saved listener to the new tree.
	      if (_listener != null){
	        _listener.cellChecked(null);
	        addTreeCellCheckedListener(_listener);
	      }
	      _tree.validate();
	      _tree.repaint();
			}
		}
  }
  
  // Get all of the columns from the table.
  private void addColumnsToTree()
  {
  	// short circuit if no select statement.
  	if (_extractObject != null && _extractObject.isEmptySelect())
  		return;
  	
    boolean ok = true;
    ResultSet rset = null;
    TableColumnModel columnModel = null;
    IResultSetTableModel model = null;
    ResultSetMetaData rsmd = null;
    boolean isVertical = false;
    try
    {
      // Prefer the grid's own column information, so no extra query is needed.
      if (_table != null)
      {
        if (_table.getModel() instanceof IResultSetTableModel)
        {
          model = (IResultSetTableModel) _table.getModel();
          columnModel = _table.getColumnModel();
          // In vertical display the grid's column model does not line up with the result columns,
          // so the result metadata is used instead.
          isVertical = model.isVerticalDisplay();
          if (isVertical)
          {
            rsmd = model.getResultSetMetaData();
          }
        }
      }
      // Query the database only when the grid gave neither source.
      if (rsmd == null && columnModel == null)
      {
        if ((Connections.getInstance().lock(_conn)))
        {
          DBUtil util = DBUtil.getInstance(_conn);
          // A non-empty bind list wins. Otherwise the map is used, which may be null.
          if (_bindList != null && !_bindList.isEmpty())
          {
            rset = util.executeQuery(_sql, _bindList);
          }
          else
          {
            rset = util.executeQuery(_sql, _bindMap);
          }
          if (rset != null)
          {
            rsmd = rset.getMetaData();
          }
          else
          {
            // The finally block unlocks only when rset is non-null, so this path has to release
            // the lock itself.
            ok = false;
            Connections.getInstance().unlock(_conn);
            MessageDialog.error(Ide.getMainWindow(), Messages.getString("ColumnPanel.3"), Messages.getString("ColumnPanel.4"), null); //$NON-NLS-1$ //$NON-NLS-2$
          }
        }
        else
        {
          ok = false;
          MessageDialog.error(Ide.getMainWindow(), Messages.getString("ColumnPanel.3"), Messages.getString("ColumnPanel.4"), null); //$NON-NLS-1$ //$NON-NLS-2$
        }
      }
      if (ok)
      {
        int count = 0;
        if (columnModel == null)
        {
          count = rsmd.getColumnCount();
        }
        else
        {
          if (!isVertical)
          {
            count = columnModel.getColumnCount();
          }
          else
          {
            count = rsmd.getColumnCount();
          }
        }
        // Reset on every pass so the previous column's type and name never carry over.
        int sqlType = -911;
        final String rowScn = "ORA_ROWSCN"; // Name of the RowScn column. //$NON-NLS-1$
        final String rowID = "ROWID"; // Name of the RowID column. //$NON-NLS-1$
        boolean isCB = true;
        String name = null;
        for (int ii = 0; ii < count; ii++)
        {
          sqlType = -911;
          name = null;
          if (columnModel != null && !isVertical)
          {
            // Column order in the view may differ from the model, so translate to the model index
            // before asking for type and name.
            int index = columnModel.getColumn(ii).getModelIndex();
            sqlType = model.getColumnSqlType(index);
            name = model.getColumnName(index);
          }
          else
          {
            // JDBC metadata columns are 1-based.
            sqlType = rsmd.getColumnType(ii + 1);
            name = rsmd.getColumnName(ii + 1);
          }
          isCB = true;
          // When LOBs are not allowed, LOB columns are listed but cannot be checked. ORA_ROWSCN
          // and ROWID are filtered out just below, so this flag only matters for LOBs.
          if ((sqlType == Types.BLOB || sqlType == Types.CLOB || sqlType == Types.NCLOB || rowScn.equals(name) || rowID.equals(name)) && !_al)
          {
            isCB = false;
          }
          // Skip the pseudo columns and the hidden SDEV_LINK columns.
          if (!(rowScn.equals(name) || rowID.equals(name) 
            || "SDEV_LINK_OWNER".equals(name) //$NON-NLS-1$
            || "SDEV_LINK_NAME".equals(name)  //$NON-NLS-1$
            || "SDEV_LINK_TYPE".equals(name)  //$NON-NLS-1$
            || "SDEV_LINK_LINE".equals(name)))  //$NON-NLS-1$
          {
            boolean addColumn = false;
            // The "all columns" label stands for "*" (see setSelectedColumns), so every column
            // starts checked.
            if (_selectedCols == null || _selectedCols.contains(Messages.getString("ColumnPanel.1")))
              addColumn = true;
            else 
              addColumn = _selectedCols.contains(name);
            _root.add(createCheck(name, addColumn, isCB));
          }
        }
        
      }
    }
    catch (Exception e)
    {
      ExceptionHandler.handleException(e);
    }
    finally
    {
      if (rset != null)
      {
        // The unlock is paired with the lock only when a query returned a result set.
        DBUtil.closeResultSet(rset);
        Connections.getInstance().unlock(_conn);
      }
    }
  }
  
  public TriStateBoolean getRootState()
  {
    return ((JTreeCellData) _root.getUserObject()).getCheckBoxState();
  }
  
  // Returns the selected columns.
  @Override
  public String toString()
  {
    return getSelectedColumns();
  }
  
  // Get a comma separated string of checked column names, or "*" if all are checked.
  public String getSelectedColumns()
  {
    String colVal = null;
    boolean allSelected = true;
    TriStateBoolean rootBool = ((JTreeCellData) _root.getUserObject()).getCheckBoxState();
    // Names are quoted the way this connection's DBUtil quotes them.
    DBUtil util = DBUtil.getInstance(_conn);
    for (int ii = 0; ii < _root.getChildCount(); ii++)
    {
      String text = ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).getText();
      TriStateBoolean compBool = ((JTreeCellData) ((JMutableTreeNode) _root.getChildAt(ii)).getUserObject()).getCheckBoxState();
      if (colVal == null  && compBool == TriStateBoolean.TRUE)
      {
        colVal = util.addDbQuotes(text);
      }
      else if (compBool == TriStateBoolean.TRUE)
      {
        colVal += "," + util.addDbQuotes(text); //$NON-NLS-1$
      }
      else
      {
        allSelected = false;
      }
    }
    // Example: A checked, B cleared, C checked gives the quoted A and C joined by a comma. All
    // checked, or no columns at all, gives "*". None checked gives "".
    if (allSelected)
    {
      colVal = "*"; //$NON-NLS-1$
    }
    else if (colVal == null)
    {
      colVal = ""; //$NON-NLS-1$
    }
    return colVal;

  }
  
  // Determines if all of the columns are selected.
  public boolean allColumnsSelected()
  {
    // True only while the root check box is checked, not when it is cleared or in its tri state.
    return ((JTreeCellData) _root.getUserObject()).getCheckBoxState().isTrue();
  }
  
  // Wrapper for creating a box.
  private JMutableTreeNode createCheck(String text, boolean state, boolean isSelectable)
  {
    return createCheck(text, state, isSelectable, true);
  }
  
  // Creates a check box tree cell data object.
  private JMutableTreeNode createCheck(String text, boolean state, boolean isSelectable, boolean obeyIcon)
  {
    JTreeCellData cellData = new JTreeCellData(text);
    cellData.setCheckBoxEnabled(isSelectable);
    cellData.setTextEnabled(true);
    // A non-selectable cell gets no check box, so no state is set for it below.
    cellData.setHasCheckBox(isSelectable);
    // Virtual columns get the expression icon. Other columns get the plain column icon.
    if (obeyIcon && _extractObject != null && _extractObject.isColumnVirtual(text))
    {
      cellData.setIcon(OracleIcons.getIcon("expression.png"));
    }
    else if (obeyIcon)
    {
      cellData.setIcon(RaptorImagesArb.getIcon("COLUMN"));      
    }
    if (isSelectable)
    {
      cellData.setCheckBoxState(state ? TriStateBoolean.TRUE : TriStateBoolean.FALSE);
    }

    return new JMutableTreeNode(cellData);
  }
  
  // Takes the comma separated list of columns and creates a list of column
  // names.
  private void setSelectedColumns(String selectedColumns)
  {
    _selectedCols = new ArrayList<String>();
    // "*" is stored as the root's "all columns" label, which addColumnsToTree checks for.
    if (selectedColumns.equals("*")) //$NON-NLS-1$
    {
      _selectedCols.add(Messages.getString("ColumnPanel.1")); //$NON-NLS-1$
    }
    else
    {
      int start = 0;
      int idx = 0;
      // Split on commas, with surrounding quotes removed. Example: "A","B" becomes [A, B]. An
      // empty string gives a list holding one empty name.
      while ((idx = selectedColumns.indexOf(",", start)) != -1) //$NON-NLS-1$
      {
        _selectedCols.add(unquote(selectedColumns.substring(start, idx)));
        start = idx +1;
      }
      _selectedCols.add(unquote(selectedColumns.substring(start)));
    }

  }
  
  private String unquote(String s)
  {
    String col = s;
    // Quotes are stripped only when present at both ends. Example: "Col" becomes Col, while "Col
    // stays as it is.
    if (s.startsWith("\"") && s.endsWith("\"")) //$NON-NLS-1$ //$NON-NLS-2$
    {
      col = s.substring(1, s.length() - 1);
    }
    return col;
  }
  
  // Sets the tree cell checked listener.
  public void setTreeCellCheckedListener(TreeCellCheckedListener listener)
  {
    // Only stores the listener. redrawTree attaches it to each new tree.
    _listener = listener;
  }
  
  // Adds the tree cell checked listener.
  public void addTreeCellCheckedListener(TreeCellCheckedListener listener)
  {
    // Attaches to the current tree only. A later redraw builds a new tree.
    _tree.addTreeCellCheckedListener(listener);
  }
  
  //Returns the number of columns.
  public int getColCount()
  {
    // Counts listed columns only. Pseudo columns and SDEV_LINK columns are never added.
    return _root.getChildCount();
  }

	// Returns the sql query.
  public String getSql()
  {
    return _sql;
  }

	// Method to set the sql query
  public void setSql(String sql)
  {
    _sql = sql;
  }
}
