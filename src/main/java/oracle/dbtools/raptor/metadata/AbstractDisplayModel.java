package oracle.dbtools.raptor.metadata;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.scripting.Script;

/**
 * A report or viewer tab as its XML "display" declares it: how it shows (type, style), the
 * queries it may run (one per database version range), its child displays (master-detail), its
 * actions, and the scripts that write an editable display back.
 *
 * @param <M> the concrete display type
 * @param <A> the action type
 */
public abstract class AbstractDisplayModel<M extends AbstractDisplayModel<M, A>, A>
{
  /**
   * The connection the queries are chosen for.
   */
  protected Connection m_conn;

  private String m_id;
  private String m_name;
  private String m_description;
  private String m_toolTip;
  private boolean m_enable;
  private String m_type;
  private String m_style;
  private String m_drillClass;
  private String m_iconName;
  private Icon m_icon;
  private String m_path;
  private Object m_customValue;
  private ClassLoader m_cl;
  private Version m_dbVersion;
  private Map<String, String> m_extAttributes;
  private Map<String, String> m_extValues = new HashMap<String, String>();
  private List<Query> m_queries = new ArrayList<Query>();
  private final List<M> m_children = new ArrayList<M>();
  private final List<A> m_actions = new ArrayList<A>();
  private M m_parent;
  private Script m_insertScript;
  private Script m_updateScript;
  private Script m_deleteScript;

  public String getID()
  {
    return m_id;
  }

  public void setID(String id)
  {
    m_id = id;
  }

  public String getName()
  {
    return m_name;
  }

  public void setName(String name)
  {
    m_name = name;
  }

  public String getDescription()
  {
    return m_description;
  }

  public void setDescription(String description)
  {
    m_description = description;
  }

  public String getToolTip()
  {
    return m_toolTip;
  }

  public void setToolTip(String toolTip)
  {
    m_toolTip = toolTip;
  }

  public boolean getEnable()
  {
    return m_enable;
  }

  public void setEnable(boolean enable)
  {
    m_enable = enable;
  }

  /**
   * @return e.g. "horizontal" or "vertical" for a table
   */
  public String getType()
  {
    return m_type;
  }

  public void setType(String type)
  {
    m_type = type;
  }

  /**
   * @return the display style (Table, Code, Chart, ...) that DisplayRegistry maps to a display
   */
  public String getStyle()
  {
    return m_style;
  }

  public void setStyle(String style)
  {
    m_style = style;
  }

  public String getDrillClass()
  {
    return m_drillClass;
  }

  public void setDrillClass(String drillClass)
  {
    m_drillClass = drillClass;
  }

  public String getIconName()
  {
    return m_iconName;
  }

  public void setIconName(String iconName)
  {
    m_iconName = iconName;
  }

  public Icon getIcon()
  {
    return m_icon;
  }

  public void setIcon(Icon icon)
  {
    m_icon = icon;
  }

  /**
   * @return where the display sits in the report tree, ending with its name
   */
  public String getPath()
  {
    if (m_path != null)
    {
      return m_path;
    }
    String name = m_name != null ? m_name : "";
    return m_parent != null ? m_parent.getPath() + "/" + name : name;
  }

  public void setPath(String path)
  {
    m_path = path;
  }

  /**
   * @return an object a display keeps with its model (e.g. a chart's property manager)
   */
  public Object getCustomValue()
  {
    return m_customValue;
  }

  public void setCustomValue(Object customValue)
  {
    m_customValue = customValue;
  }

  /**
   * @return the class loader of the extension that declared the display
   */
  public ClassLoader getCl()
  {
    return m_cl;
  }

  public void setCl(ClassLoader cl)
  {
    m_cl = cl;
  }

  /**
   * @return the attributes of the XML element that the model does not know, or null
   */
  public Map<String, String> getExtAttributes()
  {
    return m_extAttributes;
  }

  public void setExtAttributes(Map<String, String> extAttributes)
  {
    m_extAttributes = extAttributes;
  }

  /**
   * @return the style-specific settings (the "CustomValues" element), or null
   */
  public Map<String, String> getExtValues()
  {
    return m_extValues;
  }

  public void setExtValues(Map<String, String> extValues)
  {
    m_extValues = extValues;
  }

  /**
   * @return the object types the display applies to (attribute "objectType", e.g. "TABLE" or
   *         "TABLE,VIEW"), or null for a display not tied to an object
   */
  public String getObjectType()
  {
    return m_extAttributes == null ? null : m_extAttributes.get("objectType");
  }

  /**
   * @return whether the display offers no refresh (attribute "norefresh")
   */
  public boolean isNoRefresh()
  {
    return m_extAttributes != null && Boolean.parseBoolean(m_extAttributes.get("norefresh"));
  }

  public List<Query> getQueries()
  {
    return m_queries;
  }

  public void setQueries(List<Query> queries)
  {
    m_queries = queries != null ? new ArrayList<Query>(queries) : new ArrayList<Query>();
  }

  public void addQuery(Query query)
  {
    m_queries.add(query);
  }

  /**
   * @return the bind values that the queries declare themselves, or null when there are none
   */
  public Map<String, Object> getQueriesBindMap()
  {
    Map<String, Object> binds = null;
    for (Query query : m_queries)
    {
      if (query.getBinds() == null)
      {
        continue;
      }
      for (Bind bind : query.getBinds())
      {
        if (bind.getValue() != null)
        {
          if (binds == null)
          {
            binds = new HashMap<String, Object>();
          }
          binds.put(bind.getName(), bind.getValue());
        }
      }
    }
    return binds;
  }

  public Version getDbVersion()
  {
    return m_dbVersion;
  }

  /**
   * Records the version of the database behind the connection; null forgets it.
   */
  public void setDbVersion(Connection conn)
  {
    m_dbVersion = conn != null ? RaptorVersionTracker.getDbVersion(conn) : null;
  }

  /**
   * Chooses the query for the database version of m_conn: the first whose version range holds
   * it. Without a known version, the first query.
   *
   * @param special whether a query bound to a version range is preferred to an unbounded one
   * @param systemctx whether only the version already recorded is used, so that the database is
   *          not asked (e.g. while another task holds the connection)
   * @param strict whether null is returned when no query fits, rather than the first query
   */
  protected Query getQuery(boolean special, boolean systemctx, boolean strict)
  {
    if (m_queries.isEmpty())
    {
      return null;
    }
    Version version = m_dbVersion;
    if (!systemctx && m_conn != null)
    {
      version = RaptorVersionTracker.getDbVersion(m_conn);
    }
    if (version == null)
    {
      return strict ? null : m_queries.get(0);
    }
    Query found = null;
    for (Query query : m_queries)
    {
      Version min = query.getMinversion();
      Version max = query.getMaxversion();
      if ((min == null || min.compareTo(version) <= 0) && (max == null || max.compareTo(version) >= 0))
      {
        if (!special || min != null || max != null)
        {
          return query;
        }
        if (found == null)
        {
          found = query;
        }
      }
    }
    if (found != null)
    {
      return found;
    }
    return strict ? null : m_queries.get(0);
  }

  public List<M> getChildren()
  {
    return m_children;
  }

  public boolean hasChildren()
  {
    return !m_children.isEmpty();
  }

  @SuppressWarnings("unchecked")
  public void addChild(M child)
  {
    m_children.add(child);
    ((AbstractDisplayModel<M, A>) child).m_parent = (M) this;
  }

  /**
   * @return the master display, or null for a top-level display
   */
  public M getParent()
  {
    return m_parent;
  }

  public List<A> getActions()
  {
    return m_actions;
  }

  public void addAction(A action)
  {
    m_actions.add(action);
  }

  public Script getInsertScript()
  {
    return m_insertScript;
  }

  public void setInsertScript(Script script)
  {
    m_insertScript = script;
  }

  public Script getUpdateScript()
  {
    return m_updateScript;
  }

  public void setUpdateScript(Script script)
  {
    m_updateScript = script;
  }

  public Script getDeleteScript()
  {
    return m_deleteScript;
  }

  public void setDeleteScript(Script script)
  {
    m_deleteScript = script;
  }

  /**
   * @return whether the display's rows can be written back
   */
  public boolean isChangeable()
  {
    return m_insertScript != null || m_updateScript != null || m_deleteScript != null;
  }
}
