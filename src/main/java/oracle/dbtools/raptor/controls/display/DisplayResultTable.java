/*
 * Shows a query result in a ResultSetTable grid, which is created lazily by initTable and released
 * by close. refresh either re-runs the grid's current query or expands the bind map into the SQL
 * and opens it as a background task, after which the row and column headers are reinstalled on the
 * Swing event thread. Row selection is debounced by a single-shot timer, so fireSelectionChanged
 * runs only after the row has stayed the same for _delay milliseconds. A context-menu listener
 * adds the supplied actions and, when the autoreport property is on, cached reports whose binds
 * all match column names of the selected row.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.controls.grid.RaptorGridTable;
import oracle.dbtools.raptor.controls.grid.RaptorGridTaskWrapper;
import oracle.dbtools.raptor.controls.grid.ResultSetTable;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.controls.JMenuSorter;

public class DisplayResultTable extends DisplayAdapter implements ISelectionChangeListener {

	private Logger logger = Logger.getLogger(DisplayResultTable.class.getName());
	/**
	 * Null before initTable and after close; preRefresh, setView and updateQuery use it without a
	 * null check, so they need the grid to exist.
	 */
	protected ResultSetTable _grid;

	/**
	 * A single map that getBinds(Point) clears and refills on each call, so an earlier result
	 * changes too; close sets it to null.
	 */
	private Map<String, Object> _binds;

	private DisplayRTContextMenuListener _menu;

	/**
	 * Set by close so that selection events arriving later are ignored.
	 */
	protected boolean _closing = false;
	
	private List<ObjectAction> _actions;

	/**
	 * Timer delay in milliseconds that the selected row must stay unchanged before the selection
	 * change is fired.
	 */
	public static final int _delay = 1000;

	private RefreshChecker _refreshChecker;
	
	public DisplayResultTable() {

	}

	/**
	 * thread safe init of the grid
	 */
	public void initTable() {
		// Only the first call builds the grid, its timer and its listeners; later calls just
		// reapply the minimum size.
		if (_grid == null) {
			DisplayModel dm = getDisplayModel();

			_grid = new ResultSetTable(dm.getName() + "Grid");
			_refreshChecker = new RefreshChecker(_delay);

			_grid.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(final ListSelectionEvent e) {
					if (!_closing) {
						// Events sent while a drag selection is still adjusting are skipped; each
						// settled change records the row and starts or restarts the timer. For
						// example, selecting row 3 and then row 5 within 400 ms fires once, about
						// 1000 ms after row 5, for row 5.
						if (!e.getValueIsAdjusting()) {
							int index = _grid.getSelectedRow();
							if (!_refreshChecker.isRunning()) {
								_refreshChecker.setLastSelectedRow(index);
								_refreshChecker.start();
							} else {
								_refreshChecker.setLastSelectedRow(index);
								_refreshChecker.restart();
							}
						}
					}
				}
			});
			_menu = new DisplayRTContextMenuListener(this);
			_grid.addLocalContextMenuListener(_menu);
		}
		_grid.setMinimumSize(new Dimension(200,200));
	}

	public void setToolbar(Toolbar toolbar) {
		super.setToolbar(toolbar);
		// The grid is built first because the toolbar is forwarded to it.
		initTable();
		this.getGrid().setToolbar(toolbar);
	}

	public JComponent getUI() {
		logger.finer("DisplayResultTable.getUI()"); //$NON-NLS-1$
		initTable();
		return _grid;
	}

	public void close() {
		logger.finer("DisplayResultTable.close()"); //$NON-NLS-1$
		_binds = null;
		// The flag is set before the model is closed, so selection events raised while shutting
		// down never restart the timer.
		_closing = true;
		if (_grid != null) {
			_grid.closeModel();
		}
		if (_menu != null) {
			RaptorGridTable.removeGridContextMenu(_menu);
		}
		if (_refreshChecker != null) {
			// Stopping the timer stops a pending selection change from firing after close.
			_refreshChecker.stop();
		}
		if (_grid!=null && _grid.getParent()!=null) {
			_grid.getParent().remove(_grid);
		}
		_grid=null;
		super.close();
	}

	public boolean preRefresh() {
		return _grid.preRefresh();
	}

	public void refresh(boolean force) {
		logger.finer("DisplayResultTable.refresh(" + force + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		String query = this.getQuery().getSql();

		if (query == null) {
			return;
		}
		if (_grid == null) {
			initTable();
		}
		//requery or not
		_grid.clearSelection();
		Map<String, Object> newbinds = getBindMap();
		Object val = null;
		for (String key : newbinds.keySet()) {
			logger.finer(key + "=" + newbinds.get(key));
		}
			
		// Path one: a forced refresh with a clean display and an existing model re-runs the grid's
		// current query without rebuilding the SQL.
		if (force && !isDirty() && _grid.getGridModel()!=null) {
			if (force) {
				try {
					_grid.refresh();
					setDirty(false);
				} catch (ExecutionException e) {
					logger.severe(e.getLocalizedMessage());
					return;
				}
			}
		} else if (query.indexOf(":") == -1 || query.indexOf(":") > 0) {
			updateQuery(query, newbinds);
			try {
				// The caller's task listener, if any, goes first, followed by the listener that
				// refreshes the headers.
				List<IRaptorTaskListener> listeners = new ArrayList<IRaptorTaskListener>();
				if (_taskListener != null) {
					listeners.add(_taskListener);
				}
				// In addition to the listeners passed to openGrid,
				// add one that will ensure that when the grid open finishes, the
				// editor headers are updated
				listeners.add(notifyEditorHeadersChanged);
				openGrid(listeners);
			} catch (ExecutionException e) {
				logger.severe(e.getLocalizedMessage());
				return;
			}
			logger.finer(Messages.getString("DisplayResultTable.9") + query); //$NON-NLS-1$
			setDirty(false);
		}

	}

	/**
	 * Left empty, so this display installs no mouse-move listener on its UI.
	 */
	@Override
    protected void addMouseMoveListener(Component ui) {
	}

	/**
	 * Provides a way for sub classes to override the way the grid open is
	 * executed
	 * 
	 * @param listeners
	 *            task listeners
	 * @throws ExecutionException
	 */
	protected void openGrid(List<IRaptorTaskListener> listeners)
			throws ExecutionException {
		// Runs the load as a task labelled by the "DisplayResultsLabel" message in MODAL_OPTIONAL
		// run mode.
		_grid.open(new RaptorGridTaskWrapper(Messages
				.getString("DisplayResultsLabel"),
				IRaptorTaskRunMode.MODAL_OPTIONAL, true, listeners, null, null));
	}

	private IRaptorTaskListener notifyEditorHeadersChanged = new RaptorTaskAdapter() {
		public void taskFinished(RaptorTaskEvent e) {
			// Swing components must be changed on the event dispatch thread, so the header update
			// is posted there instead of run in the task callback.
			SwingUtilities.invokeLater(new EditorHeadersChange());
		}
	};

	private class EditorHeadersChange implements Runnable {
		public void run() {
			// The display may have been closed between task completion and this run.
			if (_grid == null) {
				return;
			}
			JTable rowHeader = _grid.getRowHeader();
			// Each open produces a new grid model, so the row header must be pointed at that
			// model's row-header model.
			rowHeader.setModel(_grid.getGridModel().getRowHeaderModel());
			rowHeader.setSize(rowHeader.getPreferredSize());

			if (hasScrollableUI()) {
				JScrollPane sp = getScrollableUI();
				sp.setRowHeaderView(rowHeader);
				sp.setColumnHeaderView(_grid.getTableHeader());
			} else {
				// With no scroll pane, the headers are passed out as property-change events for
				// the container to place.
				firePropertyChangeEvent("scrollable_left_margin", null,
						rowHeader);
				firePropertyChangeEvent("scrollable_top_margin", null,
						_grid.getTableHeader());
			}
		}
	}

	protected void updateQuery(String query, Map<String, Object> newbinds) {
		//TYPE=VERTICAL
		final String type = getExtValues().get("TYPE");
		// Only "vertical", in any case, switches the grid to vertical display; no value turns it
		// back off.
		if (type != null && type.equalsIgnoreCase("vertical")) {
			_grid.setVerticalDisplay(true);
		}
		if (this.getExtValues().containsKey("SCRIPTTABLE")) {
			// The prefix check keeps repeated refreshes from stacking the marker, and the marked
			// SQL is saved back to the query object.
			if(!query.startsWith("/*SQLDEV:SCRIPTTABLE*/")) {
				query="/*SQLDEV:SCRIPTTABLE*/"+query;
			}
			this.getQuery().setSql(query);
		}

		// The grid receives both the SQL with binds expanded by QueryUtils and the bind map
		// itself.
		_grid.setQuery(getConnName(), QueryUtils.expandQuery(query, newbinds), null, newbinds);
		_grid.getGridModel().setQueryObject(getQuery());
	}

	/**
	 * Returns the currently selected binds.
	 */
	public Map<String, Object> getBinds() {
		logger.finer("DisplayResultTable.getBinds()"); //$NON-NLS-1$
		return _binds;
	}

	/**
	 * Return the binds for the selected row. If no row is selected, returns
	 * the binds for the row at the given point.
	 * 
	 * @param p
	 * @return
	 */
	public Map<String, Object> getBinds(final Point p) {
		if (p != null) {
			logger.finer("DisplayResultTable.getBinds(" + p.getX() + "," + p.getY() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		if (_binds == null) {
			_binds = new HashMap<String, Object>();
		} else {
			_binds.clear();
		}
		int row = _grid.getSelectedRow();

		// The selected row wins; the point is used only when nothing is selected. If neither gives
		// a row, the map is returned empty.
		if (row == -1 && p != null) {
			row = _grid.rowAtPoint(p);
		}
		int end;
		if (row > -1) {
			end = _grid.getColumnCount();
			for (int i = 0; i < end; i++) {

				String name = _grid.getColumnName(i);
				final Object val = _grid.getValueAt(row, i);

				// Keys are column names, so when two columns share a name the later column's value
				// is kept.
				_binds.put(name, val);
			}
		}

		return _binds;

	}

	public void parentSelectionChanged() {
	}

	public void addActions(List<ObjectAction> actions) {
		_actions = actions;
		
	}
	
	public class DisplayRTContextMenuListener extends GridContextMenuItem {

		JMenu reports ;
		JMenu auto ;
		
		private DisplayResultTable _display;
		boolean showA ;
		DisplayRTContextMenuListener(DisplayResultTable dspModel) {
			_display = dspModel;
		}

		public boolean canShow(ContextMenu cm) {
			boolean show  = false;
			reports = cm.createMenu(Messages.getString("DisplayResultTable.14"), StringUtils.
				   getMnemonicKeyCode(Messages.getString("DisplayResultTable.15")));
			JMenuSorter.registerJMenu(reports);
			showA = false;
			if (_table != null && _table == _display.getGrid()) {
				cm.getContext().setProperty("ObjectAction.EVENT",
						cm.getContext().getEvent());
				cm.getContext()
						.setProperty("ObjectAction.TARGET.KEY", _display);
				cm.getContext().setProperty("ObjectAction.CONN_NAME",
						_display.getConnName());
				// Actions of the drill class go into the reports submenu and set showA; all other
				// actions go straight onto the context menu.
				if (_actions != null) {

					for (ObjectAction a : _actions) {
					
						JMenuItem jmi=a.getMenuItem(cm);
						a.putProperty("CONTEXT", cm.getContext());
						a.putProperty("DISPLAY", this);
						a.putProperty("ACTION_TYPE", "REPORT");

						
						if(a.getMetaClass()==DisplayAdapter.getDrillActionClass()) {
							reports.add(jmi);
							showA = true;
						}else {
							cm.add(jmi);
						
						}
					}
				}
				String auto2 = System.getProperty("sqldev.autoreport");
				// With autoreport set to "TRUE", getDrillableReports decides whether the reports
				// menu is added, but show is set to true either way.
				if ( auto2 != null && auto2.equals("TRUE")) {
					getDrillableReports(cm);
					// work out how to know if there are any items to show on add below
					show = true;
				} else {
					if(showA) {
						cm.add(reports);
						show=true;
					}
				}
			}
			return show;

		}

		/**
		 * Maps a slash-prefixed folder path such as "/A/B" to its menu; getDrillableReports
		 * replaces it with an empty map each time it runs.
		 */
		private HashMap<String, myMenu> menus = new HashMap<String, DisplayResultTable.DisplayRTContextMenuListener.myMenu>();
		private class myMenu {
			int _depth;
			JMenu _menu;
			public myMenu(int depth, JMenu mi) {
				
				_menu = mi;
				_depth = depth;
			}
			
			public JMenu getMenu() {
				return _menu;
			}
			public int getDepth() {
				return _depth;
			}
		}

		private JMenu processPath(String name) {
			String[] elements = name.split("/");

			String path = "";
			String outpath=path;
			myMenu myMenu = null;
			// For "A/B", i = 0 creates or reuses "/A" at depth 0, and i = 1 creates "/A/B" and
			// nests it under "/A". The deepest menu is returned, and reports in the same folder
			// share one submenu.
			for(int i=0;i<elements.length;i++) {
				outpath = path;
				path = path + "/" + elements[i];
				myMenu = menus.get(path);
				if (myMenu == null) {
					myMenu = new myMenu(i, new JMenu(elements[i]));
					if (i > 0) {
						menus.get(outpath).getMenu().add(myMenu.getMenu());
					}
					menus.put(path, myMenu);
				}

			}
			return myMenu.getMenu();
		}

		private void addRootMenus(JMenu auto) {
			for (String k : menus.keySet()) {
				// Only depth-0 menus are attached here, because deeper ones were already nested by
				// processPath.
				if (menus.get(k).getDepth() == 0) {
					auto.add(menus.get(k).getMenu());
				}
			}
		}

		public void getDrillableReports(ContextMenu cm) {
			// add the cached reports whose binds are all available from the
			// currently selected row
			menus = new HashMap<String, DisplayRTContextMenuListener.myMenu>();
			List<String> list2 = DisplayModelCache.getIds();
			boolean found2 = false;
			// Reads the map last filled by getBinds(Point) instead of computing the selected row
			// again.
			Map<String, Object> binds = DisplayResultTable.this.getBinds();
			auto = cm.createMenu(Messages
					.getString("DisplayResultTable.8"), StringUtils.
						   getMnemonicKeyCode(Messages.getString("DisplayResultTable.7"))) ;
		
			for (String id : list2) {
				DisplayModel dm = DisplayModelCache.getDisplayModel(id);
			

				// check whether all binds have values

				Query q = dm.getQueries()==null?null:QueryUtils.getQuery(dm.getQueries(),
						DefaultConnectionIdentifier.createIdentifier(DisplayResultTable.this.getConnection()));
				if (q != null) {
					boolean matched2 = false;
					List<Bind> bl = q.getBinds();
					// A report matches only if its query has at least one bind and every bind name
					// is a column name of the row. For example, binds OWNER and TABLE_NAME match a
					// row holding both columns, and a query with no binds never matches.
					matched2 = q.getBinds().size() > 0;
					for (Bind b2 : bl) {
						if (!binds.containsKey(b2.getName())) {
							matched2 = false;
						}
					}
					
					if (matched2) {
						ObjectAction report1 = new ObjectAction();
						report1.setMetaClass(DisplayAdapter.getDrillActionClass());
						report1.setTitle(dm.getName());
						report1.setClassArgs(dm.getID());

						// For path "Reports/Tables/Sizes" and name "Sizes", lastIndexOf gives 15
						// and loc 14, so the folder is "Reports/Tables". A report at the top
						// level, or whose name is not in its path, gets loc of 0 or less and is
						// skipped.
						int loc = dm.getPath().lastIndexOf(dm.getName().trim()) - 1;// -1 to rmv separator
						if(loc>0) {
							String name = dm.getPath().substring(0, loc);
							JMenu mi2 = processPath(name);
							// register the submenu for sorting if not done yet
							if(!JMenuSorter.isSorted(mi2)) {
								 JMenuSorter.registerJMenu(mi2);
							}
							JMenuItem jmi=report1.getMenuItem(cm);
							report1.putProperty("CONTEXT", cm.getContext());

							
							report1.putProperty("ACTION_TYPE", "REPORT");
							mi2.add(jmi);
							found2 = true;
						}
					}
				}
			}
			
			// The autoreport submenu is attached only if a report matched, and the reports menu is
			// added if there is a match or a drill action.
			if(found2) {
				addRootMenus(auto);
				reports.add(auto);		
			}
			if(found2||showA) {
				cm.add(reports);
			}
		}

		protected void createAndShowMenu(ContextMenu cm) {
		}
		
		/**
		 * Both callbacks report the action as handled and enabled for any context.
		 */
		public boolean handleEvent(IdeAction ia, Context cntxt) {
			return true;
		}

		

		public boolean update(IdeAction ia, Context cntxt) {
			return true;
		}
		
		public String getID() {
			if (_display == null) {
				return null;
			}
			return _display.getId();
		}

		public DisplayModel getDisplayModel() {
			if (_display == null) {
				return null;
			}
			return _display.getDisplayModel();
		}


	}

	public void clear() {
		if (_grid == null || _grid.getModel() == null) {
			return;
		}
		// Closes the model but keeps the grid, so a later refresh can reuse it.
		if (_grid.getModel() instanceof IResultSetTableModel) {
			_grid.clearSelection();
			((IResultSetTableModel) _grid.getModel()).closeModel();

		}

	}

	public ResultSetTable getGrid() {
		return _grid;
	}

	public boolean isUpdatable() {
		return true;
	}

	/**
	 * Timer that fires the selection change once the selected row has stayed
	 * the same for the delay.
	 */
	private class RefreshChecker extends Timer {
        int lastSelectedRow = -1;

		public RefreshChecker(int size) {
			super(size, null);
			// Field initializers run before the constructor body, so listener already exists when
			// it is added; setRepeats(false) makes each start fire once.
			addActionListener(listener);
			setRepeats(false);
		}

		void setLastSelectedRow(int row) {
			lastSelectedRow = row;
		}

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if (_grid != null) {
					int activeRow = _grid.getSelectedRow();

					// The event fires only if the current selection still equals the recorded row
					// and that row is below the loaded row count. A cleared selection, -1, also
					// passes both checks and fires.
					if (activeRow == lastSelectedRow) {
						if (activeRow < _grid.getLoadedRowCount()) {
							lastSelectedRow = activeRow;
							fireSelectionChanged();
						}
					}
				}
			}
		};
	}

	@Override
	public Component getScrollableLeftMargin() {
		// Both margins are null until the grid is built.
		return (null == _grid) ? null : _grid.getRowHeader();
	}

	@Override
	public Component getScrollableTopMargin() {
		return (null == _grid) ? null : _grid.getTableHeader();
	}

	/**
	 * Get the JScrollPane for this display
	 * 
	 * 
	 * @return JScrollPane
	 */
	public JScrollPane getScrollableUI() {
		JScrollPane rsPane = super.getScrollableUI();
		// The headers are reattached on every call, so the returned pane always shows the grid's
		// current headers.
		rsPane.setRowHeaderView(getScrollableLeftMargin());
		rsPane.setColumnHeaderView(getScrollableTopMargin());
		return rsPane;
	}
	@Override
	public ContextMenu getContextMenu() {
		return (null == _grid) ? null : _grid.getContextMenu();
	}

	@Override
	public void setView(View view) {
		super.setView(view);
		_grid.setView(getView());
	}

}
