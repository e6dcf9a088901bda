package oracle.dbtools.raptor.controls.grid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import oracle.javatools.util.ModelUtil;

/**
 * This class holds all the sql related information that is created and
 * can be modified in the ResultSetTableModel.
 */
public class RSTMSql {
	private static final Logger LOGGER = Logger.getLogger(RSTMSql.class.getName());

    /*==============================================================
     *
     * Member variables
     * 
     *============================================================*/        

    protected String _originalSql;
    
    /**
     * List of autofilters.
     */
    protected List<RaptorGridFilter> _filters;

    /**
     * Modified sql (cached).
     */
    protected String _modifiedSql = null;
    
    /**
     * Where clause filter
     */
    protected String _whereClauseFilter = null;
    
    /**
     * Table name - used in sql generation
     */
    protected String _tableName = null;
	

    /**
     * Constructor for the RSTMSql.</BR>
     * 
     * @param sql
     */
	public RSTMSql(String sql) {
		_originalSql = sql;
		_filters = new ArrayList<RaptorGridFilter>();
	}
	

	
	/**
	 * Getting SQL query itself with the Filter applied.
	 * @param sql
	 * @return SQL query, filtered according to the Filter.
	 */
	public String getModifiedSql(String sql) {
		
		// The where clause wraps innermost. Each enabled filter then wraps once more, in list
		// order. For example, "q" with where "x>1" and one filter on table T gives select * from
		// (select * from (q) WHERE x>1) T WHERE <filter>.
		StringBuilder sqlSb = new StringBuilder(sql);
		if (_whereClauseFilter != null && _whereClauseFilter.length() > 0) {
			sqlSb.insert(0,"select  * from (\n");
			sqlSb.append("\n ) ");
			sqlSb.append(" WHERE " + _whereClauseFilter);
		}

		for (int i=0; i<_filters.size(); i++) {
			RaptorGridFilter filter = _filters.get(i);

			if (filter.isEnabled()) {
				sqlSb.insert(0,"select  * from (\n");
				sqlSb.append("\n ) ");
				// The table name becomes the alias of the inline view, so a filter clause can
				// qualify its columns with it.
				if (ModelUtil.hasLength( _tableName )) {
					sqlSb.append(_tableName);
				}
				sqlSb.append(" WHERE " + filter.getFilterClause());
			}
		}

		// Caches whatever sql was passed in, so a later getModifiedSql() returns this result
		// rather than one built from _originalSql.
		_modifiedSql = sanitizeSql(sqlSb.toString());
		LOGGER.info("Modified SQL: " + _modifiedSql);
	    return _modifiedSql;
	}

	/**
	 * Getting SQL query itself with the Filter applied.
	 * 
	 * @return SQL query, filtered according to the Filter.
	 */
	public String getModifiedSql() {
		// Every setter that changes filters, the where clause or the table name clears this cache.
		if( _modifiedSql == null ) {
			return getModifiedSql(_originalSql);
		}
		return _modifiedSql;
	}
	


	/**
	 * Adds a Filter to this Model.
	 * @param filter
	 */
	public void addFilter(RaptorGridFilter filter) {
		// Keeps at most one filter per column index; a new filter replaces the old one.
		removeFilter(filter.getColumnModelIndex());
		_filters.add(filter);
		_modifiedSql = null;
	}
	

	/**
	 * Remove a Filter.
	 * @param filter
	 */
	public void removeFilter(RaptorGridFilter filter) {
		_filters.remove(filter);
		_modifiedSql = null;
	}

	
	/**
	 * Sanitize an SQL string.
	 * 
	 * @param sql SQL string.
	 * @return Formatted SQL string.
	 */
	public static String sanitizeSql(String sql){
		// sql must not be null. Drops the last ";" unless the text ends in END;. For example,
		// "select 1 from dual ;" becomes "select 1 from dual " with its inner space kept.
		String trimmedSql = sql.trim();
		String trimmedUpper = trimmedSql.toUpperCase();
		// if the last characters of the sql is ; then trim it
		// but only if the last word is not END;
		if (trimmedSql.endsWith(";") && !trimmedUpper.endsWith("END;")){
			trimmedSql = trimmedSql.substring(0, trimmedSql.lastIndexOf(";"));
		}
		return trimmedSql;
	}
	
	/**
	 * Get a Filter by its column index.
	 * @param colIndex
	 */
	public RaptorGridFilter getFilter(int colIndex) {
		for (RaptorGridFilter filter : _filters) {
			if (filter.getColumnModelIndex() == colIndex) {
				return filter;
			}
		}
		return null;
	}
	
	
	/**
	 * Remove a Filter by its column index.
	 * @param colIndex
	 */
	public void removeFilter(int colIndex) {
		for (RaptorGridFilter filter : _filters) {
			if (filter.getColumnModelIndex() == colIndex) {
				_filters.remove(filter);
			    _modifiedSql = null;
				// Leaving the loop right after the removal avoids a
				// ConcurrentModificationException from the iterator.
				break;
			}
		}
	}
	
	
	/**
	 * Enable/disable a Filter by its column index.
	 * @param colIndex
	 */
	public void enableFilter(int colIndex, boolean enabled) {
		RaptorGridFilter filter = getFilter(colIndex);
		if (filter != null) {
			filter.setEnabled(enabled);
		    _modifiedSql = null;
		}
	}

	
	/**
	 * Gets list of all Filters
	 * @return List of Filters
	 */	
	public List<RaptorGridFilter> getAllFilters() {

		// Callers get a read-only view and must use the add and remove methods.
		return Collections.unmodifiableList(_filters);
	}
	
	
	/**
	 * Removes all Filters for this Model.
	 */
	public void removeAllFilters() {
		_filters.clear();	   
	    _modifiedSql = null;		   
	}
	
	
	/**
	 * Get Where Clause Filter.  
	 */
	public String getWhereClauseFilter() {
	    return _whereClauseFilter;
	}
	
	
	/**
	 * Set Where Clause Filter.  You can enter any condition that you would use in an 'where' statement.
	 * @param whereClause
	 */
	public void setWhereClauseFilter(String whereClause) {
		this._whereClauseFilter = whereClause;
		_modifiedSql = null;
	}
	
	
	/**
	 * Allows the "tablename" to be set
	 * 
	 * This is used ONLY when an auto-filter is applied to a column.  In this case the
	 * the table name is used to disambiguate the column name as the table prefix.
	 * 
	 * @param tableName
	 */
	public void setTableName(String tableName) {
		this._tableName = tableName;
		_modifiedSql = null;
	}


}
