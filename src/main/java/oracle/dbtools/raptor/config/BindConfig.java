package oracle.dbtools.raptor.config;

import java.util.ArrayList;
import java.util.List;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

/**
 * The bind variable values last entered, kept in the preferences under "BindConfig" so that the
 * bind dialog offers them again. A value of null stands for SQL NULL.
 */
public class BindConfig extends HashStructureAdapter
{
  public static final String KEY = "BindConfig";

  private BindConfig(HashStructure hash)
  {
    super(hash);
  }

  public static BindConfig getInstance(PropertyStorage storage)
  {
    return new BindConfig(findOrCreate(storage, KEY));
  }

  public static BindConfig getInstance()
  {
    return getInstance(Preferences.getPreferences());
  }

  /**
   * @return the stored value of the bind, or null
   */
  public String getString(String name)
  {
    return _hash.getString(name, null);
  }

  public void setString(String name, String value)
  {
    _hash.putString(name, value);
  }

  /**
   * Forgets every stored bind value.
   */
  public void clearBinds()
  {
    List<String> keys = new ArrayList<String>(_hash.keySet());
    for (String key : keys)
    {
      _hash.remove(key);
    }
  }
}
