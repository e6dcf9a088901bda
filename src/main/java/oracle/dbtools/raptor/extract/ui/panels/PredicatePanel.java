/*
 * Edits a WHERE predicate for one query and previews matching rows in a disabled ResultSetTable. A
 * disabled field shows the global WHERE text. getSQL combines the base SQL, the object predicate
 * and the global predicate. It builds a UNION ALL over partitions instead when partitions other
 * than a lone "*" are set. _dirty records that the sample may be stale. Typing, the Go button,
 * setDirty and setPartitions set it, setSQL sets it when the SQL changes, and showSampleData
 * clears it. The ExtractObject constructors take the binds and the global WHERE from the object
 * and defer the first sample query to the event thread.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Ide;
import oracle.ide.help.HelpSystem;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.ExtendedTextField;

/** Class to display a predicate panel */
public class PredicatePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private String _baseSql;
	private ArrayList<String> _partitions;
	private ExtendedTextField _objectPredicate;
	private JTextField _globalPredicate;
	private JButton apply;

	// Translatable strings
	private JLabel _objectWhere = new JLabel(ExtractResources.getString("EO_PRED_OBJ_WHERE")),
			_globalWhere = new JLabel(ExtractResources.getString("EO_PRED_GLOBAL_WHERE")),
			_and = new JLabel(ExtractResources.getString("EO_PRED_AND"));

	private ResultSetTable _sampleTab;
	private String _conn;
	/**
	 * Set only by the ExtractObject constructors; the other constructors leave it null, so the
	 * global field shows blank and getGlobalPredicate adds nothing.
	 */
	private String _globalPredicateText;
	private List _bindList = null;
	private Map _bindMap = null;

	// flag to know if we should re-query the data
	private boolean _dirty = true;
	private boolean _verticalDiaplay = false;
	private boolean _showGlobal= true;
	private JLabel _lblSampleData = new JLabel(ExtractResources.getString("EO_PRED_SAMPLE"));
	private ExtractObject _dataObject;
	private int _rowCount = 0;
	
	public PredicatePanel(ExtractObject dataObj, String pred) {
		this(dataObj, pred, true, false);
	}
	public PredicatePanel(ExtractObject dataObj, String pred, boolean showGlobal) {
		this(dataObj, pred, showGlobal, false);
	}
	/**
	 * The sample query is queued with invokeLater so it runs after construction completes; with
	 * isRefreshData the object's data is marked as not prepared once the sample has been queried.
	 */
	public PredicatePanel(ExtractObject dataObj, String pred, boolean showGlobal, boolean isRefreshData) {
		_dataObject =dataObj;
		_globalPredicateText = dataObj.getListModel().getGlobalWhere();
		_bindMap = _dataObject.getBindMap();
		_bindList = dataObj.getBindList();
		_showGlobal = showGlobal;

		showPanel(_dataObject.getSourceConnName(), _dataObject.getSqlForVisibleCols());
		setPredicate(pred);
		_dirty = true;
		SwingUtilities.invokeLater(()-> {
			showSampleData();

			if (isRefreshData) {
				dataObj.isDataPrepared(false);
			}
		});
	}

	/**
	 * These constructors set no data object. The partitioned SQL in getSQL() reads it, so it needs
	 * the ExtractObject constructor.
	 */
	public PredicatePanel(String connName, String sql, List bindList) {
		_bindList = bindList;
		showPanel(connName, sql);
	}
	public PredicatePanel(String connName, String sql, Map bindMap) {
		_bindMap = bindMap;
		showPanel(connName, sql);
	}

	public PredicatePanel(String connName, String sql) {
		showPanel(connName, sql);
	}

	/**
	 * @return the current object.
	 */
	protected ExtractObject getDataObject() {
		return _dataObject;
	}

	public void PredicatePanelRefresh(String sql) {
		// Rebuilds only when the new SQL differs from the current base SQL; _baseSql must already
		// be set by showPanel.
		if (sql != null && !_baseSql.equals(sql)) {
			showPanelRefresh(_conn, sql);
		}
	}

	public void showPanelRefresh(String connName, String sql)
	{
		// getPredicate adds a leading " where ", so the text "x=1" is restored as " where x=1";
		// later calls see the leading where and add no second one.
		String predicate = this.getPredicate();
		
		this.removeAll();
		showPanel(connName, sql);
		setPredicate(predicate);
		this.validate();
	}
	/**
	 * Recreates every field and the sample table each time, so showPanelRefresh clears the old
	 * components first and restores the predicate afterwards.
	 */
	public void showPanel(String connName, String sql) {
		_baseSql = sql;
		HelpSystem.getHelpSystem().registerTopic(this, "f1_exporttablepredicate_html");
		setLayout(new SpringLayout());

		_globalPredicate = new JTextField(_globalPredicateText);
		_objectPredicate = new ExtendedTextField();
		String ttt = getObjectWhereToolTip();
		if (ttt != null && !ttt.isEmpty()) {
			_objectPredicate.setToolTipText(ttt);
		}
		_objectPredicate.addKeyListener(new KeyListener() {
			// Any typed key marks the sample stale; Enter also queries it at once.
			public void keyTyped(KeyEvent e) {
				_dirty = true;
				char c = e.getKeyChar();
				if (c == '\n') {
					showSampleData();
				}
			}

			public void keyPressed(KeyEvent arg0) {
			}

			public void keyReleased(KeyEvent arg0) {
			}

		});
		apply = new JButton();
		apply.setText(ExtractResources.getString("EO_PRED_GO"));
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
						_dirty = true;
						// The sample is only queried when there is no object or it has columns.
						// Otherwise an error dialog is shown and nothing runs.
						if (_dataObject == null || (_dataObject.getColumns() != null && _dataObject.getColumns().isEmpty() == false)) {
							showSampleData();
						} else {
							
							MessageDialog.error(Ide.getMainWindow(), ExtractResources.getString("NO_COL_ERROR"),
									ExtractResources.getString("WHERE_ERROR_TITLE"),
									"SELECTION_CRITERIA_ERROR");
							return;
						}						
					}
			}
		);
		_sampleTab = new ResultSetTable();
		_sampleTab.setColumnSelectorAvailable(false);
		_sampleTab.getTableHeader().setReorderingAllowed(false);
		// The sample grid is a preview only, so it is disabled and its columns cannot be
		// reordered.
		_sampleTab.setEnabled(false);
		_conn = connName; 

		// layout using layout control utilities
		setLayout(new GridBagLayout());
		int gridy= 0;
		// Row 0 holds the global WHERE only when _showGlobal is set; gridy still advances, and an
		// empty row 0 takes no height.
		if(_showGlobal){
			add(_globalWhere, LayoutControl.GBC.gbc(0/*col*/, gridy /*row*/, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
			add(_globalPredicate, LayoutControl.GBC.gbc( 1, gridy, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
			add(_and, LayoutControl.GBC.gbc( 2, gridy, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP));
		_globalPredicate.setEnabled(false);
		}
			gridy++;
		add(_objectWhere, LayoutControl.GBC.gbc(0/*col*/, gridy /*row*/, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		add(_objectPredicate, LayoutControl.GBC.gbc( 1, gridy, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		add(apply, LayoutControl.GBC.gbc( 2, gridy, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));
			gridy++;

		add(_lblSampleData, LayoutControl.GBC.gbc(0/*col*/, gridy /*row*/, 1, 1, LayoutControl.GBC.Inset.SECTION_LINE_START_COMP));
		// The sample table spans the field and button columns and takes the spare space in both
		// directions.
		add(new JScrollPane(_sampleTab), LayoutControl.GBC.gbc(1, gridy, 2, 18, LayoutControl.GBC.Inset.SECTION_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

	}
	
	protected String getObjectWhereToolTip() {
		// no op for now - subclasses can override and supply a tip that will be shown on the field.
		return "";
	}

	/**
	 * Vertical mode hides the predicate entry, its label, the Go button and the sample label; it
	 * needs showPanel to have created those components.
	 */
	public void setVerticalDisplay(boolean verticaldisplay) {
		_verticalDiaplay = verticaldisplay;
		if(_sampleTab!=null)_sampleTab.setVerticalDisplay(_verticalDiaplay);
		apply.setVisible(!verticaldisplay);
		 _objectPredicate.setVisible(!verticaldisplay);
		_objectWhere.setVisible(!verticaldisplay);
		_lblSampleData.setVisible(!verticaldisplay);
	}

	/**
	 * Re-queries only when dirty, and only if the table still has its initial DefaultTableModel or
	 * its loaded SQL differs from getSQL() after trimming both. Example: pressing Enter twice with
	 * unchanged text re-queries once. _dirty is cleared at the end even when no connection is set
	 * or the query fails.
	 */
	public void showSampleData() {
		String sql = getSQL().trim();
		String modelSql = null;
		if (_dirty == true) {
			if (_sampleTab.getModel() instanceof ResultSetTableModel && (((ResultSetTableModel)_sampleTab.getModel()).getSql())!=null) {
				modelSql = ((ResultSetTableModel)_sampleTab.getModel()).getSql().trim();
			}
			if (_sampleTab.getModel() instanceof DefaultTableModel || (modelSql!=null && !modelSql.equals(sql))) {
				if (_conn != null) {
					_sampleTab.setQuery(_conn, sql, _bindList, _bindMap);
					try {
						_sampleTab.open(true);
						_dirty = false;
						_rowCount = _sampleTab.getModel().getRowCount();
					} catch (Throwable t) {
						ExceptionHandler.handleException(_conn, t);

					}
				}

			}
		}
		_dirty = false;
	}

	public int getRowCount() {
		// Read live from the current table model rather than from _rowCount.
		return _sampleTab == null ? 0 : _sampleTab.getModel().getRowCount();
	}

	public java.util.List<IRaptorTaskListener> getTaskListeners() {
		return null;
	}

	public void setSQL(String sql) {
		sql.intern();
		// Marks the sample stale only when the SQL actually changes; both sql and _baseSql must be
		// non-null.
		if (!(_baseSql.equals(sql))) {
			_baseSql = sql;
			_dirty = true; // show dirty after setting the sql
			_baseSql.intern();
		}
	}

	public void setPredicate(String pred) {
		_objectPredicate.setText(pred);
	}

	public ArrayList<String> getPartitions() {
		return _partitions;
	}

	/**
	 * Any partition change marks the sample stale; getSQL switches to the per-partition UNION ALL
	 * unless the list is exactly ["*"].
	 */
	public void setPartitions(ArrayList<String> _partitions) {
		this._partitions = _partitions;
		_dirty = true;
	}

	public String toString() {
		// Returns the raw field text, without the " where " prefix that getPredicate adds.
		String ret = _objectPredicate.getText();
		if(ret==null)
			ret="";
		return ret;
	}
	public String getSQL() {
		if (_partitions == null || (_partitions.size() == 1 && _partitions.get(0).equals("*"))) {
			// Example: base "select * from T", text "x=1" and global "y=2" give "select * from T
			// where x=1 and y=2".
			return _baseSql + " " + getPredicate() + getGlobalPredicate();
		} else {
			StringBuffer sb= new StringBuffer();
		  BasicDBObject dbObject = _dataObject.getDBObject();
			String tableName= null;

			// Hive names are joined unquoted; other connections get each of schema and object name
			// double-quoted by DBUtil.
			if (isHiveConnection(dbObject.getConnectionName())) {
				tableName = dbObject.getSchemaName() + "." + dbObject.getObjectName();
			} else {
				tableName= DBUtil.addDoubleQuote(dbObject.getSchemaName()) + "." + DBUtil.addDoubleQuote(dbObject.getObjectName()); 
			}			

			for (String it : _partitions) {
				// Each partition gets its own select with the object predicate only, followed by "
				// UNION ALL ".
				sb.append("select "+_dataObject.getColumns()+" from "+ tableName +" PARTITION ("+it+") " + getPredicate() + " UNION ALL ");
			}
			String str = sb.toString();
			// Cutting 10 characters removes the final " UNION ALL" and leaves a trailing space;
			// for ["P1","P2"] that gives two selects joined by one UNION ALL, and an empty list
			// gives "".
			return str.length()>10?str.substring(0,str.length()-10):"";
		}
	}
	
	/**
	 * Hive table names are used without double quotes.
	 * @param connectionName
	 * @return true if the connection is a non-Oracle connection of subtype Hive
	 */
	public static boolean isHiveConnection(String connectionName) {
		// True only for a non-Oracle connection whose connection info has the property subtype
		// equal to "Hive", compared case-sensitively.
		if(!Connections.getInstance().isOracle(connectionName)) {
			if ("Hive".equals(Connections.getInstance().getConnectionInfo(connectionName).getProperty("subtype")))
				return true;
		}
		return false;
	}

	public String getBaseSql() {
		return _baseSql;
	}

	/**
	 * With wherelike true this matches getPredicate(); with false a leading "where " is dropped,
	 * case-insensitively, after trimming, so " WHERE a=1" becomes "a=1".
	 */
	public String getPredicate(boolean wherelike) {
		String pred = _objectPredicate.getText();
		
		if(!(pred.equals(""))){
			if (wherelike){
				if (pred.trim().toLowerCase().indexOf("where ") != 0){
					pred = " where " + pred;
				}
			}else {
				if (pred.trim().toLowerCase().indexOf("where ") == 0){
					pred = pred.trim().substring(6);		
				}
			}
		}
		return pred;
	}
	
	public String getPredicate() {
		String pred = _objectPredicate.getText();
		
		// Empty text is returned as is, so getSQL then adds no WHERE clause.
		if(!(pred.equals(""))){
			// Text already beginning with "where " is left without a prefix.
			if (pred.trim().toLowerCase().indexOf("where ") != 0){
				pred = " where " + pred;
			}
		}
		return pred;
	}
	
	public String getGlobalPredicate() {
		// The global text is joined with " where " when the object field is empty and with " and "
		// otherwise, so the two combine into one clause.
		String predicate = _objectPredicate.getText();
		String gPredicateText = _globalPredicateText != null ? _globalPredicateText : "";
		String pred = gPredicateText;
		if (pred.length() > 0) {
			if (predicate.length() == 0) {
				pred = " where " + pred;
			} else {
				pred = " and " + pred;
			}
		}
		return pred;
	}

	public ResultSetTable getTable() {
		// Refreshes a stale sample before handing out the table, so callers see rows for the
		// current SQL.
		if (_dirty == true) {
			showSampleData();
			_dirty = false;
		}
		return _sampleTab;
	}
	
	public void setDirty() {
		_dirty = true;
	}
	public boolean isDirty() {
		return _dirty;
	}
	
}
