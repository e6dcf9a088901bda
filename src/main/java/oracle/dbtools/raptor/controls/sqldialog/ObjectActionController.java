/*
 * Runs the object actions that menu items carry: it decides whether an action is enabled, resolves
 * the database object and connection it targets, and then runs it. An action may open a tabbed
 * prompt/SQL dialog, run its SQL, script or class action in a background task, show a
 * confirmation, and finally notify registered listeners and open editors so that navigator nodes
 * and editors are reverted, closed or refreshed. A single shared controller instance holds no
 * per-action state; the only shared state is the static listener list and the static
 * counterpart-drop map. Actions flow through handleEvent, then processAction (dialog) or
 * invokeClassAction, then processDialog inside a task, then processConfirm, and last
 * postProcessAction. ObjectActionPostProcess lets other code trigger the same post-processing,
 * either directly or from a task listener.
 */
package oracle.dbtools.raptor.controls.sqldialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.ItemSelectable;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;

import javax.ide.util.MetaClass;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.GlassPaneTaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.PropertyPanel;
import oracle.dbtools.raptor.controls.SQLDialogHelpProvider;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.display.IDisplay;
import oracle.dbtools.raptor.controls.validators.IValidator;
import oracle.dbtools.raptor.controls.validators.ValidatableObject;
import oracle.dbtools.raptor.controls.validators.ValidatorRegistry;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.scriptrunner.utils.ScriptUtils;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.raptor.utils.Log;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.ide.log.LogManager;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.Node;
import oracle.ide.model.NodeFactory;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;

/**
 * Object action controller/dispatcher.
 */
public class ObjectActionController implements Controller, LayoutControl {
  /**
   * Lazily created single instance returned by getInstance; the constructor is private, so this is
   * the only instance.
   */
  private static ObjectActionController _instance = null;
  /**
   * Stays null until the first addListener call, and postProcessAction skips all notification
   * while it is null, including the editor handling. Copy-on-write lets listeners be added or
   * removed while a notification loop is iterating.
   */
  private static CopyOnWriteArrayList<IObjectActionListener> _listeners;
  /**
   * Editor attribute key: an editor whose attribute under this key is Boolean.TRUE is skipped by
   * getEditors, so post-processing never closes it.
   */
  public static final String IGNORE_REFRESH = "ObjectActionController.IGNORE_REFRESH";

  /**
   * Synchronized so that concurrent first calls cannot create two controllers.
   */
  public synchronized static Controller getInstance() {
    if (_instance == null) {
      _instance = new ObjectActionController();
    }
    return _instance;
  }

  /**
   * Creates the list on first use. Duplicates are not checked, so a listener added twice is
   * notified twice.
   */
  public static void addListener(IObjectActionListener lsnr) {
    if (_listeners == null) {
      _listeners = new CopyOnWriteArrayList<IObjectActionListener>();
    }
    _listeners.add(lsnr);
  }

  /**
   * Does nothing if no listener was ever added.
   */
  public static void removeListener(IObjectActionListener lsnr) {
    if (_listeners != null) {
      _listeners.remove(lsnr);
    }
  }

  private ObjectActionController() {
  }

  /**
   * Handles an object action.
   * @param action
   * @param ctx
   */
  public boolean handleEvent(IdeAction action, Context ctx) {

    // Only actions that carry an ObjectAction under this key are handled. Any other action returns
    // false, so the IDE can offer it to other controllers.
    ObjectAction objectAction = (ObjectAction) action.getValue("ObjectAction.KEY");
   
    if (objectAction != null) {
      
    	// If ACTION_TYPE is REPORT, then context is derived from property "CONTEXT". 
    	if( objectAction.getProperty("ACTION_TYPE")!=null && objectAction.getProperty("ACTION_TYPE").toString().equals("REPORT")){
    		// For report actions the caller's context is replaced entirely, so the selection, node
    		// and properties below all come from the report's stored context.
    		ctx=(Context)objectAction.getProperty("CONTEXT");
    	}
    	
      DBObject dbObject = null;
      String connName = null;
      // Connection name resolution order: the context's DBObject, then the DBObject stored on the
      // menu item, then a bare connection name in the context. The first match wins.
      if ((dbObject = (DBObject) ctx.getProperty("ObjectAction.DBOBJECT")) != null) {
        connName = dbObject.getConnectionName();
      } else if ((dbObject = (DBObject) objectAction.getMenuItem()
                .getClientProperty("ObjectAction.DBOBJECT")) != null) {
        connName = dbObject.getConnectionName();
      } else {
        connName = (String) ctx.getProperty("ObjectAction.CONN_NAME");
      }
      
      // With no DBObject supplied, the action targets the single selected element. Zero or several
      // selected elements fall back to the context node.
      if (dbObject == null) {
        Element[] selectionArr = ctx.getSelection();
        Element element = (selectionArr != null && selectionArr.length == 1) ? selectionArr[0] : (Element) ctx.getNode();
        dbObject = new DBObject(element);      
      }
      Map<String, Object> dict = null;
      // When the action was fired from a display component, its binds replace the object
      // dictionary. They are taken at the mouse position when the triggering event was a mouse
      // event, otherwise at a null position.
      if (ctx.getProperty("ObjectAction.TARGET.KEY") != null) {
        if (ctx.getProperty("ObjectAction.TARGET.KEY") instanceof IDisplay) {
          InputEvent event = (InputEvent)ctx.getProperty("ObjectAction.EVENT");
          Point pos = null;
          if (event!=null && event instanceof MouseEvent){
            MouseEvent me = (MouseEvent)event;
            pos=me.getPoint();
          }
          IDisplay component = (IDisplay) ctx.getProperty("ObjectAction.TARGET.KEY");
          dict = component.getBinds(pos);
        }
      }
      // Fills in the connection only when none of the three sources above gave one.
      if (connName == null) {
        connName = dbObject.getConnectionName();
      }
      MetaClass clazz = objectAction.getMetaClass();
      try {
        // If the action needs a connection and none can be obtained for the name, the action is
        // silently dropped but still reported as handled.
        if( objectAction.isConnectionRequired()){
          Connections instance = Connections.getInstance();
          if(instance.getConnection(connName)==null){
            return true;
          }
        }
      } catch (DBException e1) {
        // Reports the underlying cause when it is an Exception, so the user sees the driver error
        // rather than the wrapper.
        Throwable cause = e1.getCause();
        ExceptionHandler.handleException((cause instanceof Exception)?(Exception)cause:e1);
        return true;
      }

      // Without a class the action is purely declarative: the prompt/SQL dialog is shown and no
      // menu action follows it.
      if (clazz == null) {
        try {
          processAction(ctx, objectAction, connName, dict, dbObject, null);
        } catch (DBException e) {
          ExceptionHandler.handleException(e);
        }
      } else {
        try {
          AbstractMenuAction menuAction = null;
          // A menu action already attached to the IDE action is reused. Otherwise a new one is
          // created from the meta class on each invocation.
          menuAction=(AbstractMenuAction) action.getValue("ObjectAction.CLASS");
          if (menuAction==null){
            menuAction=(AbstractMenuAction) clazz.newInstance();
          }
          // InheritXMLSpec actions first go through the declarative dialog; processAction runs the
          // class action afterwards, once the dialog task finishes. Other class actions launch
          // immediately.
          if (menuAction instanceof InheritXMLSpec) {
            try {
              processAction(ctx, objectAction, connName, dict, dbObject, menuAction);
            } catch (DBException e) {
              ExceptionHandler.handleException(e);
            }
          } else {
            invokeClassAction(ctx, objectAction, connName, dbObject, menuAction);
          }
        } catch (InstantiationException e) {
          Logger.warn(getClass(), e);
        } catch (IllegalAccessException e) {
          Logger.warn(getClass(), e);
        } catch (ClassNotFoundException e) {
          Logger.warn(getClass(), e);
        }
      }
      // Handled is reported even when instantiating the class failed and only a warning was
      // logged.
      return true;
    }
    return false;
  }

  /**
   * Configures the menu action with object, context, arguments and action before launching it, so
   * launch sees them all. Post-processing uses the DBObject the menu action holds after launch,
   * which may differ from the one passed in.
   */
  private void invokeClassAction(Context ctx, ObjectAction objectAction, String connName, DBObject dbObject, AbstractMenuAction menuAction) {
    menuAction.setDBObject(dbObject);
    menuAction.setContext(ctx);
    menuAction.setArgs(objectAction.getClassArgs()); 
    menuAction.setObjectAction(objectAction);
    menuAction.launch();
    DBObject action_dbObj = menuAction.getDBObject();
    // Post-processing runs only when all of these hold: the action did not block it, it still
    // holds an object, the action needs a connection, and the original object has a connection
    // name.
    if(!menuAction.isBlockOACRefresh()){
      if(action_dbObj != null){
        if(objectAction.isConnectionRequired()){
          if(dbObject.getConnectionName()!= null){
            postProcessAction(connName, objectAction, action_dbObj.getDictionary(), null, dbObject);
          }
        }         
      }      
    }
  }


  /**
   * Split this up into two steps, getting the oac prompts and then launching the confirm dialog.
   * @param actionContext
   * @param objectAction
   * @param connName
   * @param binds
   * @param dbObject
   * @param menuAction
   * @throws DBException
   */
  public void processAction(final Context actionContext, final ObjectAction objectAction,
                            final String connName, final Map<String, Object> binds,
                            final DBObject dbObject, final AbstractMenuAction menuAction) throws DBException {
    // One glass pane is shared by the dialog and the execution task: the dialog installs it, and
    // the task manager is given it as the viewer for the task.
    GlassPaneTaskViewer gptv = new GlassPaneTaskViewer();
    // Explicit binds take priority over the object's own dictionary. The two entries put below go
    // into whichever map was chosen.
    final Map<String, Object> dict = ((binds != null) ? binds : dbObject.getDictionary());
    // The selection array is copied into a mutable list so that the current object can be appended
    // without touching the context.
    List<Element> selElem = new ArrayList<Element>(Arrays.asList(actionContext.getSelection()));

    // make sure the selection contains the current object
    if (!selElem.contains(dbObject.getElement())) {
      selElem.add(dbObject.getElement());
    }
    StringBuilder sbNames = new StringBuilder();
    StringBuilder sbOwners = new StringBuilder();
    boolean addedFirst = true;
    // Builds comma-separated, quoted lists for multi-object SQL. For example, selected EMP and
    // DEPT in HR give OBJECT_NAMES '"EMP"', '"DEPT"' and OBJECT_OWNERS '"HR"', '"HR"'.
    for (Element element : selElem) {
      DBObject tDBO = new DBObject(element);
      sbNames.append((addedFirst ? "" : ", ")).append('\'').append('"').append(tDBO.getObjectName()).append('"').append('\'');
      sbOwners.append((addedFirst ? "" : ", ")).append('\'').append('"').append(tDBO.getSchemaName()).append('"').append('\'');
      addedFirst = false;
    }
    // The StringBuilder itself is stored, not a String, so consumers of the dictionary must rely
    // on its toString.
    dict.put("OBJECT_NAMES", sbNames);
    dict.put("OBJECT_OWNERS", sbOwners);
    // The dialog is built inside a deferred UI task registered with the task manager, so its
    // creation is scheduled through the task framework rather than done in this call.
    DeferUIOperationTask reportTask = new DeferUIOperationTask(objectAction.getTitle()) {
      @Override
      public String getConnectionName() {
        return connName;
      }

      @Override
      protected void invokeLater() {

        // The prompt panel gets the action dictionary first. When the object is valid, the
        // object's own dictionary is set afterwards.
        final SQLPromptPanel promptPanel = new SQLPromptPanel(objectAction, connName, dict);
        if (dict != null) {
          promptPanel.setDictionary(dict);
        }
        // Kept as null for an invalid object. It is later used for error reporting and as the
        // connection for the follow-up class action.
        final String origConnName;
        if (dbObject != null && dbObject.isValid()) {
          promptPanel.setDictionary(dbObject.getDictionary());
          origConnName = dbObject.getConnectionName();
        } else {
          origConnName = null;
        }
        // The SQL tab wraps the prompt panel, so the SQL it renders reflects the current prompt
        // values.
        final ActionSqlPanel actionSQLPnl = new ActionSqlPanel(promptPanel);
        JPanel promptPnl = LayoutControl.GBC.createTabPanel(promptPanel);
        final JEWTDialog dialog = UIUtils.createTabbedPanelDialog(new JPanel[] { promptPnl, actionSQLPnl }, new String[] {
                                                          Messages.getString("ObjectActionController.4"),
                                                          Messages.getString("ObjectActionController.5") }, objectAction.getTitle(), null,
                                                          new SQLDialogHelpProvider(objectAction.getHelp()));
        // the glass pane takes the background of the created dialog
        gptv.setBackground(dialog.getBackground());
        // The glass pane stays hidden until the task is scheduled, so it covers the dialog only
        // while the statement runs.
        dialog.setGlassPane(gptv);
        // Fires when the dialog's action button is pressed. The dialog stays open until the task
        // finishes, so a failure leaves the user's input in place for another try.
        dialog.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(final ActionEvent e) {
            // Regenerates the SQL from the current prompts before the task reads it.
            actionSQLPnl.update();
            // The background task runs processDialog off the UI thread and wraps any
            // ExecutionException as a TaskException, which the task framework reports as a
            // failure.
            final RaptorTask reportTask = new RaptorTask(objectAction.getTitle(), true, IRaptorTaskRunMode.TASKVIEWER) {
              @Override
              protected Void doWork() throws TaskException {
                try {
                  processDialog(actionSQLPnl, objectAction, connName, dbObject);
                  return null;
                } catch (ExecutionException ee) {
                  throw new TaskException(ee);
                }
              }
            };
            // Listener callbacks may arrive off the event thread, so each UI change is posted with
            // invokeLater.
            reportTask.getDescriptor().addListener(new RaptorTaskAdapter() {
              @Override
              public void taskScheduled(RaptorTaskEvent rte) {
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    dialog.getGlassPane().setVisible(true);
                    dialog.validate();
                  }
                });
              }

              @Override
              public void taskCancelled(final RaptorTaskEvent rte) {
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    RaptorTaskUtils.showErrorMessage(origConnName, promptPanel, rte.getTaskDescriptor());
                    dialog.getGlassPane().setVisible(false);
                    dialog.validate();
                  }
                });
              }

              @Override
              public void taskFailed(final RaptorTaskEvent rte) {
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    RaptorTaskUtils.showErrorMessage(origConnName, promptPanel, rte.getTaskDescriptor());
                    dialog.getGlassPane().setVisible(false);
                    dialog.validate();
                  }
                });
              }

              @Override
              public void taskFinished(final RaptorTaskEvent rte) {
                // close the dialog first, then confirm and post process in a later event
                SwingUtilities.invokeLater(new Runnable() {
                  @Override
                  public void run() {
                    // The dialog is closed first. Confirmation, post-processing and the class
                    // action are posted as a separate, later event so that the confirmation dialog
                    // opens only after this one is gone.
                    dialog.closeDialog(false);
                    SwingUtilities.invokeLater(new Runnable() {
                      @Override
                      public void run() {
                        processConfirm(objectAction, actionSQLPnl, connName);
                        postProcessAction(connName, objectAction, actionSQLPnl.getDictionary(), actionSQLPnl.getPromptPanel()
                                .getValues(), dbObject);
                        // let the class action follow up
                        if (menuAction != null) {
                          // The follow-up class action receives origConnName, which is null when
                          // the object was invalid.
                          invokeClassAction(actionContext, objectAction, origConnName, dbObject, menuAction);
                        }
                      }
                    });
                  }
                });
              }
            });
            // Validation runs here on the event thread and shows its own error dialog. If it
            // fails, the task is never queued and the dialog stays open.
            if (validateValues(connName, actionSQLPnl, objectAction)) {
              RaptorTaskManager.getInstance().addTask(reportTask, Collections.singletonList(gptv));
            }
            return;
          }
        });

        // Moves focus to the first usable prompt before the modal dialog runs.
        setInitialDialogFocus(dialog);
        WizardLauncher.runDialog(dialog);
        return;
      }
    };
    // the UI part is launched through the task manager
    RaptorTaskManager.getInstance().addTask(reportTask);
  }

  /**
   * Passes a null event so processDialog does not close any dialog itself; closing is left to the
   * task listener.
   */
  private void processDialog(ActionSqlPanel actionSQLPnl, ObjectAction objectAction, String connName, DBObject dbObject)
                                                                                                                        throws ExecutionException {
    processDialog(null, actionSQLPnl, objectAction, connName, dbObject);
  }

  @Override
  public boolean update(IdeAction action, Context ctx) {
    // Returns false, leaving the action untouched, when no ObjectAction is attached.
    boolean handled = false;
    ObjectAction objectAction = (ObjectAction) action.getValue("ObjectAction.KEY");
    if (objectAction != null) {
      // Uses the same DBObject lookup order as handleEvent, but falls back to the context element
      // rather than the selection.
      DBObject dbObject = (DBObject) ctx.getProperty("ObjectAction.DBOBJECT");
      if (dbObject == null) {
        dbObject = (DBObject) objectAction.getMenuItem().getClientProperty("ObjectAction.DBOBJECT");
        if (dbObject == null) {
          dbObject = new DBObject(ctx.getElement());
        }
      }

      boolean enabled = true;
      MetaClass clazz = objectAction.getMetaClass();
      // A fresh menu action is created on each update just to ask isEnabled. If creating or
      // querying it throws, the warning is logged and the action stays enabled as far as the class
      // is concerned.
      if (clazz != null) {
        try {
          AbstractMenuAction menuAction = (AbstractMenuAction) clazz.newInstance();
          menuAction.setDBObject(dbObject);
          menuAction.setContext(ctx);
          menuAction.setArgs(objectAction.getClassArgs());
          enabled = menuAction.isEnabled(ctx);
        } catch (Exception e) {
          Logger.warn(getClass(), e);
        }
      }
      // The version check always applies, so an action is enabled only if both the class check and
      // the version check pass.
      boolean v = objectAction.isValidForVersion(dbObject, action);

      action.setEnabled(enabled && v);
      handled = true;
    }

    return handled;
  }

  /**
   * Done after the prompts and before the Confirm
   * @param event
   * @param actionSQLPnl
   * @param objectAction
   * @param connName
   * @param dbObject
   * @throws ExecutionException
   */
  private void processDialog(ActionEvent event, ActionSqlPanel actionSQLPnl, ObjectAction objectAction, String connName,
                             DBObject dbObject) throws ExecutionException {
    // Validation is repeated here because this runs inside the task. When it fails, nothing
    // executes and the method returns normally, so the task still counts as finished.
    if (validateValues(connName,actionSQLPnl, objectAction)) {
      // A SQL type of "script" (in any case) runs the generated text through the script runner and
      // post-processes right away.
      if (objectAction.getSqlType()!=null && objectAction.getSqlType().equalsIgnoreCase("script")){
        ScriptUtils.runAsScript(new StringReader(actionSQLPnl.getScriptSQL().trim()),connName);
        postProcessAction(connName, objectAction, actionSQLPnl.getDictionary(), actionSQLPnl.getPromptPanel().getValues(), dbObject);
      } else if (objectAction.isScript()){
        try {
          processScript(objectAction, actionSQLPnl, dbObject);
        } catch (Exception e) {
          throw new ExecutionException(Messages.getString("ObjectActionController.99") + '\n' + objectAction.getScript(), e);          
        }  
      } else {
        Connections instance = Connections.getInstance();
        // Fails at once, instead of waiting, when the connection lock cannot be taken. The lock is
        // released in the finally block below only if it was taken.
        if (!instance.lock(connName)) {
          throw new ExecutionException(new SQLException(Messages.getString("ObjectActionController.99") + '\n'
                                                        + actionSQLPnl.getSQLNoNewlines().trim()));
        }
        try {
          {
            final DBUtil util = DBUtil.getInstance(connName);
            // With raised errors off, prepareExecute signals failure by returning null, and the
            // cause must be read from getLastException.
            util.setRaiseError(false);
            String sql = actionSQLPnl.getSQLNoNewlines().trim();
            PreparedStatement pstmt = util.prepareExecute(sql, actionSQLPnl.getBinds());
            // Falls back to a plain SQLException carrying the message and SQL text when no last
            // exception was recorded.
            if (pstmt == null) {
              SQLException e = util.getLastException();
              String msg = Messages.getString("ObjectActionController.99") + '\n' + sql;
              throw e != null ? new ExecutionException(msg, e) : new ExecutionException(new SQLException(msg));
            }
            try {
              pstmt.execute();
              Log.log(sql);
              // Only reached when a dialog-sourced event is passed, in which case the event source
              // is the dialog to close after success.
              if (event != null) {
                ((JEWTDialog) event.getSource()).closeDialog(false);
              }
            } catch (Exception e) {
              throw new ExecutionException(Messages.getString("ObjectActionController.99") + '\n' + sql, e);
            } finally {
              if (pstmt != null) {
                try {
                  pstmt.close();
                } catch (Exception e) {
                  Logger.ignore(getClass(), e);
                }
                pstmt = null;
              }
            }
          }
        } finally {
          // Released even when preparing or executing fails, so the connection is not left locked.
          instance.unlock(connName);
        }
      }
    }
  }

  /**
   * Go through each returned value and check that it is completed if required and that it passes
   * the validator of its prompt, if any.
   */
  private boolean validateValues(String connName,final ActionSqlPanel actionSQLPnl, final ObjectAction objectAction) {
    // Prompt i is checked against value i, so the prompt list and the value list must line up by
    // index. Prompts of type "confirm" are skipped entirely.
    boolean valid = true;   
    StringBuilder errorMsg = new StringBuilder();
    List<String> values = actionSQLPnl.getPromptPanel().getValues();
    IValidator iv = null;
    ObjectActionPrompt prompt = null;
    Object[] args = new Object[1];
    for (int i = 0; i < values.size(); i++) {
      prompt = objectAction.getPrompts().get(i);
      String value = values.get(i);
      if(!prompt.getType().equals("confirm")) {
	      // A required prompt that is null or only whitespace fails with its prompt text plus a
	      // suffix. A required failure skips that prompt's validator check.
	      if (prompt.isRequired() && (value == null || value.trim().length() == 0)) {
	        errorMsg.append(prompt.getPrompt() + Messages.getString("ObjectActionController.10"));
	
	        valid = false;
	      } else if (prompt.getValidator() != null) {
	        // The validator receives the value, data type and type attribute in a
	        // ValidatableObject, plus the value of a size prompt when the panel has one.
	        iv = ValidatorRegistry.getValidator(prompt.getValidator());
	        ValidatableObject vo = new ValidatableObject();
	        vo.putValue("value", value);
	        vo.putValue("datatype", prompt.getDataType());
	        vo.putValue("typeAttrib", prompt.getTypeAttribute());
	        // The size prompt is located by its text, which comes from a message resource; a
	        // negative index means there is no such prompt.
	        int sizeIdx = actionSQLPnl.getPromptPanel().getPromptIndex(Messages.getString("ObjectActionController.14"));
	        if (sizeIdx >= 0) {
	          vo.putValue(Messages.getString("ObjectActionController.15"), values.get(sizeIdx));
	        }
	        if (!iv.isValid(connName,vo)) {
	          args[0] = value;
	          // The separator is added only when earlier errors exist. Required-prompt messages
	          // above are appended without one.
	          if(errorMsg.length()>0){
	          	errorMsg.append(Messages.getString("ObjectActionController.16"));
	          }
	          // The validator's message is a MessageFormat pattern whose {0} is the rejected
	          // value.
	          errorMsg.append(MessageFormat.format(iv.getMessage(), args));
	          valid = false;
	        }
	      }
      }
    }

    // All errors are gathered into one dialog instead of stopping at the first.
    if (!valid) {
      MessageDialog.error(actionSQLPnl, errorMsg.toString(), Messages.getString("ObjectActionController.17"), null);
    }

    return valid;
  }

  /**
   * Map of objects that have counterparts that should be removed when the object itself is dropped.
   * Currently MATERIALIZED VIEW, PACKAGE and TYPE.
   */
  private final static Map<String, String> _associatedDrops = new HashMap<String, String>();

  static {
    // Keys are base object types; values are the type of the same-named counterpart in the same
    // schema.
    _associatedDrops.put("MATERIALIZED VIEW", "TABLE");
    _associatedDrops.put("PACKAGE", "PACKAGE BODY");
    _associatedDrops.put("TYPE", "TYPE BODY");
  }

  /**
   * Class responsible for actions to be taken with the Editor windows that are related to the object.
   */
  private final static IObjectActionListener EDITORS = new EditorObjectActionListener();

  /**
   * Notifies listeners and the editor adapter after an action has run. Each listener call is
   * guarded, so one failing listener cannot stop the others.
   */
  private void postProcessAction(String connName, ObjectAction objectAction, final Map<String, Object> binds, List<String> values,
                                 DBObject dbObject) {
    if (_listeners != null) {

      /*
       * Retrieve the node that represents this object and, if it's linked to another one by the map _associatedDrops,
       * that node too.
       */
      if (objectAction.isRemoveFromParent()) {
        // The object's URL is both used to build the counterpart URL and uncached at the end.
        URL url = dbObject.getURL();
        String baseType = DBURLFormatHelper.getBaseType(url);
        URL associatedURL = null;
        DBObject associatedDBObject = null;
        // For a dropped PACKAGE PKG in schema S, the counterpart is the PACKAGE BODY named PKG in
        // S on the same connection and catalog.
        if (_associatedDrops.containsKey(baseType)) {
          // URL of the counterpart with the same name in the same schema
          associatedURL = DBURLFormatHelper.getURL(
                  DBURLFormatHelper.getURL(
                          url.getProtocol(),
                          DBURLFormatHelper.getConnectionName(url),
                          DBURLFormatHelper.getCatalog(url),
                          DBURLFormatHelper.getSchema(url),
                          _associatedDrops.get(baseType)
                  ),
                  DBURLFormatHelper.getName(url)
          );

          try {
            // findOrCreate may create a node for the counterpart; failures are only logged and
            // leave the counterpart unset.
            Element t2Element = (Element) NodeFactory.findOrCreate(associatedURL);
            associatedDBObject = new DBObject(t2Element);
          } catch (Exception e) {
            Logger.warn(getClass(), e);
          }
        }

        // For each listener, the counterpart is reported before the object itself.
        for (IObjectActionListener lsnr : _listeners) {
          if (associatedDBObject != null) {
            try {
              lsnr.removedFromParent(connName, objectAction, binds, values, associatedDBObject);
            } catch (Exception e) {
              Logger.warn(getClass(), e);
            }
          }
          try {
            lsnr.removedFromParent(connName, objectAction, binds, values, dbObject);
          } catch (Exception e) {
            Logger.warn(getClass(), e);
          }

        }
        // Dirty nodes of the dropped objects are reverted, counterpart first, so that pending
        // edits are discarded.
        if (associatedDBObject != null) {
          revertNode(associatedDBObject);
        }

        revertNode(dbObject);

        // Special for associatedDBObject
        if (associatedDBObject != null) {
          // Editors are handled after all listeners, counterpart first, and outside the
          // per-listener exception guard.
          EDITORS.removedFromParent(connName, objectAction, binds, values, associatedDBObject);
        }

        EDITORS.removedFromParent(connName, objectAction, binds, values, dbObject);

        // uncache the nodes so they don't stay in the cache
        if (url != null) {
          // Removing the dropped URLs from the node cache stops later lookups from returning nodes
          // for objects that no longer exist.
          NodeFactory.uncache(url);
        }
        if (associatedURL != null) {
          NodeFactory.uncache(associatedURL);
        }
      }
      // Removal, reload and parent reload are independent flags, so one action can trigger several
      // of them in this order.
      if (objectAction.getReload()) {
        for (IObjectActionListener lsnr : _listeners) {
          try {
            lsnr.reload(connName, objectAction, binds, values, dbObject);
          } catch (Exception e) {
            Logger.warn(getClass(), e);
          }
        }
        EDITORS.reload(connName, objectAction, binds, values, dbObject);
      }
      if (objectAction.getReloadParent()) {
        for (IObjectActionListener lsnr : _listeners) {
          try {
            lsnr.reloadParent(connName, objectAction, binds, values, dbObject);
          } catch (Exception e) {
            Logger.warn(getClass(), e);
          }
        }
        EDITORS.reloadParent(connName, objectAction, binds, values, dbObject);
      }
    }
  }

  private void revertNode(DBObject dbObject) {
    Node node = dbObject.getNode();
    if (node != null && node.isDirty()) {
      try {
        node.revert();
      } catch (IOException e) {
        Logger.severe(getClass(), e);
      }
    }
  }

  /**
   * Adapts the open Editors to the notifications of {@link IObjectActionListener}:
   * removedFromParent closes the editors of the object and its children, reloadParent does the same
   * when the node is no longer found.
   */
  static class EditorObjectActionListener implements IObjectActionListener {

    /**
     * Intentionally ignores notify; this adapter reacts only to reload, parent reload and removal.
     */
    public void notify(String connName, ObjectAction objectAction, Map<String, Object> binds, List<String> values, DBObject dbObject) {
    }


    public void reload(String connName, ObjectAction objectAction, Map<String, Object> binds, List<String> values, DBObject dbObject) {
      reload(dbObject, Filter.SELF_AND_ANCESTORS);
    }


    /**
     * NodeFactory.find only looks up existing nodes, so a node that no longer exists is treated as
     * removed.
     */
    public void reloadParent(String connName, ObjectAction objectAction, Map<String, Object> binds, List<String> values,
                             DBObject dbObject) {

      // Find node without traversing the real navigator
      Node node = NodeFactory.find(dbObject.getURL());

      // A surviving node is handled like a reload. A missing one is handled like a removal.
      if (node != null) {
        reload(dbObject, Filter.SELF_AND_ANCESTORS);
      } else {
        // Close the editors of the object itself and its children
        close(dbObject, Filter.SELF_AND_CHILDREN);

        reload(dbObject, Filter.ANCESTORS_ONLY);

      }
    }

    /**
     * Closes every editor of the object and of anything beneath its URL.
     */
    public void removedFromParent(String connName, ObjectAction objectAction, Map<String, Object> binds, List<String> values,
                                  DBObject dbObject) {
      close(dbObject, Filter.SELF_AND_CHILDREN);
      // Reload parent.
      reload(dbObject, Filter.ANCESTORS_ONLY);
    }

    /**
     * Matches an editor's node URL against the affected object's URL by string comparison of the
     * two URLs.
     */
    enum Filter {
        SELF {
            public boolean accept(URL selection, URL elem) {
                assert selection != null;
                assert elem != null;
                // Exact match of the URL strings.
                return ModelUtil.areEqual(selection.toString(), elem.toString());
            }
        },
        SELF_AND_ANCESTORS {
            public boolean accept(URL selection, URL elem) {
                return Filter.SELF.accept(selection, elem) || Filter.ANCESTORS_ONLY.accept(selection, elem);
            }
        },
        SELF_AND_CHILDREN {
            public boolean accept(URL selection, URL elem) {
                assert selection != null;
                assert elem != null;
                // Child test: the argument order is reversed compared with ANCESTORS_ONLY, so here
                // the editor URL must extend the selected URL.
                return Filter.SELF.accept(selection, elem) || areRelated(elem, selection);
            }
        },
        ANCESTORS_ONLY {
            // Accepts the editor when its URL is a strict prefix of the selected URL, followed by
            // '/' or '#'.
            public boolean accept(URL selection, URL elem) {
                assert selection != null;
                assert elem != null;
                // if the elem and the node are different we have to check if they are related
                return ModelUtil.areDifferent(selection, elem) && areRelated(selection, elem);
            }
        };

        public abstract boolean accept(URL selection, URL node);

        /**
         * True when selection extends elem at a boundary. For example, elem "x:/s/T" relates to
         * "x:/s/T/C" and "x:/s/T#C", but not to "x:/s/TX", because the character after the prefix
         * must be '/' or '#'.
         */
        private static boolean areRelated(URL selection, URL elem) {
            int offset = elem.toString().length();
            return // related
                    selection.toString().startsWith(elem.toString()) &&
                            (
                                    // the child URL continues with a slash or a hash
                                    ('/' == selection.toString().charAt(offset) || '#' == selection.toString().charAt(offset))
                            );
        }
    }

    /**
     * Closes the open editors accepted by the filter.
     *
     * @param dbObject parent DBO
     * @param filter
     */
    private void close(DBObject dbObject, Filter filter) {
      // Logs the tab labels before closing, so the log shows which editors were closed.
      List<Editor> editors = getEditors(dbObject, filter);

      info("Close ", editors);
      EditorManager.getEditorManager().closeEditors(editors);
    }

    private void reload(DBObject dbObject, Filter filter) {

    }

    /**
     * Collects the open editors whose node URL the filter accepts against the object's URL.
     */
    private List<Editor> getEditors(DBObject dbObject, Filter filter) {
      List<Editor> editors = EditorManager.getEditorManager().getAllEditors();
      URL selected = dbObject.getURL();

      List<Editor> closableEditors = new ArrayList<Editor>();
      for (Editor editor : editors) {
        try {
          Object attributeValue = editor.getEditorAttribute(IGNORE_REFRESH);

          // Editors flagged with IGNORE_REFRESH are left out.
          if (Boolean.TRUE.equals(attributeValue)) continue;

          URL node = null;
          Node eNode = editor.getContext().getNode();
          // viewer nodes wrap the base node; fall back to the element's URL
          if (eNode instanceof IViewerNode) {
            // For viewer nodes the wrapped base node's URL is used. If there is no base node, the
            // URL comes from the viewer's DBObject element, but only when that element is
            // Locatable.
            eNode = ((IViewerNode) eNode).getBaseNode();
            if (null == eNode) {
              DBObject dbo = ((IViewerNode) editor.getContext().getNode()).getDBObject();
              Element element = dbo.getElement();
              if (element instanceof Locatable) {
                node = ((Locatable) element).getURL();
              } else {
                Logger.warn(getClass(), "Unable to determine URL " + editor.getContext().toString());
              }
            }
          }
          if (eNode != null) {
            node = eNode.getURL();
          }

          // The selected object's URL is passed first and the editor's node URL second, which sets
          // the direction of the child and ancestor tests.
          if (filter.accept(selected, node)) {
            closableEditors.add(editor);
          }
        } catch (Exception e) {
          // A failure on one editor is logged and that editor is skipped; the rest are still
          // checked.
          Logger.severe(getClass(), e);
        }
      }
      return closableEditors;
    }

    /**
     * Logs the context word followed by the list of tab labels.
     */
    private void info(String context, List<Editor> editors) {
      // Just format the TabLabels of the editors
      List<String> tabLabels = new ArrayList<String>();
      for (Editor editor : editors) {
        tabLabels.add(editor.getTabLabel());
      }
      Logger.info(getClass(), context + tabLabels);
    }
  }

  /**
   * Shows the confirmation message of the action, or writes it to the log when CONFIRM_TO_LOG is set.
   */
  public void processConfirm(ObjectAction objectAction, ActionSqlPanel actionSQLPnl, String connName) {
    // The title is the confirm title with dictionary values substituted, or a default message when
    // none is set.
    ActionSql actionSQL = new ActionSql();
    //use title or default
    final String title;
    String confirmTitle = objectAction.getConfirmTitle();
    if(confirmTitle==null){
      title=Messages.getString("ObjectActionController.18");
    }else{
      title = ActionSql.manualSubstitute(confirmTitle,actionSQLPnl.getDictionary());
    }
    String msg = objectAction.getTitle() + Messages.getString("ObjectActionController.19");
    // Without confirm text the message is the action title plus a fixed suffix.
    if (objectAction.getConfirm() != null && !objectAction.getConfirm().equals("")) {
      msg = ActionSql
                      .manualSubstitute(objectAction.getConfirm(), actionSQLPnl.getDictionary());
      // Substitution order: dictionary values first, then prompt text values together with the
      // action defaults.
      msg = actionSQL.processPrompts(msg, actionSQLPnl.getPromptPanel().getTextValues(), objectAction.getDefaults());
      // An optional confirm query is built from the same dictionary and run once. Its single-row
      // column map then fills any placeholders still left in the message.
      if (objectAction.getConfirmSql() != null && !objectAction.getConfirmSql().equals("")) {
        actionSQL.setSql(objectAction.getConfirmSql());
        actionSQL.setDict(actionSQLPnl.getDictionary());
        actionSQL.processSql();
        Map<String, Object> map = DBUtil.getInstance(connName).executeReturnMap(actionSQL.getSql(), actionSQL.getBinds());
        msg = ActionSql.manualSubstitute(msg, map);
      }
    }
    // With the CONFIRM_TO_LOG setting on, the confirmation goes to the message log as the title
    // and a tab-indented message, and no dialog is shown.
    if ( DBConfig.getInstance().getBoolean("CONFIRM_TO_LOG") ) {

      LogManager lm = LogManager.getLogManager();

      if (msg != null) {

        lm.getMsgPage().log (title+"\n\t"+msg);
          
      } else {

        lm.getMsgPage().log (title);

      }

    } else {
        // Otherwise the message is shown in a modal panel dialog with focus set up the same way as
        // the prompt dialog.
        PropertyPanel confirmComp = new PropertyPanel();
        confirmComp.removeAll();
        confirmComp.addSingleComp(msg);
        final JEWTDialog dialog = UIUtils.createPanelDialog(confirmComp, title, null, 1);
        setInitialDialogFocus(dialog);
        WizardLauncher.runDialog(dialog);
    }

  }

  /**
   * Find the first enabled prompt and focus it; if none enabled, make the
   * first available button default and focus it.
   */
  private void setInitialDialogFocus(JEWTDialog dlg) {
    // Starts from the dialog's own initial focus, or its content, and searches down the tree for
    // an editable text or selectable component.
    Component focusComp = dlg.getInitialFocus();
    if (null == focusComp)
      focusComp = dlg.getContent();
    focusComp = findFocusComponent(focusComp);
    if (focusComp != null)
      dlg.setInitialFocus(focusComp);

    int defaultButtonMask = dlg.getDefaultButton();
    final int buttonMask = dlg.getButtonMask();
    // If the current default button is not in the dialog's button mask, the first value from
    // JEWT_BUTTONS that is present in the mask becomes the default. For example, with a mask of
    // 1|2 and default 8, the default becomes 1.
    if ((buttonMask & defaultButtonMask) == 0) {
      for (int i: JEWT_BUTTONS) {
        if ((buttonMask & i) != 0) {
          defaultButtonMask = i;
          break;
        }
      }
    }
    // The default is cleared and then set again, so the chosen button is applied even if it equals
    // the current value.
    dlg.setDefaultButton(0);
    dlg.setDefaultButton(defaultButtonMask);
    if (null == focusComp)
      dlg.setInitialFocus(defaultButtonMask);
  }
  
  /**
   * Checked in array order; the first one present in the button mask wins.
   */
  private static int JEWT_BUTTONS[] = { 8, 1, 2, 16 };

  /**
   * Return the component that should get the focus. Return instead the
   * first component under the given component that's a text component or an ItemSelectable
   */
  private Component findFocusComponent(Component comp) {
    // Depth-first search in component order. A component qualifies only if it is focusable and
    // enabled and is either an editable text component or an ItemSelectable.
    if (null == comp)
      return null;

    Component focusComp = null;
    if (comp.isFocusable() && comp.isEnabled()) {
      if (comp instanceof JTextComponent) {
        if (((JTextComponent) comp).isEditable()) {
          focusComp = comp;
        }
      } else if (comp instanceof ItemSelectable) {
        focusComp = comp;
      }
    }
    // Children are searched only when the component itself does not qualify; the first qualifying
    // descendant is returned.
    if (null == focusComp && comp instanceof Container) {
      for (Component compi: ((Container) comp).getComponents()) {
        focusComp = findFocusComponent(compi);
        if (focusComp != null)
          break;
      }
    }
    return focusComp;
  }

  /**
   * Runs the action's script with the object's connection, a DBUtil, the dictionary entries and
   * the prompt values bound as script variables.
   */
  private void processScript(ObjectAction objectAction, ActionSqlPanel actionSQLPnl, DBObject dbObject) throws ScriptException,
                                                                                                               SQLException {
    
    ScriptEngineManager sm = new ScriptEngineManager();
    // The engine is looked up by file extension, using the action's script language as the
    // extension.
    ScriptEngine se = sm.getEngineByExtension(objectAction.getScriptLanguage());
    se.put("conn", dbObject.getConnection());
    DBUtil dbUtil = DBUtil.getInstance(dbObject.getConnectionName());
    // Errors in DBUtil calls made by the script are recorded rather than thrown, so they are
    // checked after eval.
    dbUtil.setRaiseError(false);
    se.put("dbutil", dbUtil);
    Map<String, Object> dict = dbObject.getDictionary();
    // Each dictionary entry becomes a top-level variable, and the whole map is also bound as
    // "binds".
    for (String key: dict.keySet()) {
        se.put(key, dict.get(key));
        Logger.info(getClass(),"Adding:"+key);
    }
    //alternative to above loop
    se.put("binds", dbObject.getDictionary());
    List<String> vals = actionSQLPnl.getPromptPanel().getValues();
    // Each prompt value is bound twice: under the prompt text and as "prompt" plus its panel
    // index, for example prompt2 for the third prompt.
    for (ObjectActionPrompt prompt: (List<ObjectActionPrompt>) (List) objectAction.getPrompts()) {
      int index = actionSQLPnl.getPromptPanel().getPromptIndex(prompt.getPrompt());
      se.put(prompt.getPrompt(), vals.get(index));
      se.put("prompt"+index,vals.get(index));
      Logger.info(getClass(),"Adding:"+prompt.getPrompt()+"="+vals.get(index));
    }
    se.put("prompts", actionSQLPnl.getDictionary());
    // Runs the script; script errors propagate as ScriptException.
    se.eval(objectAction.getScript() );
    
    // Rethrows the last SQL error recorded on the DBUtil, so a failed statement inside the script
    // fails the action.
    SQLException e = dbUtil.getLastException();
    if (e != null) {
      throw e;
    }
  }

  /**
   * You can use this method to invoke the oac post process It's preferable if you instantiate and
   * use the ObjectActionPostProcess class directly.
   * 
   * @param objectAction must not be null
   * @param affected
   * @return
   */
  public static ObjectActionPostProcess getPostProcessCallback(ObjectAction objectAction, DBObject affected) {
    // Builds a post-process for the action; with a null affected object, no affected objects are
    // set.
    ObjectActionPostProcess oapp = new ObjectActionPostProcess(objectAction);
    if (affected != null) {
      oapp.setAffectedObject(affected);
    }
    return oapp;
  }
  /**
   * Create a RaptorTaskAdapter for running post processing.  Calling this method will return
   * an IRaptorTaskListener that can be used to add post-processing for events based on the ObjectAction passed
   * in.
   * 
   * The returned listener will only call {@link ObjectActionPostProcess#run()} if the task finishes.
   * 
   * @see ObjectActionPostProcess
   * @param oapp
   * @return
   */
  public static IRaptorTaskListener getRaptorTaskListener(ObjectActionPostProcess oapp) {
    // Same as the two-argument form with runOnFail false, so post-processing happens only on
    // success.
    return getRaptorTaskListener(oapp, false);
  }

  /**
   * Create a RaptorTaskAdapter for running post processing.  Calling this method will return
   * an IRaptorTaskListener that can be used to add post-processing for events based on the ObjectAction passed
   * in.
   * 
   * @param oapp
   * @param runOnFail also run the post processing when the task fails or is cancelled
   * @return
   */
  public static IRaptorTaskListener getRaptorTaskListener(ObjectActionPostProcess oapp,
                                                        boolean runOnFail) {
    // Ties post-processing to task completion; runOnFail extends it to failure and cancellation.
    assert (oapp != null);
    return new ObjectActionRaptorTaskAdapter(oapp, runOnFail);
  }

  /**
   * Runs the post-process when a task finishes, and on failure or cancellation only when
   * requested.
   */
  private static class ObjectActionRaptorTaskAdapter extends RaptorTaskAdapter {
    ObjectActionPostProcess _oapp;
    boolean _runOnFail;

    public ObjectActionRaptorTaskAdapter(ObjectActionPostProcess oapp, boolean runOnFail) {
      assert (oapp != null);
      _oapp = oapp;
      _runOnFail = runOnFail;
    }

    private void run() {
      _oapp.run();
    }

    /**
     * Every finished task triggers post-processing.
     */
    @Override
    public void taskFinished(RaptorTaskEvent rte) {
      run();
    }

    // only run the oac postprocess if requested
    @Override
    public void taskFailed(RaptorTaskEvent rte) {
      if (_runOnFail) {
        run();
      }
    }

    @Override
    public void taskCancelled(RaptorTaskEvent rte) {
      if (_runOnFail) {
        run();
      }
    }
  }

  /**
   * Post-processing that can be triggered outside the dialog flow. Affected objects must be set
   * before run is called, because run iterates them.
   */
  public static class ObjectActionPostProcess implements Runnable {
    private ObjectAction _oa;
    private List<DBObject> _affectedObjects;
    private List<String> _vals;

    public ObjectActionPostProcess(ObjectAction oa) {
      assert (oa != null);
      _oa = oa;
    }

    /**
     * Keeps the given list itself as the set of affected objects.
     */
    public void setAffectedObjects(List<DBObject> affectedDBObject) {
      assert (affectedDBObject != null);
      _affectedObjects = affectedDBObject;
    }

    /**
     * Wraps a single object in a new one-element list.
     */
    public void setAffectedObject(DBObject affectedDBObject) {
      ArrayList<DBObject> dboList = new ArrayList<DBObject>();
      dboList.add(affectedDBObject);
      setAffectedObjects(dboList);
    }

    /**
     * Prompt values passed to listeners; they may stay null.
     */
    public void setValues(List<String> vals) {
      _vals = vals;
    }

    /**
     * Post-processing always runs on the event thread: directly when already there, otherwise it
     * is posted.
     */
    public void run() {
      Runnable runnable = new Runnable() {
        public void run() {
          ObjectActionController oac = (ObjectActionController) ObjectActionController.getInstance();
          for (DBObject affectedDBO : _affectedObjects) {
            try {
              String conn = affectedDBO.getConnectionName();
              Connections cons = Connections.getInstance();
              // Objects whose connection is not open are skipped. Each object is handled on its
              // own, so a failure for one is logged and the rest still run.
              if (cons.isConnectionOpen(conn)) {
                oac.postProcessAction(affectedDBO.getConnectionName(), _oa, affectedDBO.getDictionary(),
                                      _vals, affectedDBO);
              }
            } catch (Exception e) {
              Logger.warn(getClass(), e);
            }
          }
        }
      };
      if (SwingUtilities.isEventDispatchThread()) {
        runnable.run();
      } else {
        SwingUtilities.invokeLater(runnable);
      }

    }

  }
 
}
