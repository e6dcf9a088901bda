package oracle.dbtools.raptor.controls.grid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What a user set on a grid (its sort and the filters entered), kept per grid content name in
 * "gridsettings.properties" in the user's settings folder.
 */
public class RaptorGridPersistedSettings
{
  private static final Logger LOGGER = Logger.getLogger(RaptorGridPersistedSettings.class.getName());
  private static final int MAX_FILTERS = 10;
  private static Properties s_store;

  private final String m_name;
  private final ArrayList<String> m_sortClauses = new ArrayList<String>();
  private final ArrayList<String> m_filters = new ArrayList<String>();

  private RaptorGridPersistedSettings(String name)
  {
    m_name = name;
  }

  /**
   * @return the settings kept for the grid, or null when there are none
   */
  public static synchronized RaptorGridPersistedSettings loadPersistedSettings(String name)
  {
    if (name == null)
    {
      return null;
    }
    Properties store = store();
    RaptorGridPersistedSettings settings = new RaptorGridPersistedSettings(name);
    String sort = store.getProperty(name + ".sort");
    if (sort != null)
    {
      settings.m_sortClauses.add(sort);
    }
    for (int i = 0; i < MAX_FILTERS; i++)
    {
      String filter = store.getProperty(name + ".filter." + i);
      if (filter != null)
      {
        settings.m_filters.add(filter);
      }
    }
    return sort == null && settings.m_filters.isEmpty() ? null : settings;
  }

  /**
   * @return an empty set of settings for the grid
   */
  public static RaptorGridPersistedSettings createPersistedSettings(String name)
  {
    return new RaptorGridPersistedSettings(name);
  }

  public static synchronized void deletePersistedSettings(String name)
  {
    if (name != null)
    {
      Properties store = store();
      store.remove(name + ".sort");
      for (int i = 0; i < MAX_FILTERS; i++)
      {
        store.remove(name + ".filter." + i);
      }
      save();
    }
  }

  /**
   * @return the ORDER BY clauses, the one in use first
   */
  public ArrayList<String> getSortClauses()
  {
    return m_sortClauses;
  }

  /**
   * @return the filters entered, the latest first
   */
  public ArrayList<String> getFilters()
  {
    return m_filters;
  }

  /**
   * Makes the clause the sort in use; null keeps none.
   */
  public void setSortClause(String clause)
  {
    m_sortClauses.clear();
    if (clause != null && clause.length() > 0)
    {
      m_sortClauses.add(clause);
    }
  }

  /**
   * Puts the filter first in the list of filters entered.
   */
  public void addFilter(String filter)
  {
    m_filters.remove(filter);
    m_filters.add(0, filter);
    while (m_filters.size() > MAX_FILTERS)
    {
      m_filters.remove(m_filters.size() - 1);
    }
  }

  public void clearFilters()
  {
    m_filters.clear();
  }

  /**
   * Writes the settings to the store.
   */
  public void persist()
  {
    synchronized (RaptorGridPersistedSettings.class)
    {
      Properties store = store();
      if (m_sortClauses.isEmpty())
      {
        store.remove(m_name + ".sort");
      }
      else
      {
        store.setProperty(m_name + ".sort", m_sortClauses.get(0));
      }
      for (int i = 0; i < MAX_FILTERS; i++)
      {
        if (i < m_filters.size())
        {
          store.setProperty(m_name + ".filter." + i, m_filters.get(i));
        }
        else
        {
          store.remove(m_name + ".filter." + i);
        }
      }
      save();
    }
  }

  private static File file()
  {
    String dir = System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide");
    return new File(dir, "gridsettings.properties");
  }

  private static Properties store()
  {
    if (s_store == null)
    {
      s_store = new Properties();
      File file = file();
      if (file.isFile())
      {
        try (InputStream in = new FileInputStream(file))
        {
          s_store.load(in);
        }
        catch (IOException e)
        {
          LOGGER.log(Level.WARNING, e.getMessage(), e);
        }
      }
    }
    return s_store;
  }

  private static void save()
  {
    File file = file();
    file.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(file))
    {
      s_store.store(out, "Grid settings");
    }
    catch (IOException e)
    {
      LOGGER.log(Level.WARNING, e.getMessage(), e);
    }
  }
}
