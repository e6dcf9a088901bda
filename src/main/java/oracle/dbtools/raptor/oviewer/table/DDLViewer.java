/*
 * Shows the generated DDL of the viewer node's database object in a read-only editor pane with SQL
 * highlighting, line numbers, a find toolbar and a refresh button. The UI is built lazily by
 * getGUIComponent, which then forces the first updateContent. updateContent starts a modal,
 * cancellable background task. That task locks the object's connection, generates the DDL (with
 * grants when the format asks for them), optionally reformats it, and returns the text. Task
 * listeners then write the text to the pane on the event thread. _lastdbObject remembers the
 * object last shown successfully, so unforced updates skip regeneration for the same qualified
 * name. A background parser is installed on first request and removed in cleanUp.
 */
package oracle.dbtools.raptor.oviewer.table;

import java.awt.Component;
import java.sql.Connection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLGenerator;
import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskStatus;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.find.BasicFindToolbarController;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.ide.keyboard.KeyStrokeContext;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.gutter.LineGutterPlugin;
import oracle.javatools.editor.language.LanguageModule;
import oracle.javatools.icons.OracleIcons;

public class DDLViewer extends AsynchronousViewerEditor implements BasicEditorPaneContainer, EquippedWithParser, DbEditor {
    
    /**
     * Set only by createViewerUI, so getCodeArea returns null until the UI has been built.
     */
    protected BasicEditorPane _code;
    /**
     * Updated only when a generation task finishes or fails, never on cancel, so a cancelled
     * object is regenerated on the next unforced update.
     */
    protected DBObject _lastdbObject;
    protected DBObject _dbObject;
    protected IdeAction _refreshAction;
    protected BasicFindToolbarController _findToolbarController;
        
    
    static final int REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_TE_Editor"); //$NON-NLS$
    
    /*
     * Ensure that the ui is only created if/when needed.
     */
    @Override
    protected Component getGUIComponent() {
    	// A null component means this is the first request, so the pane is created, filled with a
    	// forced update and the model is flagged as loaded, all once.
    	if (null == (JComponent) super.getGUIComponent()) {
            setGUIComponent(createViewerUI());
            updateContent(true);
            setContentModelLoaded(true);
            
            // scrolling to definition
            getCodeArea().installPlugin(new IdentifierDefinitionLookup(getContext()));
    	}
        return super.getGUIComponent();
    }

    /**
     * Accelerator bindings from this registry context are handed to the editor pane when it is
     * created, so the viewer's shortcuts work inside the pane.
     */
    private KeyStrokeContext[] localContexts = new KeyStrokeContext[] { Ide.getKeyStrokeContextRegistry().getContext("oracle/dbtools/raptor/oviewer/base/accelerators.xml")}; //$NON-NLS$
    
    @Override
    protected JComponent createViewerUI() {
        // Must run before any getCodeArea call below, since those all read the _code field set
        // here.
        setCodeArea(EditorFactory.createIdeEditorPane(localContexts));
        ((BasicDocument) getCodeArea().getDocument()).setLanguageSupport(LanguageModule.createSupportForFileType(".sql")); //$NON-NLS$
        // Read-only by default; updateContent and the task listeners switch editing on only around
        // their setText calls.
        getCodeArea().setEditable(false);
        getCodeArea().setCaretPosition(0);
        LineGutterPlugin plugin = new LineGutterPlugin();
        getCodeArea().installPlugin(plugin);
        // The line gutter becomes the row header so that line numbers scroll vertically with the
        // text.
        JScrollPane pane = new JScrollPane(getCodeArea(), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        pane.setRowHeaderView(plugin);

        // Add a button to allow refresh
        _refreshAction = IdeAction.findOrCreate(REFRESH_EDITOR_CMD_ID, null, 
        		Messages.getString("DDLViewer.2"), null, null, OracleIcons.getIcon("refresh.png"), null, true); //$NON-NLS$ //$NON-NLS$ //$NON-NLS$
        // A refresh first lets DBObject check the context for changes and then forces
        // regeneration, so it redraws even when the qualified name is unchanged.
        _refreshAction.addController(new Controller() {

            public boolean update(IdeAction ideAction, Context ctx) {
                return false;
            }

            public boolean handleEvent(IdeAction ideAction, Context ctx) {
                DBObject.tryCheckForChanges(ctx);
                updateContent(true);
                return true;
            }
        });
        // Allow this editor to be pinned as a floating editor
        setPinEnabled(true);
        // Let this happen after the UI has been repainted - needed so that the toolbar is found
        invokeLaterAfterRepaint(new Runnable() {
            public void run() {
                buildToolbar();
            }
        });

        return pane;
    }


    /**
     * Build the specialized toobar for this view
     */       
    private void buildToolbar() {
        // Extract the toolbar from the fixed top margin
        Toolbar tb = (Toolbar)UIUtils.findFirstOfType((JComponent)getFixedTopMargin(),Toolbar.class);
        // Adds a copy of the refresh action bound to this viewer; the toolbar must already exist
        // in the fixed top margin, hence the deferred call.
        tb.add((ToggleAction) _refreshAction.newLocalAction(this));
    }
 
    
    /**
     * This method defines additional components that need to be added to the 
     * top fixed margin of the viewer
     */
    @Override
    protected List<JComponent> getAdditionalFixedTopMarginComponents() {
        // Create a Find toolbar container that displays toolbars immediately below the 
        // default viewer toobar and above my content
        _findToolbarController =
                UIUtils.createFindToolbarController(getCodeArea(), false, false);
        // The controller is kept in a field so that closeImpl can dispose of it; it works on the
        // code pane, which must already exist.
        return Collections.singletonList(_findToolbarController.getToolbarsComponent());      
    }

    
    /**
     * Cleanup
     * @param force
     */
    @Override
    protected void closeImpl(boolean force) {
        // Nulling the field after disposal keeps a second close from disposing it again.
        if ( _findToolbarController != null) {
          _findToolbarController.dispose();
          _findToolbarController = null;
        }      
        super.closeImpl(force);
    }

    /**
     * Get the bind variables for specialized services.
     * @return
     */
    protected String getBinds() {
        // Supplies no bind variables at this level; the method is protected so that subclasses can
        // return their own.
        return null;
    }

    /**
     * Unforced form, which regenerates only when the node's object has changed.
     */
    protected void updateContent() {
        updateContent(false);
    }

    /**
     * Update the editor content
     * @param force
     */
    @Override
    protected void updateContent(boolean force) {

        // If there is no node, the previously set _dbObject is kept.
        ViewerNode node = getViewerNode();
        if (node != null) {
            _dbObject = node.getDBObject();
        }

        // Unless forced, regenerates only when an object is set and either nothing has been shown
        // yet or its qualified name differs from the last shown one's.
        if ( force || _dbObject != null && ( _lastdbObject == null || !_lastdbObject.checkQualifiedNameEquals(_dbObject)) ) {
            // Editing is switched on before the task starts; the FINISHED/FAILED handling in
            // updateCodeArea switches it off again.
            getCodeArea().setEditable(true);
            // Even a forced update needs _dbObject to be non-null here, because its connection is
            // read right away.
            final Connection conn =  _dbObject.getConnection();
            final RaptorTask task = new RaptorTask<Object>(Messages.getString("DDLViewer.5"), true, IRaptorTaskRunMode.MODAL) { //$NON-NLS$
                
                @Override protected Object doWork() throws TaskException { 
                    Object oRet = null;

					// The connection stays locked while the DDL is generated; the outer finally
					// unlocks it on success and on failure alike.
					Connections.getInstance().lock(conn);
					try {
	                    try {
                        
	                        DDLGenerator d = DDLGenerator.getInstance();
                        
	                        // The same format object is given to the generator and decides whether
	                        // grants are appended.
	                        DDLFormat format = new DDLFormat();
	                        d.setFormating(format);
	                        String ddl = "";
	                        	// With grants on, the result is the DDL, a newline from getTerm,
	                        	// then the grant statements; otherwise it is the DDL alone.
	                        	ddl = format.getGrant() ? d.getDDL(_dbObject) + getTerm() + d.getGrants(_dbObject) : d.getDDL(_dbObject);

	                        // auto formatting of the generated DDL
	                        if (DBConfig.getInstance().getBoolean("AUTO_READONLY_FORMAT")) {
	                            CustomFormat fmt = CustomFormat.getInstance();
	                            ddl = fmt.format(ddl);
	                        }
	                        
	                        // if the last line contains a comment, move its trailing ; onto a new line
	                        int lastIndex = ddl.trim().lastIndexOf("\n");
	                        int totalLength = ddl.trim().length();

	                        
	                        // -1 means the trimmed DDL is a single line, which is left as it is.
	                        // When a newline is found, lastIndex is always below totalLength.
	                        if(lastIndex != -1)
	                        if(totalLength > lastIndex){
	                            // The tail runs from the last newline of the trimmed text to the
	                            // end of the untrimmed text, so it keeps that newline and any
	                            // trailing whitespace.
	                            StringBuilder sb = new StringBuilder(ddl.substring(ddl.trim().lastIndexOf("\n"),(ddl.length())));
	                                // The ';' moved is the last one in that tail, wherever it
	                                // appears in the line.
	                                if (sb.toString().contains("--") && sb.lastIndexOf(";") != -1){
	                                    StringBuilder sb2 = sb.replace(sb.lastIndexOf(";"),sb.lastIndexOf(";")+1, "\n" + ";");
	                                    ddl = ddl.substring(0, ddl.trim().lastIndexOf("\n")) + sb2.toString();
	                                }
	                        }
	                       
	                        oRet = ddl;
	                    
	                    } catch (Exception e) {
	                        // Any generation or formatting error is rethrown as TaskException, so
	                        // the task ends as failed and taskFailed shows the failure text.
	                        throw new TaskException(e);
	                    }
					} finally {
						Connections.getInstance().unlock(conn);
					}

                    return oRet;
                }
                @Override
                public boolean cancel(){
                    // Cancellation always succeeds and records the cancelled message on the task.
                    setMessage("--Generation of DDL was cancelled");
                    return true;
                }
                    
            };
            task.setCancellable(true);
            task.getDescriptor().addListener(new RaptorTaskAdapter() {
                // Runs only on FINISHED or FAILED status. It makes the pane read-only, moves the
                // caret to the top and records the shown object. For any other status, including
                // cancel, the pane and _lastdbObject are left alone.
                public void updateCodeArea(BasicEditorPane pane, RaptorTaskEvent event) {
                    if ((event.getTaskDescriptor().getStatus() == IRaptorTaskStatus.FINISHED)|| 
                        (event.getTaskDescriptor().getStatus() == IRaptorTaskStatus.FAILED)){
                        pane.setEditable(false);
                        pane.setCaretPosition(0);
                        
                        _lastdbObject = _dbObject;
                    }
                }
                @Override
                public void taskCancelled(final RaptorTaskEvent event){
                    final BasicEditorPane codeArea = getCodeArea();
                    // Listener callbacks may arrive off the event thread, so every pane change is
                    // posted to the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                codeArea.setEditable(true);
                                codeArea.setText("--Generation of DDL was cancelled");
                                codeArea.setEditable(false);
                                updateCodeArea(codeArea, event);
                        }
                    });
                }
                @Override
                public void taskFailed(final RaptorTaskEvent event){
                    final BasicEditorPane codeArea = getCodeArea();
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                                codeArea.setEditable(true);
                                codeArea.setText("--Generation of DDL failed");
                                codeArea.setEditable(false);
                                updateCodeArea(codeArea, event);
                        }
                    });
                }
                @Override
                public void taskFinished(final RaptorTaskEvent event) {
                    final BasicEditorPane codeArea = getCodeArea();
                    try {
                        // getResult can throw; in that case the error is only logged and the pane
                        // is not updated.
                        final Object result = task.getResult();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                // A null result is shown as the cancelled message.
                                if(result != null){
                                    codeArea.setEditable(true);
                                    codeArea.setText(result.toString());
                                    codeArea.setEditable(false);
                                }
                                else
                                    codeArea.setText("--Generation of DDL was cancelled");
                                updateCodeArea(codeArea, event);
                            }
                        });
                    } catch (InterruptedException e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,e.getMessage());
                    } catch (ExecutionException e) {
                        Logger.getLogger(this.getClass().getName()).log(Level.SEVERE,e.getMessage());
                    }
                }
            });

            // The task is queued with the manager and updateContent returns at once; the pane is
            // filled later by the listener above.
            RaptorTaskManager.getInstance().addTask(task);
 
        }

    }

    /**
     * Get the printable representation of this editor
     * 
     * @return the printable object
     */
    public Object getPrintable() {
        // Printing uses the code pane with its current text.
        return getCodeArea();
    }

    /**
     * The parser is deinstalled from _code before _code is nulled, because deinstall needs the
     * pane it was installed on.
     */
    @Override
    protected void cleanUp() {
    	// In order to ensure we are not holding references to other object,
    	// we will nullify any member variables we can locally.
        _lastdbObject = null;
        _dbObject = null;
        _refreshAction = null;
        if (parser!=null) {
        	parser.deinstall(_code);
        	parser = null;
        }
        _code = null;
    }

    @Override
    public Object getEditorAttribute(String name) {
        // The viewer already wraps the pane in its own JScrollPane in createViewerUI. These
        // answers report no outer scrollbars and a non-scrollable editor; other names go to the
        // superclass.
        boolean scrollSupport = true;
        if ("horizontal_scrollbar_policy".equals(name) && scrollSupport) {
            return new Integer(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
        if ("vertical_scrollbar_policy".equals(name) && scrollSupport) {
            return new Integer(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        }
        if ("scrollable".equals(name) && scrollSupport) {
            return Boolean.FALSE;
        }
        return super.getEditorAttribute(name);
    }

    /**
     * @return a new line character used as the object terminator.
     */
    private String getTerm() {
        // Separates the generated DDL from the grants that follow it.
        return "\n";        
    }

    protected void setCodeArea(BasicEditorPane code) {
        _code = code;
    }

    protected BasicEditorPane getCodeArea() {
        return _code;
    }
    
    public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_bdbtableviewer_html"); //$NON-NLS-1$
	}
    
	/**
	 * The code pane is the only editor pane, so it is always the focused one.
	 */
	public BasicEditorPane getFocusedEditorPane() {
		return getCodeArea();
	}
	
	/*
	 * Supported in EquippedWithParser
	 */
	private BackgroundParser parser = null;
	@Override
	public BackgroundParser getParser() {
		// Created on first request and installed on the current code pane, so it must not be
		// called before the UI exists.
		if (parser==null) {
			parser = new BackgroundParser();
			parser.install(getCodeArea());
		}
		return parser;
	}
	
	public String getConnectionName() {
		// Requires _dbObject to be set; it is null before the first update and after cleanUp.
		return _dbObject.getConnectionName();
	}
}
