/*
 * Reads and writes settings by string key, as text or as booleans.
 */
package oracle.dbtools.common.config;

/**
 * Key/value storage of settings.
 */
public interface IStorage
{
  String getString(String key);

  void putString(String key, String value);

  Boolean getBoolean(String key);

  void putBoolean(String key, boolean value);
}
