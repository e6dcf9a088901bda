// Stand-in for the IDE host API (not rebuilt here): an extension's own settings objects, by extension id
// (texts among them are kept in client-<id>.xml of the settings folder).
package oracle.ide.config;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ide.Ide;

public class ClientSetting
{
  private static final Map<String, ClientSetting> s_settings = new ConcurrentHashMap<String, ClientSetting>();

  private final SettingsFile _file;
  private final Map<String, Object> _data = new ConcurrentHashMap<String, Object>();

  private ClientSetting(String id)
  {
    _file = new SettingsFile(new File(Ide.getUserSettingsDirectory(), "client-" + id + ".xml"));
    for (String key : _file.getProperties().keySet())
    {
      _data.put(key, _file.getProperties().getObject(key));
    }
  }

  public static ClientSetting findOrCreate(String id)
  {
    return s_settings.computeIfAbsent(id, ClientSetting::new);
  }

  public Object getData(String key)
  {
    return _data.get(key);
  }

  public void putData(String key, Object data)
  {
    _data.put(key, data);
    if (data instanceof String)
    {
      _file.getProperties().putString(key, (String) data);
      _file.save();
    }
  }
}
