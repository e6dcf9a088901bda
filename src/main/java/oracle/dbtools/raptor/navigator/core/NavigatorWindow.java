package oracle.dbtools.raptor.navigator.core;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.EventObject;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;

import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.navigator.DummyElement;
import oracle.dbtools.raptor.navigator.ViewableSelectionComponentProvider;
import oracle.dbtools.raptor.navigator.model.CustomTreeModel;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.ui.CustomTree;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.util.PropertyAccess;
import oracle.ide.view.ViewSelectionEvent;
import oracle.ide.view.ViewSelectionListener;
import oracle.javatools.ui.layout.VerticalFlowLayout;
import oracle.javatools.ui.search.SearchField;

/**
 * A window that contains an Navigator control.
 * <p>
 * This class has been designed so that the GUI tree is constructed lazily: only
 * when needed, for example when the view window is actually opened and visible.
 * <p>
 * This class doesn't know anything specific about any technology that might be
 * represented in the navigator. It just knows how to create a tree with a root
 * or a dummy node.
 */
public abstract class NavigatorWindow extends RDockableWindow implements ViewableSelectionComponentProvider {
	/**
	 * m_host doubles as the "GUI created" flag. While it is null, visibility and layout requests
	 * are only recorded, and initCommonItems replays them once the GUI exists.
	 */
	private JPanel m_northPanel;
	private Toolbar m_toolbar;
	/**
	 * m_toolbarVisible is meaningful only while m_toolbarVisibleSet is true. The flag marks a
	 * request that is still pending and is cleared after it is applied.
	 */
	private boolean m_toolbarVisible;
	private boolean m_toolbarVisibleSet;
	private JPanel m_southPanel;
	private SearchField m_search;
	private boolean m_searchVisible;
	private boolean m_searchVisibleSet;
	private JPanel m_host;
	private NavigatorUI m_ui;
	private NavigatorTree m_tree;
	/**
	 * Holds layout passed to loadLayout before the GUI existed. Only the most recent one is kept,
	 * and it is cleared after being applied.
	 */
	private PropertyAccess m_props;
	private Controller m_controller;

	/**
	 * Constructs a window.
	 * 
	 * @param id The view ID.
	 */
	protected NavigatorWindow(ViewId id) {
		super(id.getId());
		setType(0);
	}
	
	private void createGUI() {
		if (m_host == null) {
			// m_host is assigned before the toolbar and search setup below runs. This makes the
			// setters and loadLayout called from initCommonItems take their "GUI exists" branch
			// instead of queuing the request again.
			m_host = new JPanel(new BorderLayout());
			if(!RaptorExtensionConstants.isStandAlone()) {
				m_host.setOpaque(false);
			}

            m_ui = new NavigatorUI(this);
            // Selection events can arrive off the Swing thread, so the update is moved onto the
            // event dispatch thread. On that thread it runs synchronously, before the listener
            // returns.
            m_ui.addViewSelectionListener( new ViewSelectionListener() {
    			public void viewSelectionChanged(ViewSelectionEvent event) {
    				Runnable runnable = new Runnable() {
    					public void run() {
    						updateSelection();
    						fireViewSelectionChanged(new ViewSelectionEvent(NavigatorWindow.this));
    					}
    				};
    				if (SwingUtilities.isEventDispatchThread()) {
    					runnable.run();
    				} else {
    					SwingUtilities.invokeLater(runnable);
    				}
    			}
    		});
            m_ui.setOverlayCache(IconOverlayCache.getInstance());
            m_tree = new NavigatorTree(this, getRootElement(), isRootVisible());
            final CustomTree tree = m_tree.getTree();
			m_ui.setTree( m_tree );
			tree.addTreeWillExpandListener(new TreeWillExpandListener() {
				public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException
				{
				}

				// Throwing ExpandVetoException cancels the collapse, which keeps a hidden root
				// from being collapsed.
				public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
					NavigatorTreeNode node = (NavigatorTreeNode)event.getPath().getLastPathComponent();
					if (!canCollapse(node)) {
						throw new ExpandVetoException(event);
					}
				}
			});
			// The root is expanded before the tree is added to the host, so it shows expanded on
			// first display.
			expandVisibleRoot( m_tree );
			m_host.add(m_ui.getGUI(),BorderLayout.CENTER);

			// Common items come first so overrides of initCustomItems find the toolbar, search
			// area and saved layout already applied.
			initCommonItems();
			initCustomItems();
		}
	}

	/**
	 * Called when the GUI is created.  Subclasses can override to
	 * initialize additional items that need to be initialized
	 * dynamically.
	 */
	protected void initCustomItems()
	{
		
	}

	/**
	 * Gets the element that should be represented in the root node of the
	 * navigator tree. Overridding this method gives you a chance to set your
	 * own Element.
	 * 
	 * @return <code>DummyElement.INSTANCE</code>, marking itself as waiting for
	 *         content to become available.
	 */
	protected Element getRootElement()
	{
		return DummyElement.INSTANCE;
	}

	/**
	 * Calls <code>getRootElement()</code> to get an Element to be displayed in the root node
	 * of the navigator tree.  Calls this method to determine whether or not the tree root
	 * is visible.  Overriding this method gives you a chance to change whether the root
	 * is visible.
	 * 
	 * @return <code>true</code> if the root will be visible.
	 */
	protected boolean isRootVisible()
	{
		return true;	
	}

	@Override
    public void loadLayout(PropertyAccess props) {
		// Before the GUI exists the layout is kept and applied later by initCommonItems. A later
		// call replaces an earlier one.
		if (m_host == null) {
			m_props = props;
		} else {
			super.loadLayout(props);
		}
	}

	@Override
    public void saveLayout(PropertyAccess props) {
		// With no GUI there is nothing to save, so nothing is written.
		if (m_host != null) {
			super.saveLayout(props);
		}
	}
	
	@Override
    public String getTitleName() {
		return null;
	}

	/**
	 * Initializes common items.  Subclasses must not override this method.
	 * For custom items, override <code>initCustomItems()</code> to do your
	 * custom item initialization.
	 */
	protected final void initCommonItems() {
		initToolbarArea();
		initSearchArea();
		if (m_props != null) {
			// m_host is already set here, so this call goes through to super.loadLayout. Clearing
			// m_props afterwards ensures the layout is applied only once.
			loadLayout(m_props);
			m_props = null;
		}
	}

	private void initSearchArea() {
		if (m_searchVisibleSet) {
			setSearchAreaVisible(m_searchVisible);
			m_searchVisibleSet = false;
		}
	}

	protected final void initToolbarArea() {
		if (m_toolbarVisibleSet) {
			setToolbarVisible(m_toolbarVisible);
			m_toolbarVisibleSet = false;
		}
	}

	/**
	 * Called when the toolbar is created, after the manifest items are loaded.
	 * In this method, you can put additional items in the toolbar.
	 * 
	 * @param toolBar The toolbar.
	 */
	protected void initCustomToolbarItems(Toolbar toolBar) {
		
	}

	@Override
	public Toolbar getToolbar() {
		return m_toolbar;
	}
	
	/**
	 * Sets the <code>toolbarVisible</code> property.
	 * 
	 * @param visible
	 *            <code>true</code> if the toolbar should be visible.
	 */
	public final void setToolbarVisible(boolean visible) {
		// Before the GUI exists only the last requested value is kept. It is applied by
		// initToolbarArea.
		if (m_host == null) {
			m_toolbarVisibleSet = true;
			m_toolbarVisible = visible;
		} else {
			if (visible) {
				createToolbar();
			} else {
				removeToolbar();
			}
		}
	}
	
	
	/**
	 * Sets the <code>searchAreaVisible</code> property.
	 * 
	 * @param visible
	 *            <code>true</code> if the search area should be visible.
	 */
	public final void setSearchAreaVisible(boolean visible) {
		if (m_host == null) {
			m_searchVisibleSet = true;
			m_searchVisible = visible;
		} else {
			if (visible) {
				createSearchArea();
			} else {
				removeSearchArea();
			}
		}
	}
	
	private String getViewType() {
		return new ViewId(getId()).getType();
	}

	private void createToolbar() {
		// Repeated calls do nothing while a toolbar exists. A null toolbar ID skips manifest
		// loading but still allows custom items.
		if (m_toolbar == null) {
			m_toolbar = new Toolbar();
			String toolBarId = getToolbarId();
			if (toolBarId != null) {
				loadManifestToolbar(toolBarId, m_toolbar, this);
			}
			initCustomToolbarItems(m_toolbar);
			updateVisibleActions();
			// The north panel is created once and kept even after the toolbar is removed, so it is
			// reused if the toolbar is shown again.
			if (m_northPanel == null) {
				m_northPanel = new JPanel();
				m_northPanel.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
				m_host.add(m_northPanel, BorderLayout.NORTH);
			}
			m_northPanel.add(m_toolbar);
			m_host.revalidate();
		}
	}

	private void createSearchArea() {
		if (m_search == null) {
			m_search = new SearchField();
			// Like the north panel, the south panel is created once and reused.
			if (m_southPanel == null) {
				m_southPanel = new JPanel();
				m_southPanel.setLayout(new VerticalFlowLayout(0, 0, 0, true, false));
				m_host.add(m_southPanel, BorderLayout.SOUTH);
			}
			m_southPanel.add(m_search);
			m_host.revalidate();
		}
	}

	/**
	 * Gets the toolbar ID that is used to determine the
	 * actions and groups that should appear in the toolbar.
	 * 
	 * @return The toolbar ID.  The default implementation
	 * returns <view-type>.Toolbar. 
	 */
	protected String getToolbarId() {
		// For example, a view type "X" gives the ID "X.Toolbar".
		return getViewType() + ".Toolbar";
	}

	private void removeToolbar() {
		if (m_toolbar != null) {
			if (m_northPanel != null) {
				m_northPanel.remove(m_toolbar);
				m_northPanel.revalidate();
			}
			// The toolbar is disposed and dropped, so showing it again builds a fresh one. The
			// north panel remains in the host.
			m_toolbar.dispose();
			m_toolbar = null;
		}
	}

	private void removeSearchArea() {
		if (m_search != null) {
			if (m_southPanel != null) {
				m_southPanel.remove(m_search);
				m_southPanel.revalidate();
			}
			// The search field is dropped without disposal, and a new one is created if the area
			// is shown again.
			m_search = null;
		}
	}
	
	@Override
    public final Component getGUI() {
		// Building the GUI here means the first request for the component creates the tree,
		// toolbar and search area.
		createGUI();
		return m_host;
	}

	/**
	 * Gets the tree data model that provides access to the structure of the
	 * tree.
	 * 
	 * @return the tree model of this navigator window
	 */
	public NavigatorTree getTree() {
		return m_tree;
	}

	/**
	 * Gets the ID of the tree component in the GUI.
	 * 
	 * @return the <code>getId()</code> of the view appended to "nav-".
	 */
	public String getTreeID() {
		return "nav-" + getId();
	}
	
	/**
	 * Gets whether the specified tree node can be explicitly collapsed.
	 * <p>
	 * Prevents root node from being collapsed if the tree is configured to hide the root node.
	 * 
	 * @param node the tree node
	 * 
	 * @return <code>false</code> if {@code node} is the root and invisible root nodes are suppressed 
	 */
	public boolean canCollapse(NavigatorTreeNode node) {
		// The tree exists only after createGUI. The collapse listener that calls this method is
		// installed there.
		assert m_tree != null;
		if (m_tree.isRootVisible()) {
			return true;
		} else {
			// The comparison is by identity, so only the exact root node is refused.
			return m_tree.getRoot() != node;
		}
	}

	/**
	 * Expands the root node, and also its children if the root is not visible.  
	 */
	public void expandVisibleRoot(NavigatorTree tree) {
		NavigatorTreeNode root = tree.getRoot();
		tree.expand(root, false);
		// When the root is hidden, its direct children are expanded too, so the first visible
		// level opens expanded.
		if (!tree.isRootVisible()) {
			CustomTreeModel model = tree.getModel();
			int childCount = model.getChildCount(root);
			for (int i=0; i<childCount; i++) {
				tree.expand((NavigatorTreeNode)model.getChild(root, i), false);
			}
		}
	}
	
	@Override
    public Context getContext(EventObject act_on) {
		Context context;
		// Before the GUI exists there is no tree selection, so the context holds only this view
		// and the event.
		if (m_ui != null) {
			context = m_ui.getContext(act_on);
			context.setView(this);
		} else {
			context = Context.newIdeContext(this, act_on);
		}
		return context;
	}

	@Override
    public final Controller getController() {
		// The controller is built once and cached, so createController is called at most once, on
		// first use. The implementation controller is asked first, and the view controller only
		// when it declines or is null.
		if (m_controller == null) {
			m_controller = new Controller() {
				private Controller m_viewController = new NavigatorViewController(NavigatorWindow.this);
				private Controller m_implementationController = createController(); 
				public boolean handleEvent(IdeAction ideAction, Context context) {
					return (m_implementationController != null && m_implementationController.handleEvent(ideAction, context)) ||
						m_viewController.handleEvent(ideAction, context);
				}
				public boolean update(IdeAction ideAction, Context context) {
					return (m_implementationController != null && m_implementationController.update(ideAction, context)) ||
						m_viewController.update(ideAction, context);
				}
			};
		}
		return m_controller;
	}

	/**
	 * Called from <code>getController()</code>.  In addition to the view
	 * controller, the controller returned by this method can handle new
	 * events and update old ones.  If this method returns null, only the
	 * view controller is installed to process this window's actions.
	 * <p>
	 * This controller is consulted first; when it does not handle an
	 * action (command ID), control is passed to the view controller.
	 * The same applies to the update of an IdeAction.
	 * 
	 * @return A controller or null.
	 */
	protected abstract Controller createController();
	
	@Override
	public Component getViewableSelectionComponent() {
	    // The tree must exist before m_ui can be used, so the GUI is built here if needed.
	    createGUI();
	    return m_ui.getJTree();    
	}

    /**
     * Provides the current selection from the navigator tree, or the
     * superclass selection when the GUI has not been created yet.
     * @return Element[] may be null
     */
    protected Element[] getSelectionFromUI() {
        Element[] returnValue; 
        returnValue = ( m_ui != null ) ? m_ui.getSelection() : super.getSelectionFromUI();
        return returnValue;
    }

	@Override
    protected UIUtils.MousePopupTriggerListener getMousePopupTriggerListener() {
		// prevent super class from processing popup menu triggers
		// to allow our tree to handle context menus
		return null;
	}
}
