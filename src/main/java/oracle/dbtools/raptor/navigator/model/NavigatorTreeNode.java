package oracle.dbtools.raptor.navigator.model;

import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.util.Pair;
import oracle.ide.model.Displayable;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;
import oracle.ide.model.Observer;
import oracle.ide.model.Subject;
import oracle.ide.model.UpdateMessage;

/**
 * A node in the NavigatorTree. Each node holds one IDE element as its user object
 * and observes it for changes.
 */
public abstract class NavigatorTreeNode extends DefaultMutableTreeNode
  implements Displayable, Observer
{

  /**
   * Guards state changes together with the m_children swap in open and close; the close and
   * structure-change handlers take it too.
   */
  private final Object __lock__ = new Object();

  final Object getLock() { return __lock__; }

  /**
   * Collection of child nodes. Can be null when the node is closed.
   */
  List<NavigatorTreeNode> m_children;
  /**
   * Comparator used to sort child nodes.
   */
  private Comparator<NavigatorTreeNode> m_comp;

  /**
   * Orders children by short label using the default-locale collator.
   */
  private static class ElementComparator implements Comparator<NavigatorTreeNode>
  {
    protected Collator m_collator = Collator.getInstance();
    
    ElementComparator(int strength)
    {
      m_collator.setStrength(strength);
    }
    
    @Override
    public int compare(NavigatorTreeNode n1, NavigatorTreeNode n2)
    {
      String n1Short = n1.getShortLabel();
      String n2Short = n2.getShortLabel();
      return m_collator.compare(n1Short, n2Short);
    }
  }

  /**
   * TERTIARY orders by case differences too; SECONDARY ignores case but still distinguishes
   * accents.
   */
  protected static final Comparator<NavigatorTreeNode> CASE_SENSITIVE = new ElementComparator(Collator.TERTIARY);
  protected static final Comparator<NavigatorTreeNode> CASE_INSENSITIVE = new ElementComparator(Collator.SECONDARY);


  enum State {CLOSED, OPENING, OPEN}

  /**
   * Volatile so getState reads outside the lock see the latest transition.
   */
  private volatile State m_state = State.CLOSED;

  NavigatorTreeNode()
  {
    // Children are sorted by default; a null comparator allows index inserts and unsorted appends.
    m_comp = CASE_SENSITIVE;
  }

  /**
   * @return true if the children of this node are loaded asynchronously
   */
  abstract boolean isLoadingAsychronous();

  public final Element getElement()
  {
    return (Element)getUserObject();
  }

  @Override
  public final void setUserObject(Object obj)
  {
    // A non-Element argument throws ClassCastException.
    setData((Element)obj);
  }

  @Override
  public final Object getUserObject()
  {
    return super.getUserObject();
  }

  final void setData(Element elem)
  {
    // A same-reference element is a no-op, so the observer is not detached and reattached. Old
    // subject is detached first; attach comes last so updates arrive only after initialization. A
    // null elem throws at mayHaveChildren.
    if (getElement() != elem)
    {
      if (getElement() instanceof Subject)
      {
        ((Subject)getElement()).detach(this);
      }

      super.setUserObject(elem);
      initializeFromElement(elem);

      // When false, DefaultMutableTreeNode also calls removeAllChildren, which here clears
      // m_children.
      setAllowsChildren(elem.mayHaveChildren());

      if (elem instanceof Subject)
      {
        ((Subject)elem).attach(this);
      }
    }
  }


  /**
   * @return the owning tree or null
   */
  public final NavigatorTree getOwningNavigatorTree()
  {
    return m_owner;
  }

  final void setOwner(final NavigatorTree tree)
  {
    if (tree != m_owner)
    {
      m_owner = tree;
    }
  }

  /**
   * Null while the node is not in a tree; the update handlers then do nothing.
   */
  NavigatorTree m_owner;

  //============================================================================
  //
  // Initialization helpers
  //
  //============================================================================

  protected void initializeFromElement(Element elem)
  {
    // Give subclasses a chance to init off of the data.
  }

  //============================================================================
  //
  // State Helpers
  //
  //============================================================================

  final State getState()
  {
    return m_state;
  }

  final void open()
  {
       synchronized (__lock__) {
           // Only a CLOSED node opens; repeated calls do nothing. A node that may have children
           // stays OPENING with an empty list until setState moves it on.
           if (m_state != State.CLOSED)
               return;

           if (getAllowsChildren()) {
               m_state = State.OPENING;
               m_children = createChildList();
           } else {
               m_state = State.OPEN;
               // This list is immutable, so adding children to a leaf node throws
               // UnsupportedOperationException.
               m_children = Collections.emptyList();
           }
       }
  }

  /**
   * Takes no lock; used to move a node on from OPENING.
   */
  void setState(State state) { m_state = state; }

  final void close()
  {
    synchronized (__lock__)
    {
      if (m_state == State.CLOSED)
        return;

      // Cleared before cleanupOnClose, so subclasses see no child list there.
      m_children = null;
      cleanupOnClose();
      m_state = State.CLOSED;
    }
  }

  protected void cleanupOnClose() {}

  //============================================================================
  //
  // Children Management
  //
  //============================================================================

  /**
   * Used to create a collection for the node levels children.
   *
   * @return The collection used to track the child nodes.
   */
  protected List<NavigatorTreeNode> createChildList()
  {
    return new ArrayList<NavigatorTreeNode>();
  }

  /**
   * The element is cached before setParent, and the child observer keeps the cache key current
   * across renames.
   */
  protected void reparentNode(NavigatorTreeNode node)
  {
    cache(node);
    Element ie = node.getElement();
    if (ie instanceof Subject)
    {
      ((Subject)ie).attach(m_childObserver);
    }

    node.setParent(this);
  }

  /**
   * The argument is the child being detached. It is uncached while its element still gives the old
   * key.
   */
  protected void unparentNode(NavigatorTreeNode parent)
  {
    uncache(parent);
    Element ie = parent.getElement();
    if (ie instanceof Subject)
    {
      ((Subject)ie).detach(m_childObserver);
    }
    parent.setParent(null);
  }

  final protected void setComparator(Comparator<NavigatorTreeNode> comp)
  {
    m_comp = comp;
  }

  final protected Comparator<NavigatorTreeNode> getComparator()
  {
    return m_comp;
  }

  final public Iterator<NavigatorTreeNode> getChildNodes()
  {
    return getChildrenImpl().iterator();
  }

  /**
   * @return The task that loads the child elements, or null
   */
  @SuppressWarnings("unchecked")
  abstract protected RaptorTask<Collection<Element>> getLoadingTask();

  /**
   * The elements this node reports as its children.
   *
   * @return An iterator over the child elements
   */
  abstract protected Iterator<Element> loadChildrenImpl();

  /**
   * @return Returns the protocol of the element's URL or null
   */
  protected String getURLProtocol()
  {
    return getURLProtocol(getElement());
  }

  //============================================================================
  //
  // Update Hanlding
  //
  //============================================================================

  /**
   * A standard implementation for the IDE Observer interface. As this can be
   * called on an arbitrary thread, and the tree is only updated on the event
   * thread. This method tests to see if we are being invoked on the event thread
   * or not, and enqueues the processing to the event thread as necessary.
   *
   * @param subject   The source subject
   * @param msg       The update message
   */
  final public void update(final Object subject, final UpdateMessage msg)
  {
    // Observers may be notified on any thread but the tree changes only on the event thread. On
    // that thread the handler runs immediately; elsewhere it runs later, when the node's state may
    // differ.
    if (!SwingUtilities.isEventDispatchThread())
    {
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          updateImpl(subject, msg);
        }
      });
    }
    else
    {
      updateImpl(subject, msg);
    }
  }

  /**
   * The actual implementation of the IDE Observer. For the most part, rather than
   * override this method in all the cases for various messages, subclasses should
   * override the handle*() methods that update specific situations. Additionally,
   * remember this is called by the event thread only.
   *
   * @param subject  The source subject
   * @param msg      The update message
   */
  protected void updateImpl(Object subject, UpdateMessage msg)
  {
    int msgId = msg.getMessageID();
    
    // Renames and attribute changes only repaint the node; other message IDs not listed below are
    // ignored.
    if (msgId != UpdateMessage.OBJECT_RENAMED && msgId != UpdateMessage.ATTRIBUTE_CHANGED)
    {
      {
        if (msgId == UpdateMessage.CHILD_ADDED)
        {
          handleChildrenAdded(msg.getAddObjects());
        }
        else if (msgId == UpdateMessage.CHILD_REMOVED)
        {
          handleChildrenRemoved(msg.getRemoveObjects());
        }
        else if (msgId == UpdateMessage.STRUCTURE_CHANGED)
        {
          handleStructureChanged();
        }
        else if (msgId == UpdateMessage.OBJECT_CLOSED)
        {
          handleClose();
        }
      }
    }
    else
    {
       handleNodeChanged();
    }
  }
  
  /**
   * Handler for when the owning element closes. Typically this results in the node
   * collapsing in the tree.
   */
  protected void handleClose()
  {
    // Collapse node if the object is being closed.
    if (m_owner != null)
    {
      synchronized (getLock())
      {
        if (getState() != State.CLOSED)
        {
          m_owner.collapse(this, true);
        }
      }
    }
  }
  
  protected void handleStructureChanged()
  {
    synchronized (getLock())
    {
      // If the node is not closed, collapse it and then expand it again to pick up
      // the changes underneath it.
      if (m_owner != null && getState() != State.CLOSED)
      {
        // Collapsing then expanding discards the child list and reloads it.
        m_owner.collapse(this, true);
        m_owner.expand(this, false);
      }
    }
  }

  /**
   * Handler for update messages that specify <code>Element</code> attribute changes.
   * As <code>NavigatorTree</code> tracks <code>Element</code>'s short label, this results
   * in a tree update, which calls <code>nodeChanged()</code> to refresh the UI.
   *
   */
  protected void handleNodeChanged()
  {
    // Property (label) changes just update the specific tree node.
    if (m_owner != null)
    {
      m_owner.nodeChanged(this);
    }
  }
  
  /**
   * Handler for when a list of children are added underneath this node. This correlates
   * to the <code>UpdateMessage.CHILD_ADDED</code> message.
   *
   * @param children  The child elements that were added.
   */
  protected void handleChildrenAdded(Collection<Element> children)
  {
    if (m_owner != null)
    {
      m_owner.addChildrenToNode(this, children);
    }
  }

  /**
   * Handler for when a list of children are removed from underneath this node. This correlates
   * to the <code>UpdateMessage.CHILD_REMOVED</code> message.
   *
   * @param children  The child elements that were removed.
   */
  protected void handleChildrenRemoved(Collection<Element> children)
  {
    if (m_owner != null)
    {
      m_owner.removeChildrenFromNode(this, children);
    }
  }
  
  /**
   * Attached to each child's element in reparentNode and detached in unparentNode. Unlike update,
   * it runs on whatever thread notifies and handles only renames.
   */
  private Observer m_childObserver = new Observer()
  {
    @Override
    public void update(Object obj, UpdateMessage msg)
    {
      int msgId = msg.getMessageID();
      // The key may be the short label, so a renamed child must be re-keyed or lookup misses it.
      // This is a linear scan by element identity.
      if (msgId == UpdateMessage.OBJECT_RENAMED && obj instanceof Element)
      {
        //the cache key may depend on the name, so re-key the renamed child
        synchronized (m_cache)
        {
        Iterator<Map.Entry<Object, NavigatorTreeNode>> itr = m_cache.entrySet().iterator();
        while(itr.hasNext())
        {
          Map.Entry<Object, NavigatorTreeNode> e = itr.next();
          NavigatorTreeNode n = e.getValue();
          if (n.getElement() == obj)
          {
            // Removing through the map rather than the iterator is only valid because the loop
            // breaks at once; another itr.next() would throw ConcurrentModificationException.
            m_cache.remove(e.getKey());
            cache(n);
            break;
          }
        }
        }
      }
    }
  };
  
  //============================================================================
  //
  // Misc helpers
  //
  //============================================================================

  static protected String getURLProtocol(Element ie)
  {
    String protocol = null;
    if (ie instanceof Locatable)
    {
      URL url = ((Locatable)ie).getURL();
      if (url != null)
        protocol = url.getProtocol();
    }

    return protocol;
  }

  //============================================================================
  //
  // Displayable Implementation
  //
  //============================================================================

  @Override
  public Icon getIcon()
  {
    return getElement().getIcon();
  }

  public String getLongLabel()
  {
    return getElement().getLongLabel();
  }

  @Override
  public String getShortLabel()
  {
    return getElement().getShortLabel();
  }

  @Override
  public String getToolTipText()
  {
    return getElement().getToolTipText();
  }

//============================================================================
//
// Mutation
//
//============================================================================

/**
 * Inserts a node at the position indicated by the index value. Inserting by
 * index is not allowed when the children are sorted by a comparator.
 *
 * @param newChild the new child to insert
 * @param index    the index in the list of childern to begin the insertion
 * @throws IllegalStateException if the child list is sorted
 */
  public void insert(MutableTreeNode newChild, int index)
  {
    // Assertions only run with -ea. The range excludes size, so insert cannot append. Because the
    // default comparator is non-null, setComparator(null) is required first.
    assert newChild instanceof NavigatorTreeNode;
    assert m_children != null;
    assert (index >= 0 && index < m_children.size());
    if (m_comp == null)
    {
      reparentNode((NavigatorTreeNode)newChild);
      m_children.add(index, (NavigatorTreeNode)newChild);
    }
    else
    {
      throw new IllegalStateException("Cannot insert by index into sorted child list");
    }
  }

/**
 * Removes the child node at index <code>childIndex</code>, which must be in the
 * range { <code>0...getChildCount()-1</code> }.
 *
 * @param childIndex the index of the child to remove
 */
  public void remove(int childIndex)
  {
    assert m_children != null;
    assert (childIndex >= 0 && childIndex < m_children.size());
    NavigatorTreeNode node = m_children.remove(childIndex);
    if (node != null)
      unparentNode(node);
  }

/**
 * Removes <code>child</code> from this node's children. The resulting children
 * are shifted towards the beginning of the children collection. This
 * operation has no effect when the node is not a child.
 *  @param node  the node to remove
 */
  public void remove(MutableTreeNode node)
  {
    removeChild((NavigatorTreeNode)node);
  }

//============================================================================
//
// NavigatorTreeNode Mutattion
//
//============================================================================

  /**
   * Adds the node specified to receiver's collection of child nodes.
   *
   * @param node     The node being added
   * @return         The index of the node added, or -1 if the node was not added
   */
  protected int addChild(NavigatorTreeNode node)
  {
    // The node must be unparented. A closed node (null list) adds nothing and returns -1.
    assert node.getParent() == null;
    if (m_children == null)
      return -1;

    reparentNode(node);

    int position;
    Comparator<NavigatorTreeNode> comp = getComparator();
    List<NavigatorTreeNode> children = m_children;
    int childCount = children.size();
    if (comp != null && childCount != 0)
    {
      // We have to sort the inserted nodes, so we iterate over the current set to look for the
      // insertion point.

      position = childCount; // Base case is insertion at the end.
      final ListIterator<NavigatorTreeNode> iter = children.listIterator();
      while (iter.hasNext())
      {
        final NavigatorTreeNode iterNode = iter.next();
        // Strictly less, so a node whose label compares equal goes after the existing equal ones.
        // Example: children [A, C] and adding B gives position 1.
        if (comp.compare(node, iterNode) < 0)
        {
          // insert before, as its node 'preceeds' this one based on comparator
          position = iter.previousIndex();
          // previousIndex was read before stepping back, so it is iterNode's index; stepping back
          // makes add place the node in front of it.
          iter.previous();
          iter.add(node);
          break;
        }
      }

      // After an insert the list has grown by one and position is below childCount, so equality
      // holds only when no existing child compared greater.
      if (position == children.size())
      {
        // Never found a place to insert, so we just append it.
        children.add(node);
      }
    }
    else
    {
      // Either not sorting, or we have no children so we just insert it at the end.
      position = childCount;
      children.add(node);
    }

    return position;
  }

  /**
   * Sorts the caller's array in place. The returned indices are positions at the moment of each
   * insert, in ascending order, one per node actually added.
   */
  protected int[] addChildren(NavigatorTreeNode children[])
  {
    assert m_children instanceof ArrayList;
    if (m_children == null)
      return new int[0];

    Comparator<NavigatorTreeNode> comp = getComparator();
    List<NavigatorTreeNode> myChildren = m_children;
    int childCount = myChildren.size();
    int[] indices = new int[children.length];

    // Sort the incoming children so we have to iterate over the ordered set for each insertion.
    // By sorting the incoming set, we get the appropriate index ASAP for each insertion.
    if (comp != null && children.length > 1)
      Arrays.sort(children, comp);

    if (comp != null && childCount != 0)
    {
      // We have to sort the inserted nodes, so we iterate over the current set to look for the
      // insertion point. A new node whose element is already present is skipped.
      int child = 0;
      int idx = 0;
      int cl = children.length;

      final ListIterator<NavigatorTreeNode> iter = myChildren.listIterator();
      while (iter.hasNext() && child < cl)
      {
        final NavigatorTreeNode iterNode = iter.next();
        final NavigatorTreeNode newNode = children[child];

        // Matched by element identity, not by label: the new node gets no index and is not
        // reparented. It is only checked against the existing child at the merge position.
        if (newNode.getElement() == iterNode.getElement())
        {
          ++child;
        }
        else if (comp.compare(newNode, iterNode) < 0)
        {
          // insert before, as its node 'preceeds' this one based on comparator
          indices[idx++] = iter.previousIndex();
          iter.previous();

          reparentNode(newNode);
          // iter.add leaves the cursor after newNode, so the next next() returns iterNode again
          // and the following new node is compared with the same existing child. This single
          // forward pass works only because both lists are in comparator order.
          iter.add(newNode);
          ++child;
        }
      }

      // Catch out all the entries that didn't 'fit' inside the list, and thus get inserted at end.
      while (child < cl)
      {
        indices[idx++] = myChildren.size();
        reparentNode(children[child]);
        myChildren.add(children[child]);
        ++child;
      }

      // Now do some array reduction if we didn't insert every elements.
      if (idx < indices.length)
      {
        int[] oldIndices = indices;
        indices = new int[idx];
        System.arraycopy(oldIndices, 0, indices, 0, idx);
      }
    }
    else
    {
      // Either not sorting, or we have no children so we just insert it at the end.
      for (int b = 0; b < children.length; ++b)
      {
        reparentNode(children[b]);
        indices[b] = childCount++;
      }
      
      myChildren.addAll(Arrays.asList(children));
    }

    return indices;
  }

  protected int removeChild(NavigatorTreeNode child)
  {
    int index = -1;
    if (m_children == null)
      return index;

    index = m_children.indexOf(child);
    if (index >= 0)
    {
      unparentNode(child);
      m_children.remove(index);
    }

    return index;
  }

  @SuppressWarnings("unchecked")
  protected Pair<NavigatorTreeNode, Integer>[] removeChildren(NavigatorTreeNode children[])
  {
    List<NavigatorTreeNode> myChildren = m_children;
    int index = 0;
    int[] indices = new int[children.length];

    for (NavigatorTreeNode n : children)
    {
      int x = myChildren.indexOf(n);
      if (x >= 0)
        indices[index++] = x;
    }

    // Now do some array reduction if we didn't remove every node.
    if (index < indices.length)
    {
      int[] oldIndices = indices;
      indices = new int[index];
      System.arraycopy(oldIndices, 0, indices, 0, index);
    }

    Arrays.sort(indices);

    Pair<NavigatorTreeNode, Integer>[] removed = new Pair[indices.length];
    // Removes from the highest index down so earlier removals do not shift indices still to be
    // used. Example: indices [1, 3] remove 3 then 1, giving pairs (n1, 1), (n3, 3) in ascending
    // order with pre-removal positions.
    for (int b = indices.length - 1; b >= 0; --b)
    {
      NavigatorTreeNode node = myChildren.remove(indices[b]);
      unparentNode(node);
      removed[b] = new Pair<NavigatorTreeNode, Integer>(node, indices[b]);
    }

    return removed;
  }

  @Override
  public void removeAllChildren()
  {
    // Also reached from setAllowsChildren(false) in setData. Only the list is cleared.
    if (m_children != null && m_children.size() > 0)
      m_children.clear();

  }


  /**
   * Looks for the nearest node, starting at this node and going up through the
   * parents, whose element is of the incoming type.
   * This does not cache the result.
   * @param elementClass - element class to look for
   * @param inexact - false requires the exact class. true will
   * do more liberal assignable from look up
   * @return the matching node, or null if none
   */
  public NavigatorTreeNode findAncestorTreeNode(Class<? extends Element> elementClass, boolean inexact) {
    // Check if this node matches
    Element element = getElement();
    if (element != null) {
      Class thisClass = element.getClass();
      if (inexact) {
        if (elementClass.isAssignableFrom(thisClass))
          return this;
      } else {
        if (thisClass == elementClass)
          return this;
      }
    }
    // Search parents
    Object parent = getParent();
    if (parent != null) {
      // Every ancestor is assumed to be a NavigatorTreeNode; any other parent type throws
      // ClassCastException.
      return ((NavigatorTreeNode)parent).findAncestorTreeNode(elementClass, inexact);
    }
    return null;
  }

  public <T extends Element>  T findAncestorElement(Class<T> elementClass, boolean inexact) {
    NavigatorTreeNode ancestor = findAncestorTreeNode(elementClass, inexact);
    return ancestor!=null?(T)ancestor.getElement():null;
  }

  //============================================================================
  //
  // Cache Mechanism (to allow quick lookups of children)
  //
  //============================================================================

  /**
   * Quick lookup of child nodes.
   */
  private Map<Object, NavigatorTreeNode> m_cache =
    Collections.synchronizedMap(new HashMap<Object, NavigatorTreeNode>());

  protected void cache(NavigatorTreeNode node)
  {
    Element elem = node.getElement();
    m_cache.put(getKey(elem), node);
  }
  protected NavigatorTreeNode lookup(Element ie)
  {
    return m_cache.get(getKey(ie));
  }

  protected void uncache(NavigatorTreeNode node)
  {
    Element elem = node.getElement();
    m_cache.remove(getKey(elem));
  }

  /**
   * The URL string is used when the element is Locatable and has one, else the short label. Two
   * children with the same key share one cache slot, the later one winning.
   */
  protected Object getKey(Element ie)
  {
    Object key = null;
    if (ie instanceof Locatable)
    {
      URL url = ((Locatable)ie).getURL();
      if (url != null)
        key = url.toString();
    }

    if (key == null)
    {
      key = ie.getShortLabel();
    }

    return key;
  }

  /**
   * As NavigatorTree may have had subnodes removed, this method goes through the current
   * contents of the node, returning the set of subnodes that still exist.
   *
   * @param children  children to match
   *
   * @return  Array of nodes
   */
  NavigatorTreeNode[] findNodes(Collection<Element> children)
  {
    // Matches by element identity, in the order of the incoming collection; elements with no node
    // are omitted. It stops early once every element is found.
    List<NavigatorTreeNode> nodes = new ArrayList<NavigatorTreeNode>();
    List<NavigatorTreeNode> children2 = getChildrenImpl();
    if (children2.size() == 0)
      return nodes.toArray(new NavigatorTreeNode[0]);
    
    int size = children.size();
  outer:
    for (Element element : children)
    {
      for (NavigatorTreeNode child : children2)
      {
        if (child.getElement() == element)
        {
          nodes.add(child);
          if (size == nodes.size())
            break outer;
          break;
        }
      }
    }
    return nodes.toArray(new NavigatorTreeNode[0]);
  }

  List<NavigatorTreeNode> getChildrenImpl()
  {
    if (m_children == null)
      return Collections.<NavigatorTreeNode>emptyList();
    return m_children;
  }

  /**
   * @return <code>true</code> if this node does not allow children, as
   * reported by <code>getAllowsChildren()</code>.
   */
  final public boolean isLeaf()
  {
    // Leaf status follows allowsChildren, not child count, so an open node with no children still
    // shows as expandable.
    return !getAllowsChildren();
  }

  /**
   * Answers an <code>Enumeration</code> of the children of the receiver.
   *
   * @return an <code>Enumeration</code> of the receiver's children
   * @see javax.swing.tree.TreeNode#children
   */
  final public Enumeration children()
  {
    if (m_children == null)
    {
      return DefaultMutableTreeNode.EMPTY_ENUMERATION;
    }
    else
    {
      // A copy, so later changes to the child list do not affect the returned enumeration.
      return Collections.enumeration(new ArrayList<NavigatorTreeNode>(m_children));
    }
  }

  final public TreeNode getChildAt(int index)
  {
    // A closed node yields an empty list, so any index throws IndexOutOfBoundsException.
    return getChildrenImpl().get(index);
  }

  final public int getChildCount()
  {
    return (m_children != null) ? m_children.size() : 0;
  }

  final public int getIndex(TreeNode treeNode)
  {
    return getChildrenImpl().indexOf(treeNode);
  }

}
