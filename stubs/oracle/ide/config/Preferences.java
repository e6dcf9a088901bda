// Stand-in for the IDE host API (not rebuilt here): the user's preferences, kept in preferences.xml of the settings folder.
package oracle.ide.config;

import java.io.File;

import oracle.ide.Ide;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.data.StructureChangeListener;

/**
 * One shared instance made on first call; save logs a write failure instead of throwing it.
 */
public class Preferences implements PropertyStorage
{
  private static Preferences s_instance;

  private final SettingsFile _file;

  private Preferences(File file)
  {
    _file = new SettingsFile(file);
  }

  public static synchronized Preferences getPreferences()
  {
    if (s_instance == null)
    {
      s_instance = new Preferences(new File(Ide.getUserSettingsDirectory(), "preferences.xml"));
    }
    return s_instance;
  }

  public HashStructure getProperties()
  {
    return _file.getProperties();
  }

  public void addStructureChangeListener(StructureChangeListener listener)
  {
    getProperties().addStructureChangeListener(listener);
  }

  public void save() throws java.io.IOException
  {
    _file.save();
  }
}
