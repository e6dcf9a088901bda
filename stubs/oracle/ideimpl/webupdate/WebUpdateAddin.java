// Stand-in for the IDE host (not rebuilt here): the update check add-in, reduced to its preferences.
package oracle.ideimpl.webupdate;

import java.io.File;

public final class WebUpdateAddin
{
  private static CheckForUpdatesPreferences s_prefs;

  private WebUpdateAddin()
  {
  }

  public static synchronized CheckForUpdatesPreferences getPreferences()
  {
    if (s_prefs == null)
    {
      String base = System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide");
      s_prefs = new CheckForUpdatesPreferences(new File(base, "webupdate.properties"));
    }
    return s_prefs;
  }
}
