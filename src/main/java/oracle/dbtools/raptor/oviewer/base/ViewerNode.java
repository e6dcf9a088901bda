/*
 * Hosts one database object at a time in an IDE viewer node, keeping a static registry of open
 * viewers and a "current" node that getInstance returns. createInstance registers a new node and
 * makes it current, while getUnpinnedInstance reuses an unpinned node before creating one.
 * setViewedObject swaps the object: it checks for unsaved changes, moves observation to the new
 * element, gives clashing labels a name@connection form, and rewrites the URL. Components with
 * unsaved changes register to mark the node dirty, and save or revert drains them. As an observer,
 * the node closes when its element is renamed and forwards content changes as
 * RELATION_NODE_MODIFIED.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.awt.EventQueue;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.IViewerNode;
import oracle.dbtools.raptor.oviewer.base.net.ViewerURLFileSystemHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controls.WaitCursor;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.ide.model.Element;
import oracle.ide.model.ElementAttributes;
import oracle.ide.model.Node;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.TextNode;
import oracle.ide.model.UpdateMessage;
import oracle.ide.resource.IdeArb;
import oracle.javatools.db.Database;
import oracle.javatools.dialogs.MessageDialog;

public class ViewerNode extends Node implements IViewerNode, Observer {


  /**
   * Sent to this node's observers after setViewedObject has switched to a new object.
   */
  public static final int RELATION_NODE_CHANGED_MESSAGE_ID =
    UpdateMessage.newMessageID(ViewerNode.class.getName()+".relationNodeChanged");

  /**
   * Sent when the viewed element reports CONTENT_MODIFIED or STRUCTURE_CHANGED.
   */
  public static final int RELATION_NODE_MODIFIED_MESSAGE_ID =
    UpdateMessage.newMessageID(ViewerNode.class.getName()+".relationNodeModified");


  /**
   * The node getInstance returns; createInstance, openImpl and getUnpinnedInstance replace it.
   */
  private static ViewerNode INSTANCE;
  /**
   * Never added to _instances, and setViewedObject skips label disambiguation for it.
   */
  private static ViewerNode TEST_INSTANCE;
  /**
   * Shared id counter, so test and regular nodes draw from one sequence: ViewerNode0, ViewerNode1,
   * and so on.
   */
  private static int _nodeId = 0;
  
  /**
   * Starts true, but the constructor sets it false, so every new node is unpinned until
   * setPinned(true) is called.
   */
  private boolean _pinned=true;

  public static interface DirtyComponent {
    public void save(final ViewerNode node) throws IOException;
  }
  
  private DBObject _dbObject;
  private Database _database;
  /**
   * Components with unsaved changes; the node is marked dirty while this holds at least one entry
   * added through addDirtyComponent.
   */
  private List<DirtyComponent> _dirtyComponents = new ArrayList<DirtyComponent>();
  /**
   * Nodes built by createInstance; closeImpl removes them, and getUnpinnedInstance and label
   * disambiguation scan them.
   */
  private static List<ViewerNode> _instances = new ArrayList<ViewerNode>(1);
  private String m_id;
  
  /**
   * Label override of the form name@connection, set only while another node shows the same plain
   * label; cleared on every setViewedObject.
   */
  private String _altName;

  /**
   * With a label of EMP and a connection named dev, this yields EMP@dev.
   */
  private static final String ALT_NAME_FORMAT = "{0}@{1}";  
    
  
  /**
   * List The Nodes
   * @return  the list of ViewerNodes
   */
  static List<ViewerNode> listInstances() {
    // A read-only view, so callers can inspect the registry but not change it.
    return Collections.unmodifiableList(_instances);
  }

  /** 
   * For testing use only
   * @return ViewerNode Object for testing
   */
  public static ViewerNode getTestInstance() {
    if (TEST_INSTANCE == null)
      TEST_INSTANCE = new ViewerNode();
    
    return TEST_INSTANCE;
  }

public static ViewerNode createInstance() {
    // Always builds a fresh node and makes it current, even when one already exists.
    INSTANCE =  new ViewerNode();
    _instances.add(INSTANCE);
    return INSTANCE;
}
  
  /**
   * If a node exists, then get it
   * @return ViewerNode
   */
  static synchronized ViewerNode getInstanceNoCreate(){
    return INSTANCE;
  }
  
  /**
   * return an instance of the node or create a node
   * @return ViewerNode
   */
  public static synchronized ViewerNode getInstance() {
    if (INSTANCE == null)
      INSTANCE = createInstance();
    
    return INSTANCE;
  }

  public static ViewerNode getUnpinnedInstance() {
    // The current node is preferred only if it is both unpinned and open; otherwise the first
    // unpinned registered node, open or not, becomes current; failing both, a new node is created.
    if(getInstance().getPinned() == false && getInstance().isOpen()){
        return getInstance();
    }
    for(int i=0;i<_instances.size(); i++){
        ViewerNode node =  _instances.get(i);
        if(node.getPinned()==false){
            INSTANCE = node;
            return node;
        }
    }
    return ViewerNode.createInstance();
}

  /**
   * Constructor 
   */
  
  public ViewerNode() {
    m_id = "ViewerNode"+_nodeId++;
    // Until an object is viewed, the URL carries only the id.
    setURL(ViewerURLFileSystemHelper.wrapURL(m_id, null));
    setPinned(false);
    getAttributes().set(ElementAttributes.SAVEABLE | ElementAttributes.CLOSEABLE);
  }
  
  /**
   * Get Short Label
   */
  @Override
  public String getShortLabel() {
    return getShortLabel(true);
  }

  /**
   * Lookup order: alt name (when allowed), then the element's label if a database is set, then the
   * base node's label, and finally an empty string.
   */
  public String getShortLabel(boolean useAltName) {
    if(useAltName && _altName != null) {
      return _altName;
    }
    String label = "";
    if (_database != null) 
           label = _dbObject.getElement().getShortLabel();
    else if (_dbObject !=null && _dbObject.getNode() != null)
           label = _dbObject.getNode().getShortLabel();
    return label;
  }

 /**
  * Get Icon for viewer node
  */
  @Override
  public Icon getIcon() {
    return _dbObject.getElement().getIcon();
  }

 /**
  * Get long label
  */
  @Override
  public String getLongLabel() {
    return _dbObject != null 
      ? _dbObject.getElement().getLongLabel() 
      : oracle.dbtools.raptor.oviewer.Messages.getString("ViewerNode.7");
  }

  public void setPinned(boolean pinned){
      if(_pinned!=pinned){
          _pinned=pinned;
      }
  }
  
  public boolean getPinned(){
      return _pinned;
  }
/**
   * Set the viewed object
   * @param object
   */
  public void setViewedObject(final DBObject object) {


    // On a dirty node this may prompt the user; if the prompt is cancelled or saving fails, the
    // current object stays and nothing below runs.
    if (checkCanChange())
    {
      // Stops observing the old element, so its later renames no longer close this node.
      if (_dbObject != null && _dbObject.getElement() instanceof Subject) {
        ((Subject)_dbObject.getElement()).detach(this);
      }

      _database = object.getDatabase();
      _dbObject = object;
      _altName = null;

      if (_dbObject.getElement() instanceof Subject)
          ((Subject)_dbObject.getElement()).attach(this);


      if (this != getTestInstance()) {
        // _altName was just cleared, so this is the plain label.
        final String suggestedName = getShortLabel();
        // if within a data store we may need to update name
        for (int i = 0; i < _instances.size(); i++) {
            ViewerNode dl = _instances.get(i);
            if (dl == this) // skip this since we're done with this object
              continue;
            // if name matches the object in data store
            if (suggestedName.equals(dl.getShortLabel(false))) {
              final String idconn = Connections.getConnectionName(dl.getDBObject().getConnectionName());
              dl._altName = MessageFormat.format(ALT_NAME_FORMAT, suggestedName, idconn);
              dl.notifyObservers(dl, new UpdateMessage(UpdateMessage.OBJECT_RENAMED, dl));

              String thisconn = Connections.getConnectionName(_dbObject.getConnectionName());
              _altName = MessageFormat.format(ALT_NAME_FORMAT, suggestedName, thisconn);
            }
        } 
    }
      // update the url of this viewer node to the new object name
      setURL(ViewerURLFileSystemHelper.wrapURL(m_id, _dbObject.getURL()));
      // Notify observers that the relation node changed
      
      notifyObservers(this, new UpdateMessage(RELATION_NODE_CHANGED_MESSAGE_ID, this));
      
      // Objects rename to fire the re layout of the nodes
      notifyObservers(this, new UpdateMessage(UpdateMessage.OBJECT_RENAMED, this));

      // The node counts as open only when the object has an element.
      setOpen(_dbObject.getElement() != null);
    }

  }

  @Override
  protected void closeImpl()
    throws IOException {
      final ViewerNode node = this;      
      _instances.remove(node);
      if (_dbObject != null && _dbObject.getElement() instanceof Subject) {
        ((Subject)_dbObject.getElement()).detach(this);
      }
      // Clears the dirty flag so a closed node is not reported as unsaved.
      markDirty(false);
  }

  /**
   * A clean node may always change. For a dirty one, choice 0 reverts, choice 1 saves, and any
   * other answer blocks the change. An IOException from save or revert is logged and also blocks
   * it.
   */
  private boolean checkCanChange() {
    boolean canChange = true;
    if (!isDirty())
      return canChange;
    
    try {
      String message = MessageFormat.format(IdeArb.getString(216), getLongLabel());
      int confirmed = MessageDialog.confirmOrCancel(Ide.getMainWindow(),
                                                    message, getLongLabel(), null);
      switch (confirmed) {
      case 0:
        revert();
        break;
      case 1:
        save();
        break;
      default:
        canChange = false;
      }
    } catch (IOException e) {
      Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
                                                      e.getStackTrace()[0].toString(),
                                                      e);
      canChange = false;
    }
    return canChange;
  }

  @Override
  public Node getBaseNode() {
    return  _dbObject != null ? _dbObject.getNode() : null ;
  }


 /**
  * Get database
  */
  public Database getDatabase() {
    return _database;
  }


  public DBObject getDBObject() {
    return _dbObject;
  }


  /**
   * Duplicates are ignored, and each newly added component marks the node dirty.
   */
  public void addDirtyComponent(DirtyComponent component) {
    if (!_dirtyComponents.contains(component)) {
      _dirtyComponents.add(component);
      markDirty(true);
    }   
  }


  /**
   * The node becomes clean only when the last registered component leaves; removing an unknown
   * component changes nothing.
   */
  public void removeDirtyComponent(DirtyComponent component) {

    if (_dirtyComponents.remove(component))
      if (_dirtyComponents.isEmpty())
        markDirty(false);
  }
  
    
  @Override
  public void update(final Object source, final UpdateMessage message) {
    final int messageID = message.getMessageID();

    // The close is queued on the event thread, so it runs after the current notification has been
    // delivered.
    if (messageID == UpdateMessage.OBJECT_RENAMED) {
      EventQueue.invokeLater(new Runnable() {
        @Override
        public void run() {
          try {
            ViewerNode.this.close();
          } catch (IOException e) {}
        }
      });
    }

    if (messageID == UpdateMessage.CONTENT_MODIFIED || 
        messageID == UpdateMessage.STRUCTURE_CHANGED){
        // Passes on the original source, so listeners can tell which element changed.
        notifyObservers(source, new UpdateMessage(RELATION_NODE_MODIFIED_MESSAGE_ID, this));        
    }
    // The Base Node is a text node e.g. new package
    if (messageID == UpdateMessage.OBJECT_RELOADED) {
        // Only a reload coming from the base node, and only when that node is a text node, opens
        // an editor for it in the default project.
        if (source == getBaseNode() && getBaseNode() instanceof TextNode) {
        Context context = Context.newIdeContext((Element) getBaseNode());
        OpenEditorOptions options = new OpenEditorOptions(context);

        options.setFlags(1);
        WaitCursor waitCursor = Ide.getWaitCursor();
        context.setProject(Ide.getDefaultProject());
        try {
            waitCursor.show();
            EditorManager.getEditorManager().openEditor(options);
        } finally {
            waitCursor.hide();
        }
      }
    }
  }

  protected void openImpl()
    throws IOException {
    
    // Opening a node makes it the one getInstance returns.
    INSTANCE = this;
  }


  protected void revertImpl()
    throws IOException {
    // Revert discards pending components without calling any of them.
    _dirtyComponents.clear();
  }


  protected void saveImpl()
    throws IOException {
    // Iterates over a copy, so a component that calls removeDirtyComponent during save cannot
    // disturb the loop. The list is cleared only if every save succeeds; an IOException leaves it
    // intact.
    DirtyComponent[] components =
      _dirtyComponents.toArray(new DirtyComponent[] {
      });
    for (DirtyComponent dc: components) {
      dc.save(this);
    }
    _dirtyComponents.clear();

  }

}
