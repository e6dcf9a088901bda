package oracle.dbtools.common.config;

import java.nio.charset.Charset;

/**
 * The environment the tools run in: ENV_ENCODING, ENV_LINE_TERMINATOR, ENV_GUI, ENV_USER_DIR,
 * ENV_USER_TEMP_DIR. The host sets its own implementation at start-up; until then (and in
 * command-line runs) the values of the Java platform are used.
 */
public interface IEnvironmentConfig
{
  String getString(String key);

  /**
   * Holder of the current environment.
   */
  final class Storage
  {
    private static volatile IEnvironmentConfig s_instance = new MemoryStorage()
        .put("ENV_ENCODING", Charset.defaultCharset().name())
        .put("ENV_LINE_TERMINATOR", System.lineSeparator())
        .put("ENV_GUI", Boolean.FALSE.toString())
        .put("ENV_USER_DIR", oracle.dbtools.util.Resource.RAPTOR_USER.getPath())
        .put("ENV_USER_TEMP_DIR", oracle.dbtools.util.Resource.RAPTOR_USER_TEMP.getPath());

    private Storage()
    {
    }

    public static IEnvironmentConfig getInstance()
    {
      return s_instance;
    }

    public static void setBackingStorage(IEnvironmentConfig storage)
    {
      if (storage != null)
      {
        s_instance = storage;
      }
    }
  }
}
