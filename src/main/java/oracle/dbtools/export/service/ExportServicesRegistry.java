package oracle.dbtools.export.service;

import java.util.EnumMap;
import java.util.Map;

/**
 * The export service registered for each kind of export; a kind without one is run by the
 * launcher itself.
 */
public final class ExportServicesRegistry
{
  private static final Map<ExportServiceType, ExportService> s_services = new EnumMap<ExportServiceType, ExportService>(ExportServiceType.class);

  private ExportServicesRegistry()
  {
  }

  public static synchronized void registerService(ExportServiceType type, ExportService service)
  {
    s_services.put(type, service);
  }

  public static synchronized ExportService getService(ExportServiceType type)
  {
    return s_services.get(type);
  }
}
