/*
 * Builds one Oracle data-dictionary search as SQL text plus a positional bind list, then runs it
 * and turns the rows into items or navigator URLs. Constructing an instance probes whether the
 * connection can read DBA views, and that flag decides whether the generated fragments read dba_
 * or all_ views. Each prepare method builds a fragment in the scratch string q, appends its bind
 * values to binds in placeholder order, and adds the fragment to the query buffer, joined by a
 * union to any earlier one. A fetch call wraps the buffer in an outer capped, ordered select, and
 * cancel may be called from another thread while it runs.
 */
package oracle.dbtools.parser.plsql;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class Query {
	
	private final static Logger logger = Logger.getLogger(Query.class.getName());
	private String connectionName = null;
	
	/**
	 * Only the connection name is kept, so queries built by this instance leave out the tablespace
	 * joins. checkDbaAccess must run here because the query builders read isDba.
	 */
	public Query(String connectionName, String tabSpaceName) {
		this.connectionName = connectionName;
		checkDbaAccess(this.connectionName);
	}
	
	/**
	 * Only the connection and tablespace names are kept. Setting tablespaceName switches the
	 * object builders to the segment-joined variants and the owner filter to obj.owner.
	 */
	public Query(String connectionName, String owner, String tablespaceName) {
		this.connectionName = connectionName;
		this.tablespaceName = tablespaceName;
		checkDbaAccess(this.connectionName);
	}
	
	public String getConnectionName() {
		return connectionName;
	}

	/**
	 * Holds the finished fragments, which getSql reads whole. It is never cleared, so an instance
	 * collects every prepare call made on it.
	 */
	private StringBuffer query = new StringBuffer();
	/**
	 * Scratch text for the fragment under construction. The qappend helpers add to it, so it must
	 * be set to a base query before they are called.
	 */
	private String q = "";
	/**
	 * Values bound in list order to the placeholders of the final SQL. fetch ignores placeholder
	 * names, so every builder must add values in exactly the order its placeholders appear in the
	 * text.
	 */
	private List<String> binds = new ArrayList<String>();

	/**
	 * Field initializers run before the constructor body, so the three-argument constructor
	 * overwrites this null rather than the other way round.
	 */
	private String tablespaceName = null;

	
	/**
	 * True only when the probe on DBA_OBJECTS succeeded; it stays false on any failure.
	 */
	private boolean isDba = false;

	/**
	 * Runs a query on DBA_OBJECTS whose 1=2 predicate returns no rows, so the only thing that
	 * matters is whether it executes. Success sets isDba. Error 942 (view not visible) leaves it
	 * false silently, other errors are logged, and the statement is closed in every case.
	 */
	private void checkDbaAccess(String arg) {
        Statement st = null;
        String testStatement = "select 1 from DBA_OBJECTS where 1=2";
		try {
			Connection conn = ChameleonConnection
					.getConnection(arg);
			if (conn != null) {
				// check dba access
				st = conn.createStatement();
				st.execute(testStatement);
				isDba = true;
			}
		} catch (SQLException e) {
			// do nothing, must not be on dba_objects
			if (e.getErrorCode() != 942) { // ORA-00942: table or view does not exist
				// Only the constructors call this method, so the query buffer is still empty when
				// this is logged.
				logger.severe(query.toString());
				logger.severe(e.getMessage());
			}
		} catch (ClassNotFoundException e) {
			logger.severe(e.getMessage());
		} catch (Exception e) {
			logger.severe(e.getMessage());
		} finally {
			if (st != null) {
				try {
					st.close();
				} catch (Exception e1) {
					// do nothing
				}
			}
		}
	}

	/**
	 * Row cap applied both inside each fragment through rownum and in the outer select. fetch
	 * shows a notice when a row reaches it.
	 */
	public int limit() {
		return 500;
	}

	// tablespace name as the body of a SQL string literal
	private String tablespaceLiteral() {
		return String.valueOf(tablespaceName).replace("'", "''");
	}

	/**
	 * Base object search. JAVA% object types are reported as JAVA, and partitions, Java classes
	 * and secondary objects are excluded. Name, line, column and usage come back as null or -1 so
	 * the row shape matches the identifier and source queries it may be unioned with.
	 */
	public String QUERY_ALL_OBJECTS() {
		return "select null name, -1 LINE, -1 COL, null USAGE, \n"
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  TYPE, \n"
				+ "OWNER, "
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" 
				+ "obj.OBJECT_NAME \n"
				+ " from sys." + ((isDba) ? "dba_objects" : "all_objects") + " obj"
				+ " where rownum <= "
				+ limit()
				+ " and obj.object_type != 'TABLE PARTITION'"
				+ " and obj.object_type != 'TABLE SUBPARTITION'"
				+ " and obj.object_type != 'JAVA CLASS'"
				+ " and obj.secondary != 'Y'";
	}
	/**
	 * Union of two branches. The first finds objects with a segment of the same owner and name in
	 * the tablespace. The second finds objects sharing an owner with some segment whose type is
	 * not among the segment types stored in the tablespace. The plain union removes rows found by
	 * both branches.
	 */
	public final String QUERY_ALL_OBJECTS_TBLSPACE() {
		return "select null name, -1 LINE, -1 COL, null USAGE, \n"
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  TYPE, \n"
				+ "obj.OWNER, "
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" 
				+ "obj.OBJECT_NAME \n"
				+ " from sys." + ((isDba) ? "dba_objects" : "all_objects") + " obj" +
				", sys.dba_segments seg"
				+ " where rownum <= "
				+ limit()
				+ " and obj.object_type != 'TABLE PARTITION'"
				+ " and obj.object_type != 'TABLE SUBPARTITION'"
				+ " and obj.object_type != 'JAVA CLASS'"
				+ " and obj.object_name = seg.segment_name"
				+ " and obj.owner = seg.owner"
				+ " and seg.tablespace_name = '" + tablespaceLiteral() + "'"
				+ " union "
				+ "select null name, -1 LINE, -1 COL, null USAGE, \n"
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  TYPE, \n"
				+ "obj.OWNER, "
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" 
				+ "obj.OBJECT_NAME \n"
				+ " from sys." + ((isDba) ? "dba_objects" : "all_objects") + " obj" +
				", sys.dba_segments seg"
				+ " where rownum <= "
				+ limit()
				+ " and obj.object_type != 'TABLE PARTITION'"
				+ " and obj.object_type != 'TABLE SUBPARTITION'"
				+ " and obj.object_type != 'JAVA CLASS'"
				+ " and obj.owner = seg.owner"
				+ " and NOT obj.object_type in (select distinct segment_type from sys.dba_segments where tablespace_name = '" + tablespaceLiteral() + "')";
	}
	/**
	 * The first branch on its own, left open so builders can append filters before the second
	 * branch is added.
	 */
	public final String QUERY_ALL_OBJECTS_TBLSPACE1() {
		return "select null name, -1 LINE, -1 COL, null USAGE, \n"
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  TYPE, \n"
				+ "obj.OWNER, "
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" 
				+ "obj.OBJECT_NAME \n"
				+ " from sys." + ((isDba) ? "dba_objects" : "all_objects") + " obj" +
				", sys.dba_segments seg"
				+ " where rownum <= "
				+ limit()
				+ " and obj.object_type != 'TABLE PARTITION'"
				+ " and obj.object_type != 'TABLE SUBPARTITION'"
				+ " and obj.object_type != 'JAVA CLASS'"
				+ " and obj.object_name = seg.segment_name"
				+ " and obj.owner = seg.owner"
				+ " and seg.tablespace_name = '" + tablespaceLiteral() + "'";
	}
	/**
	 * The second branch, starting with the union keyword so it can be appended directly after the
	 * first branch and its filters.
	 */
	public final String QUERY_ALL_OBJECTS_TBLSPACE2() {
		return " union "
				+ "select null name, -1 LINE, -1 COL, null USAGE, \n"
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  TYPE, \n"
				+ "obj.OWNER, "
				+ "case when " + "obj.object_type like 'JAVA%'" + " then 'JAVA' else obj.object_type end  OBJECT_TYPE, \n" 
				+ "obj.OBJECT_NAME \n"
				+ " from sys." + ((isDba) ? "dba_objects" : "all_objects") + " obj" +
				", sys.dba_segments seg"
				+ " where rownum <= "
				+ limit()
				+ " and obj.object_type != 'TABLE PARTITION'"
				+ " and obj.object_type != 'TABLE SUBPARTITION'"
				+ " and obj.object_type != 'JAVA CLASS'"
				+ " and obj.owner = seg.owner"
				+ " and NOT obj.object_type in (select distinct segment_type from sys.dba_segments where tablespace_name = '" + tablespaceLiteral() + "')";
	}
	
	/**
	 * Reports each materialized view log as master(log_table) with fixed type text, so its rows
	 * line up with the object query columns.
	 */
	public final String QUERY_MAT_VIEW_LOG_OBJECTS() {
		return "select null name, -1 LINE, -1 COL, null USAGE, \n"
				+ " 'MATERIALIZED VIEW LOG' TYPE,"
				+ " log_owner OWNER, \n"
				+ " 'MATERIALIZED VIEW LOG' OBJECT_TYPE,"
				+ " master||'('||LOG_TABLE||')' OBJECT_NAME \n"
				+ " from all_snapshot_logs"
				+ " where rownum <= "
				+ limit();
	}

	/**
	 * Joins column metadata to all_objects on name and owner, so each column row carries the
	 * object type of its table or view. prepareAllColumns filters the owner through the o alias.
	 */
	private final String QUERY_ALL_COLUMNS = "select c.column_name name, -1 LINE, -1 COL, null USAGE, 'COLUMN' TYPE, c.OWNER, " +
			"o.object_type OBJECT_TYPE, c.table_NAME OBJECT_NAME \n" +
			" from sys.all_tab_columns c, all_objects o \n" +
			" where c.table_name=o.object_name and c.owner = o.owner" +
			" and rownum <= " + limit();
	private static final String COL_LIKE_CRITERIA = " and c.column_name like :colname ";	
	/**
	 * Identifier rows already have the eight columns the outer select expects, so they are
	 * selected as stored.
	 */
	private final String QUERY_ALL_IDENTIFIERS = "select name, LINE, COL, USAGE, TYPE, OWNER, OBJECT_TYPE, OBJECT_NAME \n"
			+ " from sys.all_identifiers where rownum <= " + limit();
	private final String QUERY_ALL_SOURCE = "select text name, LINE, instr(upper(text),upper(:text)) COL, null USAGE, TYPE, OWNER, type OBJECT_TYPE, name OBJECT_NAME \n"
			+ " from sys.all_source where rownum <= " + limit()
			+ " \n and upper(text) like upper(:text1)" 
			+ " and name not like 'BIN$%'"
			+ " \n and (instr(text,'--')<=0 or instr(text,'--')>instr(upper(text),upper(:text2)))"
			+ " \n and (instr(text,'/*')<=0 or instr(text,'/*')>instr(upper(text),upper(:text3)))"
			;


	private final String QUERY_ALL_PROCEDURES = "select null name, -1 LINE, -1 COL, null USAGE, object_type TYPE, OWNER," +
			" object_type OBJECT_TYPE, OBJECT_NAME \n from sys.all_procedures where rownum < " + limit();
	
	/**
	 * Database links come from dba_db_links when the probe succeeded and from all_db_links
	 * otherwise, in the shared row shape.
	 */
	public final String QUERY_DATABASE_LINK() {
		return "select null name, -1 LINE, -1 COL, null USAGE, \n"
				+ " 'DATABASE LINK' TYPE,"
				+ " owner OWNER, \n"
				+ " 'DATABASE LINK' OBJECT_TYPE,"
				+ " db_link OBJECT_NAME \n"
				+ " from " + ((isDba) ? "dba_db_links" : "all_db_links")
				+ " where rownum <= "
				+ limit();
	}


	/**
	 * Splits a dotted name such as HR.EMP% into owner HR and pattern EMP%, then adds the owner,
	 * name and type filters. In tablespace mode the same filters are repeated after the second
	 * branch, adding their bind values a second time so each placeholder in both branches gets
	 * one.
	 */
	public void prepareAllObjects(String objName, String objtype) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		q = (tablespaceName == null) ? QUERY_ALL_OBJECTS() : QUERY_ALL_OBJECTS_TBLSPACE1();

		String owner="";
		// indexOf > 0 requires a dot that is not the first character; a leading dot leaves the
		// name whole.
		if (objName != null && !"".equals(objName) && objName.indexOf('.') > 0) {
			owner = objName.substring(0, objName.indexOf('.'));
			objName = objName.substring(objName.indexOf('.')+1);
			qappendOwner(owner);
		}

		qappendObjName(objName);

		qappendType(objtype);

		if (tablespaceName != null) {
			q += "\n" + QUERY_ALL_OBJECTS_TBLSPACE2();
			if (!"".equals(owner)) {
				qappendOwner(owner);
			}
			qappendObjName(objName);
			qappendType(objtype);
		}
		
		query.append(q);
	}
	
	/**
	 * Chooses the case used in dictionary lookups. A name with both upper and lower letters is
	 * kept as typed, and a name in a single case is upper-cased (emp gives EMP). A name opening
	 * with a double quote loses its quotes and keeps its case ("Emp" gives Emp).
	 */
	private String conditionalUpperCase(String objName) {
		boolean bUpper = false;
		boolean bLower = false;
		char ch;
		for (int i = 0; i < objName.length(); i++) {
			ch = objName.charAt(i);
			if (i==0 && '"'==ch) {
				// A trailing % after the closing quote is kept: "Emp"% has length 6, substring(1,
				// 4) is Emp, and the result is Emp%.
				if (objName.endsWith("%"))
					return objName.substring(1, objName.length()-2) + "%"; 
				else {
					return objName.substring(1, objName.length()-1);
				}
			}
			if ('A' <= ch && ch <= 'Z') {
				bUpper = true;
			}
			if ('a' <= ch && ch <= 'z') {
				bLower = true;
			}
			// Once both cases have been seen the result is fixed, so the scan stops early.
			if (bUpper && bLower) {
				break;
			}
		}
		if (bUpper && bLower) {
			return objName;
		} else {
			return objName.toUpperCase();
		}
	}

	/**
	 * Same as the two-argument form but with an explicit owner, and the name filter comes first.
	 * The order of the appends fixes the bind order.
	 */
	public void prepareAllObjects(String objName, String objtype, String owner) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		q = (tablespaceName == null) ? QUERY_ALL_OBJECTS() : QUERY_ALL_OBJECTS_TBLSPACE1();
		
		qappendObjName(objName);

		qappendType(objtype);

		qappendOwner(owner);

		if (tablespaceName != null) {
			q += "\n" + QUERY_ALL_OBJECTS_TBLSPACE2();
			qappendObjName(objName);
			qappendType(objtype);
			qappendOwner(owner);
		}
		
		query.append(q);
	}


	/**
	 * Adds the LIKE filter and its value only for a non-empty name, so a null or empty name
	 * searches all names.
	 */
	private void qappendObjName(String objName) {
		if (objName != null && !"".equals(objName)) {
			q += " and object_name like :object_name ";
			binds.add(conditionalUpperCase(objName));
		}
	}


	private final static String OBJ_LIKE_CRITERIA = " and object_name like :object_name ";
	private final static String DATABASE_LINK_LIKE_CRITERIA = " and db_link like :db_link ";
	private final static String OBJ_CRITERIA = " and object_name = :object_name ";
	private final static String  OBJECT_TYPE_CRITERIA = " and object_type = :object_type ";
	private final static String OBJECT_TYPES_CRITERIA_START = " and object_type in (";
	private final static String QUESTION_MARK = " :";
	private final static String NEXT = ",";
	private final static String END = " )";
	private final static String OWNER_CRITERIA = " and owner = :owner ";
	private final static String OWNER_CRITERIA_START = " and owner in (";
	private final static String O_OWNER_CRITERIA_START = " and o.owner in (";
	private final static String LOG_OWNER_CRITERIA_START = " and log_owner in (";
	private final static String TBLSPACE_OWNER_CRITERIA = " and obj.owner = :owner ";
	private final static String OBJ_LIKE_CRITERIA_MAT_VIEW_LOG = " and master like :master ";

	
	/**
	 * ALL, ALL OBJECTS, null and empty add no type filter; any other type is compared upper-cased.
	 */
	private void qappendType(String objtype) {
		if (objtype != null && ! "ALL".equals(objtype) && !"ALL OBJECTS".equals(objtype) && !"".equals(objtype)) {
			q += OBJECT_TYPE_CRITERIA;
			binds.add(objtype.toUpperCase());
		}
	}


	/**
	 * In tablespace mode the filter names obj.owner because the join with dba_segments also has an
	 * owner column, so a bare owner would be ambiguous.
	 */
	private void qappendOwner(String owner) {
		if (owner != null && !"".equals(owner)) {
			q += (tablespaceName == null) ? OWNER_CRITERIA : TBLSPACE_OWNER_CRITERIA;
			binds.add(owner.toUpperCase());
		}
	}

	
	/**
	 * Numbers IN-list placeholders so each has a distinct name. All builders share it and it keeps
	 * counting across calls. fetch binds by position, so only the order of values matters, not
	 * these numbers.
	 */
	private int pos=1;


	private static final String PLSQL_OBJ_TYPES = " and object_type in ('PROCEDURE','FUNCTION','PACKAGE') ";
	

	/**
	 * Combines up to three searches. The object query is kept when no types are given or when any
	 * type other than MATERIALIZED VIEW LOG and DATABASE LINK is asked for, and those two types
	 * add their own queries after it. For example, types {TABLE, DATABASE LINK} give the object
	 * query with both types in its IN list, then a union with the database link query.
	 */
	public void prepareAllObjects(String objName, String[] objtypes,
			String[] owners) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		boolean oDatabaseLink = false;
		boolean oMatViewLog = false;
		boolean oTable = (objtypes == null || objtypes.length==0);
		// Marks where this call's binds begin so they can be dropped if the object query is
		// discarded.
		int bindStart = binds.size();
		q = (tablespaceName == null) ? QUERY_ALL_OBJECTS() : QUERY_ALL_OBJECTS_TBLSPACE1();

		qappendObjName(objName);

		if (objtypes != null && objtypes.length > 0) {
			q += OBJECT_TYPES_CRITERIA_START;
			String comma = "";
			for (String obj : objtypes) {
				q += comma + QUESTION_MARK + pos++;
				binds.add(obj.toUpperCase());
				comma = NEXT;
				if (obj.equals("MATERIALIZED VIEW LOG")) {
					oMatViewLog = true;
				} else if (obj.equals("DATABASE LINK")) {
					oDatabaseLink = true;
				} else {
					oTable = true;
				}
			}
			q += END;
		}

		if (owners != null && owners.length > 0) {
			// In tablespace mode only the first owner is used, as an equality filter on obj.owner.
			if (tablespaceName != null) {
				q += TBLSPACE_OWNER_CRITERIA;
				binds.add(conditionalUpperCase(owners[0]));
			} else {
				q += OWNER_CRITERIA_START;
				String comma = "";
				for (String own : owners) {
					q += comma + QUESTION_MARK + pos++;
					binds.add(conditionalUpperCase(own));
					comma = NEXT;
				}
				q += END;
			}
		}
		
		// With only the two special types, the object query text and every bind it added are
		// discarded, so the following queries start from an empty fragment.
		if (! oTable) {
			q = "";
			binds.subList(bindStart, binds.size()).clear();
			pos = 1;
		}
		
		if (oMatViewLog) {
			if (oTable) {
				q += "\n union all \n";
			}
			q += QUERY_MAT_VIEW_LOG_OBJECTS();
			if (owners != null && owners.length > 0) {
				q += LOG_OWNER_CRITERIA_START;
				String comma = "";
				for (String owner : owners) {
					q += comma + QUESTION_MARK + pos++;
					binds.add(conditionalUpperCase(owner));
					comma = ",";
				}
				q += END;
			}
			// Here the name is only upper-cased; quotes are not stripped as conditionalUpperCase
			// would do.
			if (objName != null && !"".equals(objName)) {
				q += OBJ_LIKE_CRITERIA_MAT_VIEW_LOG;
				binds.add(objName.toUpperCase());
			}
		}
		if (oDatabaseLink) {
			if (oTable || oMatViewLog) {
				q += "\n union \n";
			}
			q += QUERY_DATABASE_LINK();
			if (owners != null && owners.length > 0) {
				q += OWNER_CRITERIA_START;
				String comma = "";
				for (String own : owners) {
					q += comma + QUESTION_MARK + pos++;
					binds.add(conditionalUpperCase(own));
					comma = NEXT;
				}
				q += END;
			}
			if (objName != null && !"".equals(objName)) {
				q += DATABASE_LINK_LIKE_CRITERIA;
				binds.add(objName.toUpperCase());
			}
		}

		query.append(q);
		
	}

	/**
	 * Exact-match variant: the name is compared with = rather than LIKE. In tablespace mode the
	 * criteria appended after the base query are cut out with substring and repeated after the
	 * second branch. The binds added since bindStart are appended once more, keeping the text and
	 * the values in step.
	 */
	public void prepareObject(String objName, String objtype, String owner) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		q = (tablespaceName == null) ? QUERY_ALL_OBJECTS() : QUERY_ALL_OBJECTS_TBLSPACE1();
		int bindStart = binds.size();
		String head = q;

		if (objName != null && !"".equals(objName)) {
			q += OBJ_CRITERIA;
			binds.add(conditionalUpperCase(objName));
		}

		if (objtype != null && ! "ALL".equals(objtype) && !"".equals(objtype)) {
			q += OBJECT_TYPE_CRITERIA;
			binds.add(objtype.toUpperCase());
		}
		if (owner != null && !"".equals(owner)) {
			q += (tablespaceName == null) ? OWNER_CRITERIA : TBLSPACE_OWNER_CRITERIA;
			binds.add(conditionalUpperCase(owner));
		}
		if (tablespaceName != null) {
			q += "\n" + QUERY_ALL_OBJECTS_TBLSPACE2() + q.substring(head.length());
			// The copy takes the values out before the list grows, so addAll never reads from a
			// view of the list it is changing.
			binds.addAll(new ArrayList<String>(binds.subList(bindStart, binds.size())));
		}
		
		query.append(q);
	}

	private final static String PKG_NAME = " and object_name = :oname ";
	private  final static String PROC_NAME = " and procedure_name = :procname ";
	/**
	 * Searches two sources: PL/SQL procedures, functions and packages named procName in the object
	 * list, then subprograms from all_procedures. In the second query the binds go to
	 * procedure_name first and then object_name, matching the order the filters are appended.
	 */
	public void prepareProcedure(String owner, String procName) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		q = QUERY_ALL_OBJECTS();

		if (procName != null && !"".equals(procName)) {
			q += OBJ_CRITERIA;
			binds.add(conditionalUpperCase(procName));
		}

		q += PLSQL_OBJ_TYPES;

		if (owner != null && !"".equals(owner)) {
			q += OWNER_CRITERIA;
			binds.add(conditionalUpperCase(owner));
		}
		query.append(q);

		// The second query is always added, even without filters, so this call always leaves the
		// buffer ending with the all_procedures part.
		query.append("\n union all \n");
		q = QUERY_ALL_PROCEDURES;

		if (procName != null && !"".equals(procName)) {
			q += PROC_NAME;
			binds.add(conditionalUpperCase(procName));
		}

		if (owner != null && !"".equals(owner)) {
			q += PKG_NAME;
			binds.add(conditionalUpperCase(owner));
		}

		query.append(q);
	}

	/**
	 * Matches the name with LIKE against column names and puts the owners in an IN list on the o
	 * alias of all_objects.
	 */
	public void prepareAllColumns(String objName, String[] owners) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		q = QUERY_ALL_COLUMNS;

		if (objName != null && !"".equals(objName)) {
			q += COL_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(objName));
		}

		if (owners != null && owners.length > 0) {
			q += O_OWNER_CRITERIA_START;
			String comma = "";
			for (String owner : owners) {
				q += comma + QUESTION_MARK + pos++;
				binds.add(conditionalUpperCase(owner));
				comma = NEXT;
			}
			q += END;
		}

		query.append(q);
	}
	/**
	 * Joins with a plain union, which removes duplicate rows, and binds the pattern exactly as
	 * given, with no case change.
	 */
	public void prepareDatabaseLink(String dbLink) {
		if (query.length() > 0) {
			query.append("\n union \n");
		}
		q = QUERY_DATABASE_LINK();

		if (dbLink != null && !"".equals(dbLink)) {
			q += DATABASE_LINK_LIKE_CRITERIA;
			binds.add(dbLink);
		}

		query.append(q);
	}
	
	private final static String NAME_CRITERIA = " and name = :name ";
	private final static String NAME_LIKE_CRITERIA = " and name like :name ";
	private final static String USAGE_CRITERIA_START = " and usage in (";
	private final static String TYPE_CRITERIA_START = " and type in (";
	boolean prepareAllIdCalled = false;
	/**
	 * Runs at most once per instance; later calls return without adding anything. A dotted name
	 * such as PKG.PROC% becomes object_name = PKG and name LIKE PROC%.
	 */
	public void prepareAllIdentifiers(String name, String[] types, String[] usages, String[] owners) {
		if (prepareAllIdCalled)
			return;
		
		prepareAllIdCalled = true;
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		q = QUERY_ALL_IDENTIFIERS;
		if (name != null && !"".equals(name)) {
			if (name.indexOf('.') > 0) {
				String obj = name.substring(0, name.indexOf('.'));
				name = name.substring(name.indexOf('.')+1);
				q += " and object_name = :object_name ";
				binds.add(conditionalUpperCase(obj));
			}
			q += NAME_LIKE_CRITERIA;
			binds.add(conditionalUpperCase(name));
		}

		if (types != null && types.length > 0) {
			q += TYPE_CRITERIA_START;
			String comma = "";
			for (String type : types) {
				q += comma + QUESTION_MARK + pos++;
				binds.add(type.toUpperCase());
				comma = NEXT;
			}
			q += END;
		}

		if (usages != null && usages.length > 0) {
			q += USAGE_CRITERIA_START;
			String comma = "";
			for (String usage : usages) {
				q += comma + QUESTION_MARK + pos++;
				binds.add(usage.toUpperCase());
				comma = NEXT;
			}
			q += END;
		}

		if (owners != null && owners.length > 0) {
			//End of query 	and owner in (:1, :2, :3) 
			q += OWNER_CRITERIA_START;
			String comma = "";
			for (String owner : owners) {
				q += comma + QUESTION_MARK + pos++;
				binds.add(conditionalUpperCase(owner));
				comma = NEXT;
			}
			q += END;
		}

		query.append(q);
	}


	/**
	 * Adds the source search with four binds in placeholder order. With searchForTextAnywhere the
	 * LIKE pattern is wrapped in %, so foo becomes %foo% and matches anywhere in a line. Otherwise
	 * foo must match the whole line unless it carries its own wildcards.
	 */
	public void prepareAllSource(String name, String[] owners, boolean searchForTextAnywhere) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		query.append(QUERY_ALL_SOURCE);
		binds.add(name);
		
		String txt = searchForTextAnywhere ? "%" : "";
		binds.add(txt+name+txt);
		binds.add(name);
		binds.add(name);

		if (owners != null && owners.length > 0) {
			//End of query 	and owner in (:1, :2, :3) 
			query.append(OWNER_CRITERIA_START);
			String comma = "";
			for (String owner : owners) {
				query.append(comma + QUESTION_MARK + pos++);
				binds.add(conditionalUpperCase(owner));
				comma = NEXT;
			}
			query.append(END);
		}

	}

	
	/**
	 * Same search with the pattern always wrapped in %, plus an optional single owner filter whose
	 * value is bound last.
	 */
	public void prepareAllSource(String owner, String text) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
		query.append(QUERY_ALL_SOURCE);

		binds.add(text);
		binds.add("%"+text+"%");
		binds.add(text);
		binds.add(text);

		if (owner != null && !"".equals(owner)) {
			query.append(OWNER_CRITERIA);

			binds.add(conditionalUpperCase(owner));
		}
	}
	

	/**
	 * Finds lines in package specs and bodies of one object where methodName starts a word. The
	 * outer filter keeps rows whose match is at column 1 or follows a space; name holds the line
	 * text because of the alias in QUERY_ALL_SOURCE. For example, in "  procedure foo" the match
	 * is at column 13, and column 12 is a space.
	 */
	public void prepareAllSource(String owner, String objName, String methodName) {
		if (query.length() > 0) {
			query.append("\n union all \n");
		}
			query.append("select * from (" + QUERY_ALL_SOURCE);
			query.append("\n and type like 'PACKAGE%'");
			query.append(" and name = :name ");
			if (owner != null && !"".equals(owner)) {
				query.append(OWNER_CRITERIA);
			}
			query.append("\n)"
					+ " where col = 1 or substr(name/*text*/,col-1,1)=' '"
					);
			query.append("\n order by type, line");
			// Bind order follows the placeholders: the four text values, then the object name
			// upper-cased for :name, then the owner when present.
			binds.add(methodName);
			binds.add("%"+methodName+"%");
			binds.add(methodName);
			binds.add(methodName);
			binds.add(objName.toUpperCase());
	
			if (owner != null && !"".equals(owner)) {
				binds.add(conditionalUpperCase(owner));
			}
	}

	/**
	 * Volatile so that cancel, called from another thread, sees the statement currently running.
	 */
	volatile PreparedStatement ps = null;
	/**
	 * Binds the values by position, reads each row into an Item and returns them in the order of
	 * the outer select; on an exception it logs and returns what was read so far. When COL is not
	 * positive it is taken from the name: name EMP_ID and text id give indexOf 4 and col 5, and no
	 * match gives 0.
	 */
	public ArrayList<Item> fetch(String text) {
		long t0 = System.currentTimeMillis();
		ArrayList<Item> itens = new ArrayList<Item>();
		ResultSet rset = null;
		
		try {
			ps = ChameleonConnection.getConnection(connectionName).prepareStatement(getSql());
			for (int j = 1; j <= binds.size(); j++) {
				ps.setObject(j, binds.get(j - 1));
			}
			rset = ps.executeQuery();
			while (rset.next()) {
				// The outer select caps rows at limit(), so this notice appears when the row
				// number reaches that cap.
				if (rset.getRow() >= limit()) {
					MessageDialog.information(Ide.getMainWindow(),
							MessageFormat.format(Messages.getString("Query.0"), limit()), Messages
									.getString("Query.1"), null);
				}
				Item item = null;
				
				int line = rset.getInt("LINE");
				int col = rset.getInt("COL");
				String usage = rset.getString("USAGE");
				String type = rset.getString("TYPE");
				String name = rset.getString("NAME");
				if (col<=0 && name != null && text != null) {
					col = name.toUpperCase().indexOf(text.toUpperCase())+1;
				}
				item = new Item(name, rset.getString("OBJECT_NAME"),type,
						rset.getString("OBJECT_TYPE"), rset.getString("OWNER"), 
						usage, line, col);
				itens.add(item);
			}
		} catch (ClassNotFoundException e) {
			logger.severe(e.getMessage());
		} catch (Exception e) {
			logger.severe(query.toString());
			logger.severe(e.getMessage());
		} catch (AssertionError e2) {
			e2.printStackTrace();
		} finally {
			if (rset != null) {
				try {
					rset.close();
				} catch (SQLException e) {
				}
			}
			// Nulling the field after close leaves cancel nothing to stop.
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
				}
				ps = null;
			}
		} 
		long t1 = System.currentTimeMillis();
		return itens;
	}

	/**
	 * Wraps all fragments in one select that adds a NULL ENTRY column, caps rows with rownum, and
	 * sorts declarations and definitions ahead of other usages within owner, type and name. Oracle
	 * evaluates rownum before the order by of the same block, so the cap keeps whichever rows come
	 * first and then sorts them.
	 */
	private String getSql() {
		return "select NULL ENTRY, inner.* from ( \n"
		+ query.toString() +"\n"
		+ " ) inner \n"
		+ "where rownum <= " + limit()
		+ "\n order by owner, type, name, CASE WHEN" +
				" USAGE = 'DECLARATION' OR USAGE = 'DEFINITION' THEN 0" +
				" ELSE 1 END, usage, object_name, line, col";
	}

	/**
	 * Returns the field itself, so a caller's changes alter what fetch binds.
	 */
	public List<String> getBinds() {
		return binds;
	}

	
	/**
	 * Runs the prepared query and turns each matched item into a navigator URL.
	 * @return An array of URLs which correspond to the items matched by the query.
	 */
	public ArrayList<URL> fetch() {
		ArrayList<URL> urls = new ArrayList<URL>();
		for(Item item : fetch(null)) {
			URL url = null;
			// A column name is joined to its object as OBJECT.COLUMN before the URL is built.
			if (item.colName != null) {
				item.objName += "." + item.colName;
			}
			// The inner call builds the navigator URL for the owner and object type on this
			// connection, and the outer call adds the object name.
			url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", connectionName, null, item.owner, item.objType), item.objName);
			urls.add(url);
		}		
		return urls;
	}


	/**
	 * Reads the field once into a local, so a concurrent fetch nulling it cannot cause a null
	 * dereference between the check and the call. A failed cancel is ignored.
	 */
	public void cancel() {
    	PreparedStatement p = ps;
    	if (p != null) {
    		try {
				p.cancel();
			} catch (SQLException e) {
				
			}
    	}
	}
	
	/**
	 * Standalone check that opens a local database connection, reads a CURSOR expression column as
	 * a nested ResultSet and prints its first value.
	 */
	public static void main(String[] args) throws Exception {
		Class.forName("oracle.jdbc.OracleDriver");

		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:xe","hr","hr");
		PreparedStatement ps = conn.prepareStatement("SELECT CURSOR(select 1 from dual)" +
				"FROM dual", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
		ResultSet rs_ = ps.executeQuery();

		rs_.next();
		
		ResultSet rs = (ResultSet)rs_.getObject(1);
		rs.next();
		System.out.println(rs.getObject(1));
		
	}
}
