/*
 * Runs a comparison between a source and a destination set of database objects as a background
 * task, then shows the result in a diff editor. It can be set up in two ways: the list-model
 * constructor takes names from connections, or setDeploy takes cart options, builds a new list
 * model and switches the two reconcile flags. One of the two must run before doDiffWithDialog,
 * because loadDiffList reads _listModel. doDiffWithDialog queues a DbDiffTask, and its doWork logs
 * the setup and calls loadDiffList to build one DbDiffObject per object. The task listener opens a
 * DbDiffEditorNode when a result exists.
 */
package oracle.dbtools.raptor.dbdiff;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.dbdiff.editor.DbDiffEditorNode;
import oracle.dbtools.raptor.dbdiff.models.DbDiffObject;
import oracle.dbtools.raptor.dbdiff.ui.DBDiffWizArb;
import oracle.dbtools.raptor.extract.ExtractLogger;
import oracle.dbtools.raptor.extract.ExtractMessagePage;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;

public class DBDiffApi {
	/**
	 * Holds the objects to compare and the source and destination connection names; setDeploy
	 * replaces it with a new model.
	 */
	private ExtractListModel _listModel;
	/**
	 * Display name shown in the editor and log; DbDiffTask also returns it as its connection name.
	 */
	private String _sourceName;
	private String _destName;
	private DDLFormat _ddlFormat = null;
	private DDLTypes _ddlType = null;
	/**
	 * Line terminator, cached after the first getTerm call.
	 */
	private String _EOL;
	/**
	 * Text from the last checkSetup call, with one terminated line per missing setting, or empty
	 * when nothing is missing.
	 */
	private String badSetup = null;
	private Context context;
	/**
	 * These two flags pick which reconcile calls loadDiffList makes; only setDeploy changes them
	 * from true.
	 */
	private boolean _reconcileSourceFromConn = true;
	private boolean _reconcileDestFromSource = true;
	/**
	 * Null until doWork calls initELogger, so the eLog helpers do nothing before then.
	 */
	private ExtractLogger _eLogger;
	/**
	 * Set only by setDeploy; doWork uses it to choose the cart log header.
	 */
	private DbCartDiffOptions _cartOptions;

	public DBDiffApi() {
	}


	/**
	 * Uses the given model itself rather than a copy, and turns its connection names into display
	 * names.
	 */
	public DBDiffApi(ExtractListModel listModel) {
		_ddlFormat = listModel.getDDLFormat();
		_ddlType = listModel.getDDLTypes();
		_sourceName = Connections.getDisplayName(Connections.getConnectionName(listModel.getSourceConnName()));
		Connections.getInstance();
		_destName = Connections.getDisplayName(Connections.getConnectionName(listModel.getDestConnName()));
		_listModel = listModel;
	}

	/**
	 * Compares cart objects: the source objects become the selected objects, and the destination
	 * is either a second cart's object list or a named connection. The source name is kept as
	 * given, while the destination name goes through the connection display-name lookup.
	 */
	public void setDeploy(DbCartDiffOptions options) {
		_cartOptions = options;
		_listModel = new ExtractListModel();
		_listModel.setSelectedExtractObjects(options.getSourceExtractObjectList());
		if (options.isDestCart()) {
			_listModel.setDestExtractObjects(options.getDestExtractObjectList());
		} else {
			_listModel.setDestConnName(options.getDestName());
		}
		
		_sourceName = options.getSourceName();
		_destName = Connections.getDisplayName(Connections.getConnectionName(options.getDestName()));
		_ddlFormat = options.getDDLFormat();
		_listModel.setDDLFormat(_ddlFormat);
		// Rebuilds the type list from the model's all-objects list, filtered by the extract option
		// codes and then by the preselected code, and writes it back to the model.
		DDLTypes ddlTypes = _listModel.getDDLTypes();
		ddlTypes.setTypes(ExtractListModel.getList(_listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS,
				    new int[]{ExtractListModel.OPT_EXTRACT_METADATA, 
				              ExtractListModel.OPT_EXTRACT_DATA}
				),
				    new int[]{ExtractListModel.OPT_PRESELECTED}), 
				false);
		_listModel.setDDLTypes(ddlTypes);
		// point each source object at this list model and destination
		for (ExtractObject extractObject : options.getSourceExtractObjectList()) {
			extractObject.setListModel(_listModel);
			// This gives each object its own destination name, which loadDiffList falls back to
			// when the model's name is empty.
			extractObject.setDestConnName(_listModel.getDestConnName());
		}
		// The source objects are already supplied, so they are not read from a connection; a cart
		// destination takes the reconcileDestListFromSource path instead.
		_reconcileSourceFromConn = false;
		_reconcileDestFromSource = !options.isDestCart();
	}

	public void doDiffWithDialog() {
		final DbDiffTask m_diffTask = new DbDiffTask();
		// The listener ends the log on both failure and finish; a null result, returned by doWork
		// after an error or cancel, opens no editor.
		m_diffTask.getDescriptor().addListener(new RaptorTaskAdapter() {

			@Override
			public void taskFailed(RaptorTaskEvent event) {
				eLog(DBDiffResources.getString("DIFF_FAILED"));
				eLogToolEnd();
				Throwable throwable = event.getThrowable();
				
				Logger.severe(getClass(), event.getTaskDescriptor().getName()+" "+event.getTaskDescriptor().getMessage(), throwable);
			}

			@Override
			public void taskFinished(RaptorTaskEvent event) {

				try {
				
					final LinkedList<DbDiffObject> result = m_diffTask.getResult();
					if (result != null) {
						
						// On the Swing event thread the node is opened, filled with the result and
						// both names, wrapped in an IDE context kept in the field, and then opened
						// in an editor.
						SwingUtilities.invokeLater(new Runnable() {  @Override  public void run() {  

							DbDiffEditorNode node = new DbDiffEditorNode();
							try {
								node.open();
							} catch (Exception e) {
								// failure to open the node is ignored
							}
							node.setDiffObjects(result);
							node.setSourceName(_sourceName);
							node.setDestName(_destName);
							context = Context.newIdeContext(node);
							OpenEditorOptions options = new OpenEditorOptions(
									context);
							options.setFlags(1);
							EditorManager.getEditorManager().openEditor(
									options);
						} });
 
					}
				} catch (Throwable e) {
					// Errors while reading the result are logged rather than thrown, so
					// eLogToolEnd below still runs.
					Logger.warn(getClass(), e);
					eLogException(e);
				}
	
				eLogToolEnd();
			}

		});
		RaptorTaskManager.getInstance().addTask(m_diffTask);

	}

	/**
	 * Returns the missing-setting text when checkSetup fails.
	 */
	public String getSummary() {
		if (! checkSetup()) {
			return badSetup;
		} else {
			return "Summary l8r!";
		}
	}


	/**
	 * Checks all four settings and reports every missing one, not just the first. For example, if
	 * only _destName is null, badSetup becomes the NO_DEST_CONNECTION text plus a terminator and
	 * the method returns false.
	 */
	private boolean checkSetup() {
		StringBuilder builder = new StringBuilder();
		boolean returnValue = true;
		if (_sourceName == null) {
			builder.append(DBDiffWizArb.getString("NO_SOURCE_CONNECTION")+getTerm());
			returnValue = false;
		}
		if (_destName == null) {
			builder.append(DBDiffWizArb.getString("NO_DEST_CONNECTION")+getTerm());
			returnValue = false;
		}
		if (_ddlFormat == null) {
			builder.append(DBDiffWizArb.getString("NO_FORMAT")+getTerm());
			returnValue = false;
		}
		if (_ddlType == null) {
			builder.append(DBDiffWizArb.getString("NO_TYPE")+getTerm());
			returnValue = false;
		}
		badSetup = builder.toString();
		return returnValue;
	}
	
	/**
	 * Reads the IDE line-terminator option once: 1 gives CRLF, 2 gives LF and 3 gives CR. Any
	 * other value, or no running IDE, gives the system line.separator.
	 */
	private String getTerm() {
		if (_EOL == null) {		
			if (Ide.isRunning()) {
				EnvironOptions options = (EnvironOptions) Ide.getSettings()
						.getData("environment-options");
				int eolInt = options.getLineTerminator();
				if (eolInt == 1) {
					_EOL = "\r\n";
				} else if (eolInt == 3) {
					_EOL = "\r";
				} else if (eolInt == 2) {
					_EOL = "\n";
				} else {
					_EOL = System.getProperty("line.separator");
				}
			} else {
				_EOL = System.getProperty("line.separator");
			}
		}
		return _EOL;
	}
	
	private void setProg(String prog, IRaptorTaskProgressUpdater updater) {
		if (updater != null) {
			updater.getDescriptor().setMessage(prog);
		}		
	}
	
	/**
	 * Reconciles the source first and the destination second, because both destination paths work
	 * from the source list.
	 */
	private LinkedList<DbDiffObject> loadDiffList(IRaptorTaskProgressUpdater updater) throws Exception {
		if (_reconcileSourceFromConn) {
			_listModel.startProcess(updater);
		} else {
			_listModel.startProcessReconcileObjects(updater);
		}
		
		if (_reconcileDestFromSource ) {
			_listModel.reconcileDestFromSource(updater);
		} else {
			_listModel.reconcileDestListFromSource(updater);
		}
		
		LinkedList<DbDiffObject> returnValue = new LinkedList<DbDiffObject>();
		List<ExtractObject> list = _listModel.getList(ExtractListModel.TYPE_ALL_OBJECTS);
		// Makes progress read as index of total, for example 3 of 10; i starts at 1 and rises once
		// per object.
		String total = Integer.valueOf(list.size()).toString();
		Integer i = 1;
		for (ExtractObject extractObject : list) {	
			// Lets a cancel stop the loop between objects; doWork treats an exception whose cause
			// is a CancellationException as a cancel.
			if (updater != null) updater.checkCanProceed();
			setProg(DBDiffResources.format("DbDiffAPI_progress", i.toString(), total, extractObject.getDBObject().getObjectType(), extractObject.getDBObject().getSchemaName(), extractObject.getDBObject().getObjectName()),updater);
			// Each connection name is taken from the model when it is non-empty, and otherwise
			// from the object itself, as with cart objects.
			DbDiffObject obj = new DbDiffObject(extractObject, _listModel.getSourceConnName().length() > 0 ? _listModel.getSourceConnName() : extractObject.getSourceConnName(), _listModel.getDestConnName().length() > 0 ? _listModel.getDestConnName() : extractObject.getDestConnName(), _listModel.getDDLFormat());
			obj.initialize();
			returnValue.add(obj);
			i++;
		}
		return returnValue;
	}
    protected void eLog(String message) {
        if (_eLogger != null) {
            _eLogger.log(message);
        }
    }

    protected void eLogException(Throwable ex) {
        if (ex != null && _eLogger != null ) {
            _eLogger.logException(ex);
        }
    }

    protected void eLogToolEnd() {
        if (_eLogger != null) {
            _eLogger.logToolEnd();
        }
    }

    /**
     * Makes a new logger on every call and records the tool start under getELoggerName, which
     * subclasses may override.
     */
    protected void initELogger() {
        _eLogger = new ExtractLogger(ExtractMessagePage.EXTRACT_VIEW_ID);
        _eLogger.logToolStart(getELoggerName());
    }
    
    protected ExtractLogger getELogger() {
    	return _eLogger;
    }
    
    protected String getELoggerName() {
    	return DBDiffResources.getString("DIFF_TOOL");
    }       
    
    /**
     * Runs on the source connection through DatabaseQueryTask, in the MODAL_OPTIONAL run mode.
     */
    private class DbDiffTask extends DatabaseQueryTask<LinkedList<DbDiffObject>> {



        public DbDiffTask() {
            super(Messages.getString("DbDiffApi.3"), IRaptorTaskRunMode.MODAL_OPTIONAL, false, true);
        }

        @Override
        public String getConnectionName() {
            return _sourceName;
        }

        public String getQuery() {
        	return "";
        }

        @Override
        protected LinkedList<DbDiffObject> doWork() {
        	initELogger();
        	if (_cartOptions != null) {
        		eLog(DBDiffResources.getString("CART_DIFF")); //$NON-NLS-1$
        		eLog(DBDiffResources.format("SOURCE", _cartOptions.getSourceName())); //$NON-NLS-1$
        		// A cart destination name is logged as given; a connection name is first turned
        		// into its display name.
        		String destStr = _cartOptions.isDestCart() 
        				? _cartOptions.getDestName() :
        					Connections.getDisplayName(Connections.getConnectionName(_cartOptions.getDestName()));
        		eLog(DBDiffResources.format("DEST", destStr)); //$NON-NLS-1$
        	} else {
        		eLog(DBDiffResources.getString("TOOLS_DIFF")); //$NON-NLS-1$
        		eLog(DBDiffResources.format("SOURCE", _sourceName)); //$NON-NLS-1$
        		eLog(DBDiffResources.format("DEST", _destName)); //$NON-NLS-1$
        	}
        	try {
        		return loadDiffList(getRaptorTaskProgressUpdater());
        	} catch (Exception e) {
        		// a cancel is logged as such instead of as an error
    			if (!(e.getCause() instanceof CancellationException)){ 
    				Logger.severe(getClass(), e);
			        eLogException(e);
    			} else {
    				eLog(DBDiffResources.getString("DIFF_CANCELLED"));
    		        eLogToolEnd();    				
    			}
    		}
        	return null;
        	
        }
    }
}
