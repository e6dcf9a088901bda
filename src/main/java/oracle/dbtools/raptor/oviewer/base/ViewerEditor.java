package oracle.dbtools.raptor.oviewer.base;

import java.awt.Component;
import java.util.List;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.controls.sqldialog.IObjectActionListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.editors.DBEditorController;
import oracle.dbtools.raptor.editors.IStatusMessageProvider;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.Log;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.ToggleAction;
import oracle.ide.controls.ToggleToolButton;
import oracle.ide.controls.ToolButton;
import oracle.ide.controls.Toolbar;
import oracle.ide.editor.Editor;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.model.NodeEvent;
import oracle.ide.model.NodeListener;
import oracle.ide.model.UpdateMessage;
import oracle.ide.resource.IdeArb;
import oracle.ide.view.View;
import oracle.ide.view.ViewEvent;
import oracle.ide.view.ViewListener;
import oracle.javatools.db.Database;
import oracle.javatools.icons.OracleIcons;

/**
 * This is an abstract editor, and when concrete class extends it, the UI needs to be built using
 * {@link #createViewerUI()}.
 */
public abstract class ViewerEditor extends Editor implements Controller, IStatusMessageProvider {
    
    private JComponent _panel;
    
    protected Toolbar _toolbar;
    
    /**
     * indicating whether the document is visible.
     * see {@link #editorShown()}
     */
    private boolean _visible;
    
    /**
     * indicating whether the editor is sync'ed with its node and the node is up to date.
     */
    private boolean _inSync;
    
    private boolean _pinEnabled = true;
    
    private IdeAction pinAction;
    
    private IdeAction _toolbarAction;

    private boolean _initActions = false;

    private String _lastStatusbarMessage = "";
    /**
     * IdeAction ID to pin this editor.
     */
    static final int PIN_EDITOR_CMD_ID = Ide.findOrCreateCmdID("VE_Pin_Editor");
    
    private ToggleToolButton _pinToggle;

	protected ViewerObjectActionListener m_actionListener = new ViewerObjectActionListener();
    
    public ViewerEditor() {
        
        pinAction = 
                IdeAction.get(
                        PIN_EDITOR_CMD_ID, null, IdeArb.getString
                        (28), null, null, 
                        OracleIcons.getIcon("pin.png"), null, true).
                        newLocalAction(this);
        
        // With this registration, update and handleEvent below receive the pin command.
        pinAction.addController(this);
        Log.status("");

        addViewListener(new ViewListener(){
            public void viewActivated(ViewEvent e) {
            }

            public void viewClosed(ViewEvent e) {
            }

            public void viewDeactivated(ViewEvent e) {
                // The status bar text is saved on deactivation so getStatusMessage can return it
                // later. It is "" until the first deactivation.
                _lastStatusbarMessage = Ide.getStatusBar().getText();
            }
        });

		ObjectActionController.addListener(m_actionListener);
   }
    
    /**
     * Lazy initializer to open this editor.
     */
    public void open() {
        getGUI();
    }
    
    /**
     * Lazy initializer to get the GUI. {@link #createViewerUI()} is called once.
     */
    @Override
    public Component getGUI() {
        // The UI is built only once. Later calls only refresh the pin state.
        if (_panel == null) {
            // create the ui
            _panel = createViewerUI();
            
            //add keybindings and set accelerators.
            UIUtils.addIdeKeyBindings(_panel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "oracle/dbtools/raptor/oviewer/base/accelerators.xml");
            UIUtils.setupAccelerators(getToolbar());

            // Set the accessible name to the node title
            try {	
	        	if(_panel instanceof Accessible) {
	        		AccessibleContext ac = ((Accessible)_panel).getAccessibleContext();
	        		if(ac != null) {
		        		String s = ac.getAccessibleName();
		        		if(null == s || s.isEmpty()) {
		        			s = getTitleLabel();
		        		}	        		  
		        		if(null == s || s.isEmpty()) {
		        			s = getTabLabel();
		        		}
		        		if(s != null && !s.isEmpty()) {
		        			ac.setAccessibleName(s);
		        		}
	        		}
	        	}
            } catch (Throwable  ignored) {
            	Logger.ignore(getClass(), ignored);
	        }        
            
        }
        checkPin();
        return _panel;
    }
   
    /**
     * Check the state of the pin icon
     */
    public void checkPin() {
        // The context node must be a ViewerNode. Any other node causes a ClassCastException.
        ViewerNode vNode = (ViewerNode)getContext().getNode();
        pinAction.setState(vNode.getPinned());
    }

    public void addMenuButton() {
    	// _toolbarAction is assigned before the early return below. A later call therefore never
    	// adds the button, even if the menu gains items.
    	if (_toolbarAction == null) {
    		_toolbarAction = XMLBasedObjectAction.getInstance().getIdeAction().newLocalAction(this);
    		// The button is added only for a ViewerNode whose object menu has at least one item.
    		if (!(getContext().getNode() instanceof ViewerNode) || XMLBasedObjectAction.getInstance().getMenu(((ViewerNode)getContext().getNode()).getDBObject()).getComponentCount() <= 0) {
    			return;
    		}
            // getFixedTopMargin() must return a Toolbar here. An override returning another
            // component causes a ClassCastException.
            final ToolButton b = ((Toolbar)getFixedTopMargin()).add((ToggleAction)_toolbarAction);
            b.setName(_toolbarAction.getValue("Name").toString()); // internal:do not localize
            b.setText(Messages.getString("ViewerEditor.3"));
            b.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
            b.setToolTipText(Messages.getString("ViewerEditor.4"));
            _toolbarAction.putValue("BUTTON", b);
    	}
    }
    
    /**
     * Notification from node (of which the [custom] editor is a view of).
     * Note this notification may come from threads other than the EDT.
     * This method arranges to handle any thread on the EDT.
     */
    public void update(Object oNode, final UpdateMessage change) {
        // switching to EDT thread and guarantee ordering between other EDT-based events.
        if (SwingUtilities.isEventDispatchThread()) {
            // already on EDT, simply process the event now 
            updateImpl(change);
        }
        else {
            // Off the EDT the update is queued with invokeLater rather than run at once, so it
            // runs after events already queued and never touches Swing from a worker thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    updateImpl(change);
                }});
        }
    }
    
    /**
     * Do any work associated with updating this editor on the EDT.
     * @param change
     */
    void updateImpl(UpdateMessage change) {
        int id = change.getMessageID();
        if (id == ViewerNode.RELATION_NODE_CHANGED_MESSAGE_ID) {
            whenDbNodeChanged();
        } else if (id == ViewerNode.RELATION_NODE_MODIFIED_MESSAGE_ID ||
                id == UpdateMessage.OBJECT_RELOADED) {
            // A hidden editor only marks itself out of sync. The rebuild waits until editorShown,
            // so changes made while hidden cost nothing until the editor is seen.
            if (isVisible()) {
                updateContent(true);
            } else {
                _inSync = false;
            }
        }
    }
    
    
    /**
     * Override to return the to top portion of the editor, such as a
     * toolbar component. This default implementation returns the internal toolbar.
     */
    public Component getFixedTopMargin() {
        return getToolbar();
    }
    
    /**
     * Lazy initializer
     */
    public Toolbar getToolbar() {
        if (_toolbar == null) {
            _toolbar = new Toolbar();
            // _pinEnabled is read only when the toolbar is first built. setPinEnabled must be
            // called before that, or _pinToggle stays null while pin handling still uses it.
            if (_pinEnabled) {
                _pinToggle = _toolbar.addToggleButton(pinAction);
                _pinToggle.setName(pinAction.getValue("Name").toString()); // internal:do not localize
            }
        }
        return _toolbar;
    }
    
    /**
     * Called lazily to create the editor UI when this editor is first shown.
     * @return GUI 
     */
    protected abstract JComponent createViewerUI();
    
    /**
     * Clean up this ui when it is closed.
     */
    protected abstract void cleanUp();

    /**
     * Update the editor's UI. This method may be called when this editor is shown, but also 
     * after the node of which the editor is a visual representation of has been modified or
     * reloaded.
     * 
     * @param isNodeChanged
     */
    protected abstract void updateContent(boolean isNodeChanged);
    
    /**
     * Return an object for printing this editor.
     * @return printable
     */
    public abstract Object getPrintable();
    
    /**
     * This editor is now visible
     */
    public void editorShown() {
        whenVisibilityChanges(true);
    }
    
    /**
     * This editor is now hidden
     */
    public void editorHidden() {
        whenVisibilityChanges(false);
    }
    
    public boolean isVisible() {
        return _visible;
    }
    
    private void whenVisibilityChanges(boolean visible) {
        // _visible must be set first because whenDbNodeChanged checks isVisible() and would
        // otherwise only mark the editor out of sync again.
        _visible = visible;
        if (_visible) {
            // This catches up on node changes that arrived while the editor was hidden, or before
            // its first show.
            if (!_inSync) {
                whenDbNodeChanged();
            }
            
            if (_pinEnabled) {
                ViewerNode oNode = (ViewerNode) getContext().getNode();
                pinAction.setState(oNode.getPinned());
                if (!oNode.getPinned()) {
                    _pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
                } else {
                    _pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
                }
            }
            
            // The menu button is attempted only on the first show.
            if (!_initActions) {
                addMenuButton();
                _initActions = true;
            }
            updateToolbarActions(_toolbar);
        }
    }
    
    /**
     * The listener cleans up and removes itself when the node closes. cleanUp is also called from
     * close(), so it can run on both paths.
     */
    private NodeListener m_nl = new NodeListener() {
        public void nodeWillClose(NodeEvent event) {
            cleanUp();
            event.getNode().removeNodeListener(this);
        }
    };
    
    /**
     * Notification that the node reference has changed; please recreate all representations
     * in the GUI. If the editor is not visible or has no viewer node, it is marked as out of sync.
     * <p>
     * Subclasses overriding this method should call the super implementation.
     */
    protected void whenDbNodeChanged() {
        
        Context context = getContext();
        Node node = context.getNode();

        
        if (isVisible() && (node instanceof ViewerNode)) {
        	node.removeNodeListener(m_nl);
        	node.addNodeListener(m_nl);
            Node baseNode = getViewerNode().getBaseNode();
            context.setSelection(new Element[]{(Element)baseNode});
            addDbObjectListener();
            // This passes true when catching up after being out of sync and false for a node
            // change while already in sync. _inSync is set only after the content has been
            // updated.
            updateContent(!_inSync);
            _inSync = true;
            Database dbToUse = ((ViewerNode)node).getDatabase();
            if(dbToUse!=null){
            		String newDBName = Connections.getInstance().getConnectionName(dbToUse);
                    // This records the node's connection name on the context whenever the node has
                    // a database.
                    context.setProperty("Connections.db_name", newDBName);
            }
        } else {
            // When the editor is hidden or the node is not a ViewerNode, it stays out of sync so
            // the next editorShown retries.
            _inSync = false;
        }
        
    }
    
    /**
     * @return DBNode
     */
    public ViewerNode getViewerNode() {
        return getViewerNode(getContext());
    }

    private ViewerNode getViewerNode(Context context) {
        if (context.getNode() instanceof ViewerNode) {
            return (ViewerNode)context.getNode();
        }
        return null;
    }

    
    /**
     * The pin command is always enabled. Returning false for any other command leaves it to other
     * controllers.
     */
    public boolean update(IdeAction cmd, Context context) {
        if (cmd.getCommandId() == PIN_EDITOR_CMD_ID) {
            cmd.setEnabled(true);
            if (context.getNode() instanceof ViewerNode) {
            }
            return true;
        }
        return false;
    }

    public boolean handleEvent(IdeAction cmd, Context context) {
        if (cmd.getCommandId() == PIN_EDITOR_CMD_ID && _pinEnabled) {
            ViewerNode oNode = (ViewerNode)context.getNode();
            // This flips the node's pinned flag, swaps the icon to match and refreshes the view's
            // toolbar.
            oNode.setPinned(!oNode.getPinned());
            if (!oNode.getPinned()) {
                _pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
            } else {
                _pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
            }
            View.updateToolbarActions(context.getView().getToolbar());
            return true;
        }
        return false;
    }

    public boolean isPinEnabled() {
        return _pinEnabled;
    }

    public void setPinEnabled(boolean _pinEnabled) {
        this._pinEnabled = _pinEnabled;
    }

    @Override
    public void close() {
		// The object-action listener added in the constructor is removed before closing. cleanUp
		// runs last.
		ObjectActionController.removeListener(m_actionListener);
		Node node = getContext().getNode();
		if (node != null) {
			node.removeNodeListener(m_nl);
		}
		super.close();
		cleanUp();
    }

	/**
	 * This is the shared DBEditorController. Pin handling goes through the controller added to
	 * pinAction.
	 */
	public Controller getController() {
		return DBEditorController.getInstance();
	}

	@Override
	public String getStatusMessage() {
		return _lastStatusbarMessage;
	}
	
	private class ViewerObjectActionListener implements IObjectActionListener {

		@Override
		public void notify(String when, ObjectAction action,
				Map<String, Object> variables, List<String> input, DBObject dbo) {
		}

		@Override
		public void reload(String when, ObjectAction action, Map<String, Object> variables, List<String> input, DBObject dbo) {
		}

		@Override
		public void reloadParent(String when, ObjectAction action,
				Map<String, Object> variables, List<String> input, DBObject dbo) {
		}

		@Override
		public void removedFromParent(String when, ObjectAction action,
				Map<String, Object> variables, List<String> input, DBObject dbo) {
		}
	}

	protected void addDbObjectListener() {
		ViewerNode vn = getViewerNode();
	    if(vn!=null && Connections.getInstance().isOracle(Connections.getInstance().getConnectionName(vn.getDatabase()))){
			DBObject o = new DBObject(vn);
			if(o != null){
			}
	    }
	}
}
