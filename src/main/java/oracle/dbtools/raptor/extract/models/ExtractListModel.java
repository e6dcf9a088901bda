/*
 * Holds the state of one extract: a primary list of ExtractObject entries, the source and
 * destination connections, and the DDL and data formats. From that list it derives filtered and
 * ordered views for each output pass. Constructors seed the list either from database objects,
 * marked preselected for metadata and, for tables and views, data, or from a result-grid table as
 * a single query entry. Selection methods set flags on entries and prune those left unselected and
 * not preselected; getList combines a pass type with OR-ed option criteria, and
 * getCreateProcessList orders entries by the DDL types of a pass. Reconciliation is handed to an
 * ExtractReconciler that holds this model, and the summary methods turn the same lists into a
 * Swing tree.
 */
package oracle.dbtools.raptor.extract.models;

import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;
import oracle.jdbc.OracleConnection;

/*
 * Main model for the extract, contains all the objects, formatters and property sets required to store what is 
 * being extracted.
 */
public class ExtractListModel {

    /**
     * Pass type codes 0 to 15, used by getList to choose which derived list to build and as
     * indices into LIST_TYPE_NAMES, so they must stay contiguous from zero.
     */
    public static final int TYPE_ALL_OBJECTS = 0;
    public static final int TYPE_CREATE = 1;
    public static final int TYPE_CREATE_PRE_DATA = 2;
    public static final int TYPE_CREATE_POST_DATA = 3;
    public static final int TYPE_DROP = 4;
    public static final int TYPE_TRUNCATE = 5;
    public static final int TYPE_ENABLE_CONSTRAINTS = 6;
    public static final int TYPE_DISABLE_CONSTRAINTS = 7;
    public static final int TYPE_DATA = 8;
    public static final int TYPE_PRE_SCRIPT = 9;
    public static final int TYPE_POST_SCRIPT = 10;
    public static final int TYPE_OBJECT_SCRIPT = 11;
    public static final int TYPE_SPATIAL_META_ALL = 12;
    public static final int TYPE_SPATIAL_META_NEW = 13;
    public static final int TYPE_SPATIAL_META_ALL_CONS = 14;
    public static final int TYPE_SPATIAL_META_NEW_CONS = 15;

    /**
     * Display names for the pass types, read from the extract resource bundle once when the class
     * is loaded.
     */
    public static final String TYPE_OBJECT_NAME = ExtractResources.getString("TYPE_OBJECT_NAME");
    public static final String TYPE_CREATE_NAME = ExtractResources.getString("TYPE_CREATE_NAME");
    public static final String TYPE_CREATE_PRE_DATA_NAME = ExtractResources.getString("TYPE_CREATE_PRE_DATA_NAME");
    public static final String TYPE_CREATE_POST_DATA_NAME = ExtractResources.getString("TYPE_CREATE_POST_DATA_NAME");
    public static final String TYPE_DROP_NAME = ExtractResources.getString("TYPE_DROP_NAME");
    public static final String TYPE_TRUNCATE_NAME = ExtractResources.getString("TYPE_TRUNCATE_NAME");
    public static final String TYPE_ENABLE_CONSTRAINTS_NAME = ExtractResources.getString("TYPE_ENABLE_CONSTRAINTS_NAME");
    public static final String TYPE_DISABLE_CONSTRAINTS_NAME =
        ExtractResources.getString("TYPE_DISABLE_CONSTRAINTS_NAME");
    public static final String TYPE_DATA_NAME = ExtractResources.getString("TYPE_DATA_NAME");
    public static final String TYPE_PRE_SCRIPT_NAME = ExtractResources.getString("TYPE_PRE_SCRIPT_NAME");
    public static final String TYPE_POST_SCRIPT_NAME = ExtractResources.getString("TYPE_POST_SCRIPT_NAME");
    public static final String TYPE_OBJECT_SCRIPT_NAME = ExtractResources.getString("TYPE_OBJECT_SCRIPT_NAME");
    public static final String TYPE_SPATIAL_META_ALL_NAME = ExtractResources.getString("TYPE_SPATIAL_META_ALL_NAME");
    public static final String TYPE_SPATIAL_META_NEW_NAME = ExtractResources.getString("TYPE_SPATIAL_META_NEW_NAME");
    public static final String TYPE_SPATIAL_META_ALL_CONS_NAME =
        ExtractResources.getString("TYPE_SPATIAL_META_ALL_CONS_NAME");
    public static final String TYPE_SPATIAL_META_NEW_CONS_NAME =
        ExtractResources.getString("TYPE_SPATIAL_META_NEW_CONS_NAME");

    /**
     * Indexed by the TYPE_ constants, so entry i must be the name of type i, and a new type code
     * needs its name at the same position. For example getListTypeName(TYPE_DATA) reads index 8,
     * TYPE_DATA_NAME.
     */
    public static final String[] LIST_TYPE_NAMES =
    {
        TYPE_OBJECT_NAME, TYPE_CREATE_NAME, TYPE_CREATE_PRE_DATA_NAME, TYPE_CREATE_POST_DATA_NAME, TYPE_DROP_NAME,
        TYPE_TRUNCATE_NAME, TYPE_ENABLE_CONSTRAINTS_NAME, TYPE_DISABLE_CONSTRAINTS_NAME, TYPE_DATA_NAME,
        TYPE_PRE_SCRIPT_NAME, TYPE_POST_SCRIPT_NAME, TYPE_OBJECT_SCRIPT_NAME, TYPE_SPATIAL_META_ALL_NAME,
        TYPE_SPATIAL_META_NEW_NAME, TYPE_SPATIAL_META_ALL_CONS_NAME, TYPE_SPATIAL_META_NEW_CONS_NAME
    };


    /**
     * Option codes start at 100 so they never collide with the pass type codes; arrays of them are
     * passed to getList as criteria, where an entry matches if any listed option holds for it.
     */
    public static final int OPT_EXTRACT_METADATA = 100;
    public static final int OPT_EXTRACT_DATA = 101;
    public static final int OPT_DATA_OBJECT = 102;
    public static final int OPT_EXISTS_SOURCE = 103;
    public static final int OPT_EXISTS_DEST = 104;
    public static final int OPT_EXISTS_SOURCE_ONLY = 105;
    public static final int OPT_EXISTS_DEST_ONLY = 106;
    public static final int OPT_PRESELECTED = 107;
    public static final int OPT_SELECTED_META = 108;
    public static final int OPT_SELECTED_DATA = 109;

    /**
     * Script option codes; in getList each is handed to ExtractObject.getScript as the key, and an
     * entry matches when a script is stored under it.
     */
    public static final int OPT_BEFORE_CREATE_SCRIPT = 110;
    public static final int OPT_AFTER_CREATE_SCRIPT = 111;
    public static final int OPT_BEFORE_LOAD_SCRIPT = 112;
    public static final int OPT_AFTER_LOAD_SCRIPT = 113;
    public static final int OPT_INITIAL_SCRIPT = 114;
    public static final int OPT_FINAL_SCRIPT = 115;

    public static final String KEY_EXTRACT_LIST_MODEL = "EXTRACT_LIST_MODEL";

    /**
     * Values of _dataObjectType: DBO when the model was built from database objects or by the
     * default constructor, QUERY when it wraps a result-grid table; read back by isTypeDBO and
     * isTypeQuery.
     */
    private static final int DBO = 0;
    private static final int QUERY = 1;
    private int _dataObjectType;

    /**
     * Built on first use by getDDLTypes, or set from outside; getCreateProcessList and the summary
     * tree read their type lists from it.
     */
    private DDLTypes _ddlTypes;
    /**
     * The DDL and data formats are created when their enabled flag is first switched on; turning a
     * flag off leaves any existing format object in place.
     */
    private DDLFormat _ddlFormat;
    private ExtractDataFormat _dataFormat;
    /**
     * Primary list of every entry in the extract; most queries and selection methods read or
     * change it, and getList(TYPE_ALL_OBJECTS) hands out this same list object, not a copy.
     */
    private List<ExtractObject> _EOList = new ArrayList<ExtractObject>();
    /**
     * Entries of the destination side, set as a whole by setDestExtractObjects, which also raises
     * _isDestList.
     */
    private List<ExtractObject> _destEOList = new ArrayList<ExtractObject>();

    private boolean _isDDLEnabled = false;
    private boolean _isDataEnabled = false;
    /**
     * Connection names start empty rather than null; the user fields use an empty string to mean
     * not looked up yet, so the user getters query again while a lookup keeps returning empty.
     */
    private String _sourceConnName = "";
    private String _destConnName = "";
    /**
     * Opened lazily by getSourceConn from _sourceConnName and cached; the destination connection
     * is instead opened as soon as setDestConnName runs.
     */
    private Connection _sourceConn;
    private Connection _destConn;
    private String _sourceConnUser = "";
    private String _destConnUser = "";
    /**
     * Kept in first-seen order without duplicates when filled by setSchemas().
     */
    private List<String> _schemaList = new ArrayList<String>();
    private String[] _tablespaces;
    /**
     * Default to an Oracle, non-TimesTen connection until the connection-properties methods ask
     * Connections about the named connection.
     */
    private boolean _isSourceConnOracle = true;
    private boolean _isSourceConnTimesTen = false;
    private boolean _isDestConnOracle = true;
    private boolean _isDestConnTimesTen = false;
    /**
     * When either flag changes through its setter, every entry's data-prepared state is reset so
     * data is prepared again under the new setting.
     */
    private boolean _isAllowLobs = true;
    private boolean _isAllowVirtual = true;
    /**
     * Set only by the DBObject constructors; _isPreSelectedDataExtractable additionally needs one
     * of those objects to be a table, view or materialized view.
     */
    private boolean _isPreSelected = false;
    private boolean _isPreSelectedDataExtractable = false;
    private boolean _isDestList = false;

    /**
     * Become true when at least one entry receives the matching selection, and are reset by the
     * clear methods.
     */
    private boolean _isSelectedData = false;
    private boolean _isSelectedMetaData = false;

    /**
     * Starting approach for reconciliation; it only has effect when set before reconciliation
     * runs.
     */
    private ExtractReconciler.ReconcileType _reconcileType = ExtractReconciler.ReconcileType.TYPES_AND_OBJECTS;

    /**
     * Stored without a leading WHERE keyword when setGlobalWhere finds one at the start.
     */
    private String _globalWhere = "";

    /**
     * Free-form key/value store for settings not covered by fields; getPropertyKeySet exposes its
     * live key view.
     */
    private HashMap<String, Object> _extendedProperties = new HashMap<String, Object>();

    /**
     * Created with a reference to this model during field initialisation, before any constructor
     * body runs; the startProcess, reconcile and expandFolders methods all delegate to it.
     */
    private ExtractReconciler _listReconciler = new ExtractReconciler(this);

    /**
     * Spatial metadata names; getSpatialMetaList uses the per-user view when the connection owns
     * the schema and the full MDSYS table otherwise.
     */
    public static final String MDSYS = "MDSYS";
    public static final String NON_USER_META = "SDO_GEOM_METADATA_TABLE";
    public static final String NON_USER_SDO_GEOM_META = "MDSYS.SDO_GEOM_METADATA_TABLE";
    public static final String USER_SDO_GEOM_META = "MDSYS.USER_SDO_GEOM_METADATA";

    public ExtractListModel() {
        super();
        // An empty DBO model: no entries and no source connection properties until setters fill
        // them.
        this._dataObjectType = DBO;
    }

    public ExtractListModel(JTable model) {
        // The table's model must be an IResultSetTableModel, because the connection name is taken
        // from it through a cast.
        this(model, ((IResultSetTableModel)model.getModel()).getConnectionName());
    }

    public ExtractListModel(JTable model, String connName) {
        super();
        // A query model holds one entry built from the whole table, so the extract covers the
        // grid's result rather than named database objects.
        this._dataObjectType = QUERY;
        setSourceConnectionProperties(connName);
        _EOList.add(new ExtractObject(model, this));
    }

    public ExtractListModel(DBObject dbObject) {
        super();
        // Marks the model preselected and adds the object with metadata flags, plus data flags
        // when it is a table, view or materialized view.
        initForDBObjects(dbObject);
    }

    public ExtractListModel(List<DBObject> list) {
        super();
        // Same setup as the single-object form, applied to every element.
        initForDBObjects(list);
    }

    public ExtractListModel(DBObject[] list) {
        super();
        initForDBObjects(list);
    }

    // Used to set the apply types first or initial reconciliation approach.
    // Must be done before the reconciliation takes place.
    public void setReconcileType(ExtractReconciler.ReconcileType type) {
        this._reconcileType = type;
    }

    public ExtractReconciler.ReconcileType getReconcileType() {
        return this._reconcileType;
    }


    public String getSourceConnName() {
        return this._sourceConnName;
    }

    public void setSourceConnName(String connName) {
        // Also clears the cached source user and re-reads the Oracle and TimesTen flags for the
        // new name.
        setSourceConnectionProperties(connName);
    }

    public Connection getSourceConn() {
        // Opens only while no connection is cached; if the lookup throws, a warning is logged,
        // null is returned, and the next call tries again because the field is still null.
        if (this._sourceConnName != null && this._sourceConn == null) {
            try {
                this._sourceConn = Connections.getInstance().getConnection(this._sourceConnName);
            } catch (DBException ex) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
            }
        }
        return this._sourceConn;
    }

    public String getSourceConnUser() {
        // An empty cached value triggers a lookup through getConnectionUser on getSourceConn(),
        // which opens the connection if needed; when that yields empty again, the next call
        // repeats it.
        if (this._sourceConnUser.length() == 0) {
            this._sourceConnUser = getConnectionUser(getSourceConn());
        }
        return this._sourceConnUser;
    }

    public String getDestConnName() {
        return this._destConnName;
    }

    public void setDestConnName(String connName) {
        // Opens the destination connection straight away and resets its cached user, so
        // getDestConn only has a value after this call.
        this._destConnName = connName;
        setDestConnectionProperties(connName);
    }

    public Connection getDestConn() {
        // No lazy opening here; returns null until setDestConnName has run and its lookup
        // succeeded.
        return this._destConn;
    }

    public String getDestConnUser() {
        // Unlike getSourceConnUser this reads the field directly, so with no destination
        // connection getConnectionUser receives null and the result is an empty string.
        if (this._destConnUser.length() == 0) {
            this._destConnUser = getConnectionUser(this._destConn);
        }
        return this._destConnUser;
    }

    public boolean isDestList() {
        return this._isDestList;
    }

    /**
     * A setter despite its name; setDestExtractObjects also sets this flag to true.
     */
    public void isDestList(boolean isDestList) {
        this._isDestList = isDestList;
    }

    public List<ExtractObject> getDestExtractObjects() {
        return this._destEOList;
    }

    public void setDestExtractObjects(List<ExtractObject> list) {
        // Keeps the caller's list object, so later changes by either side are shared.
        this._destEOList = list;
        this._isDestList = true;
    }

    public String[] getSchemas() {
        // Returns a new array, so changing it does not touch the stored list.
        return this._schemaList.toArray(new String[this._schemaList.size()]);
    }

    public void setSchemas(String[] schemaList) {
        // Copies the entries in order; duplicates in the input are kept.
        this._schemaList.clear();
        for (String s : schemaList) {
            this._schemaList.add(s);
        }
    }

    // Collects the distinct schemas of the data objects.
    public void setSchemas() {
        // Only entries flagged as data objects count. Example: data entries SCOTT.EMP and
        // SCOTT.DEPT plus a non-data entry in HR give the schema list [SCOTT].
        this._schemaList.clear();
        ExtractObject eo;
        for (Object eoObj : this._EOList) {
            eo = (ExtractObject)eoObj;
            // indexOf keeps each schema once while preserving the order in which schemas are first
            // met.
            if (eo.isDataObject() && this._schemaList.indexOf(eo.getDBObject().getSchemaName()) == -1) {
                this._schemaList.add(eo.getDBObject().getSchemaName());
            }
        }
    }

    public String[] getTablespaces() {
        return this._tablespaces;
    }

    public void setTablespaces(String[] tablespaces) {
        this._tablespaces = tablespaces;
    }

    public DDLTypes getDDLTypes() {
        // Created on first request, so callers of this getter never receive null.
        if (this._ddlTypes == null) {
            this._ddlTypes = new DDLTypes();
        }
        return this._ddlTypes;
    }

    public void setDDLTypes(DDLTypes ddlTypes) {
        this._ddlTypes = ddlTypes;
    }

    public void isDDLEnabled(boolean isEnabled) {
        this._isDDLEnabled = isEnabled;
        // The format is built only once; turning the flag off keeps it, and turning it back on
        // reuses it with its settings.
        if (this._isDDLEnabled && this._ddlFormat == null) {
            this._ddlFormat = new DDLFormat();
            this._ddlFormat.isExtractEnabled(true);
        }
    }

    public boolean isDDLEnabled() {
        return this._isDDLEnabled;
    }

    public void isDataEnabled(boolean isEnabled) {
        this._isDataEnabled = isEnabled;
        if (this._isDataEnabled && this._dataFormat == null) {
            // New data formats use the export-wizard and INSERT settings from BaseDataFormat and
            // start with export enabled.
            this._dataFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD, BaseDataFormat.INSERT);
            this._dataFormat.isExportEnabled(isEnabled);
        }
    }

    public boolean isDataEnabled() {
        return this._isDataEnabled;
    }

    // Lazy getter if object is enabled but not initialised. 
    public DDLFormat getDDLFormat() {
        if (this._isDDLEnabled && this._ddlFormat == null) {
            isDDLEnabled(true);
        }
        return this._ddlFormat;
    }

    /**
     * The enabled flag follows the given format's own extract flag, so the format must not be
     * null.
     */
    public void setDDLFormat(DDLFormat ddlFormat) {
        this._ddlFormat = ddlFormat;
        this._isDDLEnabled = this._ddlFormat.isExtractEnabled();
    }

    // Lazy getter if object is enabled but not initialised.
    public ExtractDataFormat getDataFormat() {
        if (this._isDataEnabled && this._dataFormat == null) {
            isDataEnabled(true);
        }
        return this._dataFormat;
    }

    public void setDataFormat(ExtractDataFormat dataFormat) {
        // The enabled flag and the LOB setting are both taken from the given format, which must
        // not be null. The LOB field is set directly, so unlike isAllowLobs(boolean) this does not
        // reset the entries' data-prepared state.
        this._dataFormat = dataFormat;
        this._isDataEnabled = this._dataFormat.isExportEnabled();
        this._isAllowLobs = this._dataFormat.allowsLobs();
    }

    // The reconciler matches the objects of this model between source and destination.
    public ExtractReconciler getReconciler() {
        return this._listReconciler;
    }

    public void startProcess() {
        // Runs type and object reconciliation starting from the source side, with no progress
        // reporting.
        this._listReconciler.reconcileTypesAndObjects(ExtractListModel.OPT_EXISTS_SOURCE);
    }

    public void startProcess(IRaptorTaskProgressUpdater updater) throws ExecutionException {
        // Same reconciliation, reporting progress through the updater; the reconciler's
        // ExecutionException reaches the caller.
        this._listReconciler.reconcileTypesAndObjects(ExtractListModel.OPT_EXISTS_SOURCE, updater);
    }

    public void startProcessReconcileObjects() {
        try {
            // Delegates with a null updater.
            startProcessReconcileObjects(null);
        } catch (ExecutionException e) {
        }
    }

    public void startProcessReconcileObjects(IRaptorTaskProgressUpdater updater) throws ExecutionException {
        this._listReconciler.reconcileObjects(ExtractListModel.OPT_EXISTS_SOURCE, updater);
    }

    public void startProcessReconcileObjects(int listCompareType,
                                             IRaptorTaskProgressUpdater updater) throws ExecutionException {
        // listCompareType is passed through to the reconciler, always with the source as the
        // starting side.
        this._listReconciler.reconcileObjects(ExtractListModel.OPT_EXISTS_SOURCE, listCompareType, updater);
    }

    public void reconcileDestFromSource() {
        try {
            // Delegates without an updater.
            this._listReconciler.reconcileDestFromSource();
        } catch (ExecutionException e) {
        }
    }

    public void reconcileDestFromSource(IRaptorTaskProgressUpdater updater) throws ExecutionException {
        this._listReconciler.reconcileDestFromSource(updater);
    }

    public void reconcileDestListFromSource() {
        try {
            this._listReconciler.reconcileDestListFromSource();
        } catch (ExecutionException e) {
        }
    }

    public void reconcileDestListFromSource(IRaptorTaskProgressUpdater updater) throws ExecutionException {
        this._listReconciler.reconcileDestListFromSource(updater);
    }

    public void reconcileDestFull() {
        // Same reconciliation as startProcess but starting from the destination side.
        this._listReconciler.reconcileTypesAndObjects(ExtractListModel.OPT_EXISTS_DEST);
    }

    public void expandFolders(int option, int[] compareOptions,
                              IRaptorTaskProgressUpdater updater) throws ExecutionException {
        // Expands folder entries through the reconciler; the option and compare codes are passed
        // through unchanged.
        this._listReconciler.expandFolders(option, compareOptions, updater);
    }

    public static String getListTypeName(int i) {
        // Codes past the end of the name array give an empty name. Example: 8 gives
        // TYPE_DATA_NAME, 16 gives "".
        return i < LIST_TYPE_NAMES.length ? LIST_TYPE_NAMES[i] : "";
    }

    // Returns a list derived from the primary list, based on the type of list.
    public List<ExtractObject> getList(int type) {
        // Stays null for an unknown type code, so callers get null rather than an empty list.
        List<ExtractObject> list = null;
        switch (type) {
        case ExtractListModel.TYPE_ALL_OBJECTS:
            // The primary list itself; changes made through the result change the model.
            list = this._EOList;
            break;

        // Create and drop passes take the metadata-flagged entries, while truncate and the
        // constraint passes take the data-flagged ones; all are then ordered by that pass's DDL
        // types.
        case ExtractListModel.TYPE_CREATE:
            list =
                    getCreateProcessList(ExtractListModel.TYPE_CREATE, new int[] { ExtractListModel.OPT_EXTRACT_METADATA });
            break;

        case ExtractListModel.TYPE_CREATE_PRE_DATA:
            list =
                    getCreateProcessList(ExtractListModel.TYPE_CREATE_PRE_DATA, new int[] { ExtractListModel.OPT_EXTRACT_METADATA });
            break;

        case ExtractListModel.TYPE_CREATE_POST_DATA:
            list =
                    getCreateProcessList(ExtractListModel.TYPE_CREATE_POST_DATA, new int[] { ExtractListModel.OPT_EXTRACT_METADATA });
            break;

        case ExtractListModel.TYPE_DROP:
            list =
                    getCreateProcessList(ExtractListModel.TYPE_DROP, new int[] { ExtractListModel.OPT_EXTRACT_METADATA });
            break;

        case ExtractListModel.TYPE_TRUNCATE:
            list = getCreateProcessList(ExtractListModel.TYPE_TRUNCATE, new int[] { ExtractListModel.OPT_EXTRACT_DATA });
            break;

        case ExtractListModel.TYPE_ENABLE_CONSTRAINTS:
            list =
                    getCreateProcessList(ExtractListModel.TYPE_ENABLE_CONSTRAINTS, new int[] { ExtractListModel.OPT_EXTRACT_DATA });
            break;

        case ExtractListModel.TYPE_DISABLE_CONSTRAINTS:
            list =
                    getCreateProcessList(ExtractListModel.TYPE_DISABLE_CONSTRAINTS, new int[] { ExtractListModel.OPT_EXTRACT_DATA });
            break;

        case ExtractListModel.TYPE_DATA:
            // Data entries keep primary-list order; no type ordering is applied.
            list = getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_EXTRACT_DATA });
            break;

        case ExtractListModel.TYPE_PRE_SCRIPT:
        case ExtractListModel.TYPE_POST_SCRIPT:
            // Built fresh in primary-list order; the pre-script pass selects entries of type code
            // 2 and the post-script pass type code 3.
            list = new ArrayList();
            // Extract object types of the pre and post scripts.
            int scriptType = type == ExtractListModel.TYPE_PRE_SCRIPT ? 2 : 3;
            for (ExtractObject eo : this._EOList) {
                if (eo.getType() == scriptType) {
                    list.add(eo);
                }
            }
            break;

        case ExtractListModel.TYPE_OBJECT_SCRIPT:
            // Entries with their include-scripts flag set, in primary-list order.
            list = new ArrayList();
            for (ExtractObject eo : this._EOList) {
                if (eo.isIncludeScripts()) {
                    list.add(eo);
                }
            }
            break;

        // The four spatial passes combine the allTables and sourceMode arguments; each may give
        // null when DDL export or tables are off.
        case ExtractListModel.TYPE_SPATIAL_META_ALL:
            list = getSpatialMetaList(true, true);
            break;

        case ExtractListModel.TYPE_SPATIAL_META_NEW:
            list = getSpatialMetaList(false, true);
            break;

        case ExtractListModel.TYPE_SPATIAL_META_ALL_CONS:
            list = getSpatialMetaList(true, false);
            break;

        case ExtractListModel.TYPE_SPATIAL_META_NEW_CONS:
            list = getSpatialMetaList(false, false);
            break;
        }
        return list;

    }

    public List<ExtractObject> getList(int type, int[] optionCriteria) {
        List<ExtractObject> fullList = getList(type);
        // Filters the pass list by the criteria. Example: getList(TYPE_ALL_OBJECTS,
        // {OPT_EXISTS_SOURCE_ONLY}) returns entries found in the source but not in the
        // destination.
        return getList(fullList, optionCriteria);
    }

    /**
     * Criteria are OR-ed: an entry is kept if any listed option matches, and list.contains keeps
     * it only once. Example: with {OPT_EXISTS_SOURCE, OPT_EXISTS_DEST}, an entry on both sides is
     * added once and one on neither side is dropped. An empty criteria array yields an empty list,
     * and codes without a case match nothing.
     */
    public static List<ExtractObject> getList(List<ExtractObject> fullList, int[] optionCriteria) {
        List<ExtractObject> list = new ArrayList<ExtractObject>();
        // Output order follows fullList, not the order of the criteria.
        for (ExtractObject eo : fullList) {

            for (int i : optionCriteria) {
                switch (i) {
                case OPT_EXTRACT_METADATA:
                    if (eo.isExtractMetaData() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_EXTRACT_DATA:
                    if (eo.isExtractData() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_DATA_OBJECT:
                    if (eo.isDataObject() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_EXISTS_SOURCE:
                    if (eo.isExistsSource() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_EXISTS_DEST:
                    if (eo.isExistsDest() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                // The _ONLY options exclude entries present on both sides, unlike the plain exists
                // options.
                case OPT_EXISTS_SOURCE_ONLY:
                    if (eo.isExistsSource() && !eo.isExistsDest() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_EXISTS_DEST_ONLY:
                    if (eo.isExistsDest() && !eo.isExistsSource() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_PRESELECTED:
                    if (eo.isPreSelected() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_SELECTED_META:
                    if (eo.isSelectedMetaData() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                case OPT_SELECTED_DATA:
                    if (eo.isSelectedData() && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;

                // Script options use the option code itself as the script key.
                case ExtractListModel.OPT_BEFORE_CREATE_SCRIPT:
                case ExtractListModel.OPT_AFTER_CREATE_SCRIPT:
                case ExtractListModel.OPT_BEFORE_LOAD_SCRIPT:
                case ExtractListModel.OPT_AFTER_LOAD_SCRIPT:
                    if (eo.getScript(i) != null && !list.contains(eo)) {
                        list.add(eo);
                    }
                    break;
                }
            }
        }
        return list;
    }

    /**
     * Criteria are applied first, then the exact object type is matched, then the criteria run
     * once more on the typed list. Every filtered entry needs a DBObject with a non-null object
     * type here, since equals is called on that type.
     */
    public List<ExtractObject> getList(int type, int[] optionCriteria, String objectType) {
        List<ExtractObject> fullList = getList(type, optionCriteria);
        List<ExtractObject> typedList = new ArrayList<ExtractObject>();
        for (ExtractObject eo : fullList) {
            if (eo.getDBObject().getObjectType().equals(objectType)) {
                typedList.add(eo);
            }
        }
        return getList(typedList, optionCriteria);
    }

    /**
     * Returns an empty list for null or empty input and skips entries whose object type is null.
     */
    public List<ExtractObject> getListForType(List<ExtractObject> fullList, String type) {
        List<ExtractObject> list = new ArrayList<ExtractObject>();
        if (fullList == null || fullList.size() < 1) {
            return list;
        }
        for (ExtractObject eo : fullList) {
            //DataFiles are listed under Tables folder.
            if (eo.getType() == 0) {
                // Only type code 0 entries are compared by object type.
                String objType = eo.getDBObject().getObjectType();
                if (objType != null) {
                    if (objType.equals(type)) {
                        list.add(eo);
                    }
                }
            } else if (eo.getType() == 4 && type.equals("TABLE")) {
                // Type code 4 entries join only the TABLE result. Example: with "TABLE", a code 0
                // entry of type TABLE and a code 4 entry are both returned; with "VIEW" the code 4
                // entry is not.
                list.add(eo);
            }
        }
        return list;
    }

    /**
     * Converts the chosen pass list to the entries' DBObject URLs; a null list from getList
     * becomes an empty URL list.
     */
    public List<URL> getListURLs(int option) {
        List<ExtractObject> objList = getList(option);
        return getListURL(objList);
    }

    public List<URL> getListURLs(int option, int[] optionCriteria) {
        List<ExtractObject> objList = getList(option, optionCriteria);
        return getListURL(objList);
    }

    /**
     * Null URLs are skipped; the base type taken from each URL must match exactly.
     */
    public List<URL> getURLListForType(ArrayList<URL> fullList, String type) {
        List<URL> list = new ArrayList<URL>();
        for (URL url : fullList) {
            if (url != null) {
                String objType = DBURLFormatHelper.getBaseType(url);
                if (objType.equals(type)) {
                    list.add(url);
                }
            }

        }
        return list;
    }

    /**
     * Column lists and SQL fragments for the spatial metadata statements; the non-user destination
     * columns carry the SDO_ prefix while the source columns do not.
     */
    final String USER_SOURCE_COLS = "TABLE_NAME, COLUMN_NAME, DIMINFO, SRID";
    final String NON_USER_SOURCE_COLS = "OWNER, TABLE_NAME, COLUMN_NAME, DIMINFO, SRID";
    final String USER_DEST_COLS = "TABLE_NAME, COLUMN_NAME, DIMINFO, SRID";
    final String NON_USER_DEST_COLS = "SDO_OWNER, SDO_TABLE_NAME, SDO_COLUMN_NAME, SDO_DIMINFO, SDO_SRID";
    final String OWNER_COL = "OWNER";
    final String NON_USER_OWNER_COL = "SDO_OWNER";
    final String TABLE_NAME_COL = "TABLE_NAME";
    final String NON_USER_TABLE_NAME_COL = "SDO_TABLE_NAME";
    final String TABLE = "TABLE";
    final String AND = " AND ";
    final String EQ = " = ";
    final String DOT = ".";
    final String IN = " IN(";
    final String SQ = "'";
    final String CLOSEP = ")";
    final String OPENP = "(";


    // allTables - True = All spatial tables being extracted, False = just new tables being extracted.
    // sourceMode - True = metadata kept in the source schema, False = moved to the destination user.
    public ArrayList<ExtractObject> getSpatialMetaList(boolean allTables, boolean sourceMode) {
        // Returns null, not an empty list, when DDL export is off or tables are not among the DDL
        // types.
        DDLTypes ddlTypes = this.getDDLTypes();
        if (!(isDDLEnabled() && ddlTypes.getTable())) {
            return null;
        }
        // Candidate tables are the metadata-flagged entries of type TABLE, including type code 4
        // entries picked up by getListForType.
        List<ExtractObject> fullUrlEO =
            this.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_EXTRACT_METADATA });
        List<ExtractObject> typedList = this.getListForType(fullUrlEO, TABLE);

        // Get the list of catalogs with the connection(each catalog) to list all the schemas extracted in this file.
        ExtractConnectionAccessCatalog eca = new ExtractConnectionAccessCatalog(typedList, true);

        // One metadata entry is produced per connection and schema pair that is spatial and has at
        // least one matching table.
        ArrayList<ExtractObject> spatialMetaList = new ArrayList<ExtractObject>();
        String metaTable;
        String metaSchema;
        ExtractObject spatialMetaDataExtractObject;
        URL sourceMetaURL;

        // Iterate each distinct connection
        for (Connection conn : eca.getConnections()) {

            // Iterate each distinct connection/schema tuple
            for (ExtractConnectionAccess ca : eca.getExtractConnectionAccessCatalog()) {
                // Built anew for every pair, so each metadata entry lists only its own tables.
                StringBuffer tableList = new StringBuffer();
                String sep = "";
                // Pairs are matched to the outer connection by reference and must also be marked
                // spatial; others are skipped.
                if (ca.getConnection() == conn && ca.isSchemaSpatial()) {
                    metaSchema = ca.getSchemaName();
                    ca.getConnectionUser();
                    String connName = ca.getConnectionName();

                    // Handles source query.
                    if (ca.isConnOwner()) {
                        // A connection that owns the schema reads the per-user view; otherwise it
                        // reads the full MDSYS table, which needs the OWNER column.
                        metaTable = USER_SDO_GEOM_META;
                    } else {
                        metaTable = NON_USER_SDO_GEOM_META;
                    }

                    // The entry's URL names the metadata table under the source schema in source
                    // mode, or under the destination user otherwise.
                    sourceMetaURL =
                            DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", connName, null,
                                                                              sourceMode? ca.getSchemaName() :
                                                                              getDestConnUser(), TABLE), metaTable);
                    DBObject spatialMetaTableDBO = new DBObject(sourceMetaURL);
                    spatialMetaDataExtractObject = new ExtractObject(spatialMetaTableDBO, this);

                    // Collect the tables of this connection/schema to select the matching metadata rows.
                    for (ExtractObject eo : typedList) {
                        // With allTables false only tables not yet in the destination count; each
                        // table must also share the connection by reference and match the schema
                        // name.
                        if ((allTables || !eo.isExistsDest()) && (eo.getSourceConn() == conn) &&
                            eo.getDBObject().getSchemaName().equals(ca.getSchemaName())) {
                            // Quotes are doubled so each name stays a valid SQL literal. Example:
                            // tables EMP and O'NEIL give 'EMP', 'O''NEIL'.
                            tableList.append(sep + SQ + eo.getDBObject().getObjectName().replace(SQ, "''") + SQ);
                            sep = ", ";
                        }
                    }

                    // Pairs with no matching table add nothing to the result.
                    if (tableList.length() > 0) {
                        spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_SOURCE_TABLE", metaTable);
                        spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_SOURCE_SCHEMA", metaSchema);

                        // Owner predicate for reading the source metadata, with the schema quoted
                        // the same way as the table names.
                        spatialMetaDataExtractObject.setProperty("SPATIAL_SOURCE_SCHEMA_WHERE",
                                                                 " AND " + OWNER_COL + " = '" +
                                                                 metaSchema.replace(SQ, "''") + "'");

                        if (ca.isConnOwner()) {
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_IS_SOURCE_CONN_OWNER",
                                                                     true);
                        } else {
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_IS_SOURCE_CONN_OWNER",
                                                                     false);
                            // Only the non-owner source needs OWNER among its columns, since the
                            // per-user view reads one schema.
                            spatialMetaDataExtractObject.setColumns(NON_USER_SOURCE_COLS);
                        }

                        if (!sourceMode) {
                            // In destination mode the destination user becomes the schema that the
                            // delete and insert target.
                            metaSchema = this._destConnUser;
                        }
                        spatialMetaDataExtractObject.getColumns();

                        // Determine where the destination meta data goes inside USER_SDO_GEOM_METADATA if same user
                        if (metaSchema.equals(getDestConnUser())) {
                            // Same user: rows go into the per-user view, so no schema is stored
                            // and the delete is limited by table name only. Example: tables EMP
                            // and DEPT give delete from MDSYS.USER_SDO_GEOM_METADATA where
                            // TABLE_NAME IN('EMP', 'DEPT').
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_IS_DEST_CONN_OWNER", true);
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_DEST_TABLE",
                                                                     USER_SDO_GEOM_META);
                            // no schema needed if user_sdo_geom_meta
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_DEST_SCHEMA", "");

                            spatialMetaDataExtractObject.setProperty("SPATIAL_DEST_DELETE",
                                                                     "delete from " + USER_SDO_GEOM_META +
                                                                     " where " + TABLE_NAME_COL +
                                                                     IN + tableList.toString() + CLOSEP);
                            spatialMetaDataExtractObject.setProperty("SPATIAL_DEST_INSERT",
                                                                     " insert into " + USER_SDO_GEOM_META +
                                                                     " (" + USER_DEST_COLS + ") ");
                            spatialMetaDataExtractObject.setColumns(USER_DEST_COLS);
                        } else {
                            // Determine where the destination meta data goes inside SDO_GEOM_METADATA_TABLE for a different user.
                            // Must specify the schema in the meta data because the where condition covers the entire output object.
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_IS_DEST_CONN_OWNER", false);
                            // Different user: the delete also filters by SDO_OWNER, because the
                            // full table holds rows of every schema. Example: schema HR and table
                            // EMP give delete from MDSYS.SDO_GEOM_METADATA_TABLE where
                            // SDO_TABLE_NAME IN('EMP') AND SDO_OWNER = 'HR'.
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_DEST_TABLE",
                                                                     NON_USER_SDO_GEOM_META);
                            spatialMetaDataExtractObject.setProperty("KEY_SPATIAL_DEST_SCHEMA", metaSchema);

                            spatialMetaDataExtractObject.setProperty("SPATIAL_DEST_DELETE",
                                                                     "delete from " + NON_USER_SDO_GEOM_META +
                                                                     " where " + NON_USER_TABLE_NAME_COL +
                                                                     IN + tableList.toString() + CLOSEP + AND +
                                                                     NON_USER_OWNER_COL + EQ + SQ +
                                                                     metaSchema.replace(SQ, "''") + SQ);
                            spatialMetaDataExtractObject.setProperty("SPATIAL_DEST_INSERT",
                                                                     " insert into " + NON_USER_SDO_GEOM_META +
                                                                     " (" + NON_USER_DEST_COLS + ") ");
                            spatialMetaDataExtractObject.setColumns(NON_USER_SOURCE_COLS);
                        }
                        // The source filter uses TABLE_NAME in both branches; the owner condition
                        // lives in the SPATIAL_SOURCE_SCHEMA_WHERE property.
                        spatialMetaDataExtractObject.setWhere(TABLE_NAME_COL + IN + tableList.toString() +
                                                              CLOSEP);
                        spatialMetaList.add(spatialMetaDataExtractObject);
                    }
                }
            }
        }
        return spatialMetaList;
    }


    /**
     * True on the first URL whose base type matches; null URLs are skipped, and an empty list
     * gives false.
     */
    public boolean isExistsForType(ArrayList<URL> fullList, String type) {
        for (URL url : fullList) {
            if (url != null) {
                String objType = DBURLFormatHelper.getBaseType(url);
                if (objType.equals(type)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setSelectedExtractObjects(List<ExtractObject> list) {
        // Replaces the primary list with the caller's list object, which is then shared.
        this._EOList = list;
    }

    public void setSelectExtractData(List<ExtractObject> list) {
        // Data selection is cleared first, so the given list replaces any earlier data selection
        // instead of adding to it; a null list only clears.
        clearSelectExtractData();
        if (list == null) {
            return;
        }
        ExtractObject eo;
        for (ExtractObject eoObj : list) {
            // Looked up by URL, so the model's own entry is flagged, and a new one is created when
            // none has that URL.
            eo = getOrAddExtractObject(eoObj.getUrl());
            eo.isExistsSource(true);
            eo.isDataObject(true);
            eo.isSelectedData(true);
            eo.isExtractData(true);
            this._isSelectedData = true;
        }
        // Drops entries left with no selection and no preselection, including ones whose data
        // selection was just cleared.
        cleanupExtractObjects();
    }

    public void clearSelectExtractData() {
        // Metadata flags are left as they are.
        for (ExtractObject eo : this._EOList) {
            eo.isSelectedData(false);
            eo.isExtractData(false);
        }
        this._isSelectedData = false;
    }

    // The selected objects always exist in the source.
    public void setSelectExtractMetaData(List<URL> list) {
        // Same pattern as setSelectExtractData but for metadata and taking URLs; data flags are
        // untouched.
        clearSelectExtractMetaData();
        if (list == null) {
            return;
        }
        ExtractObject eo;
        for (URL url : list) {
            eo = getOrAddExtractObject(url);
            eo.isExistsSource(true);
            eo.isSelectedMetaData(true);
            eo.isExtractMetaData(true);
            this._isSelectedMetaData = true;
        }
        cleanupExtractObjects();
    }

    public void clearSelectExtractMetaData() {
        for (ExtractObject eo : this._EOList) {
            eo.isSelectedMetaData(false);
            eo.isExtractMetaData(false);
        }
        this._isSelectedMetaData = false;
    }

    // The selected objects always exist in the source.
    public void setSelectExtractBoth(List<URL> list) {
        // Every listed object gets metadata flags; only tables, views and materialized views also
        // get data flags.
        clearSelectExtractBoth();
        if (list == null) {
            return;
        }
        ExtractObject eo;
        for (URL url : list) {
            eo = getOrAddExtractObject(url);
            eo.isExistsSource(true);
            eo.isSelectedMetaData(true);
            eo.isExtractMetaData(true);
            this._isSelectedMetaData = true;
            if (isDataObject(eo.getDBObject())) {
                eo.isSelectedData(true);
                eo.isExtractData(true);
                this._isSelectedData = true;
            }
        }
        cleanupExtractObjects();
    }

    // The selected object always exists in the source.
    public void setSelectExtractBoth(ExtractObject eo) {
        // Flags the given entry directly; it is neither added to the primary list nor followed by
        // a cleanup, so it should already belong to this model.
        if (eo == null) {
            return;
        }

        eo.isExistsSource(true);
        eo.isSelectedMetaData(true);
        eo.isExtractMetaData(true);
        this._isSelectedMetaData = true;
        if (isDataObject(eo.getDBObject())) {
            eo.isSelectedData(true);
            eo.isExtractData(true);
            this._isSelectedData = true;
        }
    }

    public void clearSelectExtractBoth() {
        // Resets all four selection flags on every entry, and the two model-level flags with them.
        for (ExtractObject eo : this._EOList) {
            eo.isSelectedMetaData(false);
            eo.isSelectedData(false);
            eo.isExtractData(false);
            eo.isExtractMetaData(false);
            this._isSelectedData = false;
            this._isSelectedMetaData = false;
        }
    }

    // Removes the objects that are neither selected nor preselected.
    private void cleanupExtractObjects() {
        ExtractObject eo = null;
        // Walks from the end so removing an entry does not shift the ones still to be visited.
        for (int i = this._EOList.size() - 1; i >= 0; i--) {
            eo = this._EOList.get(i);
            // Keeps any entry with at least one of the three flags set.
            if (!eo.isSelectedMetaData() && !eo.isSelectedData() & !eo.isPreSelected()) {
                this._EOList.remove(eo);
            }
        }
    }

    // Gets by url.
    public ExtractObject getExtractObject(URL url) {
        // Linear search returning the first entry with an equal URL; the URL must not be null.
        for (ExtractObject eo : this._EOList) {
            if (url.equals(eo.getUrl())) {
                return eo;
            }
        }
        return null;
    }

    // Gets by type only.
    public ExtractObject getExtractObject(int type) {
        // First entry with the given type code, in list order.
        for (ExtractObject eo : this._EOList) {
            if (eo.getType() == type) {
                return eo;
            }
        }
        return null;
    }

    // Gets by schema, type and object name.
    public ExtractObject getExtractObject(List<ExtractObject> fullList, String schema, String type,
                                          String objectName) {
        DBObject dbObject;
        for (ExtractObject eo : fullList) {
            dbObject = eo.getDBObject();
            // All three names must match exactly; the arguments must not be null, as equals is
            // called on them.
            if (schema.equals(dbObject.getSchemaName()) && type.equals(dbObject.getObjectType()) &&
                objectName.equals(dbObject.getObjectName())) {
                return eo;
            }
        }
        return null;
    }

    /**
     * Like the schema form but ignoring the schema, so the first match in any schema wins.
     */
    public ExtractObject getExtractObject(List<ExtractObject> fullList, String type, String objectName) {
        DBObject dbObject;
        for (ExtractObject eo : fullList) {
            dbObject = eo.getDBObject();

            if (type.equals(dbObject.getObjectType()) && objectName.equals(dbObject.getObjectName())) {
                return eo;
            }
        }
        return null;
    }

    public ExtractObject getExtractObject(DBObject dbObj) {
        // Same search as getExtractObject(URL), using the object's URL.
        URL url = dbObj.getURL();
        for (ExtractObject eo : this._EOList) {
            if (url.equals(eo.getUrl())) {
                return eo;
            }
        }
        return null;
    }

    public ExtractObject getFirstDataObject() {
        for (ExtractObject eo : this._EOList) {
            // A data object, a query or a data file.
            if (eo.isDataObject() || eo.getType() == 1 || eo.isTypeDataFile()) {
                // Checked in primary-list order, so the earliest qualifying entry wins; null when
                // none qualifies.
                return eo;
            }
        }
        return null;
    }

    public ExtractObject getFirstExtractObject() {
        // The first entry of the primary list, or null when it is empty.
        Iterator iter = this._EOList.iterator();
        if (iter.hasNext()) {
            return (ExtractObject)iter.next();
        }
        return null;
    }

    /**
     * Returns the entry's DBObject rather than the entry; entries without a DBObject are skipped.
     */
    public DBObject getDBObject(URL url) {
        if (this._EOList != null) {
            DBObject dbo = null;
            for (ExtractObject object : this._EOList) {
                dbo = object.getDBObject();
                if (dbo != null) {
                    if (dbo.getURL().equals(url)) {
                        return dbo;
                    }
                }
            }
        }
        return null;
    }

    public String getGlobalWhere() {
        return this._globalWhere;
    }

    public void setGlobalWhere(String where) {
        // A WHERE keyword is stripped only when it starts the trimmed text, in any case. Example:
        // " where x > 1" becomes "x > 1", as the trimmed text loses its first six characters, the
        // keyword and one following character; "a = 1" or "x where y" is stored exactly as given.
        int whereIndex = where.trim().toLowerCase().indexOf("where");
        if (whereIndex != 0) {
            this._globalWhere = where;
        } else {
            this._globalWhere = where.trim().substring(whereIndex + 6);
        }
    }

    public Object getPropertyValue(String key) {
        return this._extendedProperties.get(key);
    }

    /**
     * A later put for the same key replaces the earlier value.
     */
    public void setProperty(String key, Object value) {
        this._extendedProperties.put(key, value);
    }

    /**
     * The returned set is the map's live key view, so removing from it removes the property.
     */
    public Set<String> getPropertyKeySet() {
        return this._extendedProperties.keySet();
    }

    /*
     * Summary node methods.
     */
    public DefaultTreeModel getSummaryTreeModel(String summaryToken) {
        // Children are added in a fixed order: connections, the DDL format when DDL is on,
        // metadata objects, and data objects when data is on.
        DefaultMutableTreeNode treeHead = new DefaultMutableTreeNode(summaryToken);
        treeHead.add(getConnectionsNode());
        if (isDDLEnabled()) {
            treeHead.add(getDDLFormatNode());
        }
        treeHead.add(getMetaNode());
        if (isDataEnabled()) {
            treeHead.add(getDataNode());
        }
        return new DefaultTreeModel(treeHead);
    }

    public DefaultMutableTreeNode getConnectionsNode() {
        DefaultMutableTreeNode head = new DefaultMutableTreeNode(ExtractResources.getString("CONNECTIONS"));
        JLabel oCAItem;
        String connDisplayName;
        // getSourceConn may open the source connection here; the destination node appears only
        // once setDestConnName has supplied a connection.
        if (this.getSourceConn() != null) {
            oCAItem = new JLabel();
            connDisplayName =
                    Connections.getDisplayName(Connections.getInstance().getConnectionName(getSourceConn()));
            // Nodes carry JLabels holding the text and icon, not plain strings.
            oCAItem.setText(ExtractResources.getString("SOURCE") + ": " + connDisplayName);
            oCAItem.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
            head.add(new DefaultMutableTreeNode(oCAItem));
        }
        if (this._destConn != null) {
            oCAItem = new JLabel();
            connDisplayName = Connections.getDisplayName(Connections.getInstance().getConnectionName(this._destConn));
            oCAItem.setText(ExtractResources.getString("DEST") + ": " + connDisplayName);
            oCAItem.setIcon(ExtractResources.getIcon("CONNECTION_ICON"));
            head.add(new DefaultMutableTreeNode(oCAItem));
        }
        return head;
    }

    /**
     * getDDLFormat creates the format when DDL is enabled; with DDL disabled and no format set it
     * returns null.
     */
    public DefaultMutableTreeNode getDDLFormatNode() {
        return getDDLFormat().getSummaryNode();
    }

    public DefaultMutableTreeNode getSummaryGlobalWhere() {
        return new DefaultMutableTreeNode(ExtractResources.getString("EO_PRED_GLOBAL_WHERE") + " " +
                                          this._globalWhere);
    }

    public DefaultMutableTreeNode getMetaNode() {
        DefaultMutableTreeNode head = new DefaultMutableTreeNode(ExtractResources.getString("DDL_OBJECTS"));
        // One folder node per DDL type, in the order of the DDL types list, each filled by
        // getSummaryMetaObjectByType.
        for (String type : this.getDDLTypes().getTypeList()) {
            DefaultMutableTreeNode typeNode = new DefaultMutableTreeNode(DDLTypes.getFolderLabel(type));
            for (JLabel label : getSummaryMetaObjectByType(type)) {
                typeNode.add(new DefaultMutableTreeNode(label));
            }
            head.add(typeNode);
        }
        return head;
    }

    /**
     * Built from getDataFormat, which is null unless data is enabled or a format was set.
     */
    public DefaultMutableTreeNode getDataFormatNode() {
        return getDataFormat().getSummaryNode(this);
    }

    public DefaultMutableTreeNode getDataNode() {
        DefaultMutableTreeNode i = new DefaultMutableTreeNode(ExtractResources.getString("DATA_OBJECTS"));
        DefaultMutableTreeNode typeNode;
        List<DefaultMutableTreeNode> sList;
        // Iterates getTypeListForData rather than the full type list used by getMetaNode.
        for (String type : this.getDDLTypes().getTypeListForData()) {
            typeNode = new DefaultMutableTreeNode(DDLTypes.getFolderLabel(type));
            sList = getSummaryDataNodeByType(type);
            for (DefaultMutableTreeNode n : sList) {
                typeNode.add(n);
            }
            i.add(typeNode);
        }
        return i;
    }

    /**
     * Lists the selected-metadata entries of the type; when there are none, shows an "all" label,
     * or for constraints, referential constraints, indexes and triggers one item per table in the
     * model.
     */
    public List<JLabel> getSummaryMetaObjectByType(String type) {
        List<JLabel> stringList = new ArrayList<JLabel>();
        List<ExtractObject> fullList =
            getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_SELECTED_META });
        // Tables are taken from all entries, not only selected ones, so a table added for data
        // alone still yields per-table items.
        List<ExtractObject> tableList = this.getListForType(this.getList(ExtractListModel.TYPE_ALL_OBJECTS), TABLE);
        List<ExtractObject> typedList = getListForType(fullList, type);
        // Example: type INDEX, no selected indexes, tables EMP and DEPT present: two items built
        // from the FOR text for EMP and DEPT. With type VIEW, or with no tables, a single "all"
        // label is shown.
        if (typedList.size() < 1) {
            if (tableList.isEmpty()) {
                stringList.add(getAllObjectsLabel(type));
            } else if (!"CONSTRAINT".equals(type) && !"REFCONSTRAINT".equals(type) &&
                       !"INDEX".equals(type) && !"TRIGGER".equals(type)) {
                stringList.add(getAllObjectsLabel(type));

            } else {
                // For the tables in model, get all constraints from source for subset of selected tables (and maybe views)
                for (ExtractObject eo : tableList) {
                    // The item's URL places the dependent type under the table's schema on its
                    // source connection and names it after the table.
                    final String connName = eo.getSourceConnName();
                    // The table's DBObject is looked up again by the entry URL, so that entry's
                    // DBObject URL must equal the entry URL.
                    final DBObject dbo = getDBObject(eo.getUrl());
                    URL oURL = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", connName, null,
                                                                                 dbo.getSchemaName(), type),
                                                        dbo.getObjectName());
                    DBObject oDBO = new DBObject(oURL);
                    JLabel oCAItem = new JLabel();
                    oCAItem.setIcon(DBURLFormatHelper.getIcon(oDBO.getURL()));
                    oCAItem.setText(ExtractResources.format("FOR", DDLTypes.getFolderName(type),
                                                            oDBO.getObjectName()));
                    stringList.add(oCAItem);
                }

            }
        } else {
            for (ExtractObject eo : typedList) {
                stringList.add(eo.getLabel());
            }
        }
        return stringList;
    }

    /**
     * Variant of getSummaryMetaObjectByType over a given list, with display names chosen by
     * showPrivEO; when the type has no entries and is not one of the four table-dependent types,
     * or there are no tables, it returns an empty list rather than an "all" label.
     */
    public List<JLabel> getSummaryMetaObjectForType(List<ExtractObject> fullList, String type, boolean showPrivEO) {
        List<JLabel> stringList = new ArrayList<JLabel>();
        List<ExtractObject> tableList = this.getListForType(fullList, TABLE);
        List<ExtractObject> typedList = getListForType(fullList, type);
        if (typedList.size() < 1) {
            if (!tableList.isEmpty() && ("CONSTRAINT".equals(type) || "REFCONSTRAINT".equals(type) || "INDEX".equals(type) ||
                "TRIGGER".equals(type))) {
                // For the tables in model, get all constraints from source for subset of selected tables (and maybe views)
                for (ExtractObject eo : tableList) {
                    final String connName = eo.getSourceConnName();
                    final DBObject dbo = getDBObject(eo.getUrl());
                    URL oURL = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", connName, null,
                                                                                 dbo.getSchemaName(), type),
                                                        dbo.getObjectName());
                    DBObject oDBO = new DBObject(oURL);
                    JLabel oCAItem = new JLabel();
                    oCAItem.setIcon(DBURLFormatHelper.getIcon(oDBO.getURL()));
                    DBObject eoDBO = eo.getDBObject();
                    // A table entry whose element is an ObjectFolder is rolled up into one item
                    // naming the folder type and the connection display name joined to the schema.
                    if (eoDBO.getElement() != null && eoDBO.getElement() instanceof ObjectFolder) {
                        // Roll up all select the parent table label when all requested
                        oCAItem.setText(ExtractResources.format("FOR_ALL_FOLDER", DDLTypes.getFolderName(type),
                                                                DDLTypes.getFolderName(eoDBO.getObjectFolderType()),
                                                                Connections.getDisplayName(eoDBO.getConnectionName()) +
                                                                "." + eoDBO.getSchemaName()));
                    } else {
                        // Otherwise the item names the single table, using the display name that
                        // showPrivEO selects.
                        oCAItem.setText(ExtractResources.format("FOR", DDLTypes.getFolderName(type),
                                                                eo.getDisplayName(showPrivEO)));
                    }
                    stringList.add(oCAItem);
                }

            }
        } else {
            for (ExtractObject eo : typedList) {
                stringList.add(eo.getLabel(showPrivEO));
            }
        }
        return stringList;
    }

    // Returns a tree node structure to suport special cases like tables with nested nodes of the where.
    public List<DefaultMutableTreeNode> getSummaryDataNodeByType(String type) {
        // With no selected-data entries of the type, a single "all" node is returned.
        List<DefaultMutableTreeNode> stringList = new ArrayList<DefaultMutableTreeNode>();
        List<ExtractObject> fullList =
            getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] { ExtractListModel.OPT_SELECTED_DATA });
        List<ExtractObject> typedList = getListForType(fullList, type);
        if (typedList.size() < 1) {
            stringList.add(new DefaultMutableTreeNode(getAllObjectsLabel(type)));
        } else {
            DefaultMutableTreeNode node;
            for (ExtractObject eo : typedList) {
                node = new DefaultMutableTreeNode(eo.getLabel());
                // An entry's where clause, when not empty, becomes a child node under it; getWhere
                // must not return null here.
                if (eo.getWhere().length() > 0) {
                    node.add(new DefaultMutableTreeNode(ExtractResources.getString("EO_PRED_OBJ_WHERE") + " " +
                                                        eo.getWhere()));
                }
                stringList.add(node);
            }
        }
        return stringList;
    }

    /**
     * Check icon for true, delete icon for false.
     */
    public static DefaultMutableTreeNode getSummaryBooleanItem(String caption, boolean bool) {
        final JLabel node = new JLabel();
        node.setText(caption);
        if (bool) {
            node.setIcon(OracleIcons.getIcon("check.png"));
        } else {
            node.setIcon(OracleIcons.getIcon("delete.png"));
        }
        return new DefaultMutableTreeNode(node);
    }

    /**
     * Text is caption, a colon and a space, then the item. Example: ("Format", icon, "INSERT")
     * gives "Format: INSERT".
     */
    public static DefaultMutableTreeNode getSummaryLabelItem(String caption, Icon icon, String item) {
        final JLabel node = new JLabel();
        node.setText(caption + ": " + item);
        node.setIcon(icon);
        return new DefaultMutableTreeNode(node);
    }

    public static DefaultMutableTreeNode getSummaryLabelItem(String caption, String item) {
        return getSummaryLabelItem(caption, OracleIcons.getIcon("attribute.png"), item);
    }

    public void finish() {
    }

    // End of summary methods.

    public boolean isTypeDBO() {
        // Only the constructors set the data object type.
        return _dataObjectType == DBO;
    }

    public boolean isTypeQuery() {
        return _dataObjectType == QUERY;
    }

    public boolean isAllowLobs() {
        return _isAllowLobs;
    }

    public void isAllowLobs(boolean isAllowLobs) {
        // True exactly when the value changes, since the old value is negated before comparing.
        // Example: old true, new false gives false == false, so every entry is reset; old true,
        // new true gives false == true, so nothing is reset.
        if (!this._isAllowLobs == isAllowLobs) {
            for (ExtractObject eo : this._EOList) {
                eo.isDataPrepared(false);
            }
        }
        this._isAllowLobs = isAllowLobs;
    }

    public void isAllowVirtual(boolean isAllowVirtual) {
        // Same change test as isAllowLobs.
        if (!this._isAllowVirtual == isAllowVirtual) {
            for (ExtractObject eo : this._EOList) {
                eo.isDataPrepared(false);
            }
        }
        this._isAllowVirtual = isAllowVirtual;
    }

    public boolean isPreSelected() {
        return this._isPreSelected;
    }

    /**
     * True once any preselected object was a table, view or materialized view.
     */
    public boolean isPreSelectedDataExtractable() {
        return this._isPreSelectedDataExtractable;
    }

    public boolean isSelectedMetaData() {
        return this._isSelectedMetaData;
    }

    public boolean isSelectedData() {
        return this._isSelectedData;
    }

    public boolean isSourceConnOracle() {
        return this._isSourceConnOracle;
    }

    public boolean isSourceConnTimesTen() {
        return this._isSourceConnTimesTen;
    }

    /**
     * Resets the cached user so it is looked up again for the new connection.
     */
    private void setSourceConnectionProperties(String connName) {
        this._sourceConnName = connName;
        this._sourceConnUser = "";

        // Both flags are asked of Connections by name.
        this._isSourceConnOracle = Connections.getInstance().isOracle(this._sourceConnName);
        this._isSourceConnTimesTen = Connections.getInstance().isTimesTen(this._sourceConnName);
    }

    /**
     * Returns the schema user of a connection, or an empty string for null or on failure.
     */
    public String getConnectionUser(Connection conn) {
        boolean locked = false;
        String schemaUser = "";
        try {
            if (conn != null) {
                // Query the user with errors suppressed, falling back to the connection metadata.
                if (conn instanceof OracleConnection) {
                    // Oracle connections run select USER from dual with error raising turned off;
                    // a non-null answer is returned at once without locking the connection.
                    DBUtil dbUtil = DBUtil.getInstance(conn);
                    dbUtil.setRaiseError(false);
                    String user = dbUtil.executeReturnOneCol("select USER from dual");
                    if (user != null) {
                        return user;
                    }
                }
                // Otherwise the connection is locked first, and the metadata user name is read
                // only if the lock was obtained; without the lock the result stays empty.
                locked = Connections.getInstance().lock(conn, true);
                schemaUser = locked ? conn.getMetaData().getUserName() : "";
            }
        } catch (Exception ex) {
            // Any exception is logged as a warning and the result gathered so far, normally empty,
            // is returned.
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        } finally {
            // Unlocks only a lock this call took, including when an exception was thrown after
            // locking.
            if (conn != null && locked) {
                Connections.getInstance().unlock(conn);
            }
        }

        return schemaUser;
    }

    // Sets the dest connection. 
    private void setDestConnectionProperties(String connName) {
        this._destConnName = connName;
        this._destConnUser = "";
        try {
            // A lookup failure is logged, and the remaining properties are still set from the
            // name.
            this._destConn = Connections.getInstance().getConnection(connName);
        } catch (DBException ex) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }
        this._destConnUser = "";
        // The Oracle and TimesTen flags come from the name, as on the source side.
        this._isDestConnOracle = Connections.getInstance().isOracle(this._destConnName);
        this._isDestConnTimesTen = Connections.getInstance().isTimesTen(this._destConnName);
    }

    /**
     * Entries matching the criteria, ordered by the DDL types of the given pass.
     */
    public List<ExtractObject> getCreateProcessList(int pass, int[] optionCriteria) {
        List<ExtractObject> fullList = getList(ExtractListModel.TYPE_ALL_OBJECTS, optionCriteria);
        return getCreateProcessList(fullList, pass);
    }

    public List<ExtractObject> getCreateProcessList(List<ExtractObject> fullList, int pass) {
        List<ExtractObject> list = new ArrayList<ExtractObject>();
        // Uses getDDLTypes(), which creates the types on first use. The result is grouped in the
        // order of the pass's type list, and objects whose type is not in that list are left out.
        List<String> processTypes = this.getDDLTypes().getTypes(pass);
        List<ExtractObject> typedList;
        // Example: pass types [TABLE, INDEX] with entries I1 (INDEX), T1 (TABLE) and V1 (VIEW)
        // give [T1, I1]; V1 is left out.
        for (String type : processTypes) {
            typedList = getListForType(fullList, type);
            for (ExtractObject eo : typedList) {
                list.add(eo);
            }
        }
        return list;
    }

    /**
     * A label with the "all" text and no icon.
     */
    private JLabel getAllObjectsLabel(String type) {
        JLabel stringItem = new JLabel();
        stringItem.setText(getAllObjectsString(type));
        return stringItem;
    }

    /**
     * The ALL resource text, a space and the folder name of the type.
     */
    public String getAllObjectsString(String type) {
        return ExtractResources.getString("ALL") + " " + DDLTypes.getFolderName(type);
    }

    /**
     * Null or empty input gives an empty list; each entry must carry a DBObject.
     */
    private List<URL> getListURL(List<ExtractObject> eoList) {
        List<URL> urlList = new ArrayList<URL>();
        if (eoList != null && !eoList.isEmpty()) {
            for (ExtractObject eo : eoList) {
                urlList.add(eo.getDBObject().getURL());
            }
        }
        return urlList;
    }

    /*
     * Constructor delegated methods
     */
    // Single object.
    private void initForDBObjects(DBObject dbObject) {
        // The model flags are set before any entry is added, and the connection properties come
        // from the object itself.
        initForDBObjects();
        setSourceConnectionProperties(dbObject.getConnectionName());
        addExtractObjectPreSelected(dbObject);
    }

    // Array object.
    private void initForDBObjects(DBObject[] dboArray) {
        initForDBObjects();
        // Only the first element's connection name is used, so the array must not be empty;
        // duplicate URLs collapse into one entry.
        setSourceConnectionProperties(dboArray[0].getConnectionName());
        for (DBObject dbo : dboArray) {
            addExtractObjectPreSelected(dbo);
        }
    }

    // List object.
    private void initForDBObjects(List<DBObject> dboList) {
        initForDBObjects();
        // Only the first element's connection name is used, so the list must not be empty.
        setSourceConnectionProperties(dboList.get(0).getConnectionName());
        for (DBObject dbo : dboList) {
            addExtractObjectPreSelected(dbo);
        }
    }

    /**
     * Shared by all DBObject constructors.
     */
    private void initForDBObjects() {
        this._dataObjectType = DBO;
        this._isPreSelected = true;
    }

    /**
     * Finds or creates the entry and turns on the flag for each listed option; flags are only set,
     * never cleared, and options without a case are ignored. Example: {OPT_EXTRACT_DATA,
     * OPT_EXISTS_DEST} sets extract-data and exists-dest.
     */
    public ExtractObject getOrAddExtractObject(DBObject dbo, int[] optionCriteria) {
        ExtractObject eo = getOrAddExtractObject(dbo);
        for (int i : optionCriteria) {
            switch (i) {
            case ExtractListModel.OPT_EXTRACT_METADATA:
                eo.isExtractMetaData(true);
                break;
            case ExtractListModel.OPT_EXTRACT_DATA:
                eo.isExtractData(true);
                break;
            case ExtractListModel.OPT_DATA_OBJECT:
                eo.isDataObject(true);
                break;
            case ExtractListModel.OPT_EXISTS_SOURCE:
                eo.isExistsSource(true);
                break;
            case ExtractListModel.OPT_EXISTS_DEST:
                eo.isExistsDest(true);
                break;
            default:
                break;
            }
        }
        return eo;
    }

    private void addExtractObjectPreSelected(DBObject dbo) {
        ExtractObject eo = getOrAddExtractObject(dbo);
        // Data flags go only to tables, views and materialized views; every object gets the
        // metadata, exists-source and preselected flags.
        if (isDataObject(dbo)) {
            this._isPreSelectedDataExtractable = true; // for any object
            this._isSelectedData = true;
            eo.isDataObject(true);
            eo.isExtractData(true);
            eo.isSelectedData(true);
        }
        eo.isExistsSource(true);
        eo.isPreSelected(true);
        eo.isExtractMetaData(true);
        eo.isSelectedMetaData(true);
        this._isSelectedMetaData = true; // for any object
    }

    /**
     * Keyed by URL, so adding through these methods keeps at most one entry per URL.
     */
    public ExtractObject getOrAddExtractObject(DBObject dbo) {
        ExtractObject eo = getExtractObject(dbo.getURL());
        if (eo == null) {
            eo = addExtractObject(dbo);
        }
        return eo;
    }

    public ExtractObject getOrAddExtractObject(URL url) {
        ExtractObject eo = getExtractObject(url);
        if (eo == null) {
            eo = addExtractObject(url);
        }
        return eo;
    }

    /**
     * Keyed by type code: returns the first entry of that code, creating one when none exists.
     */
    public ExtractObject getOrAddExtractObject(int type) {
        ExtractObject eo = getExtractObject(type);
        if (eo == null) {
            eo = addExtractObject(type);
        }
        return eo;
    }

    /**
     * Appends to the end of the primary list, so new entries come after existing ones in every
     * list derived from it.
     */
    private ExtractObject addExtractObject(DBObject dbo) {
        ExtractObject eo = new ExtractObject(dbo, this);
        this._EOList.add(eo);
        return eo;
    }

    private ExtractObject addExtractObject(URL url) {
        ExtractObject eo = new ExtractObject(url, this);
        this._EOList.add(eo);
        return eo;
    }

    private ExtractObject addExtractObject(int type) {
        ExtractObject eo = new ExtractObject(type, this);
        this._EOList.add(eo);
        return eo;
    }

    /**
     * Removes the first equal entry and reports whether one was found.
     */
    public boolean removeExtractObject(ExtractObject eo) {
        return this._EOList.remove(eo);
    }

    public static boolean isDataObject(DBObject dbo) {
        if (dbo == null) {
            return false;
        }
        String objType = dbo.getObjectType();
        // Exact, case-sensitive match. Example: "TABLE" and "MATERIALIZED VIEW" give true, "INDEX"
        // or "table" give false, and a null type gives false.
        return "TABLE".equals(objType) || "VIEW".equals(objType) ||
               "MATERIALIZED VIEW".equals(objType);
    }

    public static boolean isDataFolder(DBObject dbo) {
        if (dbo == null) {
            return false;
        }
        // Checks the folder type instead of the object type; the folder type must be non-null, as
        // equals is called on it.
        String type = dbo.getObjectFolderType();
        return type.equals("TABLE") || type.equals("VIEW") || type.equals("MATERIALIZED VIEW");
    }

    public boolean isDestConnOracle() {
        return _isDestConnOracle;
    }

    public boolean isDestConnTimesTen() {
        return _isDestConnTimesTen;
    }


}
