package oracle.dbtools.raptor.controls.grid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.dbtools.app.SqlRecognizer;
import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.TabCol;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.util.Logger;
import oracle.javatools.db.DBException;

/**
 * <b>Editable ResultSet-based Table Model</b> for
 * Oracle databases that provides:
 * <ul>
 * <li>Filtering (user can enter a 'where_clause')</li>
 * <li>Sorting</li>
 * <li>Multiple Sorting (user can enter an 'order_by_clause')</li>
 * </ul>
 */
public class OracleERSTM extends EditableResultSetTableModel {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Set to TRUE when the object represented by the result set is identified as an external table.
	 */
	protected boolean _isExternalTable;
	
	/**
	 * Set to TRUE when the object represented by the result set is identified as a view.
	 */
	private boolean _isView;
	
	/**
	 * Set to TRUE when the view represented by the result set is identified as editable and FALSE otherwise.
	 * Initialized to TRUE so that when this object represents a table its value indicates that it is editable.
	 */
	private boolean _isEditableView = true;
	
	/**
	 * Allows the ROWID and ROWSCN columns to be disabled.
	 */
	public static final String NO_DATA_INTEGRITY_COLS = "NO_DATA_INTEGRITY_COLS";

	/**
	 * Initialization flag. TRUE when this object has been fully initialized and FALSE otherwise.
	 */
	private boolean _initialized;
	
	/**
	 * Name of the grid query retrieving the list of column names in a view that are editable.
	 */
	protected static final String EDITABLE_VIEW_COLS_SQL = "editable_view_cols";
	
	/**
	 * Name of the grid query retrieving the list of column names in a table that are editable.
	 */
	protected static final String EDITABLE_TABLE_COLS_SQL = "editable_table_cols";
	
	/**
	 * Name of the grid query retrieving the list of column names in a view that are insertable.
	 */
	protected static final String INSERTABLE_VIEW_COLS_SQL = "insertable_view_cols";
	
	/**
	 * List of column names in a view that are insertable
	 */
	private List<String> _insertableColNames;
	
	@Override
	protected void init(String sql, String connectionName, List<?> binds, Map<String, ?> bindMap, DBObject dbObject) {
		super.init(sql, connectionName, binds, bindMap, dbObject);
		initialize(false);
	}
	
	/**
	 * Runs once from init with false and again from openResultSet with true, and stores that
	 * argument in _initialized at the end. If no connection is available, the type checks are
	 * skipped, but NO_DATA_INTEGRITY_COLS below still applies.
	 */
	private void initialize(boolean initialized){
       Connection conn = null;
       try {
           conn = getConnection();
       } catch (DBException e) {
           Logger.ignore(getClass(), e);
       }
       if (conn != null){
           DBUtil dbu = DBUtil.getInstance(conn);
           Version dbVersion = RaptorVersionTracker.getDbVersion(conn);
           Version v8 = new Version("8.0"); 
           Version v102 = new Version("10.2");
           // Runs only when the database is newer than 8.0, because compareTo is negative when v8
           // sorts first.
           if (v8.compareTo(dbVersion)< 0) {
        	   _isExternalTable = isExternalTable();
           }
           // ROWID and SCN columns are only added for a plain object grid: one with no query
           // object and no IDPROJECT bind. Every other case turns both off in the else branch.
           if (_queryObj == null && (getBindMap() == null || (getBindMap() != null && !getBindMap().containsKey("IDPROJECT")))) {
        	   _addRowScnColumn = Preference_USE_SCN;
        	   if (_isExternalTable) {
        		   _addRowIdColumn = false;
        		   _addRowScnColumn = false;
        	   }
        	   //SCN is not used before 10.2
        	   if (v102.compareTo(dbVersion)> 0) {
	        	   _addRowScnColumn = false;
	           }
	           if (_dbObject != null) {
				   //views are editable only when they have updatable columns and a selectable ROWID
				   if ("VIEW".equals(_dbObject.getObjectType())) {
	        		   _isView = true;
		        	   _addRowScnColumn = false;
		        	   //1446 is ora-01446 which is cannot select ROWID from, or sample, a view without a key-preserved table
		        	   String editableView = dbu.executeOracleReturnOneCol(String.format("select   NULLIF((select count(1) from all_updatable_columns where owner = '%s' and table_name = '%s' and (insertable = 'YES' or updatable = 'YES')),0),  (select rowid from %s.%s where rownum = 1) from dual", removeDoubleQuote(_schemaName), removeDoubleQuote(_tablename), DBUtil.addDoubleQuote(removeDoubleQuote(_schemaName)),DBUtil.addDoubleQuote(removeDoubleQuote(_tablename))), null);
		        	   SQLException re = dbu.getLastException();
		        	   if (re != null) {
		        		   // ORA-01446 is an expected outcome for such views and is not logged;
		        		   // any other error is logged.
		        		   if (1446 != re.getErrorCode()) {
		        			   Logger.severe(getClass(), re);
		        		   }
		        	   } 
		        	   // A view counts as editable only if the query returned a value. The ROWID
		        	   // column follows that same result.
		        	   _isEditableView = null != editableView;
		        	   _addRowIdColumn = _isEditableView;
	        	   }
	        	   //hierarchies have no updateable capability.
	        	   if ("HIERARCHY".equals(_dbObject.getObjectType())) {
	        		   _addRowScnColumn = false;
	        		   _addRowIdColumn = false;
	        		   // Presetting empty lists means the lazy getters never query the dictionary
	        		   // for a hierarchy, so it is never editable.
	        		   _editableColNames = Collections.<String>emptyList();
	        		   _insertableColNames = Collections.<String>emptyList();
	        	   }
	           }
           } else {
        	   _addRowIdColumn = false;
    		   _addRowScnColumn = false;
           }
           // Fills the editable-column cache while the connection is known to be open.
           getEditableColumnNames();
       }
       // Overrides every earlier decision, and applies even when no connection was obtained.
       if (_bindMap != null && _bindMap.containsKey(NO_DATA_INTEGRITY_COLS)) {
    	   _addRowIdColumn = false;
    	   _addRowScnColumn = false;
       }
       _initialized = initialized;
	}
	
    /**
     * Returns TRUE if this object represents an external table. A table is determined to be an external table when it is listed in the all_external_tables view.
     * @return TRUE if this object represents an external table and FALSE otherwise.
     */
    protected boolean isExternalTable() {
    	// NULLIF maps a zero count to NULL, so a null result means the table is not listed as
    	// external. The quotes are stripped from the names before they are placed in the literals.
    	String externalTablesSql = String.format("select   NULLIF((select count(1) from all_external_tables where owner = '%s' and table_name = '%s'),0)from dual", removeDoubleQuote(_schemaName), removeDoubleQuote(_tablename));
    	DBUtil dbu = DBUtil.getInstance(getConnectionName());
    	String res = dbu.executeOracleReturnOneCol(externalTablesSql, null);
    	SQLException re = dbu.getLastException();
    	if (re != null) {
    		 Logger.severe(getClass(), re);
    	}
    	return res != null;
    }
    
    @Override
	protected ResultSet openResultSet() throws SQLException, DBException {
    	// closeModel clears _initialized, so the next open repeats the type checks.
    	if (!_initialized) {
        	initialize(true);
        }
		_rs = super.openResultSet();
        return _rs;
	}

	/**
	 * Drops the first and last character only when the name starts with a double quote. For
	 * example, "\"Emp\"" becomes "Emp" and "EMP" is returned unchanged.
	 */
	private String removeDoubleQuote(String schemaName) {
 		String res = schemaName;
 		if (schemaName != null && schemaName.startsWith("\"")) {
 			res = schemaName.substring(1, schemaName.length() - 1);
 		}
 		return res;
 	}

	@Override
	public boolean isCellEditorEditable(int row, int column) {
		// New rows in a view are checked against the insertable list instead. The external-table
		// check does not apply on this path.
		if (_isView && getRowModel(row).isNew()) {
			return getInsertableColumnNames().contains(getColumnName(column));
		} else {
			return !_isExternalTable && super.isCellEditorEditable(row, column);
		}
	}

	/**
	 * Returns a list of names for the columns in the query represented by this object that can be edited.
	 * @return a list of names for the columns in the query represented by this object that can be edited. An empty list if none are editable.
	 */
	private List<String> getEditableColumnNames() {
		if (null == _editableColNames) {
			// The list is cached after the first call. A query that fails caches an empty list,
			// which makes isEditable false until the field is reset.
			_editableColNames = getColumnNames(_isView ? EDITABLE_VIEW_COLS_SQL : EDITABLE_TABLE_COLS_SQL, _editableColNames);
		}
		return _editableColNames;
	}
	
	/**
	 * Returns a XML based Query object from the 
	 * GridQueries xml.
	 * @param queryName name of the query in the GridQueries xml
	 * @param connection The connection being used to decode the query
	 * @return The query to be used
	 */
	protected Query getGridQuery(String queryName, Connection connection) {
		QueryXMLSupport quXML = QueryXMLSupport.getQueryXMLSupport(
		    new MetaResource(getClass().getClassLoader(), "/oracle/dbtools/raptor/controls/grid/GridQueries.xml"));
		return quXML.getQuery(queryName, connection);
	}
	
	/**
	 * Returns a list of names for the columns in the view represented by this object that can be inserted.
	 * @return a list of names for the columns in the view represented by this object that can be inserted. An empty list if none are insertable.
	 */
	private List<String> getInsertableColumnNames() {
		if (null == _insertableColNames) {
			_insertableColNames = getColumnNames(INSERTABLE_VIEW_COLS_SQL, _insertableColNames);
		}
		return _insertableColNames;
	}
	
	/**
	 * Executes the query cached under the specified name and returns a list of 
	 * names of the columns included in it.
	 * @return a list of 
	 * names of the columns included in it.
	 */
	private List<String> getColumnNames(String cachedQueryName, List<String> columnNamesList) {
		// Never returns null. Errors are logged, and whatever rows were read before the error are
		// kept. The query runs while holding the connection lock from LockManager.
		if(columnNamesList == null){
			final ArrayList<String> colNamesList = new ArrayList<String>();
			try {
				final Connection conn = getConnection();
				final String query = getGriXMLQuery(cachedQueryName, conn).getSql();
				LockManager.executeWithLock(conn, new Callable<Void> () {
			          public Void call(){
			        	  ResultSet rs = null;
			        	  try {
			        		  // With a DBObject, its dictionary supplies the binds. Otherwise
			        		  // upper-cased table and schema names are bound as OBJECT_NAME and
			        		  // OBJECT_OWNER. With neither, the list stays empty.
			        		  if (_dbObject != null){
			        			  rs = DBUtil.getInstance(conn).executeQuery(query, getDBObject().getDictionary());
			        		  } else if (_tablename != null && _schemaName != null){
			        					Map<String, String> bMap = new HashMap<String, String>();
			        					String tableName = _tablename.toUpperCase();
			        					String schemaName = _schemaName.toUpperCase();
			        					bMap.put("OBJECT_NAME", tableName);
			        					bMap.put("OBJECT_OWNER", schemaName);
			        					rs = DBUtil.getInstance(conn).executeQuery(query, bMap);
			        		  }
			        		  if(rs != null){
				                while(rs.next()){
				                	colNamesList.add(rs.getString(1));
				                }
			        		  }
			            } catch (SQLException sqle){
			                Logger.severe(getClass(), sqle);
			            } finally {
			                DBUtil.closeResultSet(rs);
			            }
			            return null;
			          }
				});
			} catch (Exception e){
				Logger.severe(getClass(), e);
			} 
			columnNamesList = colNamesList;
		}
		return columnNamesList;
	}

	/**
	 * Return TRUE if the table/cursor represented by this object is editable. The table/cursor is editable if the representated object is NOT an external table,
     * NOT a non-editable view and has at least one editable column.  
	 * @return TRUE if the cursor is NOT readonly and FALSE otherwise.
	 */
	@Override
	public boolean isEditable() {
		// Also false when no editable column was found, which includes the case where the column
		// query failed.
		return isOracle() && !_isExternalTable && _isEditableView && !getEditableColumnNames().isEmpty();
	}
	
    /** 
	 * Closes the model and resets the view and initialization state.
	 */
	@Override
	public void closeModel() {
		// Resets the view flag to its table default before the superclass closes. Clearing
		// _initialized afterwards makes the next openResultSet reinitialize.
		_isEditableView = true;
		super.closeModel();
		_initialized = false;
	}

	/**
	 * Getting SQL query that will be used against the ResultSet.
	 * @return SQL
	 */
	@Override
	public String getModifiedSql() {
		return getModifiedSql(false);
	}
	
	/**
	 * Get modified SQL with or without DISAMBIGUATION.
	 * @param disambiguate TRUE is run disambiguation false no disambiguation
	 * @return the filtered and sorted SQL query, disambiguated if requested.
	 */
	public String getModifiedSql(boolean disambiguate) {
		if (_sql == null)
			return null;
		StringBuilder sqlSb = new StringBuilder();
		boolean runDisambiguate = disambiguate;
		// The expanded SQL is built once and kept in _expandedSql. Later calls rebuild the filters
		// around it through getModifiedSql(_expandedSql).
		if(disambiguate&&(_expandedSql ==null)){
			try {
				if (!Connections.getInstance().isOracle(getConnectionName()))
					runDisambiguate = false;
				if (runDisambiguate) {
					TabCol tc = null;
					tc = new TabCol(getConnectionName());
					_rstmsql.setTableName(_tablename);
					String [] addCols = null;  // default 
					if(_addRowIdColumn && _addRowScnColumn){
						// Index 0 of DATA_INTEGRITY_COLS goes with the ROWID flag and index 1 with
						// the SCN flag, so the order of addCols follows the flags.
						addCols = new String[]{DATA_INTEGRITY_COLS.get(0), DATA_INTEGRITY_COLS.get(1)};
					} else if (_addRowIdColumn) {
						addCols = new String[]{DATA_INTEGRITY_COLS.get(0)};
					} else if (_addRowScnColumn) {
						addCols = new String[]{DATA_INTEGRITY_COLS.get(1)};
					}
					if (addCols != null) {
						ArrayList<TabCol.Column> ownTabCol = tc.fetchColumns(_rstmsql.getModifiedSql(),false);
						sqlSb = new StringBuilder(tc.disambiguate(ownTabCol,addCols));
						_expandedSql = sqlSb.toString();
					} else {
						sqlSb.append(_rstmsql.getModifiedSql());
					}
				} else {
					sqlSb.append(_rstmsql.getModifiedSql());
				}
			}catch (Exception e) {
				sqlSb.append(_rstmsql.getModifiedSql());
			}
		} else if (_expandedSql !=null){
			sqlSb.append(_rstmsql.getModifiedSql(_expandedSql));
		} else {
    		sqlSb.append(_rstmsql.getModifiedSql());
		}
		String	sortString = getSortString();
		
	   	
		//using saved settings first time load
		//todo look at making sure we clear the saved settings if sort $ not last sort
		if(this._autoApplyPersistedSort && sortString==null && this._rs==null){
	   		
	   		RaptorGridPersistedSettings persistedSettings = RaptorGridPersistedSettings.loadPersistedSettings(getModelUniqueName());
	   		
	   		Integer sortIndex = null;
	   		if (persistedSettings != null) {
	   			ArrayList<String> sortClausesFromSettings = persistedSettings.getSortClauses();
	   			if(sortClausesFromSettings!=null && sortClausesFromSettings.size()>0){
					String someClause = sortClausesFromSettings.get(0);
					if(someClause!=null && !someClause.equals("")){
						sortString = someClause;
					}
	   			}
	   		}
		}
		
		if (sortString != null && sortString.trim().length() > 0) {
			
			//check for duplicate columns
			if (hasDuplicateColumnNames()) {
				try{
				if (Connections.getInstance().isOracle(getConnectionName())){
					TabCol tc = new TabCol(getConnectionName());
					ArrayList<TabCol.Column> ownTabCol = tc.fetchColumns(sqlSb.toString());
					sqlSb = new StringBuilder(tc.disambiguate(ownTabCol));
				}
				}catch (Exception e) {
					//ignore
				}
			}
			// For example, "select a from t" with sort "a desc" becomes "select * from (\nselect a
			// from t\n ) sub1 order by a desc".
			sqlSb.insert(0,"select * from (\n");
			sqlSb.append("\n ) sub1 order by ");
			sqlSb.append(sortString);
		}
	    // Sanitizing first trims the text, so the hint is inserted right after the leading SELECT
	    // keyword.
	    return NO_PARALLEL(RSTMSql.sanitizeSql(sqlSb.toString()));
	}
	
	/**
	 * Adds a no_parallel hint for every table of a SELECT statement.
	 */
	private static String NO_PARALLEL(String sql) {
		List<LexerToken> tokens = LexerToken.parse(sql);
		if (tokens.isEmpty()) {
			return sql;
		}
		for (Iterator<LexerToken> iterator = tokens.iterator(); iterator
				.hasNext();) {
			LexerToken token = iterator.next();
			if ( !"SELECT".equals(token.content.toUpperCase())){
				return sql;
			}
			// Only the first token is examined.
			break;
		}
		List<String> tables = SqlRecognizer.getTables(sql);
		StringBuilder fragment = new StringBuilder();
		fragment.append("/*+ ");
		for (Iterator<String> iterator = tables.iterator(); iterator.hasNext();) {
			String istring = iterator.next();
			int i = istring.lastIndexOf(' ');
			if (0<i){
				istring = istring.substring(i+1);
			}
			int i1 = istring.lastIndexOf('.');
			if (0<i1){
				istring = istring.substring(i1+1);
			}
			fragment.append("no_parallel(" + istring + ") ");
		}
		fragment.append("*/");
		return sql.substring(0,"SELECT".length())+" "+fragment.toString()+ " " +sql.substring("SELECT".length()+0);
	}
	/**
	 * Prepares a statement for a re-query of this model. 
	 * Subclasses that require a 
	 * specialised Connection setup may redefine this method to do what they need.
	 * @return a new PreparedStatement
	 */
	@Override
	protected PreparedStatement prepareStatement() throws SQLException, DBException {
		PreparedStatement ps = null;
		// Passes true so that ROWID and SCN columns can be added. Returns null when the SQL is
		// empty.
		String sql = getModifiedSql(true);
		if (ModelUtil.hasLength(sql)) {
			ps = 
			getConnection().prepareStatement(sql);
			boolean bound = false;
			try {
				// Escape processing is off so that braces in the SQL reach the server as written.
				ps.setEscapeProcessing(false);
				// A positional bind list takes precedence over the bind map.
				if(getBindList() != null && getBindList().size() > 0){
					DBUtil.bind(ps, getBindList());
				} else if (getBindMap() != null && getBindMap().size() > 0){
					DBUtil.bind(sql, ps, getBindMap());
				}
				bound = true;
			} finally {
				if (!bound) {
					try {
						ps.close();
					} catch (SQLException e) {
						Logger.ignore(getClass(), e);
					}
				}
			}
		}
		return ps;
	}

	/**
	 * Returning ROWID is not allowed for a view that has an enabled INSTEAD OF INSERT trigger.
	 * @return TRUE if returning ROWID is allowed and FALSE otherwise.
	 */
	@Override
	protected boolean isReturningRowidAllowed() {
		if (_isView) {
			// NULLIF yields NULL when no enabled INSTEAD OF INSERT trigger exists, and only then
			// is returning ROWID allowed. Tables always allow it.
			String insteadOfTriggerSql = String.format("select   NULLIF((select count(1) from all_triggers where table_owner = '%s' and table_name = '%s' and trigger_type = 'INSTEAD OF' and triggering_event = 'INSERT' and status = 'ENABLED'),0) from dual", removeDoubleQuote(_schemaName), removeDoubleQuote(_tablename));
			return null == DBUtil.getInstance(getConnectionName()).executeOracleReturnOneCol(insteadOfTriggerSql, null);
        } else {
        	return true;
        }
	}
	
	public static void main(String[] args) {
		System.out.println(NO_PARALLEL(RSTMSql.sanitizeSql("select \n    e.LAST_NAME , DEPARTMENT_NAME\nfrom EMPLOYEES e , DEPARTMENTS \nwhere  e.DEPARTMENT_ID = DEPARTMENT_ID;")));
	}

}
