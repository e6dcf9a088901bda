/*
 * Models one entry of an extract list: a database object, a worksheet query grid, a pre- or
 * post-script, or a data file for import, chosen by _type. Constructors hand the owning
 * ExtractListModel to init, which copies its source and destination connection names and its DDL
 * format. Most later decisions also read that model, such as lob allowance, the global where
 * clause and the schema and terminator options. Export SQL is built lazily: the first SQL or
 * column getter calls dataPrepare, which fills _sql, _rawSql, the lob and no-lob variants and
 * their flags, and marks the entry prepared until a connection change clears the mark. DDL text
 * comes from DDLGenerator or is assembled here for drop, truncate and constraint toggles, and
 * toXML writes the entry's state out.
 */
package oracle.dbtools.raptor.extract.models;

import java.io.File;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.plsql.TabCol;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.ResultSetTableModel;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.writers.ImportGenFile;
import oracle.dbtools.raptor.data.writers.ImportGenHelper;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.net.URLFileSystem;
import oracle.javatools.db.DBException;

/**
 * Only some fields apply to each kind of entry: object entries use _dbo and the connection names,
 * query entries use _table and _tableName, and data-file entries use _url and _iProps, while the
 * flags and script map apply to all.
 */
public class ExtractObject {
    /**
     * Format keys for getDDL: COPY_DDL makes getDDLCreate emit "set define off;" followed by the
     * generator's copy DDL, and any other string takes the data-file, dependency or script
     * branches. Both fields are mutable statics.
     */
    public static String COPY_DDL = "COPY";
    public static String SCRIPT_DDL = "SCRIPT";
    /**
     * Values stored in _type. isTypeScript treats 2 and 3 as scripts, the JTable constructor sets
     * 1, and toXML writes the number itself as filetype for 2, 3 and 4.
     */
    public static final int TYPE_DBO = 0;
    public static final int TYPE_QUERY = 1;
    public static final int TYPE_PRESCRIPT = 2;
    public static final int TYPE_POSTSCRIPT = 3;
    public static final int TYPE_DATA_FILE = 4;
    /**
     * Wraps identifiers and user names in generated SQL, e.g. getSourceConnUser(true) turns APP
     * into "APP".
     */
    public static final String QUOTE_DELIMITER = "\"";
    /**
     * The two _isExtract flags decide which script slots isScriptError and getScriptTip examine,
     * and toXML writes them as the meta and data elements.
     */
    private boolean _isExtractMeta = false; // extract meta data (DDL)
    private boolean _isExtractData = false; // extract data
    private boolean _isPreSelected = false; // extraction object pre-selected
    private boolean _isSelectedMeta = false; // meta data selected
    private boolean _isSelectedData = false; // data selected
    private boolean _isSelectedFile = false; // file/script selected
    private boolean _isDataObject = false; // data type object
    /**
     * Gate for the lazy SQL getters: dataPrepare sets it before building, and
     * isExistsSource(false) and mapSourceConnection clear it so the SQL is rebuilt on next use.
     */
    private boolean _isDataPrepared = false; // data prepared for export
    private boolean _isExistsSource = false; // extraction object exists in source connection
    private boolean _isExistsDest = false; // extraction object exists in destination connection
    private boolean _isReconciledDest = false; // extraction object has been reconciled to destination existence
    private ExtractListModel _listModel; // object list model
    private int _type = TYPE_DBO;
    private DBObject _dbo; // backing object
    private URL _url; // object/script/file URL
    private URL _configUrl; // import state config URL
    private String _sourceConnName = ""; // source connection name
    private String _destConnName = ""; // destination connection name
    private String _sourceConnUser = ""; // extraction source user name
    private String _destConnUser = ""; // extraction destination user name
    /**
     * The three type flags are recomputed by setSourceConnName and steer the SQL shape: Oracle and
     * TimesTen subqueries carry no alias, while other sources end with " as t".
     */
    private boolean _isSourceConnOracle; // extraction source connection type oracle
    private boolean _isSourceConnTimesTen; // extraction source connection type TimesTen
    private boolean _isSourceConnHive; // extraction source connection type Hive
    /**
     * dataPrepare resets it to "*"; any other value makes getSqlForVisibleCols select that list
     * and makes isExcludedColumns report true.
     */
    private String _columns; // export column list
    private ArrayList<String> _partitions;
    /**
     * Written by scrubColList in pairs, one for the SQL that keeps lob columns and one for the SQL
     * that drops them; the getters choose by the list model's isAllowLobs.
     */
    private boolean _isLobsEmptySelect; // export sql empty select for lobs
    private boolean _isNoLobsEmptySelect; // export sql empty select for no lobs
    private boolean _isLobsExcludedColumns; // export sql excludes columns for lobs
    private boolean _isNoLobsExcludedColumns; // export sql excludes columns for no lobs
    /**
     * Stored without the leading keyword; getFinalWhere joins it with the list model's global
     * where and adds " where " in front.
     */
    private String _objectWhere = ""; // export object where clause
    private JTable _table; // export table source
    private String _tableName; // export table name
    private List<?> _bindList; // export table/sql bind list raw
    private Map<String, ?> _bindMap; // export sql bind map standard
    /**
     * _rawSql is the SQL before lob scrubbing, _sql the current export SQL, and _sqlLobs and
     * _sqlNoLobs the two variants scrubColList derives, one of which becomes _sql.
     */
    private String _rawSql; // export sql raw
    private String _sql; // export sql
    private String _sqlLobs; // export sql with lobs
    private String _sqlNoLobs; // export sql without lobs
    private boolean _isVertical = false; // export table format vertical
    /**
     * Cleared for TimesTen object entries and for queries starting with "--notextendable";
     * finalizeSqlForQuery then only pads the SQL with newlines instead of wrapping it.
     */
    private boolean _isSqlExtendable = true; // export table sql is extendable
    /**
     * Keyed by the ExtractScript execute-when value, so each slot holds one script and adding
     * another for the same slot replaces it.
     */
    private HashMap<Integer, ExtractScript> _scriptList; // export table pre- and post- scripts
    private HashMap<String, Object> _extendedProperties = new HashMap<String, Object>(); // other custom properties
    /**
     * Foreign key names found in the destination, cached by getConstraintSQL after the first
     * successful fetch.
     */
    private ArrayList<String> _destConstraints; // object destination constraints
    /**
     * Obtained from DDLGenerator.getInstance(); init, setListModel and getDDLCreate apply the list
     * model's DDL format to it before it is used.
     */
    private DDLGenerator _gen = DDLGenerator.getInstance();
    /**
     * Import configuration for data-file entries, loaded from a .sdimp URL or set directly;
     * getDDLCreate and isTypeDataFileExternalTable read it.
     */
    private ImportProperties _iProps;
    private ImportGenFile _genFile;

    /**
     * A URL that names a connection becomes an object entry; any other URL, or null, makes a
     * data-file entry. Example: a file URL ending in ".sdimp" is read as an import configuration
     * and _url is swapped for the file its FILE_PATH names.
     */
    public ExtractObject(URL url, ExtractListModel model) {
        init(model);
        _url = url;
        // A connection name in the URL marks a database object; its DBObject supplies the source
        // connection, replacing the name init copied from the model.
        if (url != null && DBURLFormatHelper.getConnectionName(url) != null) {
            DBObject dbObj = new DBObject(url);
            _dbo = dbObj;
            _sourceConnName = _dbo.getConnectionName();
        } else {
            _type = TYPE_DATA_FILE;
            if (url != null) {
                // Import configurations are recognised by suffix alone; when reading fails, or no
                // configuration comes back, _url stays as passed in.
                if (URLFileSystem.getSuffix(url).equals(".sdimp")) {
                    try {
                        _iProps = ImportGenHelper.getConfig(url);
                        if (_iProps != null) {
                            String filepath = (String)_iProps.get(ImportKeys.FILE_PATH);
                            // The entry's URL becomes the data file itself, so the tip, equality
                            // and XML refer to the file rather than to the configuration.
                            _url = new File(filepath).toURI().toURL();
                        }
                    } catch (Exception e) {
                    }
                }
                // Existence is checked at construction so the flag is set before the entry is
                // shown; a false result also clears _isDataPrepared through isExistsSource.
                if (_listModel != null) {
                    _listModel.getReconciler();
                    boolean existence = ExtractReconciler.reconcileExistence(this);
                    isExistsSource(existence);
                }
            }
        }
    }

    /**
     * obj must be non-null; its connection name and URL override what init took from the model.
     */
    public ExtractObject(DBObject obj, ExtractListModel model) {
        init(model);
        _dbo = obj;
        _sourceConnName = _dbo.getConnectionName();
        _url = _dbo.getURL();
    }

    /**
     * getInternalTableName reads _table, so _table must be set before the name is computed.
     */
    public ExtractObject(JTable source, ExtractListModel model) {
        init(model);
        _table = source;
        _tableName = getInternalTableName();
        _type = TYPE_QUERY;
    }

    /**
     * Used for entries with no backing object, such as pre- and post-scripts; no URL is set here.
     */
    public ExtractObject(int type, ExtractListModel model) {
        init(model);
        _type = type;
    }

    /**
     * Only clone uses this constructor; it skips init, so the copy starts with empty connection
     * names until clone sets them.
     */
    private ExtractObject() {
    }

    /**
     * Also pushes the model's DDL format into the generator; a null model is stored without
     * touching the generator.
     */
    public void setListModel(ExtractListModel model) {
        _listModel = model;
        if (model != null) {
            _gen.setFormating(_listModel.getDDLFormat());
        }
    }

    public void setDBObjectForMetaData(DBObject dbObj) {
        _dbo = dbObj;
    }

    /**
     * Gives an empty string for entries without a database object, such as scripts and query
     * grids.
     */
    public String getObjectType() {
        String type = "";
        if (_dbo == null) {
        } else {
            type = _dbo.getObjectType();
        }
        return type;
    }

    public int getType() {
        return _type;
    }

    public void setType(int type) {
        _type = type;
    }

    public boolean isTypeScript() {
        return _type == TYPE_PRESCRIPT || _type == TYPE_POSTSCRIPT;
    }

    public boolean isExistsSource() {
        return _isExistsSource;
    }

    /**
     * Setting true re-applies the current source name so the connection-type flags are refreshed;
     * setting false forces the export SQL to be rebuilt on next use.
     */
    public void isExistsSource(boolean flag) {
        _isExistsSource = flag;
        if (_isExistsSource) {
            setSourceConnName(_sourceConnName);
        } else {
            _isDataPrepared = false;
        }
    }

    public boolean isExistsDest() {
        return _isExistsDest;
    }

    public void isExistsDest(boolean flag) {
        _isExistsDest = flag;
    }

    public boolean isReconciledDest() {
        return _isReconciledDest;
    }

    public void isReconciledDest(boolean flag) {
        _isReconciledDest = flag;
    }

    /**
     * Uses the script format, so only getDDL(key, COPY_DDL) yields copy DDL.
     */
    public String getDDL(int key) {
        return getDDL(key, SCRIPT_DDL);
    }

    /**
     * Keys 0 to 3 all give create DDL in the requested format, 4 drop, 5 truncate, 6 enable and 7
     * disable foreign keys, and any other key an empty string. Example: getDDL(7) returns the
     * DISABLE form built by getConstraintSQL.
     */
    public String getDDL(int key, String format) {
        switch (key) {
        case 0:
            return getDDLCreate(format);
        case 1:
            return getDDLCreate(format);
        case 2:
            return getDDLCreate(format);
        case 3:
            return getDDLCreate(format);
        case 4:
            return getDDLDrop();
        case 5:
            return getDDLTruncate();
        case 6:
            return getDDLEnableConstraints();
        case 7:
            return getDDLDisableConstraints();
        default:
            return new String("");
        }
    }

    /**
     * Creates the map on first call, so callers never get null; isIncludeScripts reads the field
     * directly so it does not create the map.
     */
    public HashMap<Integer, ExtractScript> getScripts() {
        if (_scriptList == null) {
            _scriptList = new HashMap<Integer, ExtractScript>();
        }
        return _scriptList;
    }

    public boolean isIncludeScripts() {
        return _scriptList != null && !_scriptList.isEmpty();
    }

    public void addScript(String script, String fullPath, int when, boolean isFile) {
        getScripts().put(when, new ExtractScript(script, fullPath, when, isFile));
    }

    /**
     * The textual slot name is converted by ExtractScript.getExecuteWhen both for the map key and
     * for the script's own slot, so the two agree.
     */
    public void addScript(String script, String fullPath, String when, boolean isFile) {
        getScripts().put(ExtractScript.getExecuteWhen(when), new ExtractScript(script, fullPath, ExtractScript.getExecuteWhen(when), isFile));
    }

    public void addScript(ExtractScript script) {
        getScripts().put(script.getExecuteWhen(), script);
    }

    /**
     * Returns null when no script occupies the slot.
     */
    public ExtractScript getScript(int when) {
        return getScripts().get(when);
    }

    /**
     * The before- and after-create scripts are checked only when metadata is extracted, the
     * before- and after-load scripts only when data is extracted, the initial script only for a
     * prescript object and the final script only for a postscript object. Only scripts selected
     * as files are checked, and a missing file is an error.
     */
    public boolean isScriptError() {
        // Every slot is checked even after one fails, and a slot whose gating flag or type is off
        // is ignored even when its file is missing.
        boolean isError = false;
        ExtractScript script = getScripts().get(ExtractScript.EXEC_BEFORE_CREATE);
        if (_isExtractMeta && script != null && script.isSelectedFile()) {
            if (!new File(script.getPath()).isFile()) {
                isError = true;
            }
        }
        script = getScripts().get(ExtractScript.EXEC_AFTER_CREATE);
        if (_isExtractMeta && script != null && script.isSelectedFile()) {
            if (!new File(script.getPath()).isFile()) {
                isError = true;
            }
        }
        script = getScripts().get(ExtractScript.EXEC_BEFORE_LOAD);
        if (_isExtractData && script != null && script.isSelectedFile()) {
            if (!new File(script.getPath()).isFile()) {
                isError = true;
            }
        }
        script = getScripts().get(ExtractScript.EXEC_AFTER_LOAD);
        if (_isExtractData && script != null && script.isSelectedFile()) {
            if (!new File(script.getPath()).isFile()) {
                isError = true;
            }
        }
        script = getScripts().get(ExtractScript.EXEC_INITIAL);
        if (_type == TYPE_PRESCRIPT && script != null && script.isSelectedFile()) {
            if (!new File(script.getPath()).isFile()) {
                isError = true;
            }
        }
        script = getScripts().get(ExtractScript.EXEC_FINAL);
        if (_type == TYPE_POSTSCRIPT && script != null && script.isSelectedFile()) {
            if (!new File(script.getPath()).isFile()) {
                isError = true;
            }
        }
        return isError;
    }

    /**
     * Query entries and any other type get an empty tip.
     */
    public String getTip() {
        if (isTypeDBO()) {
            return getDBOTip();
        }
        if (isTypeScript()) {
            return getScriptTip();
        }
        if (isTypeDataFile()) {
            return getFileTip();
        }
        return "";
    }

    /**
     * Builds one HTML line per script that passes the same gates as isScriptError. The first line
     * is prefixed "<html>" and later ones "<br>", and "</html>" closes only a non-empty result.
     * Example: two selected scripts whose second file is missing give "<html>" + label1 + ": " +
     * path1 + "<br>" + label2 + " " + error word + ": " + path2 + "</html>". With no scripts the
     * result is "".
     */
    public String getScriptTip() {
        String sep = "<html>";
        String error = " " + ExtractResources.getString("ERROR");
        StringBuffer b = new StringBuffer();
        Object[] filesError = new Object[] {new String("")};
        ExtractScript script = getScripts().get(ExtractScript.EXEC_BEFORE_CREATE);
        if (_isExtractMeta && script != null && script.isSelectedFile()) {
            boolean isError = !(new File(script.getPath()).isFile());
            b.append(sep + StringUtils.stripMnemonic(ExtractResources.getString("BEFORE_CREATE")) + (isError ? error : "") + ": " + script.getPath());
            sep = "<br>";
        }
        script = getScripts().get(ExtractScript.EXEC_AFTER_CREATE);
        if (_isExtractMeta && script != null && script.isSelectedFile()) {
            boolean isError = !(new File(script.getPath()).isFile());
            b.append(sep + StringUtils.stripMnemonic(ExtractResources.getString("AFTER_CREATE")) + (isError ? error : "") + ": " + script.getPath());
            sep = "<br>";
        }
        script = getScripts().get(ExtractScript.EXEC_BEFORE_LOAD);
        if (_isExtractData && script != null && script.isSelectedFile()) {
            boolean isError = !(new File(script.getPath()).isFile());
            b.append(sep + StringUtils.stripMnemonic(ExtractResources.getString("BEFORE_LOAD")) + (isError ? error : "") + ": " + script.getPath());
            sep = "<br>";
        }
        script = getScripts().get(ExtractScript.EXEC_AFTER_LOAD);
        if (_isExtractData && script != null && script.isSelectedFile()) {
            boolean isError = !(new File(script.getPath()).isFile());
            b.append(sep + StringUtils.stripMnemonic(ExtractResources.getString("AFTER_LOAD")) + (isError ? error : "") + ": " + script.getPath());
            sep = "<br>";
        }
        script = getScripts().get(ExtractScript.EXEC_INITIAL);
        if (_type == TYPE_PRESCRIPT && script != null && script.isSelectedFile()) {
            boolean isError = !(new File(script.getPath()).isFile());
            b.append(sep + StringUtils.stripMnemonic(ExtractResources.getString("INITIAL")) + (isError ? error : "") + ": " + script.getPath());
            sep = "<br>";
        }
        script = getScripts().get(ExtractScript.EXEC_FINAL);
        if (_type == TYPE_POSTSCRIPT && script != null && script.isSelectedFile()) {
            boolean isError = !(new File(script.getPath()).isFile());
            b.append(sep + StringUtils.stripMnemonic(ExtractResources.getString("FINAL")) + (isError ? error : "") + ": " + script.getPath());
            sep = "<br>";
        }
        if (b.length() > 0) {
            b.append("</html>");
        }
        return b.toString().trim();
    }

    public int[][] getScriptErrorRanges() {
        return new int[new Vector<Vector>().size()][2];
    }

    public void clearScripts() {
        getScripts().clear();
    }

    public void dropScript(int when) {
        getScripts().remove(when);
    }

    /**
     * For local data files the tip is the URL, prefixed with the error word when the path is not a
     * regular file; non-local URLs are never flagged. Example: a missing local file gives " " +
     * error word + ": " + the URL's external form.
     */
    public String getFileTip() {
        boolean error = true;
        String errorString = " " + ExtractResources.getString("ERROR");
        if (isTypeDataFileLocal()) {
            // error holds true when the file exists, so a true value selects the plain URL.
            error = new File(_url.getPath()).isFile();
        }
        return error ? _url.toExternalForm() : errorString + ": " + _url.toExternalForm();
    }

    /**
     * Created and started with this entry on first use, then reused, so later changes to the
     * import properties do not recreate it.
     */
    public ImportGenFile getGenFile() {
        if (_genFile == null) {
            _genFile = new ImportGenFile();
            _genFile.start(this);
        }
        return _genFile;
    }

    public ImportProperties getImportProperties() {
        return _iProps;
    }

    public void setImportProperties(ImportProperties iprops) {
        _iProps = iprops;
    }

    /**
     * Returns the source connection's "customUrl" property, which is null when the connection has
     * none; an unknown connection gives "".
     */
    public String getDBOTip() {
        if (_sourceConnName != null) {
            Properties props = Connections.getInstance().getConnectionInfo(_sourceConnName);
            if (props == null) {
                return "";
            } else {
                return props.getProperty("customUrl");
            }
        } else {
            return "";
        }
    }

    /**
     * Free-form values stored by callers; clone hands the same map to the copy, so changes through
     * either entry are visible in both.
     */
    public Object getPropertyValue(String key) {
        return _extendedProperties.get(key);
    }

    public void setProperty(String key, Object value) {
        _extendedProperties.put(key, value);
    }

    public Set<String> getPropertyKeySet() {
        return _extendedProperties.keySet();
    }

    public void isExtractMetaData(boolean flag) {
        _isExtractMeta = flag;
    }

    public boolean isExtractMetaData() {
        return _isExtractMeta;
    }

    public void isExtractData(boolean flag) {
        _isExtractData = flag;
    }

    public boolean isExtractData() {
        return _isExtractData;
    }

    public void isPreSelected(boolean flag) {
        _isPreSelected = flag;
    }

    public boolean isPreSelected() {
        return _isPreSelected;
    }

    public void isSelectedMetaData(boolean flag) {
        _isSelectedMeta = flag;
    }

    public boolean isSelectedMetaData() {
        return _isSelectedMeta;
    }

    public void isSelectedData(boolean flag) {
        _isSelectedData = flag;
    }

    public boolean isSelectedData() {
        return _isSelectedData;
    }

    public void isSelectedFile(boolean flag) {
        _isSelectedFile = flag;
    }

    public boolean isSelectedFile() {
        return _isSelectedFile;
    }

    public void isDataObject(boolean flag) {
        _isDataObject = flag;
    }

    public boolean isDataObject() {
        return _isDataObject;
    }

    public boolean isTypeDBO() {
        return _type == TYPE_DBO;
    }

    public boolean isTypeDataFile() {
        return _type == TYPE_DATA_FILE;
    }

    /**
     * True only for data-file entries whose URL uses the file protocol.
     */
    public boolean isTypeDataFileLocal() {
        boolean local = false;
        if (_type == TYPE_DATA_FILE) {
            if (_url != null && _url.getProtocol().equals("file")) {
                local = true;
            }
        }
        return local;
    }

    /**
     * True only for data-file entries whose LOAD_METHOD import value equals 2; entries without
     * import properties give false.
     */
    public boolean isTypeDataFileExternalTable() {
        boolean external = false;
        if (_type == ExtractObject.TYPE_DATA_FILE && _iProps != null) {
            external = _iProps.getValueInteger(ImportKeys.LOAD_METHOD).intValue() == 2;
        }
        return external;
    }

    public void isDataPrepared(boolean flag) {
        _isDataPrepared = flag;
    }

    public boolean isDataPrepared() {
        return _isDataPrepared;
    }

    public URL getUrl() {
        return _url;
    }

    public void setUrl(URL url) {
        _url = url;
    }

    public URL getConfigUrl() {
        return _configUrl;
    }

    public void setConfigUrl(URL url) {
        _configUrl = url;
    }

    /**
     * Both are created lazily: _sqlModel by getSqlModel and _virtualColumns by the first
     * isColumnVirtual call.
     */
    private oracle.dbtools.extract.models.ExtractObjectSqlModel _sqlModel;
    private java.util.Set<String> _virtualColumns;

    /**
     * @return the SQL model the extract SQL handlers prepare this object's data query in
     */
    public oracle.dbtools.extract.models.ExtractObjectSqlModel getSqlModel() {
        if (_sqlModel == null) {
            _sqlModel = new oracle.dbtools.extract.models.ExtractObjectSqlModel();
        }
        return _sqlModel;
    }

    public boolean isSourceConnOracle() {
        return _isSourceConnOracle;
    }

    public boolean isSourceConnTimesTen() {
        return _isSourceConnTimesTen;
    }

    /**
     * @return true when the column of this object's table is a virtual column; read once from
     *         ALL_TAB_COLS
     */
    public boolean isColumnVirtual(String columnName) {
        // The set is built once even when nothing is queried, so a non-Oracle source or an entry
        // without a database object answers false for every column from then on.
        if (_virtualColumns == null) {
            _virtualColumns = new java.util.HashSet<String>();
            if (_dbo != null && _isSourceConnOracle) {
                java.util.Map<String, String> binds = new java.util.HashMap<String, String>();
                binds.put("OWNER", _dbo.getSchemaName());
                binds.put("NAME", _dbo.getObjectName());
                // Owner and name are bound exactly as the DBObject gives them, and each
                // COLUMN_NAME value is stored through String.valueOf, so a null value becomes the
                // text "null".
                java.util.List<java.util.Map> rows = oracle.dbtools.db.DBUtil.getInstance(_sourceConnName).executeReturnList(
                        "select column_name from all_tab_cols where owner = :OWNER and table_name = :NAME and virtual_column = 'YES'", binds);
                if (rows != null) {
                    for (java.util.Map row : rows) {
                        _virtualColumns.add(String.valueOf(row.get("COLUMN_NAME")));
                    }
                }
            }
        }
        // The lookup is an exact, case-sensitive match against the names the dictionary returned.
        return _virtualColumns.contains(columnName);
    }

    public String getSourceConnName() {
        return _sourceConnName;
    }

    /**
     * Requires a list model; the model decides how the user name is read from the connection.
     */
    private String getConnectionUser(Connection conn) {
        return _listModel.getConnectionUser(conn);
    }

    /**
     * Flags are recomputed only for a non-empty name, so clearing the name keeps the previous type
     * flags. _isSourceConnHive is updated only for non-Oracle connections and is true when the
     * connection's "subtype" property is exactly "Hive".
     */
    public void setSourceConnName(String name) {
        _sourceConnName = name;
        if (_sourceConnName != null && _sourceConnName.length() > 0) {
            _isSourceConnOracle = Connections.getInstance().isOracle(_sourceConnName);
            _isSourceConnTimesTen = Connections.getInstance().isTimesTen(_sourceConnName);
            if (Connections.getInstance().isOracle(_sourceConnName) == false) {
                Properties info = Connections.getInstance().getConnectionInfo(_sourceConnName);
                String subtype = info == null ? null : info.getProperty("subtype");
                _isSourceConnHive = "Hive".equals(subtype);
            }
        }
    }

    /**
     * getSourceConn serves only as a check that a connection can be obtained; the user name is
     * then read from a second getConnection call. A DBException is logged and leaves the previous
     * user name.
     */
    public void setSourceConnUserName() {
        if (_sourceConnName != null && _sourceConnName.length() > 0 && getSourceConn() != null) {
            try {
                Connections c = Connections.getInstance();
                Connection conn = c.getConnection(_sourceConnName);
                _sourceConnUser = getConnectionUser(conn);
            } catch (DBException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
    }

    /**
     * Rebinds the same schema, type and object name to another connection by building a navigator
     * URL under "sqldev.nav". It then refreshes names, flags and user, re-checks existence there
     * and forces the export SQL to be rebuilt. Requires a database object and a list model.
     */
    public void mapSourceConnection(String connName) {
        URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav",
                                                                  connName, null,
                                                                  _dbo.getSchemaName(),
                                                                  _dbo.getObjectType()),
                                            _dbo.getObjectName());
        _dbo = new DBObject(url);
        setSourceConnName(connName);
        setSourceConnUserName();
        _listModel.getReconciler();
        boolean existence = ExtractReconciler.reconcileExistence(this);
        isExistsSource(existence);
        _isDataPrepared = false;
    }

    /**
     * Returns null when the connection cannot be obtained; the DBException is logged.
     */
    public Connection getSourceConn() {
        Connection conn = null;
        try {
            conn = Connections.getInstance().getConnection(_sourceConnName);
        } catch (DBException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return conn;
    }

    /**
     * The user is looked up only while the cached name is empty, so a failed lookup is retried on
     * each call. Example: with user APP, quoted gives the name wrapped in double quotes, "APP".
     */
    public String getSourceConnUser(boolean quoted) {
        if (_sourceConnUser.length() == 0) {
            setSourceConnUserName();
        }
        return quoted ? (QUOTE_DELIMITER + _sourceConnUser + QUOTE_DELIMITER) : _sourceConnUser;
    }

    public String getDestConnName() {
        return _destConnName;
    }

    public void setDestConnName(String name) {
        _destConnName = name;
    }

    /**
     * Unlike the source variant there is no connection check first; a DBException is logged and
     * leaves the previous destination user.
     */
    public void setDestConnUserName() {
        if (_destConnName != null && _destConnName.length() > 0) {
            try {
                Connections c = Connections.getInstance();
                Connection conn = c.getConnection(_destConnName);
                _destConnUser = getConnectionUser(conn);
            } catch (DBException e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }
    }

    public Connection getDestConn() {
        Connection conn = null;
        try {
            conn = Connections.getInstance().getConnection(_destConnName);
        } catch (DBException e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return conn;
    }

    /**
     * Looked up lazily like the source user, and retried while the cached name stays empty.
     */
    public String getDestConnUser(boolean quoted) {
        if (_destConnUser.length() == 0) {
            setDestConnUserName();
        }
        return quoted ? (QUOTE_DELIMITER + _destConnUser + QUOTE_DELIMITER) : _destConnUser;
    }

    /**
     * True when the list model's source user differs from the object's schema; the comparison is
     * exact and case-sensitive, and both the model and the object must be present.
     */
    public boolean isOtherUser() {
        return !(_listModel.getSourceConnUser()).equals(_dbo.getSchemaName());
    }

    public ExtractListModel getListModel() {
        return _listModel;
    }

    /**
     * Builds the export SQL for object and query entries. The object branch starts from
     * initSqlForDBO and scrubs columns without a grid; the query branch starts from the grid's
     * SQL, scrubs against that grid and then wraps the result. Other entry kinds only receive the
     * prepared mark.
     */
    private void dataPrepare() {
        try {
            Connections c = Connections.getInstance();
            Connection conn = c.getConnection(_sourceConnName);
            // Returning before the mark is set means a missing source connection is retried by the
            // next getter.
            if (conn == null) {
                return;
            }
            // Marked before building so the getters called during preparation, such as
            // getSqlForVisibleCols below, do not start preparation again.
            _isDataPrepared = true;
            if (_type == TYPE_DBO) {
                initSqlForDBO();
                scrubColList(null);
                _columns = "*";

                // create a table with visible _sql and _bind
                if (_table == null) {
                    // For TimesTen object entries without a grid, a ResultSetTable is opened on
                    // the visible-column SQL with the same binds and kept as _table; an open
                    // failure is logged and the table is still kept.
                    if (_isSourceConnTimesTen == true) {
                        ResultSetTable newTable = new ResultSetTable();
                        newTable.setQuery(getDBObject().getConnectionName(), getSqlForVisibleCols(),
                                          getBindList(), getBindMap());
                        try {
                            newTable.open(false);
                        } catch (Exception e) {
                            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                        }
                        _table = newTable;
                    }
                }
            } else if (_listModel.isTypeQuery()) {
                // Query entries are detected from the list model's type, not from this entry's
                // _type.
                initSqlForQuery();
                scrubColList(_table);
                finalizeSqlForQuery();
                // The column list resets to "*" and the entry's own where is cleared, so
                // getFinalWhere adds only the list model's global where.
                _columns = "*";
                _objectWhere = "";
            }
        } catch (Exception e) {
        }
    }

    public String getColumns() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _columns;
    }

    public void setColumns(String cols) {
        _columns = cols;
    }

    public ArrayList<String> getPartitions() {
        if (_partitions == null)
            _partitions = new ArrayList<String>();
        return _partitions;
    }

    public void setPartitions(ArrayList<String> partitions) {
        this._partitions = partitions;
    }

    /**
     * Returns the stored where without preparing, whereas getWhere prepares first, which for query
     * entries clears it.
     */
    public String getWhereString() {
        return _objectWhere;
    }
    public String getWhere() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _objectWhere;
    }

    /**
     * A leading "where" keyword is cut, case-insensitively. Example: "  WHERE x = 1" trims to
     * "WHERE x = 1", indexOf gives 0, and substring(6) leaves "x = 1". Only a keyword at the very
     * start is removed, and text without it is stored untrimmed.
     */
    public void setWhere(String where) {
        int index = where.trim().toLowerCase().indexOf("where");
        if (index == 0) {
            where = where.trim().substring(index + 6);
        }
        _objectWhere = where;
    }

    public String getSql() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _sql;
    }

    /**
     * Appends the combined filter to the prepared SQL. Example: object where "a = 1" and global
     * where "b = 2" give getSql() + " " + " where a = 1 and b = 2".
     */
    public String getFinalSQL() {
        return getFinalWhere().length() > 0 ? getSql() + " " + getFinalWhere() : getSql();
    }

    /**
     * Does not trigger preparation. Example: an empty object where with global "b = 2" gives "
     * where b = 2", and both empty give "". The model's global where must be non-null.
     */
    public String getFinalWhere() {
        String where = _objectWhere;
        if (_listModel.getGlobalWhere().length() != 0) {
            if (where.length() != 0) {
                where += " and ";
            }
            where += _listModel.getGlobalWhere();
        }
        if (where.length() > 0) {
            where = " where " + where;
        }
        return where;
    }

    public void setSql(String sql) {
        _sql = sql;
    }

    public String getRawSql() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _rawSql;
    }

    public void setRawSql(String sql) {
        _rawSql = sql;
    }

    /**
     * Reports whether scrubbing left no selectable columns, for the lob mode the list model
     * currently allows.
     */
    public boolean isEmptySelect() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _listModel.isAllowLobs() ? _isLobsEmptySelect : _isNoLobsEmptySelect;
    }

    /**
     * A column list other than the "*" set by dataPrepare always counts as excluded columns;
     * otherwise the flag for the current lob mode answers.
     */
    public boolean isExcludedColumns() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _columns != "*" ? true : _listModel.isAllowLobs() ? _isLobsExcludedColumns :
                                                                   _isNoLobsExcludedColumns;

    }

    public boolean isSqlExtendable() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _isSqlExtendable;
    }

    /**
     * Example: with _columns set to "A","B" on an Oracle source the result is "select "A","B" from
     * (" + _sql + ")", while "*" returns the prepared SQL unchanged.
     */
    public String getSqlForVisibleCols() {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return _columns != "*" ? "select " + _columns + calculateFrom(_sql) : _sql;
    }

    public List<?> getBindList() {
        return _bindList;
    }

    public void setBindList(List<?> bindList) {
        _bindList = bindList;
    }

    public Map<String, ?> getBindMap() {
        return _bindMap;
    }

    public void setBindMap(Map<String, ?> bindMap) {
        _bindMap = bindMap;
    }

    public JTable getTable() {
        return _table;
    }

    public void setTable(JTable m) {
        _table = m;
    }

    /**
     * Only grids backed by a ResultSetTableModel are considered. A grid with no SQL yet is dirty,
     * one with no filter is clean, and otherwise it is clean only when its SQL equals getFinalSQL
     * exactly.
     */
    public boolean isTableDirty() {
        if (_table != null && _table.getModel() != null && _table.getModel() instanceof ResultSetTableModel) {
            if (((ResultSetTableModel)_table.getModel()).getSql() == null) {
                return true;
            }
            // Not true if not filtering
            String where = getFinalWhere();
            if (where.length() == 0) {
                return false;
            }
            // RST sql matches wizard where clause? not dirty
            if (((ResultSetTableModel)_table.getModel()).getSql().equals(getFinalSQL())) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Object entries: when the data format shows schemas, its own schema flag decides between
     * schema-qualified and bare name; otherwise the DDL format's schema flag decides, and a null
     * DDL format gives the bare name. Both parts go through DBUtil.addDoubleQuote. Other entries:
     * a name already in double quotes is returned as is and any other is upper-cased, e.g. sales_2
     * becomes SALES_2; null stays null.
     */
    public String getTableName() {
        if (_dbo != null) {
            // optional CM schema, formatter local and remote conditional schema
            ExtractDataFormat dataFormat = _listModel.getDataFormat();
            if (dataFormat != null && (dataFormat.getShowSchema())) {
                return dataFormat.getSchema() ?
                    (DBUtil.addDoubleQuote(_dbo.getSchemaName()) + "." + DBUtil.addDoubleQuote(_dbo.getObjectName())) : DBUtil.addDoubleQuote(_dbo.getObjectName());
            }
            // no CM, schema preference option for local and remote test/import table creation
            return _listModel.getDDLFormat() != null &&
                    _listModel.getDDLFormat().getSchema() ? (DBUtil.addDoubleQuote(_dbo.getSchemaName()) + "." + DBUtil.addDoubleQuote(_dbo.getObjectName())) :
                        ((DBUtil.addDoubleQuote(_dbo.getObjectName())));
        } else {
            if (_tableName != null && _tableName.startsWith("\"") && _tableName.endsWith("\"")) {
                return _tableName;
            } else {
                return _tableName != null ? _tableName.toUpperCase() : _tableName;
            }
        }
    }

    /**
     * For data files the surrounding double quotes are removed or the name is upper-cased, e.g.
     * "MyTab" in quotes gives MyTab; object entries give the plain object name and other entries
     * "".
     */
    public String getExternalTableName() {
        String name = "";
        if (isTypeDataFile()) {
            String tableName = getTableName();
            if (tableName != null && tableName.startsWith("\"") && tableName.endsWith("\"")) {
                name = tableName.substring(1, tableName.length() -1);
            } else {
                name = tableName.toUpperCase();
            }
        } else {
            if (_dbo != null) {
                name = _dbo.getObjectName();
            }
        }
        return name;
    }

    public void setTableName(String name) {
        _tableName = name;
    }

    /**
     * Uses the overloaded equals(ExtractObject), so two entries match when their type and URL are
     * equal.
     */
    public boolean isInList(List<ExtractObject> list) {
        Iterator<ExtractObject> i = list.iterator();
        while (i.hasNext()) {
            ExtractObject next = i.next();
            if (equals(next)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Overloads rather than overrides Object.equals, so collection methods such as contains do not
     * use it; callers must call it directly, as isInList does.
     */
    public boolean equals(ExtractObject obj) {
        return _type == obj._type && _url.equals(obj._url) ? true : false;
    }

    public DBObject getDBObject() {
        return _dbo;
    }

    /**
     * Object entries show name and navigator icon, query entries show the table name, and others
     * get an empty label.
     */
    public JLabel getLabel() {
        JLabel label = new JLabel();
        if (_dbo != null) {
            label.setText(_dbo.getObjectName());
            label.setIcon(DBURLFormatHelper.getIcon(_dbo.getURL()));
        } else if (_table != null && _tableName != null) {
            label.setText(_tableName);
        }
        return label;
    }

    /**
     * Object folders get a folder caption and icon; other objects show schema.name, or
     * connection.catalog.schema.name when printFullName is set. Example: display name "dev",
     * catalog "c", schema "S" and object "T" give "dev.c.S.T" in full and "S.T" short.
     */
    public JLabel getLabel(boolean printFullName) {
        JLabel label = new JLabel();
        if (_dbo != null) {
            String objName = _dbo.getObjectName();
            label.setIcon(DBURLFormatHelper.getIcon(_dbo.getURL()));

            // prefix the catalog when the URL carries one
            String catalog = DBURLFormatHelper.getCatalog(_dbo.getURL());
            // A null catalog becomes "" and a non-empty one gains a dot, so an empty catalog adds
            // nothing between connection and schema.
            if (catalog == null) {
                catalog = "";
            } else if (!(catalog.isEmpty())) {
                catalog += ".";
            }

            if (_dbo.getElement() != null && _dbo.getElement() instanceof ObjectFolder) {
                label.setText(ExtractResources.format("FOR_FOLDER",
                                                      DDLTypes.getFolderName(_dbo.getObjectFolderType()),
                                                   Connections.getDisplayName(_dbo.getConnectionName()) + "." + catalog +
                                                   _dbo.getSchemaName()));
                label.setIcon(DDLTypes.getFolderIcon(_dbo.getObjectFolderType()));
            } else {
                label.setIcon(DBURLFormatHelper.getIcon(_dbo.getURL()));
                label.setText(printFullName ? Connections.getDisplayName(_dbo.getConnectionName()) +
                                              "." + catalog + _dbo.getSchemaName() + "." + objName:
                                              _dbo.getSchemaName() + "." + objName);
            }
        } else if (_table != null && _tableName != null) {
            label.setText(_tableName);
        }
        return label;
    }

    /**
     * Same naming as getLabel(boolean) without the catalog part; a folder reads as the folder name
     * followed by the FOLDER resource word.
     */
    public String getDisplayName(boolean printFullName) {
        if (_dbo != null) {
            String objName = _dbo.getObjectName();
            if (_dbo.getElement() != null && _dbo.getElement() instanceof ObjectFolder) {
                objName = DDLTypes.getFolderName(_dbo.getObjectFolderType()) + " " + ExtractResources.getString("FOLDER");
            }
            return printFullName ?
                    Connections.getDisplayName(_dbo.getConnectionName()) + "." +
                        _dbo.getSchemaName() + "." + objName : _dbo.getSchemaName() + "." + objName;
        } else if (_table != null && _tableName != null) {
            return _tableName;
        } else {
            return "";
        }
    }

    /**
     * Example: on a source that is neither Oracle, TimesTen nor Hive, "select 1" gives " from
     * (select 1) as t"; on those three it gives " from (select 1)". Preparation runs first when it
     * has not yet run.
     */
    public String calculateFrom(String sql) {
        if (!_isDataPrepared) {
            dataPrepare();
        }
        return (!_isSourceConnOracle && !_isSourceConnTimesTen && !_isSourceConnHive) ? (" from (" + sql + ") as t") : (" from (" + sql + ")");
    }

    // setup the SQL and bind parameters for DBO extract object
    private void initSqlForDBO() {
        String tab;
        // The bind map chosen here is what scrubColList later uses to prepare the statement on
        // non-Oracle sources, and what dataPrepare passes to the TimesTen grid.
        if (!_isSourceConnHive) {//normal case - need to quote object name
            setBindMap(getDBObject().getDictionary());
            tab = DBUtil.getInstance(_sourceConnName).addDbQuotes(getDBObject().getObjectName());
        } else {//Hive needs empty (non-null) bind map and needs unquoted table generation
            setBindMap(new HashMap());
            tab = getDBObject().getObjectName();
        }

        if (_isSourceConnOracle || _isSourceConnTimesTen) {
            _sql = "select * from (select * from " + getSchema() + "." + tab + ")";
        } else {
            if (getSchema() != null) {
                // Sybase and SQL Server sources add the catalog from the object URL when it has
                // one, giving catalog.schema.name.
                if (_dbo.getConnectionType().equals("Sybase") ||
                        _dbo.getConnectionType().equals("Microsoft SQL Server")) {
                    String catalog = getCatalog();
                    if (catalog == null) {
                        _sql = "select * from (select * from " + getSchema() + "." + tab + ") as t";
                    } else {
                        _sql = "select * from (select * from " + catalog + "." + getSchema() + "." + tab + ") as t";
                    }
                } else {
                    _sql = "select * from (select * from " + getSchema() + "." + tab + ") as t";
                }
                    
            } else {
                // Without a schema the name is quoted with DBUtil.addDoubleQuote rather than the
                // connection's own quoting.
                _sql = "select * from (select * from " + DBUtil.addDoubleQuote(getDBObject().getObjectName()) + ") as t";
            }
        }
        // Kept before scrubbing; scrubColList falls back to it when dropping lobs leaves no
        // columns yet nothing was excluded.
        _rawSql = _sql;
        // TimesTen object SQL is marked not extendable.
        if (_isSourceConnTimesTen) {
            _isSqlExtendable = false;
        }
    }

    /**
     * Gives null for a missing or empty schema; Hive schemas stay unquoted and others go through
     * the connection's addDbQuotes.
     */
    private String getSchema() {
        if (getDBObject().getSchemaName() == null || getDBObject().getSchemaName().equals("")) {
            return null;
        } else {
            return _isSourceConnHive ? getDBObject().getSchemaName() : DBUtil.getInstance(_sourceConnName).addDbQuotes(getDBObject().getSchemaName());
        }
    }

    /**
     * Gives null when the URL has no catalog or an empty one; otherwise quoted the same way as the
     * schema.
     */
    private String getCatalog() {
        String ret = null;
        String catalog = DBURLFormatHelper.getCatalog(_dbo.getURL());
        if (catalog != null && !(catalog.equals(""))) {
            ret = _isSourceConnHive ? catalog : DBUtil.getInstance(_sourceConnName).addDbQuotes(catalog);
        }
        return ret;
    }

    /**
     * Derives the lob and no-lob export SQL. Oracle sources that are not TimesTen use TabCol to
     * parse columns from _sql; other sources, except Hive which is left untouched, run the query
     * and read its metadata. In both paths _sql ends as the variant matching the list model's
     * isAllowLobs.
     */
    private void scrubColList(JTable table) {
        // use tabCol to calculate visible cols and export sql
        if (_isSourceConnOracle && !_isSourceConnTimesTen) {
            try {
                TabCol tabCol = new TabCol(_sourceConnName);
                // The grid's result-set model is handed to TabCol when a grid with such a model is
                // supplied.
                if (table != null && table.getModel() instanceof IResultSetTableModel) {
                    tabCol.resultSet = (IResultSetTableModel)table.getModel();
                }
                ArrayList bindVars = null;
                boolean panel = false;
                // create export object sql 
                ExtractDataFormat dataFormat = _listModel.getDataFormat();
                // When the export formatter does not allow virtual columns, TabCol gets flag 0x1
                // before columns are fetched.
                if (dataFormat != null && dataFormat.getFormatter() != null) {
                    if (!dataFormat.getFormatter().allowsVirtual()) {
                        tabCol.setFlags(0x1);
                    }
                }
                bindVars = tabCol.fetchColumns(_sql, panel);
                // Fresh exclusion lists are installed after fetching, so the first disambiguate
                // sees only the two name exclusions and its SQL keeps lob columns.
                tabCol.colTypesToExclude = new ArrayList<String>();
                tabCol.colNamesToExclude = new ArrayList<String>();
                // always exclude virtual columns
                tabCol.colNamesToExclude.add("ORA_ROWSCN");
                tabCol.colNamesToExclude.add("ROWID");
                tabCol.colTypesToExclude = new ArrayList<String>();
                // lobs always selected
                _sqlLobs = tabCol.disambiguate(bindVars);
                // The flags are read right after each disambiguate, because TabCol's answers
                // change once lob types join the same list.
                _isLobsEmptySelect = tabCol.isEmptySelect();
                _isLobsExcludedColumns = tabCol.excludedColumns();
                // Adding BLOB, CLOB and NCLOB to the shared list turns the second disambiguate
                // into the no-lob variant.
                tabCol.colTypesToExclude.add("BLOB");
                tabCol.colTypesToExclude.add("CLOB");
                tabCol.colTypesToExclude.add("NCLOB");
                // no lob select
                _sqlNoLobs = tabCol.disambiguate(bindVars);
                _isNoLobsEmptySelect = tabCol.isEmptySelect();
                _isNoLobsExcludedColumns = tabCol.excludedColumns();
                // When dropping lobs leaves no columns, the no-lob SQL becomes the raw SQL if
                // nothing was excluded, or "" if columns were excluded.
                if (tabCol.isEmptySelect() == true) {
                    if (!tabCol.excludedColumns()) {
                        _sqlNoLobs = _rawSql;
                    } else {
                        _sqlNoLobs = "";
                    }
                }
                _sql = _listModel.isAllowLobs() ? _sqlLobs : _sqlNoLobs;
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        } else {
            // Hive sources keep the SQL from initSqlForDBO, so the lob and no-lob variants and
            // their flags keep their earlier values.
            if (_isSourceConnHive) {
                return;
            }
            boolean resOpen = false;
            PreparedStatement p = null;
            ResultSet r = null;
            ResultSetMetaData m = null;
            boolean locked = false;
            try {
                // The connection is locked while the query runs and unlocked in finally only when
                // the lock was obtained.
                locked = Connections.getInstance().lock(_sourceConnName);
                DBUtil u = DBUtil.getInstance(_sourceConnName);
                // Metadata is read only when no result-set grid is supplied; with such a grid this
                // branch leaves the SQL unchanged.
                if (table == null || !(table.getModel() instanceof IResultSetTableModel)) {
                    resOpen = true;
                    if (_bindMap != null && !_bindMap.isEmpty()) {
                        //prepare select stmt for bind
                        _sql = u.prepareNonOracleSql(_sql, _bindMap).getSQL();
                        // A bind map takes priority: prepareNonOracleSql rewrites the named binds
                        // in _sql and the statement is prepared from its SQL. A bind list is used
                        // only when the map is null or empty.
                        p = Connections.getInstance().getConnection(_sourceConnName).prepareStatement(_sql);
                    } else if (_bindList != null && !_bindList.isEmpty()) {
                        _sql = u.prepareNonOracleSql(_sql);
                        p = Connections.getInstance().getConnection(_sourceConnName).prepareStatement(_sql);
                        DBUtil.bind(p, _bindList);
                    }
                    // Executing gives the column metadata, and the full SQL, lobs included,
                    // becomes _sqlLobs.
                    r = p.executeQuery();
                    _sqlLobs = _sql;
                    m = r.getMetaData();
                    if (m != null) {
                        int excludes = 0;
                        int type;
                        String name = null;
                        int columnCount = m.getColumnCount();
                        StringBuffer colBuf = new StringBuffer();
                        String delim = "";
                        // Metadata is 1-based, hence i + 1. Lob columns set the excluded flag, and
                        // every other column joins a comma list of double-quoted names.
                        for (int i = 0; i < columnCount; i++)
                        {
                            type = m.getColumnType(i + 1);
                            name = m.getColumnName(i + 1);
                            if (type == Types.BLOB ||
                                type == Types.CLOB ||
                                type == Types.NCLOB) {
                                _isNoLobsExcludedColumns = true;
                            } else {
                                colBuf.append(delim + QUOTE_DELIMITER + name + QUOTE_DELIMITER);
                                delim = ",";
                            }
                        }
                        // No non-lob column at all marks the no-lob select as empty.
                        if (colBuf.length() == 0) {
                            _isNoLobsEmptySelect = true;
                        }
                        if (_isNoLobsExcludedColumns) {
                            //replace column list with non-LOBs
                            int index = _sql.indexOf("(");
                            // The column list replaces the text before the first "(". Example:
                            // "select * from (select * from S.T) as t" with non-lob columns A and
                            // B becomes "SELECT "A","B" from (select * from S.T) as t".
                            _sqlNoLobs = "SELECT " + colBuf.toString() + " from " + _sql.substring(index);
                        } else {
                            _sqlNoLobs = _sql;
                        }
                        _sql = _listModel.isAllowLobs() ? _sqlLobs : _sqlNoLobs;
                    }
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                if (locked) {
                    Connections.getInstance().unlock(_sourceConnName);
                }
                try {
                    if (p != null) {
                        p.close();
                    }
                } catch (SQLException e) {
                }
                try {
                    // The result set is closed only when this branch opened it.
                    if (resOpen && r != null) {
                        r.close();
                    }
                } catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Turns the grid's SQL into an explicit column select. Example: grid columns ID, ROWID and
     * "PCT USED" over SQL containing pct_used give "SELECT " + quoted ID + "," + quoted PCT_USED +
     * " FROM (" + sql + ")".
     */
    private void initSqlForQuery() {
        StringBuilder sb = new StringBuilder();
        if (_table.getModel() instanceof IResultSetTableModel) {
            try {
                // run through columns
                _isVertical = ((IResultSetTableModel)_table.getModel()).isVerticalDisplay();
                _sql = ((IResultSetTableModel)_table.getModel()).getModifiedSql();
                int colCount = 0;
                int metaCount = 0;
                // In vertical display the count and names come from the result-set metadata, read
                // 1-based, instead of from the grid's columns.
                metaCount = !_isVertical ? _table.getColumnCount() : ((IResultSetTableModel)_table.getModel()).getResultSetMetaData().getColumnCount();
                boolean isConnectBy = false;
                // worksheet query (table) formatting
                for (int i = 0; i < metaCount; i++) {
                    String col = null;
                    col = !_isVertical ? _table.getColumnName(i) : ((IResultSetTableModel)_table.getModel()).getResultSetMetaData().getColumnName(i + 1);
                    // ORA_ROWSCN, ROWID and the SDEV_LINK columns are skipped; a comma precedes
                    // every kept column after the first.
                    if ("ORA_ROWSCN".equals(col) || "ROWID".equals(col) ||
                        "SDEV_LINK_OWNER".equals(col) || "SDEV_LINK_NAME".equals(col) ||
                        "SDEV_LINK_TYPE".equals(col) || "SDEV_LINK_LINE".equals(col)) {
                    } else {
                        if (colCount > 0) {
                            sb.append(",");
                        }
                        //map display names from db administration queries
                        //back to the underlying column names used in _sql
                        //TABLESPACE NAME
                        //PCT USED
                        //PERCENT USED
                        if (col.equals("TABLESPACE NAME") &&
                            (_sql.contains("tablespace_name") || _sql.contains("TABLESPACE_NAME"))) {
                            // Display headers with spaces are mapped back to underscore names only
                            // when the SQL text contains that underscore name in lower or upper
                            // case.
                            col = "TABLESPACE_NAME";
                        } else if (col.equals("PCT USED") &&
                                   (_sql.contains("pct_used") || _sql.contains("PCT_USED"))) {
                            col = "PCT_USED";
                        } else if (col.equals("PERCENT USED") &&
                                   (_sql.contains("percent_used") ||
                                    _sql.contains("PERCENT_USED"))) {
                            col = "PERCENT_USED";
                        }

                        sb.append(DBUtil.addDoubleQuote(col));
                        colCount++;
                    }
                    // A LEVEL column in a CONNECT BY query leaves the grid SQL unwrapped, so the
                    // collected column list is not used.
                    if ("LEVEL".equals(col) && (_sql.contains("CONNECT BY") || _sql.contains("connect by"))) {
                        isConnectBy = true;
                    }
                }
                if (!isConnectBy) {
                    _sql = "SELECT " + sb + " FROM (" + _sql + ")";
                }
                _rawSql = _sql;

                // bind info
                _bindMap = ((IResultSetTableModel)_table.getModel()).getBindMap();
                // Binds come from the grid model so the export runs the same parameterised query.
                _bindList = ((IResultSetTableModel)_table.getModel()).getBindList();
                // sql preparation
                if (_sql.trim().toLowerCase().startsWith("--notextendable")) {
                    // The marker must be the very first text after trimming, matched
                    // case-insensitively; otherwise the SQL counts as extendable.
                    _isSqlExtendable = false;
                }else{
                _isSqlExtendable = true;
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }

        }
    }

    /**
     * Extendable SQL is wrapped in an outer "select * from ( ... )", with " as t" on sources other
     * than Oracle and TimesTen; non-extendable SQL only gains newlines. The lob variants get the
     * same treatment when present.
     */
    private void finalizeSqlForQuery() {
        // final sql prep
        if (!_isSqlExtendable) {
            // The newlines keep the inner SQL on its own lines, so a trailing "--" comment in it
            // cannot swallow the closing parenthesis.
            _sql = "\n" + _sql + "\n";
            if (_sqlLobs != null) {
                _sqlLobs = "\n" + _sqlLobs + "\n";
            }
            if (_sqlNoLobs != null) {
                _sqlNoLobs = "\n" + _sqlNoLobs + "\n";
            }
        } else {
            if (_isSourceConnOracle || _isSourceConnTimesTen) {
                _sql = "select * from (\n" + _sql + "\n)";
                if (_sqlLobs != null) {
                    _sqlLobs = "select * from (\n" + _sqlLobs + "\n)";
                }
                if (_sqlNoLobs != null) {
                    _sqlNoLobs = "select * from (\n" + _sqlNoLobs + "\n)";
                }
            } else {
                _sql = "select * from (\n" + _sql + "\n) as t";
                if (_sqlLobs != null) {
                    _sqlLobs = "select * from (\n" + _sqlLobs + "\n) as t";
                }
                if (_sqlNoLobs != null) {
                    _sqlNoLobs = "select * from (\n" + _sqlNoLobs + "\n) as t";
                }
            }
        }
    }
    
    /**
     * Uses the grid's default export name when the grid is a ResultSetTable giving a non-empty
     * name, else the EO_DEFAULT_EXPORT_NAME resource.
     */
    private String getInternalTableName() {
        String name = "";
        if (_table instanceof ResultSetTable) {
            name = ((ResultSetTable)_table).getDefaultExportName();
        }
        if (name == null || name.length() == 0) {
            name = ExtractResources.getString("EO_DEFAULT_EXPORT_NAME");
        }
        return name;
    }
    
    /**
     * Returns create DDL, trimmed, choosing in this order: the COPY format; data files whose
     * import does not target an existing table, through ImportGenFile; tables with dependency
     * output, using the "DEP" DDL plus optional grants; and script DDL plus optional grants for
     * everything else. Exceptions are logged and whatever was appended is returned.
     */
    private String getDDLCreate(String format) {
        StringBuilder createBuf = new StringBuilder();
        // Re-applies the list model's format to the generator so the current options take effect.
        setListModel(_listModel);
        try {
            if (format.equals(COPY_DDL)) {
                addSql(createBuf, "set define off;" + getTerm(), false);
                // Queue types are flagged so addSql strips the schema from quoted literals instead
                // of quoted identifiers.
                boolean isQueue = _dbo.getObjectType().equals("QUEUE TABLE") || _dbo.getObjectType().equals("QUEUE");
                addSql(createBuf, _gen.getCopyDDL(_dbo), isQueue);
            } else if (isTypeDataFile() && _iProps != null && !_iProps.getValueBoolean(ImportKeys.IS_EXISTING_TABLE)) {
                addSql(createBuf, ImportGenFile.getDDL(this), false);
            } else if (_dbo.getObjectType().equals("TABLE") &&
                       _listModel.getDDLTypes().getTableDeps()) {
                addSql(createBuf, _gen.getDDL(_dbo, "DEP"), false);
                if (_listModel.getDDLFormat().getGrant()) {
                    addSql(createBuf, _gen.getGrants(_dbo), false);
                }
            } else {
                boolean isQueue = _dbo.getObjectType().equals("QUEUE TABLE") || _dbo.getObjectType().equals("QUEUE");
                String ddl = _gen.getScriptDDL(_dbo).trim();
                // With terminators on, a trailing "/" is moved onto its own line: "...END;/"
                // becomes "...END;\n/\n". Queue DDL without a trailing slash gains "\n/\n".
                if (_listModel.getDDLFormat().getTerminator()) {
                    if (ddl != null && ddl.length() > 0 &&
                        ddl.lastIndexOf("/") == ddl.length() - 1) {
                        int index = ddl.lastIndexOf("/");
                        String body = ddl.substring(0, index);
                        ddl = body + getTerm() + "/" + getTerm();
                    } else if (_dbo.getObjectType().equals("QUEUE TABLE") ||
                               _dbo.getObjectType().equals("QUEUE")) {
                        ddl = ddl + getTerm() + "/" + getTerm();
                    }
                }
                addSql(createBuf, ddl, isQueue);
                if(_listModel.getDDLFormat().getGrant()) {
                  addSql(createBuf, _gen.getGrants(_dbo), isQueue);   
                }
            }
        } catch (Exception e) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
        }
        return createBuf.toString().trim();
    }

    /**
     * Data files drop getTableName(), with cascade when the format asks. Object entries use the
     * quoted name, schema-qualified when the format asks, in a type-specific form. Example: table
     * EMP without schema and with cascade on gives "  DROP TABLE \"EMP\" cascade constraints;\n".
     * Queues and queue tables are dropped through DBMS_AQADM blocks ending in "/", using the
     * unqualified object name.
     */
    private String getDDLDrop() {
        StringBuilder dropBuf = new StringBuilder();
        if (isTypeDataFile() && _listModel.getDDLFormat().getCascade()) {
            dropBuf.append("  DROP TABLE " + getTableName() + " cascade constraints;" + getTerm());
            return dropBuf.toString();
        } else if (isTypeDataFile()) {
            dropBuf.append("  DROP TABLE " + getTableName() + ";" + getTerm());
            return dropBuf.toString();
        }
        String objName = QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
        if (_listModel.getDDLFormat().getSchema()) {
            objName = QUOTE_DELIMITER + _dbo.getSchemaName() + QUOTE_DELIMITER + "." + QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
        }
        // Materialized view logs are named after their table with "on".
        if (_dbo.getObjectType().equals("MATERIALIZED VIEW LOG")) {
            dropBuf.append("  DROP " + _dbo.getObjectType() + " on " + objName + ";" + getTerm());
        } else if (_dbo.getObjectType().equals("TABLE") &&
            _listModel.getDDLFormat().getCascade()) {
            dropBuf.append("  DROP " + _dbo.getObjectType() + " " + objName + " cascade constraints;" + getTerm());
        } else if (_dbo.getObjectType().equals("TABLE")) {
            dropBuf.append("  DROP " + _dbo.getObjectType() + " " + objName + ";" + getTerm());
        } else if (_dbo.getObjectType().equals("QUEUE")) {
            dropBuf.append("begin" + getTerm() + "DBMS_AQADM.DROP_QUEUE(queue_name=>'"
                           + _dbo.getObjectName() +  "', auto_commit=>TRUE);" + getTerm() + "end;" + getTerm() + "/" + getTerm());
        } else if (_dbo.getObjectType().equals("QUEUE TABLE")) {
            dropBuf.append("begin" + getTerm() + "DBMS_AQADM.DROP_QUEUE_TABLE(queue_table=>'"
                           + _dbo.getObjectName() +  "', force=>TRUE);" + getTerm() + "end;" + getTerm() + "/" + getTerm());
        } else {
            dropBuf.append("  DROP " + _dbo.getObjectType() + " " + objName + ";" + getTerm());
        }
        return dropBuf.toString();
    }

    /**
     * Only data files and TABLE objects yield a statement, and other object types give "".
     * Example: table EMP with schema HR and schema output on gives "  TRUNCATE TABLE
     * \"HR\".\"EMP\";\n".
     */
    private String getDDLTruncate() {
        StringBuilder truncateBuf = new StringBuilder();
        if (isTypeDataFile()) {
            truncateBuf.append("  TRUNCATE TABLE " + getTableName() + ";" + getTerm());
            return truncateBuf.toString();
        }
        String objName = QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
        if (_listModel.getDDLFormat().getSchema()) {
            objName = QUOTE_DELIMITER + _dbo.getSchemaName() + QUOTE_DELIMITER + "." + QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
        }

        if (_dbo.getObjectType().equals("TABLE")) {
            truncateBuf.append("  TRUNCATE " + _dbo.getObjectType() + " " + objName + ";" + getTerm());
        }
        return truncateBuf.toString();
    }

    /**
     * Thin wrappers over getConstraintSQL with the DISABLE and ENABLE keywords.
     */
    private String getDDLDisableConstraints() {
        StringBuilder disableBuf = new StringBuilder();
        disableBuf.append(getConstraintSQL("DISABLE"));
        return disableBuf.toString();
    }

    private String getDDLEnableConstraints() {
        StringBuilder enableBuf = new StringBuilder();
        enableBuf.append(getConstraintSQL("ENABLE"));
        return enableBuf.toString();
    }

    /**
     * With a destination connection, this emits one ALTER TABLE per foreign key found there.
     * Without one, or without a database object, it emits a PL/SQL block that looks the foreign
     * keys up when the script runs.
     * Either way only TABLE objects get statements in the first form.
     */
    private StringBuilder getConstraintSQL(String how) {
        StringBuilder constraintBuf = new StringBuilder();
        String objName = "";
        String schemaName = "";
        // The destination connection and user come from the list model, not from this entry's own
        // destination fields.
        Connection conn = _listModel.getDestConn();
        if (conn != null && _dbo != null) {
            String constraintOwner = _listModel.getDestConnUser();
            // Destination constraints are fetched once and cached, so later enable and disable
            // calls reuse the first list. A failed fetch is not cached and is retried.
            if (_destConstraints == null) {
                _destConstraints = getObjectConstraints(conn);
            }
            objName = QUOTE_DELIMITER + _dbo.getObjectName() + QUOTE_DELIMITER;
            // With schema output on, the qualifier is the destination user rather than the
            // object's source schema.
            if (_listModel.getDDLFormat().getSchema()) {
                objName =
                        QUOTE_DELIMITER + constraintOwner + QUOTE_DELIMITER +
                        "." + QUOTE_DELIMITER +
                        _dbo.getObjectName() + QUOTE_DELIMITER;
            }
            // A null cache, left by a failed fetch, yields no statements. Each cached name, e.g.
            // FK1, gives "alter table \"EMP\" DISABLE constraint \"FK1\";\n".
            Iterator<String> i = (_destConstraints != null ? _destConstraints : new ArrayList<String>()).iterator();
            while (i.hasNext()) {
                String constraint = i.next();
                if (_dbo.getObjectType().equals("TABLE")) {
                    constraintBuf.append("alter table " + objName + " " + how + " constraint \"" + constraint+ "\";" + getTerm());
                }
            }
        } else {
            // Object entries supply schema and name, while query entries supply only their table
            // name, which keeps them on the user_constraints form.
            if (_dbo != null) {
                schemaName = _dbo.getSchemaName();
                objName = _dbo.getObjectName();
            } else if (_tableName != null) {
                objName = _tableName;
            }
            String t;
            // The schema-qualified form reads all_constraints filtered by owner. Names are
            // embedded as quoted literals, so they must match the dictionary's case.
            if (_listModel.getDDLFormat().getSchema() && schemaName != null &&
                !(schemaName.isEmpty())) {
                t = "begin" + getTerm() + "for cur in (select owner, constraint_name , table_name"
                    + getTerm() + "from all_constraints" + getTerm() + "where owner = '" +
                    schemaName + "'" + getTerm() + "and constraint_type = 'R'" + getTerm() +
                    "and TABLE_NAME = '" + objName + "' )" + getTerm() +
                    "loop" + getTerm() + "execute immediate 'ALTER TABLE '||cur.owner||'.'||cur.table_name||' MODIFY CONSTRAINT \""
                    + "'||cur.constraint_name||'\" " + how + " ';" + getTerm() + "end loop;" + getTerm() +
                    "end;" + getTerm();
            } else {
                t = "begin" + getTerm() + "for cur in (select constraint_name , table_name" + getTerm() +
                    "from user_constraints" + getTerm() +
                    "where constraint_type = 'R'" + getTerm() +
                    "and TABLE_NAME = '" + objName + "' )" + getTerm() +
                    "loop" + getTerm() + "execute immediate 'ALTER TABLE '||cur.table_name||' MODIFY CONSTRAINT \""
                    + "'||cur.constraint_name||'\" " + how + " ';" + getTerm() + "end loop;" + getTerm() +
                    "end;" + getTerm();
            }
            constraintBuf.append(t);
        }
                         
        return constraintBuf;
    }

    /**
     * Returns the foreign key constraint names of the table with this object's name in the
     * connection user's own schema, bound as :NAME.
     */
    private ArrayList<String> getObjectConstraints(Connection conn) {
        ArrayList<String> consAL = new ArrayList<String>();
        Map<String, String> bindMap = new HashMap<String, String>();
        ResultSet r = null;
        bindMap.put("NAME", _dbo.getObjectName());
        String sql =
            "select constraint_name from user_constraints where constraint_type = 'R'" +
            " and table_name =:NAME ";
        DBUtil u = null;
        // If the lock is not obtained, the result is an empty list. If the query fails, it is null.
        if (Connections.getInstance().lock(conn)) {
            try {
                u = DBUtil.getInstance(conn);
                r = u.executeQuery(sql, bindMap);
                while (r.next()) {
                    consAL.add(r.getString(1));
                }
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                consAL = null;
            } finally {
                // Closing and unlocking run in finally on both success and failure.
                DBUtil.closeResultSet(r);
                Connections.getInstance().unlock(conn);
            }
        }
        return consAL;
    }

    /**
     * Skips empty DDL. When schema output is off the object's schema qualifier is removed: for
     * queues 'HR. becomes ', otherwise "HR". is deleted, e.g. create table "HR"."EMP" becomes
     * create table "EMP". Only these exact forms are matched.
     */
    private void addSql(StringBuilder sb, String ddl, boolean isQueue) {
        if (ddl.length() < 1) {
            return;
        }
        //check for schema
        if (_dbo != null && !_listModel.getDDLFormat().getSchema()) {
            if(isQueue){
                ddl = ddl.replace("'" + _dbo.getSchemaName() + ".", "'");
            }else{
            ddl = ddl.replace(QUOTE_DELIMITER + _dbo.getSchemaName() + QUOTE_DELIMITER +
                              ".", "");
        }
        }
        sb.append(ddl);
       }
    
    /**
     * Line break used in every generated statement and block.
     */
    private String getTerm() {
        return "\n";
    }
    
    /**
     * Each public constructor calls this first. A null model leaves the empty default connection
     * names.
     */
    private void init(ExtractListModel model) {
        _listModel = model;
        if (model != null) {
            _gen.setFormating(_listModel.getDDLFormat());
            setSourceConnName(_listModel.getSourceConnName());
            setDestConnName(_listModel.getDestConnName());
        }
    }

    /**
     * Keeps _url aligned with the object; clone then sets the URL again from its own field.
     */
    private void setDBObject(DBObject dbo) {
        _dbo = dbo;
        if (_dbo != null) {
            _url = _dbo.getURL();
        }
    }
    
    private void isLobsEmptySelect(boolean flag) {
        _isLobsEmptySelect = flag;
    }

    private void isNoLobsEmptySelect(boolean flag) {
        _isNoLobsEmptySelect = flag;
    }

    private void isLobsExcludedColumns(boolean flag) {
        _isLobsExcludedColumns = flag;
    }

    private void isNoLobsExcludedColumns(boolean flag) {
        _isNoLobsExcludedColumns = flag;
    }

    private void setSqlLobs(String sql) {
        _sqlLobs = sql;
    }

    private void setSqlNoLobs(String sql) {
        _sqlNoLobs = sql;
    }

    private void isVertical(boolean flag) {
        _isVertical = flag;
    }

    private void isSqlExtendable(boolean flag) {
       _isSqlExtendable = flag;
    }

    private void setExtendedProperties(HashMap<String, Object> props) {
        _extendedProperties = props;
    }

    private void setDestConstraints(ArrayList<String> constraints) {
        _destConstraints = constraints;
    }
    
    /**
     * Builds the copy through the private constructor and setters. References such as the grid,
     * bind list and map, import properties, extended property map and constraint cache are shared,
     * and only scripts are cloned. Fields with no setter call here, such as _isSelectedFile,
     * _isReconciledDest, _partitions and the cached user names, keep their defaults.
     */
    @Override
    public ExtractObject clone() {
        ExtractObject eo = new ExtractObject();
        eo.isExtractMetaData(_isExtractMeta);
        eo.isExtractData(_isExtractData);
        eo.isPreSelected(_isPreSelected);
        eo.isSelectedMetaData(_isSelectedMeta);
        eo.isSelectedData(_isSelectedData);
        eo.isDataObject(_isDataObject);
        eo.isDataPrepared(_isDataPrepared);
        // When the source does not exist this call clears the _isDataPrepared value copied just
        // above; with true it calls setSourceConnName on the copy's still-empty name, which
        // changes nothing.
        eo.isExistsSource(_isExistsSource);
        eo.isExistsDest(_isExistsDest);
        // setListModel also applies the DDL format to the generator.
        eo.setListModel(_listModel);
        eo.setType(_type);
        eo.setDBObject(_dbo);
        eo.setUrl(_url);
        // Connection names are copied only for object entries and the import configuration only
        // for data files; other types get neither.
        if (_type == TYPE_DBO) {
            eo.setSourceConnName(_sourceConnName);
            eo.setDestConnName(_destConnName);            
        } else if (_type == TYPE_DATA_FILE) {
            eo.setConfigUrl(_configUrl);
            eo.setImportProperties(_iProps);
        }
        eo.setColumns(_columns);
        eo.isLobsEmptySelect(_isLobsEmptySelect);
        eo.isNoLobsEmptySelect(_isNoLobsEmptySelect);
        eo.isLobsExcludedColumns(_isLobsExcludedColumns);
        eo.isNoLobsExcludedColumns(_isNoLobsExcludedColumns);
        eo.setWhere(_objectWhere);
        eo.setTable(_table);
        eo.setTableName(_tableName);
        eo.setBindList(_bindList);
        eo.setBindMap(_bindMap);
        eo.setRawSql(_rawSql);
        eo.setSql(_sql);
        eo.setSqlLobs(_sqlLobs);
        eo.setSqlNoLobs(_sqlNoLobs);
        eo.isVertical(_isVertical);
        eo.isSqlExtendable(_isSqlExtendable);
        eo.setExtendedProperties(_extendedProperties);
        eo.setDestConstraints(_destConstraints);

        // Only the six script slots are copied, each through its own clone.
        cloneScript(eo, ExtractScript.EXEC_BEFORE_CREATE);
        cloneScript(eo, ExtractScript.EXEC_AFTER_CREATE);
        cloneScript(eo, ExtractScript.EXEC_BEFORE_LOAD);
        cloneScript(eo, ExtractScript.EXEC_AFTER_LOAD);
        cloneScript(eo, ExtractScript.EXEC_INITIAL);
        cloneScript(eo, ExtractScript.EXEC_FINAL);
        return eo;
    }

    /**
     * Empty slots are skipped, and addScript files the copy under the cloned script's execute-when
     * value.
     */
    private void cloneScript(ExtractObject eo, int when) {
        ExtractScript es = getScript(when);
        if (es != null) {
            eo.addScript(es.clone());
        }
    }

    /**
     * Turns a source entry into a destination entry: the old source name becomes the destination,
     * its user is looked up, and the source name is cleared. The destination must be set before
     * the source is cleared, and the connection-type flags stay as they were because an empty name
     * does not recompute them.
     */
    public void convertToDest() {
        isExistsSource(false);
        isExistsDest(true);
        setDestConnName(_sourceConnName);
        setDestConnUserName();
        setSourceConnName("");
    }

    /**
     * Returns level tab characters, e.g. 2 gives "\t\t" and 0 gives ""; a negative level throws
     * NegativeArraySizeException.
     */
    public String getIndent(int level) {
        char[] chars = new char[level];
        for (int v = 0; v < level; v++) {
                chars[v] = 0x9;
        }
        return new String(chars);
    }

    /**
     * Starts a fresh buffer and returns its text.
     */
    public String toXML(int level) {
        return toXML(new StringBuffer(), level).toString();
    }

    /**
     * Object entries become dbobject elements and script or data-file entries fileobject elements;
     * query entries write nothing. Values sit in CDATA sections, and booleans are written as true
     * or false.
     */
    public StringBuffer toXML(StringBuffer b, int level) {
        if (_type == TYPE_DBO) {
            b.append(getIndent(level) + "<dbobject");
            b.append(">" + "\n");
            b.append(getIndent(level + 1) + "<objectconnection><![CDATA[" + _sourceConnName + "]]></objectconnection>" + "\n");
            b.append(getIndent(level + 1) + "<objecttype><![CDATA[" + _dbo.getObjectType() + "]]></objecttype>" + "\n");
            b.append(getIndent(level + 1) + "<objectschema><![CDATA[" + _dbo.getSchemaName() + "]]></objectschema>" + "\n");
            b.append(getIndent(level + 1) + "<objectname><![CDATA[" + _dbo.getObjectName() + "]]></objectname>" + "\n");
            // APEX objects also write their application and workspace names from the dictionary.
            if (_dbo.getObjectType().equals("APEX")) {
                b.append(getIndent(level + 1) + "<applicationname><![CDATA[" + _dbo.getDictionary().get("APPLICATION_NAME").toString() + "]]></applicationname>" + "\n");
                b.append(getIndent(level + 1) + "<workspacename><![CDATA[" + _dbo.getDictionary().get("WORKSPACE").toString() + "]]></workspacename>" + "\n");
            }
            if (_isPreSelected) {
                b.append(getIndent(level + 1) + "<include><![CDATA[" + Boolean.valueOf(true) + "]]></include>" + "\n");
            } else {
                b.append(getIndent(level + 1) + "<include><![CDATA[" + Boolean.valueOf(false) + "]]></include>" + "\n");
            }
            if (_isExtractMeta) {
                b.append(getIndent(level + 1) + "<meta><![CDATA[" + Boolean.valueOf(true) + "]]></meta>" + "\n");
            } else {
                b.append(getIndent(level + 1) + "<meta><![CDATA[" + Boolean.valueOf(false) + "]]></meta>" + "\n");
            }
            if (_isExtractData) {
                b.append(getIndent(level + 1) + "<data><![CDATA[" + Boolean.valueOf(true) + "]]></data>" + "\n");
            } else {
                b.append(getIndent(level + 1) + "<data><![CDATA[" + Boolean.valueOf(false) + "]]></data>" + "\n");
            }
            // getSql triggers preparation, which may query the source connection; the filter is
            // written, through getWhere, only when SQL exists.
            if (getSql() != null && getSql().length() > 0) {
                b.append(getIndent(level + 1) + "<filter><![CDATA[" + getWhere() + "]]></filter>" + "\n");
            }
            if (isIncludeScripts()) {
                b.append(getIndent(level + 1) + "<scripts");
                b.append(">" + "\n");
                Collection<ExtractScript> scripts = getScripts().values();
                // Scripts are written in HashMap iteration order, not in slot order.
                for (Iterator<ExtractScript> s = scripts.iterator(); s.hasNext();) {
                    ExtractScript script = s.next();
                    script.toXML(b, level + 2);
                }
                b.append(getIndent(level + 1) + "</scripts>" + "\n");
            }
            b.append(getIndent(level) + "</dbobject>\n");
        } else if (_type == TYPE_PRESCRIPT || _type == TYPE_POSTSCRIPT ||
                   _type == TYPE_DATA_FILE) {
            b.append(getIndent(level) + "<fileobject");
            b.append(">" + "\n");
            // Boxing gives the decimal type code, e.g. "4" for a data file.
            Integer type = _type;
            b.append(getIndent(level + 1) + "<filetype><![CDATA[" + type.toString() + "]]></filetype>" + "\n");
            b.append(getIndent(level + 1) + "<fileurl><![CDATA[" + getUrl() + "]]></fileurl>" + "\n");
            if (isPreSelected()) {
                b.append(getIndent(level + 1) + "<includefile><![CDATA[" + Boolean.valueOf(true) + "]]></includefile>" + "\n");
            } else {
                b.append(getIndent(level + 1) + "<includefile><![CDATA[" + Boolean.valueOf(false) + "]]></includefile>" + "\n");
            }
            // Data-file entries add the state URL when set, the table name when known, and their
            // meta and data flags.
            if (_type == TYPE_DATA_FILE) {
                if (getConfigUrl() != null) {
                    b.append(getIndent(level + 1) + "<stateurl><![CDATA[" + getConfigUrl() + "]]></stateurl>" + "\n");
                }
                if (getTableName() != null) {
                    b.append(getIndent(level + 1) + "<objectname><![CDATA[" + getTableName() + "]]></objectname>" + "\n");
                }
                if (_isExtractMeta) {
                    b.append(getIndent(level + 1) + "<meta><![CDATA[" + Boolean.valueOf(true) + "]]></meta>" + "\n");
                } else {
                    b.append(getIndent(level + 1) + "<meta><![CDATA[" + Boolean.valueOf(false) + "]]></meta>" + "\n");
                }
                if (_isExtractData) {
                    b.append(getIndent(level + 1) + "<data><![CDATA[" + Boolean.valueOf(true) + "]]></data>" + "\n");
                } else {
                    b.append(getIndent(level + 1) + "<data><![CDATA[" + Boolean.valueOf(false) + "]]></data>" + "\n");
                }
            }
            if (isIncludeScripts()) {
                b.append(getIndent(level + 1) + "<scripts");
                b.append(">" + "\n");
                Collection<ExtractScript> scripts = getScripts().values();
                for (Iterator<ExtractScript> s = scripts.iterator(); s.hasNext();) {
                    ExtractScript script = s.next();
                    script.toXML(b, level + 2);
                }
                b.append(getIndent(level + 1) + "</scripts>" + "\n");
            }
            b.append(getIndent(level) + "</fileobject>\n");
        }
        return b;
    }
}
