/*
 * At IDE shutdown, writes the chosen client location to a properties file in the user settings
 * directory, or deletes that file when the use-client flag is off. The file name comes from
 * HomeSupport.getConfigFileName for the full version, and the stored key depends on the home type.
 */
package oracle.dbtools.raptor.config.homesupport;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Properties;

import oracle.dbtools.raptor.config.homesupport.OracleHomeSettings.OracleHome;
import oracle.dbtools.raptor.startup.HomeSupport;
import oracle.dbtools.raptor.startup.OracleHomeType;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.Version;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;

public class OracleClientShutdownHook implements ShutdownHook
{
  public OracleClientShutdownHook()
  {
    super();
  }

  public boolean canShutdown()
  {
    // Always, can't abort
    return true;
  }

  public void shutdown()
  {
    OracleHomeSettings settings = OracleHomeSettings.getInstance();
    OracleHomeSettings.OracleHome home = settings.getHome();
    // With the flag off, null is passed, which deletes the file.
    if (settings.isUseOracleClient())
      updateConfig(home);
    else
      updateConfig(null);
  }

  /**
   * Returns null when there is no user settings directory, and updateConfig then does nothing.
   */
  private URL getConfigURL()
  {
    URL config = null;
    
    String userSettingsDir = Ide.getUserSettingsDirectory();
    if (userSettingsDir != null)
    {
      URL userSettingsURL = URLFactory.newDirURL(userSettingsDir);
      config = URLFactory.newURL(userSettingsURL, 
                                 HomeSupport.getConfigFileName(Version.VER_FULL));
    }
    
    return config;
  }

  private void updateConfig(OracleHome home)
  {
    URL configURL = getConfigURL();
    if (configURL == null)
      return;    

    if (home == null)
    {
      URLFileSystem.delete(configURL);
    }
    else
    {
      URL loc = home.getLocation();
      // If the location is null or no longer exists, nothing is written and any existing file is
      // left as it is.
      if ((loc != null) && URLFileSystem.exists(loc))
      {
        Properties props = new Properties();
        
        OracleHomeType type = home.getType();
        String path = URLFileSystem.getPlatformPathName(loc);
        // FULL_HOME is stored under HOME_LOCATION and every other type under
        // INSTANT_CLIENT_LOCATION, so the file holds exactly one of the two keys.
        if (type == OracleHomeType.FULL_HOME)
        {
          props.setProperty(HomeSupport.HOME_LOCATION, path);
        }
        else
        {
          props.setProperty(HomeSupport.INSTANT_CLIENT_LOCATION, path);
        }

        Writer writer = null;
        try
        {
          OutputStream out = URLFileSystem.openOutputStream(configURL);
          // Uses the platform default charset, and store adds the comment line at the top of the
          // file.
          writer = new OutputStreamWriter(out);
          props.store(writer, "Oracle SQL Developer Client Settings");
        }
        catch (Exception e)
        {
          // Any failure is only logged, so shutdown continues.
          Logger.severe(OracleClientShutdownHook.class, e.getLocalizedMessage());
        }
        finally
        {
          if (writer != null)
          {
            try
            {
              // Closing flushes the written properties. A failure to close is ignored.
              writer.close();
            }
            catch (IOException ioe)
            {
              // Ignore
            }
          }
        }        
      }      
    }
  }
}
