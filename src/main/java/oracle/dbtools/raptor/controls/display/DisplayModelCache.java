package oracle.dbtools.raptor.controls.display;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The displays read so far, by id, so that a display can be shared by reference (attribute
 * "sharedId") and found again, e.g. to drill from one report to another.
 */
public final class DisplayModelCache
{
  private static final Map<String, DisplayModel> s_models = new LinkedHashMap<String, DisplayModel>();

  private DisplayModelCache()
  {
  }

  public static synchronized DisplayModel getDisplayModel(String id)
  {
    return s_models.get(id);
  }

  /**
   * Keeps the display under its id; a display with the same id is replaced.
   */
  public static synchronized void putDisplayModel(DisplayModel model)
  {
    if (model != null && model.getID() != null)
    {
      s_models.put(model.getID(), model);
    }
  }

  /**
   * @return the ids of the cached displays, in the order they were first cached
   */
  public static synchronized ArrayList<String> getIds()
  {
    return new ArrayList<String>(s_models.keySet());
  }
}
