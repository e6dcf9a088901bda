/*
 * Holds the data export settings for an extract, on top of the inherited format, formatter,
 * options and header state: whether export is enabled, separate data file, commit and commit rows,
 * worksheet and query names, loader log and bad files, and PDF title, subject and keywords. Values
 * are read from a config (DBConfig unless an IConfig is passed) by initConfigFormatOptions and
 * written back by saveBasicPreferences and saveFormatPreferences. Many getters check the inherited
 * options and their support flags, so an option the current format lacks reads as false, 0 or an
 * empty string. Most setFormat calls reload the options from config, which overwrites values set
 * before them.
 */
package oracle.dbtools.raptor.extract.models;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.IExportFormatOptions;
import oracle.dbtools.raptor.format.IResultFormatter;
import oracle.dbtools.raptor.utils.IConfig;
import oracle.ide.panels.TraversableContext;

public class ExtractDataFormat extends BaseDataFormat {

    public final static String KEY_DATAFORMAT = "DATAFORMAT";
    public static String LDR_DEFAULT_DELIMITER = "|";
    public static String SCHEMA = "SCHEMA";

    private boolean _exportEnabled;

    private String _tableName;
    private boolean _isTableNameVisible;

    private boolean _saveQuery;
    private String _queryName;

    private String _dataName;

    // truncate before insert
    private boolean _isTruncate = false;
    // disable constraints before loading
    private boolean _isDisableConstraints = false;

    private boolean _commit;
    private int _commitRows;

    private boolean _separateDataFile;

    /**
     * The loader log file defaults to on and the bad file to off; each keeps its default unless
     * the config holds a boolean for its key.
     */
    private boolean _ldrLogFile = true;
    private String _ldrLogDir;
    private boolean _ldrBadFile = false;
    private String _ldrBadDir;

    private String _title;
    private String _subject;
    private String _keywords;

    /**
     * When false, initConfigFormatOptions leaves the PDF title, subject and keywords alone, so
     * values a caller set survive a reload.
     */
    private boolean _useConfigOptions = true;

    /**
     * Starts at -1; inside this class only its getter and setter touch it.
     */
    private int _variableLengthMax = -1;

    public ExtractDataFormat(int usage,
                             String ignoreConnectionName) {
        super(usage, ignoreConnectionName);
    }

    public ExtractDataFormat(int usage) {
        super(usage);
    }

    public boolean isExportEnabled() {
        return _exportEnabled;
    }

    public void isExportEnabled(boolean exportEnabled) {
        _exportEnabled = exportEnabled;
    }

    @Override
    public String[] getFormats() {
        // Copies the registered format types into an array in registry order, casting the raw list
        // element by element to String.
        List types = FormatRegistry.getTypes();
        String[] formats = new String[types.size()];
        int i = 0;
        for(String type : (List<String>)types)
            formats[i++] = type;
        return formats;
    }

    /**
     * @return the formats data can be exported in, as getFormats() gives them
     */
    public static String[] getExportFormats() {
        List<String> types = FormatRegistry.getTypes();
        return types.toArray(new String[types.size()]);
    }

    /**
     * @return true when the current format is PDF
     */
    public boolean isPDF() {
        return "pdf".equals(_format); //$NON-NLS-1$
    }

    public IResultFormatter getFormatter() {
        return _formatter;
    }

    public boolean getHeader() {
        // Reports true only when options exist, the format supports a header and the flag is set;
        // a set flag under a format without header support still gives false.
        return _options != null && _options.isHeaderOptionSupported() && _header;
    }

    public void setHeader(boolean header) {
        // While no options exist the value is dropped, so a header flag set before a format is
        // chosen is lost.
        if (_options == null) return;
        _header = header;
    }

    public boolean isSeparateDataFile() {
        // The cast needs the inherited options to be an IExportFormatOptions; the stored flag
        // counts only when the format supports a separate data file.
        return _options != null &&
               ((IExportFormatOptions)_options).isSeparateDataFileSupported() &&
               _separateDataFile;
    }

    public void isSeparateDataFile(boolean separateDataFile) {
        if (_options == null) return;
        _separateDataFile = separateDataFile;
    }

    public boolean isCommit() {
        return _options != null &&
               ((IExportFormatOptions)_options).isCommitSupported() &&
               _commit;
    }

    public void isCommit(boolean commit) {
        if (_options == null) return;
        _commit = commit;
    }

    /**
     * Gives 0 when commit is unsupported; for example, 100 stored rows under a format without
     * commit support still read as 0.
     */
    public int getCommitRows() {
        return _options != null &&
               ((IExportFormatOptions)_options).isCommitSupported() ?
               _commitRows :0;
    }

    public void setCommitRows(int commitRows) {
        if (_options == null) return;
        _commitRows = commitRows;
    }

    public boolean isTableNameVisible() {
        return _isTableNameVisible;
    }

    public void isTableNameVisible(boolean tableNameVisible) {
        _isTableNameVisible = tableNameVisible;
    }

    public String getTableName() {
        // Gives an empty string when the format has no table name, but can return null when it is
        // supported and no name was ever set.
        return _options != null &&
                    ((IExportFormatOptions)_options).isTableNameSupported() ?
                    _tableName : "";
    }

    public void setTableName(final String tableName) {
        if (_options == null) return;
        _tableName = tableName;
    }

    public boolean isQuerySaved() {
        return _saveQuery;
    }

    public void isQuerySaved(boolean saveQuery) {
        _saveQuery = saveQuery;
    }

    public String getQueryName() {
        // A missing query name reads as an empty string, never null.
        return _queryName != null ? _queryName : "";
    }

    public void setQueryName(String queryName) {
        _queryName = queryName;
    }

    public String getDataName() {
        return _dataName != null ? _dataName : "";
    }

    public void setDataName(String dataName) {
        _dataName = dataName;
    }

    public int getVariableLengthMax() {
        return _variableLengthMax;
    }

    public void setVariableLengthMax(int variableLengthMax) {
        _variableLengthMax = variableLengthMax;
    }
    
    public void setTitle(String title) {
        _title = title;
    }
    
    public String getTitle() {
        return _title;
    }

    public void setSubject(String subject) {
        _subject = subject;
    }
    
    public String getSubject() {
        return _subject;
    }
    
    public void setKeywords(String keywords) {
        _keywords = keywords;
    }
    
    public String getKeywords() {
        return _keywords;
    }
    
    /**
     * With initConfig false the new format is set but the stored options are kept, unlike the
     * one-argument overload, which always reloads.
     */
    public void setFormat(String format, boolean initConfig) {
        super.setFormat(format);
        if (initConfig)
            initConfigFormatOptions();
    }

    @Override
    public void setFormat(String format) {
        super.setFormat(format);
        // Always reloads from DBConfig, overwriting separate data file, commit, data name, query
        // and loader settings set before this call.
        initConfigFormatOptions();
    }

    /**
     * Same as the two-argument form, but options are read from the given config rather than
     * DBConfig.
     */
    public void setFormat(String format, boolean initConfig, IConfig config) {
        super.setFormat(format);
        if (initConfig)
            initConfigFormatOptions(config);
    }

    public void setFormat(String format, IConfig config) {
        super.setFormat(format);
        initConfigFormatOptions(config);
    }

    public String getFileExtension() {
        // Falls back to "sql" whenever export is disabled or no formatter exists, even if a
        // formatter with its own extension is set.
        return _exportEnabled && _formatter != null ? _formatter.getExt() : "sql";
    }

    public boolean isTextEditorReadable() {
        return _exportEnabled && _formatter != null ? _formatter.isTextEditorReadable() : false;
    }

    public boolean isStandardEncodings() {
        return _exportEnabled && _formatter != null ? _formatter.isStandardEncodings() : false;
    }

    public String[] getEncodings() {
        // Returns null, not an empty array, when export is disabled or there is no formatter.
        return _exportEnabled && _formatter != null ? _formatter.getEncodings() : null;
    }

    public boolean isTruncate() {
        return _isTruncate;
    }

    public void isTruncate(boolean truncate) {
        _isTruncate = truncate;
    }

    public boolean isDisableConstraints() {
        return _isDisableConstraints;
    }

    public void isDisableConstraints(boolean disableConstraints) {
        _isDisableConstraints = disableConstraints;
    }


    public DefaultMutableTreeNode getSummaryNode(final ExtractListModel listModel) {
        DefaultMutableTreeNode root =
            new DefaultMutableTreeNode(ExtractResources.getString("DATA_OPTIONS"));

        // Compares against the empty string, so the global where node is skipped only when the
        // clause is exactly empty.
        if(!"".equals(listModel.getGlobalWhere())) {
            root.add(listModel.getSummaryGlobalWhere());
        }

        // Without a formatter the tree holds only the root and possibly the where clause; each
        // following node is added only when the formatter supports that option.
        if (_formatter != null) {
            root.add(new DefaultMutableTreeNode(ExtractResources.getString("FORMAT") + ": " + _formatter.getType()));
            if (_formatter.isHeaderOptionSupported()) {
                root.add(ExtractListModel.getSummaryBooleanItem(ExtractResources.getString("HEADER"),
                                                                _header));
            }
            if (_formatter.isDelimiterSupported()) {
                root.add(new DefaultMutableTreeNode(ExtractResources.getString("DELIMITER") + ": " + _delimiter));
            }
            if (_formatter.isEnclosuresSupported()) {
                root.add(new DefaultMutableTreeNode(ExtractResources.getString("ENCLOSURE_LEFT") + ": " + _enclosureLeft));
                root.add(new DefaultMutableTreeNode(ExtractResources.getString("ENCLOSURE_RIGHT") + ": " + _enclosureRight));
            }
            if (_formatter.isLineTerminatorSupported()) {
                root.add(new DefaultMutableTreeNode(ExtractResources.getString("RECORD_TERMINATOR") + ": " + _recTerm));
            }
            if (_formatter.isSeparateDataFileSupported()) {
                root.add(ExtractListModel.getSummaryBooleanItem(ExtractResources.getString("SEPARATE_DATA_FILE"),
                                                                _separateDataFile));
            }
            if (_formatter.isDataNameSupported()) {
                root.add(new DefaultMutableTreeNode(ExtractResources.getString("WORKSHEET_NAME") + ": " + _dataName));
            }
            if (_formatter.isQuerySupported()) {
                root.add(new DefaultMutableTreeNode(ExtractResources.getString("QUERY_NAME") + ": " + _queryName));
                root.add(ExtractListModel.getSummaryBooleanItem(ExtractResources.getString("SAVE_QUERY"),
                                                                _saveQuery));
            }
        }

        return root;
    }

    @Override
    protected void initFormat() {
        DBConfig config = DBConfig.getInstance();
        // The export wizard always takes the format from config, other usages only when no format
        // is set yet; the current format is kept otherwise before the options are reloaded.
        if (_usage == EXPORT_WIZARD || _format == null || _format.length() == 0)
            super.setFormat(config.getString("EXPORT_DATA_FORMAT"));
        initExportConfigOptions();
    }

    protected void initExportConfigOptions() {
        initExportConfigOptions(DBConfig.getInstance());
    }

    protected void initExportConfigOptions(IConfig config) {
        Boolean value;
        // A null Boolean means the key is absent, and then the field keeps its current value.
        value = config.getBoolean("EXPORT_DATA_ENABLED");
        if (value != null) _exportEnabled = value;

        initConfigFormatOptions(config);
    }

    public void initConfigFormatOptions() {
        initConfigFormatOptions(DBConfig.getInstance());
    }

    public void initConfigFormatOptions(IConfig config) {
        // Base options load first; the cast that follows needs the inherited options to be set and
        // to implement IExportFormatOptions.
        super.initConfigOptions(config);
        IExportFormatOptions options = (IExportFormatOptions)_options;
        Boolean value;
        if (options.isSeparateDataFileSupported()) {
            value = config.getBoolean(options.getSeparateDataFileConfigKey());
            if (value != null) _separateDataFile = value;
        }

        if (options.isCommitSupported()) {
            value = config.getBoolean(options.getCommitConfigKey());
            if (value != null) _commit = value;
            // The commit row count is taken from config as given, without the null check used for
            // the booleans.
            _commitRows = config.getInt(options.getCommitRowsConfigKey());
        }

        if (options.isDataNameSupported()) {
            _dataName = config.getString(options.getDataNameConfigKey());
        }

        if (options.isQuerySupported()) {
            value = config.getBoolean(options.getQueryConfigKey());
            if (value != null) _saveQuery = value;
            _queryName = config.getString(options.getQueryNameConfigKey());
        }

        // Loader log and bad file settings are read for every format, not only those that support
        // them.
        value = config.getBoolean("EXPORT_LDR_LOG_FILE");
        if (value != null) _ldrLogFile = value;

        _ldrLogDir = config.getString("EXPORT_LDR_LOG_DIR");

        value = config.getBoolean("EXPORT_LDR_BAD_FILE");
        if (value != null) _ldrBadFile = value;

        _ldrBadDir = config.getString("EXPORT_LDR_BAD_DIR");

        // PDF metadata is loaded only when the format is "pdf" and config options are in use.
        if (isPDF() && _useConfigOptions) {
            setTitle(config.getString("PDF_TITLE"));
            setSubject(config.getString("PDF_SUBJECT"));
            setKeywords(config.getString("PDF_KEYWORDS"));
        }

    }
    
    @Override
    public void saveBasicPreferences(TraversableContext context) {
        DBConfig config = DBConfig.getInstance(context);
        // Only the enabled flag and the format name are saved here; format-specific options go
        // through saveFormatPreferences.
        config.putBoolean("EXPORT_DATA_ENABLED", isExportEnabled());
        
        config.putString("EXPORT_DATA_FORMAT", _format);
    }

    @Override
    public void saveFormatPreferences(TraversableContext context) {
        saveFormatPreferences(DBConfig.getInstance(context));
    }

    @Override
    public void saveFormatPreferences(IConfig config) {
        // Writes the same per-format keys that initConfigFormatOptions reads, so these values
        // survive a save and reload; loader and PDF settings are not written.
        super.saveFormatPreferences(config);
        IExportFormatOptions options = (IExportFormatOptions)_options;
        if (options.isSeparateDataFileSupported())
            config.putBoolean(options.getSeparateDataFileConfigKey(), _separateDataFile);
        if (options.isCommitSupported()) {
            config.putBoolean(options.getCommitConfigKey(), _commit);
            config.putInt(options.getCommitRowsConfigKey(), _commitRows);
        }
        if (options.isDataNameSupported())
            config.putString(options.getDataNameConfigKey(), _dataName);
        if (options.isQuerySupported()) {
            config.putBoolean(options.getQueryConfigKey(), _saveQuery);
            config.putString(options.getQueryNameConfigKey(), _queryName);
        }
    }
    
    /**
     * Set this to false before calling setFormat to keep PDF values the caller has already set.
     */
    public void setUseConfigOptions(boolean useConfigOptions) {
        this._useConfigOptions = useConfigOptions;
    }

    public boolean useConfigOptions() {
        return _useConfigOptions;
    }
}
