package oracle.dbtools.raptor.javafx.query;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.util.Logger;

/**
 * A query whose first result row, as column label to value, is bound to its targets.
 *
 * @param <T> the type of the targets
 */
public abstract class FxSingleRowQuery<T> extends FxQuery<Map<String, Object>, T>
{
	private final String query;

	/**
	 * @param query
	 *            the SQL text
	 * @param fqConnectionName
	 *            the connection the query runs on
	 */
	public FxSingleRowQuery( String query , String fqConnectionName )
	{
		super( fqConnectionName );
		this.query = query;
	}

	/**
	 * The first row of the result; an empty map when there is no connection, no row or an error.
	 */
	@Override
	protected Map<String, Object> executeQueryImpl()
	{
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		DBUtil dbUtil = getDBUtil();
		if ( dbUtil == null )
		{
			return row;
		}
		ResultSet rs = dbUtil.executeOracleQuery( query , Collections.emptyMap() );
		if ( rs != null )
		{
			try
			{
				if ( rs.next() )
				{
					ResultSetMetaData md = rs.getMetaData();
					for ( int i = 1; i <= md.getColumnCount(); i++ )
					{
						row.put( md.getColumnLabel( i ) , rs.getObject( i ) );
					}
				}
			}
			catch ( SQLException e )
			{
				Logger.severe( getClass() , e );
			}
			finally
			{
				DBUtil.closeResultSet( rs );
			}
		}
		return row;
	}
}
