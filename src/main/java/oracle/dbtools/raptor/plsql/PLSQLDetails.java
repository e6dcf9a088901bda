/*
 * Builds the query for a pivoted info panel that shows one object, bound by owner, name and type,
 * together with its PL/SQL compiler settings when dbVersion permits.
 */
package oracle.dbtools.raptor.plsql;

public class PLSQLDetails extends InfoPanel {
	
	static public String query(int dbVersion) {
		// At dbVersion 100 or more, all_plsql_object_settings is joined, and at 110 or more
		// plscope_settings is added. Lower values read all_objects alone. ROWNUM = 1 limits the
		// result to one row.
		if (dbVersion >= 100){
			return "select o.*, s.nls_length_semantics, s.plsql_ccflags, s.plsql_code_type, s.plsql_debug, s.plsql_optimize_level, s.plsql_warnings \n"+
			(dbVersion >= 110 ? ", s.plscope_settings \n" : "")+
			" from all_objects o, all_plsql_object_settings s \n" +
			"\t\t  where o.owner = :OBJECT_OWNER  \n" +
			"\t\t  and o.object_name = :OBJECT_NAME \n" +
			"\t\t  AND ROWNUM = 1 \n" +
			"\t\t   and object_type = :OBJECT_TYPE \n" +
            "         and s.owner = :OBJECT_OWNER   \n" +
			"\t\t  and s.type = :OBJECT_TYPE   \n" +
			"\t\t  and s.name = :OBJECT_NAME ";
		}
		
		return "select * from all_objects \n" +
		"where owner = :OBJECT_OWNER  and object_name = :OBJECT_NAME and object_type = :OBJECT_TYPE AND ROWNUM = 1";
	}
	@Override
	public String query() {
		return query(dbVersion());
	}
	/**
	 * Returning true marks the panel as pivoted, since the query yields a single row.
	 */
	@Override
    public boolean isPivoted() {
    	return true;
    }
}
