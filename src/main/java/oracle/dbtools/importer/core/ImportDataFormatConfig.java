package oracle.dbtools.importer.core;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.raptor.ddl.DDLFormatConfig;

/**
 * The settings of the data import: batch size, preview and load limits, load methods, generated
 * file locations. DefaultInitializer stores those that need a value other than false, 0 or
 * nothing.
 */
public interface ImportDataFormatConfig
{
  final class DefaultInitializer
  {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<String, Object>();

    static
    {
      String home = System.getProperty("user.home"); //$NON-NLS-1$
      DEFAULTS.put("IMPORTDIR", home); //$NON-NLS-1$
      DEFAULTS.put("IMPORT_INSERT_BATCH_SIZE", Integer.valueOf(50)); //$NON-NLS-1$
      DEFAULTS.put("IMPORT_PREVIEW_LIMIT", Integer.valueOf(100)); //$NON-NLS-1$
      DEFAULTS.put("IMPORT_USE_PREVIEW_LIMIT", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("IMPORT_MAX_LENGTH", Integer.valueOf(4000)); //$NON-NLS-1$
      DEFAULTS.put("IMPORT_ORA_STAGE_SUFFIX", "_STAGE"); //$NON-NLS-1$ //$NON-NLS-2$
      DEFAULTS.put("IMPORT_ORA_STAGE_DROP", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("IMP_ENCODING", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
      for (String type : new String[] { "CSV", "DLM" }) //$NON-NLS-1$ //$NON-NLS-2$
      {
        DEFAULTS.put("IMPORT_" + type + "_HEADER", Boolean.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
        DEFAULTS.put("IMPORT_" + type + "_ENCL_LEFT", "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        DEFAULTS.put("IMPORT_" + type + "_ENCL_RIGHT", "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        DEFAULTS.put("IMPORT_" + type + "_ENCL_RIGHT_DOUBLE", Boolean.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
      }
      DEFAULTS.put("IMPORT_XLS_HEADER", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("IMPORT_TXT_HEADER", Boolean.TRUE); //$NON-NLS-1$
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
