/*
 * Schema node instance that carries a filter on schema names. Filters live in a static map keyed
 * by a schema key, so instances with the same key see the same filter. The first lookup of a key
 * loads the filter from the FilterCache in preferences, and every change is written to both the
 * map and the cache. promptForSchemaFilter edits the filter in a dialog, on the single "NAME"
 * attribute.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.filter.FilterResources;
import oracle.dbtools.raptor.navigator.filter.SchemaFilterPanel;
import oracle.dbtools.raptor.query.QueryParameter;
import oracle.ide.Ide;
import oracle.ide.config.Preferences;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.util.Namespace;

class XmlSchemaInstance extends XmlTypeOwnerInstance implements DBSchemaInstance {

  /**
   * Shared attribute descriptor named "NAME", used both for new filters and when restoring saved
   * ones; its XML form is null.
   */
  static private final class NameParam extends QueryParameter {
    static private final NameParam INSTANCE = new NameParam();
   
    static {
      INSTANCE.setName("NAME");
      INSTANCE.setPrompt(FilterResources.getString("SCHEMA_FILTER_NAME_ATTRIBUTE_LABEL"));
    }
    public NameParam() {
    }
    
    public String toXML(int apiVer) {
      return null;
    }
  }
  
  XmlSchemaInstance(XmlObjectFactory factory, XmlSchemaImpl schema) {
    super(factory, schema);
  }
  
  /**
   * Starts from the current filter, or from a fresh one on NAME. The panel works on the
   * namespace's "Attribute" entry. Only a confirmed dialog stores that entry as the filter and
   * returns true; a cancel leaves the filter unchanged. The dialog is disposed in both cases.
   */
  public boolean promptForSchemaFilter() {
    boolean changed = false;
    QueryAttributeInstance inst = getSchemaFilter();
    if (inst == null) {
      inst = new QueryAttributeInstance(NameParam.INSTANCE);
    }
    SchemaFilterPanel pnl = new SchemaFilterPanel();
    Namespace ns = new Namespace();
    ns.put("Attribute", inst);
    ns.put("Details", getObjectFactory().getConnectionTypeDescriptor().getImpl().getFilterDetails());
    String title = FilterResources.getString("SCHEMA_FILTER_TITLE");
    pnl.setHelpID("f1_navfilters_html");
    TDialogLauncher tdl = new TDialogLauncher(Ide.getMainWindow(), title, pnl, ns);
    tdl.setPackDialog(true);
    tdl.initDialog().setInitialFocus(pnl.getInitialFocusComponent());
    if (tdl.showDialog()) {
      setSchemaFilter((QueryAttributeInstance) ns.find("Attribute"));
      changed = true;
    }
    tdl.dispose();
    return changed;
  }
    
  public void clearFilter() {
    setSchemaFilter(null);
  }
 
  /**
   * Wrapping lets a stored null filter be told apart from a key never looked up. A key with no
   * saved filter is therefore read from preferences only once.
   */
  private static Map<String, FilterWrapper> s_filterMap = new HashMap<String, FilterWrapper>();
  private static class FilterWrapper {
    private QueryAttributeInstance m_filter;
    
    private FilterWrapper(QueryAttributeInstance filter) {
      m_filter = filter;
    }
  }
  
  static QueryAttributeInstance getSchemaFilter(String key) {
    FilterWrapper wrapper = s_filterMap.get(key);
    if (wrapper == null) {
      QueryAttributeInstance filter = loadFilter(key);
      wrapper = new FilterWrapper(filter);
      s_filterMap.put(key, wrapper);
    }
    return wrapper.m_filter;
  }
  
  QueryAttributeInstance getSchemaFilter() {
    return getSchemaFilter(getKey());
  }
  
  void setSchemaFilter(QueryAttributeInstance inst) {
    s_filterMap.put(getKey(), new FilterWrapper(inst));
    persistFilter(inst);
  }

  public boolean isSchemaFiltered() {
    return getSchemaFilter(getKey()) != null;
  }
  
  /**
   * A null filter is saved as an empty argument list. Otherwise one map records the attribute
   * name, the predicate name, the values and the case flag as a string.
   */
  private void persistFilter(QueryAttributeInstance inst) {
    List<Map<String, Object>> props = null;
    if (inst != null) {
      Map<String, Object> map = new HashMap<String, Object>();
      map.put("ARG_NAME", inst.getAttribute().getName());
      map.put("ARG_PRED", inst.getPredicate().name());
      map.put("ARG_VALS", inst.getValues());
      map.put("ARG_CASE", Boolean.toString(inst.isCaseSensitive()));
      props = Collections.singletonList(map);
    } else {
      props = Collections.emptyList();
    }
    FilterCache cache = FilterCache.getInstance(Preferences.getPreferences());
    cache.setFilterArguments(getKey(), props);
  }
  
  @SuppressWarnings("unchecked")
  private static QueryAttributeInstance loadFilter(String key) {
    FilterCache cache = FilterCache.getInstance(Preferences.getPreferences());
    List<Map<String, Object>> props = cache.getFilterArguments(key);
    if (props != null && props.size() > 0) {
      Map<String, ? extends Object> map = props.get(0);
      if ("NAME".equals((String) map.get("ARG_NAME"))) {
        return new QueryAttributeInstance(NameParam.INSTANCE
                , Predicate.valueOf((String) map.get("ARG_PRED"))
                , (String []) map.get("ARG_VALS")
                , Boolean.valueOf((String) map.get("ARG_CASE"))
                );
      }
    }
    return null;
  }

  private String m_key;

  /**
   * Computed on the first call and cached, so every later call returns that same key.
   */
  protected String getKey() {
    if (m_key == null) {
      m_key = AbstractFilterableItemInstance.createSchemaKey(this);
    }
    return m_key;
  }
}
