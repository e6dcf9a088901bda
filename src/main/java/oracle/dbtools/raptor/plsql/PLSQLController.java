/*
 * Handles PL/SQL actions in the IDE: compiling a PlSqlNode under chosen session debug settings,
 * running or debugging a node or the anonymous block under the caret, jumping between package spec
 * and body, and toggling read-only and pinning. Enabling is decided in jobs queued on the Swing
 * event thread. For a SqlNode editor, updateAction parses the text and stores the block under the
 * caret in the selection field, which handleEvent later passes to the PL/SQL starter. Compiling
 * calls setDebug before save and restoreDebug after it, and the two share the saved optimize level
 * in tmpDebug, so they must stay paired.
 */
package oracle.dbtools.raptor.plsql;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.parser.plsql.IdentifiersDb;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.StackParser;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.impl.DatabaseSourceNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.runner.DBStarterFactory;
import oracle.dbtools.raptor.runner.PlSqlRunnerPanel;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.CodeEditor;
import oracle.ide.controller.AsynchronousController;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.WaitCursor;
import oracle.ide.db.model.SqlNode;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.Project;
import oracle.ide.runner.Debugger;
import oracle.ide.runner.RunProcess;
import oracle.ide.view.View;
import oracle.javatools.buffer.ExpiredTextBufferException;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.jdeveloper.runner.JRunProcess;
import oracle.jdeveloper.runner.RunConfiguration;
import oracle.jdeveloper.runner.RunConfigurations;
import oracle.jdeveloper.runner.RunningProcess;
import oracle.jdevimpl.runner.debug.DebuggingProcess;
import oracle.jdevimpl.runner.run.JRunner;

public class PLSQLController extends AsynchronousController {
    private static final String MAKE_COMMAND_NAME = "PlSqlController.Make";
    private static final String COMPILE_DEBUG_COMMAND_NAME = "PlSqlController.CompileDebug";
    private static final String COMPILE_COMMAND_NAME = "PlSqlController.Compile";
    static Logger LOGGER = Logger.getLogger(PLSQLController.class.getName());
    private static final Object LOCK = new Object();

    public PLSQLController() {
    }

    /**
     * The route depends on the node type, and this method always returns true. The enabled state
     * is set later by the queued job in updateAction. Other node types leave the action as it is.
     */
    public boolean update(IdeAction action, Context context) {
        Node node = context.getNode();
        if (node instanceof PlSqlNode) {
            updateAction(action, (PlSqlNode)node);
        }else if (node instanceof SqlNode) {
        	updateAction(action, context);
        }
        return true;
    }

    /**
     * On the event dispatch thread the runnable runs at once; on any other thread it is queued.
     * The caller never waits for queued work.
     */
    private static void invoke(Runnable runnable) {
        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    public static final int COMPILE_COMMAND = Ide.findOrCreateCmdID("PlSqlController.Compile");
    public static final int COMPILE_DEBUG_COMMAND = Ide.findOrCreateCmdID("PlSqlController.CompileDebug");
    public static final int MAKE_COMMAND = Ide.findOrCreateCmdID("PlSqlController.Make");
    public static final int RUN_COMMAND = Ide.findOrCreateCmdID("PlSqlController.Run");
    public static final int DEBUG_COMMAND = Ide.findOrCreateCmdID("PlSqlController.Debug");
    public static final int GOTO_SPEC_BODY_COMMAND =
        Ide.findOrCreateCmdID("PlSqlController.GotoSpecBody");

    public static final int RO_EDITOR_CMD_ID = Ide.findOrCreateCmdID("PlSqlController.ReadOnly");
    public static final int PIN_EDITOR_CMD_ID = Ide.findOrCreateCmdID("PlSqlController.PinEditor");

    /**
     * Only a PlSqlNode is handled. The node is opened and marked dirty, then saved with session
     * settings chosen from the command. Every path returns true, including a missing connection
     * and a failed save.
     */
    @Handler(names = { MAKE_COMMAND_NAME, COMPILE_DEBUG_COMMAND_NAME, COMPILE_COMMAND_NAME })
    public boolean handleCompile(IdeAction action, final Context context,
                                 TaskInfo info) {
        Node node = context.getNode();
        if (node instanceof PlSqlNode) {
            final int commandId = action.getCommandId();
            final PlSqlNode plSqlNode = (PlSqlNode)node;
            WaitCursor wait = info.showWaitCursor();
            try {
                plSqlNode.ensureOpen();
                plSqlNode.markDirty(true);
                plSqlNode.invokedFromToolbar = true;
                final String conName =
                    plSqlNode.getConnectionName();
                // With no connection an error dialog is queued and nothing is saved.
                if (conName == null) {
                    invoke(new Runnable() {
                            public void run() {
                                MessageDialog.error(Ide.getMainWindow(),
                                                    Messages.getString("PLSQLController.noConnectionMsg"),
                                                    Messages.getString("PLSQLController.noConnectionTitle"),
                                                    null);
                            }
                        });
                    return true;
                }
                // setDebug(true) stores optimize level 1 and setDebug(false) stores level 2. The
                // null passed for Make keeps the configured level.
                if (commandId == COMPILE_DEBUG_COMMAND) {
                    setDebug(true, conName);
                } else if (commandId == COMPILE_COMMAND) {
                    setDebug(false, conName);
                } else {
                    setDebug(null, conName);
                }

                // Because restoreDebug runs in finally, the stored level and the session settings
                // are put back even when save throws.
                try {
                    plSqlNode.save();
                } finally {
                    restoreDebug(conName);
                }
            } catch (IOException e) {
                invoke(new Runnable() {
                        public void run() {
                            Ide.getStatusBar().setText(Messages.getString("PLSQLController.2") +
                                              e.getMessage());
                        }
                    });
                return true;
            } finally {
                wait.hide();
            }
            // This success message is reached only when save did not throw; an IOException returns
            // early with the error text on the status bar.
            invoke(new Runnable() {
                    public void run() {
                        Ide.getStatusBar().setText(Messages.getString("PLSQLController.0"));
                    }
                });
        }
        return true;
    }

    /**
     * The superclass handler is tried first. Run and Debug are queued on the event thread and
     * reported as handled at once. The read-only and pin commands return false when the view is
     * not a CodeEditor.
     */
    public boolean handleEvent(IdeAction action, final Context context) {
        if (super.handleEvent(action, context)) return true;

        boolean handled = false;

        final int cmdId = action.getCommandId();

        if (cmdId == RUN_COMMAND || cmdId == DEBUG_COMMAND) {
            final Node node = context.getNode();
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    TextBuffer textBuffer = null;
                    final boolean isPlSqlNode = node instanceof PlSqlNode;
                    // For a PlSqlNode, a runner dialog supplies a text buffer, and a null buffer
                    // skips the launch. For other nodes the launch goes ahead without a dialog.
                    if (isPlSqlNode) {
                        PlSqlRunnerPanel plsqlRunnerPanel =
                            cmdId == DEBUG_COMMAND ? new PlSqlRunnerPanel.PlSqlDebuggerPanel((PlSqlNode)node) : new PlSqlRunnerPanel((PlSqlNode)node);
                        textBuffer =
                                plsqlRunnerPanel.runDialog();
                        plsqlRunnerPanel.cleanup();
                    }

                    if (textBuffer != null || !isPlSqlNode) {
                        Project project = context.getProject();
                        if (project != null) {
                            // The project's default run configuration is put on the context before
                            // it is copied, so the new process picks it up.
                            RunConfiguration cfg = RunConfigurations.getRunConfigurationByName(project, RunConfiguration.getDefaultName());
                            if (cfg != null) context.setProperty("RunContext.RUN_CONFIGURATION", cfg);
                        }
                        Context copy = JRunner.prepareProcessContext(context, false);
                        if (textBuffer != null) {
                            copy.setProperty("PlSqlStarter.SQL", textBuffer.getString(0, textBuffer.getLength()));
                        }
                        // The anonymous override belongs only to the DebuggingProcess side of the
                        // conditional. For object type "PACKAGE BODY", t becomes "P" + "ackage
                        // body", which gives package "$Oracle.Package body.<schema>" and file
                        // "<object name>.pls".
                        JRunProcess p = cmdId == RUN_COMMAND ? new RunningProcess(copy) : new DebuggingProcess(copy)
                        {
                            @Override
                            protected String[] node_to_packageAndFile(Node n) {
                                if (n instanceof PlSqlNode){
                                    final PlSqlNode nn = (PlSqlNode) n;
                                    String t = nn.getObjectType();
                                    t = t.substring(0, 1).toUpperCase() + t.substring(1).toLowerCase();
                                    return new String[] {"$Oracle." + t + "." + nn.getSchemaName(), nn.getObjectName()+".pls"};
                                }
                                return super.node_to_packageAndFile(n);
                            }
                        };
                        RunConfiguration cfg = p.getRunConfiguration();

                        // For a URL that is not a database URL, compile-before-run is turned off
                        // and the target is derived: from the node's matching database URL for a
                        // PlSqlNode, or from the editor's connection name otherwise.
                        if (!DBURLFormatHelper.isDBURL(node.getURL())) {
                            cfg.setCompileBeforeRun(false);
                            if (node instanceof PlSqlNode) {
                                final PlSqlNode plSqlNode = (PlSqlNode)node;
                                cfg.setTargetURL(plSqlNode.matchingDbUrl());
                            } else {
                                try {
                                    // This path assumes the view is a DbEditor. Any exception from
                                    // the cast or the reflection is printed to stderr, and the
                                    // process still starts.
                                    String conName = ((DbEditor)context.getView()).getConnectionName();
                                    cfg.setTargetURL(DBURLFormatHelper.getURL("sqldev.nav", conName));
                                    // The process has no public way to set its starter
                                    Field st = RunProcess.class.getDeclaredField("starter");
                                    st.setAccessible(true);
                                    // The starter receives the selection field, which holds
                                    // whatever text the last updateAction(Context) pass stored.
                                    st.set(p, new DBStarterFactory.PlSqlStarter(p, selection, conName, context));
                                } catch (Exception e) {
                                    System.err.println(e);
                                }
                            }
                        } else {
                            cfg.setTargetURL(node.getURL());
                        }
                        p.start();
                    }
                }
            });
            handled = true;
        } else if (cmdId == GOTO_SPEC_BODY_COMMAND) {
            goToSpecBody(context.getNode());
            handled = true;
        } else if (cmdId == RO_EDITOR_CMD_ID) {
            final View view = context.getView();
            // When the view is a CodeEditor, the node is cast to PlSqlNode without a check.
            if (view != null && view instanceof CodeEditor) {
                Toolbar toolbar = ((CodeEditor) view).getToolbar();
                ((PlSqlNode)context.getNode()).toggleReadOnly();
                PLSQLEditorToolbar.refreshROIcon(action, context);
                View.updateToolbarActions(toolbar);
                return true;
            } else {
                return false;
            }
        } else if (cmdId == PIN_EDITOR_CMD_ID) {
            final View view = context.getView();
            if (view != null && view instanceof CodeEditor) {
                Toolbar toolbar = ((CodeEditor) view).getToolbar();
                PlSqlNode pinnedNode = (PlSqlNode)context.getNode();
                // Pinning is a toggle kept in PinningTracker, and the toolbar icon is refreshed
                // afterward to match.
                if (PinningTracker.isPinned(pinnedNode)) {
                    PinningTracker.unpinNode(pinnedNode);
                } else {
                    PinningTracker.pinNode(pinnedNode);
                }
                PLSQLEditorToolbar.refreshPinIcon(action, context);
                View.updateToolbarActions(toolbar);
                return true;
            } else {
                return false;
            }
        }

        return handled;
    }

    /**
     * Acts only on nodes with a database URL. objectType comes from DBObject, while the body type
     * comes from the DatabaseSourceNode's own type. If that type is neither PACKAGE nor TYPE,
     * nothing opens. For a PACKAGE BODY the enclosing URL is opened.
     */
    static void goToSpecBody(Node n) {
        DBObject nn = new DBObject((Element)n);
        String objectType = nn.getObjectType();
        if (DBURLFormatHelper.isDBURL(n.getURL())) {
            if ("PACKAGE".equals(objectType)) {
                URL url = n.getURL();
                String objectName = ((DatabaseSourceNode)n).getObjectName();
                String type = null;
                String nodeType = ((DatabaseSourceNode)n).getObjectType();
                if("PACKAGE".equals(nodeType)) {
                    type = "PACKAGE BODY";
                } else if("TYPE".equals(nodeType)) {
                    type = "TYPE BODY";
                }
                if(type != null){ //Otherwise nothing to do
                   url = DBURLFormatHelper.getEnclosedTypeURL(url, type);
                   IdentifierDefinitionLookup.goTo(DBURLFormatHelper.getURL(url, objectName), false);
                }
            } else if ("PACKAGE BODY".equals(objectType)) {
                IdentifierDefinitionLookup.goTo(DBURLFormatHelper.getEnclosingURL(n.getURL()), false);
            }
        }
    }

    /**
     * First writes tmpDebug back to the config, then reapplies the session settings from that
     * restored value. For example, if tmpDebug is 2, the session gets PLSQL_OPTIMIZE_LEVEL=2 and,
     * for a non-TimesTen connection of major version 11 or lower, PLSQL_DEBUG=false. If an
     * SQLException or DBException occurs, the method returns quietly after the config is already
     * restored.
     */
    private void restoreDebug(String connName) {
        DBConfig.getInstance().putInt("PLSQLOPTIMLEVEL", tmpDebug);
        Connections conns =  Connections.getInstance();
        DBConfig dbc = DBConfig.getInstance();
        try {
            int majorver = Connections.getInstance().getConnection(connName).getMetaData().getDatabaseMajorVersion();
            if (majorver >= 10){
                DBUtil.getInstance(connName).execute("alter session set PLSQL_OPTIMIZE_LEVEL="
                    + dbc.getString("PLSQLOPTIMLEVEL"), Collections.<Object>emptyList());
            }
                if (!conns.isTimesTen(connName)) {
                    if(majorver <=11){
                        DBUtil.getInstance(connName).execute("alter session set PLSQL_DEBUG="
                            + (dbc.getInt("PLSQLOPTIMLEVEL") < 2),  Collections.<Object>emptyList());
                    }
                }
        } catch (SQLException sqle) {
            return;
        }catch (DBException e) {
           return;
        }
    }
    /**
     * Holds the configured level captured by setDebug. Each call to setDebug overwrites it.
     */
    int tmpDebug = 0;
    /**
     * Stores the current level in tmpDebug, then writes 1 for debug true, 2 for false, or the
     * unchanged level for null. A null debug is then derived as level < 2. For example, a stored
     * level of 3 with Make gives optim 3 and debug false.
     */
    private void setDebug(Boolean debug, String connName) {
        tmpDebug = DBConfig.getInstance().getInt("PLSQLOPTIMLEVEL");
        int optim  = debug == null?tmpDebug:(debug?1:2);
        DBConfig.getInstance().putInt("PLSQLOPTIMLEVEL",optim);
        debug = debug == null? DBConfig.getInstance().getInt("PLSQLOPTIMLEVEL") < 2:debug;
        Connections conns =  Connections.getInstance();

        try {
            int majorver = Connections.getInstance().getConnection(connName).getMetaData().getDatabaseMajorVersion();
            if (majorver >= 10){
                DBUtil.getInstance(connName).execute("alter session set PLSQL_OPTIMIZE_LEVEL="
                    + optim, Collections.<Object>emptyList());
            }
            if (!conns.isTimesTen(connName)) {
                if (debug != null && majorver <= 11) { // should not happen but sure
                    DBUtil.getInstance(connName).execute("alter session set PLSQL_DEBUG="
                        + debug, Collections.<Object>emptyList());
                }
            }
        } catch (SQLException sqle) {
            return;
        }catch (DBException e) {
           return;
        }
    }

    /**
     * Enables the action first, then disables it by rule. Run to cursor always stays enabled. The
     * action is disabled while debugging or without a connection, for every BLOCK, and for a TYPE
     * or PACKAGE without a body when debugging. The true result comes back before the queued job
     * runs.
     */
    public static boolean updateAction(final IdeAction a, final PlSqlNode plSqlNode)
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                a.setEnabled(true);
                if(a.getCommandId() == Ide.findCmdID("DebugRunToCursorCommand").intValue()) {
                    // Run to cursor stays enabled
                    return;
                }
                final boolean hasConnection = plSqlNode.getConnectionName() != null;
                if (Debugger.getDebugger().isDebugging() || !hasConnection)
                {
                    a.setEnabled(false);
                    return;
                }
                
                if (DBURLFormatHelper.isDBURL(plSqlNode.getURL())){
                    // A missing INVALID property parses as false. The invalid check does not
                    // return, so the later checks still apply.
                    Boolean b = Boolean.valueOf((String)plSqlNode.getProperty("INVALID"));
                    if (b && (a.getCommandId() == RUN_COMMAND || a.getCommandId() == DEBUG_COMMAND)){
                        a.setEnabled(false);
                    }
                }
                if ("BLOCK".equals(plSqlNode.getObjectType()))
                {
                    a.setEnabled(false);
                    return;
                }
                if (("TYPE".equals(plSqlNode.getObjectType()) || "PACKAGE".equals(plSqlNode.getObjectType())) && (a.getCommandId() == DEBUG_COMMAND) && !plSqlNode.hasBody()){
                    a.setEnabled(false);
                    return;
                }
            }
        });
        return true;
    }

    /**
     * Holds the text of the block under the caret, always ending in ';'. It is set by
     * updateAction(Context) and read when Run or Debug starts the PL/SQL starter.
     */
    private String selection = null;
    List<LexerToken> fragment;
    Matrix matrix;
    ParseNode selRoot;
    
    /**
     * Disables the action first, and re-enables it only when the block under the caret parses as
     * block_stmt. The view is cast to both BasicEditorPaneContainer and DbEditor.
     */
    void updateAction(final IdeAction a, final Context context) {
                SwingUtilities.invokeLater(new Runnable()
        {           
            public void run()
            {
                a.setEnabled(false);
                View v = context.getView();
            	BasicEditorPane ep = ((BasicEditorPaneContainer)v).getFocusedEditorPane();
            	final String conName = ((DbEditor)v).getConnectionName();
            	final Debugger dbg = Debugger.getDebugger();
        		if(ep.getLineCount() > 1000 ||
        		   conName == null ||
        		   dbg.isDebugging()) {
        			return; // Limit size of single statements to be run.
        		}
        		int position = ep.getCaretPosition();
        	    BasicDocument doc = (BasicDocument) ep.getDocument();

                String text = extractText(doc.getTextBuffer());
                
                List<LexerToken> lexers = LexerToken.parse(text);
                // If the root starts with declare or begin, the whole text is taken. Otherwise the
                // root's children are scanned for the one whose character span contains the caret.
                LazyNode root = StackParser.getInstance().parse(lexers);
                // seek right branch or exit.
                LazyNode project = null;
                if ("declare".equalsIgnoreCase(root.startToken) || "begin".equalsIgnoreCase(root.startToken)){
                	// root is the node for selection
                	project = root; 
                } else {
                    boolean blockFound = false;
                    for (ParseNode p : (SortedSet<ParseNode>) (SortedSet) root.children()) {
                        LexerToken start = lexers.get(p.from);
                        LexerToken end = lexers.get(p.to-1); //to is exclusive index
                    	// For a child whose first token begins at 10 and whose last token ends at
                    	// 40, a caret at 10 is inside it and a caret at 40 is not.
                    	if (start.begin <= position && position < end.end){
                    		project = (LazyNode)p;
                    		
                    		//validate selection
                            if (!("declare".equalsIgnoreCase(project.startToken) ||
                                  "begin".equalsIgnoreCase(project.startToken))){
                                // no plsql node => no selection.
                                 return;
                            }
                            blockFound = true;
                    		break;
                    	}
                    }
                    if (!blockFound) { // nothing found => no selection
                    	return;
                    }
                }
    	
	        LexerToken lstart = lexers.get(project.from);
	        LexerToken lend = lexers.get(project.to - 1);
	        // The offsets come from the first and last tokens of the chosen node, so leading and
	        // trailing text outside it is dropped.
	        selection = text.substring(lstart.begin, lend.end);
	        if (!selection.endsWith(";"))//if does not end with ; will cause errors
	            selection = selection +";";
	        // On parse failure the action stays disabled, but selection keeps the new text.
	        if (!parse(selection))
	            return;

	        a.setEnabled(true);
            }
        });
	    }

    /**
     * Returns "" when the read lock is not obtained, when the buffer is longer than 50000
     * characters, or when the buffer has expired. The finally block calls readUnlock and ignores
     * anything it throws.
     */
    private String extractText(TextBuffer buff) {
        String text = "";
        try {
            if (buff.tryReadLock()) {
                if (buff.getLength() > 50000) {
                    Logger.getLogger((this).getClass().getName()).warning("Source too big");
                    return text;
                }
                text = buff.getString(0, buff.getLength());
                if (text == null){
                  text = "";  
                }
            }
        } catch (ExpiredTextBufferException e) {
            // buffer gone; return what was read so far
        } finally {
            try {
                buff.readUnlock();
            }catch (Throwable e){};
        }
        return text;
    }

    /**
     * Runs an Earley parse over the selection's tokens. It succeeds only if the whole range
     * 0..size is recognized as block_stmt, and then selRoot gets the parse forest. fragment is
     * replaced even when the parse fails.
     */
    private boolean parse(String selection) {       
        fragment = LexerToken.parse(selection);
        SqlEarley earley = SqlEarley.getInstance();
        Matrix matrix = new Matrix(earley);
        earley.parse(fragment, matrix);
        if (!matrix.contains(0, fragment.size(), IdentifiersDb.instance.block_stmt)) {
            return false;
        }
        selRoot = earley.forest(fragment, matrix);
        return true;
    }

}
