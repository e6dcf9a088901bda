/*
 * Ties an editable result-set grid to IDE commands. Lazily built local actions for insert, delete,
 * refresh, commit, rollback, sort and filter each call into the grid, and each enables itself from
 * isGridReady plus the grid's own permissions. A fixed set of clipboard and select-all command IDs
 * is handled here, and every other ID is passed to the super controller. setGrid must run before
 * any action getter, because each getter registers its action in the grid's action map; setGrid
 * and setView discard the cached actions so the next getter rebuilds them. addToolBarActions and
 * addContextMenuActions place the actions, and a model listener re-checks the sort button when the
 * grid model changes.
 */
package oracle.dbtools.raptor.controls.grid;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.controls.CompletionTextFieldWithDrop;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridContextMenuItem;
import oracle.dbtools.raptor.controls.grid.contextmenu.GridSorter;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.clipboard.ClipboardStack;

public class EditableGridController implements Controller {

    /**
     * Toolbar client property key; when that property on the toolbar parses as "true",
     * addToolBarActions leaves the refresh button off.
     */
    final public static String NO_REFRESH_CMD = "EditableGridControl.NO_REFRESH_CMD";
    
    // -------------- Begin ----- IdeAction and Command Handling --------------

    // GRID/TOOL BAR COMMANDS

    // Data Controls
    private static final String FILTER_DATA_CMD = "raptor.dataeditor.filter.data";
    private static final String REFRESH_CMD = "raptor.dataeditor.refresh";
    private static final String SORT_CMD = "raptor.dataeditor.sort";

    // Editable Data Controls
    private static final String ROLLBACK_CHANGES_CMD = "raptor.dataeditor.rollback";
    private static final String COMMIT_CHANGES_CMD = "raptor.dataeditor.commit";
    private static final String DELETE_ROW_CMD = "raptor.dataeditor.delete";
    private static final String INSERT_ROW_CMD = "raptor.dataeditor.insert";

    // Cached Integer Values for Equality Comparisons
    private static final int INSERT_ROW_CMD_ID = Ide.findOrCreateCmdID(INSERT_ROW_CMD);
    private static final int DELETE_ROW_CMD_ID = Ide.findOrCreateCmdID(DELETE_ROW_CMD);
    private static final int COMMIT_CHANGES_CMD_ID = Ide.findOrCreateCmdID(COMMIT_CHANGES_CMD);
    private static final int ROLLBACK_CHANGES_CMD_ID = Ide.findOrCreateCmdID(ROLLBACK_CHANGES_CMD);
    private static final int SORT_CMD_ID = Ide.findOrCreateCmdID(SORT_CMD);
    private static final int REFRESH_CMD_ID = Ide.findOrCreateCmdID(REFRESH_CMD);
    private static final int FILTER_DATA_CMD_ID = Ide.findOrCreateCmdID(FILTER_DATA_CMD);
    
    // Actions
    private IdeAction m_INSERT_ACTION;
    /**
     * Each of these fields caches one view-local action; null means it has not been built yet, and
     * clearLocalActions resets them all to null.
     */
    private IdeAction m_DELETE_ACTION;
    private IdeAction m_REFRESH_ACTION;
    private IdeAction m_COMMIT_ACTION;
    private IdeAction m_ROLLBACK_ACTION;
    private IdeAction m_SORT_ACTION;
    private IdeAction m_FILTER_ACTION;

    /**
     * Builds the view-local insert action on first use and caches it; later calls return the same
     * instance until clearLocalActions runs. The other getters below follow the same pattern.
     */
    private IdeAction getInsertAction() {
        if (null == m_INSERT_ACTION) {
            m_INSERT_ACTION = IdeAction.find(INSERT_ROW_CMD_ID).newLocalAction(_view);
            setupAccelaratorToolTip(m_INSERT_ACTION);
            m_INSERT_ACTION.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context c) {
                    _grid.addRow();
                    return true;
                }

                public boolean update(IdeAction action, Context c) {
                    // Insert stays disabled while the model is busy or has no columns, even when
                    // the grid allows inserts.
                    action.setEnabled(isGridReady() && _grid.isInsertAllowed());
                    return true;
                }
            });
        }
        return m_INSERT_ACTION;
    }

    private IdeAction getDeleteAction() {
        if (null == m_DELETE_ACTION) {
            m_DELETE_ACTION = IdeAction.find(DELETE_ROW_CMD_ID).newLocalAction(_view);
            setupAccelaratorToolTip(m_DELETE_ACTION);
            m_DELETE_ACTION.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context c) {
                    _grid.deleteRow();
                    return true;
                }

                public boolean update(IdeAction action, Context c) {
                    // getSelectedRow returns -1 when no row is selected, so delete needs a
                    // selection as well as permission.
                    action.setEnabled(isGridReady() && _grid.isDeleteAllowed() && _grid.getSelectedRow() != -1);
                    return true;
                }
            });
        }
        return m_DELETE_ACTION;
    }

    public IdeAction getRefreshAction() {
        if (null == m_REFRESH_ACTION) {
            m_REFRESH_ACTION = IdeAction.find(REFRESH_CMD_ID).newLocalAction(_view);
            setupAccelaratorToolTip(m_REFRESH_ACTION);
            m_REFRESH_ACTION.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context c) {

                    // Asks DBObject to check the invoking context for changes before the grid
                    // re-reads its data.
                    DBObject.tryCheckForChanges(c);

                    _grid.refresh();
                    return true;
                }

                public boolean update(IdeAction action, Context c) {
                    action.setEnabled(isGridReady());
                    return true;
                }
            });
        }
        return m_REFRESH_ACTION;
    }

    public IdeAction getCommitAction() {
        if (null == m_COMMIT_ACTION) {
            m_COMMIT_ACTION = IdeAction.find(COMMIT_CHANGES_CMD_ID).newLocalAction(_view);
            setupAccelaratorToolTip(m_COMMIT_ACTION);
            m_COMMIT_ACTION.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context c) {
                    _grid.save();
                    return true;
                }

                public boolean update(IdeAction action, Context c) {
                    // Commit and rollback use the same rule: they are enabled only once the grid
                    // reports unsaved changes.
                    action.setEnabled(isGridReady() && _grid.isChanged());
                    return true;
                }
            });
        }
        return m_COMMIT_ACTION;
    }

    public IdeAction getRollbackAction() {
        if (null == m_ROLLBACK_ACTION) {
            m_ROLLBACK_ACTION = IdeAction.find(ROLLBACK_CHANGES_CMD_ID).newLocalAction(_view);
            setupAccelaratorToolTip(m_ROLLBACK_ACTION);
            m_ROLLBACK_ACTION.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context c) {
                    _grid.rollback();
                    return true;
                }

                public boolean update(IdeAction action, Context c) {
                    action.setEnabled(isGridReady() && _grid.isChanged());
                    return true;
                }
            });
        }
        return m_ROLLBACK_ACTION;
    }

    private IdeAction getSortAction() {
        if (null == m_SORT_ACTION) {
            m_SORT_ACTION = IdeAction.find(SORT_CMD_ID).newLocalAction(_view);
            setupAccelaratorToolTip(m_SORT_ACTION);
            m_SORT_ACTION.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context c) {
                    // The sorter is a shared singleton, so it is pointed at this controller's grid
                    // each time before it sorts.
                    sorter.setGrid(_grid);
                    sorter.sort();
                    return true;
                }

                public boolean update(IdeAction action, Context c) {
                    action.setEnabled(isGridReady());
                    return true;
                }
            });
        }
        return m_SORT_ACTION;
    }
    
    private IdeAction getFilterAction() {
        if (null == m_FILTER_ACTION) {
            m_FILTER_ACTION = IdeAction.find(FILTER_DATA_CMD_ID).newLocalAction(_view);
            setupAccelaratorToolTip(m_FILTER_ACTION);
            m_FILTER_ACTION.addController(new Controller() {
                public boolean handleEvent(IdeAction action, Context c) {
                    // The filter action does no filtering itself; it moves keyboard focus into the
                    // toolbar filter field built by setGrid.
                    filterField.requestFocusInWindow();
                    return true;
                }

                public boolean update(IdeAction action, Context c) {
                    action.setEnabled(isGridReady() && _grid.isFilterFieldAllowed());
                    return true;
                }
            });
        }
        return m_FILTER_ACTION;
    }
        
    /**
     * Installs the accelerator and stores the action in the grid's action map under its command
     * ID, so the grid's key bindings can reach it. With no grid yet it only logs, and the action
     * is not put in any action map.
     */
    private void setupAccelaratorToolTip(IdeAction action) {
        UIUtils.setupAccelerator(action);
        if (null == _grid) {
            Logger.severe(getClass(), "Internal Error: Attempt to set up accelerators before _grid initialized.");
        } else {
            _grid.getActionMap().put(action.getCommandId(), action);
        }
    }

    // --------------- END ------ IdeAction and Command Handeling -------------

    private EditableResultSetTable _grid = null;
    private View _view = null;
    private Controller _superController = null;
    private JButton _sortButton = null;
    private PropertyChangeListener _modelListener = null;
    private GridSorter sorter = GridSorter.getInstance();
	private JLabel filterLabel;
	private GridFilterField filterField;
	/**
	 * Wraps filterField; this panel, not the field, is what goes on the toolbar and what
	 * updateControllerActions enables.
	 */
	private CompletionTextFieldWithDrop filterPanel;

    /**
     * The context menu item is created once here, and setGrid registers it with the grid class
     * each time a non-null grid is set.
     */
    public EditableGridController() {
		_cm = new EditableGridContextMenu();
    }

    /**
     * Ready means a grid with a model that is not busy and has column metadata. Every action's
     * update and this controller's update check it first, so all of them grey out while the model
     * is busy.
     */
    public boolean isGridReady() {
        if (_grid == null)
            return false;
        if (_grid.getGridModel() == null)
            return false;
        if (_grid.getGridModel().isBusy())
            return false;
        if (_grid.getGridModel().getGridColumns() == null)
            return false;

        return true;
    }
    
    /**
     * Command IDs that this controller answers itself in handleEvent and update; any other ID is
     * forwarded to _superController.
     */
    private static final List<Integer> _handledCommandIds = new ArrayList<Integer>();
    // cut, copy, paste, force paste and select all
    static {
    	addHandledCommandId(17);
    	addHandledCommandId(18);
    	addHandledCommandId(19);
    	addHandledCommandId(78);
    	addHandledCommandId(22);
    }
    private static void addHandledCommandId(Integer commandId) {
        _handledCommandIds.add(commandId);
    }
    private static boolean isHandledCommandId(Integer commandId) {
		return _handledCommandIds.contains(commandId);
	}
    private static final String BUTTON = "BUTTON";
    /**
     * Unhandled IDs go to the super controller, and false is returned when there is none. Handled
     * IDs return true even when the operation is skipped or throws, because exceptions are logged
     * and swallowed.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        int commandId = action.getCommandId();        
        if (!isHandledCommandId(commandId)) {
            if (_superController != null)
                return _superController.handleEvent(action, context);
            return false;
        }
        
        if (null == _grid) {
            Logger.warn(getClass(),"Internal Error: Null grid when trying to handle " + action);
        }
            
        try {
            // ID 17 calls copyToClipboard with true, and only when the copy adapter reports
            // canCut.
            if (commandId == 17) {
                if (_grid.getGridCopyAdapter().canCut()) {
                    _grid.getGridCopyAdapter().copyToClipboard(true);
                }
                
            } else if (commandId == 18) {
                if (_grid.getGridCopyAdapter().canCopy()) {
                    _grid.getGridCopyAdapter().copyToClipboard();
                }
                
            } else if (commandId == 19) {
            	// Paste goes to the filter field when it has focus, otherwise into the table
            	// through the copy adapter.
            	if (filterField.hasFocus()) {
            		filterField.paste();
            	} else {
            		_grid.getGridCopyAdapter().pasteToJTable();
            	}
                
            } else if (commandId == 78) {
                // ID 78 first calls ClipboardStack.adjustCurrentClipboard and pastes only when
                // that returns true.
                if(ClipboardStack.adjustCurrentClipboard()){
                	if (filterField.hasFocus()) {
                		filterField.paste();
                	} else {
                		_grid.getGridCopyAdapter().pasteToJTable();
                	}
                }
                
            } else if (commandId == 22) {
                _grid.selectAll();
                
            } else {
                Logger.severe(getClass(),"Internal Error: No handler implementation for " + action);
            }
            
        } catch (Exception e) {
            Logger.warn(getClass(),e);
        }
        return true;
    }

    /**
     * Follows the same routing as handleEvent: unknown IDs go to the super controller, and handled
     * ones are disabled outright while the grid is not ready.
     */
    public boolean update(IdeAction action, Context context) {
        int commandId = action.getCommandId();

        if (!isHandledCommandId(commandId)) {
            if (_superController != null)
                return _superController.update(action, context);
            return false;
        }

        if (!isGridReady()) {
            action.setEnabled(false);
            return true;
        }
        
        try {
            if (commandId == 17) {
                action.setEnabled(_grid.getGridCopyAdapter().canCut());
    
            } else if (commandId == 18) {
                action.setEnabled(_grid.getGridCopyAdapter().canCopy());
                
            } else if (commandId == 19 || commandId == 78) {
            	// Both paste IDs use the adapter's canPaste check, whichever component currently
            	// has focus.
            	action.setEnabled(_grid.getGridCopyAdapter().canPaste());
            	
            } else if (commandId == 22) {
                // Select all needs at least one row and one column, so an empty result disables
                // it.
                action.setEnabled((_grid.getColumnCount() > 0 && _grid.getRowCount() > 0));
                
            } else {
                Logger.severe(getClass(),"Internal Error: No update implementation for " + action);
            }
            
        } catch (Exception e) {
            Logger.warn(getClass(),e);
        }
        return true;
    } // update(...)
    
    /**
     * Clears the cached actions first so the next getter rebuilds them against the new grid.
     * Passing null detaches the controller and also drops the super controller and view. A
     * non-null grid gets the context menu registered and a new filter field and panel built around
     * it.
     */
    void setGrid(EditableResultSetTable grdTable) {
    	clearLocalActions();
        _grid = grdTable;
        
        // uninstall controller
        if (grdTable == null) {
        	_superController = null;
        	setView(null);
        } else {
            EditableResultSetTable.addGridContextMenu(_cm);
            // The anonymous subclass quotes each column name in the completion list when
            // caseMatters returns true, using the DBUtil for the grid's connection.
            filterField = new GridFilterField(_grid) {
            	@Override
            	protected List<String> getColumnNames() {
            		List<String> columnNames = super.getColumnNames();
            		List<String> list = new ArrayList<String>();
            		for (String s : columnNames) {
            			if (caseMatters(s)) {
            				s = DBUtil.getInstance(EditableGridController.this._grid.getGridModel().getConnectionName()).addDbQuotes(s);
            			}
            			list.add(s);
            		}
            		return list;
            	}
            };
            filterPanel = new CompletionTextFieldWithDrop(filterField);
        }
    } // setGrid(...)    
    
    /**
     * Returns true unless the name is plain upper case: the first character must be an upper-case
     * letter or a digit, and later ones may also be _, $ or #. For example, EMP_NO gives false,
     * while Emp (lower-case m) and _X (leading underscore) give true. An empty name gives false.
     */
    private boolean caseMatters(String s) {
    	char [] chars = s.toCharArray();
    	for (int i=0; i<chars.length; i++) {
    		Character ch = chars[i];
    		if (!Character.isUpperCase(ch) && !Character.isDigit(ch)) {
    			if (i==0) {
    				return true;
    			}
    			if (ch != '_' && ch != '$' && ch != '#') {
    				return true;
    			}
    		}
    	}
		return false;
	}
    
    /**
     * Drops every cached local action so each getter builds a new one bound to the current view
     * and grid.
     */
    private void clearLocalActions() {
    	m_INSERT_ACTION = null;
        m_DELETE_ACTION = null;
        m_REFRESH_ACTION = null;
        m_COMMIT_ACTION = null;
        m_ROLLBACK_ACTION = null;
        m_SORT_ACTION = null;
		m_FILTER_ACTION = null;
    }
    
    /**
     * Changing the view invalidates the actions, because each one was made local to the previous
     * view.
     */
    public void setView(View v) {
    	clearLocalActions();
        _view = v;
    }
    
    public void setSuperController(Controller c) {
        _superController = c;
    }
    
    private boolean addToToolbar(JButton jb, Toolbar toolbar) {
    	boolean added = false;
    	if (jb == null || toolbar.getComponentIndex(jb) == -1) {
          toolbar.add(jb);
          added = true;
        }
    	return added;
    }
    
    /**
     * Adds the action's button only when it is not already on this toolbar, and keeps the button
     * in the action's BUTTON value. Returns true only when a button was newly added;
     * addToolBarActions uses this to decide on a separator.
     */
    public boolean addToToolbar(IdeAction action, Toolbar toolbar) {
    	boolean added = false;
        JComponent toolbarItem = (JComponent) action.getValue(BUTTON);
        if (toolbarItem == null || toolbar.getComponentIndex(toolbarItem) == -1) {
            toolbarItem = toolbar.add((ToggleAction) action);
            toolbarItem.setName(action.getValue("Name").toString());
            action.putValue(BUTTON, toolbarItem);
            added = true;
        }
        return added;
    }
    
    /**
     * Removes the button stored under the action's BUTTON value if it is currently on this
     * toolbar; a null action is ignored.
     */
    private void removeFromToolbar(IdeAction action, Toolbar toolbar) {
    	if (null == action) {
    		return;
    	}
    	JComponent toolbarItem = (JComponent) action.getValue(BUTTON);
    	if (toolbarItem != null && toolbar.getComponentIndex(toolbarItem) != -1) {
    		toolbar.remove(toolbarItem);
    	}
    }

    /**
     * Order matters: refresh, then the editing buttons, an optional separator, the sort button at
     * the current end, then the filter. Each add first checks the toolbar, so a repeated call does
     * not duplicate buttons.
     */
    public void addToolBarActions(final Toolbar toolbar) {
    	if (_grid == null || toolbar == null) {
    		return;
    	}
		// Refresh is skipped when the grid forbids it or the toolbar's NO_REFRESH_CMD property is
		// "true"; a missing property parses as false.
		if (_grid.isRefreshAllowed() &&
			!Boolean.parseBoolean((String) toolbar.getClientProperty(NO_REFRESH_CMD))) {
            addToToolbar(getRefreshAction(), toolbar);
        }
        boolean needSeparator = false;
        if (addToToolbar(getInsertAction(), toolbar)) {
        	needSeparator = true;
        }
        if (addToToolbar(getDeleteAction(), toolbar)) {
        	needSeparator = true;
        }
        if (addToToolbar(getCommitAction(), toolbar)) {
        	needSeparator = true;
        }
        if (addToToolbar(getRollbackAction(), toolbar)) {
        	needSeparator = true;
        }
        // The separator is added only if at least one editing button was newly placed, so a second
        // call does not stack separators.
        if (needSeparator ) {
            toolbar.addSeparator();
        }
        // The sort slot is fixed at the current component count. A sort button added later by the
        // model listener is therefore inserted here, ahead of the filter label and panel added
        // below.
        final int sortButtonIdx = toolbar.getComponentCount();
        maybeAddSort(toolbar, sortButtonIdx);
        // Detaches the listener from an earlier call so repeated calls do not pile up model
        // listeners on the grid.
        if (_modelListener != null) {
            _grid.removePropertyChangeListener("model", _modelListener);
        }
        _modelListener = new PropertyChangeListener() {
			
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// Deferred with invokeLater so the toolbar is edited on the event thread after the
				// current model-change event has been handled.
				SwingUtilities.invokeLater( new Runnable() {
					@Override
					public void run() {
						maybeAddSort(toolbar, sortButtonIdx);
					}
				});
			}
		};
        _grid.addPropertyChangeListener("model", _modelListener);
		maybeAddFilter(toolbar);
    }
        
	/**
	 * When filtering is allowed, the label is created once. The label and panel are added, and the
	 * insight provider registered, only if the label is not already on the toolbar. Otherwise both
	 * are removed.
	 */
	private void maybeAddFilter(Toolbar toolbar) {
		if (_grid != null && _grid.isFilterFieldAllowed()) {
    		if (filterLabel == null) {
    			filterLabel = new JLabel(CreateDialogArb.getString("DATAED_FILTER"));
    		}
    		if (toolbar.getComponentIndex(filterLabel) == -1) {
    			filterField.getPopupHandler().registerInsightProvider(new GridFilterInsightProvider(filterField));
				filterLabel.setLabelFor(filterField);
				filterField.setEditable(true);
				filterPanel.setSize(200, 0);
				toolbar.add(filterLabel);
				toolbar.add(filterPanel);
			}
    	} else {
    		toolbar.remove(filterPanel);
    		if (filterLabel != null) {
    			toolbar.remove(filterLabel);
    		}
    	}
	}

	/**
	 * Shows or hides the sort button according to isMultiColSort. The button is built once from
	 * the sort action as text only and stored as the action's BUTTON; it is inserted at
	 * sortButtonIdx with a separator right after it. Hiding first removes the component just after
	 * the button, which is where that separator was placed, and then the button.
	 */
	private void maybeAddSort(Toolbar toolbar, int sortButtonIdx) {
		
		if (_grid != null && _grid.isMultiColSort()) {
            if (_sortButton == null) {
                IdeAction sort = getSortAction();
                _sortButton = new JButton(sort);
                _sortButton.setText(RSTableMessages.getString("EditableGridController.0")); //$NON-NLS-1$
                _sortButton.setIcon(null);
                _sortButton.setToolTipText(RSTableMessages.getString("EditableGridController.1")); //$NON-NLS-1$
                sort.putValue(BUTTON, _sortButton);
            }
            if (toolbar.getComponentIndex(_sortButton) == -1) {
                toolbar.add(_sortButton, sortButtonIdx);
                toolbar.add(toolbar.newSeparator(), sortButtonIdx + 1);
            }
        } else {
        	if (m_SORT_ACTION != null) {
        		int idx = toolbar.getComponentIndex((JComponent) m_SORT_ACTION.getValue(BUTTON));
        		if (idx != -1 && idx + 1 < toolbar.getComponentCount()) {
        			toolbar.remove(idx + 1);
        		}
        	}
        	removeFromToolbar(m_SORT_ACTION, toolbar);
        }
	}
    
    /**
     * Adds the refresh action and, when the grid is editable, the allowed insert, delete, commit
     * and rollback actions to the context menu.
     * 
     * @param menu
     */
    public void addContextMenuActions(ContextMenu menu) {
    	if (_grid == null || menu == null) {
    		return;
    	}
        // Sets the menu context's view to _view before menu items are built from the view-local
        // actions.
        menu.getContext().setView(_view);
        if (_grid.isRefreshAllowed()) {
            menu.add(menu.createMenuItem(getRefreshAction()));
        }
        // Refresh is offered on read-only grids too; each of the four editing items needs
        // isEditable plus its own permission.
        if (_grid.isEditable()) {
            if (_grid.isInsertAllowed()) {
                menu.add(menu.createMenuItem(getInsertAction()));
            }
            if (_grid.isDeleteAllowed()) {
                menu.add(menu.createMenuItem(getDeleteAction()));
            }
            if (_grid.isCommitActionAllowed()) {
                menu.add(menu.createMenuItem(getCommitAction()));
            }
            if (_grid.isRollbackActionAllowed()) {
                menu.add(menu.createMenuItem(getRollbackAction()));
            }
        }
    }    

    private EditableGridContextMenu _cm = null;
    
    public GridFilterField getGridFilterField(){
    	return filterField;
    }
    
    EditableGridContextMenu getEditableGridContextMenu() {
        return _cm;
    }
    
    /**
     * Context menu item registered with the grid class. It shows only for the exact grid this
     * controller holds, and it routes command handling back into the outer controller.
     */
    private class EditableGridContextMenu extends GridContextMenuItem {

        protected boolean canShow(ContextMenu menu) {
            // grid from the menu
            if (_table == null || _table.isEditable() == false) {
                return false;
            }
            if (!(_table instanceof EditableResultSetTable)) {
                return false;
            }
            // Reference comparison, so a menu for any other grid gets nothing from this
            // controller.
            if ((EditableResultSetTable) _table != _grid) {
                return false;
            }
            return true;
        }
        
        protected void createAndShowMenu(ContextMenu menu) {
            addContextMenuActions(menu);
        }
        
        public boolean handleEvent(IdeAction action, Context context) {
            return EditableGridController.this.handleEvent(action, context);
        }
        
        public boolean update(IdeAction action, Context context ) {
            return EditableGridController.this.update(action, context);
        }
    
    } // class EditableGridContextMenu


    public EditableResultSetTable getGrid() {
        return _grid;
    }
    
    /**
     * Enables or disables the insert, delete, commit and rollback actions, the filter panel and the
     * sort button.
     * 
     * @param isEnabled
     */
    public void updateControllerActions(boolean isEnabled) {
        // Actions not built yet are skipped by setEnabled. The refresh, sort and filter actions
        // are not touched here, but the sort button and filter panel are.
        setEnabled(m_INSERT_ACTION, isEnabled);
        setEnabled(m_DELETE_ACTION, isEnabled);
        setEnabled(m_COMMIT_ACTION, isEnabled);
        setEnabled(m_ROLLBACK_ACTION, isEnabled);
        filterPanel.setEnabled(isEnabled);
        if (_sortButton != null) {
            _sortButton.setEnabled(isEnabled);
        }
    }
    
    private void setEnabled(IdeAction ideAction, boolean isEnabled) {
        if (null == ideAction) {
            return;
        }
        ideAction.setEnabled(isEnabled);
    }
}
// End of file.
