/*
 * Builds and checks the entries of an extract list model. It adds database objects of the enabled
 * types from the source or destination connection, and adds constraints, triggers, indexes and
 * dependencies for tables already listed. It also replaces folder placeholders with the objects
 * they hold and records whether each entry exists in the source and in the destination. Every
 * instance method reads its settings from the one ExtractListModel given to the constructor and
 * writes back through getOrAddExtractObject. Each database lookup locks its connection through
 * Connections, queries, then closes the result and unlocks in finally. An optional progress
 * updater is consulted between steps.
 */
package oracle.dbtools.raptor.extract.models;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Class to share logic used to reconcile the 2 lists
 */
public class ExtractReconciler
{
    /**
     * The model that all instance methods read settings from and add entries to. It is set once in
     * the constructor and never replaced.
     */
    ExtractListModel _listModel;
    private static final Logger LOGGER = Logger.getLogger(ExtractReconciler.class.getName());

    /**
     * Three reconcile levels with integer codes 0, 1 and 2. The predicates compare identity, so
     * exactly one of them is true for any constant.
     */
    public enum ReconcileType {
        NONE(0),
        OBJECTS(1),
        TYPES_AND_OBJECTS(2);
        
        /**
         * Integer code given to the constructor, returned unchanged by getType; for example
         * TYPES_AND_OBJECTS holds 2.
         */
        private int _type;
        
        private ReconcileType(int type)
        {
            _type = type;
        }
        
        public int getType()
        {
            return _type;
        }
        
        /**
         * isNone, isObjects and isTypesAndObjects each test for one constant, so callers need not
         * compare codes.
         */
        public boolean isNone()
        {
            return this == ReconcileType.NONE;
        }
        
        public boolean isObjects()
        {
            return this == ReconcileType.OBJECTS;
        }
        
        public boolean isTypesAndObjects()
        {
            return this == ReconcileType.TYPES_AND_OBJECTS;
        }
    };
    
    /**
     * Keeps the model by reference, so later changes to its settings are seen by each following
     * reconcile call.
     */
    public ExtractReconciler(ExtractListModel listModel)
    {
        _listModel = listModel;
    }
    
    /**
     * Passes a null updater, so no progress text is set and no cancellation check runs. The
     * checked ExecutionException is caught and dropped here, so this overload never throws it.
     */
    public void reconcileTypesAndObjects(int type)
    {
        try
        {
            reconcileTypesAndObjects(type, null);
        }
        catch (ExecutionException ee)
        {
        }
    }
    
    /**
     * Adds the objects of every enabled type for one side into the list, flagged
     * {OPT_EXTRACT_METADATA, type}, or {OPT_EXTRACT_DATA, type} for data. OPT_EXISTS_SOURCE reads
     * from the source connection and OPT_EXISTS_DEST from the destination. Any other value, or
     * OPT_EXISTS_DEST without a destination connection, returns with no change. Branches are
     * tried in order and the first match wins.
     */
    public void reconcileTypesAndObjects(int type, IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        // The keys of typesMap are object type names such as TABLE or TRIGGER. Each value is
        // passed through as the fourth argument of getSchemaObjects. The data-enabled flag decides
        // which set of types is returned; a DATA key, if present, is handled by the first branch
        // below.
        DDLTypes types = _listModel.getDDLTypes();
        DDLFormat format = _listModel.getDDLFormat();
        Map typesMap = types.getTypes(_listModel.isDataEnabled());
        // URLs of the objects already selected for metadata and for data. The first decides which
        // metadata types use listed objects, the second does the same for data.
        ArrayList tabsList = (ArrayList)_listModel.getListURLs(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ExtractListModel.OPT_SELECTED_META});
        ArrayList dataList = (ArrayList)_listModel.getListURLs(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ExtractListModel.OPT_SELECTED_DATA});
        // Selected-for-metadata URLs narrowed to tables and to views. They drive the CONSTRAINT,
        // TRIGGER and INDEX branches, which work per selected table or view instead of per schema.
        ArrayList tabs = (ArrayList)_listModel.getURLListForType(tabsList, "TABLE");
        ArrayList views = (ArrayList)_listModel.getURLListForType(tabsList, "VIEW");
        // objs is reused by every branch that lists a whole schema. It is reset to null before
        // each query so a failed listing adds nothing.
        List objs = null;
        Connection conn = null;
        String name = null;
        String owner = null;
        // Picks the connection, its display name and its user for one side. The name goes into
        // URLs built for constraints, and the user is the default schema when the model names
        // none.
        if (type == ExtractListModel.OPT_EXISTS_SOURCE)
        {
            name = _listModel.getSourceConnName();
            conn = _listModel.getSourceConn();
            owner = _listModel.getSourceConnUser();
        }
        else if (type == ExtractListModel.OPT_EXISTS_DEST)
        {
            // The destination side is optional, so a missing destination connection ends the call
            // before any list is touched.
            if (_listModel.getDestConn() == null)
            {
                return;
            }
            name = _listModel.getDestConnName();
            conn = _listModel.getDestConn();
            owner = _listModel.getDestConnUser();
        }
        else
        {
            return;
        }
        // Default schema list of one entry. Example: with no schemas and no tablespaces set and a
        // source user of HR, the loop below visits only HR.
        String[] schemas = new String[1];
        schemas[0]="";
        // Model schemas are used when schemas are set, or when tablespaces are set, since the
        // tablespace query filters by owner and needs the schema names.
        if (_listModel.getSchemas().length > 0 || (_listModel.getTablespaces() != null && _listModel.getTablespaces().length > 0))
        {
            schemas = _listModel.getSchemas();
        }
        else
        {
            schemas[0] = owner;
        }
        // Outer loop per schema, inner loop per type key. taskProgress runs once per key even when
        // no branch matches, so cancellation is checked at each type.
        for (String schema : schemas)
        {
            for (Iterator i = typesMap.keySet().iterator(); i.hasNext(); )
            {
                taskProgress(updater);
                String key = (String)i.next();
                String value = (String)typesMap.get(key);
                String msg = ExtractResources.format("RECONCILE_PROGRESS", DDLTypes.getFolderName(key));
                // DATA gathers up to three data types in the fixed order TABLE, VIEW, MATERIALIZED
                // VIEW. Example: table on, view on but not exportable, materialized view on and
                // exportable gives {TABLE, MATERIALIZED VIEW, null}. The loop below stops at the
                // first null.
                if (key.equals("DATA"))
                {
                    String[] dataTypes = new String[DDLTypes.DATA_OBJECT_TYPES.length];
                    int index = 0;
                    if (types.getTable())
                        dataTypes[index++] = "TABLE";
                    if (types.getView() && isExportViews(dataList, "VIEW"))
                        dataTypes[index++] = "VIEW";
                    if (types.getMatView() && isExportViews(dataList, "MATERIALIZED VIEW"))
                        dataTypes[index++] = "MATERIALIZED VIEW";
                    // The progress message is shown once for the DATA key. The later data types
                    // only run the cancellation check.
                    boolean firstTime = true;
                    for (int j = 0; j < dataTypes.length && dataTypes[j] != null; j++)
                    {
                        // Starts as TABLE and is switched for views, so each data type is looked
                        // up with its own typesMap value.
                        String _type = "TABLE";
                        String _value = (String)typesMap.get("TABLE");
                        if (dataTypes[j].equals("VIEW"))
                        {
                            _type = "VIEW";
                            _value = (String)typesMap.get("VIEW");
                        }
                        else if (dataTypes[j].equals("MATERIALIZED VIEW"))
                        {
                            _type = "MATERIALIZED VIEW";
                            _value = (String)typesMap.get("MATERIALIZED VIEW");
                        }
                        if (firstTime)
                        {
                            firstTime = false;
                            taskProgress(msg, updater);
                        }
                        else
                        {
                            taskProgress(updater);
                        }
                        // When the user picked objects of this type for data, only those are
                        // added. Otherwise every object of the type in the schema is listed.
                        if (_listModel.isExistsForType(dataList, dataTypes[j]))
                        {
                            Iterator it = _listModel.getURLListForType(dataList, dataTypes[j]).iterator();
                            while (it.hasNext())
                            {
                                URL url = (URL)it.next();
                                DBObject dbo = getDBObject(url);
                                // Data entries are flagged for data extraction and for the side
                                // being reconciled, so the same object can be marked for source
                                // and destination separately.
                                int[] folderSub = new int[]{ExtractListModel.OPT_EXTRACT_DATA, type};
                                _listModel.getOrAddExtractObject(dbo, folderSub);
                            }
                        }
                        else
                        {
                            objs = null;
                            // Without tablespaces the generic schema listing is used. With
                            // tablespaces the segment query is used, which takes no typesMap
                            // value.
                            if (_listModel.getTablespaces() == null)
                            {
                                objs = DDLGenerator.getInstance().getSchemaObjects(conn, schema, _type, _value);
                            }
                            else
                            {
                                objs = getTablespaceScemaObjects(conn, schema, _type);
                            }
                            if (objs != null)
                            {
                                Iterator it = objs.iterator();
                                while (it.hasNext())
                                {
                                    DBObject dbo = (DBObject)it.next();
                                    int[] folderSub = new int[]{ExtractListModel.OPT_EXTRACT_DATA, type};
                                    _listModel.getOrAddExtractObject(dbo, folderSub);
                                }
                            }
                        }
                    }
                }
                else if (format.isExtractEnabled() && (key.equals("CONSTRAINT") || key.equals("REFCONSTRAINT")) && tabs.size() > 0)
                {
                    taskProgress(msg, updater);
                    Iterator it = tabs.iterator();
                    while (it.hasNext())
                    {
                        taskProgress(updater);
                        URL tabUrl = (URL)it.next();
                        DBObject tobj = getDBObject(tabUrl);
                        // The URL is built in two steps: first the folder for connection, schema
                        // and type, then the object name is appended.
                        URL url = DBURLFormatHelper.getURL("sqldev.nav", name, null, tobj.getSchemaName(), key);
                        url = DBURLFormatHelper.getURL(url, tobj.getObjectName());
                        DBObject obj = new DBObject(url);
                        _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                    }
                }
                else if (format.isExtractEnabled() && key.equals("TRIGGER") && tabs.size() > 0)
                {
                    taskProgress(msg, updater);
                    Iterator it = tabs.iterator();
                    while (it.hasNext())
                    {
                        taskProgress(updater);
                        URL tabUrl = (URL)it.next();
                        DBObject tobj = getDBObject(tabUrl);
                        List<DBObject> objList = getTriggerFilter(conn, tobj.getSchemaName(), tobj.getObjectName());
                        Iterator it1 = objList.iterator();
                        while (it1.hasNext())
                        {
                            DBObject obj = (DBObject)it1.next();
                            _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                            addDependents(obj, type);
                        }
                    }
                }
                else if (format.isExtractEnabled() && key.equals("TRIGGER") && views.size() > 0)
                {
                    taskProgress(msg, updater);
                    Iterator it = views.iterator();
                    while (it.hasNext())
                    {
                        taskProgress(updater);
                        URL tabUrl = (URL)it.next();
                        DBObject tobj = getDBObject(tabUrl);
                        List<DBObject> objList = getTriggerFilter(conn, tobj.getSchemaName(), tobj.getObjectName());
                        Iterator it1 = objList.iterator();
                        while (it1.hasNext())
                        {
                            DBObject obj = (DBObject)it1.next();
                            _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                            addDependents(obj, type);
                        }
                    }
                }
                else if (format.isExtractEnabled() && key.equals("INDEX") && tabs.size() > 0)
                {
                    taskProgress(msg, updater);
                    Iterator it = tabs.iterator();
                    while (it.hasNext())
                    {
                        taskProgress(updater);
                        URL tabUrl = (URL)it.next();
                        DBObject tobj = getDBObject(tabUrl);
                        List<DBObject> objList = getIndexFilter(conn, tobj.getSchemaName(), tobj.getObjectName());
                        Iterator it1 = objList.iterator();
                        while (it1.hasNext())
                        {
                            DBObject obj = (DBObject)it1.next();
                            _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                            addDependents(obj, type);
                        }
                    }
                }
                else if (_listModel.isExistsForType(tabsList, key) && format.isExtractEnabled())
                {
                    taskProgress(msg, updater);
                    Iterator it = _listModel.getURLListForType(tabsList, key).iterator();
                    while (it.hasNext())
                    {
                        URL url = (URL)it.next();
                        taskProgress(updater);
                        DBObject dbo = getDBObject(url);
                        _listModel.getOrAddExtractObject(dbo, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                        addDependents(dbo, type);
                    }
                }
                else
                {
                    // Last resort: the whole schema is listed for this type. CONSTRAINT, TRIGGER
                    // or INDEX also land here when no tables are selected. When extraction is off
                    // the key adds nothing.
                    if (format.isExtractEnabled())
                    {
                        taskProgress(msg, updater);
                        objs = null;
                        if (_listModel.getTablespaces() == null)
                        {
                            objs = DDLGenerator.getInstance().getSchemaObjects(conn, schema, key, value);
                        }
                        else
                        {
                            objs = getTablespaceScemaObjects(conn, schema, key);
                        }
                        if (objs != null)
                        {
                            Iterator it = objs.iterator();
                            while (it.hasNext())
                            {
                                taskProgress(updater);
                                DBObject obj = (DBObject)it.next();
                                _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                                addDependents(obj, type);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * -1 selects every metadata table in the list, with no updater. Any ExecutionException is
     * caught and dropped.
     */
    public void reconcileObjects(int type)
    {
        try
        {
            reconcileObjects(type, -1, null);
        }
        catch (ExecutionException ee)
        {
        }
    }
    
    public void reconcileObjects(int type, IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        reconcileObjects(type, -1, updater);
    }

    /**
     * Adds constraints, triggers and indexes for tables already in the list. A negative
     * onlyObjects takes the metadata tables of the full list. Otherwise the full list is first
     * narrowed to onlyObjects and then to metadata.
     */
    public void reconcileObjects(int type, int onlyObjects, IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        DDLTypes types = _listModel.getDDLTypes();
        DDLFormat format = _listModel.getDDLFormat();
        Map typesMap = types.getTypes(_listModel.isDataEnabled());
        ArrayList tabs = null;
        // A negative onlyObjects keeps the tables of all metadata entries. Otherwise the full list
        // is filtered by the onlyObjects option, then by metadata, then by TABLE. Example:
        // onlyObjects = OPT_SELECTED_META limits the work to selected metadata tables.
        if (onlyObjects < 0)
        {
            tabs = (ArrayList)_listModel.getListForType(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ExtractListModel.OPT_EXTRACT_METADATA}), "TABLE");
        }
        else
        {
            tabs = (ArrayList)_listModel.getListForType(ExtractListModel.getList(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{onlyObjects}), new int[]{ExtractListModel.OPT_EXTRACT_METADATA}), "TABLE");
        }
        List objs = null;
        String name = null;
        // There is no schema loop here. Each table entry supplies its own connection, and the type
        // argument only sets the side flag on added entries.
        for (Iterator i = typesMap.keySet().iterator(); i.hasNext(); )
        {
            taskProgress(updater);
            String key = (String)i.next();
            String msg = ExtractResources.format("RECONCILE_PROGRESS", DDLTypes.getFolderName(key));
            // Builds constraint entries the same way as reconcileTypesAndObjects, but uses each
            // table entry's own source connection name instead of one side's name.
            if (format.isExtractEnabled() && (key.equals("CONSTRAINT") || key.equals("REFCONSTRAINT")) && tabs.size() > 0)
            {
                taskProgress(msg, updater);
                Iterator it = tabs.iterator();
                while (it.hasNext())
                {
                    ExtractObject tbo = (ExtractObject)it.next();
                    // Only database entries, or data-file entries that carry a database object,
                    // have a schema and name to build from. Anything else is skipped.
                    if (!(tbo.isTypeDBO() || (tbo.isTypeDataFile() && tbo.getDBObject() != null)))
                    {
                        continue;
                    }
                    name = tbo.getSourceConnName();
                    // Without a source connection name no URL can be built, so the table is passed
                    // over.
                    if (name != null && !name.isEmpty())
                    {
                        DBObject tobj = getDBObject(tbo.getUrl());
                        URL url = DBURLFormatHelper.getURL("sqldev.nav", name, null, tobj.getSchemaName(), key);
                        url = DBURLFormatHelper.getURL(url, tobj.getObjectName());
                        DBObject obj = new DBObject(url);
                        _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                    }
                }
            }
            else if (format.isExtractEnabled() && format.getTrigger() && key.equals("TRIGGER") && tabs.size() > 0)
            {
                taskProgress(msg, updater);
                Iterator it = tabs.iterator();
                while (it.hasNext())
                {
                    ExtractObject tbo = (ExtractObject)it.next();
                    if (!(tbo.isTypeDBO() || (tbo.isTypeDataFile() && tbo.getDBObject() != null)))
                    {
                        continue;
                    }
                    // Entries whose source connection is gone are skipped, not queried.
                    Connection conn = tbo.getSourceConn();
                    if (conn != null)
                    {
                        DBObject tobj = getDBObject(tbo.getUrl());
                        List<DBObject> objList = getTriggerFilter(conn, tobj.getSchemaName(), tobj.getObjectName());
                        Iterator it1 = objList.iterator();
                        while (it1.hasNext())
                        {
                            DBObject obj = (DBObject)it1.next();
                            _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                        }
                    }
                }
            }
            else if (format.isExtractEnabled() && key.equals("INDEX") && tabs.size() > 0)
            {
                taskProgress(msg, updater);
                Iterator it = tabs.iterator();
                while (it.hasNext())
                {
                    ExtractObject tbo = (ExtractObject)it.next();
                    // Progress runs for each table and again for each index, so a long index list
                    // can still be cancelled midway.
                    taskProgress(updater);
                    if (!(tbo.isTypeDBO() || (tbo.isTypeDataFile() && tbo.getDBObject() != null)))
                    {
                        continue;
                    }
                    Connection conn = tbo.getSourceConn();
                    if (conn != null)
                    {
                        DBObject tobj = getDBObject(tbo.getUrl());
                        List<DBObject> objList = getIndexFilter(conn, tobj.getSchemaName(), tobj.getObjectName());
                        Iterator it1 = objList.iterator();
                        while (it1.hasNext())
                        {
                            DBObject obj = (DBObject)it1.next();
                            taskProgress(updater);
                            _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Lists objects of one owner and type whose segments sit in any of the model's tablespaces, by
     * joining dba_segments to dba_objects. That join needs access to DBA views. Results from all
     * tablespaces are gathered into one list. A refused lock skips that tablespace, and query
     * errors are dropped, so the result can be partial or empty.
     */
    private List<DBObject> getTablespaceScemaObjects(Connection conn, String owner, String objType)
    {
        List<DBObject> objects = new ArrayList<DBObject>();
        String sql = "select o.owner,o.object_name,o.object_type " +
                     "from dba_segments s, dba_objects o " +
                     "where s.segment_type = o.object_type " +
                       "and s.segment_name = o.object_name " +
                       "and s.tablespace_name = :TABLESPACE " +
                       "and o.owner = :OWNER " +
                       "and o.object_type = :TYPE ";
        ResultSet rs = null;
        String tablespaces[] = _listModel.getTablespaces();
        for (String tspace : tablespaces)
        {
            // A fresh bind map per tablespace, so only TABLESPACE changes between iterations.
            Map bindVars = new HashMap();
            rs = null;
            bindVars.put("OWNER", owner);
            bindVars.put("TABLESPACE", tspace);
            bindVars.put("TYPE", objType);
            if (Connections.getInstance().lock(conn))
            {
                try
                {
                    rs = DBUtil.getInstance(conn).executeQuery(sql, bindVars);
                    String name = Connections.getInstance().getConnectionName(conn);
                    URL url;
                    while (rs.next())
                    {
                        // Column 1 is the owner, 3 the type and 2 the name, following the select
                        // list order.
                        url = DBURLFormatHelper.getURL("sqldev.nav", name, null, rs.getString(1), rs.getString(3));
                        url = DBURLFormatHelper.getURL(url, rs.getString(2));
                        objects.add(new DBObject(url));
                    }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(conn);
                }
            }
        }
        return objects;
    }
    
    public boolean reconcileExistence(List<ExtractObject> el) throws Exception
    {
        return reconcileExistence(el, null);
    }
    
    /**
     * Two passes. First, database entries are grouped by source connection name and every other
     * entry is marked directly. Then each connection is locked once and its group is checked.
     * Returns false when any entry is missing, its connection is unavailable, or it carries a
     * script error. A URL that cannot become a URI makes this method throw.
     */
    public boolean reconcileExistence(List<ExtractObject> el, IRaptorTaskProgressUpdater updater) throws Exception
    {
        // Connection name to entries on that connection. It lets the DBA check and the lock happen
        // once per connection, not once per object.
        HashMap<String, ArrayList<ExtractObject>> bucket = new HashMap<String, ArrayList<ExtractObject>>();
        /**
         * Group database objects by source connection name
         */
        boolean filesExist = true;
        for (Iterator it = el.iterator(); it.hasNext(); )
        {
            ExtractObject obj = (ExtractObject)it.next();
            if (obj.isTypeDBO())
            {
                String connName = obj.getSourceConnName();
                if (!bucket.containsKey(connName))
                {
                    bucket.put(connName, new ArrayList<ExtractObject>());
                }
                bucket.get(connName).add(obj);
            }
            else if (obj.isTypeDataFile())
            {
                // Local data files must be an existing regular file. Remote data files are taken
                // as present without a check.
                if (obj.isTypeDataFileLocal())
                {
                    File file = new File(obj.getUrl().toURI());
                    if (file == null || !file.isFile() || file.isDirectory())
                    {
                        filesExist = false;
                        obj.isExistsSource(false);
                    }
                    else
                    {
                        obj.isExistsSource(true);
                    }
                }
                else
                {
                    obj.isExistsSource(true);
                }
            }
            else if (obj.isScriptError())
            {
                filesExist = false;
                obj.isExistsSource(false);
            }
            else
            {
                obj.isExistsSource(true);
            }
        }
                
        for (Iterator it1 = bucket.keySet().iterator(); it1.hasNext(); )
        {
            String key = (String)it1.next();
            ArrayList<ExtractObject> list = bucket.get(key);
            boolean locked = false;
            Connection conn = null;
            try
            {
                // The connection is looked up by the grouped name. When it is missing or cannot be
                // locked, every entry of the group is marked absent and the result becomes false.
                conn = Connections.getInstance().getConnection(key);
                if (conn == null || !(locked = Connections.getInstance().lock(conn)))
                {
                    for (Iterator it = list.iterator(); it.hasNext(); )
                    {
                        ExtractObject obj = (ExtractObject)it.next();
                        obj.isExistsSource(false);
                    }
                    filesExist = false;
                    continue;
                }
                // One DBA probe per connection chooses between dba_objects and all_objects for the
                // whole group.
                boolean isDba = isConnDba(conn);
                for (Iterator it = list.iterator(); it.hasNext(); )
                {
                    ExtractObject obj = (ExtractObject)it.next();
                    DBObject dbo = obj.getDBObject();
                    String msg = ExtractResources.format("EXISTS_PROGRESS", dbo.getObjectName());
                    taskProgress(msg, updater);
                    // isExistsObject locks the same connection again while this lock is held. If
                    // that inner lock is refused, the object counts as missing.
                    boolean isExists = isExistsObject(conn, isDba, dbo);
                    obj.isExistsSource(isExists);
                    if (!obj.isExistsSource())
                    {
                        filesExist = false;
                    }
                    else if (obj.isScriptError())
                    {
                        filesExist = false;
                    }
                }
            }
            finally
            {
                // Unlocks only when the lock was taken, since the continue above also passes
                // through finally.
                if (conn != null && locked)
                {
                    Connections.getInstance().unlock(conn);
                }
            }
        }
        return filesExist;
    }
    
    /**
     * Checks one entry and returns the same flag it stores. A null source connection makes the DBA
     * probe return true but the existence check false. For data files, a URI error is caught, the
     * result is false, and the stored flag is left as it was.
     */
    public static boolean reconcileExistence(ExtractObject obj)
    {
        boolean filesExist = true;
        if (obj.isTypeDBO())
        {
            DBObject dbo = obj.getDBObject();
            boolean isDba = isConnDba(obj.getSourceConn());
            boolean isExists = obj.getSourceConn() == null ? false : isExistsObject(obj.getSourceConn(), isDba, dbo);
            obj.isExistsSource(isExists);
            filesExist = obj.isExistsSource();
        }
        else if (obj.isTypeDataFile())
        {
            boolean check = true;
            try
            {
                if (obj.isTypeDataFileLocal())
                {
                    File file = new File(obj.getUrl().toURI());
                    if (file == null || !file.isFile() || file.isDirectory())
                    {
                        filesExist = false;
                        check = false;
                    }
                    obj.isExistsSource(check);
                }
                else
                {
                    obj.isExistsSource(true);
                }
            }
            catch(Exception e)
            {
                filesExist = false;
            }
        }
        else
        {
            if (obj.isScriptError())
            {
                filesExist = false;
            }
            obj.isExistsSource(filesExist);
        }

        return filesExist;
    }
    
    /**
     * Check if Dest objects exist in destination.
     * @throws ExecutionException
     */
    public void reconcileDestFromSource() throws ExecutionException
    {
        reconcileDestFromSource(null);
    }
    
    /**
     * Sets each entry's destination flag by querying the destination connection. Entries already
     * marked reconciled are skipped, so a second call only checks new entries. Nothing happens
     * without a destination connection.
     */
    public void reconcileDestFromSource(IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        if (_listModel.getDestConn() == null)
        {
            return;
        }
        for (Iterator it = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS).iterator(); it.hasNext(); )
        {
            ExtractObject obj = (ExtractObject)it.next();
            DBObject dbo = obj.getDBObject();
            String msg = ExtractResources.format("EXISTS_PROGRESS", dbo.getObjectName());
            taskProgress(msg, updater);
            // The DBA probe runs for every entry, so each object costs an extra statement on the
            // destination.
            boolean isDba = isConnDba(_listModel.getDestConn());
            // For APEX the application name stands in for the object name and the workspace
            // narrows the match. A missing workspace is sent as an empty string.
            Map dict = dbo.getDictionary();        // For APEX - WORKSPACE, APPLICATION_NAME
            String workspace = null;
            String application = null;
            String objectName = dbo.getObjectName();
            if (dict != null)
            {
                workspace = (String)dict.get("WORKSPACE");
                application = (String)dict.get("APPLICATION_NAME");
                if (dbo.getObjectType().equals("APEX"))
                {
                    objectName = application;
                }
            }
            // The owner to look for is chosen in order. First, with the schema option on, the
            // entry's own schema. Then, when ignoring schema, the destination user. Then, with
            // another schema chosen, the first model schema. Otherwise the entry's own schema.
            if (_listModel.getSchemas() != null && _listModel.getDDLFormat() != null && _listModel.getDDLFormat().getSchema())
            {
                if (!obj.isReconciledDest())
                {
                    obj.isExistsDest(isExistsObject(_listModel.getDestConn(), isDba, obj.getDBObject().getSchemaName(), objectName, 
                            dbo.getObjectType(), workspace != null ? workspace : ""));
                    obj.isReconciledDest(true);
                }
            }
            else if (_listModel.getDDLFormat().getIgnoreSchema())
            {
                if (!obj.isReconciledDest())
                {
                    obj.isExistsDest(isExistsObject(_listModel.getDestConn(), isDba, _listModel.getDestConnUser(), objectName,
                                                    dbo.getObjectType(), workspace != null ? workspace : ""));
                    obj.isReconciledDest(true);
                }
            }
            else if (_listModel.getDDLFormat().getUseOtherSchema() && _listModel.getSchemas() != null && _listModel.getSchemas().length > 0)
            {
                if (!obj.isReconciledDest())
                {
                    obj.isExistsDest(isExistsObject(_listModel.getDestConn(), isDba, _listModel.getSchemas()[0], objectName, 
                            dbo.getObjectType(), workspace != null ? workspace : ""));
                    obj.isReconciledDest(true);
                }
            }
            else
            {
                if (!obj.isReconciledDest())
                {
                    obj.isExistsDest(isExistsObject(_listModel.getDestConn(), isDba, obj.getDBObject().getSchemaName(), objectName, 
                                                    dbo.getObjectType(), workspace != null ? workspace : ""));
                    obj.isReconciledDest(true);
                }
            }
        }
    }
    
    /**
     * Check if Dest objects exist in destination. Comparison based on existing list of extractObjects
     * @throws ExecutionException
     */
    public void reconcileDestListFromSource() throws ExecutionException
    {
        reconcileDestListFromSource(null);
    }

    /**
     * Matches entries against the model's destination entry list instead of querying. Types and
     * names must match, and schemas must match too unless the schema is ignored. A match sets the
     * destination flag to true and copies the destination connection name. A miss leaves the
     * earlier flag unchanged.
     */
    public void reconcileDestListFromSource(IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        if (_listModel.getDestExtractObjects() == null)
        {
            return;
        }
        for (Iterator it = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS).iterator(); it.hasNext(); )
        {
            ExtractObject obj = (ExtractObject)it.next();
            DBObject dbo = obj.getDBObject();
            String msg = ExtractResources.format("EXISTS_PROGRESS", dbo.getObjectName());
            taskProgress(msg, updater);
            if (_listModel.getDDLFormat().getIgnoreSchema())
            {
                ExtractObject destObj = _listModel.getExtractObject(_listModel.getDestExtractObjects(), dbo.getObjectType(), dbo.getObjectName());
                if (destObj != null)
                {
                    obj.isExistsDest(true);
                    obj.setDestConnName(destObj.getDestConnName());
                    obj.setDestConnUserName();
                }
            }
            else
            {
                ExtractObject destObj = _listModel.getExtractObject(_listModel.getDestExtractObjects(), dbo.getSchemaName(), dbo.getObjectType(), dbo.getObjectName());
                if (destObj != null)
                {
                    obj.isExistsDest(true);
                    obj.setDestConnName(destObj.getDestConnName());
                    obj.setDestConnUserName();
                }
            }
        }
    }
    
    public void expandFolders(int folder, int[] folderSub) throws ExecutionException
    {
        expandFolders(folder, folderSub, null);
    }
    
    /**
     * Replaces each folder placeholder under the given folder with the objects that folder type
     * holds in its connection and schema. The new entries get folderSub as their flags. Entries
     * that name a real object are left alone.
     */
    public void expandFolders(int folder, int[] folderSub, IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        DDLTypes types = _listModel.getDDLTypes();
        for (Iterator it = _listModel.getList(folder).iterator(); it.hasNext(); )
        {
            ExtractObject obj = (ExtractObject)it.next();
            DBObject dbo = obj.getDBObject();
            Map dict = dbo.getDictionary();        // For APEX - WORKSPACE, APPLICATION_NAME
            String workspace = null;
            String application = null;
            String objectName = dbo.getObjectName();
            // A placeholder is recognised by a null or empty object name. It identifies a whole
            // type folder in one schema.
            if (objectName == null || objectName.isEmpty()) // Folder type object
            {
                String msg = ExtractResources.format("EXPANDING_PROGRESS", Connections.getDisplayName(dbo.getConnectionName()) +
                                                     "." + dbo.getSchemaName() + "." + dbo.getObjectFolderType());
                taskProgress(msg, updater);
                if (dict != null)
                {
                    workspace = (String)dict.get("WORKSPACE");
                    application = (String)dict.get("APPLICATION_NAME");
                }
                // The placeholder is removed before its contents are added, so the folder and its
                // objects do not both remain in the list.
                _listModel.removeExtractObject(obj);
                List objs = DDLGenerator.getInstance().getSchemaObjects(dbo.getConnection(), dbo.getSchemaName(), dbo.getObjectFolderType(), 
                                                                        types.getTypeKey(dbo.getObjectFolderType()));
                if (objs != null)
                {
                    Iterator it1 = objs.iterator();
                    while (it1.hasNext())
                    {
                        DBObject dbo1 = (DBObject)it1.next();
                        _listModel.getOrAddExtractObject(dbo1, folderSub);
                    }
                }
            }
        }
    }
    
    /**
     * Prefers the DBObject the model already holds for this URL, so its details carry over.
     * Otherwise it wraps the URL in a new object.
     */
    private DBObject getDBObject(URL url)
    {
        DBObject dbo = _listModel.getDBObject(url);
        if (dbo != null)
        {
            return dbo;
        }
        return new DBObject(url);
    }
    
    /**
     * Probes DBA_OBJECTS with a query that can return no rows, so success only shows the view is
     * visible. ORA-00942 (table or view does not exist) means not DBA and is not logged. Other SQL
     * errors are logged and also give false. A null connection runs nothing and returns true.
     */
    public static boolean isConnDba(Connection conn)
    {
        String sql = "select 1 from DBA_OBJECTS where 1=2";
        Statement stmt = null;
        boolean isDba = false;
        try
        {
            if (conn != null)
            {
                stmt = conn.createStatement();
                stmt.execute(sql);
            }
            isDba = true;
        }
        catch (SQLException ex)
        {
            // If ORA-00942 then not a DBA
            if (ex.getErrorCode() != 942)
            {
                LOGGER.severe(ex.getMessage());
            }
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (Exception e)
                {
                }
                stmt = null;
            }
        }
        return isDba;
    }
    
    /**
     * Runs the DBA probe on every call, which adds a statement for each check.
     */
    public static boolean isExistsObject(Connection conn, DBObject dbo)
    {
        return isExistsObject(conn, isConnDba(conn), dbo);
    }
    
    /**
     * Unpacks the APEX fields from the dictionary. Unlike the shorter overloads, a missing
     * workspace stays null instead of an empty string.
     */
    public static boolean isExistsObject(Connection conn, boolean isDba, DBObject dbo)
    {
        Map dict = dbo.getDictionary();
        String workspace = null;
        String application = null;
        String objectName = dbo.getObjectName();
        if (dict != null)
        {
            workspace = (String)dict.get("WORKSPACE");
            application = (String)dict.get("APPLICATION_NAME");
            if (dbo.getObjectType().equals("APEX"))
            {
                objectName = application;
            }
        }
        return isExistsObject(conn, isDba, dbo.getSchemaName(), objectName, dbo.getObjectType(), workspace);
    }

    public static boolean isExistsObject(Connection conn, String schemaName, String objectName, String objectType)
    {
        return isExistsObject(conn, isConnDba(conn), schemaName, objectName, objectType, "");
    }
    
    public static boolean isExistsObject(Connection conn, boolean isDba, String schemaName, String objectName, String objectType)
    {
        return isExistsObject(conn, isDba, schemaName, objectName, objectType, "");
    }
    
    /**
     * Returns true when the query yields at least one row. It returns false for a null connection,
     * a refused lock, no row or any query error. The return inside try still runs finally, so the
     * result is closed and the lock released.
     */
    public static boolean isExistsObject(Connection conn, boolean isDba, String schemaName, String objectName, String objectType, String workspace)
    {
        if (conn == null)
        {
            return false;
        }
        String sql = "";
        if (objectType.equals("QUEUE TABLE"))
        {
            sql = "select 1 from all_queue_tables where owner = :OWNER " +
                    " and queue_table = :NAME ";
        }
        else if (objectType.equals("MATERIALIZED VIEW LOG"))
        {
            // A materialized view log is found by its master table name, so the object name passed
            // must be that master table.
            sql = "select 1 from all_snapshot_logs where log_owner = :OWNER " +
                    " and master = :NAME";
        }
        else if (objectType.equals("APEX"))
        {
            sql = " select 1 from apex_applications where owner = :OWNER " +
                    " and application_name = :NAME " +
                    " and workspace = :WORKSPACE";
        }
        else
        {
            // All other types go through the object views. DBA users see every schema in
            // dba_objects, while all_objects shows only what this user can access.
            sql = " select 1 from " + (isDba ? "dba_objects" : "all_objects") + 
                    " where owner = :OWNER " +
                    " and object_type = :TYPE " +
                    " and object_name = :NAME ";
        }
        // All four binds are put into the map whichever query was chosen, so one map serves every
        // branch.
        Map bindVars = new HashMap();
        ResultSet rs = null;
        bindVars.put("OWNER", schemaName);
        bindVars.put("NAME", objectName);
        bindVars.put("TYPE", objectType);
        bindVars.put("WORKSPACE", workspace);
        if (Connections.getInstance().lock(conn))
        {
            try
            {
                rs = DBUtil.getInstance(conn).executeQuery(sql, bindVars);
                if (rs.next())
                {
                    return true;
                }
            }
            catch(Exception e)
            {
                return false;
            }
            finally
            {
                DBUtil.closeResultSet(rs);
                Connections.getInstance().unlock(conn);
            }
        }
        return false;
    }
    
    /**
     * Returns objects the given one depends on, as a UNION of four queries. The first reads
     * ALL_DEPENDENCIES, mapping type QUEUE to UNDEFINED and leaving out SYS-owned objects. The
     * second finds tables referenced by foreign keys, for TABLE only. The third finds the master
     * of a materialized view log. The fourth finds the table behind an INDEX. A refused lock or
     * any error gives an empty or partial list.
     */
    private List<DBObject> getObjectDeps(Connection conn, String schemaName, String objectName, String objectType)
    {
        // Foreign-key part example: EMP holding an R constraint whose r_constraint_name is a DEPT
        // key yields DEPT as TABLE; only parents in the same owner match. Index part: the base
        // name counted once in all_objects is TABLE, twice is MATERIALIZED VIEW, and anything else
        // is UNKNOWN.
        String sql = "" +
               "\tselect referenced_owner, referenced_name, referenced_type from ALL_DEPENDENCIES where owner = :OWNER and name = :NAME and type = decode(:TYPE,'QUEUE','UNDEFINED',:TYPE) and referenced_owner != 'SYS' " +
               " union " +
               " select b.owner, b.table_name,'TABLE' type from ALL_CONSTRAINTS a, all_constraints b " +
               " where a.owner = :OWNER " +
               " and a.table_name = :NAME " +
               " and a.constraint_type = 'R' " +
               " and a.r_constraint_name = b.constraint_name " +
               " and a.owner = b.owner " +
               " and :TYPE='TABLE' " +
               " union " +
               " select log_owner,master,'TABLE' from all_snapshot_logs where master = :NAME and :TYPE='MATERIALIZED VIEW LOG' " +
               " union " +
               " select table_owner owner,table_name name, " +
               " case (select count(*) from all_objects where object_name = table_name and owner = :OWNER " +
               "\t) when 1 then 'TABLE' " +
               " when 2 then 'MATERIALIZED VIEW' " +
               " else 'UNKNOWN' " +
               " end as type " +
               " from all_indexes where index_name = :NAME and owner = :OWNER and :TYPE = 'INDEX' ";
            List<DBObject> deps = new ArrayList<DBObject>();
            Map bindVars = new HashMap();
            ResultSet rs = null;
            bindVars.put("OWNER", schemaName);
            bindVars.put("NAME", objectName);
            bindVars.put("TYPE", objectType);
            if (Connections.getInstance().lock(conn))
            {
                try
                {
                    rs = DBUtil.getInstance(conn).executeQuery(sql, bindVars);
                    String name = Connections.getInstance().getConnectionName(conn);
                    URL url;
                    while (rs.next())
                    {
                        // Each row becomes a navigator URL on the same connection: owner and type
                        // make the folder, and the name is appended.
                        url = DBURLFormatHelper.getURL("sqldev.nav", name, null, rs.getString(1), rs.getString(3));
                        url = DBURLFormatHelper.getURL(url, rs.getString(2));
                        deps.add(new DBObject(url));
                    }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(conn);
                }
            }
        return deps;
    }
    
    /**
     * Lists triggers whose base table is the given table. Each one is placed under the table's
     * schema with type TRIGGER. A refused lock returns an empty list.
     */
    private List<DBObject> getTriggerFilter(Connection conn, String schemaName, String objName)
    {
        String sql = "Select trigger_name from all_triggers where table_owner = :OWNER and table_name = :NAME";
            List<DBObject> deps = new ArrayList<DBObject>();
            Map bindVars = new HashMap();
            ResultSet rs = null;
            bindVars.put("OWNER", schemaName);
            bindVars.put("NAME", objName);
            if (Connections.getInstance().lock(conn))
            {
                rs = DBUtil.getInstance(conn).executeQuery(sql, bindVars);
                String name = Connections.getInstance().getConnectionName(conn);
                try
                {
                    URL url;
                    while (rs.next())
                    {
                        url = DBURLFormatHelper.getURL("sqldev.nav", name, null, schemaName, "TRIGGER");
                        url = DBURLFormatHelper.getURL(url, rs.getString(1));
                        deps.add(new DBObject(url));
                    }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(conn);
                }
            }
        return deps;
    }
    
    /**
     * Lists indexes defined on the given table, placed under the table's schema with type INDEX. A
     * refused lock returns an empty list.
     */
    private List<DBObject> getIndexFilter(Connection conn, String schemaName, String objName)
    {
        String sql = "Select index_name from all_indexes where table_owner = :OWNER and table_name = :NAME";
            List<DBObject> deps = new ArrayList<DBObject>();
            Map bindVars = new HashMap();
            ResultSet rs = null;
            bindVars.put("OWNER", schemaName);
            bindVars.put("NAME", objName);
            if (Connections.getInstance().lock(conn))
            {
                rs = DBUtil.getInstance(conn).executeQuery(sql, bindVars);
                String name = Connections.getInstance().getConnectionName(conn);
                try
                {
                    URL url;
                    while (rs.next())
                    {
                        url = DBURLFormatHelper.getURL("sqldev.nav", name, null, schemaName, "INDEX");
                        url = DBURLFormatHelper.getURL(url, rs.getString(1));
                        deps.add(new DBObject(url));
                    }
                }
                catch(Exception e)
                {
                }
                finally
                {
                    DBUtil.closeResultSet(rs);
                    Connections.getInstance().unlock(conn);
                }
            }
        return deps;
    }
    
    /**
     * Adds dependents only when the dependency option is on and data or metadata is selected.
     * Dependents are always read from the source connection, even for OPT_EXISTS_DEST.
     */
    private void addDependents(DBObject dbo, int type)
    {
        if (_listModel.getDDLFormat() != null && _listModel.getDDLFormat().getDep())
        {
            if (!_listModel.isSelectedData() && !_listModel.isSelectedMetaData())
            {
                return;
            }
            List<DBObject> deps = getObjectDeps(_listModel.getSourceConn(), dbo.getSchemaName(), dbo.getObjectName(), dbo.getObjectType());
            Iterator it = deps.iterator();
            // Dependencies are added one level deep: added dependents are not searched for their
            // own dependencies.
            while (it.hasNext())
            {
                DBObject obj = (DBObject)it.next();
                _listModel.getOrAddExtractObject(obj, new int[]{ExtractListModel.OPT_EXTRACT_METADATA, type});
            }
        }
    }
    
    /**
     * Loader format never exports views. Formats other than insert always do. Insert exports a
     * view type only when the user picked objects of that type for data. Example: insert format
     * with no view picked means views are skipped.
     */
    private boolean isExportViews(ArrayList<URL> dataList, String objType)
    {
        if (_listModel.getDataFormat().isLoader())
        {
            return false;
        }
        if (!_listModel.getDataFormat().isInsert())
        {
            return true;
        }
        return _listModel.isExistsForType(dataList, objType);
    }
    
    private void taskProgress(IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        taskProgress(null, updater);
    }
    
    /**
     * A null updater makes every progress call a no-op. Otherwise checkCanProceed runs before any
     * message is set, so an ExecutionException from it stops the current reconcile at that point.
     */
    private void taskProgress(String text, IRaptorTaskProgressUpdater updater) throws ExecutionException
    {
        if (updater != null)
        {
            updater.checkCanProceed();
            if (text != null)
            {
                updater.getDescriptor().setMessage(text);                
            }
        }
    }
}
