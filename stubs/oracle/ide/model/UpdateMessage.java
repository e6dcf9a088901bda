// Stand-in for the IDE host API (not rebuilt here): what changed in a Subject (message id, added/removed/modified objects);
// the fire methods send one to the subject's observers.
package oracle.ide.model;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateMessage
{
  public static final int OBJECT_OPENED = 1;
  public static final int OBJECT_CLOSED = 2;
  public static final int OBJECT_RENAMED = 3;
  public static final int OBJECT_RELOADED = 4;
  public static final int CHILD_ADDED = 5;
  public static final int CHILD_REMOVED = 6;
  public static final int STRUCTURE_CHANGED = 7;
  public static final int CONTENT_MODIFIED = 8;
  public static final int ATTRIBUTE_CHANGED = 9;
  public static final int PROPERTY_SET = 10;

  private static final Map<String, Integer> s_ids = new HashMap<String, Integer>();
  private static int s_nextId = 1000;

  private final int _id;
  private final Object _source;
  private final List _added = new ArrayList();
  private final List _removed = new ArrayList();
  private final List _modified = new ArrayList();

  public UpdateMessage(int messageId, Object source)
  {
    _id = messageId;
    _source = source;
  }

  /** The id for the name, the same on each call. */
  public static synchronized int newMessageID(String name)
  {
    Integer id = s_ids.get(name);
    if (id == null)
    {
      id = s_nextId++;
      s_ids.put(name, id);
    }
    return id;
  }

  public int getMessageID()
  {
    return _id;
  }

  public Object getSource()
  {
    return _source;
  }

  public List getAddObjects()
  {
    return _added;
  }

  public List getRemoveObjects()
  {
    return _removed;
  }

  public List getModifyObjects()
  {
    return _modified;
  }

  private static void fire(Subject subject, int id, List<?> added, List<?> removed, List<?> modified)
  {
    if (subject == null)
    {
      return;
    }
    UpdateMessage msg = new UpdateMessage(id, subject);
    msg._added.addAll(added);
    msg._removed.addAll(removed);
    msg._modified.addAll(modified);
    subject.notifyObservers(subject, msg);
  }

  public static void fireObjectOpened(Subject subject)
  {
    fire(subject, OBJECT_OPENED, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
  }

  public static void fireObjectClosed(Subject subject)
  {
    fire(subject, OBJECT_CLOSED, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
  }

  public static void fireObjectRenamed(Subject subject)
  {
    fire(subject, OBJECT_RENAMED, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
  }

  public static void fireStructureChanged(Subject subject)
  {
    fire(subject, STRUCTURE_CHANGED, Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
  }

  public static void fireStructureChanged(Subject subject, List<? extends Element> changed)
  {
    fire(subject, STRUCTURE_CHANGED, Collections.emptyList(), Collections.emptyList(), changed);
  }

  public static void fireChildAdded(Subject subject, Element child)
  {
    fireChildrenAdded(subject, Collections.singletonList(child));
  }

  public static void fireChildrenAdded(Subject subject, List<? extends Element> children)
  {
    fire(subject, CHILD_ADDED, children, Collections.emptyList(), Collections.emptyList());
  }

  public static void fireChildRemoved(Subject subject, Element child)
  {
    fireChildrenRemoved(subject, Collections.singletonList(child));
  }

  public static void fireChildrenRemoved(Subject subject, List<? extends Element> children)
  {
    fire(subject, CHILD_REMOVED, Collections.emptyList(), children, Collections.emptyList());
  }

  /** The changed properties go out as the modified objects of a PROPERTY_SET message. */
  public static void firePropertiesChanged(Subject subject, PropertyChangeEvent[] changes, Object data)
  {
    fire(subject, PROPERTY_SET, Collections.emptyList(), Collections.emptyList(),
         changes != null ? Arrays.asList(changes) : Collections.emptyList());
  }
}
