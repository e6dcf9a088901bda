// Stand-in for the IDE host API (not rebuilt here): settings the user does not edit, kept in dtcache.xml of the settings folder.
package oracle.ide.config;

import java.io.File;

public class DTCache
{
  private final SettingsFile _file;

  private DTCache(File file)
  {
    _file = new SettingsFile(file);
  }

  public static DTCache load(File file)
  {
    return new DTCache(file);
  }

  public String getString(String key)
  {
    return _file.getProperties().getString(key);
  }

  public void putString(String key, String value)
  {
    _file.getProperties().putString(key, value);
  }

  public void save()
  {
    _file.save();
  }
}
