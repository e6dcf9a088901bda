/*
 * Runs a headless data import described by an XML configuration file, with optional command-line
 * overrides for the connection, target table and data file. processToolItem collects the raw
 * options, and validateParse checks them, resolves the connection display name and splits the
 * table name into owner and table. getConfig parses the XML into the shared ImportXMLUtil, which
 * doCommand reads, so getConfig must run before doCommand. doCommand reconciles the configuration,
 * previews the data and validates each selected field, then hands the resulting ImportProperties
 * map to ImportGenerator. Progress and results are written to standard output through one lazily
 * created writer.
 */
package oracle.dbtools.raptor.data.headless;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.importer.core.ImportSummaryWriter;
import oracle.dbtools.raptor.data.core.ImportXMLUtil;
import oracle.dbtools.importer.readers.IDataReadable;
import oracle.dbtools.raptor.data.writers.ImportWriteStream;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.data.core.ImportUserConfig;
import oracle.dbtools.raptor.data.ui.DataPreviewGizmo;
import oracle.dbtools.raptor.data.validators.LoadFieldValidator;
import oracle.dbtools.raptor.data.writers.ImportGenerator;
import oracle.dbtools.raptor.headless.HeadlessCore;
import oracle.dbtools.raptor.headless.IHeadlessCommand;
import oracle.dbtools.raptor.headless.InvalidCommandArgumentException;
import oracle.dbtools.raptor.headless.LogHandler;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;

/**
 * Headless command whose option fields are filled before doCommand runs, and whose helper methods
 * all share the same _util and _iProps state.
 */
public class ImportCommand extends IHeadlessCommand {
    /**
     * Has a single IMPORT constant, and getType reports its name.
     */
    public enum Type {
        IMPORT
    }

    private Type _type;
    private String _configXML;
    private String _logFile;
    private String _tgtFile;
    /**
     * _connDisplayName is the -conn value as the user typed it, while _connName is the internal
     * name that validateParse or doCommand resolves from it.
     */
    private String _connDisplayName, _connName;
    /**
     * _owner and _tableName are derived from _qualifiedTableName in validateParse, and doCommand
     * may later fill them from the XML.
     */
    private String _qualifiedTableName, _owner, _tableName, _dataFile; // values from command line
    private BasicDBObject _dbo;
    private boolean _isHelp;
    private boolean _isShow;
    private boolean _isValidate;
    protected ArrayList<ExtractObject> _extractObjects = new ArrayList<ExtractObject>();
    
    protected ImportUserConfig _config;
    /**
     * Taken from _util after reconcileConfig; it carries the preview gizmo, the validators and
     * every generator setting into ImportGenerator.
     */
    private ImportProperties _iProps;
    private HeadlessCore _headless;
    private ImportXMLUtil _util;
    private PrintWriter _out;

    /**
     * Appended to messages as a line break, and printLines splits text on it so that each piece
     * ends with the platform line separator.
     */
    private static String _term = "\n";
    
  
    Logger LOGGER = Logger.getLogger(getClass().getName());

    /**
     * Constructor - command type
     * 
     * @param type
     *            the command type
     * @param core
     *            HeadlessCore
     */
    public ImportCommand(Type type, HeadlessCore core) {
        this._type = type;
        this._headless = core;
    }

    /**
     * Retrieve the configuration
     * 
     * @throws InvalidCommandArgumentException
     */
    @Override
    public void getConfig() throws InvalidCommandArgumentException {
        // Stays at success unless reading fails; it only feeds the text of the failure message.
        ExitCode exitcode = ExitCode.EXIT_SUCCESS;
        try {
            this._util = new ImportXMLUtil();
            this._util.setImport(true);
            
            String charSet = "UTF-8";
            // Reads the file as UTF-8, and try-with-resources closes the reader and the stream
            // even if parseXML throws; a missing file surfaces as an IOException below.
            try (InputStream inStream = new FileInputStream(new File(_configXML));
                 InputStreamReader inStreamReader = new InputStreamReader(inStream, charSet)) {
                this._util.parseXML(inStreamReader, true);
            }
           
           
        } catch (IOException ex) {
            // Any read failure becomes an InvalidCommandArgumentException carrying the severe
            // exit-code text, so the command stops before doCommand.
            exitcode = ExitCode.EXIT_SEVERE;
            String severeMsg = ImportHeadlessResources.format("IMPORT_VALIDATION_COMPLETED",
                    exitcode.toStringTranslated()) + _term;
            LOGGER.log(Level.SEVERE, severeMsg + exitcode.getMessage());
            throw new InvalidCommandArgumentException(severeMsg + exitcode.getMessage());
        }
    }

    /**
     * Perform the command
     */
    @Override
    public void doCommand() throws TaskException {
   
        // The object the XML names; it may be null, so later branches test it before use.
        BasicDBObject dbObject = (BasicDBObject) _util.getPropertyValueObject(ImportKeys.DBOBJECT);
 
        // Set when the target must be rebuilt from _connName, _owner and _tableName instead of
        // reusing the XML object as is.
        boolean qualifiedTable = false;
        // if we change connection then we need to check the target table is in that connection.
        if (_connName != null && _connName.length() > 0) {
            qualifiedTable = true;
        } else {
            // With no -conn, the XML's connection name is used.
            _connName = _util.getPropertyValue(ImportKeys.CONNECTION_NAME);
            // a connection the file names as it is shown is taken as -conn takes it
            if (!Arrays.asList(Connections.getInstance().getConnNames()).contains(_connName) && getConnectionName(_connName) != null) {
                _connName = getConnectionName(_connName);
                _util.getProperties().put(ImportKeys.CONNECTION_NAME, _connName);
                qualifiedTable = true;
            }
        }
        
        // If we specify a target table then ...
        if(_qualifiedTableName != null && _qualifiedTableName.length() != 0){
            // An explicit -table always forces a rebuilt target.
            qualifiedTable = true;
            // ... if an owner was given ...
            if(_owner != null && _owner.length() != 0){
                // ... but no table name, grab the table name from the xml file
                if(_tableName == null || _tableName.length() == 0){
                    // Only the missing table name is taken from the XML object; the command-line
                    // owner is kept.
                    _tableName = dbObject.getObjectName();
                }
            } else {
                // ... grab the owner from the xml file
                _owner = dbObject != null ? dbObject.getSchemaName() : null;
            }
        } else if(qualifiedTable){
            // The connection changed but no table was given. The XML's object supplies the owner,
            // and it supplies the table name only when its type is TABLE; otherwise the TABLE_NAME
            // property is used.
            _owner = dbObject != null ? dbObject.getSchemaName() : null;
            _tableName = dbObject != null && "TABLE".equals(dbObject.getObjectType()) ? dbObject.getObjectName() : _util.getPropertyValue(ImportKeys.TABLE_NAME); //$NON-NLS-1$
            
        }
        
        // Build the db object for the connection and table
        if (qualifiedTable) {
          
            // Builds the navigator URL for connection, owner and TABLE type, then appends the
            // table name, so the new DBObject addresses that table under the chosen connection.
            URL base = DBURLFormatHelper.getURL("sqldev.nav", _connName, null, _owner, "TABLE");
            URL dbURL = DBURLFormatHelper.getURL(base, _tableName);
            dbObject = new oracle.dbtools.raptor.utils.DBObject(dbURL);
           
        }
        // -data wins over the XML's FILE_PATH when it is non-empty.
        _dataFile = (_dataFile != null && _dataFile.length() != 0) ? _dataFile : _util.getPropertyValue(ImportKeys.FILE_PATH);
        // Show mode prints the reconciled configuration and returns before any preview, validation
        // or generation.
        if (_isShow) {
            _util.reconcileConfigForShow(_configXML);
            ImportSummaryWriter.showConfig(getOutputWriter(), _util.getProperties());
            return;
        }
        // A null object is passed as null and a raptor DBObject is passed unchanged; any other
        // BasicDBObject is rewrapped from its URL. The returned exit code is the
        // configuration-level validation result.
        ExitCode exitcode = _util.reconcileConfig(_configXML, (Boolean) _util.getPropertyValueObject(ImportKeys.IS_EXISTING_TABLE),
                _connName, dbObject == null || dbObject instanceof oracle.dbtools.raptor.utils.DBObject ? (oracle.dbtools.raptor.utils.DBObject) dbObject : new oracle.dbtools.raptor.utils.DBObject(dbObject.getURL()), _dataFile);
       
        
        this._iProps = _util.getProperties();
        // The reader reconciled from the configuration feeds the preview gizmo.
        IDataReadable dr = _util.getDataReader();
        DataPreviewGizmo gizmo = new DataPreviewGizmo(dr);
        gizmo = new DataPreviewGizmo(dr);
       
        ImportDataFormat dataFormat = (ImportDataFormat) _util.getPropertyValueObject(ImportKeys.IMPORT_DATA_FORMAT);
    
        // The data format must be set before initTable and populateDataTable so the preview table
        // is shaped by it.
        gizmo.setDataFormat(dataFormat);
        gizmo.initTable();
        // Preview messages are turned off only around populateDataTable and turned back on
        // afterwards.
        dr.showPreviewMessages(false);
        gizmo.populateDataTable();
        dr.showPreviewMessages(true);
       
        // Stored under GIZMO so later users of _iProps see the same populated preview.
        _iProps.put(ImportKeys.GIZMO, gizmo);
        gizmo.setProperties(_iProps);
  
        String errorMessage = "";
        // Success and warning fall through to field validation. Error, severe and any other code
        // print the message and return early.
        switch (exitcode) {
        case EXIT_SUCCESS:
            String successMsg = ImportHeadlessResources.getString("VAL_SUCCESS");
            printMessage(successMsg);
            break;
        case EXIT_WARNING:
            String warningMsg = ImportHeadlessResources.getString("VAL_WARNING");
            printMessage(warningMsg);
            printMessage(exitcode.getMessage() + _term);
            LOGGER.log(Level.WARNING, exitcode.getMessage() + _term);
            LOGGER.log(Level.WARNING, warningMsg);
            break;
        case EXIT_ERROR:
            errorMessage = ImportHeadlessResources.getString("VAL_ERROR") + _term;
            printMessage(errorMessage);
            printMessage(exitcode.getMessage() + _term);
            LOGGER.log(Level.WARNING, exitcode.getMessage() + _term);
            LOGGER.log(Level.WARNING, errorMessage);
            return;
        case EXIT_SEVERE:
        default:
            errorMessage = ImportHeadlessResources.getString("VAL_SEVERE") + _term;
            printMessage(errorMessage);
            printMessage(exitcode.getMessage() + _term);
            LOGGER.log(Level.WARNING, exitcode.getMessage() + _term);
            LOGGER.log(Level.WARNING, errorMessage);
            return;
        }
       
        // Describes the source fields; each field maps to a target column.
        LoadFile loadFile = (LoadFile) _iProps.get(ImportKeys.LOAD_FILE);
        
        StringBuffer fieldDetailMsgs = new StringBuffer();
        // Sized by the total field count and indexed by field position, so slots for unselected
        // fields stay null.
        LoadFieldValidator[] validators = new LoadFieldValidator[loadFile.getFieldCount()];
        LoadField loadField = null;
        for (int i = 0; i < loadFile.getFieldCount(); i++) {

            loadField = loadFile.getField(i);
            // Fields whose column is not among the selected columns are skipped and never
            // validated.
            if (!isSelected(loadField)) {
                continue;
            }
           
            validators[i] = new LoadFieldValidator(_iProps, loadField);
            validators[i].runAllTests();
            // The worst result across all tests of this field decides its label and its effect on
            // the overall code.
            ExitCode fieldExitCode = validators[i].getHighestExitCode();

            if (fieldExitCode != ExitCode.EXIT_SUCCESS) {
                // The label defaults to warning and is upgraded by comparing severities with the
                // error and severe codes.
                String exitCodeString = ImportHeadlessResources.getString("IMPORT_SEV_WARN");
                if (fieldExitCode.getSeverity() == ExitCode.EXIT_ERROR.getSeverity()) {
                    exitCodeString = ImportHeadlessResources.getString("IMPORT_SEV_ERROR");
                } else if (fieldExitCode.getSeverity() == ExitCode.EXIT_SEVERE.getSeverity()) {
                    exitCodeString = ImportHeadlessResources.getString("IMPORT_SEV_SEVERE");
                }
                fieldDetailMsgs.append(ImportHeadlessResources.getString("FIELD_VAL") + " "
                        + validators[i].getLoadField().getName() + " " + exitCodeString + _term + " "
                        + ImportHeadlessResources.getString("STATUS") + " ");
                fieldDetailMsgs.append(validators[i].getStatus());
                // The overall code is raised to the worst field severity while keeping the earlier
                // message. For example, a configuration WARNING with message M and a field ERROR
                // give EXIT_ERROR carrying M.
                if (fieldExitCode.getSeverity() > exitcode.getSeverity()) {
                    String msg = exitcode.getMessage();
                    exitcode = fieldExitCode;
                    exitcode.setMessage(msg);
                }
            }
        }
        // Published so that later users of _iProps reach the per-field results.
        _iProps.put(ImportKeys.VALIDATORS, validators);
        errorMessage = "";
        String fieldShortMessage = "";
        // Error or severe field results print the collected field details and an EXIT line, then
        // return before generation.
        switch (exitcode) {
        case EXIT_SUCCESS:
            String successMsg = ImportHeadlessResources.getString("FLD_VAL_SUCCESS");
            printMessage(successMsg);
            break;
        case EXIT_WARNING:
            String warningMsg = ImportHeadlessResources.getString("FLD_VAL_WARNING");
            printMessage(fieldDetailMsgs + "");
            printMessage(warningMsg);
            LOGGER.log(Level.WARNING, fieldDetailMsgs + "");
            LOGGER.log(Level.WARNING, warningMsg);
            break;
        case EXIT_ERROR:
            errorMessage = ImportHeadlessResources.getString("FLD_VAL_ERROR") + _term;
            printMessage(fieldDetailMsgs + "");
            printMessage(errorMessage);
            LOGGER.log(Level.WARNING, fieldDetailMsgs + "");
            LOGGER.log(Level.WARNING, errorMessage);
            printMessage(ImportHeadlessResources.format("EXIT", ImportResources.getString("EXIT_ERROR_LABEL")));
            return;
        case EXIT_SEVERE:
        default:
            errorMessage = ImportHeadlessResources.getString("FLD_VAL_SEVERE") + _term;
            printMessage(fieldDetailMsgs + "");
            printMessage(errorMessage);
            printMessage(ImportHeadlessResources.format("EXIT", ImportResources.getString("EXIT_SEVERE_LABEL")));
            LOGGER.log(Level.WARNING, fieldDetailMsgs + "");
            LOGGER.log(Level.WARNING, errorMessage);
            return;
        }
        // Validate mode stops here, after validation has passed without error.
        if(_isValidate){
            return;
        }
     
        // Call the generator
        ExitCode generatoreExitCode;
        String exit = "";
        try {
            // The resolved connection and rebuilt object overwrite the configuration values so
            // generation targets the overrides.
            _iProps.put(ImportKeys.CONNECTION_NAME,_connName);
            _iProps.put(ImportKeys.DBOBJECT,dbObject);
            GenericTable gt = (GenericTable) _iProps.get(ImportKeys.TABLE);
            /**
             * Copy selected columns over to the actual table
             */
            Column[] columns = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
            // Copies each selected column's source name and source id onto the table column with
            // the same name.
            for(Column c: columns){
                Column loc = gt.getTable().getColumnByName(c.getName());
                loc.setSourceColumnName(c.getSourceColumnName());
                loc.setSourceColID(c.getSourceColID());
            }
            _iProps.put(ImportKeys.TABLE,gt);
            // The output stream's name is derived from the data file name (see createPrintStream).
            final ImportWriteStream writeStream = createPrintStream();
            _iProps.put(ImportKeys.IMPORT_WRITE_STREAM,writeStream);
        

            // Batch settings for the generator, including an error limit of 5 and replacement of
            // previously generated files.
            _iProps.put(ImportKeys.IS_BATCH, Boolean.TRUE);
            _iProps.put(ImportKeys.ERROR_LIMIT, 5);
            _iProps.put(ImportKeys.REPLACE_GEN_FILES, Boolean.TRUE);
            _iProps.put(ImportKeys.SEND_TO_WORKSHEET, true);
            ImportDataFormat importDataFormat = (ImportDataFormat) _util.getPropertyValueObject(ImportKeys.IMPORT_DATA_FORMAT);
            // Page id and worksheet name come from the data format, so one source among several
            // can be picked.
            _iProps.put(ImportKeys.PAGEID, importDataFormat.getPageId());
            _iProps.put(ImportKeys.WORKSHEET_NAME, importDataFormat.getWorksneet());
           

            ImportGenerator importgen = new ImportGenerator(_iProps);
            // The generator's exit code only chooses the label and the log level; printing happens
            // after the try.
            generatoreExitCode = importgen.gen();
            switch (generatoreExitCode) {
            case EXIT_SUCCESS:
                exit = ImportResources.getString("EXIT_SUCCESS_LABEL");
                LOGGER.log(Level.INFO,exit);
                break;
            case EXIT_WARNING:
                exit = ImportResources.getString("EXIT_WARNING_LABEL");
                LOGGER.log(Level.WARNING,exit+": "+generatoreExitCode.getMessage());
                break;
            case EXIT_ERROR:
                exit = ImportResources.getString("EXIT_ERROR_LABEL");
                LOGGER.log(Level.WARNING,exit+": "+generatoreExitCode.getMessage());
                break;
            case EXIT_SEVERE:
            default:
                exit = ImportResources.getString("EXIT_SEVERE_LABEL");
                LOGGER.log(Level.SEVERE,exit+": "+generatoreExitCode.getMessage());
            }
            
        } catch (Exception e) {
            // Any exception is logged with its first stack frame as the message and turned into
            // EXIT_SEVERE carrying the exception text.
            LOGGER.log(Level.SEVERE,e.getStackTrace()[0].toString(),e);
           
            generatoreExitCode = ExitCode.EXIT_SEVERE;
            generatoreExitCode.setMessage(e.getMessage());
            exit = ImportResources.getString("EXIT_SEVERE_LABEL");
        }
        // Prints the full message, then the short message if it is non-empty, and finally the
        // formatted EXIT label.
        printMessage(generatoreExitCode.getMessage());
        if(generatoreExitCode.getShortMessage().length() > 0 ){
            printMessage(generatoreExitCode.getShortMessage());
        }
        printMessage(exit = ImportHeadlessResources.format("EXIT", exit));
    }


    /**
     * Linear scan of SELECTED_COLUMNS by exact name; a target column with a null name never counts
     * as selected.
     */
    private boolean isSelected(LoadField loadField){
        Column[] selected = (Column[]) _iProps.get(ImportKeys.SELECTED_COLUMNS);
       
        Column target = loadField.getColumn();
        boolean ret = false;
        for(Column col: selected){
            if(target.getName() != null && target.getName().equals(col.getName())){
                ret = true;
                break;
            }
        }
        return ret;
    }
    
    /**
     * Output goes to the working directory, in the IDE's configured encoding. Its name is the data
     * file's base name with dots turned into hyphens, so /tmp/emp.data.csv gives emp-data-csv.
     */
    private ImportWriteStream createPrintStream() throws IOException, UnsupportedEncodingException {
        String enc = Ide.getEnvironOptions().getEncoding();
        LoadFile loadfile=(LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
        String name = (new File(loadfile.getName())).getName().replace(".", "-");
        return new ImportWriteStream(name,enc,System.getProperty("user.dir"), null);
    }

    /**
     * All user-facing output goes through this method, so every message shares one writer.
     */
    private void printMessage(String... messageLines) {
        printLines(getOutputWriter(), messageLines);
    }

    /**
     * Created on first use and reused afterwards; it wraps System.out and is only flushed, never
     * closed.
     */
    private PrintWriter getOutputWriter() {
        if (_out == null) {
            _out = new PrintWriter(new PrintWriter(System.out));
        }

        return _out;
    }
    
    /**
     * Each string is cut at every _term and each piece is written followed by println. For
     * example, "a\nb" prints "a" and "b" on separate lines, and a trailing "\n" adds one empty
     * line.
     */
    protected static void printLines(PrintWriter out, String... messageLines) {
        for (String s : messageLines) {
            if (s == null) {
                // A null entry ends processing of the remaining strings, not just that entry.
                break;
            }
            int start = 0;
            for (;;) {
                int i = s.indexOf(_term, start);
                if (i < 0) {
                    out.write(s, start, s.length() - start);
                    out.println();
                    break;
                }
                out.write(s, start, i - start);
                // Skips exactly one character, matching the one-character _term.
                start = i + 1;
                out.println();
            }
        }
        out.flush();
    }
    
    
    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.headless.IHeadlessCommand#getHelpKey()
     */
    @Override
    public String getHelpKey() {
        // Resource key looked up by getHelp for the help text.
        return "HELP_STRING_UTILITY_IMPORT";
    }

    /**
     * Processes a tool item for the command class.
     * 
     * 
     * @param key
     *            the key
     * @param values
     *            the values associated with the key
     * @throws InvalidCommandArgumentException
     *             the invalid command argument exception
     * @return boolean indicator that the item was processed by the command.
     */
    @Override
    public boolean processToolItem(String key, List<String> values) throws InvalidCommandArgumentException {

        // Keys match case-insensitively in long or one-letter form. CONN, TABLE and DATA need
        // exactly one value, SHOW and VALIDATE take none, and any other key returns false as not
        // handled.
        if ("CONN".equalsIgnoreCase(key) || "C".equalsIgnoreCase(key)) {
            if (values.size() != 1) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("INVALID_OPTION_VALUE",key));
            }
            _connDisplayName = values.get(0);
            return true;
        }
        if ("TABLE".equalsIgnoreCase(key) || "T".equalsIgnoreCase(key)) {
            if (values.size() != 1) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("INVALID_OPTION_VALUE",key));
            }
            _qualifiedTableName = values.get(0);

            return true;
        }
        if ("DATA".equalsIgnoreCase(key) || "D".equalsIgnoreCase(key)) {
            if (values.size() != 1) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("INVALID_OPTION_VALUE",key));
            }
            _dataFile = values.get(0);
            return true;
        }
        if ("SHOW".equalsIgnoreCase(key) || "S".equalsIgnoreCase(key)) {
            if (values.size() != 0) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("INVALID_OPTION_VALUE",key));
            }
            _isShow = true;
            return true;
        }
        if ("VALIDATE".equalsIgnoreCase(key) || "V".equalsIgnoreCase(key)) {
            if (values.size() != 0) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("INVALID_OPTION_VALUE",key));
            }
            _isValidate = true;
            return true;
        }
        return false;
    }

    /**
     * Locate what has been logged from the command and write to the log.
     * 
     * @throws InvalidCommandArgumentException
     *             the invalid command argument exception
     */
    @Override
    public void handleLog() throws InvalidCommandArgumentException {

        // If setting a log file do it here.
        if (_logFile != null && _logFile.length() > 0) {
            // Only a non-empty log file name redirects logging through LogHandler.
            LogHandler.getInstance().setLogFile(_logFile, _headless);
        }
    }

    public String getHelp() {
        return ImportHeadlessResources.getString(getHelpKey());
    }

    public boolean isHelp() {
        return this._isHelp;
    }

    public void isHelp(boolean isHelp) {
        this._isHelp = isHelp;
    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.headless.IHeadlessCommand#validate()
     */
    @Override
    public void validate() throws InvalidCommandArgumentException {

    }

    /*
     * (non-Javadoc)
     * 
     * @see oracle.dbtools.raptor.headless.IHeadlessCommand#getType()
     */
    @Override
    public String getType() {
        return _type.toString();
    }

    // Configuration file
    public void setConfigXML(String xmlFile) {
        this._configXML = xmlFile;
    }

    public String getConfigXML() {
        return this._configXML;
    }

    /**
     * helper method to validate the xml config file using a specific definition
     * @param url
     * @throws InvalidCommandArgumentException 
     */
    protected void validateConfig(URL url, String definitionName) throws InvalidCommandArgumentException {

        // The value under "ImportConfig" must equal definitionName. A missing value is replaced by
        // resource text so the error message names something readable.
        String defnName = _config.getString("ImportConfig");
        if (defnName == null) {
            defnName = ImportHeadlessResources.getString("XML_FILE_NO_KEY");
        }
        if(!defnName.equals(definitionName)){
            throw new InvalidCommandArgumentException(ImportHeadlessResources.format("XML_FILE_ERROR_MESSAGE", url.getFile(),"\""+definitionName+"\"", defnName));
        }
    }

    // Log file
    public void setLogFile(String logFile) {
        this._logFile = logFile;
    }

    public String getLogFile() {
        return this._logFile;
    }


    // Scripting output
    public void setTgtFile(String tgtFile) {
        this._tgtFile = tgtFile;
    }

    public String getTgtFile() {
        return this._tgtFile;
    }

    /**
     * checks the parameter values to make sure they are valid.
     * @throws InvalidCommandArgumentException 
     * 
     */

    @Override
    public void validateParse() throws InvalidCommandArgumentException {
        // The configuration path must be given and must name an existing regular file.
        if (_configXML == null || _configXML.length() == 0) {
            throw new InvalidCommandArgumentException(ImportHeadlessResources.getString("CONFIG_MISSING"));
        } else {
            File file = new File(_configXML);
            if (!file.isDirectory() && file.isFile()) {
            } else {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("CONFIG_INVALID", _configXML));
            }
        }
        if (_logFile != null && _logFile.length() > 0) {
            // "stderr" bypasses every file check. Otherwise an existing log file is deleted first,
            // then TargetFormat validates the path as a single save-as file.
            if (!_logFile.equalsIgnoreCase("stderr")) {
                File file = new File(_logFile);
                if (file.isFile()) {
                    file.delete();
                }
                TargetFormat tf = new TargetFormat(2, 1, false);
                tf.setSaveAsType(TargetFormat.SINGLE_FILE);
                tf.setSaveAs(_logFile);
                if (tf.validateSaveAs() != 0) {
                    throw new InvalidCommandArgumentException(tf.getValidationMessage());
                }
            }
        }
        // A connection name may be given.
        if (_connDisplayName != null &&_connDisplayName.length() > 0) {
            // An unknown display name is rejected here, before any configuration is read.
            _connName = getConnectionName(_connDisplayName);
            if (_connName == null) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("CONN_INVALID", _connDisplayName));
            }
        }
        
        if(_qualifiedTableName != null && _qualifiedTableName.length() != 0){
            // Splits on dots; a part that neither starts nor ends with a double quote is
            // uppercased, a quoted part keeps its case. For example, scott.emp gives SCOTT and
            // EMP, and "Scott".emp gives "Scott" and EMP; three or more parts are rejected.
            String[] parts = _qualifiedTableName.split("\\.");
            if(parts.length > 0){
                if(parts.length == 2){
                    // if double quoted then do not upper case.
                    if(!parts[0].startsWith("\"") && !parts[0].endsWith("\"")){
                      _owner = parts[0].toUpperCase();
                    } else {
                        _owner = parts[0];
                    }
                    if(!parts[1].startsWith("\"") && !parts[1].endsWith("\"")){
                        _tableName = parts[1].toUpperCase();
                      } else {
                          _tableName = parts[1];
                      }
                } else if(parts.length == 1){
                    if(!parts[0].startsWith("\"") && !parts[0].endsWith("\"")){
                        _tableName = parts[0].toUpperCase();
                      } else {
                          _tableName = parts[0];
                      }
                }
                if(parts.length > 2){
                    throw new InvalidCommandArgumentException(ImportHeadlessResources.format("TABLE_INVALID",_qualifiedTableName));
                }
            }
        }
        if (_dataFile != null && _dataFile.length() > 0) {
            File file = new File(_dataFile);
            // A given data file must be an existing regular file, not a directory.
            if (file.isDirectory() || !file.isFile()) {
                throw new InvalidCommandArgumentException(ImportHeadlessResources.format("DATA_INVALID", _dataFile));
            }
        }
    }

    // get the connection name from display value using Connections model.
    private String getConnectionName(String displayValue) {
        // Returns the first internal name whose display name equals the value exactly, case
        // included, or null when none does.
        String connName = null;
        String[] connNames = Connections.getInstance().getConnNames();
        for (String conn : connNames) {
            String dv = Connections.getDisplayName(conn);
            if (dv.equals(displayValue)) {
                connName = conn;
                break;
            }
        }
        return connName;
    }
}
