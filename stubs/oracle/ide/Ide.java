// Stand-in for the IDE host API (not rebuilt here): the host's global services (main window, settings,
// command ids, status bar, projects, folders), set up by the launcher.
package oracle.ide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.ide.config.DTCache;
import oracle.ide.config.EnvironOptions;
import oracle.ide.config.IdeSettings;
import oracle.ide.controller.Menubar;
import oracle.ide.controls.WaitCursor;
import oracle.ide.keyboard.KeyStrokeContextRegistry;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ide.model.Workspaces;
import oracle.ide.net.URLFactory;
import oracle.ide.status.StatusBar;

/**
 * Keeps the host's global state in static fields: command names map both ways to ids counted up
 * from 1000, and the menu bar, status bar, wait cursor, settings, design-time cache and
 * ide.properties are each made on first request, the files read from the user settings folder.
 * setQuitting saves the settings, preferences and cache, and writes ide.properties only if
 * something asked for it earlier in the run. The active workspace and project are always the
 * default ones, made once under the settings folder.
 */
public final class Ide
{
  private static final Map<String, Integer> s_cmdIds = new HashMap<String, Integer>();
  private static final Map<Integer, String> s_cmdNames = new HashMap<Integer, String>();
  private static int s_nextCmdId = 1000;

  private static volatile boolean s_starting = true;
  private static volatile boolean s_running;
  private static volatile boolean s_quitting;
  private static IdeArgs s_args = new IdeArgs(new String[0], false);
  private static IdeMainWindow s_mainWindow;
  private static Menubar s_menubar;
  private static StatusBar s_statusBar;
  private static WaitCursor s_waitCursor;
  private static IdeSettings s_settings;
  private static DTCache s_dtCache;
  private static Properties s_properties;
  private static final KeyStrokeContextRegistry s_keyStrokes = new KeyStrokeContextRegistry();
  private static final Workspaces s_workspaces = new Workspaces();
  private static Workspace s_defaultWorkspace;
  private static Project s_defaultProject;

  private Ide()
  {
  }

  /** The launcher hands over the command line, and the main window when there is a display. */
  public static synchronized void startup(IdeArgs args, IdeMainWindow mainWindow)
  {
    s_args = args;
    s_mainWindow = mainWindow;
  }

  /** The launcher says the add-ins are started. */
  public static void setRunning()
  {
    s_starting = false;
    s_running = true;
  }

  /** The program is leaving: the settings are saved. */
  public static void setQuitting()
  {
    s_quitting = true;
    s_running = false;
    getSettings().save();
    try
    {
      oracle.ide.config.Preferences.getPreferences().save();
    }
    catch (java.io.IOException e)
    {
      java.util.logging.Logger.getLogger(Ide.class.getName()).warning(e.getMessage());
    }
    getDTCache().save();
    saveProperties();
  }

  public static boolean isStarting()
  {
    return s_starting;
  }

  public static boolean isRunning()
  {
    return s_running;
  }

  public static boolean isQuitting()
  {
    return s_quitting;
  }

  public static IdeArgs getIdeArgs()
  {
    return s_args;
  }

  public static IdeMainWindow getMainWindow()
  {
    return s_mainWindow;
  }

  public static synchronized Menubar getMenubar()
  {
    if (s_menubar == null)
    {
      s_menubar = new Menubar();
    }
    return s_menubar;
  }

  public static synchronized StatusBar getStatusBar()
  {
    if (s_statusBar == null)
    {
      s_statusBar = new StatusBar();
    }
    return s_statusBar;
  }

  public static synchronized WaitCursor getWaitCursor()
  {
    if (s_waitCursor == null)
    {
      s_waitCursor = new WaitCursor(s_mainWindow);
    }
    return s_waitCursor;
  }

  /** The id of the command name, made when new. */
  public static synchronized int findOrCreateCmdID(String name)
  {
    Integer id = s_cmdIds.get(name);
    if (id == null)
    {
      id = s_nextCmdId++;
      s_cmdIds.put(name, id);
      s_cmdNames.put(id, name);
    }
    return id;
  }

  /** The id of the command name, or null when none was made. */
  public static synchronized Integer findCmdID(String name)
  {
    return s_cmdIds.get(name);
  }

  public static synchronized String findCmdName(int id)
  {
    return s_cmdNames.get(id);
  }

  public static KeyStrokeContextRegistry getKeyStrokeContextRegistry()
  {
    return s_keyStrokes;
  }

  public static synchronized IdeSettings getSettings()
  {
    if (s_settings == null)
    {
      s_settings = IdeSettings.load(new File(getUserSettingsDirectory(), "ide-settings.xml"));
    }
    return s_settings;
  }

  public static EnvironOptions getEnvironOptions()
  {
    return (EnvironOptions) getSettings().getData(EnvironOptions.KEY);
  }

  public static synchronized DTCache getDTCache()
  {
    if (s_dtCache == null)
    {
      s_dtCache = DTCache.load(new File(getUserSettingsDirectory(), "dtcache.xml"));
    }
    return s_dtCache;
  }

  /** The host's own properties (window sizes and the like), kept in ide.properties. */
  public static synchronized Properties getIdeProperties()
  {
    if (s_properties == null)
    {
      s_properties = new Properties();
      File f = new File(getUserSettingsDirectory(), "ide.properties");
      if (f.isFile())
      {
        try (InputStream in = new FileInputStream(f))
        {
          s_properties.load(in);
        }
        catch (IOException e)
        {
          Logger.getLogger(Ide.class.getName()).log(Level.WARNING, "cannot read " + f, e);
        }
      }
    }
    return s_properties;
  }

  private static synchronized void saveProperties()
  {
    if (s_properties == null)
    {
      return;
    }
    File f = new File(getUserSettingsDirectory(), "ide.properties");
    try (OutputStream out = new FileOutputStream(f))
    {
      s_properties.store(out, null);
    }
    catch (IOException e)
    {
      Logger.getLogger(Ide.class.getName()).log(Level.WARNING, "cannot write " + f, e);
    }
  }

  public static String getProperty(String key)
  {
    return getIdeProperties().getProperty(key);
  }

  public static String getProperty(String key, String defaultValue)
  {
    return getIdeProperties().getProperty(key, defaultValue);
  }

  public static void setProperty(String key, String value)
  {
    getIdeProperties().setProperty(key, value);
  }

  /** The user's settings folder, with a trailing separator; created when missing. */
  public static String getUserSettingsDirectory()
  {
    File dir = new File(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"));
    dir.mkdirs();
    return dir.getPath() + File.separator;
  }

  public static String getTrueUserHomeDirectory()
  {
    return System.getProperty("user.home");
  }

  /** Where the program runs from. */
  public static String getProductHomeDirectory()
  {
    return System.getProperty("ide.home", System.getProperty("user.dir"));
  }

  public static String getBinDirectory()
  {
    return new File(getProductHomeDirectory(), "bin").getPath();
  }

  public static String getProgramShortName()
  {
    return System.getProperty("ide.program.name", "dbtools-ide");
  }

  public static Workspaces getWorkspaces()
  {
    return s_workspaces;
  }

  public static synchronized Workspace getDefaultWorkspace()
  {
    if (s_defaultWorkspace == null)
    {
      s_defaultWorkspace = new Workspace(URLFactory.newURL(settingsURL(), "default.jws"));
      s_workspaces.add(s_defaultWorkspace);
    }
    return s_defaultWorkspace;
  }

  public static synchronized Project getDefaultProject()
  {
    if (s_defaultProject == null)
    {
      s_defaultProject = new Project(URLFactory.newURL(settingsURL(), "default.jpr"));
      getDefaultWorkspace().add(s_defaultProject);
    }
    return s_defaultProject;
  }

  /** No project is opened in this host; the default ones are the active ones. */
  public static Workspace getActiveWorkspace()
  {
    return getDefaultWorkspace();
  }

  public static Project getActiveProject()
  {
    return getDefaultProject();
  }

  private static URL settingsURL()
  {
    return URLFactory.newDirURL(getUserSettingsDirectory());
  }
}
