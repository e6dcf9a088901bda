// Stand-in for the IDE host API (not rebuilt here): the IDE's own settings (environment options, key strokes,
// legacy data handed over by extensions), kept in ide-settings.xml of the settings folder.
package oracle.ide.config;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.ide.keyboard.KeyStrokeOptions;

public class IdeSettings
{
  private final SettingsFile _file;
  private final Map<String, Object> _data = new ConcurrentHashMap<String, Object>();
  private final KeyStrokeOptions _keyStrokes = new KeyStrokeOptions();
  private volatile boolean _askExit;

  private IdeSettings(File file)
  {
    _file = new SettingsFile(file);
    _data.put(EnvironOptions.KEY, new EnvironOptions(_file.getProperties().getOrCreateHashStructure(EnvironOptions.KEY)));
    _file.getProperties().markDirty(false);
  }

  public static IdeSettings load(File file)
  {
    return new IdeSettings(file);
  }

  /** The settings object of that key ("environment-options", or what was put as legacy data). */
  public Object getData(String key)
  {
    return _data.get(key);
  }

  /** Settings an extension keeps elsewhere, handed over to be found under the key. */
  public void putLegacyData(String key, Object data)
  {
    _data.put(key, data);
  }

  public KeyStrokeOptions getKeyStrokeOptions()
  {
    return _keyStrokes;
  }

  /** A change needs a restart: the user is told so when leaving. */
  public void setAskExit(boolean askExit)
  {
    _askExit = askExit;
  }

  public void save()
  {
    _file.save();
  }
}
