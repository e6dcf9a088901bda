/*
 * A Swing panel that shows one main display built from a DisplayModel and, when the model has
 * child models, splits vertically with that display on top and a tab per child below, each tab
 * being a nested DisplayPanel. Construction runs through init, which places the toolbar, builds
 * the UI, may prompt for bind values, and fills the toolbar later on the event thread. Selection
 * changes in the main display reach the children through SelectChanged, which gives each child the
 * connection name and binds again. Refreshes go through refresh(existingDisplay, detail).
 * TaskListener turns toolbar actions and the auto-refresh selector on and off, and close() cancels
 * timers down the tree of child panels.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.controls.BindInfo;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.IdeUtil;
import oracle.javatools.icons.OracleIcons;

public class DisplayPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Keys read from the model's ext values; when the value parses as true, buildToolbar leaves
	 * out the auto-refresh selector.
	 */
	public static final String NO_REFRESH = "no.refresh.in.toolbar";
	/**
	 * When this key's value parses as true, buildToolbar leaves out the run button.
	 */
	public static final String NO_RUN = "no.run.in.toolbar";
	private Toolbar _toolbar;

	/**
	 * Set only by the nested-panel constructor; null marks a top-level panel, which is the only
	 * kind that prompts for binds on build and whose run button refreshes itself.
	 */
	private DisplayPanel _parent = null;
	private DisplayModel _model;
	private JSplitPane _splitPane;
	private JTabbedPane _tabbed;
	private IDisplay _main = null;
	/**
	 * Kept in step with _childPanels: buildUI adds a child's display here and its panel there in
	 * the same loop, and close() clears both.
	 */
	private List<IDisplay> _children = new ArrayList<IDisplay>();
	private List<DisplayPanel> _childPanels = new ArrayList<DisplayPanel>();
	JEWTDialog dlg;
	/**
	 * False while a bind dialog is pending; refresh(boolean, boolean) returns early, and buildUI
	 * skips its initial refresh, until the dialog sets it back to true.
	 */
	boolean renderDisplay = true;
	/**
	 * Set while buildUI runs so the tab change listener does not refresh panels as tabs are being
	 * added.
	 */
	boolean _building = false;
	private JComboBox _timerInterval;
	private Timer _timer;
	private TimerTask _tt;
	/**
	 * Set when the interval is changed while a timer exists; the timer task clears it before each
	 * timed refresh, and a top-level panel without binds prompts for binds on refresh while it is
	 * true.
	 */
	private boolean prompt;
	protected RaptorTaskAdapter _taskListener;
	boolean _isEnableRefresh = true;

	protected ISelectionChangeListener selectionChangeListener = new SelectChanged();
	private Map<String, Object> _binds;
	// use when we need to force the prompt for binds
	private boolean _forceBindPrompt = false;
	/**
	 * refresh(existingDisplay, detail) stores detail here and passes it to _main.refresh.
	 */
	boolean _force;
	/**
	 * Holds the existingDisplay argument of the last refresh and is passed to refreshCurrentChild.
	 */
	boolean _detail;

	/**
	 * Registered on _main in buildUI, so it runs whenever the main display's selection changes.
	 */
	private class SelectChanged implements ISelectionChangeListener {
		@Override
		public void parentSelectionChanged() {
			for (IDisplay d : _children) {
				d.clear();
				d.setConnName(getConnectionName());
				d.appendBindMap(_binds);
				// The main display's current binds are appended after the panel's own binds.
				d.appendBindMap(_main.getBinds(null));
				d.setDirty(true);
				Component component = _tabbed.getSelectedComponent();
				DisplayPanel panel = null;
				// If the selected tab is not a DisplayPanel, every child refreshes; otherwise only
				// the child whose display is in the selected tab does, and the rest stay dirty.
				if (component instanceof DisplayPanel) 
				 panel = (DisplayPanel) component;
				if (panel == null || panel.getMainUI() == d)
				 d.refresh(true);
			}
		}
	};

	public DisplayPanel(DisplayModel model) {
		this(model, (HashMap<String, Object>) null, true, null);
	}

	public DisplayPanel(DisplayModel model,boolean forceRefresh) {
		this(model, (HashMap<String, Object>) null,forceRefresh, null);
	}
	
	/**
	 * All constructors end in init.
	 */
	public DisplayPanel(DisplayModel model,  Map<String, Object> binds, boolean forceRefreshCurrent,
			Toolbar toolbar) {
		init(model,binds, forceRefreshCurrent, toolbar);

	}
	
	private void init(DisplayModel model, Map<String, Object> binds, boolean forceRefreshCurrent, Toolbar toolbar) {
		setLayout(new BorderLayout());
		if (toolbar == null) 
			_toolbar = new Toolbar();
		else
			_toolbar = toolbar;
		
		// A toolbar that already has a parent stays where it is and is shared with this panel.
		if (null == _toolbar.getParent()) {
		 add(_toolbar, BorderLayout.PAGE_START);
		}
		_taskListener = new TaskListener();
		_binds = binds;
		if (model == null) {
			_model = new DisplayModel();
		} else {
			_model = model;
			// Releases timers and displays left from earlier state before the new model is built.
			close();
			buildUI(forceRefreshCurrent);

			// Toolbar contents are added later on the event thread, after buildUI has created
			// _main and any bind dialog has run.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					buildToolbar();
				}
			});
			if (binds != null)
				setChildBinds(binds);

		}
		if (_main != null && _binds != null)
			_main.appendBindMap(_binds);
	}
	
	/**
	 * The cast holds because _children is created as an ArrayList.
	 */
	public ArrayList<IDisplay> getChildren() {
		return (ArrayList<IDisplay>) _children;
	}

	/**
	 * Child panels get no binds and pass true as forceRefreshCurrent, so buildUI neither prompts
	 * nor refreshes them; the parent refreshes them through SelectChanged or refreshCurrentChild.
	 */
	public DisplayPanel(DisplayModel model, DisplayPanel displayPanel, Toolbar toolbar) {
		_parent = displayPanel;
		init(model, null, true, toolbar);
	}

	/**
	 * pass newly opened binds down to children
	 * 
	 * @param binds
	 */
	public void setChildBinds(Map<String, Object> binds) {
		for (IDisplay d : _children) {
			d.setConnName(getConnectionName());
			d.appendBindMap(binds);
		}
	}

	private void buildToolbar() {
		addToolbarActions();

		// Boolean.parseBoolean(null) is false, so a missing key keeps the button.
		if (!Boolean.parseBoolean(_model.getExtValues().get(NO_RUN))) {
			AbstractAction run = new AbstractAction(Messages.getString("DisplayPanel.6"), OracleIcons.getIcon("refresh.png")) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent e) {
					// A top-level panel refreshes itself; a child panel instead fires its parent's
					// selection change, which reloads and refreshes the children with the parent's
					// binds.
					if (null == _parent) {
						refresh(false, true);
					} else if (_parent != null) {
						_parent.selectionChangeListener.parentSelectionChanged();
					}
				}
			};
			run.putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("DisplayPanel.33"));
			_toolbar.add(run);
			_toolbar.addSeparator();
		}
		if (!Boolean.parseBoolean(_model.getExtValues().get(NO_REFRESH))) {

			JLabel timerLabel = new JLabel(Messages.getString("DisplayPanel.10"));
			_timerInterval = new JComboBox();
			// Values are seconds between timed refreshes; 0 turns the timer off.
			DefaultComboBoxModel model = (DefaultComboBoxModel) _timerInterval.getModel();
			model.addElement(0);
			model.addElement(5);
			model.addElement(10);
			model.addElement(15);
			model.addElement(20);
			model.addElement(25);
			model.addElement(30);
			model.addElement(60);
			model.addElement(120);

			_timerInterval.setMaximumSize(_timerInterval.getMinimumSize());
			_timerInterval.addItemListener(new ItemListener() {

				@Override
				public void itemStateChanged(ItemEvent e) {

					if (e.getStateChange() == ItemEvent.SELECTED) {
						// Any earlier timer is cancelled first, so at most one timer runs per
						// panel.
						if (_timer != null) {
							cancelTimer();
							prompt = true;
						}
						if (!_timerInterval.getSelectedItem().equals(0)) {
							_timer = new Timer();
							_tt = new TimerTask() {
								@Override
								public void run() {
									// A tick does nothing while there is no connection; the
									// refresh itself is posted to the event thread.
									if (getConnection() != null) {
										SwingUtilities.invokeLater(new Runnable() {
											@Override
											public void run() {
												prompt = false;
												refresh(false, true);
											}
										});
									}
								}
							};
							// For example, choosing 15 schedules the task with no delay and a
							// period of 15 * 1000 = 15000 ms.
							int timerInterval = (Integer) _timerInterval.getSelectedItem();
							if (timerInterval > 0)
								_timer.scheduleAtFixedRate(_tt, 0, timerInterval * 1000L);
						}
					}
				}
			});
			_toolbar.add(timerLabel);
			_toolbar.add(_timerInterval);
			_toolbar.addSeparator();
		}
		// Names a class that implements IModifyToolbar; it is loaded through the model's class
		// loader, or this class's when that is null, and any failure is logged rather than thrown.
		String customLibrary = _model.getExtValues().get("ToolbarExtra");
		if (customLibrary != null) {
			try {
				ClassLoader classLoader = _model.getCl();
				if (classLoader == null) 
					classLoader = getClass().getClassLoader();

				IModifyToolbar newcls = classLoader.loadClass(customLibrary).asSubclass(IModifyToolbar.class)
						.newInstance();
				newcls.modifyToolbar(_toolbar, _binds);

			} catch (Exception e1) {
				Logger.severe(this.getClass(), e1);
			}
		}
	}

	public IDisplay getMainUI() {
		return _main;
	}

	public Toolbar getToolbar() {
		return _toolbar;
	}

	public Connection getConnection() {
		return null == _model ? null : _model.getConnection();
	}

	public DisplayModel getModel() {
		return _model;
	}

	public void setModel(DisplayModel model) {
		// Rebuild when nothing has been built yet or the model differs; the same model only
		// refreshes.
		if (_main == null || _model != model) {
			_model = model;
			close();
			buildUI();
		} else
			refresh();
	}

	public void setMainPanelBinds(Map<String, Object> binds) {
		_binds = binds;
	}

	/**
	 * Needs _main already set, since it reads the main display's ext values and puts its content
	 * in the top of the split.
	 */
	private void initTabbedPane() {
		_tabbed = new JTabbedPane();
		_tabbed.setUI(new CustomTabbedPaneUI());
		_splitPane = new JSplitPane();
		_splitPane.setOneTouchExpandable(true);
		_splitPane.setContinuousLayout(true);

		_splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		_splitPane.setTopComponent(getEditorContent());

		_splitPane.setBottomComponent(_tabbed);
		_splitPane.setResizeWeight(0.5);

		// A SplitPaneResizeWeight custom value replaces the default weight of 0.5; if it is
		// absent, the divider is put at half after layout by a later event-thread task.
		String resizeDoubleStr = getMainUI().getExtValues().get("SplitPaneResizeWeight");
		if (resizeDoubleStr != null) {
			try {
				double resizeWeight = Double.valueOf(resizeDoubleStr);
				_splitPane.setResizeWeight(resizeWeight);
			} catch (Throwable t) {
				Logger.warn(this.getClass(),
						"XML display/CustomValue/SplitPaneResizeWeight does not represent a double value between 0 and 1",
						t);
			}
		} else {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					_splitPane.setDividerLocation(0.5);
				}
			});
		}
		add(_splitPane, BorderLayout.CENTER);
		_tabbed.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				Logger.finer(this.getClass(), "DisplayPanel.stateChanged() has fired...");
				JTabbedPane tabPane = (JTabbedPane) e.getSource();
				Component comp = tabPane.getSelectedComponent();
				// Only a tab that is on screen refreshes, and not while buildUI is still adding
				// tabs.
				if (comp.isShowing()) {
					if (!_building) {
						DisplayPanel panel = (DisplayPanel) comp;
						panel.refresh();
					}
				}
			}
		});

	}

	private void buildUI() {
		buildUI(false);
	}

	/**
	 * Creates the main display, wires its listeners and toolbar, builds the child tabs or places
	 * the plain content, sets binds, then refreshes unless force is true.
	 */
	private void buildUI(boolean force) {

		Logger.finer(getClass(), "DisplayPanel.buildUI()");
		_building = true;
		try {
			if (_model == null)
				return;
			_main = _model.getDisplayInstance();
			_main.addSelectionChangeListener(selectionChangeListener);
			_main.addTaskListener(_taskListener);
			_main.setToolbar(_toolbar);

			if (_model.hasChildren()) {
				initTabbedPane();
				DisplayPanel dp = null;
				for (DisplayModel dm : _model.getChildren()) {
					// Each child model gets a nested panel, which builds its own children in turn.
					dp = new DisplayPanel(dm, this, null);
					IDisplay childDisplay = dp.getMainUI();

					_children.add(childDisplay);
					_childPanels.add(dp);
					// Child displays that are selection listeners also hear the main display's
					// selection events directly.
					if (childDisplay instanceof ISelectionChangeListener) {
						_main.addSelectionChangeListener((ISelectionChangeListener) childDisplay);
					}
					_tabbed.addTab(dm.getName(), dm.getIcon(), dp);

				}
			} else {
				add(getEditorContent(), BorderLayout.CENTER);

			}
		} catch (Exception ee) {
			Logger.severe(this.getClass(), ee);
		}

		// Runs even if building failed; a missing query shows the no-query dialog and stops here.
		if (_model.getQuery(getConnection()) == null) {
			displayNoQuery();
			return;

		}
		// Bind source, in order: the model's query bind map; otherwise a prompt, only for a
		// top-level panel with no binds when not forced; otherwise the panel's binds.
		if (_model.getQueriesBindMap() != null)
			_main.appendBindMap(_model.getQueriesBindMap());
		else if (_parent == null && _binds == null && !force) {
			promptForBind(_model.getQuery(getConnection()));
		} else if (_binds != null)
			_main.appendBindMap(_binds);

		// force skips the first refresh, and a pending bind dialog that was dismissed without an
		// action also stops it.
		if (!force && renderDisplay == true)
			refresh();
		_building = false;
	}

	public JComponent getPanelContent() {

		if (_model.hasChildren()) {
			return _splitPane;
		}
		return getEditorContent();

	}

	/**
	 * A top-level panel whose model uses the editor scroll pane gets the bare UI; otherwise the
	 * scrollable UI is used unless the display turns off both scroll options.
	 */
	private JComponent getEditorContent() {
		if (null == getParentPanel() && _model.isUseEditorScrollPane()) {
			return _main.getUI();
		}
		if (!_main.isUseEditorScrollPane() && !_main.isUseScrollableUI()) {
			return _main.getUI();
		} else {
			return _main.getScrollableUI();
		}
	}

	private List<ObjectAction> getModelActions() {
		List<ObjectAction> result = null;
		DisplayModel model = getModel();
		if (model != null) {

			result = model.getActions();
		}
		// Never null, so callers can loop over the result without a check.
		return result != null ? result : Collections.<ObjectAction> emptyList();
	}

	/**
	 * Adds each toolbar-flagged model action once, skipping any whose action already backs a
	 * ToolButton on the toolbar.
	 */
	private void addToolbarActions() {
		boolean add;
		for (ObjectAction oact : getModelActions()) {
			if (oact.isToolbar()) {
				add = true;
				IdeAction oaction = oact.getAction();
				for (Component c : _toolbar.getComponents()) {
					if (c instanceof ToolButton && ((ToolButton) c).getAction() == oaction) {
						add = false;
						break;
					}
				}
				if (add) {

					_toolbar.add((ToggleAction) oaction);
				}

			}
		}
	}

	public String getConnectionName() {
		return _model != null ? _model.getConnName() : null;
	}

	public void refresh() {
		refresh(false);
	}

	/**
	 * Routes to refresh(true, detail).
	 */
	public void refresh(boolean detail) {
		Logger.finer(this.getClass(), "DisplayPanel.Refresh()");
		refresh(true, detail);
	}

	public void clear() {
		if (_main != null) {
			_main.clear();
		}
		for (IDisplay d : _children) {
			d.clear();
		}

	}

	/**
	 * Timers are cancelled before displays close so no timed refresh reaches a closed display.
	 */
	public void close() {
		cancelTimer();
		cancelChildTimers();
		_childPanels.clear();
		for (IDisplay d : _children)
			if (d != null)
				d.close();
		_children.clear();
		if (_main != null) {
			_main.close();
		}
		// Takes the split pane out of its parent so a rebuild can add a new one in the centre.
		if (_splitPane != null && _splitPane.getParent() != null) {
			_splitPane.getParent().remove(_splitPane);

		}
	}

	/**
	 * Walks the whole subtree of child panels, not only direct children.
	 */
	private void cancelChildTimers() {
		for (DisplayPanel p : _childPanels) {
			p.cancelTimer();
			p.cancelChildTimers();
		}
	}

	/**
	 * Shows a dialog telling the user that no query is available.
	 */
	public void displayNoQuery() {
		dlg = OnePageWizardDialogFactory.createJEWTDialog(new JLabel(Messages.getString("DisplayPanel.MISSING_KEY")),
				null, Messages.getString("DisplayPanel.27"), 1);
		dlg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				dlg.dispose();
			}
		});
		dlg.setSize(500, 150);
		dlg.setPreferredSize(500, 150);
		IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
		dlg.setVisible(true);
	}

	/**
	 * When the query has binds, renderDisplay stays false until an action on the dialog sets it
	 * back to true; with no binds it is set to true at once.
	 */
	public void promptForBind(Query query) {
		if (query.getBinds().size() > 0) {
			renderDisplay = false;
			BindInfo info = new BindInfo(query);
			HelpSystem help = HelpSystem.getHelpSystem();
			help.registerTopic(info, "f1_bindnulldefault_html");

			dlg = OnePageWizardDialogFactory.createJEWTDialog(info, (Component) null,
					Messages.getString("DisplayPanel.BIND_TITLE"), 14);
			dlg.setDefaultButton(8);
			dlg.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					renderDisplay = true;
					dlg.dispose();
				}
			});

			dlg.pack();
			IdeUtil.centerWindow(Ide.getMainWindow(), dlg);
			dlg.setVisible(true);
		} else
			renderDisplay = true;
	}

	public void promptForBindsOnNextRun(boolean on) {
		_forceBindPrompt = on;
	}

	public boolean preRefresh() {
		return _main.preRefresh();
	}

	/**
	 * Shows the no-query dialog when the query is missing or the connection's version is out of
	 * range; otherwise it settles the binds, refreshes the child in the selected tab, then
	 * refreshes the main display.
	 */
	public void refresh(boolean existingDisplay, boolean detail) {
		_force = detail;
		_detail = existingDisplay;
	    DisplayModel model = getModel();
		
		Logger.finer(this.getClass(), "DisplayPanel.Refresh(" + existingDisplay + "} for " + model.getName());
        // The connection is fetched with getConnection(false).
        Connection connection = model.getConnection(false);
        Query query = model.getQuery(connection);
		// The no-query dialog shows when the query is missing, or when the connection's version
		// falls outside the query's min/max version range.
		if (query == null
                || !RaptorVersionTracker.checkVersion(connection, query.getMaxversion(), query.getMinversion())) {
			displayNoQuery();
			return;
		} else if (model.getParent() == null) {
			if (_parent == null && _binds == null && prompt) {
				promptForBind(query);
				_forceBindPrompt = false;
			}
			if (_forceBindPrompt == true) {
				promptForBind(query);
				_forceBindPrompt = false;
			}
		} else {
			_main.appendBindMap(_model.getQueriesBindMap());
			_binds = _model.getQueriesBindMap();
		}
		// Stops here while a bind dialog has not finished.
		if (!renderDisplay) {
			return;
		}

		refreshCurrentChild(_detail);

		_main.setConnName(getConnectionName());

		_main.setQuery(query);

		// Bind order: panel binds, else the query's own bind values for a top-level panel, else
		// the parent display's bind map.
		if (_binds != null)
			_main.appendBindMap(_binds);
		else if (_parent == null)
			_main.appendBindMap(_model.getQuery(getConnection()).getBindValues());
		else
			_main.appendBindMap(_parent.getMainUI().getBindMap());

		_main.refresh(_force);
	}

	public boolean isRenderDisplay() {
		return renderDisplay;
	}

	/*
	 * Refresh the child in the selected tab, unless one of its binds is missing.
	 */
	private void refreshCurrentChild(boolean detail) {

		// Takes the selected tab component to be a DisplayPanel.
		if (_children == null || _children.size() == 0 || _tabbed == null) {
			return;
		}

		DisplayPanel tabpanel = (DisplayPanel) _tabbed.getSelectedComponent();
		IDisplay d = tabpanel.getMainUI();
		d.clear();

		assert (d != null);
		// The child gets the panel's binds, else the parent display's bind map, else its bind map
		// is replaced with null.
		if (_binds != null) {
			d.appendBindMap(_binds);
		} else if (_parent != null) {
			d.appendBindMap(_parent.getMainUI().getBindMap());
		} else {
			d.replaceBindMap(null);
		}

		boolean failedQueryBinds = false;

		Map<String, Object> map = d.getBindMap();
		// For example, a bind ID with a null value and no ID key in the map logs a warning and
		// leaves the child unrefreshed.
		for (Bind b : d.getQuery().getBinds()) {
			if (null == b.getValue() && (null == map || !map.containsKey(b.getName()))) {
				failedQueryBinds = true;
				String text = d.getDisplayModel().getName() + " missing binding for " + b.getName();
				Logger.warn(getClass(), text);
				break;
			}
		}
		if (!failedQueryBinds)
			d.refresh(detail);
	}

	public DisplayPanel getParentPanel() {
		return _parent;
	}

	public void setParentPanel(DisplayPanel panel) {
		_parent = panel;
	}

	public Component getFocusedComponent() {
		return getFocusedComponent(this);
	}

	/**
	 * Depth-first search that returns the first component found with focus, or null.
	 */
	public Component getFocusedComponent(Component c) {
		Component focused = null;
		if (c.hasFocus()) {
			focused = c;
		} else if (c instanceof Container) {
			for (int i = 0; focused == null && i < ((Container) c).getComponentCount(); i++) {
				focused = getFocusedComponent(((Container) c).getComponent(i));
			}
		}
		return focused;
	}

	/**
	 * Scheduling disables the toolbar actions; finishing or cancelling enables them again; failing
	 * enables them, turns off timed refresh and shows the error. All updates run on the event
	 * thread.
	 */
	private class TaskListener extends RaptorTaskAdapter {
		@Override
		public void taskScheduled(  final RaptorTaskEvent event
          ) {
        	SwingUtilities.invokeLater(new Runnable() {
    			@Override
    			public void run() {
            		updateToolbarActions(false);
            		setEnableRefresh(true);
    			}
    		});         	
          }          
		@Override
		public void taskFailed(  final RaptorTaskEvent event) {
        	SwingUtilities.invokeLater(new Runnable() {
    			@Override
    			public void run() {
            		updateToolbarActions(true);
            		setEnableRefresh(false);
            		showErrorMessage(event);
    			}
    		});   
          }          

        @Override
        public void taskCancelled(  final RaptorTaskEvent event
                                 ) {
        	SwingUtilities.invokeLater(new Runnable() {
    			@Override
    			public void run() {
            		updateToolbarActions(true);
            		setEnableRefresh(true);
    			}
    		});
          }          

        @Override
        public void taskFinished(  final RaptorTaskEvent event
                                  ) {
        	SwingUtilities.invokeLater(new Runnable() {
    			@Override
    			public void run() {
            		updateToolbarActions(true);
            		setEnableRefresh(true);
    			}
    		});        	
          }          

	}
	
	/**
	 * Panels that are not visible keep their actions as they are.
	 */
	private void updateToolbarActions(boolean enable) {
		// only touch the actions while the panel is visible
		if (isVisible()) {
			Action[] actions = _toolbar.getActions();
			for (Action a : actions) {
				a.setEnabled(enable);
			}
		}
	}
	
	protected void showErrorMessage(RaptorTaskEvent rtevent) {
	    RaptorTaskUtils.showErrorMessage(getConnectionName(), this, rtevent.getTaskDescriptor());
	}

	public String getModelName() {
		return _model.getName();
	}

	/**
	 * Toggle behavior of timed refresh. When disabled, the interval is reset
	 * to 0, the selector is disabled and any running timer is cancelled.
	 */
	private void setEnableRefresh(boolean isSvc) {
		this._isEnableRefresh = isSvc;
		if (isSvc) {
			if (_timerInterval != null && !_timerInterval.isEnabled())
				_timerInterval.setEnabled(true);
		} else {
			if (_timerInterval != null && _timerInterval.isEnabled()) {
				if (!_timerInterval.getSelectedItem().equals(0))
					_timerInterval.setSelectedItem(0);
				_timerInterval.setEnabled(false);
				cancelTimer();
			}
		}
	}

	public boolean isEnableRefresh() {
		return _isEnableRefresh;
	}

	/**
	 * Cancelling is final for a java.util.Timer, so the field is cleared and a new Timer is
	 * created on the next interval change.
	 */
	public void cancelTimer() {
		if (_timer != null) {
			_timer.cancel();
			_timer = null;
		}
	}

	/**
	 * setEnableRefresh then acts on the given combo box.
	 */
	public void setTimerInterval(JComboBox _timerInterval) {
		this._timerInterval = _timerInterval;
	}

	
}
//end DisplayPanel
