/*
 * Keeps a grid of query results editable and writes the user's pending inserts, updates and
 * deletes back to the database. The table and schema to write to come from a supplied DBObject, or
 * else from the text after the first "from" in the query. Saving runs as a background task:
 * save(boolean, boolean) builds a DatabaseQueryTask whose doWork calls save(updater,
 * skipAutoCommit). That method turns auto-commit off, hands deleted, then updated, then new rows
 * to the registered IRaptorGridUpdater, and then rolls back on any error, commits, or leaves the
 * work pending. The inner DataTabGridUpdater builds one ROWID-keyed statement per row, optionally
 * guarded by ORA_ROWSCN, and the commit-mode flags it reads are static, so every model shares
 * them.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.UIDBAccessSafe;
import oracle.dbtools.raptor.controls.display.EditableGridInfo;
import oracle.dbtools.raptor.extendedtype.ExtendedType;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.DataTypesUtil;
import oracle.dbtools.raptor.utils.UniqueArrayList;
import oracle.ide.Ide;
import oracle.javatools.data.ChangeInfo;
import oracle.javatools.data.StructureChangeEvent;
import oracle.javatools.data.StructureChangeListener;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleResultSetMetaData;
import oracle.jdbc.OracleTypes;

/**
 * An editable, DB aware TableModel supporting insert, update and delete of rows.
 * 
 * Users can add rows or delete the current selection of rows to perform a pending
 * DML action. The pending changes are posted to the database when the model is saved.
 */
public class EditableResultSetTableModel extends ResultSetTableModel {

	/**
	 * Reset to false by closeModel, together with the ROWID and SCN flags.
	 */
	protected boolean _columnsResolved = false;
	/**
	 * Names of the bookkeeping columns: they are added to the skip list so they stay hidden, and
	 * they are left out of the column lists of generated INSERT and UPDATE statements. getRowId
	 * and getRowScn read cells 0 and 1, so the query is expected to return these two columns
	 * first.
	 */
	protected java.util.List<String> DATA_INTEGRITY_COLS = Arrays.asList("ROWID", "ORA_ROWSCN");
	/**
	 * Quoted through DBUtil when it comes from a DBObject, and the raw text before the first dot
	 * when it is parsed from the SQL; it stays null when neither gives a schema.
	 */
	protected String _schemaName = null;
    /**
     * When set before init, fecthTableName takes the names from it instead of parsing the query,
     * and its object type decides the VIEW and TABLE handling in the generated DML.
     */
    protected DBObject _dbObject = null;
    /**
     * Only getTableName returns this override; the generated statements use qualifiedTableName,
     * which ignores it.
     */
    protected String _customTableName = null;
    protected String _expandedSql = null;

	// whether to add the rowidColum
	protected boolean _addRowIdColumn = true;

	// whether to add the rowscnColum
	protected boolean _addRowScnColumn = true;

	// NLS format set when save method is called
	protected String _nlsDateFormat;
	/**
	 * These four formats are captured by save for Oracle connections and used to turn temporal
	 * cell values into strings and TO_DATE or TO_TIMESTAMP patterns; each one becomes null if its
	 * lookup throws.
	 */
	protected oracle.dbtools.raptor.nls.OraDATEFormat _dFormat;
	protected oracle.dbtools.raptor.nls.OraTIMESTAMPFormat _tsFormat;
	protected oracle.dbtools.raptor.nls.OraTIMESTAMPLTZFormat _tsltzFormat;
	protected oracle.dbtools.raptor.nls.OraTIMESTAMPTZFormat _tstzFormat;
	/**
	 * Database character set, language, date language and territory, all read from the Oracle NLS
	 * provider during save.
	 */
	protected String _nlsCharSet;
	protected String _nlsLang;
	protected String _nlsDateLang;
	protected String _nlsTerritory;

	/**
	 * Created in init and cleared at the start of each save; it collects the logged SQL text,
	 * error messages and commit or rollback messages, and getLog hands out this same list.
	 */
	protected java.util.List<String> _log;

	// number of errors of the last save
	protected int numberOfSaveErrors = 0;

	/** True if the current working set is committed. */
	protected boolean _isCommited = true;

	/** The page to which you log save activity */
	protected oracle.ide.log.LogPage _logPage = null;

	/**
	 * Static and reassigned on every init, so setCommitProps and the preference listener read
	 * whichever config instance was stored last.
	 */
	protected static oracle.dbtools.raptor.config.DBConfig dbConfig = null;

	/**
	 * User Preferences
	 * DML_DEFER_COMMIT_DEFER == COMMIT ON ROW CHANGE is false
	 * DML_IMMIDIATE_COMMIT_DEFER == COMMIT ON ROW CHANGE is true and AUTO COMMIT is false
	 * DML_IMMIDIATE_COMMIT_IMMIDIATE == COMMIT ON ROW CHANGE is true and AUTO COMMIT is true
	 */
	protected static boolean DML_DEFER_COMMIT_DEFER = true;
	/**
	 * After setCommitProps exactly one of the three DML flags is true.
	 */
	protected static boolean DML_IMMIDIATE_COMMIT_DEFER = false;
	protected static boolean DML_IMMIDIATE_COMMIT_IMMIDIATE = false;

	/**
	 * Shared by every model; it is read in init and refreshed by OVPreferenceChangeListener.
	 */
	protected static boolean Preference_USE_SCN = true;

	/**
	 * The insertRows, updateRows and deleteRows methods delegate to this updater; while it is null
	 * they return 0, so save reports no errors and writes nothing.
	 */
	protected IRaptorGridUpdater _gridUpdater = null;

	/**
	 * Names of the columns forced read-only in getGridColumns; these take precedence over
	 * _editableColNames.
	 */
	protected java.util.List<String> _uneditableColumns = null;
	/**
	 * Names of the columns to mark editable; a single entry of "*" marks every column that is not
	 * skipped.
	 */
	protected java.util.List<String> _editableColNames = null;
	/**
	 * Row indexes that isCellEditorEditable refuses to edit.
	 */
	protected java.util.List<Integer> _uneditableRows = null;

	/**
	 * Turns typed text back into a value of the column's SQL type using the connection's preferred
	 * NLS format, and returns the text unchanged when it is null, when no format exists, or when
	 * parsing or getting the connection throws.
	 */
	public Object formatDisplayValueAt(String value, int row, int column) {
		try {
			java.text.Format formater = oracle.dbtools.raptor.utils.NLSUtils.getFormat(getConnection(), this.getColumnSqlType(column),oracle.dbtools.raptor.nls.FormatType.PREFERRED);
			if(value == null || formater == null) {
				return value;
			}
			return formater.parseObject(value);
		} catch (Exception e) {
			return value;
		}
	}

	/**
	 * Overridden to store the new cell value and notify the grid updater.
	 * 
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object,
	 *      int, int)
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		// Stays null when the value is unchanged or no updater is registered, which selects the
		// default repaint below.
		GridCellUpdateInfo updateInfoFurether = null;
		// A row index outside the loaded rows gives a null model and the call does nothing.
		RaptorGridRowModel rowModel = getRowModel(rowIndex);
		if (rowModel != null) {
			RaptorGridCell cell = rowModel.getRow().get(columnIndex);
			Connection conn = null;
			// A connection failure is swallowed; with conn still null the new value is not stored
			// at all.
			try {
				conn = getConnection();
			} catch (DBException e) {
			}
			if (conn != null) {
				Object o = cell.getCellData();
				// nothing to do when an empty cell stays empty
				if ( ( (o == null) && (value == null || value.toString().length() == 0))) {
					return;
				}
				// The comparison uses the connection and SQL type, so a value that only differs in
				// representation is not treated as a change.
				if (!(DataTypesUtil.isEqual(o, value,conn, getColumnSqlType(columnIndex)))) {

					// a blank temporal value is stored as null
					if(value instanceof String && ((String)value).length() == 0 && DataTypesUtil.isTemporalType(value, getColumnSqlType(columnIndex))) {
						// Storing null instead of "" lets the later DML bind SQL NULL for the
						// temporal column.
						value = null;
					}
					// The previous value o is handed to the updater so it can see what changed.
					cell.setCellData(value);
					if (_gridUpdater != null){ 
						// An updater may return null, which means "not handled" and leads to the
						// default repaint.
						updateInfoFurether = _gridUpdater.cellUpdated(_connName, rowModel, rowIndex, columnIndex, o);
					} 					

 				}
				if (updateInfoFurether == null) { // updater has not set updateInfo so fire table default update
					fireTableCellUpdated(rowIndex, columnIndex);
					getRowHeaderModel().fireTableCellUpdated(rowIndex, 0);

				} else { // updater has set updateInfo
					if (updateInfoFurether.isUpdateHandeled()) { //data gather and update handeled by updater so need to refresh/report error 
						Exception e  =	updateInfoFurether.getUpdateException();					
						if (e!= null) { // update failed
							// The error is kept on the row model so the repainted row header can
							// show it, and a dialog reports it at once.
							rowModel.setError(RaptorTaskUtils.getErrorMessage(e));
							fireTableCellUpdated(rowIndex, columnIndex);
							getRowHeaderModel().fireTableCellUpdated(rowIndex, 0);
							MessageDialog.error(Ide.getMainWindow(), RaptorTaskUtils.getErrorMessage(e), "Update Failed", null);
						} else  { // success
							// The commit comes before refresh so the change is made permanent
							// before the model is reloaded.
							if (updateInfoFurether.needsCommit()){
							// first commit				
								this.commit();
							}
							// then refresh
							try {
								refresh();
							} catch (ExecutionException e1) {
								// A failed refresh is only logged; the stored cell value and the
								// commit stay in place.
								java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, e1.getStackTrace()[0].toString(), e1);
							}
							
							
						}
					} else { // update not handeled by updater so just refresh UI

						fireTableCellUpdated(rowIndex, columnIndex);
						getRowHeaderModel().fireTableCellUpdated(rowIndex, 0);
					}
				}
				
			}
		}

	}

	/**
	 * @see oracle.dbtools.raptor.controls.grid.ResultSetTableModel#init(java.lang.String,
	 *      java.lang.String, java.util.List, java.util.Map)
	 */
	@Override
	protected void init(String sql, String connName, java.util.List<?> bindList,
			Map<String, ?> bindMap) {

		// The parent init runs first; fecthTableName then parses _sql and the table name it finds
		// is handed to _rstmsql.
		super.init(sql, connName, bindList, bindMap);

		fecthTableName();
		_rstmsql.setTableName(_tablename);
		// A new list is made on each init, so a reference obtained earlier through getLog no
		// longer receives messages.
		_log = new ArrayList<String>();

		// Commit-mode flags are loaded from the shared config, and each init registers one more
		// listener to keep them current.
		dbConfig = oracle.dbtools.raptor.config.DBConfig.getInstance();
		setCommitProps();
		dbConfig.addStructureChangeListener(
				(oracle.javatools.data.StructureChangeListener) new OVPreferenceChangeListener());
		Preference_USE_SCN = dbConfig.getBoolean("DATAEDITOR_USE_SCN");

	}

	protected void init(String sql, String connName, java.util.List<?> bindList, Map<String, ?> bindMap, 
		DBObject dbObject) {
		// The DB object has to be stored before init runs, because fecthTableName chooses its path
		// by whether _dbObject is set.
		_dbObject = dbObject;
		this.init(sql, connName, bindList, bindMap);
	}
	
	/**
	 * @see oracle.dbtools.raptor.controls.grid.ResultSetTableModel#setSkipCols(java.util.List)
	 */
	@Override
	public void setSkipCols(java.util.List<String> _skipColumns) {
		// The bookkeeping columns are appended after the caller's list so they stay hidden
		// whatever the caller passed.
		super.setSkipCols(_skipColumns);
		for (String col : DATA_INTEGRITY_COLS) {
			_skipCols.add(col);
		}
	}

	/**
	 * Read when getGridColumns builds its cached column list, so it takes effect only if set
	 * before the columns are first built.
	 */
	void setUneditableColumns(java.util.List<String> uneditableColumns) {
		_uneditableColumns = uneditableColumns;
	}
	
	/**
	 * Like the list above, consulted only when the cached column list is first built.
	 */
	void setEditableColumns(java.util.List<String> editableColumns) {
		_editableColNames = editableColumns;
	}
	
	/**
	 * Consulted on every isCellEditorEditable call, so changes apply immediately.
	 */
	void setUneditableRows(java.util.List<Integer> uneditableRows) {
		this._uneditableRows = uneditableRows;
	}

	/**
	 * Replaces the list used for hiding columns and for excluding them from generated DML; to
	 * affect hiding it must be set before getGridColumns builds its cache.
	 */
	public void setDataIntegrityColumnNames(java.util.List<String> intergrityColNames) {
		DATA_INTEGRITY_COLS = intergrityColNames;
	}

	/**
	 * Identify the schema and table name, from the DB object if there is one,
	 * otherwise by parsing the sql query.<br>
	 * Assumes standard construction: [select] from [schema].[tablename]
	 */
	protected void fecthTableName() {

		// The DB object path quotes both names through DBUtil, using the live connection's
		// instance when there is one and otherwise looking it up by connection name.
		if (_dbObject != null) {
			Connection connection = _dbObject.getConnection();
			DBUtil dbutil = connection != null ? DBUtil.getInstance(connection) : DBUtil.getInstance(_dbObject.getConnectionName());
			_schemaName = dbutil.addDbQuotes(_dbObject.getSchemaName());
			_tablename = dbutil.addDbQuotes(_dbObject.getObjectName());			
		} else {
			
			// The search is case-insensitive and takes the first occurrence of the letters
			// anywhere in the query text.
			int p = _sql.toLowerCase().indexOf("from");
	
			if (p < 0) {//not really a table we will not be able to edit
				_tablename = "";
			} else {
				_tablename = _sql.substring(p + "from".length(), _sql.length()).trim();
				// Line breaks of every kind and tabs become spaces so the next step can cut the
				// name at the first space.
				_tablename = _tablename.replaceAll("\r\n"+"|"+"[\r\n\u2028\u2029\u0085]"+"|"+"\t", " ");
				int last = _tablename.indexOf(" ");
				if (last > 0) {
					// The substring keeps the space and trim removes it. Example: "select * from
					// scott.emp where x=1" leaves "scott.emp where x=1", the first space is at 9,
					// and the name becomes "scott.emp".
					_tablename = _tablename.substring(0, last + 1).trim();
				}
	
			}
			if(ModelUtil.hasLength(_tablename)) {
				// Only the first dot splits, so "scott.emp" gives schema "scott" and table "emp",
				// while "a.b.c" gives schema "a" and table "b.c"; quotes are kept as typed.
				int last = _tablename.indexOf(".");
				if (last > 0) {
					_schemaName = _tablename.substring(0, last);
					_tablename = _tablename.substring(last + 1, _tablename.length());
	
				}
			}
		}
	}
	
	/**
	 * Adds an empty new row by passing a null row model to the two-argument form.
	 */
	public boolean addRow(int index) {
		return addRow(index, null);
	}
	/**
	 * Insert a new row at the specified index. A null rowModel adds an empty row
	 */
	public boolean addRow(int index, RaptorGridRowModel rowModel) {

		// Nothing in the method sets this to false, so the method returns true.
		boolean addRowOK = true;

		if (rowModel == null) {
			// A null argument is replaced by an empty row built for this model and connection.
			rowModel = DBGridRowModel.getNewRow(this,_connName);
		}
		// The new mark makes the row header show "+" and makes save treat the row as an insert.
		rowModel.setNew();

		addRowImpl(index, rowModel);

		// Both the data table and the row header are told to repaint, so the row numbers after the
		// insertion point move too.
		fireTableDataChanged();

		getRowHeaderModel().fireTableDataChanged();
		java.util.List<RaptorGridRowModel> updatedRows = new ArrayList<RaptorGridRowModel>();

		updatedRows.add(rowModel);
		return addRowOK;

	}

	public AbstractRaptorGridModel.RowHeaderTableModel getRowHeaderModel() {
		// The header model is created lazily on first request and then reused.
		if (_rowHeaderModel == null) {

			_rowHeaderModel = new RowHeaderERSTM();
		}
		return _rowHeaderModel;
	}

	public RaptorGridRowModel getRowModel(int row) {
		return super.getRowModel(row);
	}

	
	/**
	 * @return the opened result set
	 * @throws SQLException
	 */
	protected ResultSet openResultSet() throws SQLException, DBException {
		return super.openResultSet();
	}

	/**
	 * Override the closeModel method to reset the column and save state
	 * 
	 * @see oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel#closeModel()
	 */
	@UIDBAccessSafe
	public void closeModel() {
		// Resets the ROWID and SCN flags and the error count to their starting values before the
		// parent closes the model.
		_columnsResolved = false;
		_addRowIdColumn = true;
		_addRowScnColumn = true;
		numberOfSaveErrors = 0;
		super.closeModel();
	}

	/**
	 * prepareStatement obtains its SQL through this method, so an override changes the statement
	 * that is executed.
	 */
	public String getModifiedSql() {
		return _sql;
	}

	@Override
	protected java.sql.PreparedStatement prepareStatement() throws SQLException, DBException
	{
		String sql = getModifiedSql();
		PreparedStatement stmt =  null;
		// With empty SQL no statement is prepared and null is returned.
		if (ModelUtil.hasLength(sql)){
			stmt =  getConnection().prepareStatement(sql);
			// Escape processing is off, so JDBC escape syntax in the query is sent to the driver
			// unaltered.
			stmt.setEscapeProcessing(false);
			// Positional binds take precedence; the bind map is used only when the bind list is
			// null or empty.
			if (getBindList() != null && getBindList().size() > 0) {
				DBUtil.bind(stmt, getBindList());
			} else if (getBindMap() != null && getBindMap().size() > 0) {
				DBUtil.bind(sql, stmt, getBindMap());
			}
		} 
		return stmt;
	}

	
	/**
	 * @see oracle.dbtools.raptor.controls.grid.ResultSetTableModel#getGridColumns()
	 */
	@Override
	public java.util.List<ResultSetGridColumn> getGridColumns() {
		 
		// Columns are built once and cached; while there is no result set, or the display is
		// vertical, this returns null.
		if (null == gridColumns) {
			if (_rs != null && !isVerticalDisplay()) {
				// The list is assigned before the loops below, so calls made while building it,
				// such as isColumnSortable, get this partial list back instead of starting another
				// build.
				gridColumns = new ArrayList<ResultSetGridColumn>();
				try {

					// The bookkeeping columns are added to the skip list again each time the cache
					// is built.
					for (String  c : DATA_INTEGRITY_COLS) {
						_skipCols.add(c);
					}

					
					ResultSetMetaData meta = _rs.getMetaData();
					int cols = meta.getColumnCount();
					for (int i = 1; i <= cols; i++) {
						String colName = meta.getColumnName(i);
						
						
						boolean skipCol = false;
						// The match is exact and case-sensitive against the name reported by the
						// result set metadata.
						if (_skipCols.contains(colName)) {
							skipCol = true;							
						}
						ResultSetGridColumn gridColumn = new ResultSetGridColumn(colName, skipCol, meta.getColumnType(i), meta.getColumnTypeName(i));
						
						// Highlight columns are matched in upper case, hidden from the grid, and
						// given a cyan highlight parameter.
						if (_highlightCols.contains(colName.toUpperCase())) {
							// make invisable on grid as it is just used for report view
							gridColumn.setSkipped(true);
							gridColumn.setHighlightParameter(new GridColumnHighlightParameter(colName.toUpperCase(), Color.CYAN));
						}
						
						if (!skipCol) {
							// Example: with _editableColNames ["*"] every shown column is marked
							// editable; with ["SAL"] only the SAL column is marked.
							if (_editableColNames!=null && (_editableColNames.contains(colName) || (_editableColNames.size() ==1 && _editableColNames.get(0).equals("*")))){
								gridColumn.setEditable(true);
								
							}
						}
						
						// Skipped or explicitly uneditable columns are forced read-only; otherwise
						// any column the query object marks as not editable is switched back to
						// read-only.
						if (skipCol || (_uneditableColumns!=null && _uneditableColumns.contains(colName))) {
							gridColumn.setEditable(false);
						} else 	if(_queryObj!=null) {
						
							for (oracle.dbtools.raptor.query.Column col : _queryObj.getCols()) {
								if (col.getName().equals(colName) && !col.isEditable()) // the query marks this column as not editable
								{	
									gridColumn.setEditable(false);
									break;
								}						
							}
						}
						gridColumns.add(gridColumn);

					}

				} catch (SQLException ex) {
					// On a metadata failure the message is logged and published, and whatever
					// columns were built so far stay cached.
					_log.add(ex.getLocalizedMessage());
					publishStatusMessage(ex.getMessage(), ex);
				}

				UniqueArrayList.aliasWithDelim(gridColumns, "_");

				// Sortability is set only after the list is complete, because isColumnSortable
				// looks up each column's SQL type through getGridColumns.
				for (int i = 0; i < gridColumns.size(); i++) {
					gridColumns.get(i).setSortable(isColumnSortable(i));
				}

				// Any saved sort is applied once the columns exist.
				if (_autoApplyPersistedSort) {
					applySavedSort();
				}
			}
		}
		return gridColumns;
	}

	/**
	 * Return the String mnemonic for the columns data type.
	 * 
	 * @param col
	 */
	public String getColumnSqlTypeName(int col) {
		// Indexes are grid column indexes; when getGridColumns returns null this call throws a
		// NullPointerException.
		return getGridColumns().get(col).getSqlTypeName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getColumnSqlType(int col) {
		// Same lookup as getColumnSqlTypeName, returning the java.sql.Types code instead of the
		// type name.
		return getGridColumns().get(col).getSqlType();
	}

    protected DBObject getDBObject() {
    	return _dbObject;
    }
    /**
     * Returns whether the model can sort the specified <code>column</code>.
     * Not every DBMS type is sortable; for those types the connection type
     * details decide.
     * @param idx column to be sorted
     * @return <code>true</code> if the column can be sorted
     */
	@Override
	public boolean isColumnSortable(int idx) {
		// The parent decides first, and the type check below can only turn a true answer into
		// false.
		boolean allowSort = super.isColumnSortable(idx);
		if (allowSort){
			switch (getColumnSqlType(idx)) {
			case -13: // Oracle BFILE
			case -10: // Oracle CURSOR
			case Types.BIT:
			case Types.LONGVARBINARY:
			case Types.VARBINARY:
			case Types.BINARY:
			case Types.LONGVARCHAR:
			case Types.OTHER:
			case Types.JAVA_OBJECT:
			case Types.STRUCT:
			case Types.ARRAY:
			case Types.BLOB:
			case Types.CLOB:
			case Types.REF:
			case 2007: // Oracle OPAQUE
			case 2008: // Oracle JAVA_STRUCT
			case Types.NCLOB:
					// For the listed large-object, binary and structured types the connection type
					// details decide; no connection or no details means the column is not
					// sortable.
					ConnectionTypeDetails typeDetails = null;
					Connection conn;
					try {
						conn = this.getConnection();
					} catch (DBException e1) {
						return false;
					}
					if (conn == null){
						return false;
					}
					typeDetails = oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails.getTypeDetails(getConnectionName(),conn );
					if( null ==  typeDetails){
						return false;
					} else {
						return typeDetails.isColumnTypeSortable(getColumnSqlType(idx));
					}
			default:
				// Every other type, for example VARCHAR, keeps the parent's answer.
				return allowSort;
			}
		}
		return allowSort;
	}

	/**
	 * Return true as this class can be sorted
	 */
	public boolean isSortable() {
		return true;
	}

	public void rollback() {
		// Only an uncommitted save is rolled back; otherwise a message is logged and nothing is
		// sent to the database.
		if (!_isCommited) {
			try {
				getConnection().rollback();
				// On a failed rollback _isCommited stays false, so a later rollback will try
				// again.
				_isCommited = true;
				_log.add(oracle.dbtools.raptor.Messages
						.getString("EditableResultSetTableModel.14"));
			} catch (SQLException e) {
				_log.add(e.getMessage());
				_log.add(oracle.dbtools.raptor.Messages
						.getString("EditableResultSetTableModel.15"));
			} catch (DBException e) {
				_log.add(e.getMessage());
				_log.add(oracle.dbtools.raptor.Messages
						.getString("EditableResultSetTableModel.15"));
			}
		} else { // nothing to roll back
			_log.add(oracle.dbtools.raptor.Messages.getString("EditableResultSetTableModel.32"));
		}
	}
	


	/**
	 * Each of these three methods returns the updater's error count, or 0 when no updater is
	 * registered.
	 */
	protected int insertRows(java.util.List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log) throws DBException, SQLException, ExecutionException {
		if (_gridUpdater != null) {
			return (_gridUpdater.insertRows(_connName, rows,updater, log));
		}
		return 0;
	}
	
	protected int updateRows(java.util.List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log) throws DBException, SQLException, ExecutionException {
		if (_gridUpdater != null) {
			return (_gridUpdater.updateRows(_connName, rows,updater, log));
		}
		return 0;
	}

	protected int deleteRows(java.util.List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log) throws DBException, SQLException, ExecutionException {
		if (_gridUpdater != null) {
			return (_gridUpdater.deleteRows(_connName, rows,updater, log));
		}
		return 0;
	}
	
	protected Query getGriXMLQuery(String dataGridDefn, Connection conn) {
		QueryXMLSupport dataGridQueries;
		Query qry;

		// The query definitions are loaded from the GridQueries.xml resource on the class path on
		// every call, and the one with the given name is chosen for the connection.
		dataGridQueries = QueryXMLSupport.getQueryXMLSupport(new MetaResource(this.getClass().getClassLoader(),"/oracle/dbtools/raptor/controls/grid/GridQueries.xml"));
		qry = dataGridQueries.getQuery(dataGridDefn, conn);
		return qry;
	}
	


	public boolean isOracle() {
		// Decided by connection name, so it depends on the connection registered under _connName.
		return oracle.dbtools.raptor.utils.Connections.getInstance().isOracle(getConnectionName());
	}

	
    /**
	 * Row header model that marks new, deleted and updated rows.
	 * 
	 * @see oracle.dbtools.raptor.controls.grid.AbstractRaptorGridModel.RowHeaderTableModel
	 */
	protected class RowHeaderERSTM extends AbstractRaptorGridModel.RowHeaderTableModel {
		protected RowHeaderERSTM(){
			// Binds the header model to the enclosing table model.
			super(EditableResultSetTableModel.this);
		}
		/**
		 * Prefixes the row number with the state of the row.
		 */
		@Override
		public Object getValueAt(int row, int column) {

			// get the value from the standard getValueAt, this retrieves the
			// relavant row position from disk if necessary
			Object rowNumber = super.getValueAt(row, column);

			// this should be called after the super.getValueAt, as that will
			// load the record and the status of the row will be set correctly
			RaptorGridRowModel rowModel = EditableResultSetTableModel.this.getRowModel(row);

			// Marks are checked in order new, deleted, updated: row 5 that is updated shows "*5",
			// and a new row that is also deleted still shows "+5".
			if (rowModel != null) {
				if (rowModel.isNew()) {
					return "+" + rowNumber;
				} else if (rowModel.isDeleted()) {
					return "-" + rowNumber;

				} else if (rowModel.isUpdated()) {
					return "*" + rowNumber;
				}
			}

			return rowNumber;

		}
	}



	/** The table's name, after its schema and a dot when the schema is known. */
	private String qualifiedTableName() {
		// Every generated statement and the SCN lookup use this form; _customTableName is not
		// consulted.
		return (_schemaName != null) ? (_schemaName + "." + _tablename) : _tablename;
	}

	protected void selectRowscn(RaptorGridRowModel row) throws DBException {
		String tableNameExpr = qualifiedTableName();
		// The ROWID is bound as a parameter rather than placed in the SQL text.
		String sql = "SELECT ORA_ROWSCN FROM " + tableNameExpr + " WHERE ROWID = ?";
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {

			stmt = getConnection().prepareStatement(sql);
			stmt.setString(1, getRowId(row));
			rs = stmt.executeQuery();
			// The current SCN replaces cell 1 so a later update or delete checks against the value
			// after this insert; an SQL error is swallowed and leaves the old cell value.
			if (rs.next()) {
				setRowScn(row, rs.getString(1));

			}
 
		} catch (SQLException ex) {

		} finally{
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {				
				}
			}
			if(stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					
				}
			}
		}

	}
	
	/**
	 * In the shown code these quote helpers build only the logged display text; the executed
	 * statements bind their values.
	 */
	protected String quote(String value) {
		return quote((String) null, value);
	}

	protected String quote(String prefix, String value) {
		return quote(prefix, value, (String) null);
	}

	protected String quote(String prefix, String value, String suffix) {
		return quote(new StringBuffer(), prefix, value, suffix).toString();
	}

	protected StringBuffer quote(StringBuffer toBuffer, String value){
		return quote(toBuffer, null, value);
	}

	protected StringBuffer quote(StringBuffer toBuffer, String prefix, String value) {
		return quote(toBuffer, prefix, value, null);
	}

	protected StringBuffer quote(StringBuffer toBuffer, String prefix, String value, String suffix){
		// A null value becomes the bare word NULL without prefix or suffix.
		if (value == null) {
			toBuffer.append("NULL");
		} else {
			if (prefix != null && prefix.length() > 0) {
				toBuffer.append(prefix);
			}
			// Embedded single quotes are doubled: O'Brien becomes 'O''Brien', and with prefix "N"
			// the value abc becomes N'abc'.
			toBuffer.append("'").append(value.replaceAll("'", "''")).append("'");
			if (suffix != null && suffix.length() > 0) {
				toBuffer.append(suffix);
			}
		}
		return toBuffer;
	}

	/**
	 * Refreshes the model if the save task finished without errors.
	 * 
	 * @param saveTask
	 * @return the number of save errors
	 * @throws InterruptedException
	 * @throws ExecutionException
	 */
	private int processSaveTaskCompletion(RaptorTask<Integer> saveTask)
			throws InterruptedException, ExecutionException{
		// A result of zero or less means no errors, so the model is reloaded from the database;
		// with errors the edits and their row error marks stay in place.
		int iRetVal = saveTask.getResult().intValue();
		if (iRetVal <= 0){
			refresh();
		}
		return iRetVal;
	}
	
	/**
	 * Creates the task which runs the save operation.
	 * 
	 * After task is complete the model is refreshed if the task
	 * finished without error.
	 * 
	 */
	public boolean save(final boolean skipAutoCommit, final boolean waitToComplete){
		boolean successfullCompletion = false;
		// Without a RaptorEditableGridTaskWrapper nothing is saved and false is returned.
		if (_taskWrapper != null && _taskWrapper instanceof RaptorEditableGridTaskWrapper){
			RaptorEditableGridTaskWrapper taskWrapper = (RaptorEditableGridTaskWrapper)_taskWrapper;
			final RaptorTask<Integer> saveTask = createSaveTask(taskWrapper.getTaskName(), taskWrapper.isDeterminate(), taskWrapper.getTaskRunMode(), skipAutoCommit);
			// Listeners supplied by the wrapper are attached before the task is submitted so they
			// see every event.
			for (IRaptorTaskListener taskListener : taskWrapper.getSaveRaptorTaskListeners()){
				saveTask.getDescriptor().addListener(taskListener);
			}

			if (!waitToComplete){
				// In asynchronous mode completion is handled on the Swing event thread, and only a
				// FINISHED status triggers the refresh, so a cancelled or failed task leaves the
				// grid as it is.
				saveTask.getDescriptor().addListener(new RaptorTaskAdapter() {
					public void taskFinished(RaptorTaskEvent event) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								try {
									if (IRaptorTaskStatus.FINISHED == saveTask.getStatus()){
										processSaveTaskCompletion(saveTask);
									}
								} catch (ExecutionException e) {
									java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
								} catch (InterruptedException e) {
									java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
								}
							}
						});
					}
				});
			}

			// After submission, the waiting path reads the task result directly; the asynchronous
			// path always returns false here, even when the save later succeeds.
			submitTask(taskWrapper, saveTask);
			if (waitToComplete){
				try {
					int iRetVal = processSaveTaskCompletion(saveTask);
					if (iRetVal <= 0){
						successfullCompletion = true;
					}
				} catch (NullPointerException e) {
					java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);

				} catch (InterruptedException e) {
					java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
				} catch (ExecutionException e) {
					java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
				}
			}
		}
		return successfullCompletion;
	}

	/**
	 * Saves the changed rows to the connected database: deleted rows first, then
	 * updated rows, then new rows. Returns the number of errors.
	 */
	public int save(IRaptorTaskProgressUpdater updater, boolean skipAutoCommit) throws ExecutionException {

		if(updater != null) {
			// Checked first so a cancelled task stops before anything is written.
			updater.checkCanProceed();
		}
		Connection conn = null;
		try {
			conn = getConnection();
		} catch (DBException e1) {
			// Without a connection nothing is saved and one error is returned.
			return 1;
		}
		// With a null connection nothing is saved and 0 is returned.
		if (conn != null) {

			if (isOracle()) {
				// NLS formats are read again on every save, so the DML builders use the session
				// settings current at save time.
				_nlsDateFormat = oracle.dbtools.raptor.utils.NLSUtils.getDateFormat(conn);
				try {
					_dFormat = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
							.getProvider(conn)).getOraDATEFormat(oracle.dbtools.raptor.utils.NLSUtils.getDateFormat(conn, oracle.dbtools.raptor.nls.FormatType.GENERIC));
				} catch (Exception e) {
					_dFormat = null;
				}
				
				try {
					_tsFormat = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
							.getProvider(conn)).getOraTIMESTAMPFormat(oracle.dbtools.raptor.utils.NLSUtils.getTimeStampFormat(conn, oracle.dbtools.raptor.nls.FormatType.GENERIC));
				} catch (Exception e) {
					_tsFormat = null;
				}

				try {
					_tsltzFormat = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
							.getProvider(conn)).getOraTIMESTAMPLTZFormat(oracle.dbtools.raptor.utils.NLSUtils.getTimeStampFormat(conn, oracle.dbtools.raptor.nls.FormatType.GENERIC));
				} catch (Exception e) {
					_tsltzFormat = null;
				}

				try {
					_tstzFormat = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
							.getProvider(conn)).getOraTIMESTAMPTZFormat(oracle.dbtools.raptor.utils.NLSUtils.getTimeStampWithTimeZoneFormat(conn,oracle.dbtools.raptor.nls.FormatType.GENERIC));
				} catch (Exception e) {
					_tstzFormat = null;
				}
				_nlsCharSet = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
						.getProvider(conn)).getDBCharset();
				_nlsLang = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
						.getProvider(conn)).getDBLanguage();
				_nlsDateLang = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
						.getProvider(conn)).getDBDateLanguage();
				_nlsTerritory = ((oracle.dbtools.raptor.nls.OracleNLSProvider) oracle.dbtools.raptor.nls.NLSProvider
						.getProvider(conn)).getDBTerritory();
			}

			
			// Error count, running total and log start empty for each save.
			numberOfSaveErrors = 0;
			int result = 0; // result is zero if all is ok
			_log.clear();

			// Defaults to true so auto-commit is switched back on if reading the current mode
			// fails.
			boolean autoCommitWorkingValue = true; // used for restore after autocommit is surpressed

			// A fresh list of the loaded rows that changed; the phases below remove rows from it
			// without affecting the model.
			java.util.List<RaptorGridRowModel> changedRows = getChangedRows();

			// initialise the transaction

			try {
				// Auto-commit is switched off so the delete, update and insert phases form one
				// transaction that can be rolled back together; a failure here is ignored.
				autoCommitWorkingValue = getConnection().getAutoCommit();
				getConnection().setAutoCommit(false);
			} catch (Exception e) {

			}

			try {
				java.util.List<RaptorGridRowModel> rowChangeSet = new ArrayList<RaptorGridRowModel>();
		
				int rowNumber = 0;
				
				for (rowNumber = 0; rowNumber < changedRows.size(); rowNumber++) {
					RaptorGridRowModel rowModel = changedRows.get(rowNumber);
					// Every changed row's previous error is cleared before the phases run.
					rowModel.setError(null);

					// A row that is both new and deleted never reached the database, so it gets no
					// DELETE; the insert phase also excludes deleted rows.
					if (rowModel != null && rowModel.isDeleted() && !rowModel.isNew()) {
						rowChangeSet.add(rowModel);
						
					}

				}
				if (rowChangeSet.size() > 0) {
					result += this.deleteRows(rowChangeSet, updater, _log);
					// Handled rows are removed so a later phase cannot process them again, for
					// example a row both deleted and updated is only deleted.
					changedRows.removeAll(rowChangeSet);
					rowChangeSet.clear();
				}

					// Update phase: every remaining row marked updated.
					for (rowNumber = 0; rowNumber < changedRows.size(); rowNumber++) {
						RaptorGridRowModel rowModel = changedRows.get(rowNumber);
						
						if (rowModel != null && rowModel.isUpdated()) {
							rowChangeSet.add(rowModel);
						}
					}
					if (rowChangeSet.size() > 0) {
						result += this.updateRows(rowChangeSet,updater,_log);
				changedRows.removeAll(rowChangeSet);
		    	rowChangeSet.clear();
					}

			
					// Insert phase: every remaining row that is new and not deleted.
					for (rowNumber = 0; rowNumber < changedRows.size(); rowNumber++) {
					RaptorGridRowModel rowModel = changedRows.get(rowNumber);
					
						if (rowModel != null && rowModel.isNew() && !rowModel.isDeleted()) {
							rowChangeSet.add(rowModel);
						}
					}
					if (rowChangeSet.size() > 0) {
						result += this.insertRows(rowChangeSet,updater,_log);
						changedRows.removeAll(rowChangeSet);
				    	rowChangeSet.clear();
				}
				
			} catch(Exception e) {
				//we encountered a failure, 
				result++;//force the POST to rollback
			}

			// Any error rolls back the whole save, including rows that were written successfully.
			if (result > 0) {
				try {
					conn.rollback();
				} catch (SQLException e) {

				}
			} else if (!skipAutoCommit) {
				// If the commit itself fails, result stays 0 and commit records the failure in the
				// log and in _isCommited.
				commit();  
				
			} else {
				// The work stays posted but uncommitted, so isChanged reports true and rollback
				// can undo it.
				_isCommited = false;
			}

			try {
				// return the auto commit mode.
				conn.setAutoCommit(autoCommitWorkingValue);
			} catch (Exception e) {

			}

			// Kept for getNumberOfErrors.
			numberOfSaveErrors = result;
			System.gc();
			return result;
		}
		return 0;
	}

	/**
	 * NumberOfErrors
	 */
	int getNumberOfErrors() {
		return this.numberOfSaveErrors;
	}

	public java.util.List<RaptorGridRowModel> getChangedRows() {
		java.util.List<RaptorGridRowModel> changedRows = new ArrayList<RaptorGridRowModel>();
		// Only rows already loaded into the model are scanned.
		for (int rowCount = 0; rowCount < getLoadedRowCount(); rowCount++) {
			RaptorGridRowModel rowModel = getRowModel(rowCount);
			
			if (rowModel.isDeleted() || rowModel.isNew() || rowModel.isUpdated()) {
					changedRows.add(rowModel);
			}
		}

		return changedRows;
	}

	/**
	 * Return the array of log messages since the last save
	 */
	public java.util.List<String> getLog() {
		return _log;
	}

	public String getErrorMessage(int row) {
    	// Null when the row is not loaded.
    	RaptorGridRowModel rowModel = getRowModel(row);
    	if (rowModel != null){
    		return rowModel.getErrorMessage();
    	}
    	return null;

	}

	public boolean isRowError(int row) {

		RaptorGridRowModel rowModel = getRowModel(row);
		// False both for rows without an error and for rows not loaded.
		if(rowModel != null && rowModel.getError()) {
			return true;
		}

		return false;
		
		
	}
	

	public boolean isRowDeleted(int row) {
	
		RaptorGridRowModel rowModel = getRowModel(row);
		// False for rows not loaded.
		if(rowModel != null && rowModel.isDeleted()) {
			return true;
		}
	
		return false;
		 
	}
	
	public boolean markRowDeleted(int row, boolean deleted) {

		boolean result = true;

		RaptorGridRowModel rowModel = getRowModel(row);
		// Passing false undoes a pending delete; the row's error is cleared either way.
		if(rowModel != null) {

			rowModel.setDeleted(deleted);
			rowModel.setError(false);

		}

		//Fire an event so the deleted item appears with the correct colour
		fireTableDataChanged();
		// Both tables repaint even when the row is not loaded, and the method returns true in
		// every case.
		getRowHeaderModel().fireTableDataChanged();
	
		return result;
	
	
	}

	public String getTableName() {
		// The custom name wins; otherwise the schema-qualified name, and a null _tablename appears
		// as the text "null".
		if (_customTableName != null){
			return _customTableName;
		}
		return (_schemaName != null) ? (_schemaName + "." + _tablename) : ("" + _tablename);
	}
	
	/**
	 * Set a custom table name for a grid supported by an IRaptorGridUpdater implementation.
	 * Without a grid updater the call is ignored, since the table name is then taken
	 * from the query itself.
	 * 
	 * @param tableName Full schema.table dot delimited fully qualified name
	 */
	public void setTableName(String tableName){
		if (_gridUpdater != null){
			_customTableName = tableName;
		}
	}

	/**
	 * Obtain the ROWID identifier for the supplied record
	 */
	protected String getRowId(RaptorGridRowModel row) {
		// Cell 0 of a row holds its ROWID.
		return row.getRow().get(0).getDisplayValue(Integer.MAX_VALUE); 
	}

	/**
	 * Obtain the ROWSCN for the supplied record
	 */
	protected String getRowScn(RaptorGridRowModel row) {
		// Cell 1 of a row holds its ORA_ROWSCN.
		return row.getRow().get(1).getDisplayValue(Integer.MAX_VALUE); 
	}

	protected void setRowId(RaptorGridRowModel row, String rowId) {
		// Called after an insert returns the new row's ROWID.
		row.getRow().get(0).setCellData(rowId); 
	}

	/**
	 * Set the ROWSCN for the supplied record
	 */
	protected void setRowScn(RaptorGridRowModel row, String rowScn) {
		row.getRow().get(1).setCellData(rowScn); 

	}

	/**
	 * Return whether the model can be edited.
	 */
	public boolean isEditable() {
		return true;
	}

	@Override
	public boolean isCellEditorEditable(int rowIndex, int columnIndex) {
		// A cell is editable only when the model, the row and the column all allow it; rows are
		// matched by the index passed in.
		return isEditable() && 
				((_uneditableRows == null) || !_uneditableRows.contains(rowIndex)) &&
				getGridColumns().get(columnIndex).isEditable();
	}

	/**
	 * Returns the where clause without 'where' keyword.
	 * @return
	 */
	public String getFilterClause() {
		// The filter is kept by _rstmsql, not by this model.
		return _rstmsql.getWhereClauseFilter();
	}

	/**
	 * Set the where clause.
	 * @param filter
	 */
	public void setFilterClause(String filter) {
		_rstmsql.setWhereClauseFilter(filter);

	}

	/**
	 * Commit the current transaction.
	 */
	protected boolean commit() {

		// A model reporting itself not editable only records the state as committed without
		// contacting the database.
		if (!isEditable()){
			_isCommited = true;
			return true;
		} else {
			try {
				// On success the state becomes committed and a message is logged; on failure the
				// error is logged, _isCommited becomes false, and false is returned.
				getConnection().commit();
				_isCommited = true;
				_log.add(oracle.dbtools.raptor.Messages.getString("EditableResultSetTableModel.28"));
				return true;
			} catch (SQLException e) {
				_log.add(e.getMessage());
				_log.add(oracle.dbtools.raptor.Messages.getString("EditableResultSetTableModel.29"));
			} catch (DBException e) {
				_log.add(e.getMessage());
				_log.add(oracle.dbtools.raptor.Messages.getString("EditableResultSetTableModel.29"));
			}
		}

		_isCommited = false;
		return false;
	}

	boolean isChanged() {
		// Counts both unsaved rows and saved but uncommitted work.
		return (getChangedRows().size() > 0) || (_isCommited == false);
	}
	
	protected RaptorTask<Integer> createSaveTask(String taskName, boolean determinate, IRaptorTaskRunMode taskRunMode, 
			final boolean skipAutoCommit){
		return new DatabaseQueryTask<Integer>(taskName, taskRunMode, true, true){

			public String getQuery() {
				// The task's query text is a message formatted with the table name.
				return MessageFormat.format(oracle.dbtools.raptor.Messages
						.getString("EditableResultSetTableModel.31"), EditableResultSetTableModel.this.getTableName());
				}

			@Override
			protected Integer doWork() throws TaskException {
				int iRetVal = 0;
				try {
					// The save runs on the task's thread and its error count becomes the task
					// result; an ExecutionException is wrapped in a TaskException.
					iRetVal = EditableResultSetTableModel.this.save(getRaptorTaskProgressUpdater(), skipAutoCommit);
				} catch (ExecutionException e1) {
					throw new TaskException(e1);
				}
				return iRetVal;
			}

			@Override
			public String getConnectionName() {
				return EditableResultSetTableModel.this.getConnectionName();
			}
		};
	}

	public boolean isBusy() {
		return isTaskRunning();
	}

	/**
	 * The page to receive log output
	 */
	void setLogPage(oracle.ide.log.LogPage page) {
		this._logPage = page;
	}

	protected static void setCommitProps() {
		// Both preferences are read from the shared config instance stored by init.
		boolean postOnRowChange = dbConfig.getBoolean("DATAEDITOR_POSTONROWCHANGE");
		boolean autoCommit = dbConfig.getBoolean("DATAEDITOR_AUTOCOMMIT");

		// Example: post-on-row-change true with auto-commit false sets only
		// DML_IMMIDIATE_COMMIT_DEFER; with post-on-row-change false the auto-commit setting is
		// ignored.
		if (!postOnRowChange) {// post on row change is false
			DML_DEFER_COMMIT_DEFER = true;
			DML_IMMIDIATE_COMMIT_DEFER = false;
			DML_IMMIDIATE_COMMIT_IMMIDIATE = false;
		} else if (postOnRowChange && !autoCommit) {// post on row change is true/auto commit is false
			DML_DEFER_COMMIT_DEFER = false;
			DML_IMMIDIATE_COMMIT_DEFER = true;
			DML_IMMIDIATE_COMMIT_IMMIDIATE = false;
		} else if (postOnRowChange && autoCommit) {// post on row change is true/auto commit is true
			DML_DEFER_COMMIT_DEFER = false;
			DML_IMMIDIATE_COMMIT_DEFER = false;
			DML_IMMIDIATE_COMMIT_IMMIDIATE = true;

		}
	}

	/**
	 * The StructureChangeEvent that signals a setting preference change
	 */
	protected static class OVPreferenceChangeListener extends StructureChangeListener {
		public void structureValuesChanged(StructureChangeEvent event) {

			// Only changes to the three data editor properties are acted on, and the updated
			// values are static, so they affect every model.
			ChangeInfo[] changes = event.getChangeDetails();
			for (ChangeInfo change : changes) {
				String pname = change.getPropertyLocalName();
				if ("DATAEDITOR_POSTONROWCHANGE".equals(pname)
						|| "DATAEDITOR_AUTOCOMMIT".equals(pname)) {
					setCommitProps();
				}
				if ("DATAEDITOR_USE_SCN".equals(pname)) {
					Preference_USE_SCN = dbConfig.getBoolean("DATAEDITOR_USE_SCN");
				}

			}
		}
	}

	public boolean isPostOnRowChange() {
		// True in both immediate-post modes, whatever the auto-commit setting.
		return DML_IMMIDIATE_COMMIT_DEFER || DML_IMMIDIATE_COMMIT_IMMIDIATE;
	}
	
	public void registerGridUpdater(IRaptorGridUpdater gridUpdater) {
		// Replaces any earlier updater; setTableName and every save phase depend on it.
		_gridUpdater = gridUpdater;
	}

	public IRaptorGridUpdater getGridUpdater() {
		return _gridUpdater;
	}

	public java.util.List<String> getEditableColNames() {
		return _editableColNames;
	}

/**
 * An inner class of the model that uses the enclosing model's connection, result set metadata,
 * column names, ROWID and SCN helpers and its _log, which is the list save passes in as log.
 */
public class DataTabGridUpdater implements IRaptorGridUpdater {
	/**
	 * Issues one DELETE per row and returns the number of rows that failed; rows marked new are
	 * skipped.
	 */
	public int deleteRows(String connName, java.util.List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log) throws SQLException,
      DBException, ExecutionException {
	      String tableNameExpr = qualifiedTableName();
	      int result = 0;

	      for (RaptorGridRowModel rowModel : rows) {
	    	  if(updater != null) {
	    		  updater.checkCanProceed();
	    	  }
	    	  if (rowModel.isNew()) {
	    		  continue;
	       }
	    	  StringBuffer sqlBuffer = new StringBuffer("DELETE FROM ");
	    	  StringBuffer sqlBufferDisplay = new StringBuffer("DELETE FROM ");
	    	  // The executed statement binds the ROWID, while the display copy quotes it for the
	    	  // log.
	    	  sqlBuffer.append(tableNameExpr + " WHERE ROWID = ");
	    	  sqlBufferDisplay.append(tableNameExpr + " WHERE ROWID = ");
	    	  sqlBufferDisplay.append(quote(getRowId(rowModel)));
	    	  sqlBuffer.append("?");


	       // The SCN guard is used unless the DB object is a view, so a row changed since it was
	       // fetched no longer matches and counts as an error.
	       if (_addRowScnColumn && (_dbObject == null || !_dbObject.getObjectType().equals("VIEW"))) {
	    	   sqlBuffer.append(" AND ORA_ROWSCN = ?");
	           sqlBufferDisplay.append(" AND ORA_ROWSCN = " + quote(getRowScn(rowModel)));

                      // always true condition on the first data column
                      String rawName = getColumnName(2);
                      String name = DBUtil.getInstance(getConnection()).addDbQuotes(rawName);
                      String condition = " and ( " + name + " is null or " + name + " is not null )";
 
                      sqlBuffer.append(condition);
                      sqlBufferDisplay.append(condition);
	            }

		_log.add(sqlBufferDisplay.toString());
		int rowCount;
		PreparedStatement stmt = null;
		try {
			
			stmt = getConnection().prepareStatement(sqlBuffer.toString());
			// populate the bind variables
			stmt.setString(1, getRowId(rowModel));
			
			// Uses the same condition as the SQL above so the number of binds matches the number
			// of placeholders.
			if (_addRowScnColumn && (_dbObject == null || !_dbObject.getObjectType().equals("VIEW"))) {
				stmt.setString(2, getRowScn(rowModel));
			}
	
			rowCount = stmt.executeUpdate();
			// Exactly one deleted row is success, zero marks the row with an error, and any other
			// count is neither counted nor marked.
			if (rowCount == 1) {
			} else {
				if (rowCount == 0) {
					rowModel.setError(ConnectionArb.getString("EDITRSM_DELETE_ERR") + System.getProperty("line.separator"));
					result += 1;
				}
			}
		} catch (SQLException ex) {
			_log.add(ex.getLocalizedMessage());
			rowModel.setError(ex.getLocalizedMessage());
			result += 1;
		
		} catch (Exception ex) {
			// Failures other than SQL errors are logged with their stack trace, set on the row,
			// and counted.
			java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
			rowModel.setError(ex.getLocalizedMessage());
			result += 1;
		}finally {
			if(stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					
				}
			}
		}

		}

		return result;
	}


	/**
	 * Builds and runs one INSERT per row and returns the number of failures.
	 */
	public int insertRows(String connName, java.util.List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log) throws SQLException,
	      DBException, ExecutionException {
		String tableNameExpr;
		int result = 0;
		for (RaptorGridRowModel rowModel : rows) {

			if(updater != null) {
				updater.checkCanProceed();
			}
			// a row marked deleted ends the insert
			if (rowModel.isDeleted()) {
				// save never passes deleted rows here, because its insert phase filters them out.
				return 0;
			}
			Map<String, ExtendedType> extended = new HashMap<String, ExtendedType>();
			tableNameExpr = qualifiedTableName();
		      StringBuffer sql = new StringBuffer();

			boolean isOracle = isOracle();
			
			// On Oracle the INSERT is wrapped in an anonymous PL/SQL block so RETURNING ROWID INTO
			// can fill an out parameter of the CallableStatement.
			if (isOracle){
				sql.append("BEGIN INSERT INTO ");
			} else {
				sql.append("INSERT INTO ");
			}
		
			ArrayList<Integer> ncharParams = new ArrayList<Integer>();
			sql.append(tableNameExpr);
			boolean firstCol = true;
			int nullTracker = 0;
			// true if all values of the row are empty
			boolean emptyRow = false;

			// Data columns only: with ROWID, ORA_ROWSCN and three data columns, 5 - 2 = 3, and if
			// all three cells are blank nullTracker reaches 3 and the row counts as empty.
			int cols = getGridColumns().size();
			if (_addRowIdColumn) {
				cols--;
			}
			if (_addRowScnColumn) {

				cols--;
			}

			ResultSetMetaData meta = _rs.getMetaData();

			// Analyse the type of insert required
			for (int x = 0; x < getGridColumns().size(); x++) {
				String colName = getColumnName(x);
				// Track the colums to ignore
				if (!DATA_INTEGRITY_COLS.contains(colName)) {
					colName = DBUtil.getInstance(getConnection()).addDbQuotes(colName,false);
					RaptorGridCell cell = rowModel.getRow().get(x);
					Object value = cell.getCellData();
					String strValue = cell.getDisplayValue(Integer.MAX_VALUE);

					if(value instanceof ExtendedType) {
						// Extended-type values are collected here and written after the row
						// exists.
						extended.put(colName, (ExtendedType)value);
					}
					if (strValue == null || strValue.toString().length() == 0) {
						nullTracker++;
					} else {
						if (firstCol) {
							firstCol = false;
							sql.append(" (");
						} else {
							sql.append(", ");
						}
						sql.append(colName);
					}
				}
			}
			// For an empty row no column list is opened, so the SQL reads "INSERT INTO t VALUES ("
			// and every column gets DEFAULT or NULL.
			if(nullTracker == cols){
				//all values for the row are null
				emptyRow = true;
				sql.append(" VALUES (");
			} else {
				sql.append( ") VALUES (");
			}

			// second pass create the bind variables
			// displaySql shows the values without the bind information for the log
			StringBuffer displaySql = new StringBuffer(sql.substring(isOracle ? 6 : 0));

			// whether the previous column added a value
			boolean appended = false;
			// Counts bind positions so NCHAR columns can be matched to their parameter number.
			int paramIndex = 1;
			int x;
			for (x = 0; x < getGridColumns().size(); x++) {
				String colName = getColumnName(x);
				if (!DATA_INTEGRITY_COLS.contains(colName)) {

					RaptorGridCell cell = rowModel.getRow().get(x);
					Object value = cell.getCellData();
					String strValue = cell.getDisplayValue(Integer.MAX_VALUE);

					if (appended) {
						sql.append(", ");
						displaySql.append(", ");
					}
					int columnType = getColumnSqlType(x);
					if ((strValue != null) && (strValue.length() > 0)
							&& DataTypesUtil.isExtendedType(value, columnType)) {						
						// An extended type gets an empty placeholder expression here; its content
						// is saved later through saveToDb.
						sql.append(DataTypesUtil.getEmptyExtendedType(value, columnType));
						displaySql.append(DataTypesUtil.getEmptyExtendedType(value, columnType));
						appended = true;
					} else if ((strValue != null) && (strValue.length() > 0)) {
							String columnTypeName = "unknown";
							try {
								columnTypeName = getColumnSqlTypeName(x);
								if (columnTypeName == null) {
									columnTypeName = "unknown";
								}
							} catch (java.lang.Exception e) {
							}
							
							try {
								// Metadata columns are 1-based, hence x+1; the NCHAR position is
								// recorded for setFormOfUse below.
								if(isOracle && ((OracleResultSetMetaData) meta).isNCHAR(x+1)) {
									ncharParams.add(Integer.valueOf(paramIndex));
								}
							} catch (SQLException e1) {
								_log.add(e1.getLocalizedMessage());
							}

	                        if (value != null && isOracle && ( columnTypeName.equals("DATE"))) {
	                 		// Oracle temporal values are sent as formatted strings wrapped in the
	                 		// matching conversion function, using the pattern captured in save;
	                 		// the log shows the literal instead of the bind.
	                 		sql.append("TO_DATE(:v" + x + ", '" + _dFormat.toPattern() + "')");
	                       displaySql.append("TO_DATE('" + _dFormat.format((oracle.sql.DATE) value) + "', '" + _dFormat.toPattern() + "')");
	                        } else if (value != null && isOracle && ( columnTypeName.equals("TIMESTAMP"))) {
	                        	sql.append("TO_TIMESTAMP(:v" + x + ", '" +  _tsFormat.toPattern() + "')");

	                        	displaySql.append("TO_TIMESTAMP('" + _tsFormat.format((oracle.sql.TIMESTAMP) value) + "', '" + _tsFormat.toPattern() + "')");

		                } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH LOCAL TIME ZONE"))) {
                        	sql.append("TO_TIMESTAMP(:v" + x + ", '" +  _tsltzFormat.toPattern() + "')");
                        	displaySql.append("TO_TIMESTAMP('" + _tsltzFormat.format((oracle.sql.TIMESTAMPLTZ) value) + "', '" + _tsltzFormat.toPattern() + "')");	                        	
		                } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH TIME ZONE"))) {
                        	sql.append("TO_TIMESTAMP_TZ(:v" + x + ", '" +  _tstzFormat.toPattern() + "')");
                        	displaySql.append("TO_TIMESTAMP_TZ('" + _tstzFormat.format((oracle.sql.TIMESTAMPTZ) value) + "', '" + _tstzFormat.toPattern() + "')");	                        	
	                        }else {
									// The placeholder is numbered by grid column index, while
									// binding below goes by position in order of appearance.
									sql.append(":v" + x);
	                          		// National character types get an N prefix in the logged
	                          		// literal.
	                          		String nprefix = (value != null && isOracle) &&  (columnTypeName.equals("NCHAR") || columnTypeName.equals("NVARCHAR")|| columnTypeName.equals("NVARCHAR2"))  ? "N" : null;
									displaySql.append(quote(nprefix,strValue));
								}

							paramIndex += 1;
							appended = true;
					} else if (emptyRow) {
							// use DEFAULT instead of NULL for tables, except for BFILE columns
							if((_dbObject != null && _dbObject.getObjectType().equals("TABLE"))&&(columnType != OracleTypes.BFILE)){
								sql.append("DEFAULT");
								displaySql.append("DEFAULT");
								
							} else {
								sql.append("NULL");
								displaySql.append("NULL");
								
							}
							paramIndex += 1;
							appended = true;
					} else {
						// A blank column in a non-empty row is left out, matching the first pass.
						appended = false;
					}
				}
			}

			// A comma is written before a column that then turns out blank; when the last column
			// is blank, "v0, " is trimmed back to "v0".
			if (sql.toString().endsWith(", ")) {// remove last comma
				sql.replace(sql.lastIndexOf(","), sql.length(), "");
				displaySql.replace(displaySql.lastIndexOf(","), displaySql.length(), "");
			}
			sql.append(")");
			displaySql.append(")");
			
			_log.add(displaySql.toString()); 
			
			// This class always allows it; an override can turn off the ROWID return.
			boolean retrieveRowId = isReturningRowidAllowed();
			if (isOracle) {
				if (retrieveRowId) {
					// The returned ROWID lets the new row be updated or deleted later in the same
					// grid.
					sql.append(" RETURNING ROWID INTO :sqldevgridrowid");
				}
				sql.append("; END;");
			}

			CallableStatement stmt = null;
			try {
				stmt = getConnection().prepareCall(sql.toString());
				// Values are bound in the same order as the placeholders written above.
				int offset = 1;
				
				if (isOracle) {					
					// NCHAR parameters are flagged before binding so the driver sends them in the
					// national character set.
					for (int ncharParam : ncharParams){	         					        
				        ((OraclePreparedStatement)stmt).setFormOfUse(ncharParam, OraclePreparedStatement.FORM_NCHAR);
					}
				}

				for (x = 0; x < getGridColumns().size(); x++) {
					String colName = getColumnName(x);
					if (!DATA_INTEGRITY_COLS.contains(colName)) {

						RaptorGridCell cell = rowModel.getRow().get(x);
						Object value = cell.getCellData();
						String strValue = cell.getDisplayValue(Integer.MAX_VALUE);
						
						if (!emptyRow && strValue != null && strValue.toString().length() > 0 && !(value instanceof ExtendedType)) {
							String columnTypeName = "unknown";
							try {
								columnTypeName = getColumnSqlTypeName(x);
								if (columnTypeName == null) {
									columnTypeName = "unknown";
								}
							} catch (java.lang.Exception e) {
							}
							
							// Non-Oracle dates and timestamps are bound as the text shown in the
							// grid.
							if (!isOracle && (columnTypeName.equals("DATE") || columnTypeName.equals("TIMESTAMP"))) {
								stmt.setString(offset, strValue);
							} else if (value != null && isOracle && ( columnTypeName.equals("DATE"))) {
				                stmt.setString(offset, _dFormat.format((oracle.sql.DATE) value));
	                        } else if (value != null && isOracle && ( columnTypeName.equals("TIMESTAMP"))) {
                            	stmt.setString(offset, _tsFormat.format((oracle.sql.TIMESTAMP) value));
	                        } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH LOCAL TIME ZONE"))) {
                            	stmt.setString(offset, _tsltzFormat.format((oracle.sql.TIMESTAMPLTZ) value));
	                        } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH TIME ZONE"))) {
                           	stmt.setString(offset, _tstzFormat.format((oracle.sql.TIMESTAMPTZ) value));
							} else if (strValue!=null && (columnTypeName.equals("BINARY_FLOAT") ||columnTypeName.equals("NUMBER")) && strValue.toLowerCase().endsWith("f") ) {
								stmt.setFloat(offset, Float.parseFloat(strValue));							
							} else if(isOracle && columnTypeName.equals("CLOB")) {
								if(isOracle) {
									try {
										((OraclePreparedStatement) stmt).setStringForClob(offset, strValue);
									}  catch (java.lang.Exception e) {
										stmt.setString(offset, strValue);
									}					
								}			
							} else {
								stmt.setString(offset, strValue);
							}
							offset++;
						
						}


					}
				}
				if (isOracle && retrieveRowId) {
					// The ROWID out parameter follows the last value parameter.
					stmt.registerOutParameter(offset, Types.CHAR);					
				}

				stmt.execute();
				if (isOracle && retrieveRowId) {
					// The new ROWID goes into cell 0 before the SCN lookup, which depends on it.
					setRowId(rowModel, stmt.getString(offset));
				}
				if (_addRowScnColumn) {
					selectRowscn(rowModel);
				}
				
				// Each extended value is saved against the new row's ROWID and SCN, and each
				// failed save counts as one error.
				for(Map.Entry<String, ExtendedType> entry : extended.entrySet()){
					String colName = entry.getKey();
					ExtendedType value = entry.getValue();
					colName = DBUtil.getInstance(getConnection()).addDbQuotes(colName,false);
					String rowid = getRowId(rowModel);
					String rowscn = getRowScn(rowModel);
					boolean rc = value.saveToDb((Connection) oracle.dbtools.raptor.proxy.ProxyRegistry.unwrap(getConnection()), tableNameExpr, colName, rowid, rowscn, _addRowScnColumn, _log);
					if(!rc) {
						result += 1;
					}
				}
				
			} catch (NumberFormatException ex) {
				// When the failure comes from the binding loop, x holds the column being bound,
				// which names it in the row's error.
				rowModel.setError(java.text.MessageFormat.format(ConnectionArb.getString("EDITRSM_FORMAT_ERR"), getColumnName(x)));

				result += 1;
				// Any failure returns at once, so later rows in the list are not inserted.
				return result;
			} catch (IllegalArgumentException ex) {
		
				rowModel.setError(java.text.MessageFormat.format(ConnectionArb.getString("EDITRSM_FORMAT_ERR"), getColumnName(x)));
					 
				result += 1;
				return result;
			}

			catch (SQLException ex) {
				_log.add(ex.getLocalizedMessage());
				rowModel.setError(ex.getLocalizedMessage());
				result += 1;
				return result;
				
			} catch (Exception ex) {
				// Other exceptions are counted but leave no error on the row.
				result += 1;
				return result;
			}finally {
				if(stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						
					}
				}
			}
		}
		return result;
		
	}
	
	/**
	 * Builds one UPDATE per row that sets only cells marked updated, and returns the number of
	 * failures.
	 */
	public int updateRows(String connName, java.util.List<RaptorGridRowModel> rows, IRaptorTaskProgressUpdater updater, List<String> log) throws SQLException,
      DBException, ExecutionException {
            String tableNameExpr;
            int result = 0;
		for (RaptorGridRowModel rowModel : rows) {
			if(updater != null) {
				updater.checkCanProceed();
			}
	        StringBuffer sql = new StringBuffer("UPDATE ");

            // Parallel lists: each changed cell and its grid column index, in SET-clause order.
            java.util.List<ResultSetGridCell> updatedCells = new ArrayList<ResultSetGridCell>();
            java.util.List<Integer> updatedCols = new ArrayList<Integer>();
			tableNameExpr = qualifiedTableName();
			sql.append(tableNameExpr + " SET ");
			// displaySql shows the values without the bind information for the log
			StringBuffer displaySql = new StringBuffer(sql.toString());
			
			ArrayList<Integer> ncharParams = new ArrayList<Integer>();
			boolean firstCol = true;
			ResultSetMetaData meta = _rs.getMetaData();

			int cols = getGridColumns().size();

			boolean isOracle = isOracle();
			int x;
			for (x = 0; x < cols; x++) {
				String colName = getColumnName(x);
				if (!DATA_INTEGRITY_COLS.contains(colName)) {

					ResultSetGridCell r = (ResultSetGridCell) rowModel.getRow().get(x);
					Object value = r.getCellData();
					String v_fromBufferedCol = r.getDisplayValue(Integer.MAX_VALUE);
					if (value instanceof ExtendedType){
						// Extended-type cells are left out of the SET clause and saved separately
						// after the update.
						continue;
					}
						boolean isUpdated = r.isUpdated();
						if (isUpdated) {
							updatedCells.add(r);
							updatedCols.add(Integer.valueOf(x));
							if(firstCol) {
								firstCol = false;
							} else {
								sql.append(", ");
								displaySql.append(", ");
							}
							String columnTypeName = "unknown";
							try {
								columnTypeName = getColumnSqlTypeName(x);
								if (columnTypeName == null) {
									columnTypeName = "unknown";
								}
							} catch (java.lang.Exception e) {
							}
								try {
									if((meta instanceof OracleResultSetMetaData) && ((OracleResultSetMetaData) meta).isNCHAR(x+1)) {
										// The cell has just been added, so the list size is this
										// placeholder's 1-based position: the third changed cell
										// gives 3.
										ncharParams.add(Integer.valueOf(updatedCells.size()));
									}
								} catch (SQLException e) {
									Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, e.getStackTrace()[0].toString(), e);
								}

								String tbl_colName = DBUtil.getInstance(getConnection()).addDbQuotes(colName,false);
	                      
	                         
	                        if (value != null && isOracle && ( columnTypeName.equals("DATE"))) {
	                        	sql.append(tbl_colName + " = TO_DATE(:v" + x + ", '" +  _dFormat.toPattern() + "')");
	                        	displaySql.append(tbl_colName + " = TO_DATE('" + _dFormat.format((oracle.sql.DATE) value) + "', '" +  _dFormat.toPattern() + "')");
	                        } else if (value != null && isOracle && ( columnTypeName.equals("TIMESTAMP"))) {
	                        	sql.append(tbl_colName + " = TO_TIMESTAMP(:v" + x + ", '" +  _tsFormat.toPattern() + "')");
	                        	displaySql.append(tbl_colName + " = TO_TIMESTAMP('" + _tsFormat.format((oracle.sql.TIMESTAMP) value) + "', '" +  _tsFormat.toPattern() + "')");
		                } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH LOCAL TIME ZONE"))) {
                        	sql.append(tbl_colName + " = TO_TIMESTAMP(:v" + x + ", '" +  _tsltzFormat.toPattern() + "')");
                        	displaySql.append(tbl_colName + " = TO_TIMESTAMP('" + _tsltzFormat.format((oracle.sql.TIMESTAMPLTZ) value) + "', '" +  _tsltzFormat.toPattern() + "')");	                        	
		                } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH TIME ZONE"))) {
                        	sql.append(tbl_colName + " = TO_TIMESTAMP_TZ(:v" + x + ", '" +  _tstzFormat.toPattern() + "')");
                        	displaySql.append(tbl_colName + " = TO_TIMESTAMP_TZ('" + _tstzFormat.format((oracle.sql.TIMESTAMPTZ) value) + "', '" +  _tstzFormat.toPattern() + "')");	                        	
	                        } else {
	                          		String nprefix = (value != null && isOracle) &&  (columnTypeName.equals("NCHAR") || columnTypeName.equals("NVARCHAR")|| columnTypeName.equals("NVARCHAR2"))  ? "N" : null;
	                          		// Non-Oracle connections use "?" placeholders.
	                          		sql.append(tbl_colName + (isOracle? "=:sqldevvalue":" = ?")); 
									displaySql.append(tbl_colName + " = " + quote(nprefix,v_fromBufferedCol));
								}
						}
					}
				}
	
			// The ROWID placeholder follows the SET values, then the optional SCN guard.
			sql.append(" WHERE ROWID = "+(isOracle?":sqldevgridrowid":"?"));
			displaySql.append(" WHERE ROWID = ");
			displaySql.append(quote(getRowId(rowModel)));

			// Unlike deleteRows, this guard does not check for views; it only needs the flag and
			// an SCN value on the row.
			if (_addRowScnColumn && getRowScn(rowModel) != null) {
				sql.append(" AND ORA_ROWSCN = :sqldevgridrowscn");
				
				displaySql.append(" AND ORA_ROWSCN = " + quote(getRowScn(rowModel)));

			}
			
			_log.add(displaySql.toString());

			int rowCount;
			PreparedStatement stmt = null;


			try {
				stmt = getConnection().prepareStatement(sql.toString());
				// Bind the updated values, then RowId + SCN
				int paramIndex = 1;

				int cellIndex = 0;
				for (ResultSetGridCell r : updatedCells) {
					// The grid column index is taken back in the same order the cells were
					// collected.
					x = updatedCols.get(cellIndex++).intValue();
					Object value = r.getCellData();
					ResultSetGridColumn rsgc = getGridColumnForCell(r);
					// When no grid column is found for a cell, that cell is not bound and the
					// parameter position does not advance.
					if (rsgc != null) {
						String columnTypeName = "unknown";
						String rsgcType = rsgc.getSqlTypeName();
						int sqlType = rsgc.getSqlType();

						try {
							columnTypeName = rsgcType;
							if (columnTypeName == null) {
								columnTypeName = "unknown";
							}
						} catch (java.lang.Exception e) {
						}
						
						if (stmt instanceof OraclePreparedStatement){
							for (int ncharParam : ncharParams){	         					        
						        ((OraclePreparedStatement)stmt).setFormOfUse(ncharParam, OraclePreparedStatement.FORM_NCHAR);
							}
						}

						// For non-Oracle date and timestamp columns an empty string is bound as
						// SQL NULL.
						if ((value != null) && (!isOracle && (columnTypeName.equals("DATE") || columnTypeName.equals("TIMESTAMP")))) {
								if (value.toString().length() == 0) {
									stmt.setNull(paramIndex, sqlType);
								} else {
									stmt.setString(paramIndex,  (value).toString());
								}
						} else if (value != null && isOracle && (columnTypeName.equals("DATE"))) {
									stmt.setString(paramIndex, _dFormat.format((oracle.sql.DATE) value));
						} else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP"))) {
							    stmt.setString(paramIndex, _tsFormat.format((oracle.sql.TIMESTAMP) value));
	                    } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH LOCAL TIME ZONE"))) {
	                    	stmt.setString(paramIndex, _tsltzFormat.format((oracle.sql.TIMESTAMPLTZ) value));
	                    } else if (value != null && isOracle && (columnTypeName.equals("TIMESTAMP WITH TIME ZONE"))) {
	                    	stmt.setString(paramIndex, _tstzFormat.format((oracle.sql.TIMESTAMPTZ) value));
						} else if ((value != null) && ((columnTypeName.equals("BINARY_FLOAT") ||columnTypeName.equals("NUMBER")) && (value.toString().toLowerCase().endsWith("f")))) {
							stmt.setFloat(paramIndex, Float.parseFloat(value.toString()));
						} else if(value != null && isOracle && columnTypeName.equals("CLOB")) {
							if(isOracle) {
								try {
									((OraclePreparedStatement) stmt).setStringForClob(paramIndex, value.toString());
								}catch (java.lang.Exception e) {
									stmt.setString(paramIndex, value.toString());
								}					
							}	
						} else {
							// Empty or null values become SQL NULL; extended SQL types also pass
							// their type name to setNull.
							if(value != null && (value.toString().length() != 0)){								
									stmt.setString(paramIndex, value.toString());
							} else {
								if ((DataTypesUtil.isExtendedType(null,sqlType))) {
									stmt.setNull(paramIndex, sqlType, columnTypeName);
								} else {
									stmt.setNull(paramIndex, sqlType);
								}
							}

							
						}
						paramIndex++;
					}
				}
				// ROWID and then the SCN are bound after all the values, matching the WHERE
				// clause.
				stmt.setString(paramIndex, getRowId(rowModel));
				paramIndex++;
				if (_addRowScnColumn && getRowScn(rowModel) != null) {
					stmt.setString(paramIndex, getRowScn(rowModel));

				}
 
					// The statement runs only when at least one ordinary cell changed.
					if (updatedCells.size() > 0) {
						rowCount = stmt.executeUpdate();
						// One row changed: the extended values are then saved; zero rows means no
						// row matched the ROWID and SCN, which marks the row with an error.
						if (rowCount == 1) {
							// save the extended types separately
							for (x = 0; x < cols; x++) {
								String colName = getColumnName(x);
								if (DATA_INTEGRITY_COLS.contains(colName)) {
									continue;
								}
								Object value = rowModel.getRow().get(x).getCellData();
								if (value instanceof ExtendedType) {
									ExtendedType ext = (ExtendedType) value;
									String quotedColName = DBUtil.getInstance(getConnectionName()).addDbQuotes(getColumnName(x),false);
									String rowid = getRowId(rowModel);
									String rowscn = getRowScn(rowModel);
									boolean rc = ext.saveToDb((Connection) oracle.dbtools.raptor.proxy.ProxyRegistry.unwrap(getConnection()), tableNameExpr, quotedColName, rowid, rowscn, _addRowScnColumn, _log);
									if(!rc) {      // save method for extended type failed
										result += 1;
									}
								}
							}
						} else {
							if (rowCount == 0) {
								rowModel.setError(ConnectionArb.getString("EDITRSM_UPDATE_ERR") + System.getProperty("line.separator"));
								result += 1;
							}
						}
					}else{
						// nothing to bind, so only the extended types are saved
						boolean saved = false;
						boolean anyFailed = false;
						for (x = 0; x < cols; x++) {
							String colName = getColumnName(x);
							if (DATA_INTEGRITY_COLS.contains(colName)) {
								continue;
							}
							Object value = rowModel.getRow().get(x).getCellData();
							if (value instanceof ExtendedType){
								ExtendedType ext = (ExtendedType) value;
								String quotedColName = DBUtil.getInstance(getConnectionName()).addDbQuotes(getColumnName(x),false);
								String rowid = getRowId(rowModel);
								String rowscn = getRowScn(rowModel);
								saved = ext.saveToDb((Connection) oracle.dbtools.raptor.proxy.ProxyRegistry.unwrap(getConnection()), tableNameExpr, quotedColName, rowid, rowscn, _addRowScnColumn, _log);
								anyFailed |= !saved;
							} 
						}
						if(!saved || anyFailed) {  // save method for extended type failed
							result += 1;
						}
						
					}


				}
			catch (NumberFormatException ex) {
				// Errors are recorded per row and the loop goes on to the next row.
				rowModel.setError(java.text.MessageFormat.format(ConnectionArb.getString("EDITRSM_FORMAT_ERR"), getColumnName(x)));
				
				result += 1;
			} catch (IllegalArgumentException ex) {
				rowModel.setError(java.text.MessageFormat.format(ConnectionArb.getString("EDITRSM_FORMAT_ERR"), getColumnName(x)));
				result += 1;
			} catch (SQLException ex) {
				_log.add(ex.getLocalizedMessage());
				rowModel.setError(ex.getLocalizedMessage());
				result += 1;
				
			} catch (Exception ex) {
				java.util.logging.Logger.getLogger(this.getClass().getName()).log(java.util.logging.Level.SEVERE, ex.getStackTrace()[0].toString(), ex);
				result += 1;
			}finally {
				if(stmt != null) {
					try {
						stmt.close();
					} catch (SQLException e) {
						
					}
				}
			}
		}
		return result;
	}

	@Override
	public GridCellUpdateInfo cellUpdated(String connName, RaptorGridRowModel updatedRow, int row, int col, Object oldData) {
		// Returning null makes setValueAt use its default repaint.
		return null;
	}

	@Override
	public void setGridInfo(EditableGridInfo gridInfo) {
	}
	}

	protected boolean isReturningRowidAllowed() {
		// Decides whether insertRows asks Oracle to return the new ROWID.
		return true;
	}

}
