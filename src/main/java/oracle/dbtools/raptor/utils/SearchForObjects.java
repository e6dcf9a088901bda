/*
 * Runs as a cancellable background task that searches one connection's data dictionary for objects
 * whose names match a filter, returning a navigator URL for each. doWork builds one SQL union of
 * dictionary objects and database links, with queue tables and materialized view logs added in
 * some cases, filtered by name, owner and optional types. It then walks the result set under the
 * connection lock. setFilter and setTypes must be called before the task runs to take effect, and
 * cancel sets a flag that the row loop checks.
 */
package oracle.dbtools.raptor.utils;

import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.VersionTracker;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

public abstract class SearchForObjects extends RaptorTask<ArrayList<URL>> {
	/**
	 * Set by cancel and read between rows in doWork; once true, no more URLs are added.
	 */
	protected boolean _isCanceled = false;
    private String _filter;
    private String _connName;
    private Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Colon-separated object types, with underscores standing for spaces, or null for all types.
	 */
	private String _types;

    public SearchForObjects(String connName, String extraConn, String filter) {
		super(ControlsArb.getString("SearchForObjects.1"), true, IRaptorTaskRunMode.MODAL_OPTIONAL);
		_filter = filter;
		_connName = connName;
	}
    @Override
    public boolean cancel() {
        _isCanceled = true;
        return super.cancel();
    }    
	/**
	 * Get the objects
	 */
	@Override
	public ArrayList<URL> doWork() {
		ArrayList<URL> result = new ArrayList<URL>();

        HashMap binds = new HashMap();
		binds.put("OWNER","SYS");
        binds.put("OBJECT_NAME","DBA_OBJECTS");

		DBUtil db = DBUtil.getInstance(_connName);
		// Both probes return a count as a string. The first chooses DBA_OBJECTS when it is visible
		// and ALL_OBJECTS otherwise; the second is compared with "1" later to decide whether
		// recycle bin names are filtered out.
		String check = db.executeOracleReturnOneCol("select count(1) from sys.all_objects where owner = :OWNER and object_name = :OBJECT_NAME",binds);
        
		binds.clear();
        binds.put("OBJECT_NAME","RECYCLEBIN");
		String check1 = db.executeOracleReturnOneCol("select count(1) from sys.all_objects where object_name = :OBJECT_NAME",binds);
        
		StringBuilder sqlall = new StringBuilder(" select object_name,owner,object_type from ");
        StringBuilder sqlall1 = new StringBuilder("select db_link object_name ,owner,'DATABASE LINK' object_type from ");
        
		if (check.equals("0")){
            sqlall.append(" sys.all_objects o");
		}else{
			sqlall.append(" sys.dba_objects o");
        }
        sqlall1.append(" sys.all_db_links");
		
		binds.clear();
		try {
            // a filter of the form /regex/ or /regex/i is matched as a regular expression
            if (VersionTracker.checkVersion(db.getConnectionIdentifier(), null, DBUtil.ORACLE10g_VERSION) &&
                    _filter.length() > 2 && _filter.startsWith("/") && ((_filter.endsWith("/") || _filter.substring(_filter.length()-2,_filter.length()-1).startsWith("/")))){
                // "/emp/" binds "emp"; "/emp/i" binds "emp" and matches case-insensitively. Both
                // are matched against OWNER.OBJECT_NAME (OWNER.DB_LINK for links).
                String filter = null;
                // Only a trailing i picks the cut: substring(1, length-2) strips /i and
                // substring(1, length-1) strips the closing /.
                if (_filter.endsWith("i")) {
                    sqlall.append(" where REGEXP_LIKE(owner || '.'|| object_name,:NAME,'i') ");
                    sqlall1.append(" where REGEXP_LIKE(owner || '.'|| db_link,:NAME,'i') ");
                    filter = _filter.substring(1,_filter.length()-2);
                } else {
                    sqlall.append(" where REGEXP_LIKE(owner || '.'|| object_name,:NAME) ");
                    sqlall1.append(" where REGEXP_LIKE(owner || '.'|| db_link,:NAME) ");
                    filter = _filter.substring(1,_filter.length()-1);                    
                }
                binds.put("NAME",filter);
                logger.info("Using regex:"+filter);
			} else {
				// Non-regex filters: scott.emp binds OWNER SCOTT and NAME EMP; scott. or a.b.c
				// bind NAME %, since the split does not give exactly two parts; emp alone binds
				// NAME EMP%. A leading dot does not count as an owner separator.
				if (_filter.indexOf(".") > 0) {
					sqlall.append(" where owner like :OWNER");
	                sqlall1.append(" where owner like :OWNER");
					sqlall.append(" and object_name like :NAME");
	                sqlall.append(" and GENERATED = 'N' ");
	                sqlall1.append(" and db_link like :NAME");
					String tab[] = _filter.split("\\.");
					binds.put("OWNER", scrubBind(tab[0]));
					if (tab.length == 2)
						binds.put("NAME", scrubBind(tab[1]));
					else
						binds.put("NAME", "%");
				} else {
					sqlall.append(" where object_name like :NAME");   
	                sqlall1.append(" where db_link like :NAME"); 
					binds.put("NAME", scrubBind(_filter) + "%");
				}
	            // With the auto-wildcard setting another % is appended, so EMP% becomes EMP%% and
	            // a dotted EMP becomes EMP%.
	            if (DBConfig.getInstance().getBoolean("SEARCH_AUTO_WILDCARD")) binds.put("NAME", binds.get("NAME")+"%");
			}

            // Example: TABLE:MATERIALIZED_VIEW binds TYPE0 TABLE and TYPE1 MATERIALIZED VIEW and
            // appends in (:TYPE0,:TYPE1) to both branches. The link branch compares the constant
            // 'DATABASE LINK', so links appear only when that type is listed.
            if (_types != null) {
                String types[] = _types.split(":");
                sqlall.append(" and object_type in (");
                sqlall1.append(" and 'DATABASE LINK' in (");
				for (int x=0; x<types.length; x++) {
					binds.put("TYPE"+x, types[x].replace("_", " "));
					sqlall.append(":TYPE"+x); 
                    sqlall1.append(":TYPE"+x);
					if (x!=types.length-1) {
                        sqlall.append(",");
                        sqlall1.append(",");
                    }
				}
				sqlall.append(") ");
                sqlall1.append(") ");
			}
		} catch (NumberFormatException nfe) {
			logger.severe("Format number failed:"+nfe.getMessage());
		}

        // Queue tables are removed from the object branch here; they come back only through the
        // explicit queue table branch below.
        sqlall.append(" AND NOT EXISTS (SELECT 1 from all_queue_tables WHERE QUEUE_TABLE = o.object_name AND OWNER = o.owner) ");
        StringBuilder fsql = new StringBuilder("select * from ( ");
        fsql.append(sqlall.toString());
        fsql.append(" union ");
        fsql.append(sqlall1.toString());
        
        /* Add queue tables and materialized view logs */
        // These branches reference :OWNER, :NAME and :TYPE0, and compare only against the first
        // listed type, so they are added only when an owner.name filter and types bound those.
        if (binds.containsKey("OWNER") && binds.containsKey("TYPE0")) {
        fsql.append(" union ");
        fsql.append(" select queue_table object_name,owner, 'QUEUE TABLE' object_type from all_queue_tables where owner = :OWNER and queue_table like :NAME and 'QUEUE TABLE' in (:TYPE0) ");
       
        fsql.append(" union ");
        fsql.append(" select master object_name,log_owner, 'MATERIALIZED VIEW LOG' object_type from all_snapshot_logs where log_owner = :OWNER and master like :NAME and 'MATERIALIZED VIEW LOG' in (:TYPE0) ");
        }

        fsql.append(" ) objs ");
        // When exactly one RECYCLEBIN object is visible, names in the recycle bin are dropped. In
        // both cases, rows sharing owner and name with a materialized view are dropped unless they
        // are the materialized view itself.
        if (check1.equals("1")){        
            fsql.append(" where (object_name) not in (select object_name from recyclebin) ");
            fsql.append(" AND NOT EXISTS (SELECT 1 FROM SYS.ALL_MVIEWS WHERE MVIEW_NAME = objs.object_name AND OWNER = objs.owner and objs.object_type != 'MATERIALIZED VIEW') ");
        } else {
            fsql.append(" where NOT EXISTS (SELECT 1 FROM SYS.ALL_MVIEWS WHERE MVIEW_NAME = objs.object_name AND OWNER = objs.owner and objs.object_type != 'MATERIALIZED VIEW') ");
        }
        // Drops the AQ$_<queue table>_G, _H, _I, _S and _T objects that belong to a queue table of
        // the same owner.
        fsql.append(" AND NOT ( objs.object_name like 'AQ%'  and EXISTS (SELECT 1 FROM all_queue_tables q WHERE q.owner = objs.owner and (  ");
        fsql.append(" objs.object_name = 'AQ$_'|| q.queue_table||'_G'  ");
        fsql.append(" or  objs.object_name = 'AQ$_'|| q.queue_table||'_H'  ");
        fsql.append(" or  objs.object_name = 'AQ$_'|| q.queue_table||'_I' ");
        fsql.append(" or  objs.object_name = 'AQ$_'|| q.queue_table||'_S' ");
        fsql.append(" or  objs.object_name = 'AQ$_'|| q.queue_table||'_T' ))) ");
        fsql.append(" order by owner,object_name");
        
        // If the connection lock cannot be taken, no query runs and the empty list is returned.
        // Otherwise the finally block closes the result set and releases the lock, even after a
        // handled SQLException, and the URLs already gathered are kept.
        if (Connections.getInstance().lock(_connName)) {
            ResultSet rs = db.executeQuery(fsql.toString(),binds);
            try{
                while (rs.next() && !_isCanceled) {
                URL objectUrl =null;
                // Each row gives a navigator type URL built from connection, owner and type, then
                // the object URL under it; rows that produce no URL are skipped.
                URL typeUrl = DBURLFormatHelper.getURL("sqldev.nav", _connName, null, rs.getString("OWNER"), rs.getString("OBJECT_TYPE"));				
                    objectUrl = DBURLFormatHelper.getURL(typeUrl, rs.getString("OBJECT_NAME"));
                    if (objectUrl != null) {
                        result.add(objectUrl);                   
                        if (rs.getRow() % 10 == 0){
                        }
                    }
                }
            } catch (SQLException sql) {
                ExceptionHandler.handleException(sql);
            } finally { 
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(_connName);
            }
        }
        return result;
    }

    /**
     * Quoted names keep their exact case without the quotes, and other names are upper-cased:
     * "Emp" gives Emp, emp gives EMP. A lone quote character is only upper-cased.
     */
    private String scrubBind(String ob) {
        if (ob.length() > 1 && ob.charAt(0) == '\"' && ob.charAt(ob.length() - 1) == '\"') {
            return ob.substring(1, ob.length() - 1);
        } else {
            return ob.toUpperCase();
        }
    }

	public void setFilter(String filter){
		_filter = filter;
	}

	public String getFilter() {
		return _filter;		
	}

	public void setTypes(String types) {
		_types = types;
	}
	
	public String getTypes() {
		return _types;		
	}
}
