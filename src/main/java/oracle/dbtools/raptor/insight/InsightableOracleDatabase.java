/*
 * Builds code-completion suggestions for one named database connection by composing a dictionary
 * query and turning its rows into SuggestedItem sets. Each prepare method appends a six-column
 * select to one UNION ALL text and pushes values onto a bind list in the same order as its
 * placeholders. setTableAliases, excludeColTypes and excludeColNames then refine that text or how
 * its rows are handled. fetch runs the text as one statement, piece by piece, on pooled clone
 * connections or partly from InsightCache, depending on the static mode. Per-connection user and
 * synonym caches choose between sys.obj$ and the *_objects views and resolve synonyms to base
 * tables.
 */
package oracle.dbtools.raptor.insight;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.insight.SynonymsCache;
import oracle.dbtools.raptor.insight.UsersCache;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.VacuousConnection;
import oracle.javatools.util.Log;

/**
 * Nothing clears query, binds or the once-only flags, so an instance builds and fetches a single
 * request; a new lookup needs a new instance.
 */
public class InsightableOracleDatabase {
    
    /**
     * When true, the fetch paths, CancelOnTimeout and the static initializer print timings and
     * statement details to standard output.
     */
    static boolean debug = false;
    private static final Logger logger = Logger.getLogger(InsightableOracleDatabase.class.getName());
    
    private String connectionName;
    /**
     * The growing UNION ALL text. The n-th '?' in it takes the n-th entry of binds, so every
     * method that appends a placeholder must add its bind in the same call and in the same order.
     */
    private StringBuffer query = new StringBuffer();
    /**
     * Bind values in placeholder order. Entries are Strings, except owner ids, which
     * addOwnerCriteria adds as Integers when sys.obj$ is read.
     */
    private List<Object> binds = new ArrayList<Object>();
    
    /**
     * colNameOrdering is assigned here, after the field initializer at its declaration has run, so
     * the argument decides its value.
     */
    public InsightableOracleDatabase(String connectionName, boolean colNameOrdering) {
        this.connectionName = connectionName;
        this.colNameOrdering = colNameOrdering;
        // If no synonym cache exists for the connection, it is filled once and read again. The
        // result may still be null, and every synonym lookup below checks for that.
        synonyms = SynonymsCache.synonymsAtConnection.get(connectionName);
        if(synonyms==null) { 
            SynonymsCache.fillIn(connectionName);
            synonyms = SynonymsCache.synonymsAtConnection.get(connectionName);            
        }
        // The users cache is only read, never filled. users is null when UsersCache has no entry
        // for this connection, and then every query builder uses the *_objects views instead of
        // sys.obj$.
        users = UsersCache.usersAtConnection.get(connectionName);        
    }
    
    /**
     * limit caps every piece through rownum and sets the JDBC fetch size to limit+5. When a fetch
     * returns limit or more items, a "..." item is added. Callers may raise it; minLimit is its
     * starting value.
     */
    public final int minLimit = 50;
    public int limit = minLimit;
    private int limit() {
        return limit;
    }
    
    /**
     * When users is present and isObjQueriable, queries read sys.obj$ by numeric owner id, using
     * users.schema for the current schema, instead of the *_objects views. fetch maps those
     * numeric owners back to names.
     */
    UsersCache users = null;
    SynonymsCache synonyms = null;
    
    /**
     * Both branches return the same six columns in the same order: type, owner, object_name,
     * column_name, column_id, data_type. Every other piece produces the same columns, so all
     * pieces can be joined with UNION ALL and read by name in fetch. No placeholders are added, so
     * this piece needs no binds.
     */
    private final String queryUserTables() {
        if(users!=null && users.isObjQueriable) {
            return "select 'TABLE' type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA')  owner, name object_name, null column_name, null column_id, null data_type FROM sys.obj$ o \nWHERE o.owner# = "+users.schema+" \n"+ 
            "and o.name not like 'BIN%' \n"+
            "and o.type# = 2 \n"+
            "and rownum <=" + limit() + "\n";
        }
        // Fallback when sys.obj$ is not used: the current user's objects, excluding names
        // beginning BIN$, capped by rownum.
        return "SELECT object_type type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA')  owner, object_name, null column_name, null column_id, null data_type \n"+ 
        "FROM user_objects \n"+ 
        "WHERE     object_type = 'TABLE' and object_name not like 'BIN$%' and rownum <=" + limit() + "\n";
    }
    
    /**
     * Same shape and branching as queryUserTables, with rows labeled VIEW.
     */
    private final String queryUserViews() {
        if(users!=null && users.isObjQueriable) {
            return "select 'VIEW' type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA')  owner, name object_name, null column_name, null column_id, null data_type FROM sys.obj$ o \nWHERE o.owner# = "+users.schema+" \n"+ 
            "and o.name not like 'BIN%' \n"+
            "and o.type# = 4 \n"+
            "and rownum <=" + limit() + "\n";
        }
        return "SELECT object_type type, SYS_CONTEXT('USERENV','CURRENT_SCHEMA')  owner, object_name, null column_name, null column_id, null data_type \n"+ 
        "FROM user_objects \n"+ 
        "WHERE 	object_type = 'VIEW' and object_name not like 'BIN$%' and rownum <=" + limit() + "\n";
    }
    
    /**
     * On the sys.obj$ path owner is the numeric owner id turned into text by ''||, so 57 becomes
     * '57'; fetch parses it back and looks the name up in users. Callers append name and owner
     * filters after this text.
     */
    private final String queryAllTables() {
        if(users!=null && users.isObjQueriable) {
            return "select 'TABLE' type, ''||o.owner# owner, name object_name, null column_name, null column_id, null data_type FROM sys.obj$ o \nWHERE o.name not like 'BIN%' \n"+
            "and o.type# = 2 \n"+
            "and rownum <=" + limit() + "\n";
        }
        return "SELECT object_type type, owner, object_name, null column_name, null column_id, null data_type \n"+ 
        "FROM all_objects \n"+ 
        "WHERE 	object_type = 'TABLE' and object_name not like 'BIN$%' and rownum <=" + limit() + "\n";
    }
    
    
    private final String queryAllViews() {
        if(users!=null && users.isObjQueriable) {
            return "select 'VIEW' type, ''||o.owner# owner, name object_name, null column_name, null column_id, null data_type FROM sys.obj$ o \nWHERE o.name not like 'BIN%' \n"+
            "and o.type# = 4 \n"+
            "and rownum <=" + limit() + "\n";
        }
        return "SELECT object_type type, owner, object_name, null column_name, null column_id, null data_type \n"+ 
        "FROM all_objects \n"+ 
        "WHERE 	object_type ='VIEW' and object_name not like 'BIN$%' and rownum <=" + limit() + "\n";
    }
    
    /**
     * Static map keyed by connection name. It holds true when a probe select on sys.DBA_OBJECTS
     * succeeded, and false when the probe failed or the lock could not be taken. Once a value is
     * stored, the probe is not repeated for that connection.
     */
    static Map<String, Boolean> dbaSynonymsAtConnection = new HashMap<String, Boolean>();

    /**
     * The returned piece contains one placeholder, for the object_name LIKE pattern, which the
     * caller must bind right after appending it.
     */
    private final String queryAllSynonyms() {
        Boolean ret = dbaSynonymsAtConnection.get(connectionName);
        if (ret == null) {
            Connection conn = null;
            PreparedStatement stmt = null;
            boolean hasLock = false;
            try {
                conn = ChameleonConnection.getConnection(connectionName);
                // Test connections never take the lock, so hasLock stays false and ret becomes
                // false; they always read all_objects.
                if(!ChameleonConnection.isTestConnection()) hasLock = LockManager.tryLock(conn, 500);
                if(!hasLock) {
                    ret = false;
                }
                if(ret==null) {
                    // WHERE 1=0 returns no rows. Only whether the statement executes without an
                    // exception decides access.
                    stmt = conn.prepareStatement("select 1 FROM sys.DBA_OBJECTS WHERE 1=0");
                    stmt.executeQuery();
                    ret = true;
                }
            } catch (Exception e) {
                ret = false;
            }
            finally{
                if(stmt != null) try {stmt.close(); } catch (SQLException e) { }
                if(hasLock) LockManager.unlock(conn);
                // Stored in finally, so a failed probe is remembered as false too.
                dbaSynonymsAtConnection.put(connectionName, ret);
            }
        }

        // Synonym rows are labeled TABLE, so fetch handles them like tables.
        return "select 'TABLE' type, owner, object_name, null column_name, null column_id, null data_type \n"+ 
            "FROM "+(ret?" dba_objects":" all_objects")+"\nWHERE object_name like ? and object_type = 'SYNONYM' \n"+
            "and rownum <=" + limit() + "\n";
    }

    /**
     * The column holding the object name: name on sys.obj$, object_name on the views. The LIKE and
     * mixed-case criteria use it, so they fit whichever base query preceded them.
     */
    private final String objName() { 
        return (users!=null && users.isObjQueriable?"":"object_")+"name";
    }
    
    private final String OBJ_LIKE_CRITERIA() { 
        return " and "+objName()+" like ? ";
    }
    /**
     * Must match the owner column of the preceding piece: owner# takes the Integer id, owner takes
     * a schema name. prepareCacheQuery searches for this exact text to find the owner bind.
     */
    private final String OWNER_CRITERIA() { 
        if(users!=null && users.isObjQueriable) return " and owner# = ? ";
        return " and owner = ? ";
    }
    private static final String USERNAME_CRITERIA = " and username like ? "; 
    private static final String OBJ_TYPE_EQ_PKG = " and object_type = 'PACKAGE' ";
    /**
     * Keeps only names that differ from their uppercase form. It is applied when the typed name
     * starts with a double quote.
     */
    private final String MIXED_CASE_CRITERIA() { 
        return " and upper("+objName()+")!="+objName()+" ";
    }
    private static final String OBJ_CRITERIA = " and object_name = ? ";
    private static final String PROCNAME_CRITERIA = " and procedure_name like ? ";
    private static final String VARNAME_CRITERIA = " and name like ? ";
    /**
     * Three placeholders: package object name, package name and owner. prepareArgumentsProc binds
     * pkgname to all three, so rows match either the named package or any object owned by a schema
     * of that name.
     */
    private static final String OWN_PKG_CRITERIA = " and (o.object_name = ? and a.package_name = ? or o.owner=?) ";
    private static final String STANDALONE_PROC_CRITERIA = " and o.object_name = ? ";
    /**
     * Two placeholders: the package object name, then the procedure name.
     */
    private static final String PACKAGED_PROC_CRITERIA = " and o.object_name = ? and a.object_name = ? ";
    
    /**
     * Two placeholders, owner then table_name, bound in that order by prepareColumns and
     * setFQBinds. Hidden columns are excluded.
     */
    private final String QUERY_COLUMNS_BY_OWNER_TABLE() {
        return "SELECT 'COLUMN' type, owner, table_name object_name, column_name, column_id, data_type \n"+ 
        "FROM sys.all_tab_cols \n"+ 
        "WHERE hidden_column = 'NO' and rownum <=" + limit() + " and owner = ? and table_name = ? ";
    }
    
    /**
     * Reads only the current user's sequences and reports each with column_name NEXTVAL. The
     * caller appends the name criterion.
     */
    private final String QUERY_COLUMN_SEQUENCES() {
        return "SELECT 'SEQUENCE' type, USER owner,  object_name, 'NEXTVAL' column_name, null column_id, null data_type \n"+ 
        "FROM sys.user_objects \n"+ 
        "WHERE object_type = 'SEQUENCE' and rownum <=" + limit() + "  ";
    }
    
    private final String COLUMN_LIKE_CRITERIA() { 
        return " and column_name like ? ";
    }
    private final String COLUMN_TYPE_NOT_CRITERIA() { 
        return " and data_type != ? ";
    }
    private final String COLUMN_NAME_NOT_CRITERIA() { 
        return " and column_name != ? ";
    }
    
    /**
     * On the sys.obj$ path the CASE labels type# 7, 8, 9 and 33 as PROCEDURE, FUNCTION, PACKAGE
     * and OPERATOR, while the IN list admits 7, 8 and 9. There, currentSchemaOnly limits rows to
     * users.schema. On the views path it switches to user_objects and takes the owner from the
     * current schema.
     */
    private final String queryProcedures(boolean currentSchemaOnly) {
        if(users!=null && users.isObjQueriable) {
            return "select case type# when 7 then 'PROCEDURE' \n" + 
               "               when 8 then 'FUNCTION' \n" + 
               "               when 9 then 'PACKAGE' \n" + 
               "               when 33 then 'OPERATOR' \n" + 
               "end type,\n" + 
               " ''||o.owner# owner, name object_name, null column_name, null column_id, null data_type FROM sys.obj$ o \n"+
             "WHERE "+(currentSchemaOnly?"o.owner# = "+users.schema+" and ":"")+
             "name not like 'BIN%' \n" + 
             "and type# in (7,8,9) \n" + 
             "and rownum <=" + limit() + "\n";
        }
        return "SELECT object_type type, "+(currentSchemaOnly?"SYS_CONTEXT('USERENV','CURRENT_SCHEMA')":"owner") +"  owner, object_name, null column_name, null column_id, null data_type \n"+ 
            "FROM "+(currentSchemaOnly?"user":"all") +"_objects \n"+ 
            "WHERE rownum <=" + limit() + " and object_name not like 'BIN$%'  and object_type IN ('PROCEDURE','FUNCTION','PACKAGE','OPERATOR') \n";
    }
    
    /**
     * No placeholder here; prepareAllSchemas may append USERNAME_CRITERIA with one bind.
     */
    private final String QUERY_SCHEMAS() {
        return "SELECT 'SCHEMA' type, username owner, username object_name, null column_name, null column_id, null data_type \n"+ 
        "FROM all_users WHERE rownum <=" + limit() + "\n";
    }
    /**
     * The OBJ_TYPE_EQ_PKG token must stay plain, unquoted text so fetch's replace finds it. With
     * the concatenation commented out, the text object_name||'.'||procedure_name never appears, so
     * fetch quotes these object names like any other. Rows are typed FUNCTION and carry
     * procedure_name as their column, so fetch routes them through translate.
     */
    private final String QUERY_PACKAGED_PROCEDURES() {
        // OBJ_TYPE_EQ_PKG is a placeholder, replaced in fetch() depending on the database version
        return "SELECT 'FUNCTION' type, owner, object_name/*||'.'||procedure_name*/ object_name, /*null*/procedure_name column_name, null column_id, null data_type \n"+ 
            "FROM all_procedures \n"+ 
            "WHERE rownum <=" + limit() + " OBJ_TYPE_EQ_PKG  and procedure_name is not null \n";
    }
    
    /**
     * Lists package-level variable declarations. Every row is typed NUMBER whatever the variable's
     * type, so fetch treats each one as a column-like item.
     */
    private final String QUERY_PACKAGED_GLOBAL_VARIABLES() {
        return "select 'NUMBER' type, owner, object_name, name as column_name, null column_id, null data_type \n" + 
               "FROM all_identifiers a\n" + 
               " WHERE usage_context_id = 1\n" + 
               "   and usage = 'DECLARATION'\n" + 
               "   and type = 'VARIABLE'\n"+
               "and object_type = 'PACKAGE' and rownum <=" + limit() + "\n";
    }

    private final String QUERY_ARGUMENTS() {
        return "SELECT 'ARGUMENT' type, null owner,  a.owner||'.'||a.package_name||'.'||a.object_name||'.'||a.overload object_name,  a.argument_name||'=>'||substr(a.argument_name,1,1)||'/*'||a.data_type||' '||a.defaulted||'*/' column_name, a.position column_id, null data_type \n"+
            "FROM all_arguments a, all_objects o \n"+
            "WHERE a.object_id=o.object_id and rownum <=" + limit() + " and " +
            "   argument_name is not null \n";
    }
    
    private boolean prepareUserTablesCalled = false;
    /**
     * Adds the current user's tables and views as two pieces with no binds. Repeated calls do
     * nothing.
     */
    public void prepareUserTables() {
        if(prepareUserTablesCalled) return;//already called this function
        prepareUserTablesCalled = true;
        // Every prepare method uses this check, so the separator appears only between pieces and
        // never at the start.
        if(query.length()>0) {
          query.append("\n union all \n");
        }
        query.append(queryUserTables());
        query.append("\n union all \n");
        query.append(queryUserViews());
    }
    
    private boolean prepareAllTablesCalled = false;
    /**
     * Adds tables and views, plus synonyms when objectName is non-empty, each filtered by name
     * prefix and owner. An owner unknown to the users cache yields no pieces at all. With users
     * null, the owner is bound as a string.
     */
    public void prepareAllTables(String owner, String objectName) {
        if(users!=null && owner!=null && users.getUserId(owner)==null) return;
        if(prepareAllTablesCalled) return;//already called this function
        prepareAllTablesCalled = true;
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        query.append(queryAllTables());
        if(objectName!=null&&objectName.length()>0) {
            query.append(OBJ_LIKE_CRITERIA());
            // The pattern is objectName after handleMixedCase with % appended, so it matches every
            // name starting with it.
            binds.add(Service.handleMixedCase(objectName)+"%");
            if(objectName.startsWith("\""))
                query.append(MIXED_CASE_CRITERIA());
        }
        addOwnerCriteria(owner);
        query.append("\n union all \n");
        query.append(queryAllViews());
        if(objectName!=null&&objectName.length()>0) {
            query.append(OBJ_LIKE_CRITERIA());
            binds.add(Service.handleMixedCase(objectName)+"%");
            if(objectName.startsWith("\""))
                query.append(MIXED_CASE_CRITERIA());
        }
        addOwnerCriteria(owner);
        // showSyns is fixed at true, so the synonym piece depends only on objectName.
        final boolean showSyns = true;
        if(showSyns && objectName!=null&&objectName.length()>0) {
            query.append("\n union all \n");
            // queryAllSynonyms ends with object_name like ?, so its bind is added right after it.
            // On the first call for this connection it may run the DBA_OBJECTS probe.
            query.append(queryAllSynonyms());
            binds.add(Service.handleMixedCase(objectName)+"%");
            if(owner!=null) {
                query.append(" and owner = ? ");
                binds.add(owner);
            } else {
                // Without an owner, the synonym piece keeps synonyms of the current schema and
                // public ones, and adds no bind.
                query.append(" and owner in (SYS_CONTEXT('USERENV','CURRENT_SCHEMA') ,'PUBLIC') ");
            }
        }
    }

    /**
     * Add owner criteria to query if not null
     * @param owner
     */
    private void addOwnerCriteria(String owner) {
        // On the sys.obj$ path, an owner missing from the users cache appends the always-false 0 =
        // 1, so the piece returns nothing and no bind is pushed, keeping binds aligned.
        if(owner!=null) {
            if(users!=null && users.isObjQueriable) {
                Integer ownerId = users.getUserId(owner);
                if(ownerId!=null) {
                    query.append(OWNER_CRITERIA());
                    binds.add(ownerId);
                } else {
                    query.append(" and 0 = 1 ");
                }
            } else {
                query.append(OWNER_CRITERIA());
                binds.add(owner);
            }
        }
    }

    boolean prepareColumnsCalled = false;
    /**
     * Adds one column piece for tableName, which may be OWNER.TABLE or a bare name, and resolves
     * synonyms to their base table. It binds owner then table, then an optional LIKE on column
     * names. Nothing guards repeated calls, so each call appends another piece.
     */
    public void prepareColumns(String tableName, String startsWith) {
        String owner = null;
        List<LexerToken> toks = LexerToken.parse(tableName);
        String fq = tableName;
        // Exactly three tokens with a dot in the middle, such as HR . EMP, give owner HR and table
        // EMP; anything else is treated as a bare name.
        if(toks.size()==3 && ".".equals(toks.get(1).content)) {
            owner = toks.get(0).content;
            fq = toks.get(2).content;
            if(synonyms!=null) {
                String syn = synonyms.getTable(owner, fq);
                if(syn!=null) {
                    List<LexerToken> realToks = LexerToken.parse(syn);
                    // A synonym target is used only if it parses into three tokens; otherwise
                    // owner and table keep the typed values.
                    if(realToks.size()==3) {
                        owner = realToks.get(0).content;
                        fq = realToks.get(2).content;
                    }
                }
            }
        } else {
            if(synonyms!=null) {
                String syn = synonyms.getTable(null, fq);
                if(syn!=null) {
                    // Here the synonym target is split at its first dot, so it must contain one;
                    // HR.EMPLOYEES gives owner HR and table EMPLOYEES.
                    owner = syn.substring(0, syn.indexOf('.'));
                    fq = syn.substring(syn.indexOf('.')+1);
                }
            }
        }
        // A bare name that is not a synonym is looked up in the current schema.
        if(owner == null) owner = getCurrentSchema();
        
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        query.append(
            queryByOwnerTable(1)
        );
        binds.add(Service.handleMixedCase(owner));
        binds.add(Service.handleMixedCase(fq));
        if(startsWith!=null && !"".equals(startsWith)) {
            query.append(COLUMN_LIKE_CRITERIA());
            binds.add(Service.handleMixedCase(startsWith)+"%");
        }
    }

    private String schema = null;
    /**
     * Queries the schema once per instance and caches it. On failure or a null answer it caches
     * N/A, which is then bound like a real schema name.
     */
    private String getCurrentSchema() {
        if (schema == null)
            try {
                schema = DBUtil.getInstance(getConnection()).executeOracleReturnOneCol(
                 "select SYS_CONTEXT('USERENV','CURRENT_SCHEMA') current_schema FROM dual", new HashMap() );
            } catch (Exception e) {
                Log.error("IOD.gcs():" + e.getMessage());
                schema = "N/A";
            }
        if (schema == null) {
            Log.error("IOD.gcs(): schema == null");
            schema = "N/A";
        }
        return schema;
    }
    
    /**
     * Adds one column select per entry of toBeResolved, joined by UNION ALL, and setFQBinds adds
     * two binds per entry in the same iteration order; two entries give two selects and four
     * binds. The LIKE criterion is appended after the last select only.
     */
    public void prepareFQColumns(Set<String> toBeResolved, String startsWith) {
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        query.append(
            queryByOwnerTable(toBeResolved.size())
        );
        setFQBinds(toBeResolved, binds);
        if(startsWith!=null && !"".equals(startsWith)) {
            query.append(COLUMN_LIKE_CRITERIA());
            binds.add(Service.handleMixedCase(startsWith)+"%");
        }
    }
    
    /**
     * Appends data_type != ? to the end of query, so it filters whichever piece was added last;
     * call it straight after a column prepare method. Each entry adds one bind.
     */
    public void excludeColTypes(List<String> excludeList) {
        for(String exclude:excludeList) {
            query.append(COLUMN_TYPE_NOT_CRITERIA());
            binds.add(exclude);
        }
    }
    
    /**
     * Same as excludeColTypes, but compares column names.
     */
    public void excludeColNames(List<String> excludeList) {
        for(String exclude:excludeList) {
            query.append(COLUMN_NAME_NOT_CRITERIA());
            binds.add(exclude);
        }
    }
    
    private boolean prepareAllFunctionsCalled = false;
    
    /**
     * Adds all procedures, functions, packages and operators visible to the user, filtered by name
     * prefix and owner. An owner unknown to the users cache adds nothing. The once-only flag for
     * this method is prepareAllFunctionsCalled.
     */
    public void prepareAllProcedures(String owner, String startsWith) {
        if(users!=null && owner!=null && users.getUserId(owner)==null) return;
        if(prepareAllFunctionsCalled) return;//already called this function
        prepareAllFunctionsCalled = true;
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        query.append(queryProcedures(false));
        if(startsWith!=null && startsWith.length()>0) {
            query.append(OBJ_LIKE_CRITERIA());
            binds.add(Service.handleMixedCase(startsWith)+"%");
        }
        addOwnerCriteria(owner);
    }
    
    private boolean prepareAllSequencesCalled = false;
    /**
     * Adds the current user's sequences. It matches by prefix when isPrefix is true and by exact
     * name otherwise, with one bind either way.
     */
    public void prepareAllSequences(String startsWith, boolean isPrefix) {
        if(prepareAllSequencesCalled) return;//already called this function
        prepareAllSequencesCalled = true;
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        query.append(QUERY_COLUMN_SEQUENCES());
        if (isPrefix) {
            query.append(" and object_name like ?");
            binds.add(Service.handleMixedCase(startsWith)+"%");
        } else {
            query.append(" and object_name = ?");
            binds.add(Service.handleMixedCase(startsWith));
        }
    }
    
    private boolean prepareAllSchemasCalled = false;
    private List<String> prefixedUsers = null;
    /**
     * With a users cache, schema names come from the cache and no SQL is added; fetch turns
     * prefixedUsers into SCHEMA items even when query is empty. That branch returns before the
     * once-only flag is set, so it runs on every call. Without the cache, all_users is queried
     * with an optional LIKE.
     */
    public void prepareAllSchemas(String startsWith) {
        if(users!=null) {
            prefixedUsers = users.prefixedUsers(startsWith);
            return;
        }
        prefixedUsers = null;
        if(prepareAllSchemasCalled) return;//already called this function
        prepareAllSchemasCalled = true;
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        String sql = QUERY_SCHEMAS();
        if(startsWith!=null && !"".equals(startsWith)) {
            sql+=USERNAME_CRITERIA;
            binds.add(Service.handleMixedCase(startsWith)+"%");
        }
        query.append(sql);
    }
    
    private boolean prepareAllPkgProcCalled = false;
    private boolean isSynonym = false;
    /**
     * Adds the packaged procedures and functions of package pkgname owned by pkg, and package
     * variables too when the database major version is 11 or above. A synonym for pkg.pkgname is
     * replaced by its target and sets isSynonym, which makes fetch show object owners blank. With
     * pkg null, the owner may be SYS or the current schema.
     */
    public void prepareAllPkgProc(String pkg, String pkgname, String startsWith) {
          if(prepareAllPkgProcCalled) return;//already called this function
        prepareAllPkgProcCalled = true;
        if(synonyms!=null) {
            String syn = synonyms.getTable(pkg, pkgname);
            if(syn!=null) {
                List<LexerToken> realToks = LexerToken.parse(syn);
                if(realToks.size()==3) {
                    pkg = realToks.get(0).content;
                    pkgname = realToks.get(2).content;
                        isSynonym = true;
                }
            }
        }
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        query.append(QUERY_PACKAGED_PROCEDURES());
        // Both pieces use the same owner and name filters, so the variables piece binds the same
        // values again in the same order.
        if(pkg==null) {
            String owner = Service.handleMixedCase(getCurrentSchema());
            query.append(" and owner in('SYS',?) ");
            binds.add(owner);
        } else {
            query.append(" and owner = ? ");
            binds.add(Service.handleMixedCase(pkg));
        }
        if(pkgname!=null) {
            query.append(OBJ_CRITERIA);
            binds.add(Service.handleMixedCase(pkgname));
        }
        if(startsWith!=null && startsWith.length()>0) {
            query.append(PROCNAME_CRITERIA);
            binds.add(Service.handleMixedCase(startsWith)+"%");
        }
        // The variables piece is added only for a named package. Any failure reading the version
        // leaves just the procedures piece.
        if(pkgname==null) return;
        Version dbVersion;
        try {
            dbVersion = RaptorVersionTracker.getDbVersion(ChameleonConnection.getConnection(connectionName));
        } catch (Exception e) {
            return;
        }
        if (dbVersion==null) return;
        // The first element is used as the major version; below 11, no variables piece is added.
        int major_ver = dbVersion.toIntArray()[0];
        int minor_ver = dbVersion.toIntArray()[1];
        if (major_ver < 11) return;
        if (query.length() > 0) {
            query.append("\n union all \n");
        }
        query.append(QUERY_PACKAGED_GLOBAL_VARIABLES());
        if (pkg == null) {
            String owner = Service.handleMixedCase(getCurrentSchema());
            query.append(" and owner in('SYS',?) ");
            binds.add(owner);
        } else {
            query.append(" and owner = ? ");
            binds.add(Service.handleMixedCase(pkg));
        }
        if (pkgname != null) {
            query.append(OBJ_CRITERIA);
            binds.add(Service.handleMixedCase(pkgname));
        }
        if (startsWith != null && startsWith.length() > 0) {
            query.append(VARNAME_CRITERIA);
            binds.add(Service.handleMixedCase(startsWith) + "%");
        }
    }
    private boolean prepareArgumentsProcCalled = false;
    /**
     * Adds the argument rows used to build call signatures. With pkgname set, OWN_PKG_CRITERIA
     * binds it three times, and startsWith then names the procedure, inside that package or
     * standalone. Binds here are passed as given, not through handleMixedCase. A synonym only
     * replaces pkgname with the last part of its target.
     */
    public void prepareArgumentsProc(String pkgname, String startsWith) {
        if(prepareArgumentsProcCalled) return;//already called this function
        prepareArgumentsProcCalled = true;
        if(synonyms!=null) {
            String syn = synonyms.getTable(null, pkgname);
            if(syn!=null) {
                List<LexerToken> realToks = LexerToken.parse(syn);
                if(realToks.size()==3) {
                    pkgname = realToks.get(2).content;
                        isSynonym = true;
                }
            }
        }
        if(query.length()>0) {
            query.append("\n union all \n");
          }
        String sql = QUERY_ARGUMENTS();
        if(pkgname!=null) {
            sql+=OWN_PKG_CRITERIA;
            binds.add(pkgname);
            binds.add(pkgname);
            binds.add(pkgname);
        }
        if(startsWith!=null) {
            if(pkgname!=null) {
                sql+=PACKAGED_PROC_CRITERIA;
                binds.add(pkgname);
                binds.add(startsWith);
            } else {
                sql+=STANDALONE_PROC_CRITERIA;
                binds.add(startsWith);
            }
        }
        query.append(sql);
    }
    
    
    
    

    
    
    private Map<String, String> tableAliases = null;
    boolean setTableAliasesCalled = false;
    public void setTableAliases(Map<String, String> table_aliases) {
        setTableAliases(table_aliases, false);
    }
    private boolean isPrefixed = false;
    /**
     * Records the alias-to-table map once per instance. With a synonym cache, each table is
     * replaced by its base table when it is a synonym. Names that don't start with a quote but
     * contain a dot are split into owner and name at the first dot. Each table string must be
     * non-empty, because its first character is read. prefix sets isPrefixed, which translate
     * uses.
     */
    public void setTableAliases(Map<String, String> table_aliases, boolean prefix) {
        if(setTableAliasesCalled) return;//already called this function
        setTableAliasesCalled = true;
        isPrefixed = prefix;
        // Without synonyms, the caller's map object itself is kept, so later changes to it show
        // here.
        if(synonyms==null) this.tableAliases = table_aliases;
        else {
            tableAliases = new HashMap<String, String>();
            for(String key:table_aliases.keySet()) {
                String table = table_aliases.get(key);
                String owner = null;
                String fq = table;
                if(fq.charAt(0) != '\"' && fq.indexOf('.')>0) {
                    owner = fq.substring(0, fq.indexOf('.'));
                    fq = fq.substring(fq.indexOf('.')+1);
                }
                table = synonyms.getTable(owner, fq);
                if(table==null) table = table_aliases.get(key);
                this.tableAliases.put(key, table);
            }
        }
    }
    
    
    /**
     * Returns the resolved table for an alias, or null when no aliases were set.
     */
    String getTable(String key) {
        if(tableAliases==null) return null;
        return tableAliases.get(key);
    }
    
    /**
     * Returns how a column row should be offered: the bare name, or alias.column for each alias
     * whose table matches owner and table_name in one of five spellings. With {E=HR.EMP}, owner
     * HR, table EMP and column SAL, qualification gives E.SAL. An empty list drops the row in
     * fetch. tableAliases must be set before fetch reads column rows, because its key set is read
     * unconditionally.
     */
    private List<String> translate(String owner, String table_name, String column_name) {
        // Qualification is required when any alias differs from its table and is not a synonym of
        // it, or when colNameOrdering and isPrefixed both hold. For the single entry EMP=EMP, the
        // equality test skips it and count is 1, so SAL stays bare unless colNameOrdering and
        // isPrefixed hold.
        boolean mismatch = false;
        int count = 0; //multiple references to table kill insight
        for(String key:tableAliases.keySet()) {  
            count++;
            String table = tableAliases.get(key);
            if(key.equalsIgnoreCase(table))continue;
            String owner1 = null;
            String fq = key;
            if(fq.charAt(0) != '\"' && fq.indexOf('.')>0) {
                owner1 = fq.substring(0, fq.indexOf('.'));
                fq = fq.substring(fq.indexOf('.')+1);
            }
            if(synonyms==null || !table.equals(synonyms.getTable(owner1, fq))) {
                mismatch = true;
                break;
            }
        }
        if(colNameOrdering && isPrefixed) mismatch = true;
        if(1<count) mismatch=true;
        List<String> ret = new ArrayList<String>();
        // Without aliases, every column is offered bare.
        if(tableAliases.size()==0) {
            ret.add(column_name);
            return ret;
        }
        for(String key:tableAliases.keySet()) {
            String table = tableAliases.get(key);
            if(table.equalsIgnoreCase(owner+"."+table_name) || 
                    table.equalsIgnoreCase(table_name) ||
                    table.equalsIgnoreCase("\""+owner+"\".\""+table_name+"\"") ||
                    table.equalsIgnoreCase("\""+owner+"\"."+table_name) ||
                    table.equalsIgnoreCase("\""+table_name+"\"")) {
                ret.add(mismatch?key+"."+column_name:column_name);
            }
        }
        return ret;
    }
    /**
     * True once any prepare method has appended SQL. prepareAllSchemas with a users cache adds
     * none, yet fetch still returns its schema names.
     */
    public boolean isPrepared() {
        return query.length()>0; 
    }
    
    
    /**
     * When set, each column select built afterwards also excludes virtual columns.
     */
    public boolean excludeVirtualColumns = false;
    /**
     * Repeats the column select count times. Each copy carries two placeholders, so callers must
     * add 2*count binds.
     */
    private String queryByOwnerTable(int count) {
        StringBuffer sb = new StringBuffer();
        for(int i=0;i<count;i++) {
            if(i!=0)
                sb.append("\n  union all\n");
            sb.append(QUERY_COLUMNS_BY_OWNER_TABLE());
            if(excludeVirtualColumns) sb.append(" and virtual_column='NO' ");
        }
        return sb.toString();
    }
    
    /**
     * Each entry must contain a dot: the text before the first one is the owner and the rest is
     * the table. HR.EMP gives HR and EMP, unless the synonym cache maps it to another owner.table.
     */
    private void setFQBinds(Set<String> toBeResolved, List<Object> binds) {
        for(String obj:toBeResolved) {
            String owner = obj.substring(0, obj.indexOf('.'));
            String fq = obj.substring(obj.indexOf('.')+1);
            if(synonyms!=null) {
                String syn = synonyms.getTable(owner, fq);
                if(syn!=null) {
                    owner = syn.substring(0, syn.indexOf('.'));
                    fq = syn.substring(syn.indexOf('.')+1);
                }
            }
            binds.add(Service.handleMixedCase(owner));
            binds.add(Service.handleMixedCase(fq));
        }
    }
    /**
     * Passed to the SuggestedItem constructor of each column item.
     */
    public boolean adjustCase = true;
    /**
     * Runs the assembled query and returns the suggestions as a TreeSet. An empty query returns
     * only the schema names from prepareAllSchemas without touching the database. A null
     * connection yields an empty set, and exceptions from the connection or its metadata
     * propagate.
     */
    public Set<SuggestedItem> fetch()  throws Exception {
        if (query==null) return Collections.emptySet();
        if (query.length()==0) {
            Set<SuggestedItem> ret = new TreeSet();
            if(prefixedUsers!=null) {
                for(String s:prefixedUsers) {
                    ret.add(new SuggestedItem("SCHEMA", null, s));
                }
            }
            return ret;
        }

        long now = System.currentTimeMillis();
        Set<SuggestedItem> ret = new TreeSet();

        Connection conn = null;
        conn = getConnection();
        if(conn==null)return Collections.emptySet();
        String queryString;
        // Major versions above 10 get the package-type filter in place of the OBJ_TYPE_EQ_PKG
        // token; older ones simply drop the token.
        if(conn.getMetaData().getDatabaseMajorVersion()>10)
            queryString = query.toString().replace("OBJ_TYPE_EQ_PKG", OBJ_TYPE_EQ_PKG);
        else
            queryString = query.toString().replace("OBJ_TYPE_EQ_PKG", "");    
        // SERIAL cuts the text at every occurrence of union all, including those inside
        // queryByOwnerTable output, and runs each piece as its own statement. A piece's binds are
        // counted from its '?' marks: " a = ? and b like ? " splits into three tokens, so two
        // binds are taken from the front of the remaining list.
        if(mode == Mode.SERIAL) {
            List<Object> binds1 = new ArrayList();
            binds1.addAll(binds);
            int i = queryString.indexOf("union all");
            // indexOf gives -1 once no separator remains. The rest runs only if it is longer than
            // 10 characters, which skips a leftover too short to be a select.
            while (0<i) {
                String query1 = queryString.substring(0, i);
                queryString = queryString.substring(i+"union all".length());
                int count = new StringTokenizer(" "+query1+" ", "?").countTokens()-1;
                List<Object> binds2 = binds1.subList(0, count);
                binds1 = binds1.subList(count, binds1.size());
                ret.addAll(fetch(conn, query1, binds2));
                i = queryString.indexOf("union all");
            }
            if(10<queryString.length()) {
                ret.addAll(fetch(conn, queryString, binds1));
            }
        } else if (mode == Mode.UNION) {
            // UNION sends the whole text with all binds as one statement.
            ret.addAll(fetch(conn, queryString, binds));
        } else if (mode == Mode.PARALLEL) {
            ret.addAll(fetchParallel(conn, queryString));
        } else if (mode == Mode.CACHE_PARALLEL) {
                ret.addAll(fetchCachedParallel(conn, queryString));
        } else if (mode == Mode.CACHE_UNION) {
            ret.addAll(fetchCachedUnion(conn, queryString));
        } else {
            throw new AssertionError("Unexpected ccase");
        }
        long before = now;
        now = System.currentTimeMillis();
        if(CompletionInsight.timing) System.out.println("InsightableOracleDatabase.fetch() time = "+(now-before));
        // Runs slower than 600 ms are logged with the query text; binds are logged only when
        // CompletionInsight.timing is set.
        if(before+600<now) {
            logger.warning("InsightableOracleDatabase.fetch() time = "+(now-before));
            logger.warning(query.toString());
            if(CompletionInsight.timing) logger.warning("Binds="+binds);
        }
        
        // Schema names from the users cache are merged into the result in every mode.
        if(prefixedUsers!=null) {
            for(String s:prefixedUsers) {
                ret.add(new SuggestedItem("SCHEMA", null, s));
            }
        }
        return ret;
    }
    
    /**
     * Static and shared by every instance. It maps each connection used for worker queries to its
     * running statement, or to null when the connection is idle. fetch sets the entry when it
     * prepares a statement and resets it to null in finally.
     */
    private static Map<Connection, Statement> pool = new HashMap<Connection, Statement>();
    
    /**
     * Uses the same splitting and bind counting as the SERIAL branch, but runs each piece on its
     * own QueryWorker thread with a connection from getIdleConnection; a piece with no connection
     * is skipped. The loop polls every 10 ms until no worker is alive. It adds each finished
     * worker's rows and clears its ret so they are not added again.
     */
    private Set<SuggestedItem> fetchParallel(Connection conn, String queryString) {
        long before = System.currentTimeMillis();
        Set<QueryWorker> qwToStart = new HashSet();
        List<Object> binds1 = new ArrayList();
        binds1.addAll(binds);
        int i = queryString.indexOf("union all");
        while (0<i) {
            String query1 = queryString.substring(0, i);
            queryString = queryString.substring(i+"union all".length());
            int count = new StringTokenizer(" "+query1+" ", "?").countTokens()-1;
            List<Object> binds2 = binds1.subList(0, count);
            binds1 = binds1.subList(count, binds1.size());
            Connection cloneConn = getIdleConnection(conn);
            if(cloneConn==null) {
                System.out.println("cloneConn == null");
            } else {
                QueryWorker qw = new QueryWorker(cloneConn, query1, binds2);
                qwToStart.add(qw);
                qw.start();
            }
            i = queryString.indexOf("union all");
        }
        if(10<queryString.length()) {
            Connection cloneConn = getIdleConnection(conn);
            if(cloneConn==null) {
                System.out.println("cloneConn == null");
            } else {
                QueryWorker qw = new QueryWorker(cloneConn, queryString, binds1);
                qwToStart.add(qw);
                qw.start();
            }
        }
        Set<SuggestedItem> ret = new TreeSet();
        boolean isRunning = true;
        while(isRunning) {
            isRunning = false;
            for(QueryWorker qw:qwToStart) {
                if(qw.isAlive()) isRunning = true;
                if(!qw.isAlive() && qw.ret!=null) { 
                    ret.addAll(qw.ret);
                    qw.ret = null;   
                }
            }    
        if(!isRunning) {
            if(debug)System.out.println("Time="+(System.currentTimeMillis()-before));
            return ret;
        }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                
            }
        }
        if(debug)System.out.println("Time="+(System.currentTimeMillis()-before));
        return ret;
    }
    private String prefix = null;
    private String owner  = null;
    /**
     * Works like fetchParallel, except that pieces prepareCacheQuery can answer from the
     * InsightCache data are not sent. Their object types collect in cacheQueries and are read by
     * InsightCache.queryItems with the prefix and owner fields, on this thread while the workers
     * query. With a cache present, users must be non-null, since users.schemaName is read.
     */
    private List<SuggestedItem> fetchCachedParallel(Connection conn, String queryString) {
         long before = System.currentTimeMillis();
        List<SuggestedItem> cols = new LinkedList();
        List<SuggestedItem> all = InsightCache.getDatabase(this.connectionName);
        List<String> cacheQueries = new LinkedList<String>();
        StringBuilder cacheQuery = new StringBuilder();
        {
            Set<QueryWorker> qwToStart = new HashSet();
            List<Object> binds1 = new ArrayList();
            binds1.addAll(binds);
            int i = queryString.indexOf("union all");
            while (0<i) {
                String query1 = queryString.substring(0, i);
                queryString = queryString.substring(i+"union all".length());
                int count = new StringTokenizer(" "+query1+" ", "?").countTokens()-1;
                List<Object> binds2 = binds1.subList(0, count);
                binds1 = binds1.subList(count, binds1.size());
                if(!this.prepareCacheQuery(query1, all, cacheQueries, binds2)) {
                    Connection cloneConn = getIdleConnection(conn);
                    if(cloneConn==null) {
                        System.out.println("cloneConn == null");
                    } else {
                        QueryWorker qw = new QueryWorker(cloneConn, query1, binds2);
                        qwToStart.add(qw);
                        qw.start();
                    }
                }
                i = queryString.indexOf("union all");
            }
            if(10<queryString.length()) {
                if(!this.prepareCacheQuery(queryString, all, cacheQueries, binds1)) {
                    Connection cloneConn = getIdleConnection(conn);
                    if(cloneConn==null) {
                        System.out.println("cloneConn == null");
                    } else {
                        QueryWorker qw = new QueryWorker(cloneConn, queryString, binds1);
                        qwToStart.add(qw);
                        qw.start();
                    }
                }
            }
            if(all!=null) {
                cols.addAll(InsightCache.queryItems(this.connectionName, users.schemaName, prefix, owner, cacheQueries));
            }
            boolean isRunning = true;
            while(isRunning) {
                isRunning = false;
                for(QueryWorker qw:qwToStart) {
                    if(qw.isAlive()) isRunning = true;
                    if(!qw.isAlive() && qw.ret!=null) { 
                        cols.addAll(qw.ret);
                        qw.ret = null;   
                    }
                }    
            if(!isRunning) {
                if(debug)System.out.println("Time="+(System.currentTimeMillis()-before));
                return cols;
            }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    
                }
            }
        }
        if(debug)System.out.println("Time="+(System.currentTimeMillis()-before));
        return cols;
    }
    /**
     * Handles cached pieces as fetchCachedParallel does. The remaining pieces are rejoined with
     * union all, their binds concatenated in the same order, and run as one statement on conn. A
     * failure there is logged, and the cached results are still returned.
     */
    private List<SuggestedItem> fetchCachedUnion(Connection conn, String queryString) {
           long before = System.currentTimeMillis();
        List<SuggestedItem> cols = new LinkedList();
        List<SuggestedItem> all = InsightCache.getDatabase(this.connectionName);
        List<String> cacheQueries = new LinkedList<String>();
        StringBuilder cacheQuery = new StringBuilder();
        {
            List<Object> uncachedBinds = new ArrayList<Object>();            
            List<Object> binds1 = new ArrayList();
            binds1.addAll(binds);
            int i = queryString.indexOf("union all");
            while (0<i) {
                String query1 = queryString.substring(0, i);
                queryString = queryString.substring(i+"union all".length());
                int count = new StringTokenizer(" "+query1+" ", "?").countTokens()-1;
                List<Object> binds2 = binds1.subList(0, count);
                binds1 = binds1.subList(count, binds1.size());
                if(!this.prepareCacheQuery(query1, all, cacheQueries, binds2)) {
                    if(0<cacheQuery.length()) cacheQuery.append(" union all ");
                    cacheQuery.append(query1);
                    uncachedBinds.addAll(binds2);
                }
                i = queryString.indexOf("union all");
            }
            if(10<queryString.length()) {
                if(!this.prepareCacheQuery(queryString, all, cacheQueries, binds1)) {
                    if(0<cacheQuery.length()) cacheQuery.append(" union all ");
                    cacheQuery.append(queryString);
                    uncachedBinds.addAll(binds1);
                }
            }
            if(all!=null) {
                cols.addAll(InsightCache.queryItems(this.connectionName, users.schemaName, prefix, owner, cacheQueries));
            }
            try {
                if(0<cacheQuery.length())
                    cols.addAll(fetch(conn, cacheQuery.toString(), uncachedBinds));
            } catch (Exception e) {
                logger.severe("failed query "+cacheQuery.toString());
            }
        }
        if(debug)System.out.println("Time="+(System.currentTimeMillis()-before));
        return cols;
    }
    /**
     * Returns true when a cache is present and the piece reads an "_objects" view, meaning it is not sent to the
     * database. With a cache present, the piece must also have an object_type filter to count as
     * cached. Its object types are then added to cacheQueries.
     */
    private boolean prepareCacheQuery(String query, List<SuggestedItem> all, List<String> cacheQueries, List<Object> binds) {
        boolean ret = false;
        // Only text mentioning _objects qualifies. The sys.obj$ pieces, and the column, schema,
        // packaged and argument pieces, lack either that text or an object_type filter, so they go
        // to the database.
        if(all!=null && query.contains("_objects")) ret = true;
        if(all!=null && ret) {
            int i = query.indexOf("object_type =");
            if(i<0) i = query.indexOf("object_type IN");
            if(0<i) {
                // Types are recognized by their quoted literal anywhere in the piece. The synonym
                // piece labels its rows 'TABLE', so it adds TABLE as well as SYNONYM.
                if(query.contains("'TABLE'")) cacheQueries.add("TABLE");
                if(query.contains("'VIEW'")) cacheQueries.add("VIEW");
                if(query.contains("'SYNONYM'")) cacheQueries.add("SYNONYM");
                if(query.contains("'SEQUENCE'")) cacheQueries.add("SEQUENCE");
                if(query.contains("'PROCEDURE'")) cacheQueries.add("PROCEDURE");
                if(query.contains("'FUNCTION'")) cacheQueries.add("FUNCTION");
                if(query.contains("'OPERATOR'")) cacheQueries.add("OPERATOR");
                if(query.contains("'PACKAGE'")) cacheQueries.add("PACKAGE"); 
            } else {
                ret = false;                    
            }
            
            String objName = "object_name like ?";
            int startAt = 0;
            
            // prefix is the first bind with its trailing % removed, so EMP% gives EMP. prefix and
            // owner are instance fields, so each later piece that matches overwrites them, and the
            // cache query sees the last values. They are set even when ret has been reset to
            // false.
            if(query.contains(objName)) {
                prefix = (String) binds.get(startAt);
                prefix = prefix.substring(0, prefix.length()-1);
                startAt++;
            }
            // The owner bind follows the name bind, matching the order prepareAllTables and
            // addOwnerCriteria use on the views path.
            if(query.contains(OWNER_CRITERIA())) {
                owner = (String) binds.get(startAt);
                startAt++;
            }
            // An empty owner marks a piece limited to the current schema that has no owner bind.
            if(owner==null && query.contains("SYS_CONTEXT('USERENV','CURRENT_SCHEMA'")) owner = "";
        }
        return ret;
    }
    /**
     * Shared counter that gives worker and cancel threads distinct names.
     */
    static int wrkNo = 0;
    /**
     * Runs one piece on its own connection and leaves the rows in ret; ret stays null if fetch
     * throws.
     */
    private class QueryWorker extends Thread {
        Connection conn;
        String query;
        List<Object> binds;
        QueryWorker(Connection conn, String query, List<Object> binds) {
            super("QueryWorker"+wrkNo++);
            try {
				// Registers a non-null statement for conn in pool, so getIdleConnection won't hand
				// the same connection to another worker before this one starts. fetch resets the
				// entry to null when it finishes.
				pool.put(conn, new VacuousConnection().prepareStatement("vacuous sql"));
			} catch (SQLException e) {
				e.printStackTrace();
			}
            this.conn = conn;
            this.query = query;
            this.binds = binds;
        }
        
        Set<SuggestedItem> ret = null;
        public void run() {
            try {
                this.ret = fetch(conn, query, binds);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }       
    }
    /**
     * Milliseconds CancelOnTimeout waits before cancelling a statement.
     */
    long timeout = 500;

    /**
     * When true, each statement in fetch is cancelled after timeout ms unless all its rows were
     * read first.
     */
    public boolean isCancellable = false;
    /**
     * Sleeps for timeout, then cancels the statement unless fetch has set quit after reading all
     * rows. An interrupt only shortens the wait.
     */
    private class CancelOnTimeout extends Thread {
        CancelOnTimeout(Statement stmt) {
            super("CancelOnTimeout"+wrkNo++);
            this.stmt = stmt;
        }
        boolean quit = false;
        Statement stmt;
        public void run() {
            try {
                try {
                    Thread.sleep(timeout);
                } catch (InterruptedException e) {}
                if(quit) return;
                if(debug)System.out.println("Canceling- "+stmt.toString());
                long before = System.currentTimeMillis();
                stmt.cancel();
                long now = System.currentTimeMillis();
                if(debug)System.out.println("-done  "+(now-before));                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }        
    }
    
    /**
     * Returns any pooled connection whose statement is null. Otherwise it opens a new connection
     * and pools it, returning null when opening fails.
     */
    Connection getIdleConnection(Connection conn) {
        for(Connection conn1:pool.keySet()) {
              Statement stmt = pool.get(conn1);
            if(stmt==null) return conn1;
        }
        Connection conn1 = null;
        try {
            long before = System.currentTimeMillis();
            String url = connectionName;
            Properties p = null;
            // A name that is already a thin JDBC URL is used as it is. Otherwise the stored
            // connection info is turned into a customUrl,user,password string for
            // ChameleonConnection.
            if(!connectionName.startsWith("jdbc:oracle:thin:@")) {
                p = new Properties();
                p.putAll(Connections.getInstance().getConnectionInfo(connectionName));
                url = p.getProperty("customUrl") + "," + p.getProperty("user") + "," + p.getProperty("password");                
            }
            ChameleonConnection.clearCache();
            conn1 = ChameleonConnection.getConnection(url);
            if(debug)System.out.println("clone connection "+(System.currentTimeMillis() - before));
            // Registered as idle; fetch or QueryWorker marks it busy.
            pool.put(conn1, null);
            if(debug)System.out.println("pool.size()="+pool.keySet().size());
        } catch (Exception e) {
            return null;
        }
        return conn1;
    }
    /**
     * Runs one statement and converts its rows. It returns an empty set when the connection lock
     * is not obtained within 300 ms, and whatever was read so far when execution or reading fails.
     * conn is marked busy in pool while the statement exists and idle again in finally.
     */
    private Set<SuggestedItem> fetch(Connection conn, String query, List<Object> binds)  throws Exception {
        Set<SuggestedItem> ret = new TreeSet();
        PreparedStatement stmt = null;
        ResultSet r = null;
        boolean hasLock = false;
        CancelOnTimeout cancelOnTimeout = null;
        try {
            hasLock = Connections.getInstance().tryLock(conn, 300);
            if(!hasLock) return Collections.emptySet();
            String currentUser = conn.getMetaData().getUserName();
            long before = System.currentTimeMillis();
            stmt = conn.prepareStatement(query);
            if(isCancellable) {
                cancelOnTimeout = new CancelOnTimeout(stmt);
                cancelOnTimeout.start();
            }
            // Fetch size is limit+5 rows, so 55 for the default limit of 50.
            stmt.setFetchSize(limit()+5);
            long after = System.currentTimeMillis();
              pool.put(conn, stmt);
            if(binds!=null) DBUtil.bind(stmt, binds);
            try {
                r = stmt.executeQuery();
            } catch (Exception e) {
                logger.severe(e.getMessage());
                return ret;
            }
            if(debug)System.out.println(stmt.toString()+" prepared "+(after-before)+", executed "+(System.currentTimeMillis() - after));
            String prev = null;
            Map<Integer, String> map = new HashMap<Integer, String>();
            while(r.next()) {
                String type = r.getString("type");
                String table = r.getString("object_name");
                // Object names pass through addDoubleQuote unless the query contains the
                // contiguous text object_name||'.'||procedure_name.
                if(query.indexOf("object_name||'.'||procedure_name")<=0) table = Service.addDoubleQuote(table);
                String column = r.getString("column_name");
                // Argument rows arrive grouped by the owner.package.object.overload key. Positions
                // collect in map, and when the key changes, the group collected so far is turned
                // into signature items.
                if("ARGUMENT".equals(type)) {
                    String argument = table;
                    if(prev!=null && !argument.equals(prev)) {
                        inlineArguments(ret, map);
                        map.put(r.getInt("column_id"), column);
                    } else {
                        map.put(r.getInt("column_id"), column);
                    }
                    prev = argument;
                } else {
                    String owner = r.getString("owner");
                    // Column-like rows are COLUMN, PROCEDURE or FUNCTION rows with a column value,
                    // which covers packaged procedures, plus package variables typed NUMBER. Each
                    // is offered once per alias string translate returns.
                    if((column!=null && ("COLUMN".equals(type) || "PROCEDURE".equals(type) || "FUNCTION".equals(type))) || "NUMBER".equals(type)) {
                    column = Service.addDoubleQuote(column);
                    if(owner==null || table==null) System.out.println(owner);
                    List<String> translated = translate(owner, table, column);
                    Integer id = r.getInt("column_id");
                    // With colNameOrdering, every item gets position -1 instead of its column_id.
                    if(id==null || colNameOrdering) id = -1;
                    for(String columnref:translated) {
                        String columnType = r.getString("data_type");
                            SuggestedItem suggestedItem = new SuggestedItem(type, null, columnref,  id, adjustCase);
                        suggestedItem.columnType = columnType;
                        ret.add(suggestedItem);
                    }
                    } else if("SEQUENCE".equals(type)) {
                        // Sequence items carry the sequence name and NEXTVAL.
                        ret.add(new SuggestedItem(type, table, column));
                    } else {
                        // On the sys.obj$ path owner is a numeric id. A value that parses as a
                        // non-negative integer is replaced by the cached user name.
                        if(users!=null) {
                            int i = -1;
                            try {
                                i = Integer.parseInt(owner);
                            } catch (NumberFormatException nfe) {
                                // Ignore
                            }
                            if(i>=0) {
                                owner = users.getUserName(i);
                            }
                        }
                        // Owners equal to the session user are shown blank, and so is every owner
                        // once a synonym has been resolved.
                        ret.add(new SuggestedItem(type, currentUser.equals(owner)||isSynonym?"":owner, table));
                    }
                }
            }
            // Flushes the last argument group, which the key-change test never reaches.
            if(map.size()>0) {
                inlineArguments(ret, map);
                map.clear();
            }
            if(cancelOnTimeout!=null) cancelOnTimeout.quit = true;
            if(debug)
                System.out.println("Finished "+stmt.toString()+", time="+(System.currentTimeMillis() - before)+", ret.size()="+ret.size());
        } catch (SQLException sqle) {
            sqle.printStackTrace();
            System.out.println("ret.size()="+ret.size());
        } finally {
            if (r != null)
                DBUtil.closeResultSet(r);
            if (stmt != null) try { stmt.close(); } catch (SQLException e) { }
            if(hasLock) Connections.getInstance().unlock(conn);
             pool.put(conn, null);
        }
        // At or above limit, a "..." item is added with the type of the first item in sort order.
        // With limit 50, a set of 50 items gains a 51st.
        if(ret.size()>=limit()) {//let's indicate some are not displayed.
            SuggestedItem item = null;
            for(Iterator<SuggestedItem> i = ret.iterator(); i.hasNext();) {
                item = i.next();
                break;
            }
                ret.add(new SuggestedItem(item.getType(), null, "..."));
        }
        return ret;
    }

    private void inlineArguments(Set<SuggestedItem> si, Map<Integer, String> map) {
        StringBuilder result = new StringBuilder();
        StringBuilder minimalResult = new StringBuilder();
        for(int i=1;i<=map.size();i++) {
            String arg = map.get(i);
            boolean hasDef = false;
            if(0<arg.indexOf(" Y*/")) {hasDef = true;}
            arg = arg.replace(" Y*/", "*/").replace(" N*/", "*/");
            if(result.length()>0) result.append(",");
            result.append(arg);
            if(!hasDef) {
                if(minimalResult.length()>0) minimalResult.append(",");
                minimalResult.append(arg);
            }
        }
        if(result.length()!=minimalResult.length()) {
            si.add(new SuggestedItem("ARGUMENT", null, "/*min sig:*/"+minimalResult.toString()));
            si.add(new SuggestedItem("ARGUMENT", null, "/*full sig:*/"+result.toString()));                        
        } else {
            si.add(new SuggestedItem("ARGUMENT", null, result.toString()));                        
        }
    }

    /**
     * Each call asks ChameleonConnection for the connection by name.
     */
    public Connection getConnection() throws Exception {
        return ChameleonConnection.getConnection(connectionName);
    }
    /**
     * Uses a limit of 5 printed frames per thread.
     */
    public static void profile(int duration, int granularity) {
        profile(duration, granularity, 5);    
    }
    static boolean isRunning = false;
    /**
     * Starts one background thread per JVM, since isRunning is never cleared. Every granularity ms
     * for duration ms, it dumps all thread stacks except its own and prints up to maxLines frames
     * per thread. Frames from one list of packages are skipped, and a frame from the other list
     * ends that thread's output. Each sample that printed anything is closed by a line of = with
     * the elapsed ms.
     */
    public static void profile(final int duration, final int granularity, final int maxLines) {
        if(isRunning)  {
            System.out.println("********fired more than once********");
            return;
        } else {
            isRunning = true;
        }
        final String currentThread = Thread.currentThread().getName();
        System.out.println("threadName="+currentThread);
        new Thread() {
            public void run() {
                String thisThread = Thread.currentThread().getName();
                long t1 = System.currentTimeMillis();
                while(System.currentTimeMillis()<t1+duration) {
                    try {
                        Thread.sleep(granularity);
                        ThreadMXBean bean = ManagementFactory.getThreadMXBean();
                        ThreadInfo[] threads = bean.dumpAllThreads(true, true);
                        boolean previousHadTrace = false;
                        boolean hadOne = false;
                        for(ThreadInfo threadInfo:threads) {
                            if(!thisThread.equals(threadInfo.getThreadName())) {
                                if (previousHadTrace) System.out.println("----------------" + threadInfo.getThreadName());
                                previousHadTrace = false;
                                StackTraceElement[] stackTrace = threadInfo.getStackTrace();
                                int traceCount = 0;
                                for (StackTraceElement ste : stackTrace) {
                                    if(ste.toString().startsWith("org")) break;
                                    if(ste.toString().startsWith("oracle.dbtools.raptor.plsql.BackgroundParser")) break;
                                    if(ste.toString().startsWith("oracle.ide.model.FacadeBufferReference$PollingThread")) break;
                                    if(ste.toString().startsWith("oracle.ide.util.WeakDataReference$Cleaner")) break;
                                    if(ste.toString().startsWith("oracle.ide.status.StatusExecutor")) break;
                                    if(ste.toString().startsWith("oracle.ide.log.QueuedLoggingHandler")) break;
                                    if(ste.toString().startsWith("java") ||
                                            ste.toString().startsWith("sun") ||
                                            ste.toString().startsWith("oracle.net.ns") ||
                                            ste.toString().startsWith("oracle.jdbc") ||
                                            ste.toString().startsWith("oracle.dbtools.raptor.backgroundTask") ||
                                            ste.toString().startsWith("oracle.javatools.db.execute.QueryWrapper") ||
                                            ste.toString().startsWith("oracle.javatools.db.execute.ConnectionWrapper")) continue;
                                    
                                    // With maxLines 5, frames 0 to 4 print and the sixth stops the
                                    // loop.
                                    if(traceCount++>=maxLines) break;
                                    System.out.println(ste.toString());
                                    previousHadTrace = true;
                                    hadOne = true;
                                }
                            }                    
                        }
                        if(hadOne) {
                            System.out.println("=================" + (System.currentTimeMillis() - t1));
                        }
                    } catch (InterruptedException e) {}
                }
            }
        }.start();
        
    }
    /**
     * Default that the constructor overwrites. When true, column items get position -1, and
     * together with isPrefixed it forces alias qualification.
     */
    public boolean colNameOrdering = true;
    /**
     * The ways fetch can run the assembled query; each value has its own branch in fetch.
     */
    public enum Mode{UNION, SERIAL, PARALLEL, CACHE_UNION, CACHE_PARALLEL};
    /**
     * Static, so one mode applies to all instances.
     */
    public static Mode mode;
    static {
    	// Mode starts as UNION. The system property sqldev.insight.mode decides it when set;
    	// otherwise the configuration value INSIGHTDBQUERYMODE does. Only an exact enum name such
    	// as CACHE_UNION changes it, and anything else keeps UNION. Any error is printed, so class
    	// loading still succeeds.
    	InsightableOracleDatabase.mode = Mode.UNION;
    	try {
    		Object sqldevModePr = System.getProperties().get("sqldev.insight.mode");
        	if(debug)System.out.println("pr.getProperty(\"sqldev.insight.mode\")="+sqldevModePr);
        	if(sqldevModePr!=null) {
            	for(Mode m:Mode.values()) 
            		if(m.toString().equals(sqldevModePr)) InsightableOracleDatabase.mode = m;
        		
        	} else {
        		String sModePr = DBConfig.getInstance().getString("INSIGHTDBQUERYMODE");
        		for(Mode m:Mode.values()) 
        			if(m.toString().equals(sModePr)) InsightableOracleDatabase.mode = m;
        	}
    	} catch (Throwable t) {
			t.printStackTrace();
		}
    }  
}
