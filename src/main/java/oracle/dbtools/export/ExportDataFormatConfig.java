package oracle.dbtools.export;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.config.ICommonConfig;
import oracle.dbtools.raptor.ddl.DDLFormatConfig;

/**
 * The settings of the data part of an export: whether data is exported, in which format, and the
 * options of the formats. DefaultInitializer stores those that need a value other than false, 0 or
 * nothing.
 */
public interface ExportDataFormatConfig
{
  final class DefaultInitializer
  {
    private static final Map<String, Object> DEFAULTS = new LinkedHashMap<String, Object>();

    static
    {
      DEFAULTS.put("EXPORT_DATA_ENABLED", Boolean.TRUE); //$NON-NLS-1$
      DEFAULTS.put("EXPORT_DATA_FORMAT", "insert"); //$NON-NLS-1$ //$NON-NLS-2$
      for (String type : new String[] { "CSV", "DSV", "TSV", "TXT", "XLS", "XLSX" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
      {
        DEFAULTS.put("EXPORT_" + type + "_HEADER", Boolean.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
      }
      for (String type : new String[] { "CSV", "DSV", "CTL" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      {
        DEFAULTS.put("EXPORT_" + type + "_ENCLOSURES", Boolean.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
        DEFAULTS.put("EXPORT_" + type + "_ENCL_LEFT", "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        DEFAULTS.put("EXPORT_" + type + "_ENCL_RIGHT", "\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        DEFAULTS.put("EXPORT_" + type + "_ENCL_RIGHT_DOUBLE", Boolean.TRUE); //$NON-NLS-1$ //$NON-NLS-2$
      }
      DEFAULTS.put("EXPORT_DSV_DELIMITER", "|"); //$NON-NLS-1$ //$NON-NLS-2$
      DEFAULTS.put("EXPORT_CTL_DELIMITER", "|"); //$NON-NLS-1$ //$NON-NLS-2$
      DEFAULTS.put("EXPORT_TSV_DELIMITER", "TAB"); //$NON-NLS-1$ //$NON-NLS-2$
      DEFAULTS.put("EXPORT_SQL_COMMIT_ROWS", Integer.valueOf(100)); //$NON-NLS-1$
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
