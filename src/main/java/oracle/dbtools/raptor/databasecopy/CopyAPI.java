/*
 * Copies database objects and their rows from a source connection to a destination connection. A
 * caller passes in an extract list model, which reads the chosen options, opens a timestamped log
 * file and configures the DDL and data formats. A background task then expands and reconciles that
 * list, checks permissions and runs the copy passes. DDL passes run one statement per object
 * through a script executor, and data passes move rows through a data mover, with subclasses
 * supplying the data step. Cancellation is a shared flag plus thread interruption, checked between
 * objects. When the task finishes or is cancelled, cleanup runs on the Swing thread, closes the
 * log and refreshes the navigator.
 */
package oracle.dbtools.raptor.databasecopy;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.extract.models.ExtractReconciler;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.databasecopy.wizard.CopyWizArb;
import oracle.dbtools.raptor.dialogs.databasecopy.DatabaseCopyArb;
import oracle.dbtools.raptor.export.data.DataMover;
import oracle.dbtools.raptor.extract.ExtractLogger;
import oracle.dbtools.raptor.extract.ExtractMessagePage;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.extract.models.ExtractObjectHelper;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.MnemonicUtil;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.TextNode;
import oracle.ide.net.URLFactory;
import oracle.ide.util.IdeUtil;
import oracle.javatools.dialogs.MessageDialog;

/**
 * The CopyAPI is an abstract base class for the Database Copy implementations.
 * Subclasses implement databaseCopyData() and may override the following methods:
 * 1. setExtractListModel - entry point to pass in the ExtractListModel containing the list of the objects
 *         to be copied. When overidden add the call: super.setExtractListModel(list).
 * 2. startDatabaseCopy - executes the compiled ExtractListModel depending on the selected options.
 *         Called from the database copy task.
 * 3. endDatabaseCopy - is the lifecycle method for the ending of the tool process and contains any custom ending code necessary
 *         for the implementation.
 *
 */

public abstract class CopyAPI {
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(CopyAPI.class.getName());
    /**
     * Every pass reads its object lists from this model, so setExtractListModel must run before
     * the copy task starts.
     */
    protected ExtractListModel m_listModel; // The extract list model executed against
    protected Connection m_sourceConn; // The source databases connection
    /**
     * Target of every DDL statement and data move, and the connection that checkCancelled rolls
     * back.
     */
    private Connection m_destinationConn; // Connection to the dest database
    /**
     * Filled from the connection registry in setDestinationConnection.
     */
    protected String m_destinationConnName;
    /**
     * When null, setDatabaseCopy and cleanup fall back to the list model's destination connection
     * user.
     */
    private String m_destinationSchemaName; // Selected schema Name
    /**
     * Read from the destination in setDDLFormat and compared with the source version to decide
     * whether storage clauses can be kept.
     */
    private Version m_targetVersion; //Destination db version
    /**
     * When set, cleanup calls this instead of reloading the destination folder itself; it is
     * cleared after every run.
     */
    private IAutoRefresh _treeRefreshCallback;
    private Context context;
    /**
     * Log file and its stream chain (file, buffer, writer); m_out stays null when logging is
     * suppressed or the file could not be created, and each log method checks for that.
     */
    private File m_file;
    private OutputStream m_fout ;
    private BufferedOutputStream m_bout;
    protected OutputStreamWriter m_out = null;
    /**
     * Set through initObjectFilters; when true, openLog creates no file and cleanup opens no
     * editor.
     */
    private boolean _suppressLogging = false;
    /**
     * Full path of the current log file, used to link the log into the message page when the task
     * finishes.
     */
    private String copyLogName;
    private String encoding = IdeUtil.getIdeEncoding();
    /**
     * Line terminator, computed once by getTerm and cached here.
     */
    private String m_EOL;
    /**
     * The running copy task; setProg and getProgressUpdater do nothing until
     * startDatabaseCopyWithDialog assigns it.
     */
    private RaptorTask<Void> m_task = null; // The databaseCopyTask
    /**
     * Option flags keyed by option name, read once by getSelectedOptions; with the no-argument
     * constructor the map is empty and the option fields keep their defaults.
     */
    private HashMap<String,Boolean> m_selectedOptions = new HashMap(); // The selected copy options
    /**
     * Set by cancel() or by the task's cancel; checkCancelled turns it into a rollback and an
     * InterruptedException at the next check.
     */
    protected boolean m_cancel;

    /**
     * Chooses between the full startProcess and the object-only reconcile in the copy task.
     */
    private boolean _isReconcileTypesAndObjects = true; // if we need to run the reconcile versions of the ExtractListModel process

    private boolean m_isCopyDDL = false;
    private boolean m_isNotReplaceDest = false;
    private boolean m_isReplaceDest = false;
    private boolean m_isIgnoreStorage = false;
    private boolean m_isAppendDest = false;
    private boolean m_isSkipDest = false;

    private boolean m_isCopyData = false;
    private boolean m_isTruncateData = false;

    /**
     * Maintain and consolidate are kept opposite by isMaintainSchemas(boolean) and default to
     * consolidate in getSelectedOptions.
     */
    private boolean m_isMaintainSchemas = false;;
    private boolean m_isConsolidateSchemas = false;

    /**
     * Lets log output go to java.util.logging at INFO when no log file writer exists.
     */
    private boolean m_isUseLogger = false; // if we are using the Logger instead of the standard output stream

    /**
     * Copy type codes passed to DataMover.move; the spatial metadata passes use SPATIAL_METACOPY.
     */
    protected final int OBJECTS_DATACOPY = 0;
    protected final int MAINTAIN_SCHEMAS_DATACOPY = 1;
    protected final int CONSOLIDATE_SCHEMAS_DATACOPY = 2;
    protected final int SPATIAL_METACOPY = 4;

    /**
     * Rebuilt on every initObjectFilters call from the navigator nodes handed in.
     */
    private ArrayList<DBObject> _dndObjectList = new ArrayList<>(); // drag and drop objects received.
    
    private RaptorTask<Void> databaseCopyTask = null;
    /**
     * Created by initELogger; every eLog method is a no-op while it is null.
     */
    private ExtractLogger _eLogger;


    public CopyAPI() {}

    /**
     * The map is kept by reference and only read later, when setExtractListModel calls
     * getSelectedOptions.
     */
    public CopyAPI(HashMap<String,Boolean> selectedOptions) {
        m_selectedOptions = selectedOptions ;
    }

    /**
     * setExtractListModel - main entry point into the API. Here we set up the essentials for the
     * copy operation: the source connection and destination connection along with the object action options.
     * When overidden add the call: super.setExtractListModel(list) followed by at least the intial steps of
     * the copy process.
     *
     * @param list - ExtractListModel to drive the copy.
     */
    public void setExtractListModel(ExtractListModel list) {
        m_listModel = list;
        // Connections come first because setDDLFormat reads both of them to compare versions, and
        // options come before setDDLFormat because it uses the DDL and ignore-storage flags.
        setSourceConnection(m_listModel.getSourceConn());
        setDestinationConnection(m_listModel.getDestConn());
        getSelectedOptions();
        // The log must be open before any pass calls log, or the output falls through to the
        // Logger fallback or is dropped.
        openLog();
        setDDLFormat();
        setDataFormat();
    }

    protected void setSourceConnection(Connection sconn) {
        m_sourceConn = sconn;
    }

    protected void setDestinationConnection(Connection dconn) {
        m_destinationConn = dconn;
        // The display name is resolved once here from the connection registry.
        this.m_destinationConnName = Connections.getInstance().getConnectionName(m_destinationConn);
    }
    
    public String getDestinationSchemaName() {
        return m_destinationSchemaName;
    }

    public void setDestinationSchemaName(String schemaName) {
        m_destinationSchemaName = schemaName;
    }

    /**
     * A setter despite its predicate-style name; it picks the reconcile path that the copy task
     * takes.
     */
    protected void isReconcileTypesAndObjects(boolean decision) {
        _isReconcileTypesAndObjects = decision;
    }

    /**
     * Stores the refresh callback before the task starts, so cleanup can call it instead of doing
     * the default navigator reload.
     */
    public synchronized void startDatabaseCopyWithDialog(IAutoRefresh treeRefreshCallback) {
        this._treeRefreshCallback = treeRefreshCallback;
        startDatabaseCopyWithDialog();
    }

    public void startDatabaseCopyWithDialog() {
        // The task is cancellable and optionally modal; all list processing and copying happen in
        // doWork on the task's own thread, not on the Swing thread.
        databaseCopyTask = new RaptorTask<Void>(DatabaseCopyArb.getString("COPY_START"), true, IRaptorTaskRunMode.MODAL_OPTIONAL ) {
           // Volatile because the worker thread writes it while cancel() reads it from another
           // thread.
           private volatile Thread m_execThread;
            @Override
            public Void doWork() {
                // Recorded so cancel() can stop the statements running on this thread through
                // DBUtil.cancelExecution.
                m_execThread = Thread.currentThread();

                try {
                    int [] objectTypes;
                    if (isCopyData()){ // When copying data, one more object type is expanded.
                        objectTypes = new int [] {ExtractListModel.OPT_EXISTS_SOURCE, ExtractListModel.OPT_EXTRACT_METADATA, ExtractListModel.OPT_EXTRACT_DATA};
                    }else {
                        objectTypes = new int [] {ExtractListModel.OPT_EXISTS_SOURCE, ExtractListModel.OPT_EXTRACT_METADATA};
                    }
                    // Folder entries are expanded into concrete objects, with progress reported
                    // through the task's updater.
                    m_listModel.expandFolders(ExtractListModel.TYPE_CREATE,objectTypes, databaseCopyTask.getRaptorTaskProgressUpdater()); // Expand the objects if they exists as folders
                    m_listModel.reconcileDestFromSource(); // reconcile source from destination

                    if (isCopyDDL() && !isReplaceDest()) { // We are going to skip these
                        logSkipObjects();
                    }
                    // With reconciling off and no objects listed there is nothing to copy. When
                    // reconciling is on, processing goes ahead even with an empty list.
                    if (m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS).isEmpty() && !_isReconcileTypesAndObjects) {
                        log(DatabaseCopyArb.getString("COPY_NOT_RUN")  + getTerm());
                    }else {
                        // Three paths: with reconciling on, the full process runs; in replace
                        // mode, every object is reconciled; otherwise only objects found in the
                        // source alone are processed.
                        if (_isReconcileTypesAndObjects) {
                            m_listModel.startProcess(databaseCopyTask.getRaptorTaskProgressUpdater());
                        }else if (isReplaceDest()) {
                            m_listModel.startProcessReconcileObjects(databaseCopyTask.getRaptorTaskProgressUpdater());

                        }else {
                            m_listModel.startProcessReconcileObjects(ExtractListModel.OPT_EXISTS_SOURCE_ONLY, databaseCopyTask.getRaptorTaskProgressUpdater());
                        }
                        m_listModel.reconcileDestFromSource(); // reconcile source from destination again
                        this.checkCanProceed(); // stop here if the task can no longer proceed
                        if (validatePermisions()) { // user's permissions are sufficient for the transfer
                            startDatabaseCopy();
                        }else {
                            log(DatabaseCopyArb.getString("COPY_NOT_RUN")  + getTerm());
                        }
                    }
                    // A cancel that arrives during startDatabaseCopy is seen here, before the task
                    // returns.
                    this.checkCanProceed(); ;
                    return null;
                } catch (ExecutionException e) {
                    this.getDescriptor().setMessage(CopyPanelArb.getString("QUERY_CANCELLED"));
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                    CopyAPI.this.eLogException(e);
                    CopyAPI.this.initObjectFilters(null, false);
                    _treeRefreshCallback = null;
                    return null;
                }finally{
                    // Cleared so that a cancel arriving after the work has ended finds no thread
                    // and returns false.
                    m_execThread = null;
                }
            }

            @Override
            public boolean cancel() {
                // Read into a local once, so the null check and the cancel call see the same
                // thread.
                Thread execThread = m_execThread;
                if (execThread != null) {
                    // Stopping the thread's statements and setting the flag together means the
                    // next checkCancelled rolls back and stops the pass.
                    DBUtil.cancelExecution(execThread);
                    CopyAPI.this.m_cancel = true;
                    return true;
                }
                return false;
            }
        };
        databaseCopyTask.setCancellable(true);
        databaseCopyTask.setPausable(false);
        // Task events are moved onto the Swing thread with invokeLater because cleanup refreshes
        // the navigator and opens an editor.
        databaseCopyTask.getDescriptor().addListener(new RaptorTaskAdapter() {
            public void taskFinished(RaptorTaskEvent event) {
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        cleanup();
                        try {
                            // Links the finished log file into the message page; a failure here is
                            // only logged, so eLogToolEnd still runs.
                            eLogHref(new File(copyLogName).toURI().toURL());
                        } catch (Exception e) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                            eLogException(e);
                        }
                        eLogToolEnd();
                    }
                });
            }
            // The cancel path logs the cancel text instead of a link to the log file.
            public void taskCancelled(RaptorTaskEvent event) {
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        cleanup();
                        eLog(CopyWizArb.getString("COPY_CANCEL"));
                        eLogToolEnd();
                    }
                });
            }
        });
        // Stored before the task is queued so that setProg and getProgressUpdater work as soon as
        // doWork runs.
        m_task = databaseCopyTask;
        RaptorTaskManager.getInstance().addTask(databaseCopyTask);
    }

    /**
     * DDL alone runs the full DDL-only sequence, including the post-data pass. Otherwise
     * databaseCopyDDL runs only the drop and pre-data passes, and the subclass data step is
     * skipped if a cancel was already requested.
     */
    protected void startDatabaseCopy() {
        if (isCopyDDL() && !isCopyData()) {
            databaseCopyDDLOnly();
        }else {
            if (isCopyDDL()) {
                databaseCopyDDL();
            }
            if (isCopyData()) {
                if (!this.m_cancel)
                    databaseCopyData();
            }
        }
    }

    /**
     * The implementing tool may have her own process to conclude, even if the process has completed.
     * This method will implement whatever needs to be done to conclude the tool process.
     */
    protected void endDatabaseCopy(){
    }

    public void cleanup() {
        //The DatabaseCopyTask thread is done executing the ExtractListModel, or cancelled now we clean up.
        // call the implementer's endDatabaseCopy() implementation.
        this.endDatabaseCopy();

        closeLog(); // the log now contains the entire result
        if ( _treeRefreshCallback != null) {
            _treeRefreshCallback.refresh();
        } else {
            // Default refresh: reload the destination folder and its parent for the type of the
            // first listed object; an empty list means no refresh.
            ObjectAction refresh = new ObjectAction();
            refresh.setReloadParent(true);
            refresh.setReload(true);
            ExtractObject exo = m_listModel.getFirstExtractObject();
            if (exo != null) {
                BasicDBObject dbo = exo.getDBObject();
                if (dbo != null) {
                    // The navigator URL is built from the destination connection name, the chosen
                    // schema or else the destination user, and the object type.
                    URL url = DBURLFormatHelper.getURL(
                                        "sqldev.nav",
                                        m_listModel.getDestConnName(), null,
                                        m_destinationSchemaName == null ? m_listModel.getDestConnUser() : m_destinationSchemaName,
                                        dbo.getObjectType());
                    // Reload the destination folder in the navigator.
                    Runnable r = ObjectActionController.getPostProcessCallback( refresh,new DBObject(url));
                    r.run();
                }
            }
        }
        
        try {
            if (_suppressLogging == false) {
                // Opens the finished log file in an IDE editor unless logging was suppressed for
                // this run.
                context = Context.newIdeContext(new TextNode(URLFactory.newFileURL(m_file)));
                OpenEditorOptions options = new OpenEditorOptions(context);
                options.setFlags(1);
                EditorManager.getEditorManager().openEditor( options);
            }
        }catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            eLogException(e);
        }finally{
            // Resets the callback and filters whether or not the editor opened, so the next run
            // starts without stale drag-and-drop objects or a suppressed log.
            _treeRefreshCallback = null;
            initObjectFilters(null, false);
        }
   }

   /**
    * Executes the DDL scripts for a database structure only copy. Expects a conforming ExtractListModel setup to work.
    */
    protected void databaseCopyDDLOnly() {
        //Perform the actual extract to destination
        if (isReplaceDest()) { // replace the destination with the source
            // Replace mode runs the drop pass first, then the unfiltered passes. The metadata
            // copy always comes last, after the DDL.
            this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_DROP, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());
            // An option value of 0 means no option filter, so in replace mode the create passes
            // cover every object of the type after the drop pass.
            this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_PRE_DATA, 0, getDestinationConn());
            this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, 0, getDestinationConn());
            // Maintain mode copies the spatial metadata list for the kept schemas, and consolidate
            // mode copies the consolidated list.
            if (m_isMaintainSchemas)
                this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_ALL, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
            else
                this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_ALL_CONS, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
        }else {
            // add if they don't exist on the destination/
            this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_PRE_DATA, ExtractListModel.OPT_EXISTS_SOURCE_ONLY, getDestinationConn());
            // The post-data pass runs after pre-data, still limited to objects that exist only in
            // the source.
            this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_POST_DATA, ExtractListModel.OPT_EXISTS_SOURCE_ONLY, getDestinationConn());
            if (m_isMaintainSchemas)
                this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_NEW, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
            else
                this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_NEW_CONS, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
        }
    }

    /**
     * Executes the DDL scripts for a database copy. Expects a conforming ExtractListModel setup to work.
     */
     protected void databaseCopyDDL() {
         //Perform the actual extract to destination
         if (isReplaceDest()) { // replace the destination with the source
             this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_DROP, ExtractListModel.OPT_EXISTS_DEST, getDestinationConn());
             // Unlike the DDL-only path there is no post-data pass here, so it runs between the
             // drop or create step and the data copy.
             this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_PRE_DATA, 0, getDestinationConn());
             if (m_isMaintainSchemas)
                 this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_ALL, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
             else
                 this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_ALL_CONS, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
         }else {
             // add if they don't exist on the destination/
             this.getExtractListAndExecuteDDL(ExtractListModel.TYPE_CREATE_PRE_DATA, ExtractListModel.OPT_EXISTS_SOURCE_ONLY, getDestinationConn());
             if (m_isMaintainSchemas)
                 this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_NEW, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
             else
                 this.getExtractListAndCopyData(ExtractListModel.TYPE_SPATIAL_META_NEW_CONS, getSourceConn(), getDestinationConn(), SPATIAL_METACOPY);
         }
     }

    /**
     * Copies the table data. Each copy type implements its own logic.
     */
     abstract public void databaseCopyData();

//#######################################
//   Database copy helper methods
//#######################################


    private void getSelectedOptions() {
        // Each key is applied only when present, so a missing key leaves the field's current
        // value; the Boolean values are unboxed on assignment.
        if (m_selectedOptions.get("DATABASE_COPY_DDL_ENABLED") != null) {
            m_isCopyDDL = m_selectedOptions.get("DATABASE_COPY_DDL_ENABLED");
        }
        if (m_selectedOptions.get("DATABASE_COPY_DDL_DO_NOT_REPLACE") != null) {
            m_isNotReplaceDest = m_selectedOptions.get("DATABASE_COPY_DDL_DO_NOT_REPLACE");
        }
        if (m_selectedOptions.get("DATABASE_COPY_DDL_IGNORE_STORAGE") != null) {
            m_isIgnoreStorage = m_selectedOptions.get("DATABASE_COPY_DDL_IGNORE_STORAGE");
        }
        if (m_selectedOptions.get("DATABASE_COPY_DDL_DO_REPLACE") != null) {
            m_isReplaceDest = m_selectedOptions.get("DATABASE_COPY_DDL_DO_REPLACE");
        }
        if (m_selectedOptions.get("DATABASE_COPY_DDL_DO_SKIP") != null) {
            m_isSkipDest = m_selectedOptions.get("DATABASE_COPY_DDL_DO_SKIP");
        }
        // The schema mode keys are read only when schema copy is enabled; otherwise the mode is
        // forced to consolidate.
        if (m_selectedOptions.get("DATABASE_COPY_SCHEMAS_COPY") != null &&
                                            m_selectedOptions.get("DATABASE_COPY_SCHEMAS_COPY")) {
            if (m_selectedOptions.get("MAINTAIN_SCHEMAS") != null) {
                m_isMaintainSchemas = m_selectedOptions.get("MAINTAIN_SCHEMAS");
            }
            if (m_selectedOptions.get("CONSOLIDATE_SCHEMA") != null) {
                m_isConsolidateSchemas = m_selectedOptions.get("CONSOLIDATE_SCHEMA");
            }
        }else { // defaults to consolidate schema
            m_isConsolidateSchemas = true;
            m_isMaintainSchemas = false;
        }
        if (m_selectedOptions.get("DATABASE_COPY_DATA_ENABLED") != null) {
            m_isCopyData = m_selectedOptions.get("DATABASE_COPY_DATA_ENABLED");
        }
        if (m_selectedOptions.get("DATABASE_COPY_DATA_TRUNCATE_ENABLED") != null) {
            m_isTruncateData = m_selectedOptions.get("DATABASE_COPY_DATA_TRUNCATE_ENABLED");
        }
    }

    /**
     * Only ObjectNode and PlSqlNode entries add a DBObject, and other node types are ignored; a
     * null list just clears the filters and sets the suppress flag, which cleanup uses with (null,
     * false).
     */
    public synchronized void initObjectFilters(ArrayList<DatabaseNode> objectsToCopy, boolean suppress) {
        _dndObjectList.clear();
        _suppressLogging = suppress;
        if (objectsToCopy != null){
            for (DatabaseNode object : objectsToCopy) {
                DBObject dbo = null;
                if ( object instanceof ObjectNode ) {
                    dbo = new DBObject((Element)((ObjectNode)object).getData());
                }else if (object instanceof PlSqlNode) {
                    dbo = new DBObject((Element)((PlSqlNode)object).getData());
                }
                if (dbo != null) {
                    _dndObjectList.add(dbo);
                }
            }
        }
    }


    /**
     * Returns false when either connection is null, or when the destination is older than the
     * source. For example, destination 11.2 against source 12.1 gives compareTo < 0, logs the
     * message and returns false.
     */
    protected boolean compareSourceAndDesintationVersions(Connection source, Connection dest) {
       if (source!= null && dest != null) {
           Version sourceDbVersion = RaptorVersionTracker.getDbVersion(source);
           if (m_targetVersion.compareTo(sourceDbVersion) < 0) {
               this.lineStart();
               this.log(MessageFormat.format (CopyPanelArb.getString("NO_SEGMENT_CLAUSE_MSG"),
                                m_targetVersion.toString(), sourceDbVersion.toString()) +getTerm());
               this.lineEnd();
               return false;
           }
           return true;
       }
       return false;
    }


    protected void setDDLFormat() {
        DDLFormat format = new DDLFormat();
        format.setPretty(false);
        format.setSchema(false); //turn off schema name
        format.setConstraint(true);
        format.setRefConstraint(true);
        format.setCascade(true);// add cascade when dropping users
        format.setDrop(true); // enable drop statements
        format.setAlter(false);
        // The extract switch follows the DDL option, so getSelectedOptions must have run first.
        format.isExtractEnabled(isCopyDDL());

        boolean needsSegmentExclude = false;

        if (m_destinationConn != null) {
            m_targetVersion =  RaptorVersionTracker.getDbVersion(m_destinationConn);
        }
        // A false result, from a null connection or an older destination, means storage clauses
        // are stripped and the DDL is pinned to the destination version string.
        needsSegmentExclude = !compareSourceAndDesintationVersions(m_sourceConn, m_destinationConn);
        if (needsSegmentExclude) {
            format.setVersion(m_targetVersion.toString());
            format.setSegments(false);
            format.setPartitioning(false);
            format.setTablespace(false);
        }else {
            // With compatible versions, segments, partitioning and tablespace all follow the
            // ignore-storage option together.
            format.setSegments(!this.m_isIgnoreStorage);
            format.setPartitioning(!this.m_isIgnoreStorage);
            format.setTablespace(!this.m_isIgnoreStorage);
        }
        m_listModel.setDDLFormat(format);
    }

    protected void setDataFormat() {
        ExtractDataFormat dFormat = new ExtractDataFormat(BaseDataFormat.EXPORT_WIZARD);
        // Rows are moved in the copy format rather than written to an export file.
        dFormat.setFormat(BaseDataFormat.COPY);
        dFormat.isExportEnabled(true);
        m_listModel.setDataFormat(dFormat);
    }

    protected void logSkipObjects(){
        boolean started = false;
        ExtractObject exo = null;
        // Objects already on the destination; the block header is written only when there is at
        // least one, and each entry is also shown as task progress.
        List<ExtractObject> rxo = m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ExtractListModel.OPT_EXISTS_DEST});
        for (Iterator<ExtractObject> iterator = rxo.iterator(); iterator.hasNext();) {
            exo = iterator.next();
            if (started == false) {
                this.lineStart();
                started = true;
            }
            String logStr = DatabaseCopyArb.getString("SKIPPING_OBJ") + " " + exo.getDBObject().getObjectName();
            setProg(logStr);
            this.log(logStr);
        }
        if (started) {
            this.lineEnd();
        }
    }

    /**
     * Check to see if the user selected has rights to perform the requested action
     *
     * @return true - permissions are apparently fine.
     */

    public boolean validatePermisions() {
        ExtractObject exo = null;
        List<ExtractObject> rxo;
        boolean firstFailure = false;
        // Without DDL creation nothing is checked and permission is granted.
        if (!m_isCopyDDL) {
            return true;
        }else {
            setProg(DatabaseCopyArb.getString("VALIDATING_PERMISSIONS"));
        }
        DBUtil dbUtil = null;
        String rval;
        Connection sconn = null;

        Map<String, String> connectionStatus = new HashMap();

        // Replace mode checks every object to be created; otherwise only objects that exist in the
        // source alone.
        if (isReplaceDest()) {// we are replacing the objects, so validate all of them
            rxo = m_listModel.getList(ExtractListModel.TYPE_CREATE);
        }else {
            rxo = m_listModel.getList(ExtractListModel.TYPE_CREATE, new int[] {ExtractListModel.OPT_EXISTS_SOURCE_ONLY});
        }
        for (Iterator<ExtractObject> iterator = rxo.iterator(); iterator.hasNext();) {
            exo = iterator.next();
            if (!exo.getDBObject().getSchemaName().equals(exo.getSourceConnUser(false))){ // only objects outside the source user's own schema are checked
                // Results are cached per source connection name as "F" or "Y", so the role query
                // runs once per connection. For example, two foreign-schema objects on one
                // connection without the roles: the first queries and stores "F", and the second
                // reads "F" and is reported without a query.
                rval = connectionStatus.get(exo.getSourceConnName());
                if (rval == null) {// not seen
                    // A new DBUtil is taken only when the object's source connection differs from
                    // the last one.
                    if (sconn != exo.getSourceConn()) {
                        sconn = exo.getSourceConn();
                        dbUtil = DBUtil.getInstance(sconn);
                    }
                    if (!queryPermission(dbUtil)) {// not DBA or SELECT_CATALOG_ROLE
                        firstFailure = handleNotPermitted(exo, firstFailure);
                        connectionStatus.put(exo.getSourceConnName(), "F"); // not permited flag
                    }else {
                        connectionStatus.put(exo.getSourceConnName(), "Y");// permited flag
                    }
                }else {
                    if (rval.equals("F")) {
                        firstFailure = handleNotPermitted(exo, firstFailure);
                    }
                }
            }
        }
        // Closes the block that handleNotPermitted opened on the first reported failure.
        if (firstFailure) {
            this.lineEnd();
        }
        return firstFailure == false;
    }

    /**
     * An object is reported only when it is missing on the destination or replace mode is on; an
     * existing destination object that would be kept is not a failure. The returned flag makes
     * sure lineStart is written once.
     */
    private boolean handleNotPermitted(ExtractObject exo, boolean firstFailure) {
        String objMsg =  DatabaseCopyArb.format("NOT_PERMITTED",Connections.getDisplayName(exo.getSourceConnName()),
                                    exo.getDBObject().getSchemaName(), exo.getDBObject().getObjectName());
        if (exo.isExistsDest() == false) {
            if (firstFailure == false){
                this.lineStart();
                firstFailure = true;
            }
            this.log(objMsg);
            this.log(DatabaseCopyArb.getString("NOT_PERMITTED2") + getTerm());
        }else if (m_isReplaceDest){
            if (firstFailure == false){
                this.lineStart();
                firstFailure = true;
            }
            this.log(objMsg);
            this.log(DatabaseCopyArb.getString("NOT_PERMITTED2") + getTerm());
        }
        return firstFailure;
    }

/*
 * #############################  LOW LEVEL copy methods #############################
 */

    protected void removeTypes() {
        boolean remove = true;
        // Only objects that already exist on the destination count, so a type stays switched on
        // only if at least one of its objects is on the destination.
        List <ExtractObject> rxo = m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[]{ExtractListModel.OPT_EXISTS_DEST});
        //for each type in m_listModel remove the ones that are not selected
        List ltypes = m_listModel.getDDLTypes().getTypeList();
        for (Iterator iterator = ltypes.iterator(); iterator.hasNext();) {
            String type = (String) iterator.next();
            // Every DDL type with no entries in rxo is switched off.
            remove = m_listModel.getListForType(rxo, type).isEmpty();
            if (remove) {
                m_listModel.getDDLTypes().setTypeState(type, false);
            }
        }
    }

    /**
     * An st_walker of 0 takes the whole list for xType; any other value is used as the single
     * option filter.
     */
    protected void getExtractListAndExecuteDDL(int xType, int st_walker,Connection destConn) {
        ExtractObject exo = null;
        boolean started = false;
        List <ExtractObject> rxo ;
        if (st_walker == 0) {
            rxo = m_listModel.getList(xType);
        }else {
            rxo = m_listModel.getList(xType,new int [] {st_walker});
        }
        try {
           for (Iterator<ExtractObject> iterator = rxo.iterator(); iterator.hasNext();) {
                exo = iterator.next();
                if (started == false) {
                    this.lineStart();
                    started = true;
                }
                // Throws InterruptedException after rolling back; the outer catch logs it, and the
                // loop ends.
                checkCancelled();
                setProg(DatabaseCopyArb.getString("CREATING_OBJ") + " " + exo.getDBObject().getObjectName());
                // The DDL for this pass type is run on the destination, and a false result means
                // the script reported an error.
                if (this.executeSql(exo.getDDL(xType, ExtractObject.COPY_DDL),destConn) == false) { // ddl failed
                    String errorMSG = CopyPanelArb.format("DDL_ERROR_OBJECT", exo.getDBObject().getObjectType(), exo.getDBObject().getObjectName()) + getTerm();
                    // Once the user has chosen to ignore all errors, later failures in this run
                    // skip the dialog and the loop goes on.
                    if (m_ignoreAllErrors == false) {
                        DatabaseCopyException dbce = new DatabaseCopyException();
                        try {
                            int buttonClicked = dbce.askContinueOnError(errorMSG + CopyPanelArb.getString("DBCOPY_PROGRESS_CONTINUE"));
                            // The dialog answer drives the rest of the run. Rollback cancels, yes
                            // stops asking for the rest of the run, and anything else asks again on
                            // the next failure.
                            if (buttonClicked == DatabaseCopyException.CONFIRM_ROLLBACK) {
                                cancel();
                                // Only the flag is set here; the next iteration's checkCancelled
                                // does the rollback and stops the loop.
                                continue;
                            }else if (buttonClicked == DatabaseCopyException.CONFIRM_YES) {
                                m_ignoreAllErrors = true;
                            }else {
                                m_ignoreAllErrors = false;
                            }
                        } catch (Throwable t) {
                            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, t.getStackTrace()[0].toString(), t);
                            eLogException(t);
                        }
                    }
                }
            }
        }catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            eLogException(e);
        }
        // The block is closed whenever it was opened, even after an exception.
        if (started) this.lineEnd();
    }

    protected void getExtractListAndCopyData(int mtype, Connection sconn, Connection destConn, int copyType) {
        DataMover dmover = null;
        String dstDelStr = null;
        boolean ismeta = false;
        List <ExtractObject> rxo;
        BasicDBObject dbo = null;

        // The spatial metadata lists are taken whole and mark the pass as metadata, which switches
        // on the spatial property handling below.
        if (mtype == ExtractListModel.TYPE_SPATIAL_META_ALL
                        || mtype == ExtractListModel.TYPE_SPATIAL_META_NEW
                        || mtype == ExtractListModel.TYPE_SPATIAL_META_ALL_CONS
                        || mtype == ExtractListModel.TYPE_SPATIAL_META_NEW_CONS){
            rxo = m_listModel.getList(mtype);
            ismeta = true;
        }else {
                // Data passes use only objects that exist in the source.
                rxo = m_listModel.getList(mtype,new int [] {ExtractListModel.OPT_EXISTS_SOURCE});
        }
        boolean started = false;
        String fsql = null;
        if (sconn != null) {
            // A single source connection shares one mover for the whole pass; the ignore-errors
            // flag is captured when the mover is built.
            dmover = new DataMover(sconn,destConn, m_ignoreAllErrors);
            dmover.setLogFile(m_out);
        }
        try {
            for (Iterator<ExtractObject> iter= rxo.iterator(); iter.hasNext();) {
                ExtractObject exo = iter.next();
                this.checkCancelled();
                //if we are not creating DDL we can opt out of data transfer if the table doesn't exist.
                dbo = exo.getDBObject();
                // Without DDL creation nothing will create a missing table, so such objects are
                // logged to both logs and skipped. Metadata passes are exempt.
                if (exo.isExistsDest() == false && isCopyDDL() == false && ismeta == false) {
                    this.log(DatabaseCopyArb.format("OBJECT_NOT_EXISTS", dbo.getObjectName()));
                    this.eLog(DatabaseCopyArb.format("OBJECT_NOT_EXISTS", dbo.getObjectName()));
                    continue;
                }
                if (sconn == null) { // source is from multiple source connections
                    // each object brings its own source connection, so the mover
                    // is created on each iteration
                    dmover = new DataMover(exo.getSourceConn(),destConn, m_ignoreAllErrors);
                    dmover.setLogFile(m_out);
                }
                if (dbo.getObjectType().equalsIgnoreCase("VIEW")) { // we shouldn't see views, but just in case
                    continue;
                }
                this.setProg(DatabaseCopyArb.getString("MOVING_DATA") + " " + dbo.getObjectName());
                if (started == false){
                    this.lineStart();
                    started = true;
                }
                this.log(CopyPanelArb.getString("MOVING_DATA_MESSAGE")  + dbo.getObjectName());
                dstDelStr = null; // destination delete clause for spatial
                String dstInsStr = null;
                boolean doCopy = true;
                if (ismeta) {
                    // Spatial metadata aimed at the MDSYS metadata table is copied only when that
                    // table exists on the destination; otherwise the schema is logged and the
                    // object skipped.
                    String dstTbl = (String)exo.getPropertyValue("KEY_SPATIAL_DEST_TABLE");
                    if (dstTbl.equals("MDSYS.SDO_GEOM_METADATA_TABLE")) {
                        URL mdURL = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL(
                                        "sqldev.nav",
                                        Connections.getInstance().getConnectionName(destConn), null, "MDSYS", "TABLE"),
                                        "SDO_GEOM_METADATA_TABLE");
                        BasicDBObject dstObj = new DBObject(mdURL);
                        boolean exists = ExtractReconciler.isExistsObject(destConn, (DBObject)dstObj);
                        if (!exists) {
                            doCopy = false;
                            this.log(CopyPanelArb.format("SPATIAL_META_ERROR",exo.getDBObject().getSchemaName()));
                        }
                    }
                    String srcWhr = null;
                    if (doCopy) {
                        // The filter is "where " followed by the object's where text and then the
                        // schema predicate, joined with no separator, so the schema predicate must
                        // carry its own leading space and connector.
                        fsql = "where " + exo.getWhere();
                        srcWhr = (String)exo.getPropertyValue("SPATIAL_SOURCE_SCHEMA_WHERE");
                        fsql += srcWhr;
                        dstDelStr = (String)exo.getPropertyValue("SPATIAL_DEST_DELETE");
                        dstInsStr = (String)exo.getPropertyValue("SPATIAL_DEST_INSERT");
                    }else {
                        fsql = null;
                    }
                }else {
                    // Ordinary tables use the object's final where text, and the spatial insert
                    // and delete strings stay null.
                    fsql = exo.getFinalWhere();
                }
                if (doCopy) {
                    // A failed move sets the cancel flag, so checkCancelled rolls back the
                    // destination and throws; the outer catch then logs it.
                    if (dmover.move(dbo, exo.getColumns(),dstInsStr,fsql,dstDelStr, copyType, true) == false) {
                        this.cancel();
                        this.checkCancelled();
                        return; // we canceled, cannot continue
                    }
                }
                // Closes each object's block; the opening line is written only before the first
                // object.
                this.lineEnd();
           }
        } catch (Exception e) {
            Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            eLogException(e);
        }
     }

    protected boolean executeSql (String sql, Connection destConn) {
        try {
            // The statement is logged before it runs, so the log shows what was attempted even
            // when it fails.
            log(sql + this.getTerm());//Print out the statement you want to execute
            String enc = ScriptRunnerContext.getOutputEncoding();
            StringReader freader = new StringReader(sql);
            // Runs the SQL as a script on the destination, with its output captured in memory
            // instead of a console.
            ScriptExecutor se = new ScriptExecutor(freader,destConn);
            ScriptRunnerContext ctx = new ScriptRunnerContext();
            ctx.putProperty("script.runner.using.systemout",true);

            se.setScriptRunnerContext(ctx);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            BufferedOutputStream baout = new BufferedOutputStream(baos);
            se.setOut(baout);
            se.run();
            // Flushed before reading, or bytes still in the buffer would be missing from the
            // logged result.
            baout.flush();
            log(baos.toString(enc));//Print out the results.
            // The executor records any error in this context property; a true value makes the
            // caller treat the DDL as failed.
            boolean hasError = (boolean)ctx.getProperty("sqldev.error.any.in");//test to see if we have error.
            if (hasError) { // error
                return false;
            }else {
                return true;
            }
        }catch (Exception e) {
            // An exception here is logged, and the method still returns true, so the caller does
            // not prompt for it.
            this.log(e.getMessage());//Print out the errors.
            eLogException(e);
        }
        return true;
     }

     protected String getTerm() {
            // Computed once and cached. Inside the IDE the setting maps 1 to CRLF, 2 to LF and 3
            // to CR; any other value, or running outside the IDE, uses the system line separator.
            if (m_EOL == null) {
                if (Ide.isRunning()) {
                    EnvironOptions options = (EnvironOptions)Ide.getSettings().getData("environment-options");
                    int term = options.getLineTerminator();
                    if (term == 1){
                        m_EOL = "\r\n";
                    }else if(term == 3){
                        m_EOL = "\r";
                    }else if(term == 2){
                        m_EOL = "\n";
                    }else {
                        m_EOL = System.getProperty("line.separator");
                    }
                }else {
                    m_EOL = System.getProperty("line.separator");
                }
            }
            return m_EOL;
        }

        protected void setProg(String prog) {
            // Does nothing until the copy task exists.
            if (m_task != null) {
                m_task.getDescriptor().setMessage(prog);
            }
        }

        protected IRaptorTaskProgressUpdater getProgressUpdater() {
            IRaptorTaskProgressUpdater progress = null;
            if (m_task != null) {
                progress = m_task.getRaptorTaskProgressUpdater();
            }
            return progress;
        }

        public void cancel() {
            // Only raises the flag; the copy stops at the next checkCancelled or data-step check.
            m_cancel = true;
        }

        protected void openLog() {
            // The file goes in the user settings directory, named with a timestamp to the second,
            // so runs in different seconds get separate files. The writer uses the IDE encoding.
            if (_suppressLogging == false) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat("MM.dd.yyyy-HH.mm.ss");
                    StringBuilder sb = new StringBuilder();
                    sb.append( sdf.format( new Date() ) );
                    copyLogName = Ide.getUserSettingsDirectory()+"DatabaseCopy."+sb+".log";
                    m_file = new File(copyLogName);
                    m_fout = new FileOutputStream(m_file.getPath());
                    m_bout = new BufferedOutputStream(m_fout);
                    m_out = new OutputStreamWriter(m_bout,encoding);
                } catch (IOException e) {
                    // On failure the user is told and m_out stays null, so log output goes to the
                    // Logger fallback or is dropped.
                    MessageDialog.information(Ide.getMainWindow(), CopyPanelArb.getString("FILE_CREATION_ERROR"),copyLogName, null);
                }
            }
        }

        protected void lineStart(){
            try {
                // Writes the block-opening marker line; without a writer it goes to the Logger
                // only when the Logger is enabled.
                if (m_out != null)
                    m_out.write(Messages.getString("CopyAPI.169") + getTerm()); //$NON-NLS-1$
                else {
                    if (m_isUseLogger)
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, Messages.getString("CopyAPI.169")); //$NON-NLS-1$
                }
            } catch (IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                eLogException(e);
            }
        }

        protected void lineEnd() {
            try {
                // Two terminators leave a blank line after each closed block.
                if (m_out != null)
                    m_out.write(Messages.getString("CopyAPI.170") + getTerm() + getTerm()); //$NON-NLS-1$
                else {
                    if (m_isUseLogger)
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, Messages.getString("CopyAPI.170")); //$NON-NLS-1$
                }
            } catch (IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                eLogException(e);
            }
        }
        protected void lineError() {
            try {
                // Writes the error marker line, with the same writer-or-Logger fallback as the
                // other markers.
                if (m_out != null)
                    m_out.write(Messages.getString("CopyAPI.171") + getTerm()); //$NON-NLS-1$
                else {
                    if (m_isUseLogger)
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, Messages.getString("CopyAPI.171")); //$NON-NLS-1$
                }
            } catch (IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                eLogException(e);
            }
        }

        protected void log(String str){
            try {
                if (m_out != null)
                    m_out.write(str + (str.endsWith(getTerm()) ? "" : getTerm()));
                else {
                    if (m_isUseLogger)
                        Logger.getLogger(this.getClass().getName()).log(Level.INFO, str);
                }
            } catch (IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                eLogException(e);
            }
        }

        protected void flushLog() {
            try {
                if (m_out != null)
                    m_out.flush();
            } catch (IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                eLogException(e);
            }
        }

        protected void closeLog() {
            try {
                // Closing the writer also closes the buffer and the file stream under it.
                if (m_out != null) {
                    m_out.flush();
                    m_out.close();
                }
            } catch (IOException e) {
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                eLogException(e);
            }
        }

        protected OutputStream getLogStream() {
            // The raw file stream under m_bout and m_out, which is null when no log file was
            // opened.
            return m_fout;
        }

        protected boolean checkDBObjectExists(DBObject dbo, DBUtil dbUtil) {
            boolean exists = false;
            String whereSQL=null;
            // Looks only in the current user's tables and matches the name exactly through a bind,
            // so the name's case must match how it is stored.
            whereSQL = "select table_name from user_tables where table_name = :TABLE_NAME";
            @SuppressWarnings("rawtypes")
            HashMap binds = new HashMap();
            binds.put("TABLE_NAME", dbo.getObjectName()); //$NON-NLS-1$
            Object rval = dbUtil.executeOracleReturnOneCol(whereSQL, binds);
            if (rval != null)
                exists = true;
            return exists;
        }

        public void setDatabaseCopy() {
            // Uses m_listModel, so it must follow setExtractListModel; it starts the message-page
            // logger and writes the copy header to both logs.
            this.initELogger();
            String whatToCopy = CopyPanelArb.getString("OBJECTS_COPY");
            // The header label comes from the subclass type: schemas, tablespace or the default
            // objects copy.
            if ( this instanceof SchemasCopy )
                whatToCopy = CopyPanelArb.getString("SCHEMAS_COPY");
            else if (this instanceof TablespaceCopy )
                whatToCopy = CopyPanelArb.getString("TABLESPACE_COPY");
            // After this, the schema name falls back to the destination connection user.
            this.setDestinationSchemaName(m_destinationSchemaName == null ? m_listModel.getDestConnUser() : this.m_destinationSchemaName);
            this.log(CopyPanelArb.getString("OPTION")+" "+ whatToCopy);
            this.eLog(CopyPanelArb.getString("OPTION")+" "+ whatToCopy);
            this.log(CopyPanelArb.getString("SELECTED_SOURCE") + " " + Connections.getDisplayName(m_listModel.getSourceConnName()));
            this.eLog(CopyPanelArb.getString("SELECTED_SOURCE") + " " +Connections.getDisplayName(m_listModel.getSourceConnName()));
            //Only log schema name if it exists
            String destMsg;
            if (getDestinationSchemaName() == null)
                destMsg = CopyPanelArb.getString("SELECTED_DEST") + " " + Connections.getDisplayName(m_listModel.getDestConnName());
            else
                destMsg = CopyPanelArb.getString("SELECTED_DEST") + " " + Connections.getDisplayName(m_listModel.getDestConnName())
                        + "." + getDestinationSchemaName();
            this.log(destMsg);
            this.eLog(destMsg);
            logMetaObjects();
            logDataObjects();
            this.log(MnemonicUtil.extractLabelTextWithoutMnemonic(CopyWizArb.getString("COPY_DDL_OPTION")) + ": " + (isCopyDDL() ? CopyPanelArb.getString("YES") : CopyPanelArb.getString("NO")));
            if (isCopyDDL()) {
                this.log((isReplaceDest() ? CopyPanelArb.getString("REPLACE") : CopyPanelArb.getString("DO_NOT_REPLACE")) + " " + CopyPanelArb.getString("EXISTING_OBJECTS"));
                this.log(isIgnoreStorage()  ? CopyWizArb.getString("IGNORE_STORAGE") : CopyWizArb.getString("INCLUDE_STORAGE"));
            }
            this.log(MnemonicUtil.extractLabelTextWithoutMnemonic(CopyWizArb.getString("COPY_DATA_OPTION")) + ": " + (isCopyData() ? CopyPanelArb.getString("YES") : CopyPanelArb.getString("NO")));
            // Append is the default label, and truncate overrides it when both flags are set.
            if (isCopyData() && !isReplaceDest()) {
                String option = CopyPanelArb.getString("APPEND");
                if (isAppendDest()) {
                    option = CopyPanelArb.getString("APPEND");
                }
                if (isTruncateData()) {
                    option = CopyPanelArb.getString("TRUNCATE");
                }
                this.log(option + " " + CopyPanelArb.getString("EXISTING_OBJECTS"));
            }
        }

        protected void eLog(String str) {
            // A no-op until initELogger has run.
            if (_eLogger != null)
                _eLogger.log(str);
        }

        protected void eLogException(Throwable t) {
            if (t != null && _eLogger != null) {
                _eLogger.logException(t);
            }
        }

        protected void eLogHref(URL hrefURL) {
            if (hrefURL != null && _eLogger != null) {
                _eLogger.logHref(hrefURL);
            }
        }

        protected void eLogToolEnd() {
            if (_eLogger != null) {
                _eLogger.logToolEnd();
            }
        }

        protected void initELogger() {
            // Each call makes a new logger and logs the tool start under getELoggerName.
            _eLogger = new ExtractLogger(ExtractMessagePage.EXTRACT_VIEW_ID);
            _eLogger.logToolStart(getELoggerName());
        }

        protected ExtractLogger getELogger() {
            return  _eLogger;
        }

        protected String getELoggerName() {
             return CopyWizArb.getString("COPY_TOOL");
        }

//  ####################################################
//  log the copy options
//  ###################################################

        private void logMetaObjects() {
            String type;
            List <ExtractObject> rxo = null;
            List ltypes = null;
            boolean started = false;
            // Objects selected for metadata; every DDL type gets a folder heading, and the section
            // header is written once before the first type.
            rxo = m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int [] {ExtractListModel.OPT_SELECTED_META});
            ltypes = m_listModel.getDDLTypes().getTypeList();
            for (Iterator iterator = ltypes.iterator(); iterator.hasNext();) {
                type = (String) iterator.next();
                if (started == false) {
                    this.log(CopyPanelArb.getString("DDL_OBJS"));
                    started = true;
                }
                this.log(DDLTypes.getFolderName(type));
                logMetaObjectsForType(rxo, type, false);
            }
        }

        private void logMetaObjectsForType(List<ExtractObject> rxo,String typeName, boolean showSchema) {
            List<ExtractObject> trgs = m_listModel.getListForType(rxo, "TABLE");
            List<ExtractObject> rxot = m_listModel.getListForType(rxo, typeName);
            // With no selected objects of this type but some tables, dependents of a table are
            // listed per table, and other types log an "all objects" line. With neither, nothing
            // is logged for the type.
            if (rxot.size() < 1) {
                if (!trgs.isEmpty()) {
                    ExtractObject child;
                    if ("CONSTRAINT".equals(typeName) || "REFCONSTRAINT".equals(typeName) || "INDEX".equals(typeName) || "TRIGGER".equals(typeName)) {
                        for (Iterator<ExtractObject> iterator = trgs.iterator(); iterator.hasNext();) {
                            child = iterator.next();
                            String connName = child.getSourceConnName();
                            BasicDBObject dbo = m_listModel.getDBObject(child.getUrl());
                            URL url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL(
                                        "sqldev.nav",
                                        connName, null, dbo.getSchemaName(), typeName),dbo.getObjectName());
                            BasicDBObject dbByTable = new DBObject(url);
                            // check to see if we have a composite folder
                            DBObject cdbo = new DBObject(child.getDBObject().getURL());
                            // A table entry backed by a folder element stands for the whole
                            // folder, so the line names the folder, connection and schema instead
                            // of one table.
                            if (cdbo.getElement() != null && cdbo.getElement() instanceof ObjectFolder) {
                                this.log(ExtractResources.format("FOR_ALL_FOLDER", new Object [] {
                                            DDLTypes.getFolderName(typeName),DDLTypes.getFolderName(cdbo.getObjectFolderType()),
                                                                Connections.getDisplayName(cdbo.getConnectionName()) +"."+ cdbo.getSchemaName()}));
                            }else {
                                this.log(ExtractResources.format("FOR", new Object [] {
                                            DDLTypes.getFolderName(typeName), child.getDisplayName(showSchema)}));
                            }
                        }
                    }else{
                        this.log(ExtractListModelHelper.getAllObjectsString(typeName));
                    }
                }
            }else {
                ExtractObject child;
                for (Iterator<ExtractObject> iterator = rxot.iterator(); iterator.hasNext();) {
                    child = iterator.next();
                    this.log(ExtractObjectHelper.getLabel(child,showSchema).getText());
                }
            }
        }

        private void logDataObjects() {
            boolean started = false;
            List ltypes = m_listModel.getDDLTypes().getTypeListForData(false);
            String type;
            for (Iterator iterator = ltypes.iterator(); iterator.hasNext();) {
                type = (String) iterator.next();
                if (started == false) {
                    this.log(CopyPanelArb.getString("DATA_OBJS"));
                    started = true;
                }
                this.log(DDLTypes.getFolderName(type));
                logDataObjectsByType(type);
            }
        }

        private void logDataObjectsByType(String typeName) {
            List <ExtractObject> rxo = m_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int [] {ExtractListModel.OPT_SELECTED_DATA});
            List <ExtractObject> rxot = m_listModel.getListForType(rxo, typeName);
            // No selected objects of the type logs "all" for the folder; otherwise each object is
            // listed, followed by its where text when that text is not empty.
            if (rxot.size() < 1) {
                                this.log(ExtractResources.getString("ALL") + " " +DDLTypes.getFolderName(typeName));
            }else {
                ExtractObject child;
                for (Iterator<ExtractObject> iterator = rxot.iterator(); iterator.hasNext();) {
                    child = iterator.next();
                    this.log(ExtractObjectHelper.getLabel(child).getText());
                    String where = child.getWhere();
                    String objWhere = ExtractResources.getString("EO_PRED_OBJ_WHERE");
                    if (where.length() > 0) {
                        this.log(objWhere + " " + where);
                    }
                }
            }
        }

        protected boolean queryPermission (DBUtil dbutil) {
            HashMap<String,Object> binds = new HashMap();
            boolean rpermission = false;
            // user_role_privs lists roles granted to the session user, and rownum = 1 stops at the
            // first match, so one row means the user has DBA or SELECT_CATALOG_ROLE.
            String query =  "select 1 from user_role_privs where (granted_role = 'DBA' OR granted_role = 'SELECT_CATALOG_ROLE') and rownum = 1";
            Object rval = dbutil.executeOracleReturnOneCol(query, binds);
            if (rval != null) {
                rpermission = true;
            }
            return rpermission;
        }

        public boolean isCopyDDL() {
            return m_isCopyDDL;
        }

        /**
         * The setters are overloads that share their getters' predicate-style names.
         */
        public void isCopyDDL(boolean isCopyDDL) {
            this.m_isCopyDDL = isCopyDDL;
        }

        public boolean isNotReplaceDest() {
            return m_isNotReplaceDest;
        }

        public void isNotReplaceDest(boolean isNotReplaceDest) {
            this.m_isNotReplaceDest = isNotReplaceDest;
        }

        public boolean isReplaceDest() {
            return m_isReplaceDest;
        }

        public void isReplaceDest(boolean isReplaceDest) {
            this.m_isReplaceDest = isReplaceDest;
        }

        public boolean isIgnoreStorage() {
            return m_isIgnoreStorage;
        }

        public void isIgnoreStorage(boolean isIgnoreStorage) {
            this.m_isIgnoreStorage = isIgnoreStorage;
        }

        public boolean isAppendDest() {
            return m_isAppendDest;
        }

        public void isAppendDest(boolean isAppendDest) {
            this.m_isAppendDest = isAppendDest;
        }

        public boolean isSkipDest() {
            return m_isSkipDest;
        }

        public void isSkipDest(boolean isSkipDest) {
            this.m_isSkipDest = isSkipDest;
        }

        public boolean isCopyData() {
            return m_isCopyData;
        }

        public void isCopyData(boolean isCopyData) {
            this.m_isCopyData = isCopyData;
        }

        public boolean isTruncateData() {
            return m_isTruncateData;
        }

        public void isTruncateData(boolean isTruncateData) {
            this.m_isTruncateData = isTruncateData;
        }

        protected Connection getSourceConn() {
            return m_sourceConn;
        }

        protected Connection getDestinationConn() {
            return m_destinationConn;
        }

        protected void setSourceConn(Connection c) {
            m_sourceConn = c;
        }

        protected void setDestinationConn(Connection c) {
            m_destinationConn = c;
        }

        protected Version getDestVersion() {
            return m_targetVersion;
        }

        protected void setDestVersion(Version v) {
            m_targetVersion = v;
        }


        protected ExtractListModel getExtractListModel() {
            return m_listModel;
        }

        protected boolean isMaintainSchemas() {
            return m_isMaintainSchemas;
        }

        /**
         * Keeps maintain and consolidate opposite, so only one schema mode is ever on.
         */
        protected void isMaintainSchemas(boolean isMaintainSchemas) {
            this.m_isMaintainSchemas = isMaintainSchemas;
            if (isMaintainSchemas)
                this.m_isConsolidateSchemas = false;
            else
                this.m_isConsolidateSchemas = true;
        }

        protected boolean isConsolidateSchemas() {
            return m_isConsolidateSchemas;
        }

        public void isUseLogger(boolean useLogger) {
            this.m_isUseLogger = useLogger;
        }

        protected void checkCancelled() throws InterruptedException{
           // Thread.interrupted clears the interrupt status. A rollback failure is logged, and the
           // InterruptedException is still thrown.
           if (Thread.interrupted() || m_cancel) {
                try {
                    m_destinationConn.rollback();
                } catch (SQLException e) {
                    LOGGER.severe(CopyPanelArb.getString("NO_ROLLBACK"));
                    eLogException(e);
                }
                throw new InterruptedException();
            }
        }

        public void setDestinationTablespace (String dName) {
            m_destTablespace = dName;
        }

        public String getDestinationTablespaceString() {
            // Quoting keeps the name's case, and the leading space lets the text be appended
            // straight after DDL. For example, USERS gives ` TABLESPACE "USERS"`.
            return " TABLESPACE "+"\"" +m_destTablespace + "\"";
        }

        public BufferedOutputStream getBufferedOutputStream() {
            return m_bout;
        }
        
        public RaptorTask<Void> getCopyTask(){
            return databaseCopyTask;
        }
        
        public OutputStreamWriter getOutputStreamWriter(){
            return m_out;
        }

        private String m_destTablespace = null;
        /**
         * Set from the error dialog and handed to each DataMover when it is built, so later movers
         * see a choice made in an earlier DDL pass.
         */
        protected boolean m_ignoreAllErrors = false ;
}
