package oracle.dbtools.raptor.controls.grid;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.TabCol;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.newscriptrunner.MatchRecognizeUtil;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;

/**
 * <b>ResultSet-based Table Model</b> that provides:
 * <ul>
 * <li>Filtering (user can enter a 'where_clause')</li>
 * <li>Sorting</li>
 * <li>Multiple Sorting (user can enter an 'order_by_clause')</li>
 * </ul>
 */

public class OracleRSTModel extends ResultSetTableModel {
	
    @Override
	protected void init(String sql, String connectionName, List<?> binds, Map<String, ?> bindMap) { 
		super.init(sql, connectionName,binds,bindMap);
    }

	/**
	* @return SQL query itself with the Filter applied.
	*/
	@Override
	public String getModifiedSql(){
	   	// Same sort wrapping as OracleERSTM, but without disambiguation columns or no_parallel
	   	// hints.
	   	if (_sql == null)
    		return null;
	   	StringBuilder sqlSb = new StringBuilder(_rstmsql.getModifiedSql());
		String	sortString = getSortString();
		
		//using saved settings first time load
		//TODO look at making sure we clear the saved settings if sort $ not last sort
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
			sqlSb.insert(0,"select * from (\n");
			sqlSb.append("\n ) sub1 order by ");
			sqlSb.append(sortString);
		}
	    return RSTMSql.sanitizeSql(sqlSb.toString());
	}

	/**
	 * Prepares a statement for a re-query of this model. Subclasses that require a 
	 * specialised Connection setup may redefine this method to do what they need.
	 * @return a new PreparedStatement
	 */
	@Override
	protected PreparedStatement prepareStatement() throws SQLException, DBException {
		PreparedStatement ps = null;
		String sql = getModifiedSql();
		// Returns null when the SQL is empty or there is no connection.
		if (ModelUtil.hasLength(sql) && getConnection() != null) {
			MatchRecognizeUtil mru = new MatchRecognizeUtil(sql);
			//MATCH_RECOGNIZE statements may be rewritten before they are prepared
			if(!mru.isAltered()){
				ps = (OraclePreparedStatement) getConnection().prepareStatement(sql);
				setEscapeProcessing(ps, sql);
			} else {
				// The rewritten text is what gets prepared. The bind map below is still matched
				// against the unrewritten sql.
				ps = (OraclePreparedStatement) getConnection().prepareStatement(mru.getOutputText());
				try{
					//Lets turn on escape processing
					//if possible
				    ps.setEscapeProcessing(true);
				} catch (SQLFeatureNotSupportedException sqlfe){

				}
			}
			if(getBindList() != null && getBindList().size() > 0){
				DBUtil.bind(ps, getBindList());
			} else if (getBindMap() != null && getBindMap().size() > 0){
				DBUtil.bind(sql, ps, getBindMap());
			}
		}
		return ps;
	}
	
    /**
     * Turns escape processing off unless the sql has a '?' 
     * after the '{' that follows a PATTERN keyword.
     * @param stmt statement whose escape processing is set
     * @param modifiedSql sql to be separated to words
     */
    private void setEscapeProcessing(PreparedStatement stmt, String modifiedSql) throws SQLException{
        // need to find the PATTERN ( 
        // Patterns can contain math and comparison operators.
        List<LexerToken> arr  = LexerToken.parse(modifiedSql);
        boolean foundPattern = false;
        boolean foundStartPatternDefinition = false;
        boolean foundPlaceHolder = false;
        for (LexerToken lexerToken : arr) {
            if (!foundPattern) {
                if ("PATTERN".equalsIgnoreCase(lexerToken.content)) {
                    foundPattern = true;
                    continue;
                }
            } else if (!foundStartPatternDefinition) {
                if ("{".equals(lexerToken.content)) {
                    foundStartPatternDefinition = true;
                    continue;
                }
            } else if (!foundPlaceHolder) {
                if ("?".equals(lexerToken.content)) {
                    foundPlaceHolder = true;
                    break;
                }
            }            
        }
        if (!foundPlaceHolder) {
            stmt.setEscapeProcessing(false);
        }
    }

    
	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.controls.grid.ResultSetTableModel#isColumnSortable(int)
	 */
    @Override
	public boolean isColumnSortable(int col){
    	boolean res = super.isColumnSortable(col);
    	if(res){

    		// For these types, sortability depends on the connection type details. Having no
    		// connection or no details means not sortable.
    		switch(getColumnSqlType(col)){
            
            // whether the following types are sortable depends
            // on the connection type
            case OracleTypes.BFILE:
            case OracleTypes.CURSOR:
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
            case OracleTypes.OPAQUE:
            case OracleTypes.JAVA_STRUCT:
            case Types.NCLOB:
				Connection connection=null;
				try {
        			connection = getConnection();
        		} catch (DBException e) {
        			return false;
        		}
        		if(connection == null){
        			return false;
        		}
				
				ConnectionTypeDetails typeDetails = ConnectionTypeDetails.getTypeDetails(getConnectionName(), connection);
		    	if(typeDetails != null){
		    		return typeDetails.isColumnTypeSortable(getColumnSqlType(col));
	    		} else {
	    			return false;
	    		}
			default:
			 	break;   
    		}
    	}
    	return res;
    }

	public boolean isSortable() {
		return true;
	}
	
	@Override
	protected void handleFetchNextSQLException(SQLException e, IRaptorTaskProgressUpdater taskProgressUpdater) throws ExecutionException {
	    // Skipped for cancelled tasks. ORA-00918 with active filters is replaced by a message
	    // naming the first duplicated original column, and the original error is chained as its
	    // cause.
	    if (taskProgressUpdater == null || !taskProgressUpdater.getDescriptor().isCancelled()) {
			if(_rstmsql.getAllFilters().size() > 0){
				if(e.getErrorCode() == 918){
					//duplicate columns with autofilter - disambiguate required
					Hashtable<String, ResultSetGridColumn> colsInUse = new Hashtable<String, ResultSetGridColumn>();
					for(int i = 0; i < gridColumns.size(); i++){
						ResultSetGridColumn col = gridColumns.get(i);
						if(!colsInUse.containsKey(col.getOriginal())){
							colsInUse.put(col.getOriginal(), col);
						} else {
							e = new SQLException(MessageFormat.format(RSTableMessages.getString("OracleRSTModel.1"), col.getOriginal()), e.getSQLState(), e.getErrorCode(), e);
							break;
						}
					}
				}
			}
		}
		super.handleFetchNextSQLException(e, taskProgressUpdater);
	
	}
}
