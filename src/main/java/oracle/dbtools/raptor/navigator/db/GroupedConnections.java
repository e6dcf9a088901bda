/*
 * Singleton container that shows the connections of every database-type root under one node.
 * Opening fetches the roots, attaches an observer to each and copies their current children here
 * without re-parenting them. Closing detaches the observer and clears the list. While open,
 * child-added and child-removed messages from any root are replayed on the event dispatch thread
 * and re-announced as one batch to this container's own observers.
 */
package oracle.dbtools.raptor.navigator.db;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.impl.ConnectionStoresTreeNode;
import oracle.ide.model.DefaultContainer;
import oracle.ide.model.Element;
import oracle.ide.model.Observer;
import oracle.ide.model.UpdateMessage;
import oracle.jdeveloper.db.DatabaseConnectionStores;

public class GroupedConnections extends DefaultContainer
  implements ConnectionFolderOwner, Uncollapsable
{
  /**
   * The instance is created once, on the first getInstance call, when the holder class is
   * initialized.
   */
  private static class Holder {
    static GroupedConnections INSTANCE = new GroupedConnections();
  }
  
  public static GroupedConnections getInstance()
  {
    return Holder.INSTANCE;
  }
  
  private GroupedConnections()
  {
  }
  
  public void markDirty(boolean b)
  {
  }

  // NOTE: listens for changes in roots (XYZ Connections)
  private Observer mObserver = new Observer()
  {
    public void update(final Object obj, final UpdateMessage msg)
    {
      // Updates arriving on other threads are re-posted to the event dispatch thread, so the
      // container changes and the events fired from them happen there.
      if (!SwingUtilities.isEventDispatchThread())
      {
        SwingUtilities.invokeLater(new Runnable()
          {
           public void run()
           {
             doUpdate(obj, msg);
           }
         });
        return;
      }
      doUpdate(obj, msg);
    }
    
    private void doUpdate(final Object obj,
                            final UpdateMessage msg)
    {
      // Only child-added and child-removed messages are handled; every other message id is
      // ignored.
      final int messageId = msg.getMessageID();
      if ( messageId == UpdateMessage.CHILD_ADDED )
      {
        handleChildrenAdded(msg.getAddObjects());
      }
      else if ( messageId == UpdateMessage.CHILD_REMOVED )
      {
        handleChildrenRemoved(msg.getRemoveObjects());
      }
    }
  };
  
  protected void handleChildrenAdded(List added)
  {
    if (added == null) return;
    
    List<Element> questionableElems = new ArrayList<Element>();
    
    Iterator iterAdded = added.iterator();
    while ( iterAdded.hasNext() )
    {
      final Element elem = (Element)iterAdded.next();
      // Only elements for which add reports true are collected, and one event covers the batch; if
      // none qualify, no event fires. Removal mirrors this.
      if (add(elem, false))
      {
        questionableElems.add(elem);
      }
    }
    if (questionableElems.size() > 0)
    {
      UpdateMessage.fireChildrenAdded(this, questionableElems);
    }
  } 
  
  protected void handleChildrenRemoved(List removed)
  {
    if (removed == null) return;
    
    List<Element> questionableElems = new ArrayList<Element>();
    
    Iterator iterRemoved = removed.iterator();
    while ( iterRemoved.hasNext() )
    {
      final Element elem = (Element)iterRemoved.next();
      if (remove(elem, false))
      {
        questionableElems.add(elem);
      }
    }
    if (questionableElems.size() > 0)
    {
      UpdateMessage.fireChildrenRemoved(this, questionableElems);
    }
  }
  
  public String getShortLabel()
  {
    return DatabaseNavigatorResources.getString("STANDALONE_NAVIGATOR_LABEL");
  }
  
  public Icon getIcon()
  {
    return DatabaseConnectionStores.getInstance().getIcon( "IdeConnections" );
  }
  
  protected void openImpl() throws IOException
  {
    // mRoots is kept so closeImpl can detach the observer from the same roots it was attached to
    // here.
    mRoots = ConnectionStoresTreeNode.fetchRoots();
    List children = new ArrayList();
    Iterator iter = mRoots.iterator();
    while ( iter.hasNext() )
    {
      DatabaseTypeRoot root = (DatabaseTypeRoot) iter.next();
      root.attach(mObserver);
      Iterator iterKids = root.getChildren();
      while ( iterKids.hasNext() )
      {
        IConnectionNode child = (IConnectionNode) iterKids.next();
        // NOTE: we avoid adding our IConnectionNodes to their parent
        // containers in order to avoid a resource->model relationship
        children.add(child);
      }
    }
    // The following will cause each child to 'believe' that it's available
    // to appear within dissimilar model containers concurrently
    _children.addAll(children);
  }
  
  protected void closeImpl() throws IOException
  {
    // mRoots is cleared before detaching, so a second close finds null and detaches nothing.
    final List roots = mRoots;
    if (roots != null)
    {
      mRoots = null;
      Iterator iter = roots.iterator();
      while ( iter.hasNext() )
      {
        DatabaseTypeRoot root = (DatabaseTypeRoot)iter.next();
        root.detach(mObserver);
      }
    }
    _children.clear();
  }
  
  private List<DatabaseTypeRoot> mRoots;

}
// end of class GroupedConnections
