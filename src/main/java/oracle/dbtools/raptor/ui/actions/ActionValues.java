package oracle.dbtools.raptor.ui.actions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The values of an action dialog: those of its main tab, answered by the lookup in _lookup, and
 * those of each additional tab, kept by tab name.
 *
 * @param <L> the dialog's lookup type
 */
public class ActionValues<L extends ActionValuesLookup>
{
  protected L _lookup;
  protected final Map<String, L> _tabLookupMap = new HashMap<String, L>();

  public String get(String name)
  {
    return _lookup.get(name);
  }

  public String get(String fieldName, String attrName)
  {
    return _lookup.get(fieldName, attrName);
  }

  public List<String> getList(String fieldName, String attrName)
  {
    return _lookup.getList(fieldName, attrName);
  }

  public Set<String> getNames()
  {
    return _lookup.getNames();
  }

  public Set<String> getListNames()
  {
    return _lookup.getListNames();
  }

  /**
   * @return the values of the additional tab of that name, or null
   */
  public L getTab(String name)
  {
    return _tabLookupMap.get(name);
  }
}
