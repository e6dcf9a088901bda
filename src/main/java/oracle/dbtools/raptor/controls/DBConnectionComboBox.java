package oracle.dbtools.raptor.controls;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import javax.accessibility.AccessibleContext;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.ui.ITaskViewer;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.editors.EditorUtils;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorManager;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

/*
 * This control wraps a JComboBox so the developer can manage the dbConnections list.
 * 
 *  addConnection("Connection0");
 *  makeNewConnection();
 *      
 */
public class DBConnectionComboBox implements ItemListener {

	/**
	 * @param types The connection types will determine which connections will
	 * be listed.
	 */
	public DBConnectionComboBox(String[] types)
	{
		// The types must be stored before init runs, because populate reads m_subTypes to decide
		// which connection names to list.
		m_subTypes = types;
		init();
	}
	
	/** 
	 * Lists all connections.
	 */
	public DBConnectionComboBox()
	{
		init();
	}	
	/** 
	 * Lists all connections and adds the combo box to the given container.
	 * @param parent 
	 * 
	 */
	public DBConnectionComboBox(Container parent) {
		init();
		add(parent);
	}
	
	
	/**
	 * 
	 * @param parent
	 * @param types The connection types will determine which connections will
	 * be listed.
	 */
	public DBConnectionComboBox(Container parent, String[] types)
	{
		m_subTypes = types;
		init(); 
		add(parent);
	}

	/**
	 * Builds the model, the combo box and its listeners, then fills the list. Every constructor
	 * calls this exactly once.
	 */
	public void init() {
		m_conns = Connections.getInstance();
		m_model = new DefaultComboBoxModel();
		m_dbConns = new JComboBox(m_model);

		m_dbConns.setToolTipText(ControlsArb.getString("DB_CONNECTIONS_TIP"));
		
		m_dbConns.setRenderer(new DBConnectionNameCellRenderer());
		// Paints the closed box in the colour of the chosen connection. It falls back to the
		// look-and-feel foreground when there is no item or no colour. Deselection events are
		// ignored.
		m_dbConns.addItemListener(new ItemListener() { 
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					Color color = null;
					String name = null;
					Object obj = e.getItem();
					if (obj != null) {
						name = obj.toString();
						color = getColor(name);
					}
					if (color != null) {
						m_dbConns.setForeground(color);
					} else
						m_dbConns.setForeground(UIManager.getColor("ComboBox.foreground"));
				}
			}

			private Color getColor(String name) {
	            if (name != null) {
	                return m_conns.getConnectionColor(name);
	            }
	            else {
	                return null;
	            }
	        }
		});

		// From here on, added, removed and renamed connections are mirrored into the list. Call
		// dispose to unregister this listener when the box is no longer used.
		m_conns.addConnectionListener(m_connListener);

		String current = null;
		populate();

		//  Fix for bug #4199622:
		m_dbConns.addActionListener(Bug4199622Fix.INSTANCE);
		m_dbConns.addPopupMenuListener(Bug4199622Fix.INSTANCE);
	}

	public void dispose() {
		m_conns.removeConnectionListener(m_connListener);
	}

	public void addActionListener(ActionListener l) {
		m_dbConns.addActionListener(l);
	}

	/**
	 * When set to null no combo box item will be selected. Private connections
	 * disable the combo box.
	 * @param name
	 */
	public void setCurrentConnection(String name) {

		// A null name clears the selection through index -1. Selecting a private connection
		// disables the box, so the user cannot switch away from it.
		if (name != null) {
			m_model.setSelectedItem(name);
		} else {
			m_dbConns.setSelectedIndex(-1);
		}

		if (name != null && Connections.isPrivateConnection(name)) {
			m_dbConns.setEnabled(false);
		} else {
			m_dbConns.setEnabled(true);
		}
	}

	public JComboBox getJComboBox() {
		return m_dbConns;
	}

	public void add(Container parent) {
		parent.add(m_dbConns);
	}

	public AccessibleContext getAccessibleContext() {
		return m_dbConns.getAccessibleContext();
	}
	
	/**
	 * get the current connection name if one is set
	 * @return current connection string
	 * returns null if there are no connections in the list
	 */
	public String getCurrentConnectionName() {
		String name = null;
		try {
			// An empty list gives null without reading the selection. A non-String item makes the
			// cast fail, and the catch turns that into null as well.
			name = m_dbConns.getItemCount() > 0 ? (String)m_dbConns.getSelectedItem() : null;
		} catch (Exception e) {
			// should recover from other inappropriate exceptions like ClassCast etc
		}
		return name;
	}
	
	private void resize() {
		// Size and maximum are both pinned to the preferred size, so layouts do not stretch the
		// box wider than its longest entry needs.
		m_dbConns.setSize(m_dbConns.getPreferredSize());
		m_dbConns.setMaximumSize(m_dbConns.getPreferredSize());
	}

	protected void populate() {
		String conns[];
		if (m_subTypes != null)
			conns = m_conns.getConnNames(m_subTypes);
		else
			conns = m_conns.getConnNames();
		
		String dups[] = conns;

		// addConnection skips names already listed, so a name repeated in conns appears only once.
		for (String dup : dups) {
			addConnection(dup);
		}
	}
	
	public String[] getConnNames() {
		return m_conns.getConnNames();
	}

	
	public void addConnection(String name)	{
		addConnection(name, false);
	}
	
	public void addConnection(String name, boolean force) {
		
		// Temporary connections are left out unless force is true.
		if (!force && Connections.isTemporaryConnection(name))
			return;

		// The selection is read before inserting. Adding to an empty model can select the new
		// item, and the check at the end undoes that so an unselected box stays unselected.
		boolean found = false;
		// store the connection name
		String connectionName = getCurrentConnectionName();
		
		for (int ii = 0; ii < m_dbConns.getItemCount(); ii++) {
			if (m_dbConns.getItemAt(ii).equals(name))
				found = true;
		}

		if (!found) {
			if (m_dbConns.getItemCount() == 0) {
				m_dbConns.insertItemAt(name, 0);
			} else {
				m_dbConns.addItem(name);
			}
			resize();
		}
		// keep the selection empty if nothing was selected before
		if (connectionName == null) {
			m_dbConns.setSelectedIndex(-1);
		}
	}

	public void makeNewConnection() {
		String msg = ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_TITLE");
		String title = ConnectionArb.getString("SQL_VIEWER_CONNECTION_CHOICE_LABEL");
		// Whatever the chooser returns goes through setCurrentConnection, so a null result clears
		// the selection.
		setCurrentConnection(ConnectionSelectorUI.getConnection(msg, title, null, true ));
	}

	public void removeConnection(String name) {
		// Removing a name that is not listed leaves the model unchanged. Removing the selected
		// name makes the model select a neighbouring item.
		m_model.removeElement(name);
		resize();
	}

	private ConnectionListener m_connListener = new ConnectionListener() {
		@Override
		public void connectionClosed(ConnectionEvent event) {
		}

		@Override
		public void connectionModified(ConnectionEvent event) {
			String oldName = event.getOldName();
			String newName = event.getConnectionName();

			// Modification events also come for changes other than the name, so only a changed
			// name is handled as a rename.
			if (ModelUtil.areDifferent(oldName, newName)) {
				processConnectionRename(oldName, newName);
			}
		}

		@Override
		public void connectionOpened(ConnectionEvent event) {
		}

		@Override
		public void connectionRenamed(ConnectionEvent event) {
			processConnectionRename(event.getOldName(), event.getConnectionName());
		}

		// The order matters. The new name is added and selected before the old one is removed.
		// Removing the selected old name first would move the selection to a neighbour, and with
		// an open listener set, that would start opening the wrong connection.
		private void processConnectionRename(String oldName, String newName) {
			String selectedConnName = getCurrentConnectionName();
			// The old connection name should still be in the Combo Box
			addConnection(newName);
			if (ModelUtil.areEqual(oldName, selectedConnName)){
				setCurrentConnection(newName);
			}
			// add the new name first, then drop the old one
			removeConnection(oldName);
		}

		@Override
		public void connectionAdded(ConnectionEvent event) {
			String name = event.getConnectionName();
			addConnection(name);
		}

		@Override
		public void connectionRemoved(ConnectionEvent event) {
			String name = event.getConnectionName();
			removeConnection(name);
		}
	};

	private JComboBox m_dbConns;
	protected Connections m_conns;
	private DefaultComboBoxModel m_model;
	private String[] m_subTypes;
	private IDBConnectionComboBoxListener iDBCCBL; // local storage of the IDBConnectionComboBoxListener 
	private ConnectionOpener task; 				// handle to the task to open the connection
		/**
		 * A cancellable, non-pausable task. doWork reads the selected name when it runs, not when
		 * it was scheduled. A DBException is wrapped in TaskException so the task manager reports
		 * it as a failure.
		 */
		private class ConnectionOpener extends RaptorTask<Connection> {
			public ConnectionOpener(IRaptorTaskRunMode mode) {
			    super("Connection Opener", true, mode);
			    setCancellable(true);
			    setPausable(false);
			}

			@Override
		    protected Connection doWork() throws TaskException {
		    	Connection conn = null;
				try {
					conn = m_conns.getConnection(getCurrentConnectionName());
				}
				catch (DBException e) {
					throw new TaskException(e);
				}
		 		return conn;
		    }
		}
	private ConnectionTaskListener taskListener = new ConnectionTaskListener(); //handle to hold the Connection task listener
	private ITaskViewer taskViewer = null; // task viewer the connection task is shown in, if any
		/**
		 * Every call to iDBCCBL is posted with invokeLater, so it runs on the event dispatch
		 * thread whatever thread reports the task event.
		 */
		private class ConnectionTaskListener extends RaptorTaskAdapter {
			private final ConnectionOpener opener; // task this listener reports on, or null for the current one

			ConnectionTaskListener() {
				this(null);
			}

			ConnectionTaskListener(ConnectionOpener opener) {
				this.opener = opener;
			}

			@Override
			public void taskScheduled(final RaptorTaskEvent event) { 
				if(iDBCCBL != null && task != null) {
					SwingUtilities.invokeLater(new Runnable() { 
						public void run() {
							iDBCCBL.connectionOpening();
						}
					});
				}
			}
	
			@Override
			public void taskFinished(final RaptorTaskEvent event) { 
				if(iDBCCBL != null && task != null) {
					final ConnectionOpener finished = opener != null ? opener : task;
					SwingUtilities.invokeLater(new Runnable() { 
						public void run() {
							Connection con = null;
							try {
								// getResult can still throw after the task finished. That
								// exception is stored on the event and reported through
								// connectionFailed rather than connectionOpened.
								con = finished.getResult();
								iDBCCBL.connectionOpened(con);

							} catch (Exception caught) {
								event.setThrowable(caught);
								iDBCCBL.connectionFailed(event);
							}

						}
					});
				}
			}

			@Override
			public void taskFailed(final RaptorTaskEvent event) { 
				if(iDBCCBL != null && task != null) {
					SwingUtilities.invokeLater(new Runnable() { 
						public void run() {
							iDBCCBL.connectionFailed(event);
						}
					});
				}
			}

			@Override
			public void taskCancelled(final RaptorTaskEvent event) { 
				Throwable throwable = event.getThrowable();
				// The cancellation is replaced by a ConnectionCanceledException that keeps it as
				// the cause. The event is changed even when no listener is set.
				if(throwable != null && throwable instanceof CancellationException) {
					// wrap the cancellation exception in a more userfriendly Throwable
					Throwable throwable2 = new ConnectionCanceledException();
					throwable2.initCause(throwable);
					event.setThrowable(throwable2);
				}
				if(iDBCCBL != null && task != null) {
					SwingUtilities.invokeLater(new Runnable() { 
						public void run() {
							iDBCCBL.connectionCanceled(event); 
						}
					});
				}
			}
		}

	@Override
    public void itemStateChanged(ItemEvent itemEvent) {
        if (iDBCCBL == null) { // if we do not have a listener set return
            return;
        }
        switch (itemEvent.getStateChange()) {
	        case ItemEvent.SELECTED:
	        	String item = (String)itemEvent.getItem();
				Connection conn = null;
		   		final IRaptorTaskRunMode mode;
		   		if(taskViewer == null) {
		   			mode = IRaptorTaskRunMode.MODAL;
		   		}
		   		else {
		   			mode = IRaptorTaskRunMode.TASKVIEWER;
		   			
		   		}
	        	task = new ConnectionOpener(mode);
	        	task.getDescriptor().addListener(new ConnectionTaskListener(task));

	        	if(taskViewer == null) {
		    		RaptorTaskManager.getInstance().addTask(task);
	        	}
	        	else {
	        		ArrayList<ITaskViewer> viewers = new ArrayList<ITaskViewer>();
	        		viewers.add(taskViewer);
		    		RaptorTaskManager.getInstance().addTask(task, viewers);	        		
	        	}
	        	Editor currentEditor = EditorManager.getEditorManager().getCurrentEditor();
	    		if(currentEditor != null) {
	    			EditorUtils.setDBViewColor(currentEditor);
	    		}
	            break;
        }
    }
	/**
	 * Adds an IDBConnectionComboBoxListener that is told when the connection
	 * of a newly selected item is being opened, opened, failed or canceled.
	 * @param iDBCCBL
	 * @param viewer task viewer to run the connection task in, or null for a modal task
	 */
	public void addConnectionOpenListener(IDBConnectionComboBoxListener iDBCCBL, ITaskViewer viewer) {
		// Only one listener is kept, so a later call replaces the earlier listener and viewer. A
		// null listener does not attach this item listener.
		this.iDBCCBL = iDBCCBL;
		taskViewer = viewer;
		if(iDBCCBL != null) {
			m_dbConns.removeItemListener(this);
			m_dbConns.addItemListener(this);
		}
	}
	
	/**
	 * This method will remove the listener.
	 */
	public void removeConnectionOpenListener() {
		// Detaching the item listener stops new selections from starting connection tasks.
		if(iDBCCBL != null) {
			m_dbConns.removeItemListener(this);
		}
	}
}
