// Stand-in for the IDE host API (not rebuilt here): the drag and drop helpers, by the class of the object they serve.
package oracle.ide.util.dnd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DragDropManager
{
  private static final DragDropManager s_instance = new DragDropManager();

  private final Map<Class<?>, List<DragHelper>> _drag = new ConcurrentHashMap<Class<?>, List<DragHelper>>();
  private final Map<Class<?>, List<DropHelper>> _drop = new ConcurrentHashMap<Class<?>, List<DropHelper>>();

  public static DragDropManager getInstance()
  {
    return s_instance;
  }

  /** The helper serves objects that are instances of the class. */
  public void registerDragHelperForInstance(DragHelper helper, Class<?> type)
  {
    _drag.computeIfAbsent(type, t -> new CopyOnWriteArrayList<DragHelper>()).add(helper);
  }

  public void registerDropHelperForInstance(DropHelper helper, Class<?> type)
  {
    _drop.computeIfAbsent(type, t -> new CopyOnWriteArrayList<DropHelper>()).add(helper);
  }

  /** The drag helpers for the object. */
  public List<DragHelper> findDragHelpers(Object source)
  {
    List<DragHelper> all = new ArrayList<DragHelper>();
    for (Map.Entry<Class<?>, List<DragHelper>> e : _drag.entrySet())
    {
      if (e.getKey().isInstance(source))
      {
        all.addAll(e.getValue());
      }
    }
    return all;
  }

  /** The drop helpers for the target, the heaviest first. */
  public List<DropHelper> findDropHelpers(Object target)
  {
    List<DropHelper> all = new ArrayList<DropHelper>();
    for (Map.Entry<Class<?>, List<DropHelper>> e : _drop.entrySet())
    {
      if (e.getKey().isInstance(target))
      {
        all.addAll(e.getValue());
      }
    }
    all.sort((a, b) -> Float.compare(b.getWeight(), a.getWeight()));
    return all;
  }
}
