/*
 * Builds one Oracle data-dictionary search as a UNION of SELECTs, runs it and turns each row into
 * an Item. Every prepare method appends one part to the shared query buffer and adds that part's
 * bind values to the shared binds list in placeholder order. Every part returns the same eight
 * columns (name, LINE, COL, USAGE, TYPE, OWNER, OBJECT_TYPE, OBJECT_NAME), so the parts can be
 * unioned and fetch can read each row by column name. fetch wraps the parts with getSql, binds by
 * position and runs the statement, while cancel may stop that statement from another thread.
 * queryViews instead runs a PL/SQL block that scans view text and adds its matches to a caller's
 * list.
 */
package oracle.dbtools.parser.plsql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;
import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.Datum;

public class DictionaryQuery {
	private static final Logger logger = Logger.getLogger(Query.class.getName());
	private String connectionName;
	/**
	 * Holds the unioned SELECT text built by the prepare methods. It is never cleared, so each
	 * later prepare call extends the same statement.
	 */
	private StringBuffer query = new StringBuffer();
	/**
	 * Bind values in the order their placeholders appear in the query text. fetch binds them by
	 * index, so any new criterion must add its value at the same point where it adds its
	 * placeholder.
	 */
	private List<String> binds = new ArrayList<String>();
	/**
	 * Static, so all instances share it. It maps a connection name to a map from DBA view name to
	 * the result of probing that view, where TRUE means the view could be queried.
	 */
	private static Map<String,Map<String,Boolean>> DbaViews = new HashMap<String,Map<String,Boolean>>();
	// Uses the DBA_ counterpart of an ALL_ view when it is accessible; the outcome is cached per connection.
	private String convert2Dba(String viewName,String connName) {
		String vn = viewName.toUpperCase();
		if (!vn.startsWith("ALL_"))
			return viewName;
		
		Map<String,Boolean> ff = DbaViews.get(connName);
		if(ff == null) {
			ff = new HashMap<String,Boolean>();
			DbaViews.put(connName, ff);
		}
		// Example: "all_objects" becomes vn "ALL_OBJECTS" and then "Dba_OBJECTS". Unquoted Oracle
		// identifiers ignore case, so the mixed case still names the DBA view.
		String dbaViewName = "Dba_"+vn.substring("ALL_".length());
		Boolean flag = ff.get(dbaViewName);
		if (flag == null) {
		Statement stmt = null;
		try {
			
			Connection con = ChameleonConnection.getConnection(connName);
			if (con != null) {
				stmt = con.createStatement();
				// The condition 1=2 returns no rows, so the statement only tests that the view
				// exists and can be read, without scanning it.
				stmt.execute("select 1 from "+dbaViewName+" where 1=2");
				flag = true;
			}
		} catch (SQLException e) {
			// Error code 942 is Oracle's table-or-view-does-not-exist error, and only that error
			// records FALSE. Any other error is logged and leaves flag null.
			if(e.getErrorCode() != 942) {
				logger.severe(query.toString());
				logger.severe(e.getMessage());
			}
			else flag = false;
		}
		catch (Exception e) {
			logger.severe(e.getMessage());
		} finally {
			if(stmt != null)
			try {
				stmt.close();
			}
			catch(Exception e){}
			// When there is no connection or some other error occurs, null is stored. The lookup
			// above then sees null again, so the probe is repeated on the next call.
			ff.put(dbaViewName, flag);
		}
		}
		if (Boolean.TRUE.equals(flag))
			return dbaViewName;
		return viewName;
	}
	public DictionaryQuery(String conn, String schema, boolean ff) {
		connectionName = conn;
		this.schema = schema;	
	
	}
	public DictionaryQuery(String conn, String schema) {
		connectionName = conn;
		this.schema = schema;	
	}
	public String getConnectionName() {
		return connectionName;
	}
	/**
	 * When set, getSql sorts rows owned by this schema into their own leading group.
	 */
	private String schema = null;
	
	/**
	 * Caps the rows of each part and of the wrapped query, and sets the count at which fetch shows
	 * its limit notice.
	 */
	public int limit() {
		return 500;
	}
	/**
	 * Object-level rows have no source position, so name and USAGE are null and LINE/COL are -1.
	 * All JAVA% types are collapsed into one JAVA type. Partition rows and JAVA CLASS rows are
	 * excluded.
	 */
	public String QUERY_ALL_OBJECTS() {		
		return "select null name, -1 LINE, -1 COL, null USAGE, \n"+
		"case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  TYPE, \n"+
		"OWNER, case when obj.object_type like 'JAVA%' then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n"+
		"obj.OBJECT_NAME \n"+
		 " from sys."+convert2Dba("all_objects",connectionName)+" obj where rownum <= "+limit()+
		 " and obj.object_type != 'TABLE PARTITION' and obj.object_type != 'TABLE SUBPARTITION' and obj.object_type != 'JAVA CLASS'";
	}
	public final String QUERY_MAT_VIEW_LOG_OBJECTS() {		
		// Each materialized view log is reported with an object name made of its master and log
		// table, as "MASTER(LOG_TABLE)".
		return "select null name, -1 LINE, -1 COL, null USAGE, \n"+
		" 'MATERIALIZED VIEW LOG' TYPE, log_owner OWNER, \n"+
		" 'MATERIALIZED VIEW LOG' OBJECT_TYPE, master||'('||LOG_TABLE||')' OBJECT_NAME \n"+
		 " from all_snapshot_logs where rownum <= "+limit();
	}
	
	/**
	 * Joins the column rows to all_objects by name and owner so each column row carries the object
	 * type of its table or view.
	 */
	private final String QUERY_ALL_COLUMNS = 	"select c.column_name name, -1 LINE, -1 COL, null USAGE, 'COLUMN' TYPE, c.OWNER, o.object_type OBJECT_TYPE, c.table_NAME OBJECT_NAME \n"+
 		 " from sys.all_tab_columns c, all_objects o \n" +
 		 		 " where c.table_name=o.object_name and c.owner = o.owner and rownum <= "+limit()+" and o.object_type != 'TABLE PARTITION' and o.object_type != 'TABLE SUBPARTITION'";
    private static final String COL_LIKE_CRITERIA = " and c.column_name like :colname ";
	private final String QUERY_ALL_IDENTIFIERS = 	"select name, LINE, COL, USAGE, TYPE, OWNER, OBJECT_TYPE, OBJECT_NAME \n"+
 		 " from sys.all_identifiers where rownum <= "+limit();
    private static final String NAME_LIKE_CRITERIA = " and name like :name ";
    private static final String USAGE_CRITERIA_START = " and usage in (";
    private static final String TYPE_CRITERIA_START = " and type in (";
    
	/**
	 * Searching all_statements has only the :text1 placeholder, so prepareAllStatements adds one
	 * text bind, not two.
	 */
	private final String QUERY_ALL_STATEMENTS = 	"select text name, LINE, COL, null USAGE, object_type TYPE, OWNER, OBJECT_TYPE, OBJECT_NAME \n"+
 		 " from sys.all_statements where rownum <= "+limit()+
 		 " \n and upper(text) like upper(:text1) \n";
   private static final String NAME_CRITERIA = " and name = :name ";

   /**
    * The select list uses :text and the WHERE clause uses :text1, so callers must bind the bare
    * text first and then the LIKE pattern. COL is the 1-based position of the first match in the
    * line. Names starting with BIN$ are skipped.
    */
   private String QUERY_ALL_SOURCE() {
    return "select text name, LINE, instr(upper(text),upper(:text)) COL, null USAGE, TYPE, OWNER, type OBJECT_TYPE, name OBJECT_NAME \n"+
 		 " from sys."+convert2Dba("all_source",connectionName)+" where rownum <= "+limit()+
 		 " \n and upper(text) like upper(:text1) and name not like 'BIN$%' \n";
   }
   
   /**
    * Handler source is cut to its first 32000 characters. OBJECT_NAME is built as
    * "uri_template->module name", and the TYPE marker tells fetch to split the source into lines.
    */
   private final String QUERY_ORDS =  "select DBMS_LOB.SUBSTR(source,32000,1) name, 1 LINE, instr(upper(source),upper(:text)) COL, h.method USAGE, '"+Item.ordsSrc+"' TYPE, s.parsing_schema OWNER, source_type OBJECT_TYPE, \n"
	 		+"t.uri_template ||'->'|| m.name    OBJECT_NAME \n"+
 		 " from ords_metadata.user_ords_handlers h, ords_metadata.user_ords_templates t, ords_metadata.user_ords_modules m, ords_metadata.user_ords_schemas s \n"+
 		 " where rownum <= "+limit()+
 		 " \n and t.id = h.template_id and t.module_id = m.id and m.schema_id = s.id \n and upper(source) like upper(:text1) \n";



	/**
	 * text_length is limited because the PL/SQL block copies each view's text into a
	 * VARCHAR2(32767) variable.
	 */
	private final String QUERY_ALL_VIEWS = "select * from all_views where text_length < 32767 \n";
    
	   /**
	    * The PL/SQL block takes the search text as the first bind and returns an index table as
	    * the second. For each view row from condition it finds every match, widens the match to
	    * the full line between newlines, and stores "owner.view->line" cut to 1000 characters. The
	    * next search starts at the end of that line. The 500-entry cap is checked only after a
	    * whole view has been scanned.
	    */
	   private String searchViews(String condition) {
		    return "declare\n"+
	    		    "    l_search     varchar2(1000) := ?;\n"+
	    		    "    text         VARCHAR2(32767);\n"+
	    		    "    l_char       VARCHAR2(32767);\n"+
	        			"    l_rc         SYS_REFCURSOR;\n"+
	        			"    TYPE strtbl IS\n"+
	        			"        TABLE OF VARCHAR2(1000) INDEX BY BINARY_INTEGER;\n"+
	        			"    l_st         strtbl;\n"+
	        			"    cnt          INTEGER;\n"+
	        			"    match_pos    INTEGER;\n"+
	        			"    line_begin   INTEGER;\n"+
	        			"    line_end     INTEGER;\n"+
	        			"BEGIN\n"+
	        			"    cnt := 1;\n"+
	        			"    FOR rec IN ("+condition+") LOOP\n"+
	        			"        text := upper(rec.text);\n"+
	        			"        line_begin := 1;\n"+
	        			"        line_end := rec.text_length;\n"+
	        			"        match_pos := instr(\n"+
	        			"            text,\n"+
	        			"            l_search\n"+
	        			"        );\n"+
	        			"        WHILE 0 < match_pos LOOP\n"+
	        			"            IF instr(\n"+
	        			"                text,\n"+
	        			"                chr(10),\n"+
	        			"                match_pos\n"+
	        			"            ) > 0 THEN\n"+
	        			"                line_end := instr(\n"+
	        			"                    text,\n"+
	        			"                    chr(10),\n"+
	        			"                    match_pos\n"+
	        			"                ) - 1;\n"+
	        			"            ELSE\n"+
	        			"                line_end := rec.text_length; \n"+
	        			"            END IF;\n"+
	        			"            l_char := substr(\n"+
	        			"                    text,\n"+
	        			"                    1,\n"+
	        			"                    line_end\n"+
	        			"            );\n"+
	        			"\n"+
	        			"            IF instr(\n"+
	        			"                l_char,\n"+
	        			"                chr(10),\n"+
	        			"                -1\n"+
	        			"            ) > 0 THEN\n"+
	        			"                line_begin := instr(\n"+
	        			"                    l_char,\n"+
	        			"                    chr(10),\n"+
	        			"                    -1\n"+
	        			"                ) + 1;\n"+
	        			"                l_char := substr(\n"+
	        			"                    l_char,\n"+
	        			"                    line_begin                \n"+
	        			"                );\n"+
	        			"            END IF;\n"+
	        			"\n"+
	        			"            l_st(cnt) := substr(rec.owner || '.' || rec.view_name ||'->' || l_char,1,1000);\n"+
	        			"\n"+
	        			"            cnt := cnt + 1;\n"+
	        			"            match_pos := instr(\n"+
	        			"                text,\n"+
	        			"                l_search,\n"+
	        			"                line_end\n"+
	        			"            );\n"+
	        			"        END LOOP;\n"+
	        			"\n"+
	        			"        EXIT WHEN\n"+
	        			"            500 < cnt;\n"+
	        			"    END LOOP;\n"+
	        			"\n"+
	        			"    ?:= l_st;\n"+
	        			"END;\n";
		}
	private final String QUERY_ALL_PROCEDURES = "select procedure_name name, -1 LINE, -1 COL, null USAGE, object_type TYPE, OWNER, object_type OBJECT_TYPE, OBJECT_NAME \n"+
		 " from sys.all_procedures where rownum < "+limit();
  private static final String PKG_NAME = " and object_name = :oname ";
  private static final String PROC_NAME = " and procedure_name = :procname ";
  
  public final String QUERY_DATABASE_LINK() {		
	return "select null name, -1 LINE, -1 COL, null USAGE, \n"+
	 " 'DATABASE LINK' TYPE, owner OWNER, \n"+
	 " 'DATABASE LINK' OBJECT_TYPE, db_link OBJECT_NAME \n"+
	 " from "+convert2Dba("all_db_links",connectionName)+" where rownum <= "+limit();
  }

  /**
   * The referenced name is returned with a "-REF" suffix in the name column. OBJECT_NAME holds the
   * object that depends on it.
   */
  public String QUERY_ALL_DEPENDENCIES() {		
		return "select referenced_name||'-REF' name, -1 LINE, -1 COL, null USAGE, \n"+
		"case when obj.type like 'JAVA%' then 'JAVA' else obj.type end  TYPE, \n"+
		"OWNER, case when obj.type like 'JAVA%' then 'JAVA' else obj.type end  OBJECT_TYPE, \n"+
		"obj.name OBJECT_NAME \n"+
		 " from sys."+convert2Dba("all_dependencies",connectionName)+" obj where rownum <= "+limit()+
		 " and obj.type != 'TABLE PARTITION' and obj.type != 'TABLE SUBPARTITION' and obj.type != 'JAVA CLASS'";
	}
  
	/**
	 * text may be "OWNER.NAME". In that case the owner part becomes an equality bind and only the
	 * rest is matched. The type filter is skipped for null, empty, "ALL" or "ALL OBJECTS".
	 */
	public void prepareAllObjects(String text, String objectType) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = QUERY_ALL_OBJECTS();
		if (text != null && !"".equals(text)&&text.indexOf('.')>0) {
			String user = text.substring(0,text.indexOf('.'));
			text=text.substring(text.indexOf('.')+1);
			// The owner placeholder comes before the name placeholder, and binds are added in that
			// same order.
			q += OWNER_CRITERIA;
			binds.add(user.toUpperCase());
		}
	
		if (text != null && !"".equals(text)) {
			if (isMixedCase(text)) {
				q += UPPER_OBJ_LIKE_CRITERIA;
			} else {
				q += OBJ_LIKE_CRITERIA;
			}
			binds.add(conditionalUpperCase(text));
		}
		if (objectType != null && !"ALL".equals(objectType)&& !"ALL OBJECTS".equals(objectType) && !"".equals(objectType)) {
			q += OBJECT_TYPE_CRITERIA;
			binds.add(objectType.toUpperCase());
		}

		query.append(q);
		
	}
	/**
	 * Example: "\"Emp\"" gives Emp with its case kept, while "emp" gives EMP.
	 */
	protected String conditionalUpperCase(String text) {
		if (isMixedCase(text)){
			return text.substring(1,text.length()-1);
		}
		return text.toUpperCase(); 
	}
	// A double-quoted identifier keeps its case
	protected boolean isMixedCase(String text) {
		if (text.charAt(0)=='"'&&text.charAt(text.length()-1)=='"'){
			return true;
		}
		return false;
	}
	/**
	 * Running counter for the names of IN-list placeholders, shared by all prepare calls. It keeps
	 * each name unique across the combined statement, while values are still bound by position.
	 */
	private int pos = 1;
	  private static final String LOG_OWNER_CRITERIA_START = " and log_owner in (";
	  private static final String OBJ_LIKE_CRITERIA_MAT_VIEW_LOG = " and master like :master ";

	 private static final String REF_LIKE_CRITERIA =	" and referenced_name like :referenced_name ";
	public void prepareAllDependencies(String text,String[] objectTypes,String[] owners) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = QUERY_ALL_DEPENDENCIES();
	
		if (text != null && !"".equals(text)) {
			q += REF_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(text));
		}
		if (objectTypes != null && objectTypes.length > 0) {
			q += TYPE_CRITERIA_START;
			String nx = "";
			for(String s:objectTypes){
				q += nx + " :" + (pos++);
				binds.add(s.toUpperCase());
				nx = NEXT;
			}
			q+=END;
		}
		
		if (owners != null && owners.length > 0) {
			q += OWNER_CRITERIA_START;
			String nx = "";
			for (String owner : owners) {
				q += nx + " :" + (pos++);
				binds.add(conditionalUpperCase(owner));
				nx = NEXT;
			}
			q += END;
		}
		query.append(q);
	}
	/**
	 * A non-null empty objectTypes array selects all three sources: all_objects, materialized view
	 * logs and database links. Otherwise each requested type turns on its source, with
	 * MATERIALIZED VIEW LOG and DATABASE LINK mapped to their own queries.
	 */
	public void prepareAllObjects(String text,String[] objectTypes,String[] owners) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		boolean isLog = false;
		boolean isDbLink = false;
		boolean isOther = false;
		int bindStart = binds.size();
		if (objectTypes != null && objectTypes.length == 0) {
			isLog = true;
			isDbLink = true;
			isOther = true;
		}
		String q = QUERY_ALL_OBJECTS();
	
		// A quoted name is matched without case. A name without % uses equality. Anything else
		// uses LIKE. Example: "EMP" gives object_name = 'EMP' and "EMP%" gives LIKE.
		if (text != null && !"".equals(text)) {
			
			if (isMixedCase(text)) {
				q += UPPER_OBJ_LIKE_CRITERIA;
			} else if(text.indexOf('%')<0) {
				q += OBJ_CRITERIA;
			}
			else {
				q += OBJ_LIKE_CRITERIA;
			}
			binds.add(conditionalUpperCase(text));
		}
		if (objectTypes != null && objectTypes.length > 0) {
			q += OBJECT_TYPES_CRITERIA_START;
			String nx = "";
			for(String s:objectTypes){
				q += nx + " :" + (pos++);
				binds.add(s.toUpperCase());
				nx = NEXT;
				if (s.equals("MATERIALIZED VIEW LOG"))
					isLog = true;
				else if (s.equals("DATABASE LINK"))
					isDbLink = true;
				else
					isOther = true;
			}
			q+=END;
		}
		
		if (owners != null && owners.length > 0) {
			q += OWNER_CRITERIA_START;
			String nx = "";
			for (String owner : owners) {
				q += nx + " :" + (pos++);
				binds.add(conditionalUpperCase(owner));
				nx = NEXT;
			}
			// When SYNONYM is requested, the literal PUBLIC is added to the owner list so public
			// synonyms are found as well.
			if(objectTypes != null && containsSyn(objectTypes))
			{
				q+=nx+"'PUBLIC'";
				nx = NEXT;
			}
			q += END;
		}
				
		// Only log and/or link types were requested: drop the all_objects part
		if(!isOther){
			// Removes only the binds added above for the all_objects part and restarts numbering at 1.
			q ="";
			binds.subList(bindStart, binds.size()).clear();
			pos = 1;
		}
		// The log part binds the text upper-cased with its quotes kept, and matches it against the
		// master table name.
		if (isLog) {
			if (isOther)
				q += "\n union all \n";
			
			q += QUERY_MAT_VIEW_LOG_OBJECTS();

			if (owners != null && owners.length > 0) {
				q += LOG_OWNER_CRITERIA_START;
				String nx = "";
				for (String owner : owners) {
					q += nx + " :" + (pos++);
					binds.add(conditionalUpperCase(owner));
					nx = NEXT;
				}
				q += END;
			}
			
			if (text != null && !"".equals(text)) {
				q += OBJ_LIKE_CRITERIA_MAT_VIEW_LOG;
				binds.add(text.toUpperCase());
			}
		}
		// This part is joined with UNION rather than UNION ALL, so duplicate rows across the parts
		// are removed.
		if (isDbLink) {
			if (isOther || isLog)
				q += "\n union \n";
			
			q += QUERY_DATABASE_LINK();

			if (owners != null && owners.length > 0) {
				q += OWNER_CRITERIA_START;
				String nx = "";
				for (String owner : owners) {
					q += nx + " :" + (pos++);
					binds.add(conditionalUpperCase(owner));
					nx = NEXT;
				}
				q += END;
			}
			
			if (text != null && !"".equals(text)) {
				q += DATABASE_LINK_LIKE_CRITERIA;
				binds.add(text.toUpperCase());
			}
		}
		query.append(q);				
	}

	private boolean containsSyn(String[] objectTypes) {
		for(String s:objectTypes)
			if("SYNONYM".equals(s))
				return true;
		return false;
	}

	/**
	 * Looks up one object by exact name, with optional type and owner. A type of "ALL" or empty is
	 * treated as no type.
	 */
	public void prepareObject(String name,String objectType,String owner) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = QUERY_ALL_OBJECTS();
	
		if (name != null && !"".equals(name)) {
			q+=OBJ_CRITERIA;
			binds.add(conditionalUpperCase(name));
		}
		if (objectType != null && !"ALL".equals(objectType)&& !"".equals(objectType)) {
			q += OBJECT_TYPE_CRITERIA;
			binds.add(objectType.toUpperCase());
		}
		if (owner != null && !"".equals(owner)) {
			q += OWNER_CRITERIA;
			binds.add(conditionalUpperCase(owner));
		}

		query.append(q);
	}
	
	
	/**
	 * Adds two parts. One finds procedures, functions and packages in all_objects; the other finds
	 * their subprograms in all_procedures. In the second part name is matched against
	 * procedure_name and owner against object_name.
	 */
	public void prepareProcedure(String owner,String name) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = QUERY_ALL_OBJECTS();
	
		if (name != null && !"".equals(name)) {
			q+=OBJ_CRITERIA;
			binds.add(conditionalUpperCase(name));
		}
		q += " and object_type in ('PROCEDURE','FUNCTION','PACKAGE') ";
		if (owner != null && !"".equals(owner)) {
			q += OWNER_CRITERIA;
			binds.add(conditionalUpperCase(owner));
		}

		query.append(q);
		// The separator is appended here because the second part follows within the same call,
		// before any later prepare call.
		query.append("\n union all \n");
		String qq = QUERY_ALL_PROCEDURES;
	
		if (name != null && !"".equals(name)) {
			qq+=PROC_NAME;
			binds.add(conditionalUpperCase(name));
		}
		if (owner != null && !"".equals(owner)) {
			qq += PKG_NAME;
			binds.add(conditionalUpperCase(owner));
		}
		query.append(qq);
	}
	private static final String OBJ_LIKE_CRITERIA = " and object_name like :object_name ";
	private static final String UPPER_OBJ_LIKE_CRITERIA = " and upper(object_name) like upper(:object_name) ";

	private static final String DATABASE_LINK_LIKE_CRITERIA = " and db_link like :db_link ";
	private static final String OBJ_CRITERIA = " and object_name = :object_name ";
	private static final String OBJECT_TYPE_CRITERIA = " and object_type = :object_type ";
	private static final String OBJECT_TYPES_CRITERIA_START = " and object_type in (";
	private static final String QUESTION_MARK = " :";
	private static final String NEXT = ",";
	private static final String END = " )";

	/**
	 * The owner list filters the object owner through the join alias o, not the column owner.
	 */
	public void prepareAllColumns(String colName,String[] owners) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = QUERY_ALL_COLUMNS;
	
		if (colName != null && !"".equals(colName)) {
			q+=COL_LIKE_CRITERIA;
			binds.add(this.conditionalUpperCase(colName));
		}

		if (owners != null && owners.length > 0) {
			q += " and o.owner in (";
			String nx = "";
			for (String owner : owners) {
				q += nx + " :" + (pos++);
				binds.add(this.conditionalUpperCase(owner));
				nx = NEXT;
			}
			q += END;
		}

		query.append(q);
	}
	/**
	 * The text is bound as given, neither upper-cased nor stripped of quotes, so callers must
	 * supply the stored case.
	 */
	public void prepareDatabaseLink(String text) {
		
		if (query.length() > 0) {
			query.append("\n union \n");
		}
		String q = QUERY_DATABASE_LINK();
	
		if (text != null && !"".equals(text)) {
			q+=DATABASE_LINK_LIKE_CRITERIA;
			binds.add(text);
		}

		query.append(q);
	}
	/**
	 * Makes prepareAllIdentifiers act only on the first call for this instance. Later calls add
	 * nothing.
	 */
	boolean prepareAllIdCalled =false;
	public void prepareAllIdentifiers(String text,String[] objectTypes,String[] usages,String[] owners) {
		if(prepareAllIdCalled)
			return;
		prepareAllIdCalled=true;
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = QUERY_ALL_IDENTIFIERS;
		if (text != null && !"".equals(text)) {
			
			// "OBJ.NAME" matches identifiers named NAME that appear in the object OBJ.
			if(text.indexOf('.')>0){
				String objectName = text.substring(0,text.indexOf('.'));
				text = text.substring(text.indexOf('.')+1);
				q += OBJ_CRITERIA;
				binds.add(conditionalUpperCase(objectName));				
			}
			q+=NAME_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(text));
		}

		if (objectTypes != null && objectTypes.length > 0) {
			q += TYPE_CRITERIA_START;
			String nx = "";
			for(String s:objectTypes){
				q += nx + " :" + (pos++);
				binds.add(s.toUpperCase());
				nx = NEXT;
			}
			q+=END;
		}
		
		if (usages != null && usages.length > 0) {
			q += USAGE_CRITERIA_START;
			String nx = "";
			for(String s:usages){
				q += nx + " :" + (pos++);
				binds.add(s.toUpperCase());
				nx = NEXT;
			}
			q+=END;
		}
		
		if (owners != null && owners.length > 0) {
			q += OWNER_CRITERIA_START;
			String nx = "";
			for (String owner : owners) {
				q += nx + " :" + (pos++);
				binds.add(conditionalUpperCase(owner));
				nx = NEXT;
			}

				q += END;
		}

		query.append(q);
	}
	private static final String OWNER_CRITERIA = " and owner = :owner ";
	private static final String OWNER_CRITERIA_START = " and owner in (";
	private static final String O_OWNER_CRITERIA_START = " and o.owner in (";

	/**
	 * When wildcards is true, the text is wrapped in % for the LIKE pattern. The bare text is
	 * bound first because it feeds the COL expression in the select list.
	 */
	public void prepareAllSource(String text, String[] owners, boolean wildcards) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = "";
		
		q += QUERY_ALL_SOURCE();
		binds.add(text);
		String wc = (wildcards ? "%" : "");
		binds.add(wc + text + wc);
		if (owners != null && owners.length > 0) {
			q += OWNER_CRITERIA_START;
			String nx = "";
			for (String owner : owners) {
				q += nx.concat(QUESTION_MARK) + (pos++);
				binds.add(conditionalUpperCase(owner));
				nx = NEXT;
			}
			q += END;
		}

		query.append(q);
	}
		
	/**
	 * Only the LIKE pattern is bound because the statements query has a single text placeholder.
	 */
	public void prepareAllStatements(String text, String[] owners, boolean wildcards) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = "";
		
		q += QUERY_ALL_STATEMENTS;
		String wc = (wildcards ? "%" : "");
		binds.add(wc + text + wc);
		if (owners != null && owners.length > 0) {
			q += OWNER_CRITERIA_START;
			String nx = "";
			for (String owner : owners) {
				q += nx.concat(QUESTION_MARK) + (pos++);
				binds.add(conditionalUpperCase(owner));
				nx = NEXT;
			}
			q += END;
		}

		query.append(q);
	}
	/**
	 * Searches package source for text in the named package. The outer filter keeps only matches
	 * at column 1 or right after a space. For example, "  PROCEDURE FOO" searched for "foo" gives
	 * COL 13, the character at 12 is a space, and the row is kept.
	 */
	public void prepareAllSource(String owner, String pkg,String text) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = "";
		
		q += "select * from ("+QUERY_ALL_SOURCE();
		q += "\n and type like 'PACKAGE%'";
		q += " and name = :name ";
		q+="\n) where (col = 1 or substr(name/*text*/,col-1,1)=' ')";
		// Bind order follows the placeholders: :text, :text1, :name, then :owner in the outer
		// WHERE clause.
		binds.add(text);
		binds.add("%"+text+"%");		
		binds.add(pkg.toUpperCase());		
		if (owner != null && !"".equals(owner)) {
			q += OWNER_CRITERIA;
			binds.add(conditionalUpperCase(owner));
		}
		q += "\n order by type, line";	

		query.append(q);
	}
	
	/**
	 * Same bind pattern as prepareAllSource. The owner list is matched against the module schema's
	 * parsing_schema.
	 */
	public void prepareOrds(String text, String[] owners, boolean wildcards) {
		
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		String q = "";
		
		q += QUERY_ORDS;
		binds.add(text);
		String wc = (wildcards ? "%" : "");
		binds.add(wc + text + wc);
		if (owners != null && owners.length > 0) {
			q += " and s.parsing_schema in (";
			String nx = "";
			for (String owner : owners) {
				q += nx + " :" + (pos++);
				binds.add(conditionalUpperCase(owner));
				nx = ",";
			}
			q += " )";
		}

		query.append(q);
	}
	/**
	 * Kept as a field so that cancel, called from another thread, can reach the statement while
	 * fetch is running.
	 */
	PreparedStatement ps = null;
	
	/**
	 * stopValue is the search text. It fills in missing columns and splits ORDS rows into lines,
	 * and when it is non-null the limit notice is shown.
	 */
	public ArrayList<Item> fetch(String stopValue) {
		long time0 = System.currentTimeMillis();
		ArrayList<Item> ret = new ArrayList<Item>();
		ResultSet rs = null;
		try {
			Connection con = ChameleonConnection.getConnection(connectionName);
			ps = con.prepareStatement(getSql());
			// JDBC indexes are 1-based while the list is 0-based, so the value at list index i-1
			// goes to parameter i.
			for (int i = 1; i <= binds.size(); i++) {
				ps.setObject(i, binds.get(i - 1));
			}

			rs = ps.executeQuery();

			while (rs.next()) {
				// getSql caps the result at limit() rows, so this fires on the last allowed row,
				// for example row 500.
				if(stopValue != null && rs.getRow() >= limit()) {
					MessageDialog.information(Ide.getMainWindow(),
							MessageFormat.format(Messages
									.getString("Query.0"),limit()), Messages
									.getString("Query.1"),
							null);
				}
				String proc = null;
				int line = rs.getInt("LINE");
				int col = rs.getInt("COL");
				String usage = rs.getString("USAGE");
				String type = rs.getString("TYPE");
				String name = rs.getString("NAME");
				// For object-level rows, the column is found from the first match of stopValue in
				// the name. Example: name "EMP_NAME" with stopValue "name" gives 4+1 = 5. When
				// there is no match the result is 0.
				if(col <= 0 && name != null && stopValue != null) {
					col = name.toUpperCase().indexOf(stopValue.toUpperCase())+1;
				}
				// ORDS handler source is split into one item per matching line
				if(Item.ordsSrc.equals(type)){
					// Line breaks are returned as tokens, so blank lines are counted in
					// innerLine. stopValue must be non-null for these rows.
					StringTokenizer lns = new StringTokenizer(name,"\n",true);
					int innerLine = 1;
					while (lns.hasMoreTokens()) {
						String txt = lns.nextToken();						
						if("\n".equals(txt)) { innerLine++; continue; }
						int innerIdx = txt.toUpperCase().indexOf(stopValue.toUpperCase());
						if(innerIdx < 0) continue;
						// Each matching line of the handler source becomes its own item, with a
						// 1-based column taken from the match index.
						ret.add(new OrdsItem(txt,rs.getString("OBJECT_NAME"), type, 
								rs.getString("OBJECT_TYPE"), rs.getString("OWNER"),innerLine,innerIdx+1, usage));
					}
					continue;
				}
				ret.add(new Item(name,rs.getString("OBJECT_NAME"), type, 
						rs.getString("OBJECT_TYPE"), rs.getString("OWNER"), usage, line, col));
			}
		} catch (Exception e) {
			logger.severe(e.getMessage());
		}
		catch(AssertionError er) {
			er.printStackTrace();
		}
		finally {
			if(rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
				}
			}
			if(ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
			}
			// Cleared so that a later cancel does not act on a closed statement.
			ps = null;
		}
		long time1 = System.currentTimeMillis();
		return ret;
	}

	/**
	 * Adds matches from view text directly to items. The search runs in one PL/SQL round trip, not
	 * through query and binds.
	 */
	public void queryViews(ArrayList<Item> items,String[] owners,String stopValue) {
		long time0 = System.currentTimeMillis();
		OracleCallableStatement os = null;
		try {
			java.sql.Connection con = ChameleonConnection.getConnection(connectionName);
			String q = QUERY_ALL_VIEWS;
			if (owners != null && owners.length > 0) {
				q += OWNER_CRITERIA_START;
				String nx = "";
				for (String owner : owners) {
					// The owners are written into the SQL as literals with quotes doubled, because
					// the cursor text is placed inside the PL/SQL block and is not bound.
					q += nx + "'" + conditionalUpperCase(owner).replace("'", "''") + "'";
					nx = NEXT;
				}
				q += END;
			}

			q+="\n order by owner";
			String val = stopValue;
			// Searches shorter than two characters are refused. The AssertionError is not an
			// Exception, so it passes the catch below and reaches the caller once os is closed.
			if (val.length() < 2) {
				MessageDialog
						.information(
								Ide.getMainWindow(),
								Messages
										.getString("Query.2"),
								Messages.getString("Query.1"),
								null);
				throw new AssertionError("Query.2");
			}
			// INSTR in the block matches literally and the view text is upper-cased there, so the
			// search text is upper-cased here and % wildcards are removed.
			String condition = val.toUpperCase().replace("%", "");

			os = (OracleCallableStatement) con
					.prepareCall(searchViews(q));
			os.setString(1, condition);
			// Declares the output as an index table of up to 1000 VARCHAR elements, each up to
			// 1000 characters.
			os.registerIndexTableOutParameter(2, 1000, OracleTypes.VARCHAR,1000);
			os.execute();			
			oracle.sql.Datum datum[] = os.getOraclePlsqlIndexTable(2);
			// Each entry is "owner.view->matching line"
			for(int ff = 0; ff < datum.length; ff++) {
				String nn = datum[ff].stringValue();
				int idx = nn.indexOf('.');
				int idxx = nn.indexOf("->");
				
				items.add(new Item(nn.substring(idxx+2),nn.substring(idx+1,idxx),Item.viewSrcColType,"VIEW",nn.substring(0,idx),
						null, -1, -1));
		 }

		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			logger.severe(query.toString());
			logger.severe(e.getMessage());
		} finally {
			if(os != null) {
				try {
					os.close();
				} catch (SQLException e) {
				}
			}
			
		}
		
		long time1 = System.currentTimeMillis();
	}
	
	/**
	 * Wraps the unioned parts, caps the total at limit() rows, and orders by owner group, type,
	 * declarations and definitions first, then usage, name and position.
	 */
	private String getSql() {
		String csn = "SYS_CONTEXT('USERENV', 'CURRENT_SCHEMA')";
		// The hidden parameter CURRENT_SCHEMA set to USER makes the login user, rather than the
		// session's current schema, count as the home owner.
		if("USER".equals(HiddenParameters.parameters.get("CURRENT_SCHEMA"))) {
			csn = "USER";
		}
		String x = "case when OWNER = "+csn+" then ' ' else OWNER end";
		String ret = x;
		if(schema != null)
			ret = "case when OWNER = '"+schema.replace("'", "''")+"' then '  ' else "+x+" end";

		return "select NULL ENTRY, inner.* from ( \n" + query.toString() + "\n ) inner \n"
				+ "where rownum <= " + limit()
				+ "\n order by " + ret + ", type, CASE WHEN USAGE = 'DECLARATION' OR USAGE = 'DEFINITION' THEN 0 ELSE 1 END, usage, object_name, line, col, name";
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String> getBinds() {
		return binds;
	}
	/**
	 * Copies the field to a local first, so a concurrent fetch clearing it cannot cause a null
	 * dereference between the check and the call.
	 */
	public void cancel(){
		PreparedStatement p = ps;
		if(p != null){ 
		try{
		p.cancel();
		}
		catch(SQLException e){}
		}
	}
	/**
	 * Stand-alone check of statement cancellation. A second thread waits 10 seconds, cancels the
	 * long-running query, then runs another query on the same connection.
	 */
	public static void main(String[] args) throws Exception {
		Class.forName("oracle.jdbc.OracleDriver");

		Connection conn = DriverManager.getConnection(
		    "jdbc:oracle:thin:@dbhost.example:1521:DB12PERF", "hr", "PASSWORD");
			
		final PreparedStatement stmt = conn.prepareStatement("select sum(1) from all_objects, all_objects, all_objects"); 
		Thread th = new Thread() {
			public void run() {
				try {
					System.out.println("1");
					Thread.sleep(10000); 
					System.out.println("2");
					stmt.cancel();
					ResultSet rs = conn.prepareStatement("select -1 from dual").executeQuery();
					rs.next();
					System.out.println(rs.getObject(1));
				}
				catch(Exception e){
					
				}
			}
		};

		th.start();
		ResultSet rs = stmt.executeQuery();
		rs.next();
		System.out.println(rs.getObject(1));
		
	}
}
