package oracle.dbtools.raptor.ddl;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.common.config.IStorage;

/**
 * The settings behind DDLFormat (keys DDL_*, EXPORT_DROP.., DIFF_*, DEPLOY_DDL_*). A setting read
 * but never stored reads as false, so DefaultInitializer stores the options that are on by default.
 */
public interface DDLFormatConfig
{
  final class DefaultInitializer
  {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<String, Object>();

    static
    {
      for (String key : new String[] { "EXPORT_DDL_ENABLED", "DDL_TERMINATOR", "DDL_PRETTY", "DDL_BYTE", "DDL_FORCE", "DDL_SCHEMA", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        "DDL_PARTITIONING", "DDL_TABLESPACE", "DIFF_GEN_SCHEMA", "DIFF_GEN_CONSTRAINT", "DIFF_GEN_CONSTRAINT_INDEXES", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "DIFF_GEN_REF_CONSTRAINTS", "DIFF_GEN_PASS_VALUE", "DIFF_GEN_SQL_TERM", "DIFF_IGN_PHYSICAL", "DIFF_IGN_SCHEMA", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "DIFF_IGN_SEGMENTS", "DIFF_IGN_STORAGE", "DIFF_IGN_TBL_COL_POS", "DIFF_IGN_TABLESPACE", "DIFF_LOG_COMPARE", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "DEPLOY_DDL_TERMINATOR", "DEPLOY_DDL_PRETTY", "DEPLOY_DDL_BYTE", "DEPLOY_DDL_FORCE", "DEPLOY_DDL_SCHEMA", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
        "DEPLOY_EXPORT_CONSTS", "DEPLOY_EXPORT_REF_CONSTS", "DEPLOY_EXPORT_TRIGGERS" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      {
        DEFAULTS.put(key, Boolean.TRUE);
      }
      DEFAULTS.put("DDL_VERSION", DDLFormat.COMPATIBLE); //$NON-NLS-1$
      DEFAULTS.put("DEPLOY_DDL_VERSION", DDLFormat.COMPATIBLE); //$NON-NLS-1$
    }

    private DefaultInitializer()
    {
    }

    /**
     * Stores the default of each setting that holds no value yet.
     */
    public static void init()
    {
      init(ICommonConfig.Storage.getInstance(), DEFAULTS);
    }

    public static void init(IStorage storage, Map<String, Object> defaults)
    {
      for (Map.Entry<String, Object> e : defaults.entrySet())
      {
        if (storage.getString(e.getKey()) != null)
        {
          continue;
        }
        Object v = e.getValue();
        if (v instanceof Boolean)
        {
          storage.putBoolean(e.getKey(), (Boolean) v);
        }
        else if (v instanceof Integer && storage instanceof oracle.dbtools.raptor.utils.IConfig)
        {
          ((oracle.dbtools.raptor.utils.IConfig) storage).putInt(e.getKey(), (Integer) v);
        }
        else
        {
          storage.putString(e.getKey(), String.valueOf(v));
        }
      }
    }
  }
}
