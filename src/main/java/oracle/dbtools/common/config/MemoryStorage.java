/*
 * Keeps settings as text in a concurrent map; booleans are written as "true"/"false" and parsed
 * back on read.
 */
package oracle.dbtools.common.config;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The storage used until the host sets a backing storage: plain values held in memory.
 */
class MemoryStorage implements IStorage, IEnvironmentConfig
{
  private final ConcurrentHashMap<String, String> m_values = new ConcurrentHashMap<String, String>();

  MemoryStorage()
  {
  }

  /**
   * Chainable fill; null values are skipped, as ConcurrentHashMap rejects them.
   */
  MemoryStorage put(String key, String value)
  {
    if (value != null)
    {
      m_values.put(key, value);
    }
    return this;
  }

  @Override
  public String getString(String key)
  {
    return m_values.get(key);
  }

  @Override
  public void putString(String key, String value)
  {
    // Null removes the key instead.
    if (value == null)
    {
      m_values.remove(key);
    }
    else
    {
      m_values.put(key, value);
    }
  }

  @Override
  public Boolean getBoolean(String key)
  {
    // An absent key or any text but "true" (any case) reads as FALSE, never null.
    return Boolean.valueOf(m_values.get(key));
  }

  @Override
  public void putBoolean(String key, boolean value)
  {
    m_values.put(key, Boolean.toString(value));
  }
}
