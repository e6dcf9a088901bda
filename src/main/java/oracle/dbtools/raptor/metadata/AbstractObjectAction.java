package oracle.dbtools.raptor.metadata;

import java.util.ArrayList;
import java.util.List;

import javax.ide.util.MetaResource;

import oracle.dbtools.common.utils.Version;

/**
 * An object action as its XML "item" declares it: the menu entry (title, type, weight, icon), the
 * prompts, the SQL or script it runs and the confirmation it shows, the database versions and
 * features it needs, and how the navigator follows it (reload, reload parent, remove).
 *
 * @param <P> the prompt type
 */
public abstract class AbstractObjectAction<P extends AbstractObjectActionPrompt>
{
  /** Selection modes: the action applies to one selected object, to several, or to both. */
  public static final int SINGLE_SELECTION = 1;
  public static final int MULTI_SELECTION = 2;

  private String m_title;
  private String m_type;
  private String m_connType;
  private String m_commandName;
  private int m_id;
  private float m_weight;
  private float m_section;
  private MetaResource m_iconRef;
  private Version m_minVersion;
  private Version m_maxVersion;
  private String[] m_reqFeatures;
  private boolean m_reload;
  private boolean m_reloadParent;
  private boolean m_removeFromParent;
  private boolean m_sqlDevOnly;
  private boolean m_toolbar;
  private boolean m_connectionRequired = true;
  private int m_selectionMode = SINGLE_SELECTION;
  private String m_classArgs;
  private List<P> m_prompts = new ArrayList<P>();
  private String m_sql;
  private String m_sqlType;
  private String m_script;
  private String m_scriptLanguage;
  private String m_help;
  private String m_confirmTitle;
  private String m_confirm;
  private String m_confirmSql;

  public String getTitle()
  {
    return m_title;
  }

  public void setTitle(String title)
  {
    m_title = title;
  }

  /**
   * @return whether the action renames its object (its title is "Rename...")
   */
  public boolean isRenameAction()
  {
    return m_title != null && m_title.replace("&", "").startsWith("Rename");
  }

  /**
   * @return the object type the action applies to (e.g. TABLE)
   */
  public String getType()
  {
    return m_type;
  }

  public void setType(String type)
  {
    m_type = type;
  }

  public String getConnType()
  {
    return m_connType;
  }

  public void setConnType(String connType)
  {
    m_connType = connType;
  }

  /**
   * @return the IDE command name the action is registered under, or null for a generated one
   */
  public String getCommandName()
  {
    return m_commandName;
  }

  public void setCommandName(String commandName)
  {
    m_commandName = commandName;
  }

  public int getId()
  {
    return m_id;
  }

  public void setId(int id)
  {
    m_id = id;
  }

  public float getWeight()
  {
    return m_weight;
  }

  public void setWeight(float weight)
  {
    m_weight = weight;
  }

  public float getSection()
  {
    return m_section;
  }

  public void setSection(float section)
  {
    m_section = section;
  }

  public MetaResource getIconRef()
  {
    return m_iconRef;
  }

  public void setIconRef(MetaResource iconRef)
  {
    m_iconRef = iconRef;
  }

  public Version getMinVersion()
  {
    return m_minVersion;
  }

  public void setMinVersion(Version minVersion)
  {
    m_minVersion = minVersion;
  }

  public Version getMaxVersion()
  {
    return m_maxVersion;
  }

  public void setMaxVersion(Version maxVersion)
  {
    m_maxVersion = maxVersion;
  }

  /**
   * @return the database features the action needs, or null
   */
  public String[] getReqFeatures()
  {
    return m_reqFeatures;
  }

  public void setReqFeatures(String[] reqFeatures)
  {
    m_reqFeatures = reqFeatures;
  }

  /**
   * @return whether the object's node reloads after the action
   */
  public boolean getReload()
  {
    return m_reload;
  }

  public void setReload(boolean reload)
  {
    m_reload = reload;
  }

  public boolean getReloadParent()
  {
    return m_reloadParent;
  }

  public void setReloadParent(boolean reloadParent)
  {
    m_reloadParent = reloadParent;
  }

  public boolean isRemoveFromParent()
  {
    return m_removeFromParent;
  }

  public void setRemoveFromParent(boolean removeFromParent)
  {
    m_removeFromParent = removeFromParent;
  }

  public boolean isSqlDevOnly()
  {
    return m_sqlDevOnly;
  }

  public void setSqlDevOnly(boolean sqlDevOnly)
  {
    m_sqlDevOnly = sqlDevOnly;
  }

  /**
   * @return whether the action also shows on a report's toolbar
   */
  public boolean isToolbar()
  {
    return m_toolbar;
  }

  public void setToolbar(boolean toolbar)
  {
    m_toolbar = toolbar;
  }

  public boolean isConnectionRequired()
  {
    return m_connectionRequired;
  }

  public void setConnectionRequired(boolean connectionRequired)
  {
    m_connectionRequired = connectionRequired;
  }

  /**
   * @return 1 for a single selected object, 2 for several, 3 for both
   */
  public int getSelectionMode()
  {
    return m_selectionMode;
  }

  public void setSelectionMode(int selectionMode)
  {
    m_selectionMode = selectionMode;
  }

  /**
   * @param mode 1 for one selected object, 2 for several
   */
  public boolean isSelectable(int mode)
  {
    return (m_selectionMode & mode) != 0;
  }

  /**
   * @return the arguments handed to the action's class
   */
  public String getClassArgs()
  {
    return m_classArgs;
  }

  public void setClassArgs(String classArgs)
  {
    m_classArgs = classArgs;
  }

  public List<P> getPrompts()
  {
    return m_prompts;
  }

  public void setPrompts(List<P> prompts)
  {
    m_prompts = prompts != null ? prompts : new ArrayList<P>();
  }

  /**
   * @return the defaults of the prompts, in prompt order (null where a prompt has none)
   */
  public List<String> getDefaults()
  {
    List<String> defaults = new ArrayList<String>();
    for (P prompt : m_prompts)
    {
      defaults.add(prompt.getDefault());
    }
    return defaults;
  }

  public String getSql()
  {
    return m_sql;
  }

  public void setSql(String sql)
  {
    m_sql = sql;
  }

  /**
   * @return how the SQL runs: "script" runs it as a script, otherwise as one statement
   */
  public String getSqlType()
  {
    return m_sqlType;
  }

  public void setSqlType(String sqlType)
  {
    m_sqlType = sqlType;
  }

  public String getScript()
  {
    return m_script;
  }

  public void setScript(String script)
  {
    m_script = script;
  }

  /**
   * @return whether the action runs a script (in a JSR-223 language) instead of SQL
   */
  public boolean isScript()
  {
    return m_script != null && m_script.trim().length() > 0;
  }

  public String getScriptLanguage()
  {
    return m_scriptLanguage;
  }

  public void setScriptLanguage(String scriptLanguage)
  {
    m_scriptLanguage = scriptLanguage;
  }

  public String getHelp()
  {
    return m_help;
  }

  public void setHelp(String help)
  {
    m_help = help;
  }

  public String getConfirmTitle()
  {
    return m_confirmTitle;
  }

  public void setConfirmTitle(String confirmTitle)
  {
    m_confirmTitle = confirmTitle;
  }

  /**
   * @return the confirmation message; it may hold #NAME# substitutions and :n prompt binds
   */
  public String getConfirm()
  {
    return m_confirm;
  }

  public void setConfirm(String confirm)
  {
    m_confirm = confirm;
  }

  /**
   * @return a query whose result fills the confirmation message, or null
   */
  public String getConfirmSql()
  {
    return m_confirmSql;
  }

  public void setConfirmSql(String confirmSql)
  {
    m_confirmSql = confirmSql;
  }
}
