// Stand-in for the IDE host (not rebuilt here): the update check's preferences, kept in a file under the user's settings folder.
package oracle.ideimpl.webupdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CheckForUpdatesPreferences
{
  private static final String INSTANCE_GUID = "instanceGuid";

  private final File _file;
  private final Properties _props = new Properties();

  CheckForUpdatesPreferences(File file)
  {
    _file = file;
    if (file.isFile())
    {
      try (InputStream in = new FileInputStream(file))
      {
        _props.load(in);
      }
      catch (IOException e)
      {
        Logger.getLogger(CheckForUpdatesPreferences.class.getName()).log(Level.WARNING, e.getMessage(), e);
      }
    }
  }

  public synchronized String getInstanceGuid()
  {
    return _props.getProperty(INSTANCE_GUID);
  }

  public synchronized void setInstanceGuid(String guid)
  {
    _props.setProperty(INSTANCE_GUID, guid);
    _file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(_file))
    {
      _props.store(out, null);
    }
    catch (IOException e)
    {
      Logger.getLogger(CheckForUpdatesPreferences.class.getName()).log(Level.WARNING, e.getMessage(), e);
    }
  }
}
