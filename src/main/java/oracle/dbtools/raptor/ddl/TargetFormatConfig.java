package oracle.dbtools.raptor.ddl;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.config.ICommonConfig;

/**
 * The settings behind TargetFormat: where and how exports, diffs and deploys are saved.
 * DefaultInitializer stores those that need a value other than false, 0 or nothing.
 */
public interface TargetFormatConfig
{
  final class DefaultInitializer
  {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<String, Object>();

    static
    {
      String home = System.getProperty("user.home"); //$NON-NLS-1$
      DEFAULTS.put("EXPORTDIR", home); //$NON-NLS-1$
      DEFAULTS.put("DIFFDIR", home); //$NON-NLS-1$
      DEFAULTS.put("DEPLOYDIR", home); //$NON-NLS-1$
      DEFAULTS.put("CARTDIR", home); //$NON-NLS-1$
      DEFAULTS.put("EXPORT_ENCODING", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
      DEFAULTS.put("DIFF_ENCODING", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
      DEFAULTS.put("DEPLOY_ENCODING", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
      DEFAULTS.put("EXPORT_OPEN_TGT", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("DIFF_OPEN_TGT", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("EXPORT_GEN_SCRIPT", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("DIFF_GEN_SCRIPT", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("DEPLOY_GEN_SCRIPT", Boolean.TRUE); //$NON-NLS-1$
    }

    private DefaultInitializer()
    {
    }

    /**
     * Stores the default of each setting that holds no value yet.
     */
    public static void init()
    {
      DDLFormatConfig.DefaultInitializer.init(ICommonConfig.Storage.getInstance(), DEFAULTS);
    }
  }
}
