/*
 * Drives the last page of the import wizard. On entry, a modal background task resolves the source
 * and target connections, looks up the workspace id and parsing schema, and validates the alias
 * and application id, passing values through the shared varsForTask map. A task listener then
 * rebuilds the panel on the Swing thread. It shows either a back-or-cancel message or, on success,
 * copies the target connection, user, id and offset into fields and the wizard context and calls
 * init. init writes the script copy to a temp file and lists the settings as label/value rows.
 * Moving forward runs that file in a progress dialog, and onEntry must come first because init and
 * onExit read the state it sets.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.bali.ewt.wizard.WizardDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.progress.DelayedProgressRunnable;
import oracle.dbtools.raptor.controls.progress.IDelayedProgressRunnable;
import oracle.dbtools.raptor.newscriptrunner.ScriptExecutor;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.scriptrunner.utils.OutputRedirector;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

/*
 * Final wizard panel: validates the target application id and alias,
 * prepares the substituted import script and runs it when the user
 * moves forward.
 */
public class ApexImportFinalPanel extends DefaultTraversablePanel {
    /**
     * Keyed on ApexImporter's class name, so records from this panel go to the same logger as that
     * class.
     */
    private static final Logger LOGGER = Logger.getLogger(ApexImporter.class.getName());

    /**
     * Wizard context saved on entry; init and validateAlias read their inputs from it.
     */
    private TraversableContext _dataCtx;
    
    /**
     * Path of the source script, read from "FILENAME"; init copies it into _fileTo.
     */
    private String _filename;
    /**
     * Rebuilt on every onEntry; addPair moves it down one row per call.
     */
    private GridBagConstraints _gbc;
    /**
     * Temp script written by init and executed by onExit; deleted only when the JVM exits.
     */
    private File _fileTo;
    /**
     * Target connection set only after the entry task succeeds; onExit runs the script on it.
     */
    private Connection _toConn;
    /**
     * Reset on each entry and set after a clean run, so a later forward exit passes instead of
     * running the script again.
     */
    private boolean _finished = false;
   
    /**
     * Executor of the current run, replaced on each run call and read by the progress runner for
     * errors and cancel.
     */
    private  ScriptExecutor _sr;
    
    private int _availId;
    /**
     * Parsing schema found by the entry task; init uses it as p_owner and in the summary.
     */
    private String _username;
    

    public ApexImportFinalPanel() {
        this.setLayout(new GridBagLayout());
        this.setDefaultTitle(ApexImportArb.getString("FINISH_TITLE"));
    }
    
    /**
     * Adds one row: gridy is bumped first, so the first row lands at y=1 because onEntry starts it
     * at 0. The label goes in column 0 and the value in column 1. A String value is wrapped in a
     * JLabel, and any other value must be a Component or the cast fails.
     */
    public void addPair(String label, Object value){
        _gbc.gridy++;
        
        this.add(new JLabel(label), _gbc);
        _gbc.gridx++;
        if (value instanceof String) {
            this.add(new JLabel(value.toString()), _gbc);
        }else {
            this.add((Component) value, _gbc);
        }
        // Puts the next row back in the first column with single-cell width.
        _gbc.gridwidth = 1;
        _gbc.gridx = 0;
    }
    

    @Override
    public void onEntry(TraversableContext dataContext) {
        // Cleared so that coming back to this page after Back lets the next forward move run the
        // script again.
        _finished = false;
        _gbc = new GridBagConstraints(
                                        0,0,1,1,0,0,
                                        GridBagConstraints.NORTHWEST,
                                        GridBagConstraints.HORIZONTAL,
                                        new Insets(2, 1, 2, 0),
                                        0,
                                        0);
        DBObject d = (DBObject) ((Context)dataContext.get("CONTEXT")).getProperty("DB_OBJECT");
        
        _dataCtx = dataContext;
        _filename = (String)dataContext.get("FILENAME");
        // Every wizard button stays off until the listener below decides what the user may do
        // next.
        dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
        
        final TraversableContext localDataContext = dataContext;
        // Shared between the background task and its listener: the task reads the inputs copied
        // here and writes APEX_TOCONN, APEX_FROMCONN, APEX_USERNAME, p_id and offset back for the
        // listener.
        final Map<String,Object> varsForTask = new HashMap<String,Object>();
        DBObject d2 = (DBObject) ((Context)localDataContext.get("CONTEXT")).getProperty("DB_OBJECT");
        varsForTask.put("APEX_DBO",d2);
        varsForTask.put("connection", dataContext.get("connection"));
        
        varsForTask.put("SEL", dataContext.get("SEL"));
        
        varsForTask.put("p_id", (String)dataContext.get("p_id"));
        varsForTask.put("p_alias", dataContext.get("p_alias"));
        varsForTask.put("sgid", (String)dataContext.get("sgid"));
        varsForTask.put("ISOVERWRITE", dataContext.get("ISOVERWRITE"));
        varsForTask.put("p_id",dataContext.get("p_id"));
        varsForTask.put("offset", dataContext.get("offset"));
        varsForTask.put("APEX_USERNAME", _username);
        // The task reports this name through getConnectionName.
        varsForTask.put("APEX_LOCKCONNNAME", d2.getConnectionName());
        
        
        
        // doWork never assigns its return value, so the result is always null; finishing without
        // an exception is the signal, and the real outputs travel in varsForTask.
        DatabaseQueryTask<String> raptorTask = new DatabaseQueryTask<String>(ApexImportArb.getString("ID_TITLE"), IRaptorTaskRunMode.MODAL, false, true) {
            
            private String connName = (String) varsForTask.get("APEX_LOCKCONNNAME");
           
            @Override
            protected String doWork() throws TaskException {
                
                String untrapped_val = null;
                try {
                    Connection fromConn = null;
                    Connection toConn = null;
        
                    DBObject d2 =(DBObject) varsForTask.get("APEX_DBO");
                    // fromConn is fetched only while the named connection is locked; if the lock
                    // is refused, fromConn stays null.
                    Connection m_conn = Connections.getInstance().getConnection(d2.getConnectionName());
                    if (Connections.getInstance().lock(m_conn)) {
                        try {
                            fromConn = d2.getConnection();     
                            
                        } finally {
                            Connections.getInstance().unlock(m_conn);
                        }
                    }
        // With no separate target connection chosen, the import goes into the source connection.
        if (varsForTask.get("connection") == null) {
            toConn = fromConn;
            } else {
            try {            
                // A lookup failure here is logged and rethrown, so the outer catch turns it into a
                // TaskException and taskFailed runs.
                toConn = Connections.getInstance().getConnection((String)varsForTask.get("connection"));
            
            } catch (oracle.javatools.db.DBException e) {
                   Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                                 e.getStackTrace()[0].toString(), e);
                   throw e;
            }
            
        }
        
            
        String selection = (String)dataContext.get("SEL");
        // For an auto id, p_id becomes "AUTO" and offset a random whole number from 0 to 10^10.
        // For example, Math.random() of 0.1234567890123 gives offset 1234567890, a Long that init
        // later converts with toString.
        if (selection.equals(ApexImportArb.getString("AUTO_NEW_ID"))) {
            varsForTask.put("p_id","AUTO");
            varsForTask.put("offset",Math.round(Math.random()*(Math.pow(10,10))));
            
            
        }
	     
        
            // The workspace id is found by workspace_name on the target connection and stored as
            // "sgid" in the wizard context, where init reads it for substitution.
            List<String> args = new ArrayList<String>();
        args.add((String)dataContext.get("workspace_name"));
        String ret =  DBUtil.getInstance(toConn).
                          executeReturnOneCol("select workspace_id from "+
                                              " apex_workspace_schemas ws where workspace_name = :WORKSPACE_NAME",args);
        dataContext.put("sgid",ret);
        
             
        
        
            // now do switch to _Toconn
            if (localDataContext.get("connection") != null) {
            
                // A failed lookup here is only logged; toConn keeps the value chosen above.
                try {            
                    toConn = Connections.getInstance().getConnection((String)localDataContext.get("connection"));
                    
                } catch (oracle.javatools.db.DBException e) {
                    Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                                  e.getStackTrace()[0].toString(), e);
                }
            
                }
        // Cleared first so that, if the lock below is refused, the listener receives a null user
        // rather than an older one.
        varsForTask.put("APEX_USERNAME", null);
        if (Connections.getInstance().lock(toConn)) {
            try {
                
                String offset_x = null;
                String user = null;
                // Without a separate target, the user is the browsed object's schema; otherwise
                // the target session is asked for its USER.
                if (varsForTask.get("connection") == null) {
                              
                    user = d2.getSchemaName();
                    
                      } else{
                        
                        user = DBUtil.getInstance(toConn).executeReturnOneCol("select USER from dual");   
                        
                    }
                
                
                // A missing user is only logged; the import continues with an empty p_owner.
                if ((user == null) || (user == "")) {
                    
                    Logger.getLogger(ApexImportFinalPanel.class.getName()).log(Level.SEVERE,
                                                                                          "Schema name not found");
                }
                
                varsForTask.put("APEX_USERNAME", user);
                
            } finally {
                Connections.getInstance().unlock(toConn);
            }
            
        }
        
        
        // Alias and id failures are thrown as TraversalException, wrapped by the catch below into
        // a TaskException, and shown by taskFailed when the cause chain unwraps to it.
        if(!validateAlias(toConn,(String)varsForTask.get("p_id"), (String)varsForTask.get("p_alias"))){
            throw new TraversalException(ApexImportArb.getString("ALIAS_IN_USE"));
        }else{
           
            // An explicit id must parse as a long, so "100a" is rejected with INVALID_ID before
            // the database is asked.
            if (!selection.equals(ApexImportArb.getString("AUTO_NEW_ID"))){
                String fld = (String)varsForTask.get("p_id");
                try {
                                      
                    Long.parseLong(fld);
                } catch (Exception e) {
                    throw new TraversalException(ApexImportArb.getString("INVALID_ID"));
                }
                // checkAvail result -1 means the id cannot be used. Result 1 is accepted only if
                // overwrite was ticked, and any other value passes.
                int val = validateIdNoUI(toConn,Long.parseLong((String)varsForTask.get("sgid")),Long.parseLong(fld));
                
                
                if (val == -1) {
                    throw new TraversalException(ApexImportArb.getString("INVALID_ID"));
                    
                } else if (val == 1 && ! (Boolean)varsForTask.get("ISOVERWRITE")) {
                    throw new TraversalException(ApexImportArb.getString("OVERWRITE_MUST_BE_CHECKED"));
                        
                    
                }
                
            }
        }   
                // Both connections are left for the success path of the listener.
                varsForTask.put("APEX_TOCONN",toConn);
                varsForTask.put("APEX_FROMCONN",fromConn);
                
                } catch (Exception e) {
                    throw new TaskException(e);
            } 
            
            
                    return untrapped_val;
            }

            // The task reports its title string as its query text.
            public String getQuery() {
                return ApexImportArb.getString("ID_TITLE");
            }
           
            @Override
            public String getConnectionName() {
                return connName;
            }
            
            
        };
        
        // Each outcome funnels into do_cleanup, which rebuilds the panel on the Swing thread.
        raptorTask.getDescriptor().addListener(new RaptorTaskAdapter() {
            /**
             * Start processing after the task has been run
             * @param evt
             */
            @Override
            public void taskFinished(RaptorTaskEvent evt) {
                // Success path; the one-argument overload fetches the task result before cleanup.
                do_cleanup(false);
                                
            }
            
            @Override
            public void taskCancelled(RaptorTaskEvent evt) {
                // A cancel shows the cancel message and leaves every button disabled.
                do_cleanup(true, false, null);
            }
            
            
            @Override
            public void taskFailed(RaptorTaskEvent evt) {
                // Walks down DBException causes while the cause is an Exception. For example, a
                // DBException wrapping a TraversalException ends at the TraversalException; a null
                // or Error cause stops the walk.
                Throwable t = evt.getThrowable();
                while (t instanceof DBException) {
                    Throwable cause = t.getCause(); // drill down to the underlying exception
                    if (!(cause instanceof Exception)){
                        break;
                    }
                    t = cause;
                }
                final Throwable t2 = t;
                // Validation messages appear as a dialog on the event thread, and any other error
                // goes to the generic handler.
                if (t2 instanceof TraversalException) {
                    Runnable r = new Runnable() {
                        @Override public void run() {
                            ((TraversalException)t2).showMessageDialog(ApexImportFinalPanel.this);
                        }
                        
                    };
                    if (!SwingUtilities.isEventDispatchThread()) { 
                        SwingUtilities.invokeLater(r);
                    } else {
                        r.run();
                    }
                } else {
                    // display error dialog
                    ExceptionHandler.handleException((Exception)t);
                }

                
                 // Sets up the failed-state panel after the error has been reported.
                 do_cleanup(false,true, null); 
            }

            // Reads the task result, which is always null here, and passes it on as val.
            private void do_cleanup(final boolean cancelled) {
                
                try {
                    do_cleanup(cancelled, false, raptorTask.getResult());
                } catch (InterruptedException e) {
                    ExceptionHandler.handleException(e);
                    
                } catch (ExecutionException e) {
                    ExceptionHandler.handleException(e);
                }
            }
            // Posts the panel rebuild to the event thread. A failure offers Back via the first
            // enabled button, a cancel enables nothing, and success copies the task outputs back
            // and builds the summary.
            private void do_cleanup(final boolean cancelled, final boolean failed, final String val) {
                
                
                SwingUtilities.invokeLater(new Runnable() {
                    @Override public void run() {
                        try {
                            if (cancelled || failed) {
                                
                                                         
                                if (failed) {
                                    ApexImportFinalPanel.this.removeAll();
                                    ApexImportFinalPanel.this.setLayout(new GridBagLayout());
                                    localDataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
                                    ApexImportFinalPanel.this.add(new JLabel(ApexImportArb.getString("BACK_OR_CANCEL_LABEL")));
                                                                        
                                }else{                          
                                    
                                    ApexImportFinalPanel.this.removeAll();
                                    ApexImportFinalPanel.this.setLayout(new GridBagLayout());
                                    ApexImportFinalPanel.this.add(new JLabel(ApexImportArb.getString("CANCEL_LABEL")));
                                }    
                            }else {
                              
                                ApexImportFinalPanel.this._toConn = (Connection)varsForTask.get("APEX_TOCONN");
                                ApexImportFinalPanel.this._username = (String)varsForTask.get("APEX_USERNAME");

                                // p_id and offset are copied back because the task may have
                                // replaced them with "AUTO" and a random offset, and init reads
                                // them from the context.
                                localDataContext.put("p_id", varsForTask.get("p_id"));
                                localDataContext.put("offset", varsForTask.get("offset"));
                                
                                
                                // Enables the first two buttons so the user can move forward and
                                // trigger onExit.
                                localDataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
                                ApexImportFinalPanel.this.onEntryAfterTask(localDataContext);
                            }
                            ApexImportFinalPanel.this.revalidate();
                            ApexImportFinalPanel.this.repaint();
                        } catch (Exception e) {
                            // ignore
                        }
                    }
                });
            }
        });
        
        dataContext.getWizardCallbacks().wizardEnableButtons(false, false, false);
                
        // Queues the task; nothing else in onEntry waits for it, so the panel stays blank until
        // the listener runs.
        RaptorTaskManager.getInstance().addTask(raptorTask);
        
        
    }
    
    
    /**
     * Clears any earlier content, such as a message label, before init adds the summary rows.
     */
    public void onEntryAfterTask(TraversableContext dataContext) {
        this.removeAll();
        this.setLayout(new GridBagLayout());
        init();
        revalidate();
        repaint();
    }
    
    
    
    /**
     * The substitution map keys come from the wizard context. offset must be non-null because
     * toString is called on it, and SCRIPT.RUN becomes "TRUE" only when that context entry is
     * Boolean true, with missing or false giving "FALSE".
     */
    public void init(){
        
        Map<String,String> substitutions = new HashMap<String,String>();
        
        substitutions.put("p_alias",(String) _dataCtx.get("p_alias"));
        substitutions.put("p_build_status",(String) _dataCtx.get("p_build_status"));
        substitutions.put("p_id", (String) _dataCtx.get("p_id"));
        substitutions.put("p_name", (String) _dataCtx.get("p_name"));
        substitutions.put("offset", _dataCtx.get("offset").toString());
        substitutions.put("sgid", (String) _dataCtx.get("sgid"));
        if (_dataCtx.get("SCRIPT.RUN") != null) {
            
            if ((Boolean)_dataCtx.get("SCRIPT.RUN")) {
                substitutions.put("SCRIPT.RUN", "TRUE"); 
            } else {
                substitutions.put("SCRIPT.RUN", "FALSE");
            }
        } else {
            substitutions.put("SCRIPT.RUN", "FALSE");
        }
        substitutions.put("p_owner",_username);
        File from = null;
        try {
            from = new File(this._filename);
            // Creates an "apex*.sql" file in the default temp directory to hold the prepared
            // script.
            this._fileTo = File.createTempFile("apex",".sql");
        } catch (IOException eio) {
            ExceptionHandler.handleException(eio);
            
        }
        // The source file, the temp target, the map and the context's SCRIPT.ENCODING are passed
        // together to ApexImporter.processFile.
        ApexImporter.processFile(from, this._fileTo, substitutions,(String) _dataCtx.get("SCRIPT.ENCODING"));
        
        
        // Connection and workspace rows appear only when a separate target connection was chosen.
        if (_dataCtx.get("connection") != null) {
            addPair(ApexImportArb.getString("CONN_PROMPT"), Connections.getConnectionName((String)_dataCtx.get("connection")));
        }
        addPair(ApexImportArb.getString("PARSE_AS"),_username);
        if (_dataCtx.get("connection") != null) {
            addPair(ApexImportArb.getString("WORKSPACE_PROMPT"), _dataCtx.get("workspace_name"));
        }
        addPair(ApexImportArb.getString("NEW_ID"), _dataCtx.get("p_id"));
        addPair(ApexImportArb.getString("APP_NAME"), _dataCtx.get("p_name"));
        addPair(ApexImportArb.getString("ALIAS_NAME"), _dataCtx.get("p_alias"));
        addPair(ApexImportArb.getString("RUN_OPTIONS"),_dataCtx.get("p_build_status"));
        // Shows the temp script's full path so the user can inspect it before moving on.
        addPair(ApexImportArb.getString("REVIEW_FILE"),this._fileTo.getAbsolutePath());
        
        
    }
    
    /**
     * runFileInDialog only schedules the run and returns at once, so the forward move is always
     * vetoed here. On a clean run the runner sets _finished and closes the wizard dialog itself,
     * while backward moves always pass.
     */
    @Override
    public void onExit(TraversableContext dataContext) throws TraversalException {
        
        // direction 1 is forward traversal
        if (!this._finished && dataContext.getDirection() == 1) {
            runFileInDialog(dataContext, this._fileTo, this._toConn, ApexImportArb.getString("COMPLETE_TITLE"),ApexImportArb.getString("COMPLETE"));
            // cancel the traversal, don't move to the next panel
            throw new TraversalException(null);
        }
        // allow the traversal to move to the next panel
        
    }
    
    /**
     * Output goes to a read-only editor pane inside a cancellable progress dialog. The runner
     * blocks in doWork until the script ends, checks for errors, and on success closes the wizard
     * stored under "WIZ" and shows the completion message.
     */
    public void runFileInDialog(final TraversableContext ctx, final File runMe, final Connection runConn, final String completedTitle, 
            final String completedMsg) {
        final BasicEditorPane codeArea = EditorFactory.createIdeEditorPane();
        final DelayedProgressRunnable dpr = new DelayedProgressRunnable(ApexImportArb.get("IMPORTING"), null, 500, null, codeArea);
        codeArea.setText(ApexImportArb.get("IMPORTING_MSG"));
        codeArea.setEditable(false);
        final IDelayedProgressRunnable runner = new IDelayedProgressRunnable() {
            private boolean _isCanceled = false;
            
            @Override public void cancel() {
                // Interrupts the running executor and remembers the cancel so finish can roll
                // back.
                ApexImportFinalPanel.this._sr.interrupt();
                this._isCanceled = true;
            }

            @Override public Object doWork() {
                Object res = null;
                List<String> args = new ArrayList<String>();
                // The "@" prefix makes the executor run the file's contents as a script.
                String run_cmd_line = "@"+runMe.getAbsolutePath();   
                ApexImportFinalPanel.this.run(codeArea, run_cmd_line, runConn,dpr);
                // A missing "sqldev.error" property counts as no error.
                Boolean isError = ApexImportFinalPanel.this._sr.getScriptRunnerContext().getProperty("sqldev.error") == null? false : 
                    (Boolean)_sr.getScriptRunnerContext().getProperty("sqldev.error");
                // An exit command in the script or a flagged error leaves the dialog open with the
                // output marked as failed.
                if (ApexImportFinalPanel.this._sr.getScriptRunnerContext().getExited() || isError ) {
                    ScriptUtils.showError(codeArea);
                
                } else {                
                    if (completedTitle != null && completedMsg != null) {
                        // Set before the wizard is closed, so any later forward exit no longer
                        // starts another run.
                        ApexImportFinalPanel.this._finished = true;                
                        SwingUtilities.invokeLater(new Runnable() {
                            @Override public void run() {
                                WizardDialog d = (WizardDialog)ctx.get("WIZ");
                                if (d != null) {
                                    d.setVisible(false);
                                    d.dispose();
                                }
                            }
                        });
                        MessageDialog.information(Ide.getMainWindow(),completedMsg,completedTitle,null);
                    }
                }
                return res;
            }
            
            @Override
            public void finish(Object res) {
                // The temp script is kept until the JVM exits, in both the success and cancel
                // cases.
                runMe.deleteOnExit();
                if (this._isCanceled) {
                    try {
                       // A cancelled run has its uncommitted changes on the target connection
                       // rolled back.
                       runConn.rollback();
                    } catch (SQLException e) {
                       LOGGER.severe(Messages.getString("ApexImportFinalPanel.13"));
                    }
                }
            }
            
            @Override 
            public void preWork(){
                // empty method
            }
        };
        
        // The progress dialog is configured and started on the event thread.
        SwingUtilities.invokeLater(new Runnable() {
            @Override public void run() {
                dpr.setRunnable(runner);
                dpr.setCancellable(true);
                dpr.start();
            }
        });
    }
    
    
    /**
     * Returns ApexImporter.checkAvail's code unchanged; the entry task treats -1 as invalid and 1
     * as needing overwrite.
     */
    public int validateIdNoUI(Connection toConn,Long sgid,Long p_id) {
        return ApexImporter.checkAvail(toConn,sgid,p_id);
        
    }
    
    
    
    
    /**
     * Creates a fresh executor and blocks the calling thread until the script finishes. Output
     * flows from the executor through a piped stream to a reader thread that fills the editor
     * document and progress panel.
     */
    private void run(BasicEditorPane codeArea,String to_run, Connection toConn,DelayedProgressRunnable dpr)  {
        
        
        _sr = new ScriptExecutor(to_run, toConn);
        codeArea.setEditable(true);
        _sr.setScriptRunnerContext(new ScriptRunnerContext());
        
        // use '^' as the substitution char, with substitution and scan turned off
        _sr.getScriptRunnerContext().setSubstitutionChar('^');
        // With substitution and scanning off, text such as '&' in the script is sent as written.
        _sr.getScriptRunnerContext().setSubstitutionOn(false);
        _sr.getScriptRunnerContext().setScanOn(false);
        _sr.getScriptRunnerContext().setEncoding("UTF-8");
        
        PipedInputStream in = new PipedInputStream();
        
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream
                (new PipedOutputStream(in));
        } catch (IOException ioe) {
            LOGGER.throwing(ScriptUtils.class.getName(), Messages.getString("ApexImportFinalPanel.14"), ioe);
        }
        _sr.setOut(out);
        
        // The reader starts right after the executor; a PipedInputStream has a fixed buffer, so
        // without a reader draining it the executor's writes would block once it fills.
        _sr.start();
        OutputRedirector outputReader = new OutputRedirector(in, codeArea.getDocument(), codeArea);
        outputReader.setName("Script output reader");
        outputReader.setProgressPanel(dpr.getProgressPanel());
        outputReader.start();

        codeArea.setEditable(false);
      
        // Polls every 500 ms until the executor thread ends, ignoring interrupts, so doWork sees
        // the final context state.
        while( _sr.isAlive() ) {
            try {
                Thread.sleep(500);
            } catch ( InterruptedException ex ) {
                // ignore...

            }
        }
    
    
        
    }
    
    
    
    /**
     * Counts applications in the workspace that use the alias, binding ALIAS, WORKSPACE_NAME and
     * APPID in list order.
     */
    private boolean validateAlias(Connection toConn, String p_id,String alias){
        boolean valid= true;
        String available = "";
        List<String> platform_id = new ArrayList<String>();
        platform_id.add(alias);
        platform_id.add((String) _dataCtx.get("workspace_name"));
        // For "AUTO" every application with the alias counts. For an explicit id, that id is
        // excluded so the app being overwritten does not block its own alias.
        if (p_id.equals("AUTO")){
            available = DBUtil.getInstance(toConn).executeReturnOneCol("select count(1) from  apex_Applications where alias = :ALIAS and workspace = :WORKSPACE_NAME",platform_id);
        }else{
            platform_id.add(p_id);
            available = DBUtil.getInstance(toConn).executeReturnOneCol("select count(1) from  apex_Applications where alias = :ALIAS and workspace = :WORKSPACE_NAME and application_id <> :APPID",platform_id);
        }
        
        // Only a count of exactly "1" marks the alias as taken. For example, if app 200 uses alias
        // HR, importing as 100 gives 1 and fails, while importing as 200 excludes it, gives 0 and
        // passes.
        if (available.equals("1")){
            
            valid = false;
        }
        
        return valid;
        
    }

}
