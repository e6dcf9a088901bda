/*
 * Builds and launches the database-object dialogs whose confirmation either runs a hook directly
 * or runs a generated script as a background task. launch() gets the connection for the current
 * DBObject and builds a tabbed panel: the subclass edit pane, optional extra panes, and a script
 * editor tab when a script processor supplies an editor. It then wraps the panel in a JEWTDialog
 * and wires the confirm button according to getDialogType(). The TASK path locks or closes the
 * dialog, runs the script through a RaptorTask, and restores the dialog or reports the result from
 * the task listeners on the Swing thread. invoke() is a lighter path with a single untabbed pane
 * whose confirmation goes to processDialogOnApply(). Subclasses supply the edit pane, title and
 * script, and may override the other hooks.
 */
package oracle.dbtools.raptor.ui.actions;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.sql.Connection;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.DialogHeader;
import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.controls.CustomTabbedPane;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.db.xml.AbstractItemInstance;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.Utils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Debug;
import oracle.dbtools.util.Indenter;
import oracle.ide.Ide;
import oracle.ide.IdeMainWindow;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

public abstract class AbstractActionDialog extends AbstractMenuAction implements LayoutControl
{
    /*
     * Upper bound for the initial dialog size.
     */
    public static final int MAX_INITIAL_WIDTH = 1024;
    public static final int MAX_INITIAL_HEIGHT = 768;
    /**
     * Set as the component name of every dialog built by createJEWTDialog.
     */
    private static final String DFT_SYMBOL = "abstract-action-dialog";


    /**
     * Stored by setArgs and returned by getArgs; no other code in this class reads it.
     */
    private String _args;
    
    /**
     * Editor supplied by the script processor in createScriptPane; it stays null when there is no
     * processor or the processor offers no editor, and every use checks for that.
     */
    private BasicEditorPane _scriptEditor;
    /**
     * Replaced on each createPanel call; getScriptForProcessing and the tab change listener read
     * it to tell whether the script tab, always the last one, is selected.
     */
    private CustomTabbedPane _tabbed;
    /**
     * Defaults to true; it is reapplied to the editor after each automatic text refresh, so a
     * read-only script tab stays read-only.
     */
    private boolean _scriptEditingEnabled = true;

    /**
     * Created lazily by getScriptProcessor and then reused, so the tab name, the editor and the
     * execution in one dialog all come from the same processor instance.
     */
    private ScriptProcessor _scriptProcessor;

    /**
     * Resolves the connection through the DBObject's own connection name; a null DBObject fails
     * here.
     */
    protected String getConnectionName(DBObject dbObject)
    {
        return(dbObject.getConnectionName());
    }
    protected String getConnectionName()
    {
        return(getConnectionName(getDBObject()));
    }
    
    /**
     * A DBException from the lookup reaches launch or invoke, which show ACCESS_ERROR with its
     * localized message.
     */
    protected Connection getConnection(String connectionName) throws DBException
    {
        return(Connections.getInstance().getConnection(connectionName));
    }

    protected Properties getConnectionInfo(String connectionName)
    {
        return(Connections.getInstance().getConnectionInfo(connectionName));
    }

    /**
     * Selects how launch wires the confirm button: VIEW gets no action listener, ACTION calls
     * doAction, and TASK runs the script processor in a RaptorTask.
     */
    protected enum DialogType
    {
        VIEW, ACTION, TASK
    }
    
    /**
     * Defaults to TASK, the only type for which getScriptProcessor creates a processor and
     * therefore the only type that can get a script tab.
     */
    protected DialogType getDialogType()
    {
        return(DialogType.TASK);
    }
    
    /**
     * Hook for the ACTION type; its context carries a null script, and any exception is logged
     * while the dialog still closes.
     */
    protected void doAction(ActionContext conext) throws Exception
    {
    }
    

    @Override
    public void launch()
    {
        /*
         * Start measuring the time it takes to open the dialog and show
         * the wait cursor.  Both will end when the dialog is visible.
         */
        final long startTime = System.currentTimeMillis();
        // The wait cursor is hidden on every exit: in windowOpened, on a null panel, or in either
        // catch block.
        Ide.getWaitCursor().show(1000);

        /*
         * Set up for starting either an action script or a task script.
         */
        final DialogType dialogType = getDialogType();

        try
        {
            /*
             * Get the connection for execution.
             */
            final String cName = getConnectionName();
            // The connection and its properties are read once here and captured by every listener
            // below, so the action, the task and any later retry use the same Connection.
            final Connection connection = getConnection(cName);
            final Properties connectionProperties = getConnectionInfo(cName);

            /*
             * Create the tabbed panel.  Nothing is shown when there
             * is no edit pane.
             */
            final JComponent component = createPanel(connection);
            // With no panel the dialog is never built, so windowOpened will not fire to hide the
            // cursor; it must be hidden here.
            if (component == null)
            {
                Ide.getWaitCursor().hide();
                return;
            }


            /*
             * Set up for a custom processor if a task was requested.
             * The default processor is the SQL processor.
             */
            final ScriptProcessor scriptProcessor = getScriptProcessor();
            
            /*
             * Set up the dialog buttons: OK and Cancel for actions and
             * tasks, a single Close button for view dialogs, plus a
             * Help button when a help topic exists.
             */
            int flags = 0;
            // VIEW gets a different base button set from ACTION and TASK; the existing comment
            // above describes which buttons each set shows.
            if (dialogType != AbstractActionDialog.DialogType.VIEW)
            {
                flags = 10;
            }
            else
            {
                flags = 16;
            }

            final String helpId = getHelpId();
            if ((helpId != null) && component instanceof JComponent)
            {
                // The help bit is OR-ed onto whichever base value was chosen, and the topic is
                // registered on the panel so the help button can find it.
                flags |= 4;
                HelpSystem.getHelpSystem().registerTopic((JPanel)component, helpId);
            }
                
            // The dialog is created only after the panel is complete and help is registered,
            // because createJEWTDialog packs to the panel's preferred size.
            final JEWTDialog dlg = createJEWTDialog(component, getTitle(), flags);

            /*
             * An action runs directly when the dialog is confirmed and
             * then closes the dialog.
             */
            if (dialogType == DialogType.ACTION)
            {
                // For ACTION, doAction runs on the confirm event itself, with no background task.
                dlg.addActionListener(
                            new ActionListener()
                            {
                                @Override
                                public void actionPerformed(ActionEvent evt)
                                {
                                    try
                                    {
                                        // Passes null as the script because the ACTION path has no
                                        // script processor.
                                        doAction(new ScriptProcessorContextImpl(dlg, connection, cName, connectionProperties, null));
                                    }
                                    catch(Exception ex)
                                    {
                                        // The first stack frame is used as the log message; the
                                        // dialog is closed on the next line whether doAction
                                        // succeeded or failed.
                                        Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
                                    }
                                    dlg.closeDialog(false);
                                }
                            }
                );
            }

            /*
             * A task runs the script through the raptor task manager.
             * Unless the dialog closes on error, it stays open until
             * the task succeeds.
             */
            else if (dialogType == DialogType.TASK)
            {
                // A new RaptorTask is built on every confirm, so a retry after failure runs a
                // fresh task against the same captured connection and processor.
                dlg.addActionListener(
                        new ActionListener()
                        {
                            @Override
                            public void actionPerformed(ActionEvent evt)
                            {
                                // Created as a RaptorTask with MODAL run mode and the localized
                                // PERFORM_ACTION title; doWork returns null because only success
                                // or failure matters.
                                final RaptorTask task = 
                                    new RaptorTask<Void>(UiResources.getString("PERFORM_ACTION"), true, IRaptorTaskRunMode.MODAL)
                                    {
                                        @Override
                                        protected Void doWork() throws TaskException
                                        {
                                            /*
                                             * Either close the dialog right away or lock it
                                             * so that no other script can fire while we wait.
                                             */
                                            if (isCloseOnError())
                                            {
                                                // With close-on-error the dialog is gone before the
                                                // script runs, so any failure is shown by taskFailed
                                                // with no dialog to return to.
                                                dlg.closeDialog(false);
                                            }
                                            else
                                            {
                                                dlg.setEnabled(false);
                                                // Dropping modality while the dialog is disabled
                                                // keeps it from blocking the IDE during the task;
                                                // taskFailed restores APPLICATION_MODAL for a retry.
                                                dlg.setModalityType(Dialog.ModalityType.MODELESS);
                                            }
                                            
                                            try
                                            {
                                                // A subclass can veto execution by throwing here;
                                                // the exception goes to the catch below and becomes
                                                // the task's failure message.
                                                checkAllowApplyScript();

                                                // The script is read at run time, so it reflects the
                                                // user's edits in the script tab or the current form
                                                // values (see getScriptForProcessing).
                                                scriptProcessor.processScript(
                                                        new ScriptProcessorContextImpl(dlg, connection, cName, connectionProperties,
                                                            getScriptForProcessing()
                                                        )
                                                    );
                                                
                                                // Runs only after processScript returns without an
                                                // exception, and before the success message is set.
                                                onCommandComplete();
                                                
                                                // The message set here is what taskFinished later
                                                // shows in its information dialog.
                                                setMessage(scriptProcessor.getSuccessMessage());
                                                if (!isCloseOnError())
                                                {
                                                    // Without close-on-error the dialog has stayed open
                                                    // but disabled, and it is closed only after success.
                                                    dlg.closeDialog(false);
                                                }
                                            }
                                            catch (Exception ex)
                                            {
                                                // The failure message is stored before the exception
                                                // is rethrown, so taskFailed can show it in its
                                                // error dialog.
                                                setMessage(scriptProcessor.getFailureMessage(ex));
                                                throw new TaskException(ex);
                                            }
                                            
                                            return(null);
                                        }
                                    };
                                // The processor decides whether the task manager may offer
                                // cancellation.
                                task.setCancellable(scriptProcessor.isCancellable());
                                // Every handler posts its work with invokeLater so that the dialog
                                // and message boxes are touched only on the Swing event thread.
                                task.getDescriptor().addListener(new RaptorTaskAdapter()
                                    {
                                        @Override
                                        public void taskScheduled(final RaptorTaskEvent evt)
                                        {
                                        }
                                        
                                        @Override
                                        public void taskCancelled(final RaptorTaskEvent evt)
                                        {
                                            SwingUtilities.invokeLater(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        /*
                                                         * Cancel the script and close the dialog that
                                                         * would still be opened.
                                                         */
                                                        scriptProcessor.cancel();
                                                        // Also closes a dialog that was left open but
                                                        // disabled because close-on-error is off.
                                                        dlg.closeDialog(true);
                                                    }
                                                }
                                            );
                                        }
                                        
                                        @Override
                                        public void taskFailed(final RaptorTaskEvent evt)
                                        {
                                            SwingUtilities.invokeLater(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // Re-enables the dialog locked in doWork, makes it
                                                        // modal again and shows it, so the user can correct
                                                        // input and confirm again.
                                                        if (!isCloseOnError())
                                                        {
                                                            dlg.setEnabled(true);
                                                            dlg.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
                                                            dlg.setVisible(true);
                                                        }

                                                        // The message is null only when doWork failed before
                                                        // setting it; otherwise the processor's failure text
                                                        // is shown over the dialog.
                                                        if (evt.getTaskDescriptor().getMessage() != null)
                                                        {
                                                            MessageDialog.error(
                                                                    dlg,
                                                                    evt.getTaskDescriptor().getMessage(),
                                                                    UiResources.getString("ERROR_TITLE"),
                                                                    null);
                                                        }
                                                    }
                                                }
                                            );
                                        }
                                        
                                        @Override
                                        public void taskFinished(final RaptorTaskEvent evt)
                                        {
                                            SwingUtilities.invokeLater(new Runnable()
                                                {
                                                    @Override
                                                    public void run()
                                                    {
                                                        // The dialog is already closed after success, so the
                                                        // message box is parented to the IDE main window.
                                                        if (evt.getTaskDescriptor().getMessage() != null)
                                                        {
                                                            MessageDialog.information(
                                                                    Ide.getMainWindow(),
                                                                    evt.getTaskDescriptor().getMessage(),
                                                                    UiResources.getString("SUCCESS_TITLE"),
                                                                    null);
                                                        }
                                                    }
                                                }
                                            );
                                        }
                                    }
                                );
                                
                                // The DBObject is read when the user confirms, not when the dialog
                                // was built.
                                final DBObject dbObject = getDBObject();
                                ObjectAction objectAction = getObjectAction();
                                // With no object action from the subclass, a default one is used
                                // that reloads the parent node after the task.
                                if (null == objectAction)
                                {
                                    objectAction = new ObjectAction();
                                    objectAction.setReloadParent(true);
                                }
                                // The post-processing listener is attached to the task in addition
                                // to the UI listener above.
                                final IRaptorTaskListener raptorTaskListener = ObjectActionController.getRaptorTaskListener(
                                        ObjectActionController.getPostProcessCallback(objectAction, dbObject));
                                task.getDescriptor().addListener(raptorTaskListener);
                                // Handing the task to the manager starts it; this method returns
                                // at once and all later work happens in doWork and the listeners.
                                RaptorTaskManager.getInstance().addTask(task);
                            }
                        }
                 );
            }

            /*
             * Center the window and set up a listener for any post-launch
             * debugging code that may need to know the dimensions of the
             * various parts of the GUI infrastructure.
             */
            IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
            // The listener runs once because it removes itself on the first windowOpened.
            dlg.addWindowListener(
                new WindowAdapter()
                {
                    @Override
                    public void windowOpened(WindowEvent evt)
                    {
                        dlg.removeWindowListener(this);

                        /*
                         * Stop the busy icons as soon as the dialog is open.
                         */
                        Ide.getWaitCursor().hide();
                        
                        final long endTime = System.currentTimeMillis();
                        // Launch time in milliseconds: started at 1000 and opened at 1350 gives
                        // "... Dialog launch time = 350ms".
                        final long ms = (endTime - startTime);
                        final String message = '"' + dlg.getTitle() + '"' + " Dialog launch time = " + ms + "ms";
                        oracle.dbtools.util.Logger.info(getClass(), message);
                        
                        // The full component size tree is logged only in debug builds.
                        if (Debug.DEBUG)
                        {
                            logSizes(dlg);
                        }
                    }
                }
            );
            // Called before initializeValues and setVisible, as in invoke.
            setBlockOACRefresh(true);

            /*
             * Set up to begin presenting the dialog.
             */
            initializeValues(dlg);
            // Subclass initial values are applied after all listeners are attached and just before
            // the dialog is shown.
            dlg.setVisible(true);
        }
        catch (DBException ex)
        {
            Ide.getWaitCursor().hide();
            // Reached only from getConnection in this method, so the message blames database
            // access and shows the driver's localized text.
            MessageDialog.error(
                    Ide.getMainWindow(),
                    UiResources.getString("ACCESS_ERROR") + "\n- " + ex.getLocalizedMessage(),
                    UiResources.getString("ERROR_TITLE"),
                    null);
        }
        catch (Exception ex)
        {
        	Ide.getWaitCursor().hide();
        	// Clear out the DBObject so the next action does not repeat this one.
        	setDBObject(null);
            // The DBObject is cleared above so a failed launch is not repeated by the next action;
            // the log message is the first stack frame.
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }
    }

    /**
     * Launch a simple dialog with OK and Cancel buttons for the
     * edit pane.  On confirmation the dialog is processed by
     * {@link #processDialogOnApply(JEWTDialog)} and closed.
     * 
     * {@link #createJEWTDialog(Component, String, int)}
     */
    public void invoke(DBObject dbObj)
    {
        /*
         * Start measuring the time it takes to open the dialog and show
         * the wait cursor.  Both will end when the dialog is visible.
         */
        final long startTime = System.currentTimeMillis();
        // Timing and wait-cursor handling match launch; the cursor is hidden in windowOpened or in
        // either catch.
        Ide.getWaitCursor().show(1000);
        try
        {
            // Builds a single untabbed pane with no script editor, so this path never uses a
            // script processor or a task.
            final Component comp = createSimplePanel(getConnection(getConnectionName()));
            
            /*
             * Set up the OK and Cancel buttons, plus a Help button
             * when a help topic exists.
             */
            int flags = 10;
            // Always uses the ACTION/TASK base value from launch, with the same help bit added
            // when a help topic exists.
            final String helpId = getHelpId();
            if ((helpId != null) && comp instanceof JComponent)
            {
                flags |= 4;
                HelpSystem.getHelpSystem().registerTopic((JPanel)comp, helpId);
            }
            
            final JEWTDialog dlg = createJEWTDialog(comp, getTitle(), flags);
            IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
            // No dialog type check is made here: each confirm runs processDialogOnApply and then
            // closes the dialog.
            dlg.addActionListener(
                    new ActionListener()
                    {
                        @Override
                        public void actionPerformed(ActionEvent evt)
                        {
                            System.out.println("dlg.ActionEvent.getActionCommand()=" + evt.getActionCommand());
                            processDialogOnApply(dlg);
                            dlg.closeDialog(true);
                        }
                     }
            );

            /*
             * Set up a listener for any post-launch debugging code that
             * may need to know the dimensions of the various parts of
             * the GUI infrastructure.
             */
            dlg.addWindowListener(
                    new WindowAdapter()
                    {
                        @Override
                        public void windowOpened(WindowEvent evt)
                        {
                            // Removes itself so the launch time is logged only once.
                            dlg.removeWindowListener(this);

                            /*
                             * Stop the busy icons as soon as the dialog is open.
                             */
                            Ide.getWaitCursor().hide();

                            final long endTime = System.currentTimeMillis();
                            final long ms = (endTime - startTime);
                            final String message = '"' + dlg.getTitle() + '"' + " Dialog launch time = " + ms + "ms";
                            oracle.dbtools.util.Logger.info(getClass(), message);

                            if (Debug.DEBUG)
                            {
                                logSizes(dlg);
                            }
                        }
                    }
            );
            
            /*
             * Set up to begin presenting the dialog.
             */
            setBlockOACRefresh(true);
            // Values are applied after the listeners are in place and before the dialog becomes
            // visible.
            initializeValues(dlg);
            dlg.setVisible(true);
        }
        catch (DBException ex)
        {
            Ide.getWaitCursor().hide();
            MessageDialog.error(
                        Ide.getMainWindow(),
                        UiResources.getString("ACCESS_ERROR") + "\n- " + ex.getLocalizedMessage(),
                        UiResources.getString("ERROR_TITLE"),
                        null);
        }
        catch (Exception ex)
        {
            // Unlike launch, this path keeps the DBObject after an unexpected exception.
            Ide.getWaitCursor().hide();
            Logger.getLogger(getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
        }
    }

    /**
     * Helper method to log that sizes of all of the dialog
     * components.  This will be generally useful for quick
     * trouble shooting sizing problems.
     * 
     * @param root the base component
     */
    private void logSizes(Component root)
    {
        // The shared static INDENTER is set up on every call; captureSizes depends on these indent
        // strings.
        StringBuilder s = new StringBuilder();
        INDENTER.setIndentStrings("|--", "+--");
        captureSizes(s, root, 0);
        oracle.dbtools.util.Logger.info(getClass(), s.toString());
    }


    // Indenter used for the size report.
    private static final Indenter INDENTER = new Indenter();

    /**
     * Compute all of the sizes for a component and all of its children.
     * 
     * @param s buffer for the report
     * @param child
     * @param level
     */
    private static void captureSizes(StringBuilder s, Component child, int level)
    {
        // Each line is indented by depth: the root is at level 0 and its children at 1.
        String indenter = INDENTER.getIndent(level);
        s.append(indenter).append(child.getClass().getSimpleName()).append('[');
        s.append("name=").append(child.getName())
         .append(",width=").append(child.getWidth())
         .append(",height").append(child.getHeight());
         
        // Only containers can have children; after the children, the closing bracket is indented
        // to this component's level so nested brackets line up.
        if (child instanceof Container)
        {
            final Component[] componentList = ((Container)child).getComponents();
            level++;
            // A container with no children closes on the same line, for example
            // "JPanel[name=null,width=375,height275]".
            if ((componentList != null) && (componentList.length > 0))
            {
                s.append('\n');
                for (Component grandChild: componentList)
                {
                    captureSizes(s, grandChild, level);
                }
                s.append(indenter);
            }
        }
        s.append("]\n");
    }
    
    /**
     * Parents the dialog to the IDE main window, using the Dialog constructor when the window is a
     * Dialog and the Frame constructor otherwise.
     */
    private JEWTDialog createJEWTDialog(Component component, String title, int flags)
    {
        IdeMainWindow mainFrame = Ide.getMainWindow();

        JEWTDialog dlg = ((Object)mainFrame instanceof Dialog) ? new JEWTDialog((Dialog)(Object)mainFrame, title, flags) : new JEWTDialog((Frame)mainFrame, title, flags);
        dlg.setName(DFT_SYMBOL);
        dlg.setContent(component);
        dlg.setResizable(true);

        if(component instanceof JComponent)
        {
            // A panel can supply its own header through the "dialogHeader" client property;
            // without one the dialog keeps its default header.
            DialogHeader dh = (DialogHeader)((JComponent)component).getClientProperty("dialogHeader");
            
            if(dh != null)
            {
                dlg.setDialogHeader(dh);
            }
        }
        
        /*
         * Avoid large initial sizes by setting an upper bound.
         */
        dlg.setMaximumInitialSize(MAX_INITIAL_WIDTH, MAX_INITIAL_HEIGHT);
        
        // Packing after the maximum initial size is set lets a large panel open at no more than
        // 1024 by 768.
        dlg.pack();

        return(dlg);
    }
    
    /**
     * Applies to the current editor at once and to any editor created later in createScriptPane.
     */
    public void setScriptEditingEnabled(boolean editingEnabled)
    {
        _scriptEditingEnabled = editingEnabled;
        if (_scriptEditor != null)
        {
            _scriptEditor.setEditable(_scriptEditingEnabled);
        }
    }

    public boolean isScriptEditingEnabled()
    {
        return _scriptEditingEnabled;
    }

    @Override
    public void setArgs(String args)
    {
        _args = args;
    }

    public String getArgs()
    {
        return _args;
    }

    /**
     * Null until launch has built the panel.
     */
    public CustomTabbedPane getTabbedPane()
    {
        return _tabbed;
    }

    /**
     * Returns the node property only when the DBObject's node is an ObjectNode whose instance is
     * an AbstractItemInstance and the value is a String; in every other case it returns null.
     */
    public String getProperty(String key) {
    	String retVal=null;
    	DBObject dbObject = getDBObject();
        if ((Object)dbObject.getNode() instanceof ObjectNode objectNode
                && objectNode.getNodeInstance() instanceof AbstractItemInstance itemInstance){
    	Object val = itemInstance.getProperty(key);
    	  if (val instanceof String){
    		  retVal= (String) val;
    	  }
        }
        return retVal;
    	
    }
    /**
     * The schema, name, base type and child name are all parsed from the DBObject's URL by
     * DBURLFormatHelper.
     */
    public String getDBObjectSchemaName() {
        return DBURLFormatHelper.getSchema(getDBObject().getURL());
    }

    public String getDBObjectName() {
        return DBURLFormatHelper.getName(getDBObject().getURL());
    }

    public String getDbObjectType() {
        return DBURLFormatHelper.getBaseType(getDBObject().getURL());
    }

    public String getDBObjectChildName() {
        return DBURLFormatHelper.getChildName(getDBObject().getURL());
    }

    protected void showErrorDialog(String message) {
        MessageDialog.error(Ide.getMainWindow(), message, UiResources.getString("ERROR_TITLE"), null);
    }

    /**
     * Uses the child name when there is one, otherwise the object's own name.
     */
    protected String getObjectName() {
        String objName = getDBObjectChildName();
        if (objName == null) {
            objName = getDBObjectName();
        }
        return objName;
    }

    /**
     * Resolves the named query relative to this class and the given connection.
     */
    protected String getQuery(Connection connection, String source) {
        return (Utils.getQuery(getClass(), connection, source));
    }
    
    /**
     * Returning null makes launch show nothing; subclasses build the form against the connection
     * passed in.
     */
    protected abstract JComponent createEditPane(Connection connection);
    
    /**
     * When false, the edit pane is wrapped in a bordered panel instead of a scroll pane.
     */
    protected boolean shouldScrollEditPane()
    {
        return(true);
    }

    protected abstract String getEditPaneTitle();

    /**
     * Returning null means no extra tabs; getAdditionalPaneTitles must then return at least as
     * many titles as there are panes, because createPanel indexes them together.
     */
    protected JComponent[] createAdditionalPanes(Connection connection) {
        return null;
    }

    protected String[] getAdditionalPaneTitles() {
        return null;
    }

    /**
     * Controls the TASK flow: true closes the dialog before the script runs; false keeps it
     * disabled until success and reopens it after failure.
     */
    protected boolean isCloseOnError()
    {
        return(false);
    }
    
    /**
     * A non-null id adds a help button and registers the topic on the panel.
     */
    protected String getHelpId()
    {
        return null;
    }
    
    protected abstract String getTitle();

    /**
     * Called for the script tab text and, when the script tab is not selected, for the script that
     * is executed.
     */
    protected abstract String getScript();
    
    /**
     * Runs inside the task before processScript, so throwing here stops execution and reports the
     * failure.
     */
    protected void checkAllowApplyScript() throws IllegalStateException {
    }
    
    /**
     * Called at most once per instance, and only for TASK dialogs, through getScriptProcessor.
     */
    protected ScriptProcessor createScriptProcessor() {
        return new SQLScriptProcessor();
    }

    protected void onCommandComplete() {
    }

    /**
     * Answers ActionContext.getParameter for both the doAction and the processScript contexts.
     */
    protected String getScriptProcessorParameter(String key) {
        return null;
    }

    /**
     * Returns the generated script when there is no script editor.
     */
    private String getScriptForProcessing() {
        // Without an editor the generated script is used as is.
        String script = getScript();
        if (_scriptEditor != null) {
            /*
             * Script editor tab is always last tab
             */
            int numTabs = _tabbed.getNumberOfTabs();
            // Editor text is used only while the last tab is selected: with an edit pane, one
            // extra pane and the script tab, index 2 runs the edited text and index 0 or 1
            // regenerates it.
            if (_tabbed.getSelectedIndex() == numTabs - 1) {
                script = _scriptEditor.getText();
            } else {
                script = getScript();
            }
        }
        return script;
    }    

    /**
     * Called after the dialog is built and its listeners are attached, and before it is shown.
     */
    protected void initializeValues(JEWTDialog dialog)
    {
    }

    /**
     * Used only by invoke, on each confirm, before the dialog closes.
     */
    protected void processDialogOnApply(JEWTDialog dialog)
    {
    }

    /**
     * Immutable snapshot of what a script run needs; the title and parameters are delegated back
     * to the dialog each time they are requested.
     */
    class ScriptProcessorContextImpl implements ScriptProcessorContext
    {
        private Component _parent;
        private Connection _connection;
        private String _cName;
        private Properties _connectionProperties;
        private String _script;

        /**
         * The script is null for ACTION contexts and for TASK contexts holds the text captured
         * when the task ran.
         */
        ScriptProcessorContextImpl(Component parent, Connection connection, String cName, Properties connectionProperties, String script)
        {
            _parent = parent;
            _connection = connection;
            _cName = cName;
            _connectionProperties = connectionProperties;
            _script = script;
        }

        @Override
        public Component getParent()
        {
            return _parent;
        }

        @Override
        public String getConnectionName()
        {
            return _cName;
        }

        @Override
        public Connection getConnection()
        {
            return _connection;
        }

        @Override
        public Properties getConnectionProperties()
        {
            return _connectionProperties;
        }

        @Override
        public String getActionTitle()
        {
            return (getTitle());
        }

        @Override
        public String getScript()
        {
            return _script;
        }

        @Override
        public String getParameter(String key)
        {
            return getScriptProcessorParameter(key);
        }
    }

    /*
     * Build the tabbed panel: the edit pane, any additional panes
     * and the optional script editor as the last tab.
     */
    private JComponent createPanel(Connection connection)
    {
        // A new pane is created on every call, replacing any pane from an earlier launch.
        _tabbed = new CustomTabbedPane();

        /*
         * Without an edit pane there is nothing to show.
         */
        JComponent tab0 = createEditPane(connection);
        if (tab0 == null)
        {
            return(null);
        }
        else
        {
            // The edit pane is always tab 0, before any additional panes, so the script tab is the
            // last one.
            _tabbed.addTab(null, getEditPaneTitle(), makeTabPanel(tab0, shouldScrollEditPane()));
        }

        JComponent[] tabs = createAdditionalPanes(connection);
        if (tabs != null)
        {
            String[] tabNames = getAdditionalPaneTitles();
            for (int i = 0; i < tabs.length; i++)
            {
                // Additional panes are always wrapped in a scroll pane, unlike the edit pane.
                _tabbed.addTab(null, tabNames[i], makeTabPanel(tabs[i]));
            }
        }
        // A script tab is added only when a processor exists and supplies an editor, which rules
        // out VIEW and ACTION dialogs.
        JScrollPane scriptPane = createScriptPane();
        if (scriptPane != null) {
            _tabbed.addTab(null, getScriptProcessor().getScriptEditorTabName() , scriptPane);
            // The listener is registered only when there is a script tab, so its last-tab check
            // always refers to the script editor.
            _tabbed.addChangeListener(
                new ChangeListener() 
                {
                    @Override
                    public void stateChanged(ChangeEvent evt) 
                    {
                        /*
                         * Dynamically update the script editor upon tab activation.
                         * The update is deferred with invokeLater so that other
                         * queued events of the tab transition are handled first;
                         * otherwise the script may reflect an intermediate state
                         * instead of the last panel selected.
                         */
                        if (_tabbed.getSelectedIndex() == _tabbed.getNumberOfTabs() - 1)
                        {
                            SwingUtilities.invokeLater(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        String script = getScript();
                                        // The editor is made editable so the text can be replaced;
                                        // the finally block restores the user setting even if
                                        // setText fails.
                                        _scriptEditor.setEditable(true);
                                        try
                                        {
                                            _scriptEditor.setText(script);
                                            
                                            /*
                                             * Reset the viewport to force the scroll pane
                                             * to show the updated text.
                                             */
                                            JScrollPane pane = (JScrollPane)_scriptEditor.getParent().getParent();
                                            JViewport v = pane.getViewport();
                                            pane.setViewport(null);
                                            pane.setViewport(v);
                                        }
                                        finally
                                        {
                                            _scriptEditor.setEditable(_scriptEditingEnabled);
                                        }
                                    }
                                }
                            );
                        }
                    }
                }
            );
        }
        /*
         * Set an explicit preferred size so that the panel is
         * never smaller than 375, 275.
         */
        setComponentPreferredSize(_tabbed);
        // Without an edit pane null is returned before this point, and launch then shows no
        // dialog.
        return(_tabbed);
    }

    /**
     * Create the dialog panel for simple dialogs: just the
     * edit pane, without tabs.
     * 
     * @param connection connection for the edit pane
     * @return simple panel
     *
     * {@link #createJEWTDialog(Component, String, int)}
     */
    private Component createSimplePanel(Connection connection)
    {
        // Subclasses may return null here; this path has no check for that before the size
        // adjustment.
        JComponent simpleComponent = createEditPane(connection);
    	
        if (simpleComponent != null)
        {
            makeTabPanel(simpleComponent);
        }
        
        /*
         * Guarantee a consistent initial size for small panes.
         */
        setComponentPreferredSize(simpleComponent);

        return(simpleComponent);
    }

    /**
     * Wrap a component in the scroll pane panel.
     * 
     * @param comp component to wrap
     * @return wrapped component
     */
    private JComponent makeTabPanel(Component comp)
    {
        // Default wrapping always uses a scroll pane.
        return(makeTabPanel(comp, true));
    }

    /**
     * Wrap a component a scroll pane optionally.
     * 
     * @param comp wrapped component
     * @return wrapped component
     */
    private JComponent makeTabPanel(Component comp, boolean makeScrollPane)
    {
        /*
         * Start with a size well within acceptable limits for
         * small components.
         */
        setComponentPreferredSize(comp);
        
        // The component is centered in a GridBagLayout panel so the minimum size set above does
        // not stretch it to the viewport.
        final JComponent tabPanel = new JPanel(new GridBagLayout());
        tabPanel.add(comp, LayoutControl.GBC.TAB_PANEL);
        final JComponent retVal;
        if (makeScrollPane)
        {
            retVal = new JScrollPane(tabPanel);
        }
        else
        {
            // The border is copied from a new JScrollPane so that an unscrolled tab looks like the
            // scrolled ones.
            tabPanel.setBorder(new JScrollPane().getBorder());
            retVal = tabPanel;
        }
        return(retVal);
    }
    
    /**
     * Method used to intialize the processor accordingly.
     */
    protected ScriptProcessor getScriptProcessor()
    {
        // Only TASK dialogs get a processor; for VIEW and ACTION this returns null, which
        // createScriptPane checks.
        if ((getDialogType() == DialogType.TASK) && (_scriptProcessor == null))
        {
            _scriptProcessor = createScriptProcessor();
        }
        return(_scriptProcessor);
    }

    /**
     * Create an optional scroll pane for an edit pane.
     * 
     * @return scroll pane
     */
    private JScrollPane createScriptPane()
    {
        JScrollPane scrollPane = null;
      
        /*
         * The scripting processor may provide no editor, in which
         * case no script pane is created.
         */
        if (getScriptProcessor()!= null)
        {
            // Asking the processor for its editor here makes _scriptEditor non-null only when a
            // script tab is really built.
            _scriptEditor = getScriptProcessor().getEditorPane();
            if (_scriptEditor != null)
            {
                _scriptEditor.setEditable(_scriptEditingEnabled);

                // Both scroll bars are always shown, so long scripts scroll in either direction.
                scrollPane = new JScrollPane(_scriptEditor, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            }
        }
        return(scrollPane);
    }
    
    /**
     * Enforce a minimum preferred size of 375 by 275 and
     * size the component to it.
     * 
     * @param comp component that needs to be adjusted
     */
    private void setComponentPreferredSize(Component comp)
    {
        // Each dimension is raised to its minimum separately: a 200 by 400 preference becomes 375
        // by 400, and 500 by 100 becomes 500 by 275.
        final Dimension dim = comp.getPreferredSize();
        if (dim.width < 375)
        {
            dim.width = 375;
        }
        if (dim.height < 275)
        {
            dim.height = 275;
        }
        comp.setPreferredSize(dim);
        // The current size is set to the adjusted preference so that the layout before the first
        // pack already uses it.
        comp.setSize(comp.getPreferredSize());
    }
}
