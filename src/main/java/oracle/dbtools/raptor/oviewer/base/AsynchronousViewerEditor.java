package oracle.dbtools.raptor.oviewer.base;

import java.awt.Component;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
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
import oracle.ide.editor.AsynchronousEditor;
import oracle.ide.editor.EditorManager;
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

public abstract class AsynchronousViewerEditor extends AsynchronousEditor
  implements Controller, IStatusMessageProvider {
  private Component _panel;
  protected Toolbar _toolbar;

  private boolean _visible;
  /**
   * False when a content change arrived while hidden, or a node change could not be applied. The
   * next show then reloads through whenDbNodeChanged.
   */
  private boolean _inSync;
  private boolean _pinEnabled = true;

  private IdeAction pinAction;
  private IdeAction _toolbarAction;
  private boolean _initActions = false;
  private String _lastStatusbarMessage = "";
  private ToggleToolButton _pinToggle;
  
  static final int PIN_EDITOR_CMD_ID =
    Ide.findOrCreateCmdID("VE_Pin_Editor");

  protected ViewerObjectActionListener m_actionListener =
    new ViewerObjectActionListener();
  
  // methods the (sub)class must implement

  protected abstract JComponent createViewerUI();

  protected abstract void updateContent(boolean rebuild);

  protected abstract void cleanUp();
  
  public abstract Object getPrintable();
  
  public AsynchronousViewerEditor() {
    pinAction =
        IdeAction.findOrCreate(PIN_EDITOR_CMD_ID, null, IdeArb.getString(28), null,
                               null, OracleIcons.getIcon("pin.png"), null,
                               true).newLocalAction(this);

    pinAction.addController(this);
    Log.status("");
    // Keep track of the last status bar text when the view is deactivated
    this.addViewListener(new ViewListener() {
      public void viewActivated(ViewEvent event) {
      }
      public void viewClosed(ViewEvent event) {
      }
      public void viewDeactivated(ViewEvent event) {
        // The status bar text at deactivation is what getStatusMessage returns later; it is empty
        // until the first deactivation.
        _lastStatusbarMessage = Ide.getStatusBar().getText();
      }
      });
    // The listener registered here is removed in oldClose.
    ObjectActionController.addListener(m_actionListener);
  }
  
  protected void openImpl(boolean opening) { }
  
  protected Component getGUIComponent() {
    return this._panel;
  }
  
  /**
   * Loads the editor content through the task manager. A failure is logged and reported to the task manager.
   * @param context the editor context
   */
  protected final void getEditorContent(Context context) {
    // Any Throwable is caught and reported as a failure, so the task reference is dropped and the
    // content model stays unloaded.
    try {
      getEditorContentImpl(context, m_taskManager);
    } catch (Throwable e) {
      Logger.severe(getClass(), e);
      m_taskManager.informFailed();
    }
  }

  /**
   * Default synchronous load: build the UI, fill it, then report finished on the calling thread.
   * Overrides must end in informFinished, informFailed or informCanceled, directly or through a
   * task given to setTask. Otherwise the content model never counts as loaded.
   */
  protected void getEditorContentImpl(Context context, LoaderTaskManager taskManager) {
    // Method is present for subclasses to override if they want to implement asynch behavior
    setGUIComponent(oldGetGUI());
    updateContent(true);
    taskManager.informFinished();
  }
  
  /**
   * Sets the GUI component returned by getGUIComponent().
   */
  protected void setGUIComponent(Component component) {
    // allow editor to be reported by screen reader
    // if component is Accessible with a null or empty AccessibleContext name
    // then set it to the title (or some reasonable label)
    try {
      // An existing accessible name is kept. Otherwise the title label is used, then the tab
      // label; if both are empty the name stays unset.
      if (component instanceof Accessible) {
        AccessibleContext ac = ((Accessible)component).getAccessibleContext();
        if (ac != null) {
          String an = ac.getAccessibleName();
          if (null == an || an.isEmpty()) {
            an = getTitleLabel();
          }
          if (null == an || an.isEmpty()) {
            an = getTabLabel();
          }
          if (an != null && !an.isEmpty()) {
            ac.setAccessibleName(an);        
          }
        }
      }
    } catch (Throwable t) {
      // if any problems do nothing
      Logger.ignore(getClass(), t);
    }
    // The component is assigned even when naming failed.
    this._panel = component;
  }

  /**
   * Tracks the task loading the content for the editor window and lets it be cancelled, paused or resumed. When no
   * task is currently loading, these calls are ignored.
   */
  public class LoaderTaskManager {
    private RaptorTask<?> m_task;
    private IRaptorTaskListener m_listener;

    public LoaderTaskManager() {
    }

    /**
     * Assigns the task to be managed by this controller. The task does not have
     * to be started yet, this is just the controller's reference to it.
     * @param task the loading task, or null
     */
    public void setTask(RaptorTask<?> task) {
      // Passing null clears the task without touching any listener.
      m_task = task;
      if (m_task != null)  {
        m_task.getDescriptor().addListener(getTaskListener());
      }
    }
    
    void cancel() {
      if (m_task != null)  {
        m_task.requestCancel();
      }
    }
    void pause() {
      if (m_task != null)  {
        m_task.requestPause();
      }
    }
    void resume() {
      if (m_task != null)  {
        m_task.resume();
      }
    }
    private IRaptorTaskListener getTaskListener() {
      // A single lazily created listener is shared, so reset removes the same instance that
      // setTask added.
      if (null == m_listener) {
        m_listener = new RaptorTaskAdapter() {
          @Override
          public void taskCancelled(RaptorTaskEvent event) {
            informCanceled();
          }
          
          @Override
          public void taskFailed(RaptorTaskEvent event) {
            informFailed();
          }
          
          @Override
          public void taskFinished(RaptorTaskEvent event) {
            informFinished();
          }
        };
      }
      
      return m_listener;
    }
    public void informCanceled() {
      reset();
    }
    
    public void informFailed() {
      reset();
    }
    public void informFinished() {
      // Only a finished load marks the editor in sync and loaded. Cancel and failure just drop the
      // task and leave both flags as they were.
      AsynchronousViewerEditor.this._inSync = true;
      AsynchronousViewerEditor.this.setContentModelLoaded(true);
      reset();
    }
    
    /**
     * After reset, cancel, pause and resume are no-ops until a new task is set.
     */
    private void reset() {
      if (m_task != null)  {
        m_task.getDescriptor().removeListener(getTaskListener());
      }
      m_task = null;
    }
  }  
  
  private LoaderTaskManager m_taskManager = new LoaderTaskManager();
  private boolean m_contentModelLoaded;
 
  /**
   * Indicates whether the editor content model has been loaded.
   * @return true when model has been populated, false otherwise
   */
  protected boolean isContentModelLoaded() {
    return m_contentModelLoaded;
  }
  /**
   * Sets a flag to indicate if the content model has been loaded
   * @param contentModelLoaded
   */
  protected void setContentModelLoaded(boolean contentModelLoaded) {
    m_contentModelLoaded = contentModelLoaded;
  }
  
  protected void doSetContext(final Context context) {
  }

  protected void closeImpl(boolean cancelled) {
    // The loading task is cancelled before cleanUp runs, so a running load is not left going on a
    // cleaned-up editor.
    m_taskManager.cancel();
    if (m_listenedNode != null) {
      m_listenedNode.removeNodeListener(m_nl);
      m_listenedNode = null;
    }
    oldClose();
    super.closeImpl(cancelled);
  }
  
  protected void shownImpl(boolean shown) {
    // Shown with true: apply a pending GUI switch, then refresh. With false: resume a paused
    // loader.
    if (shown == true) {
      // Applies a GUI switch that was deferred because the editor was not shown.
      if (_switchEditorGUI) {
        switchEditorGUI(getGUIComponent());
      }
      oldEditorShown();
    } else {
      m_taskManager.resume();
    }
    super.shownImpl(shown);
  }
  protected void hiddenImpl(boolean shown) {
    // Hidden with true: record invisibility. With false: pause the loader.
    if (shown == true) {
      oldEditorHidden();
    } else {
      m_taskManager.pause();
    }
    super.hiddenImpl(shown);
  }

  public void oldOpen()
  {
    getGUI();
  }

  public Component oldGetGUI() {
    // The viewer UI is created only once. Key bindings and accelerators are installed only at
    // creation, while the pin state is resynced on every call.
    JComponent _main = (JComponent)getGUIComponent();
    if (_main == null) {
      _main = createViewerUI();
      UIUtils.addIdeKeyBindings(_main, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, "oracle/dbtools/raptor/oviewer/base/accelerators.xml");
      UIUtils.setupAccelerators(getToolbar());
    }
    checkPin();
    return _main;
  }

  public void checkPin() {
    // Deferred until after repaint. The toggle shows pin.png when unpinned and the PINNED image
    // when pinned, matching the node's pinned flag.
    invokeLaterAfterRepaint(new Runnable() {
        @Override
        public void run() {
          pinAction.setState(((ViewerNode)getContext().getNode()).getPinned());
          if (_pinToggle == null) {
            return;
          }
          if (!((ViewerNode)getContext().getNode()).getPinned()) {
            _pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
          } else {
            _pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
          }
        }
    });
  }
  public void addMenuButton() {
    // This runs once per editor. The action is kept even when no button is added, because the node
    // is not a ViewerNode or its menu is empty.
    if (_toolbarAction == null) {
      _toolbarAction = XMLBasedObjectAction.getInstance().getIdeAction().newLocalAction(this);
      if (getContext().getNode() instanceof ViewerNode) {
        if (XMLBasedObjectAction.getInstance().getMenu(((ViewerNode)getContext().getNode()).getDBObject()).getComponentCount()> 0) {
          // The button goes on the toolbar found inside the fixed top margin.
          ToolButton btn = ((Toolbar)UIUtils.findFirstOfType((JComponent)getFixedTopMargin(), Toolbar.class)).add((ToggleAction)_toolbarAction);
          btn.setName(_toolbarAction.getValue("Name").toString());//making the name same as action name
          btn.setText(Messages.getString("ViewerEditor.3")); //$NON-NLS-1$
          btn.setIcon(OracleIcons.getIcon("extras/dropdown.png"));
          btn.setToolTipText(Messages.getString("ViewerEditor.4")); //$NON-NLS-1$
          _toolbarAction.putValue("BUTTON", btn);
        }
      }
    }
  }
  public void update(final Object source, final UpdateMessage change) {
    // Messages may arrive from any thread. They are always handled on the event dispatch thread,
    // synchronously when already on it.
    if (SwingUtilities.isEventDispatchThread()) {
      updateImpl(change);
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          updateImpl(change);
        }
      });
    }
  }

    
    void updateImpl(UpdateMessage change) {
    int newId = change.getMessageID();
    // A node change rebinds everything. A modify or reload message refreshes content only while
    // visible; otherwise the refresh is deferred until the next show.
    if (newId == ViewerNode.RELATION_NODE_CHANGED_MESSAGE_ID) {
      whenDbNodeChanged();
    } else if (newId == ViewerNode.RELATION_NODE_MODIFIED_MESSAGE_ID || newId == UpdateMessage.OBJECT_RELOADED) {
      if (isVisible()) {
        updateContent(true);
      } else {
        // mark out of sync while the editor is not visible
        this._inSync = false;
      }
    }
  }

  /**
   * Returns the {@link Component} displayed at the top of the document's window:
   * a panel holding the toolbar followed by any additional components.
   *
   * @return this editor's fixed top margin
   */
  public Component getFixedTopMargin() {
    // Built once, lazily. The toolbar comes first, then any additional components, all
    // left-aligned. In a vertical BoxLayout, differing X alignments would offset the children.
    if (null == topMargin) {
      topMargin =  new JPanel();
      topMargin.setLayout(new BoxLayout(topMargin, BoxLayout.PAGE_AXIS));
      // force toolbar to be left-aligned 
      Toolbar tb = getToolbar();
      if (null != tb) {
        tb.setAlignmentX(Component.LEFT_ALIGNMENT);
      }
      topMargin.add(getToolbar());
      // let subclasses add additional components to fixed top margin
      List<JComponent> addl = getAdditionalFixedTopMarginComponents();
      for (JComponent c : addl) {
        c.setAlignmentX(Component.LEFT_ALIGNMENT);
        topMargin.add(c);
      }
    }
    return topMargin;
  }

  /** Allow subclasses to add additional components to the fixed top margin (eg. additional description text, button panel etc).
   * The toolbar is always the first component, followed by the defined additional components.
   * Empty list ({@link Collections#emptyList()}) by default. */
  protected List<JComponent> getAdditionalFixedTopMarginComponents() {
    return Collections.emptyList();
  }
    
  private JPanel topMargin;

  /**
   * Returns the {@code Toolbar} placed within this editor's top margin,
   * holding the pin toggle when pinning is enabled.
   *
   * @return this editor's toolbar.
   */
  public Toolbar getToolbar() {
    // The pin toggle is created only if pinning is enabled when the toolbar is first built.
    // Changing setPinEnabled later does not add or remove it, and _pinToggle stays null when
    // pinning is disabled.
    if (_toolbar == null) {
      _toolbar = new Toolbar();
      if (_pinEnabled) {
        _pinToggle = _toolbar.addToggleButton(pinAction);
        _pinToggle.setName(IdeArb.getString(28));
      }
    }
    return _toolbar;
  }


  /**
   * Called when the document window is shown.
   */
  public void oldEditorShown() {
    whenVisibilityChanges(true);
  }

  /**
   * Called when the document window is hidden.
   */
  public void oldEditorHidden() {
    whenVisibilityChanges(false);
  }
  
  public boolean isVisible() {
    return _visible;
  }
  
  private void whenVisibilityChanges(boolean isVisible) {
    this._visible = isVisible;
    // On becoming visible: reload if out of sync, sync the pin toggle with the node, add the menu
    // button the first time, then refresh toolbar action states.
    if (_visible) {
      if (!_inSync) {
        whenDbNodeChanged();
      }
      
      if (_pinEnabled) {
        ViewerNode vn = ((ViewerNode)getContext().getNode());
        pinAction.setState(vn.getPinned());
        if (!vn.getPinned()) {
          _pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
        } else {
          _pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
        }
      }
      if(!_initActions) {
        addMenuButton();
        _initActions = true;
      }
      updateToolbarActions(_toolbar);
    }
  }
  
  // Cleans up when the viewed node closes and stops listening to it.
  private NodeListener m_nl = new NodeListener() {
      public void nodeWillClose(NodeEvent nodeEvent) {
        AsynchronousViewerEditor.this.cleanUp();
        nodeEvent.getNode().removeNodeListener(this);
      }     
  };

  private boolean _switchEditorGUI;
  private Node m_listenedNode;
  
  /**
   * If the editor is visible and shows a viewer node, refresh the selection, listeners and content for that node;
   * otherwise mark the editor out of sync.
   */
  protected void whenDbNodeChanged() {
    Context context = getContext();
    Node nodeb = context.getNode();
    // Only a visible editor on a ViewerNode is refreshed. Otherwise it is marked out of sync so
    // the next show retries.
    if (isVisible() == true && nodeb instanceof ViewerNode) {
     //start listening to remove listeners
      if (m_listenedNode != null) {
        m_listenedNode.removeNodeListener(m_nl);
      }
      nodeb.addNodeListener(m_nl);
      m_listenedNode = nodeb;
      ViewerNode vnode = getViewerNode();
      Node baseNode = vnode.getBaseNode();
      context.setSelection(new Element[] { (Element)baseNode });
      addDbObjectListener();
      updateContent(true);
      this._inSync = true;
      Database database = ((ViewerNode) nodeb).getDatabase();
      if (database != null) {
        // The connection name is recorded only when the node has a database.
        context.setProperty("Connections.db_name", Connections.getInstance().getConnectionName(database));
      } 
    } else {
      this._inSync = false;
    }
  }  
  
  /**
   * Returns the viewer node associated with the current context. If the context is not associated with a viewer node,
   * this methods returns null.
   */
  public ViewerNode getViewerNode() {
    return getViewerNode(getContext());
  }
  
  /**
   * Returns the viewer node associated with the given context. If the context is not associated with a viewer node,
   * this methods returns null.
   */
  private ViewerNode getViewerNode(Context context) {
    if (context.getNode() instanceof ViewerNode) {
       return (ViewerNode)context.getNode();
    }
    return null;
  }



  @Override
  public boolean update(IdeAction ideAction, Context context) {
    boolean result = false;

    // For the pin command the action is always enabled and the update is claimed. Other commands
    // return false so other controllers decide.
    if (ideAction.getCommandId() == PIN_EDITOR_CMD_ID) {
              ideAction.setEnabled(true);
              if (context.getNode() instanceof ViewerNode) {
                 checkPin();
              }
              result = true;
    }
    return result;
  }

  /**
   * Handle the "Pin" action that can be invoked from the editor. The idea
   * is that the editor should remain even where selections change on
   * another editor
   */
  @Override
  public boolean handleEvent(IdeAction ideAction, Context context) {
    boolean handled = false;
    if (ideAction.getCommandId() == PIN_EDITOR_CMD_ID) {
      // With pinning disabled, the pin command is left unhandled.
      if (_pinEnabled) {
        // Should enable pinning of the given editor, which means make it
        // stay even if selections in another editor change.
        ViewerNode node = (ViewerNode)context.getNode();
        node.setPinned(! node.getPinned());
        if (!node.getPinned()) {
          _pinToggle.setIcon(OracleIcons.getIcon("pin.png"));
        } else {
          _pinToggle.setIcon(RaptorImagesArb.getIcon("PINNED"));
        }
        // update the toolbar icon as well
        View.updateToolbarActions(context.getView().getToolbar());
        handled = true;
      }
    }
    return handled;
  }

  public boolean isPinEnabled() {
    return _pinEnabled;
  }

  public void setPinEnabled(boolean value) {
    this._pinEnabled = value;
  }

  public void oldClose()
  {
    // Removes the listener added in the constructor before subclass cleanup.
    ObjectActionController.removeListener(m_actionListener);

    cleanUp();
  }

  public Controller getController()
  {
    return DBEditorController.getInstance();
  }

  private class ViewerObjectActionListener implements IObjectActionListener {
    public void removedFromParent(String command,
                                  ObjectAction oa, Map<String, Object> map,
                                  List<String> list, DBObject dbObject) {
    }
    
    public void reloadParent(String command,
                             ObjectAction oa, Map<String, Object> map,
                             List<String> list, DBObject dbObject) {
    }
    
    public void notify(String command,
                       ObjectAction oa, Map<String, Object> map,
                       List<String> list, DBObject dbObject) {
    }
    
    public void reload(String command,
                       ObjectAction oa, Map<String, Object> map,
                       List<String> list, final DBObject dbObject) {
    }
  }

  /**
   * Returns the current status message for display in the status bar
   */
  public String getStatusMessage() {
    return _lastStatusbarMessage;
  }
  
  protected void addDbObjectListener() {
    ViewerNode node = getViewerNode();
    if (node != null) {
      if (Connections.getInstance().isOracle(Connections.getInstance().getConnectionName(node.getDatabase()))) {
        DBObject dbObject = new DBObject(node);
        if (dbObject != null) {
        }
      }
    }
  } 
  
  protected void switchEditorGUI(Component newComp) {
    // While not shown, the switch is only recorded. shownImpl applies it later with whatever
    // getGUIComponent returns at that time.
    if (!isShown()) {
      _switchEditorGUI = true;
      return;
    }
    super.switchEditorGUI(newComp);
    _switchEditorGUI = false;
    // refresh the editor UI
    EditorManager.getEditorManager().refreshEditorUI(this);
    
    // notify the scroll increment properties
    firePropertyChangeEvent("horizontal_block_increment", null, null);
    firePropertyChangeEvent("horizontal_unit_increment", null, null);
    firePropertyChangeEvent("vertical_block_increment", null, null);
    firePropertyChangeEvent("vertical_unit_increment", null, null);
  }


  protected void activateImpl(boolean activate) {
  }
}
