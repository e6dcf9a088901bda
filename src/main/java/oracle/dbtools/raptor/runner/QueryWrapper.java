package oracle.dbtools.raptor.runner;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Static instance class that provides a unified wrapper for
 * accessing queries.  This allows us to switch between
 * source.xml and x10source.xml as needed given the connection
 * being executed against.
 *
 */
abstract class QueryWrapper {

	/**
	 * Two query sets, one for Oracle connections and one for TimesTen connections.
	 */
	private static final QueryXMLSupport ORACLE_QUERIES;
	private static final QueryXMLSupport X10_QUERIES;
	/**
	 * Weak keys let an entry go once its connection is no longer referenced elsewhere.
	 */
	private static final Map<Connection,WeakReference<QueryWrapper>> WRAPPERS;

	static {
		String qfile = "/oracle/dbtools/raptor/runner/source.xml";
		String xfile = "/oracle/dbtools/raptor/runner/x10source.xml";
	
		ClassLoader cl = QueryWrapper.class.getClassLoader();
		
		ORACLE_QUERIES = QueryXMLSupport.getQueryXMLSupport(new MetaResource(cl,qfile));
		X10_QUERIES = QueryXMLSupport.getQueryXMLSupport(new MetaResource(cl,xfile));
		WRAPPERS = new WeakHashMap<Connection,WeakReference<QueryWrapper>>();
	}
	
	/**
	 * Look up a QueryWrapper object for the given connection.
	 * 
	 * @param conn the connection
	 * @return QueryWrapper, either an Oracle or X10 version, depending on the connection
	 */
	public static QueryWrapper getQueryWrapper(Connection conn){
		// One wrapper per connection. A connection that is neither Oracle nor TimesTen raises
		// IllegalArgumentException and is not cached.
		WeakReference<QueryWrapper> ref = WRAPPERS.get(conn);
		QueryWrapper wrapper = ref == null ? null : ref.get();
		if(wrapper == null){
		    if(Connections.getInstance().isOracle(conn)) {
		        wrapper = new OracleQueryWrapper(conn);
		    }else if(Connections.getInstance().isTimesTen(conn)){
		        wrapper = new X10QueryWrapper(conn);
		    }else{
		        //shouldn't get here
		        throw new IllegalArgumentException("Unknown connections class: " + conn.getClass());
		    }
		    WRAPPERS.put(conn,new WeakReference<QueryWrapper>(wrapper));
		}
		return wrapper;
	}
	
	/**
	 * For static code.  Looks up a query in the given query set
	 * for the connection.
	 * 
	 * @param queries the query set to search
	 * @param key query key
	 * @param conn connection
	 * @return the correct query for the connection
	 */
	protected final static Query getQuery(QueryXMLSupport queries, String key, Connection conn){
		return queries.getQuery(key,conn);
	}
	
	
	private static class OracleQueryWrapper extends QueryWrapper {
		OracleQueryWrapper(Connection conn){
			super(conn);
		}
		
		@Override
		protected Query findQuery(String key){
			return ORACLE_QUERIES.getQuery(key,mConn);
		}
	}
	
	private static class X10QueryWrapper extends QueryWrapper {
		X10QueryWrapper(Connection conn){
			super(conn);
		}
		@Override
		protected Query findQuery(String key){
			// Keys absent from the TimesTen set fall back to the Oracle set.
			Query q = X10_QUERIES.getQuery(key,mConn);
			if(q == null){
				//if not in x10source, use oracle
				q = ORACLE_QUERIES.getQuery(key,mConn);
			}
			return q;
		}
	}

	/**
	 *private constuctor
	 * @param conn
	 */
	private QueryWrapper(Connection conn){
		mConn = conn;
	}
	
	protected final Connection mConn;
	private final Map<String,Query> m_queries = new HashMap<String,Query>();

	/**
	 * instance method for getting a query
	 * 
	 * @param key key
	 * @return a query
	 */
	public Query getQuery(String key){
		 // Results are cached per key. A null result is stored too, but it reads back as a miss,
		 // so missing keys are looked up every time.
		 Query q =  m_queries.get(key);
		 if(q == null) {
	        q = findQuery(key);
	        m_queries.put(key,q);
		 }
		 return q;
	}
	
	protected abstract Query findQuery(String key);
}
