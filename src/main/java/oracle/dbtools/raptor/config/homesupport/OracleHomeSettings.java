/*
 * Holds the Oracle client choice in a HashStructure stored under DATA_KEY in a PropertyStorage,
 * which is either the global preferences or a dialog's storage. It exposes a use-client flag and
 * one home, saved as a nested structure with the home's URL and the name of its type constant.
 * OracleHome is the value object passed between the panels and the shutdown hook.
 */
package oracle.dbtools.raptor.config.homesupport;

import java.net.URL;

import oracle.dbtools.raptor.startup.OracleHomeType;
import oracle.dbtools.raptor.utils.RaptorHashStructureAdapter;
import oracle.ide.config.Preferences;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.PlatformUtils;

public class OracleHomeSettings extends RaptorHashStructureAdapter
{
  private static final String DATA_KEY = "OracleHomeSettings";
  private static final String ROOT_KEY = "HomeRoot";
  private static final String USE_CLIENT_KEY = "UseClient";
  private static final String HOME_KEY = "OracleClient";
  private static final String HOME_LOC_KEY = "HomeLocation";
  private static final String HOME_TYPE_KEY = "HomeType";

  /**
   * A mutable pair of type and location. Two homes are equal when their types match and their
   * locations are equal. hashCode comes from toString, which is built from the same two fields, so
   * changing a field after the object is put in a hash-based collection changes its hash.
   */
  public static final class OracleHome
  {
    private OracleHomeType m_type;
    private URL m_location;

    public OracleHome(URL location, OracleHomeType type)
    {
      super();
      m_location = location;
      m_type = type;
    }

    public OracleHomeType getType()
    {
      return m_type;
    }

    public URL getLocation()
    {
      return m_location;
    }

    public void setType(OracleHomeType type)
    {
      m_type = type;
    }

    public void setLocation(URL location)
    {
      m_location = location;
    }

    /**
     * Returns null if either field is missing. An instant client uses its location itself, and any
     * other type uses a subdirectory: on Linux, /u01/home gives /u01/home/lib, and on Windows it
     * gives its bin subdirectory.
     */
    public URL getBinDirectory()
    {
      URL bin = null;

      if ((m_type != null) && (m_location != null))
      {
        if (m_type == OracleHomeType.INSTANT_CLIENT)
        {
          // For Instant client just use the location itself.
          bin = m_location;
        }

        else
        {
          bin = URLFactory.newDirURL(m_location,
                                     PlatformUtils.isWindows() ? "bin" : "lib");
        }
      }

      return bin;
    }


    public String toString()
    {
      StringBuilder buf = new StringBuilder();
      // Missing fields print as "null", so an empty home reads "null: null".
      buf.append((m_type != null) ? m_type.toString() : null);
      buf.append(": ");
      buf.append((m_location != null) ? URLFileSystem.toDisplayString(m_location) : null);

      return buf.toString();
    }

    public int hashCode()
    {
      return toString().hashCode();
    }

    public boolean equals(Object other)
    {
      if (other == this)
        return true;

      if (other instanceof OracleHome)
      {
        OracleHome oh = (OracleHome)other;
        return ((m_type == oh.m_type) && 
                ModelUtil.areEqual(m_location, oh.m_location));
      }

      return false;
    }
  }

  public static OracleHomeSettings getInstance(PropertyStorage storage)
  {
    // findOrCreate adds the DATA_KEY structure if it is absent. Each call returns a new wrapper
    // over the same stored data.
    return new OracleHomeSettings(findOrCreate(storage, DATA_KEY));
  }

  public static OracleHomeSettings createSettings(TraversableContext tc)
  {
    return getInstance(tc.getPropertyStorage());
  }

  public static OracleHomeSettings getInstance()
  {
    return getInstance(Preferences.getPreferences());
  }

  private OracleHomeSettings(HashStructure data)
  {
    super(data);
  }

  protected String getRootKey()
  {
    return ROOT_KEY;
  }

  public boolean isUseOracleClient()
  {
    return getRootHash().getBoolean(USE_CLIENT_KEY);
  }

  public void setUseOracleClient(boolean use)
  {
    getRootHash().putBoolean(USE_CLIENT_KEY, use);
  }

  public OracleHome getHome()
  {
    HashStructure data = getRootHash();
    // Reading creates an empty HOME_KEY structure if none exists. createHome then returns null,
    // because that structure has no location.
    HashStructure home = data.getOrCreateHashStructure(HOME_KEY);
    return createHome(home);
  }

  public void setHome(OracleHome home)
  {
    HashStructure data = getRootHash();
    if (home == null)
    {
      data.remove(HOME_KEY);
    }
    else
    {
      HashStructure hs = HashStructure.newInstance();
      hs.putURL(HOME_LOC_KEY, home.getLocation());
      // The home must have a non-null type, or name() throws NullPointerException. The whole
      // nested structure is replaced, not merged.
      hs.putString(HOME_TYPE_KEY, home.getType().name());
      data.putHashStructure(HOME_KEY, hs);
    }
  }

  private OracleHome createHome(HashStructure home)
  {
    OracleHome ret = null;

    URL loc = home.getURL(HOME_LOC_KEY);
    if (loc != null)
    {
      OracleHomeType type =
        OracleHomeType.valueOf(home.getString(HOME_TYPE_KEY));
      if (type != null)
      {
        ret = new OracleHome(loc, type);
      }
    }

    return ret;
  }
}
