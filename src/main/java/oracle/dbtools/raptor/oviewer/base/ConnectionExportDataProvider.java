/*
 * Adds a menu action that exports the objects of one open database connection as a generated
 * document set and can open it in the system browser afterwards. launch queues a DbDoc task, whose
 * deferred UI step calls launchReal to show the options dialog. If the user confirms and has
 * chosen a non-blank directory, getTask builds a ConnectionExportTask from the panel's settings
 * and the task manager runs it. The options panel is created once and kept in _optionsPanel, so
 * later dialogs reuse the same panel and keep its earlier selections.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;
import javax.swing.WindowConstants;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.backgroundTask.utils.DeferUIOperationTask;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.navigator.OracleNavigatorResource;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.OBResourcesArb;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;

public class ConnectionExportDataProvider extends AbstractMenuAction {


	/**
	 * Background task that does no work of its own; doWork returns null, and the deferred UI step
	 * opens the options dialog for the captured object.
	 */
	private class DbDoc extends DeferUIOperationTask {
		DBObject _dbObject=null;
		String _connectionName = null;
		public DbDoc(String text, String connectionName, DBObject dbObject) {
			super(text);
			_connectionName = connectionName;
			_dbObject = dbObject;
		}

		protected Object doWork() throws TaskException {
			return null;
		}

		@Override
		public String getConnectionName() {
			return _connectionName;
		}

		@Override
		protected void invokeLater() {
			try {
				if (_dbObject != null && _dbObject.getConnection() != null) {
					launchReal(_dbObject);
				}
			} catch (Exception e) {
				Logger.warn(this.getClass(), e);
			}
	    }
		
	}
	 /**
     * Check to see if the context contains a single open database connection.
     */
    @Override
    public boolean isEnabled(Context context)    {
    // Enabled only when exactly one element is selected, it is a DatabaseConnection, and that
    // connection reports itself open; an empty or multiple selection gives false.
    boolean ret = false;
      Element[] array = context.getSelection();

        if (array != null && array.length == 1) {
          if (array[0] instanceof DatabaseConnection)
          {
            DatabaseConnection folder = (DatabaseConnection)array[0];
            ret = folder.isConnectionOpen();

          }

        }
      return ret;
    }

	@Override
	public void setArgs(String args) {
	}
	
	
	@Override
	public void launch() {
		DBObject dbo = getDBObject();

		String cxName = dbo.getConnectionName();

		// nothing to do without an open connection
		if(dbo.getConnection() == null) {
			return;
		}
		// The connection name is passed so the task manager can associate the task with that
		// connection.
		DbDoc task = new DbDoc(Messages.getString("ConnectionExportDataProvider.1"), cxName, getDBObject());

		RaptorTaskManager.getInstance().addTask(task);
	}

	/**
	 * Get Options panel for DB Documentation
	 * @return component
	 */
	protected JComponent getOptionsPanel(DBObject dbo) {
		// Built on the first call only; later calls return the cached panel and their dbo argument
		// has no effect.
		if (null == _optionsPanel) {
			ConnectionExportPanel optionsPanel = new ConnectionExportPanel(dbo);
			HelpSystem.getHelpSystem().registerTopic(optionsPanel, "f1_generatedbdoc_html");
			
			
			// extra folder type names
			optionsPanel.addFolderTypeName(
					"PACKAGE", "PACKAGE BODY", //$NON-NLS-1$; //$NON-NLS-2$
					OracleNavigatorResource.get("PACKAGE_BODY_LABEL") //$NON-NLS-1$
					);
		
			//initial selections
			optionsPanel.initiallySelectFolderTypeName("TABLE");
			optionsPanel.initiallySelectFolderTypeName("VIEW");
			optionsPanel.initiallySelectFolderTypeName("INDEX");
			optionsPanel.initiallySelectFolderTypeName("PACKAGE");
			optionsPanel.initiallySelectFolderTypeName("PROCEDURE");
			optionsPanel.initiallySelectFolderTypeName("FUNCTION");
			optionsPanel.initiallySelectFolderTypeName("TRIGGER");
			optionsPanel.initiallySelectFolderTypeName("TYPE");
			optionsPanel.initiallySelectFolderTypeName("SEQUENCE");
			optionsPanel.initiallySelectFolderTypeName("SYNONYM");
			optionsPanel.initiallySelectFolderTypeName("DATABASE LINK");
			optionsPanel.initiallySelectFolderTypeName("PUBLIC DATABASE LINK");
			_optionsPanel = optionsPanel;
		}
		return _optionsPanel;
	}

	/**
	 * get the selected output directory
	 * @return output directory
	 */
	protected File getSelectedOutputDir() {
		// After launchReal has built the panel, the cached one is returned, so the null argument
		// is not used.
		ConnectionExportPanel  panel = (ConnectionExportPanel)getOptionsPanel(null);
		return panel.getSelectedOutputDir();
	}

	/**
	 * Get the Task
	 * @param outputDir output directory
	 * @param dbo dbobject
	 * @return DatabaseQueryTask<File>
	 */
	protected DatabaseQueryTask<File> getTask(File outputDir, DBObject dbo) {
		ConnectionExportTask task=new ConnectionExportTask(OBResourcesArb.getString("DBDOC_PROGRESS_TITLE"),outputDir, dbo);
		JComponent comp = getOptionsPanel(dbo);
		if (comp instanceof ConnectionExportPanel) {
			ConnectionExportPanel  panel = (ConnectionExportPanel)comp;
			// Each chosen folder instance appears once in types, so setFilterNames is called once
			// per instance with all of its chosen names (PACKAGE and PACKAGE BODY together, for
			// example).
			task.setParallelism(((ConnectionExportPanel) comp).getParallelism());
			task.setGenerateEmptyTypes(panel.isGenerateEmptySelected());
			DBFolderInstance[] types = panel.getSelectedTypes();
			task.setFilter(types);
			for (DBFolderInstance type : types) {
		        ConnectionExportNames[] typeNames = panel.getSelectedTypeNames(type);
				task.setFilterNames(type, typeNames);
			}
		}
		return task;
	}

	private ConnectionExportPanel _optionsPanel; 
	/**
	 * Launch the real task
	 * @param dbo database object
	 */
	public void launchReal(DBObject dbo) {
		boolean doIt = true;
		JComponent panel = getOptionsPanel(dbo);
		if (panel != null) {
			// launch options panel
		    JEWTDialog dlg = OnePageWizardDialogFactory.createJEWTDialog(panel, panel, 
		    		Messages.getString("ConnectionExportDataProvider.1"), 
		    		7);
		    // Pads the dialog 30 pixels past the panel's preferred size in each direction.
		    dlg.setSize(panel.getPreferredSize().width + 30, panel.getPreferredSize().height + 30);
		    dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		    // runDialog returns false when the dialog is cancelled, which skips the export
		    // entirely.
		    doIt = dlg.runDialog();
		}
		if (doIt) {
			// launch real task
		File location = getSelectedOutputDir();
		// A null or whitespace-only path starts no export.
		if (location != null && location.getAbsolutePath().trim().length() > 0) {
			final DatabaseQueryTask<File> exportTask = 	getTask(location, dbo);
			boolean launch3=true;
			JComponent optionsPanel = getOptionsPanel(dbo);
			ConnectionExportPanel p = null;
			if(optionsPanel instanceof ConnectionExportPanel) {
				p = (ConnectionExportPanel)optionsPanel;
			}
			if(p!=null) {
				launch3=p.isLaunchSelected();
			}
			// The checkbox value is captured when the task is created, so changing the checkbox
			// later does not affect this run.
			final boolean launch = launch3;
			exportTask.getDescriptor().addListener(new RaptorTaskAdapter() {
				@Override
				public void taskFailed(RaptorTaskEvent te) {
					Logger.severe(this.getClass(), Messages.getString("ConnectionExportDataProvider.2"));
					Logger.severe(this.getClass(), RaptorTaskUtils.getErrorMessage(te.getThrowable()));
				}
				@Override
				public void taskCancelled(RaptorTaskEvent te) {
					Logger.severe(this.getClass(), Messages.getString("ConnectionExportDataProvider.3"));
					Logger.severe(this.getClass(), RaptorTaskUtils.getErrorMessage(te.getThrowable()));
				}
				@Override
				public void taskFinished(RaptorTaskEvent te) {
					try {
						// getResult holds the output directory; the browser is opened only when it
						// is non-null and the launch option was selected.
						File location = exportTask.getResult();
						if (location != null && launch ) {
							ConnectionExportDataProvider.this.openFile(location);
						}
					} catch (InterruptedException e) {
						Logger.ignore(this.getClass(), e);
					} catch (ExecutionException e) {
						Logger.warn(this.getClass(),e);
					}
				}
			});
			RaptorTaskManager.getInstance().addTask(exportTask);
		}
		}
	}


	/**
	 * Launch the system browser to view the generated document set.
	 */
	public void openFile(File location) {
		try {
			// Opens index.html in the output directory, for example /home/u/doc becomes
			// /home/u/doc/index.html; an IOException from the browser call is logged and not
			// rethrown.
			File file = new File(location.getPath()+"/index.html");
			Desktop.getDesktop().browse(file.toURI());
		} catch (IOException e) {
			Logger.warn(this.getClass(), e);
		}
	}
}
