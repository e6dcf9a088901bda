/*
 * Drives the wizard page where an APEX application export is given a target workspace, application
 * ID, name, alias and build status before import. Each entry to the page runs a modal background
 * database task. The task reads the export's metadata, lists candidate workspaces and checks
 * whether the export's ID is free; when launched from deploy, it first writes the object to a file
 * and checks prerequisites. The task and the UI exchange values through one shared map; on success
 * the results are copied into fields on the event thread, and onEntryAfterTask rebuilds the form
 * through init and setModels. onExit then writes the user's choices back into the wizard context
 * for later pages.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.GlassPaneTaskViewer;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

public class ApexImportIDPanel extends DefaultTraversablePanel
{

  private JComboBox _workspaces;
  private JComboBox _run;
  private JComboBox _id;
  
  /**
   * Export metadata from ApexImporter.getInfo (keys such as p_id, p_name, p_alias, p_build_status)
   * plus APP_NAME, the name of any application already holding that ID; null until the first task
   * succeeds.
   */
  private Map<String, String> _info;
  /**
   * Export file whose metadata is held in _info; a different FILENAME in the context causes a
   * reload and a form rebuild.
   */
  private String _filename;
  /**
   * Shared layout cursor that addPair moves down one row per call; init creates it anew.
   */
  private GridBagConstraints _gbc;
  private JTextField _newId;
  private JTextField _newName;
  private JTextField _newAlias;
  
  /**
   * Result of ApexImporter.checkAvail for the export's own ID; -1 when unchecked or when the ID is
   * not numeric, which keeps the original ID out of the ID choices.
   */
  private int _availId = -1;
  private JCheckBox _overwrite;
  private JLabel _appName;
  private String _username;
  private ApexImporter.ScriptStatus _scriptStatus;
  private JCheckBox _runScript;
  /**
   * Workspace rows (WORKSPACE_ID, WORKSPACE_NAME, USER_IS_WS_SCHEMA) from the last task, in the
   * order the combo box lists them.
   */
  private List<Map<String, ?>> _workspaceList;

  /**
   * True when the page was entered moving forward (direction 1); going back restores earlier
   * selections instead of defaults.
   */
  private boolean _forward = true;
  /**
   * Set when a cancel or failure replaced the form with a message, so the next successful task
   * forces a full rebuild.
   */
  private boolean _dirty =  false;

  public ApexImportIDPanel()
  {
    super();
    setDefaultTitle(ApexImportArb.getString("ID_TITLE"));
    this.setLayout(new GridBagLayout());
  }
  
  @Override
  public void onEntry(final TraversableContext context)
  {
    // All wizard buttons stay disabled until the task finishes; the form itself is only built in
    // the listener's cleanup after success.
    context.getWizardCallbacks().wizardEnableButtons(false, false, false);

    final TraversableContext localDataContext = context;
    _forward = localDataContext.getDirection() == 1 ? true: false;

    final DBObject property = (DBObject) ((Context) localDataContext.get("CONTEXT")).getProperty("DB_OBJECT");

    // Pass in db object, p_id and what launched the importer
    final Map<String, Object> varsForTask = new HashMap<String, Object>();
    varsForTask.put("APEX_DBO", property);
    varsForTask.put("p_id", localDataContext.get("p_id"));
    varsForTask.put("APEX_FROM_DEPLOY",localDataContext.get("APEX_FROM_DEPLOY"));
    varsForTask.put("connection",localDataContext.get("connection"));
    varsForTask.put("FILENAME", context.get("FILENAME"));
    varsForTask.put("SCRIPT.ENCODING", context.get("SCRIPT.ENCODING"));
    // Current field values are passed in so that a task for an unchanged file can reuse the
    // previous metadata and availability result.
    varsForTask.put("SCRIPT.STATUS", _scriptStatus);
    varsForTask.put("APEX_INFO", _info);
    varsForTask.put("APEX_AVAILID", _availId);
    varsForTask.put("APEX_WORKSPACELIST", _workspaceList);
    varsForTask.put("SEL", context.get("SEL"));
    
    varsForTask.put("APEX_LOCKCONNNAME", property.getConnectionName());    
    // The map is both input and output: the task overwrites APEX_INFO, APEX_AVAILID,
    // APEX_WORKSPACELIST, SCRIPT.STATUS, APEX_USERNAME and sgid, and cleanup copies them back into
    // fields.
    DatabaseQueryTask task = new DatabaseQueryTask<String>(ApexImportArb.getString("ID_TITLE"), IRaptorTaskRunMode.MODAL, false, true) {
      // Returned by getConnectionName so the task is tied to the object's own connection.
      private String connName = (String) varsForTask.get("APEX_LOCKCONNNAME");
      
      @Override
      protected String doWork() throws TaskException {
        
        try {
      Connection connection=null;
      Connection checkAvailConnection = null;
      int availId = (Integer) varsForTask.get("APEX_AVAILID");
      List<Map<String, ?>> workspaceList = (List<Map<String, ?>>) varsForTask.get("APEX_WORKSPACELIST");
      Map<String, String> info = (Map<String, String>) varsForTask.get("APEX_INFO");
      DBObject c = (DBObject) varsForTask.get("APEX_DBO");
      Connection lockConnection = Connections.getInstance().getConnection(c.getConnectionName());
      // The connection is fetched while holding the named connection's lock; if lock returns false
      // the step is skipped and connection stays null.
      if (Connections.getInstance().lock(lockConnection)) {
        try {
          connection = c.getConnection();
        } finally {
          Connections.getInstance().unlock(lockConnection);
        }
      }
      
      // check version
      if (varsForTask.get("APEX_FROM_DEPLOY")!=null && (boolean)varsForTask.get("APEX_FROM_DEPLOY")) {
        
        // In the deploy path the object is first written to FILENAME. The target connection must
        // then pass validateApexVersion and have at least one row in APEX_WORKSPACE_SCHEMAS,
        // otherwise the page fails with a message.
        if (Connections.getInstance().lock(lockConnection)) {
          try {
            ApexImporter.saveToFile(c, new File((String) varsForTask.get("FILENAME")));
          } finally {
            Connections.getInstance().unlock(lockConnection);
          }
        }
        if (!ApexImporter.validateApexVersion((String)varsForTask.get("connection"))) {
          throw new TraversalException(ApexImportArb.getString("APEX_42_REQUIRED"));
        }
        
        if ((Integer.parseInt(DBUtil.getInstance((String)varsForTask.get("connection")).executeReturnOneCol("select count(1) from APEX_WORKSPACE_SCHEMAS ", Collections.emptyList())))==0) {
          throw new TraversalException(ApexImportArb.getString("NO_WORKSPACE"));
        }
      
      }
      
      // Without a named target connection, availability checks and workspace queries use the
      // object's own connection; otherwise the named connection is looked up, and a lookup failure
      // is logged and rethrown.
      if (varsForTask.get("connection")==null) {
        checkAvailConnection = connection ;
      }
      else {
        try {
          checkAvailConnection = Connections.getInstance().getConnection((String)varsForTask.get("connection"));
        } catch(DBException ex) {
          Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex);
          throw ex;
        }
      }
      
      // Cleared first so a failed lock leaves the username null rather than stale. It comes from
      // the object's schema or, for a named connection, from USER; an empty result is only logged.
      varsForTask.put("APEX_USERNAME", null);
      if (Connections.getInstance().lock(checkAvailConnection)) {
        try {
          String username = null;
          if (varsForTask.get("connection")==null) {
            username = c.getSchemaName();
          }
          else {
          username = DBUtil.getInstance(checkAvailConnection).executeReturnOneCol("select USER from dual");
          }
          if (username==null||username.isEmpty()) {
            Logger.getLogger(ApexImportIDPanel.class.getName()).log(Level.SEVERE, "Schema name not found");
          }
          
          varsForTask.put("APEX_USERNAME", username);
        } finally {
          Connections.getInstance().unlock(checkAvailConnection);
        }
      }

      
      // Counts, per workspace, the schemas equal to the current user, and sorts the workspaces the
      // user's schema belongs to first, then by name.
      final List workspaceList2 = DBUtil.getInstance(checkAvailConnection)
          .executeReturnList("select workspace_id,\n" + 
              "       workspace_name,\n" + 
              "      sum(case when user=schema then 1 else 0 end) user_is_ws_schema\n" + 
              "  from APEX_WORKSPACE_SCHEMAS\n" + 
              "group by workspace_id,\n" + 
              "        workspace_name\n" + 
              "order by 3 desc ,2", null);
      
      // Keep only the workspaces owned by the user's schema when the first other workspace is not accessible
      {
        // Rows with nonzero USER_IS_WS_SCHEMA come first. The loop stops at the first zero row and
        // asks checkAvailAccess about it; if that is denied, the list shrinks to firstT, the last
        // nonzero row seen. Example: A(1), B(1), C(0) with C denied leaves only B; C(0) first and
        // denied leaves an empty list, which raises NO_WORKSPACE below. With no zero row nothing
        // is checked or removed.
        int count = 0;
          boolean removeaboutSchemaSort=false;
        Map<?,?> firstT=null;
        while (count < workspaceList2.size()) {
        
          Map<?,?> valer = (Map<?,?>) workspaceList2.get(count);
          if (valer.get("USER_IS_WS_SCHEMA").toString().equals("0")) {
            if (!ApexImporter.checkAvailAccess(checkAvailConnection, valer.get("WORKSPACE_NAME").toString())) {
              removeaboutSchemaSort = true;
            }
            break;
          } else {
            firstT= (Map<?,?>) workspaceList2.get(count);
          }
        
        count++;
      }
        if (removeaboutSchemaSort) {
          workspaceList2.clear();
          if (firstT!=null) {
          workspaceList2.add(firstT);
          }
        }
      }      
          
      
        if (workspaceList2 != null && !workspaceList2.isEmpty()) {
          // The first remaining workspace becomes the task result (sgid) and the basis of the ID
          // checks.
          String newSgid = ((Map<?, ?>) workspaceList2.get(0)).get("WORKSPACE_ID").toString();
          
          // Metadata, script status and ID availability are reloaded only when the export file
          // differs from the one already shown; otherwise the values passed in are reused.
          if (_filename == null ||
              !_filename.equals(varsForTask.get("FILENAME"))) {
            
            final String filename=(String) varsForTask.get("FILENAME");
            
            info = ApexImporter.getInfo(filename,
              (String) varsForTask.get("SCRIPT.ENCODING"));
          
            final ApexImporter.ScriptStatus scriptStatus = ApexImporter.getScriptStatus(filename, (String) varsForTask.get("SCRIPT.ENCODING"));
            varsForTask.put("SCRIPT.STATUS", scriptStatus);
            
            String p_id = info.get("p_id");
                    
            // A missing p_id falls back to the fixed value below for the availability and name
            // lookups.
            if (null == p_id) {
              p_id = "147";
            }
            try {
              availId = ApexImporter.checkAvail(checkAvailConnection, Long.parseLong(newSgid), Long.parseLong(p_id));
            
              String wsName = ApexImporter.getAppName(connection, Long.parseLong(newSgid), Long.parseLong(p_id));
              
              info.put("APP_NAME", wsName);
              
            } catch (NumberFormatException nfe) {
              // if number format, do not need to validate (should throw an error later)
              availId = -1;
              info.put("APP_NAME", "");
            }
            
          }                      
                                              
          // When returning to the page, the label and overwrite box are reset. Unless the previous
          // choice was AUTO_NEW_ID, the stored p_id must parse as a number and is rechecked
          // against the first workspace; the returned status is not used here.
          if (!_forward) {
            noExceptionClearAppNameAndOverwrite();

            if (!((String)varsForTask.get("SEL")).equals(ApexImportArb.getString("AUTO_NEW_ID"))) {
              String p_id = (String) varsForTask.get("p_id");
              
              try {
                Long.parseLong(p_id);
              } catch (Exception ex) {
                throw new TraversalException(ApexImportArb.getString("INVALID_ID"));
              }
              validateId(checkAvailConnection, connection, Long.parseLong(newSgid), Long.parseLong((String) varsForTask.get("p_id")));
            }
          }
          
          // Results go back through the shared map for cleanup to copy into fields.
          varsForTask.put("sgid", newSgid);
          varsForTask.put("APEX_INFO", info);
          varsForTask.put("APEX_AVAILID", availId);
          varsForTask.put("APEX_WORKSPACELIST", workspaceList2);
          
          return newSgid;

        } else {
          throw new TraversalException(ApexImportArb.getString("NO_WORKSPACE"));
        }
        } catch (Exception ex) {
          // Any failure, including the TraversalException messages, leaves doWork wrapped in a
          // TaskException.
          throw new TaskException(ex);
        }
        
      }
                  
      public String getQuery() {
        return ApexImportArb.getString("ID_TITLE");
      }
      
      @Override
      public String getConnectionName()
      {
        return connName;
      }
      
    };
    
    // Reacts to the three task outcomes; each ends in cleanup, which does its UI work on the event
    // thread.
    task.getDescriptor().addListener(new RaptorTaskAdapter() {
      public void taskCancelled(final RaptorTaskEvent evt)
      {
        this.cleanup(true, false, null);
      }
      
      public void taskFailed(final RaptorTaskEvent evt)
      {
        
        
        Throwable throwable = evt.getThrowable();

        // Walks down the cause chain while the failure is a DBException whose cause is an
        // Exception, so that a wrapped TraversalException can be shown with its own message
        // dialog; other failures go to ExceptionHandler.
        while (throwable instanceof DBException) {
          Throwable cause = throwable.getCause();
          if (cause instanceof Exception) {
            throwable = cause;
          } else { 
            break;
          }
        } 
        
        final Throwable failure = throwable;
        if (failure instanceof TraversalException) {
          Runnable run2 = new Runnable() {
            
            @Override
            public void run() {
              ((TraversalException)failure).showMessageDialog(ApexImportIDPanel.this);
            }
          };
          // The message dialog is shown on the event thread, run directly when already there.
          if (!SwingUtilities.isEventDispatchThread()) {
          SwingUtilities.invokeLater(run2 );
          
          } else  {
            run2.run();
          }
        } else {
        ExceptionHandler.handleException((Exception)failure);
        }
        this.cleanup(false, true, null);
      }
      
      public void taskFinished(final RaptorTaskEvent evt)
      {
        
        try {
          // getResult yields the workspace id that doWork returned.
          this.cleanup(false, false, (String) task.getResult());
        } catch (InterruptedException ex) {
          ExceptionHandler.handleException(ex);
        } catch (ExecutionException ex) {
          ExceptionHandler.handleException(ex);
        }
      }
      
      // cancel and anException select the message screens; both false means success with sgid.
      // Example: cancel=true shows CANCEL_LABEL and leaves the buttons disabled, while
      // anException=true shows BACK_OR_CANCEL_LABEL and turns on only the first of the three
      // button flags.
      private void cleanup(final boolean cancel, final boolean anException, final String sgid)
      {
        
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            try {
            
            if (cancel || anException) {

              
              if (cancel) { 
                _dirty = true;
                
                  removeAll();
                  setLayout(new GridBagLayout());
                  add(new JLabel(ApexImportArb.getString("CANCEL_LABEL")));
                  
                  
              } else if (anException) { 
                _dirty = true;
                removeAll();
                setLayout(new GridBagLayout());
                
                localDataContext.getWizardCallbacks().wizardEnableButtons(true, false, false);
                
                add(new JLabel(ApexImportArb.getString("BACK_OR_CANCEL_LABEL")));
              }
              
            } else {
              // Fields are filled before onEntryAfterTask because init and setModels read _info,
              // _username, _availId, _workspaceList and _scriptStatus; _dirty is cleared only
              // afterwards so a page that showed a message gets rebuilt.
              localDataContext.put("sgid", sgid);
              _username = (String) varsForTask.get("APEX_USERNAME");
              _scriptStatus = (ApexImporter.ScriptStatus) varsForTask.get("SCRIPT.STATUS");
              _availId = (Integer) varsForTask.get("APEX_AVAILID");
              _workspaceList = (List<Map<String,?>>)varsForTask.get("APEX_WORKSPACELIST");
              localDataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
              _info = (Map<String, String>) varsForTask.get("APEX_INFO");
              onEntryAfterTask(localDataContext);
              _dirty = false;
            }

            // Only the message screens need a relayout here; onEntryAfterTask relays out its own
            // rebuild.
            if (_dirty) {
            revalidate();
            repaint();
            }
            } catch (Exception ex) {
              ExceptionHandler.handleException(ex);
            }
          
          }
        });
      }
      
    });
    
    
    // Registration happens on the event thread. The dialog stored as WIZ gets a
    // GlassPaneTaskViewer with its background as its glass pane, and the task manager reports
    // progress to that viewer.
    SwingUtilities.invokeLater(() -> {
      context.getWizardCallbacks().wizardEnableButtons(false, false, false);
          
      GlassPaneTaskViewer taskViewer = new GlassPaneTaskViewer();
      JDialog wiz = ((JDialog)context.get("WIZ"));
      taskViewer.setBackground(wiz.getBackground());
      wiz.setGlassPane(taskViewer);
      RaptorTaskManager.getInstance().addTask(task, Collections.singletonList(taskViewer));
    });
  }

  /**
   * Called on the event thread after a successful task. Rebuilds the form only when it was
   * replaced by a message or the export file changed, so returning to an unchanged page keeps the
   * user's edits; the first two button flags are enabled at the end in every case.
   */
  public void onEntryAfterTask(TraversableContext localDataContext) {
    super.onEntry(localDataContext);

    // Script status is read again from the file and published as SCRIPT.STATUS for later pages;
    // with no FILENAME the previous value is kept.
    if (localDataContext.get("FILENAME") != null) {
      _scriptStatus = ApexImporter.getScriptStatus((String) localDataContext.get("FILENAME"), (String) localDataContext.get("SCRIPT.ENCODING"));
    }
    localDataContext.put("SCRIPT.STATUS", _scriptStatus);
    
    
    if (_dirty || (_filename == null ||
        !_filename.equals(localDataContext.get("FILENAME")))) {
      _filename = (String) localDataContext.get("FILENAME");
      

      removeAll();
      
      init(localDataContext);
      
      setModels();
      
      if (!_forward) {

        // On a backward entry, the selections saved earlier by onExit replace the defaults chosen
        // by setModels.
        _id.setSelectedItem(localDataContext.get("SEL"));
        _workspaces.setSelectedItem(localDataContext.get("workspace_name"));
        _run.setSelectedItem(localDataContext.get("p_build_status"));
        
      }
      
      
      
      revalidate();
      repaint();
    }
    localDataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
  }
  
  @Override
  public void onExit(TraversableContext localDataContext) throws TraversalException
  {
    // ISOVERWRITE is saved in both directions; the other choices are written only when moving
    // forward (direction 1).
    localDataContext.put("ISOVERWRITE", _overwrite.isSelected());

    if (localDataContext.getDirection() == 1) {
      String selection = ((String)_id.getSelectedItem());
      localDataContext.put("SEL", selection);
      // CUSTOM_ID takes p_id from the text field and a random offset between 0 and 10^10; the
      // export's own ID uses its p_id with offset "0"; AUTO_NEW_ID leaves p_id and offset as they
      // already are in the context.
      if (selection.equals(ApexImportArb.getString("CUSTOM_ID"))) {
        localDataContext.put("p_id", _newId.getText());
        localDataContext.put("offset", Math.round(Math.random() * Math.pow(10, 10)));
      }  else if (selection.equals(ApexImportArb.getString("AUTO_NEW_ID"))) {
      } else {
        localDataContext.put("p_id", _info.get("p_id"));
        localDataContext.put("offset", "0");
      }

      // Both branches store the field's alias, so p_alias is always what the field shows; the
      // comparison expects _info to hold p_alias.
      if (_info.get("p_alias").equals(_newAlias.getText())) {
        localDataContext.put("p_alias", _newAlias.getText());
    
      } else {
        // Set the alias
        localDataContext.put("p_alias", _newAlias.getText());
      }
    
      
      localDataContext.put("p_name", _newName.getText());
     
      localDataContext.put("p_build_status", _run.getSelectedItem());
      
      // Stored as text so a backward entry can reselect it with setSelectedItem.
      localDataContext.put("workspace_name", _workspaces.getSelectedItem().toString());
      
      localDataContext.put("SCRIPT.RUN", _runScript.isSelected());
      
    }
 }
  
  
  /**
   * Fills the three combo boxes from the task results, so init must have created them first. The
   * ID choices are AUTO_NEW_ID, then the export's own p_id only when _availId is zero or more and
   * p_id is non-empty, then CUSTOM_ID. Example: _availId -1 gives just two entries.
   */
  public void setModels() {
    Map<String, String> out = new HashMap<String, String>();
    out.put("SCHEMA", _username);
    ArrayList<String> wsnames = new ArrayList<String>();
    for (int i = 0; i < _workspaceList.size(); i++) {
      wsnames.add((String)_workspaceList.get(i).get("WORKSPACE_NAME"));
    }
    
    DefaultComboBoxModel model = new DefaultComboBoxModel(wsnames.toArray(new String[wsnames.size()]));
    // The first workspace, the one preferred by the task's sort, is preselected.
    model.setSelectedItem(model.getElementAt(0));
    
    _workspaces.setModel(model);
    
    DefaultComboBoxModel runModel = new DefaultComboBoxModel();
    runModel.addElement("RUN_ONLY");
    runModel.addElement("RUN_AND_BUILD");
    
    _run.setModel(runModel);
    
    // RUN_AND_BUILD in the export preselects index 1; any other value keeps RUN_ONLY. _info must
    // contain p_build_status.
    if (_info.get("p_build_status").equals("RUN_AND_BUILD")) {
      _run.setSelectedIndex(1);
    }
    
    DefaultComboBoxModel idModel = new DefaultComboBoxModel();
    
    idModel.addElement(ApexImportArb.getString("AUTO_NEW_ID"));
    
    
    final String pId = _info.get("p_id");
    if ((_availId >= 0) && pId!=null&&!pId.equals("")) {
      idModel.addElement(_info.get("p_id"));
    }
    idModel.addElement(ApexImportArb.getString("CUSTOM_ID"));
    _id.setModel(idModel);
  }

  
  /**
   * Adds one form row below the last: label in column 0, description in column 1, custom component
   * in column 2. Without a custom component the description spans two columns. A String
   * description becomes a JLabel, any other non-null value must be a Component, and null leaves an
   * empty label. gridx and gridwidth are reset so the next call starts at column 0.
   */
  public void addPair(String label, Object description, Component custom) {

    _gbc.gridy++;
    
    add(new JLabel(label), _gbc);
    _gbc.gridx++;
    
    if (custom==null) {
      _gbc.gridwidth=2;
    }


    
    if (description instanceof String) {
      add(new JLabel(description.toString()), _gbc);
    } else if (description!=null){
      add((Component)description, _gbc);
    } else {
      add(new JLabel(), _gbc);
    }
    _gbc.gridx++;
    
    if (custom!=null) {
    add(custom, _gbc);
    }
    
    _gbc.gridwidth = 1;
    _gbc.gridx = 0;
  }
  
  /**
   * Creates the components and lays out rows in a fixed order; gridy starts at 0 and addPair
   * increments first, so the first row lands at 1. Reads _info, _username and _scriptStatus, which
   * must already be set.
   */
  public void init(TraversableContext localDataContext) {
    
    _gbc = 
          new GridBagConstraints(
            0, 
            0, 
            1, 
            1, 
            0.0, 
            0.0, 
            GridBagConstraints.NORTHWEST, 
            GridBagConstraints.HORIZONTAL, 
            new Insets(2, 1, 2, 0), 
            0, 
            0);
    
    
    { 
      this._workspaces = new JComboBox<String>();
      
      addPair(ApexImportArb.getString("WORKSPACE_PROMPT"), this._workspaces, null);
    }
    
    {
      
      
      // The parse-as schema is shown as a plain label; a null username gives an empty label.
      addPair(ApexImportArb.getString("PARSE_AS"),_username, null);
    }
    
    {      
      this._newName = new JTextField(_info.get("p_name"));
      // Clicking the field selects its whole text, so typing after a click replaces it; the alias
      // and ID fields below behave the same way.
      this._newName.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
          _newName.setSelectionStart(0);
          _newName.setSelectionEnd(_newName.getText().length());
        }
      });
       addPair(ApexImportArb.getString("APP_NAME"), _info.get("p_name"), this._newName);
     }
    
    {      
      this._newAlias = new JTextField(_info.get("p_alias"));
      this._newAlias.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
          _newAlias.setSelectionStart(0);
          _newAlias.setSelectionEnd(_newAlias.getText().length());
        }
      });
       addPair(ApexImportArb.getString("ALIAS_NAME"), _info.get("p_alias"), this._newAlias);
     }
    
    
    { 
      this._run = new JComboBox();
      
      addPair(ApexImportArb.getString("RUN_OPTIONS"), _info.get("p_build_status"), this._run);
    }
    
  
    
    {
      this._id = new JComboBox();
      this._newId = new JTextField();
      this._newId.addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent me) {
          _newId.setSelectionStart(0);
          _newId.setSelectionEnd(_newId.getText().length());
        }
      });
      this._newId.setEnabled(false);

      addPair(ApexImportArb.getString("ID_OPTIONS"), this._id, this._newId);
      this._newId.setEnabled(false);

      // The ID field is editable only while CUSTOM_ID is selected, and overwrite only while the
      // export's own p_id is selected; any deselect event disables both.
      this._id.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent event) {
          if (event.getStateChange() == ItemEvent.SELECTED && _id.getSelectedItem().equals(ApexImportArb.getString("CUSTOM_ID"))) {
            _newId.setEnabled(true);
          } else {
            _newId.setEnabled(false);
          }
          if (event.getStateChange() == ItemEvent.SELECTED && _id.getSelectedItem().equals(_info.get("p_id"))) {
            _overwrite.setEnabled(true);
          } else {
            _overwrite.setEnabled(false);
          }
        }
      });
      // The label and overwrite box are created only on a forward entry; a backward rebuild
      // re-adds the existing instances. An ID of AUTO is shown as an empty custom ID.
      if (_forward) {
      this._overwrite = new JCheckBox(ApexImportArb.getString("OVERWRITE_ID"));
      this._overwrite.setSelected(false);
      this._overwrite.setEnabled(false);
      
      String curAppName = _info.get("APP_NAME");
      
      if (curAppName==null) {
        curAppName = "";
      }
      
      this._appName = new JLabel();
      this._appName.setText(curAppName);
      
      String newIdText = _info.get("p_id");
      
      if (newIdText==null||newIdText.equals("AUTO")) {
        newIdText = "";
      }
      
      this._newId.setText(newIdText);
      }
      addPair(ApexImportArb.getString("CURRENT_APPLICATION"), this._appName, this._overwrite);
    }
    
    {
      _runScript = new JCheckBox(ApexImportArb.getString("RUN_INSTALL"));
      // The run-install row appears only for these two script statuses; otherwise _runScript is
      // never added and SCRIPT.RUN is saved as unselected.
      if (this._scriptStatus==ApexImporter.ScriptStatus.NONCONDITIONAL) {
        addPair(ApexImportArb.getString("INSTALL_SCRIPT"), ApexImportArb.getString("CONTAINS_INSTALL_SCRIPT"), _runScript);
      } else if (this._scriptStatus==ApexImporter.ScriptStatus.CONDTIONAL) {
        addPair(ApexImportArb.getString("INSTALL_SCRIPT"), ApexImportArb.getString("CONTAINS_CONDITIONAL_INSTALL_SCRIPT"), _runScript);
      }
    }
    
  }
  
  /**
   * Blanks the current-application label and disables overwrite on the event thread, queuing
   * itself there when called from the background task.
   */
  public void noExceptionClearAppNameAndOverwrite() {
    Runnable run2 = new Runnable() {
      
      @Override
      public void run() {
        {        
          _appName.setText("");
          _overwrite.setEnabled(false);
        }               
        


      
    }};
    
    if (SwingUtilities.isEventDispatchThread()) {
      run2.run();
    } else {
    SwingUtilities.invokeLater(run2);
    }
  }
  
  /**
   * Queries availability and the current application name on the calling thread, then updates the
   * UI on the event thread. An avail of 1 shows the existing name and allows overwrite, 0 shows
   * nothing, and any other value shows ID_UNAVAIL; the last two cases disable overwrite. Returns
   * avail unchanged.
   */
  public int validateId(final Connection c, final Connection apexImportConn, final Long workspaceId, final Long p_id) {
    final int avail = ApexImporter.checkAvail(c, workspaceId, p_id);
    

    final String appName = ApexImporter.getAppName(apexImportConn, workspaceId, p_id); 
    Runnable run2 = new Runnable() {
      
      @Override
      public void run() {
        if (avail == 1) {
          
          _appName.setText(appName);
          _overwrite.setEnabled(true);
        } else if (avail == 0) {
            
          _appName.setText("");
          _overwrite.setEnabled(false);
        } else {
          _appName.setText(ApexImportArb.getString("ID_UNAVAIL"));
          _overwrite.setEnabled(false);
        }
      }
    };
    
    if (SwingUtilities.isEventDispatchThread()) {
    run2.run();
    } else {
    SwingUtilities.invokeLater(run2);
    }
    return avail;

  }


}
