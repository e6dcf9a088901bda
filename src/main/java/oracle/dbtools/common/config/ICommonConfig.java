package oracle.dbtools.common.config;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The settings shared by the tools (DDL, export, import, formatting), kept by the host's
 * preferences. The host sets the backing storage at start-up; until then the values live in
 * memory.
 */
public interface ICommonConfig extends oracle.dbtools.raptor.utils.IConfig
{
  /**
   * Defaults of the shared settings, used where a setting was never stored.
   */
  Map<String, Object> Defaults = Collections.unmodifiableMap(new HashMap<String, Object>()
  {
    {
      put("DEFAULTPATH", System.getProperty("user.home"));
    }
  });

  /**
   * Holder of the current storage.
   */
  final class Storage
  {
    private static volatile IStorage s_instance = new MemoryStorage();

    private Storage()
    {
    }

    public static IStorage getInstance()
    {
      return s_instance;
    }

    public static void setBackingStorage(IStorage storage)
    {
      if (storage != null)
      {
        s_instance = storage;
      }
    }
  }
}
