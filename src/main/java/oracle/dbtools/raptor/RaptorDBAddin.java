/*
 * Wires the SQL tool's UI services into the IDE at startup. initialize installs UI handlers for
 * exceptions, messages, tasks and extraction, and connects preference-backed configuration. It
 * also registers fonts, formatters, readers and export services, and sets the shared line
 * terminator. The static members keep a registered SQL editor opener and read key=value resource
 * files that map connection types to panel classes. They also apply an auto-commit setting to
 * every open connection in a background task. Auto-commit calls share a lock-guarded flag and a
 * latest value, so at most one task runs and it ends only after applying the newest setting.
 */
package oracle.dbtools.raptor;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;

import javax.swing.RepaintManager;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import oracle.dbtools.app.Format;
import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.raptor.ddl.DDLFormatConfig;
import oracle.dbtools.raptor.ddl.TargetFormatConfig;
import oracle.dbtools.common.utils.DBObjectHandler;
import oracle.dbtools.db.ResultSetFormatter;
import oracle.dbtools.export.ExportDataFormatConfig;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.export.service.ExportServicesRegistry;
import oracle.dbtools.extract.models.ExtractSqlHandler;
import oracle.dbtools.importer.core.ImportDataFormatConfig;
import oracle.dbtools.raptor.data.readers.DataReaderRegistry;
import oracle.dbtools.insight.CompletionConfig;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.dialogs.RaptorTaskUI;
import oracle.dbtools.raptor.backgroundTask.dialogs.TaskDialog;
import oracle.dbtools.raptor.backgroundTask.ui.TaskProgressViewer;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.config.FormatSQLOptionsPanel;
import oracle.dbtools.raptor.connections.ConnectionTypeRegistry;
import oracle.dbtools.raptor.connections.IConnectionPanel;
import oracle.dbtools.raptor.data.importer.ImportGenRegisterSD;
import oracle.dbtools.raptor.data.readers.XLSReader;
import oracle.dbtools.raptor.data.readers.XLSXReader;
import oracle.dbtools.raptor.ddl.DDLRegisterSD;
import oracle.dbtools.raptor.editors.ActiveViewStatusChanger;
import oracle.dbtools.raptor.export.service.XSJTable;
import oracle.dbtools.raptor.extract.models.UIExtractSqlHandler;
import oracle.dbtools.raptor.format.ExcelFormatter;
import oracle.dbtools.raptor.format.ExcelXFormatter;
import oracle.dbtools.raptor.format.FormatRegistry;
import oracle.dbtools.raptor.format.T2Formatter;
import oracle.dbtools.raptor.format.XLSXFormatter;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.navigator.net.DBRecognizer;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.INLSSupplier;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.status.StatusEditorAddin;
import oracle.dbtools.raptor.tasks.IdeTaskWrapper;
import oracle.dbtools.raptor.utils.ClosedConnectionListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.IdeLogImpl;
import oracle.dbtools.raptor.utils.Log;
import oracle.dbtools.raptor.utils.MessageHandler;
import oracle.dbtools.raptor.utils.SQLExceptionListenerRegistry;
import oracle.dbtools.raptor.utils.UIDBObjectHandler;
import oracle.dbtools.raptor.utils.exceptions.UIExceptionHandler;
import oracle.dbtools.util.CheckThreadViolationRepaintManager;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.EventDispatchThreadHangMonitor;
import oracle.dbtools.util.Logger;
import oracle.ide.Addin;
import oracle.ide.Ide;
import oracle.ide.Version;
import oracle.ide.config.EnvironOptions;
import oracle.ide.config.Preferences;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Recognizer;
import oracle.ideimpl.webupdate.UpdateManager;
import oracle.javatools.db.DBException;
import oracle.javatools.db.ora.OracleDatabaseFactory;
import oracle.javatools.editor.EditorProperties;
import oracle.jdbc.OracleConnection;

public class RaptorDBAddin implements Addin {
    private static ISQLEditor m_iSqlEditor = null;
    /**
     * True from the moment a call claims the auto-commit task until that task has applied the
     * latest value or failed; it is read and written only inside the synchronized helpers.
     */
    private static boolean m_autoCommitWorking = false;
    /**
     * Latest requested auto-commit setting; volatile because the running task reads it at the
     * start of each pass without taking the lock.
     */
    private static volatile boolean m_autoCommitValue = false;
    /**
     * Resource names loaded from META-INF and registered with the graphics environment during
     * initialize; a file that fails to load is logged and the remaining ones are still registered.
     */
    private final static String[] HACK_FONTS = {"Hack-Bold.ttf", "Hack-BoldItalic.ttf", "Hack-Italic.ttf", "Hack-Regular.ttf"};   
    
    @Override
    public void initialize() {
        
        // These handlers are installed before any other step, so errors and messages raised by the
        // later registrations go through the UI implementations.
        ExceptionHandler.setHandler(new UIExceptionHandler());
        MessageHandler.setHandler(new UIMessageHandler());
        DBObjectHandler.setHandler( new UIDBObjectHandler() );
        IEnvironmentConfig.Storage.setBackingStorage( new UIEnvironmentStorage() );

        // Set up the task manager to use the IDE (background tasks)
        RaptorTaskManager.getInstance().setIDETaskTracker(new IdeTaskWrapper());
        // Set up the task progress viewer
        RaptorTaskManager.getInstance().setTaskProgressViewer(TaskProgressViewer.getInstance());
        // Set up the task dialog
        RaptorTaskManager.getInstance().setTaskDialog(new TaskDialog());
        // Set up the default task UI - used by the background tasks
        RaptorTaskManager.getInstance().setDefaultTaskUI(new RaptorTaskUI());
        
        // Register the status  editor.
        EditorManager.getEditorManager().registerDynamic(new StatusEditorAddin());
        // Provisional limit: the MAXSCRIPTROWS value read further down replaces it once the
        // preference-backed config has been set up.
        ResultSetFormatter.setMaxRows(5000);
        initNavigator();
        
        // Register the database recognizer at low priority
        Recognizer.registerLowPriorityRecognizer(new DBRecognizer());       
        
        // Update the status when the active view changes (there is no main window in a headless run)
        if (Ide.getIdeArgs().getCreateUI()) {
            Ide.getMainWindow().addActiveViewListener(new ActiveViewStatusChanger());
        }
        
        final boolean USE_RELEASE_THEME_LOOK_AND_FEEL = false;
        if (USE_RELEASE_THEME_LOOK_AND_FEEL) {
            UIDefaults defaults = UIManager.getLookAndFeelDefaults();

            defaults.put("ProgressBarUI", "oracle.javatools.ui.plaf.theme.ThemedProgressBarUI");
            defaults.put("TabbedPaneUI", "oracle.javatools.ui.plaf.theme.ThemedTabbedPaneUI");
            defaults.put("ButtonUI", "oracle.javatools.ui.plaf.theme.ThemedButtonUI");
            defaults.put("ToggleButtonUI", "oracle.javatools.ui.plaf.theme.ThemedToggleButtonUI");
        }
        
        // Setup debug flag and options in debug builds.
        final int DEBUG_BUILD_BUILD_NUMBER = 0;
        
        Log.setLogImpl(new IdeLogImpl());
        // Debug mode is on only when the IDE build's DEBUG_BUILD value equals 0; the hang
        // detection and EDT checks below run only in debug, stand-alone sessions.
        Debug.setDebug( Version.DEBUG_BUILD == DEBUG_BUILD_BUILD_NUMBER);
        if (Debug.isDebugBuild() && RaptorExtensionConstants.isStandAlone()) {
            long detectHangsMs = -1;
            String[] args = Ide.getIdeArgs().getArgs();
            // "detect-hangs" takes the following argument as a millisecond threshold, so the
            // arguments detect-hangs 2000 set detectHangsMs to 2000; if detect-hangs is the last
            // argument, the threshold stays -1. "check-EDT-rule" installs a repaint manager that
            // checks thread use.
            for (int i = 0;  i < args.length;  i++) {
                if (args[i].equals("detect-hangs")) {
                    if (i + 1 < args.length) {
                        detectHangsMs = Long.valueOf(args[i+1]);                            
                    }
                } else if (args[i].equals("check-EDT-rule")) {
                    RepaintManager.setCurrentManager(new CheckThreadViolationRepaintManager());
                }
            }
                
            // -1 means no threshold was given, so monitoring starts only when detect-hangs
            // supplied a value of zero or more.
            if (detectHangsMs > -1) {
                EventDispatchThreadHangMonitor.UNREASONABLE_DISPATCH_DURATION_MS = detectHangsMs;
                EventDispatchThreadHangMonitor.initMonitoring();
                // Treat a component as already shown so that monitoring starts now
                EventDispatchThreadHangMonitor.INSTANCE.haveShownSomeComponent = true;
            }
        }

        // Connect the user prefs to the common config 
        DBConfig backingStorage = DBConfig.getInstance(Preferences.getPreferences( ));
        // The same DBConfig instance is later passed to initializeFormatter and read for
        // MAXSCRIPTROWS.
        ICommonConfig.Storage.setBackingStorage( backingStorage );
        // Initialize the options
        DDLFormatConfig.DefaultInitializer.init();
        TargetFormatConfig.DefaultInitializer.init();
        ExportDataFormatConfig.DefaultInitializer.init();
        ImportDataFormatConfig.DefaultInitializer.init();
        // Initialize the completion config
        CompletionConfig.DefaultInitializer.init();

        // Initialize the formatter
        initializeFormatter(backingStorage);
        
        // register the Hack fonts
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        ClassLoader classLoader = getClass().getClassLoader();
        for (String font : HACK_FONTS) {
            // Each font is read as a class-loader resource under META-INF; try-with-resources
            // closes the stream whether or not registration succeeds.
            try (InputStream fontIS = classLoader.getResourceAsStream("META-INF/" + font)) {
                ge.registerFont(Font.createFont(Font.TRUETYPE_FONT, fontIS));
            } catch (IOException | FontFormatException ex) {
                Logger.severe(RaptorDBAddin.class, ex);
            }
        }
        
        // Register the closed connection listener
        SQLExceptionListenerRegistry.addListener(new ClosedConnectionListener());
        // Set up the supplier for connection specific NLS formatters
        NLSProvider.setNLSSupplier(new INLSSupplier() {
            @Override
            public DefaultNLSProvider getNLSProvider(Connection connection) {
                // Passes an empty name with the live connection; the NLS provider comes from the
                // type details found for that connection.
                return ConnectionTypeDetails.getTypeDetails("",connection).getNLSProvider(connection);
            }
            @Override
            public DefaultNLSProvider getNLSProvider(String connName) {
                Connection conn = null;
                try {
                    // If the named connection cannot be obtained, the exception is logged and the
                    // type details are looked up with a null connection.
                    conn = Connections.getInstance().getConnection(connName);
                } catch (DBException e) {
                    Logger.warn(RaptorDBAddin.class, e.getStackTrace()[0].toString(), e);
                }
                return ConnectionTypeDetails.getTypeDetails("", conn).getNLSProvider(conn);
            }
        });

        // register DDLHandlers
        DDLRegisterSD.registerHandlers();

        // The basic formats are registered before the spreadsheet formatters, and T2Formatter is
        // then removed by passing a new instance to unregisterFormater.
        FormatRegistry.registerBasics();
        FormatRegistry.registerFormater(new ExcelFormatter());
        FormatRegistry.registerFormater(new ExcelXFormatter());
        FormatRegistry.registerFormater(new XLSXFormatter());
        // Unregister T2Formatter
        FormatRegistry.unregisterFormater(new T2Formatter()); 
        // store query results max rows into the ResultSetFormatter
        ResultSetFormatter.setMaxRows(backingStorage.getInt("MAXSCRIPTROWS"));
        // register JTable xml saving
        ExportServicesRegistry.registerService(ExportServiceType.JTABLE,new XSJTable());
        ExtractSqlHandler.setHandler(new UIExtractSqlHandler());

        // Use the line terminator chosen in the IDE environment options
        String lineSep = System.getProperty("line.separator");
        // Maps the IDE line-terminator option to a separator: 1 gives CR LF, 2 gives LF and 3
        // gives CR. Any other value keeps the platform line.separator property, so option 2 on
        // Windows still yields "\n".
        int lineTerminatorType = ((EnvironOptions)Ide.getSettings().getData("environment-options")).getLineTerminator();
        if (lineTerminatorType == 1)
           lineSep = "\r\n";
        else if (lineTerminatorType == 3)
           lineSep = "\r";
        else if (lineTerminatorType == 2)
           lineSep = "\n";
        
        FormatRegistry.setLineTerminator(lineSep);

        DataReaderRegistry.registerReader(new XLSReader());
        DataReaderRegistry.registerReader(new XLSXReader());
        ImportGenRegisterSD.registerHandlers();
        // Sets the JVM-wide HTTP user agent to the one the update manager builds for its master
        // server URL.
        System.setProperty("http.agent", UpdateManager.getInstance().getUserAgent(UpdateManager.getInstance().getMasterServerURL(), true));
    }


    /**
     * Only in stand-alone runs, loads the saved SQL format options and copies them into the editor
     * properties. Indent size and tab size both take identSpaces, and use-tabs takes useTab. The
     * map values are cast to Integer and Boolean, so they must hold those types.
     */
    private void initializeFormatter(DBConfig backingStorage) {
        if (RaptorExtensionConstants.isStandAlone()) {
            // Load the user specific format options
            FormatSQLOptionsPanel.loadOptions();
            Format format = CustomFormat.getInstance();
            EditorProperties.getProperties().putIntegerProperty("indent-size", (Integer) format.options.get("identSpaces"));
            EditorProperties.getProperties().putBooleanProperty("use-tabs", (Boolean) format.options.get("useTab"));
            EditorProperties.getProperties().putIntegerProperty("tab-size", (Integer) format.options.get("identSpaces"));
        }
    }

    // Turn off automatic expansion of tree nodes.
    private void initNavigator() {
        Ide.getIdeProperties().setProperty("TreeAutoExpander.Enabled", Boolean.toString(false));
    }
    
    /**
     * Reads a classpath resource of key=value lines and registers each key as a connection type
     * with the panel class named by its value. Blank lines are skipped. A non-blank line without
     * '=' throws a RuntimeException naming its 1-based line, and keys on earlier lines stay
     * registered. The value is everything after the first '=', so "TYPE=a.b=c" gives "a.b=c". Read
     * failures are logged.
     */
    public static void registerConnectionPanel(String fileName) {
        ClassLoader cl = RaptorDBAddin.class.getClassLoader();
        URL url = cl.getResource(fileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(url.openStream()));
            String line;
            int linenum = 0;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Counted before the blank-line check so that reported line numbers include blank
                // lines.
                linenum++;
                if (line.length() <= 0)
                    continue;
                int equalsIndex = line.indexOf('=');
                if (equalsIndex < 0) {
                    throw new RuntimeException("Invalid INI file format at line " + linenum + " -- Expected key=value found " + line);
                }
                String key = line.substring(0, equalsIndex).trim();
                String cp = line.substring(equalsIndex + 1, line.length()).trim();
                @SuppressWarnings({ "rawtypes", "unchecked" })
                Class<? extends IConnectionPanel> panelClass = null;
                try {
                    // A missing class is only logged, which leaves panelClass null for the
                    // registration below; asSubclass throws an unchecked ClassCastException if the
                    // class does not implement IConnectionPanel.
                    panelClass = Class.forName(cp).asSubclass(IConnectionPanel.class);
                } catch (ClassNotFoundException e1) {
                    Logger.warn(RaptorDBAddin.class, e1.getStackTrace()[0].toString(), e1);
                }
                ConnectionTypeRegistry.registerConnectionType(key, panelClass, null);
            }
        } catch (IOException e) {
            Logger.warn(RaptorDBAddin.class, e.getStackTrace()[0].toString(), e);
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException ignore) {
                Logger.warn(RaptorDBAddin.class, ignore.getStackTrace()[0].toString(), ignore);
            }
        }
    }

    /**
     * Stores a single opener; a later call replaces the earlier one, and getSqlOpener returns null
     * until the first call.
     */
    public static synchronized void registerSqlOpener(ISQLEditor sqlEditor) {
        m_iSqlEditor = sqlEditor;
    }
    
    public static ISQLEditor getSqlOpener() {
        return m_iSqlEditor;
    }

    /**
     * Records the requested value in every case, and returns true only to the caller that finds no
     * task working, which then starts the task.
     */
    private static synchronized boolean claimAutoCommitTask(boolean autoCommit) {
        m_autoCommitValue = autoCommit;
        if (m_autoCommitWorking)
            return false;
        m_autoCommitWorking = true;
        return true;
    }

    /**
     * Called by the task after each pass. If the applied value still matches the latest request,
     * it clears the working flag and returns true; otherwise it returns false, so the task runs
     * another pass with the newer value.
     */
    private static synchronized boolean autoCommitSettled(boolean applied) {
        if (applied != m_autoCommitValue)
            return false;
        m_autoCommitWorking = false;
        return true;
    }

    /**
     * Used when the task leaves its loop through an exception, so a later setAutoCommit can still
     * start a new task.
     */
    private static synchronized void clearAutoCommitWorking() {
        m_autoCommitWorking = false;
    }
    
    /**
     * Sets auto commit on all open connections in a background task.
     * @param autoCommit new auto commit setting.
     */
    public static void setAutoCommit(final boolean autoCommit) {
        // While a previous task is running, it applies this latest setting instead of a new task starting.
        if (claimAutoCommitTask(autoCommit)) {
            RaptorTask t = new RaptorTask<Void>(Messages.getString("RaptorDBAddin.0"), true, IRaptorTaskRunMode.TASKVIEWER) { //$NON-NLS-1$
                @Override
                protected Void doWork() throws TaskException {
                    boolean settled = false;
                    try {
                    while (!settled) {
                    // Example: setAutoCommit(true) starts the task, and while it runs
                    // setAutoCommit(false) only stores false. After the pass,
                    // autoCommitSettled(true) sees false and returns false, so a second pass
                    // applies false and then settles.
                    boolean value = m_autoCommitValue;

                    // The factory default is set to the same value before the open connections are
                    // updated.
                    OracleDatabaseFactory.setDefaultAutocommit(value);
                    Connections connMap = Connections.getInstance();
                    for (String connName : connMap.getConnNames()) {
                        try {
                            if (connMap.isConnectionOpen(connName)) {
                                Connection conn = connMap.getConnection(connName);

                                ConnectionTypeDetails details = ConnectionTypeDetails.getTypeDetails(connName, conn);

                                // Connections with missing type details, or whose type reports no
                                // auto-commit support, are left unchanged.
                                if (details != null && details.isSupportsAutocommit()) {
                                    // reset the row prefetch to the configured array fetch size
                                    if (Connections.getInstance().isOracle(connName)) {
                                        // For Oracle connections, the default row prefetch is
                                        // reset to the ARRAYFETCHSIZE preference whenever the
                                        // connection is visited.
                                        int prefetch = ((OracleConnection) conn).getDefaultRowPrefetch();
                                        int arrayFetchSize = DBConfig.getInstance().getInt("ARRAYFETCHSIZE"); 
                                        if (prefetch != arrayFetchSize)
                                            ((OracleConnection) conn).setDefaultRowPrefetch(DBConfig.getInstance().getInt("ARRAYFETCHSIZE"));
                                    }
                                    // setAutoCommit is called only when the current value differs.
                                    if (conn.getAutoCommit() != value)
                                        conn.setAutoCommit(value);
                                }
                            }
                        } catch (Exception e) {
                            // log failures on individual connections and carry on
                            Logger.warn(RaptorDBAddin.class, e.getStackTrace()[0].toString(), e);
                        }
                    }

                    // Cleared, once the latest setting is applied, so that the next setAutoCommit call can start a new task.
                    settled = autoCommitSettled(value);
                    }
                    } finally {
                        // settled stays false only when an exception left the loop, and the
                        // working flag is then released here.
                        if (!settled)
                            clearAutoCommitWorking();
                    }
                    return null;
                }
            };
            t.setCancellable(false);
            RaptorTaskManager.getInstance().addTask(t);
        }

    }
}
