package oracle.dbtools.raptor.navigator.config;

import oracle.dbtools.raptor.utils.RaptorHashStructureAdapter;
import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;

/**
 * Facade over the navigator settings kept under DATA_KEY in a property storage. The values live in
 * the root hash named by getRootKey.
 */
public final class NavigatorSettings extends RaptorHashStructureAdapter
{

  // Root-key under indicated node.
  private static final String ROOT_KEY = "NavSettings";

  // Property used to specify grouping type.  When it is not stored,
  // the value is taken as boolean true.
  public static final String GROUP_TYPE_KEY = "ConnectionGroupingByType";
  
  private static final String DATA_KEY = "DB.Navigator";
  

  // return a class that encapsulates settings for the Connection
  // Navigator, read from the IDE preferences.
  public static NavigatorSettings getDefaultInstance()
  {
      return getInstance(Preferences.getPreferences());
  }  
  public static NavigatorSettings getInstance(PropertyStorage store)
  {
      // Each call builds a new facade over the node that findOrCreate returns for DATA_KEY in the
      // given storage.
      return new NavigatorSettings(RaptorHashStructureAdapter.findOrCreate(store, DATA_KEY));
  }
  
  // This class is basically a facade to the stored data. The data is
  // located under DB.Navigator, with NavSettings used as the location for
  // the rootHash needed by the adapter.
  private NavigatorSettings(HashStructure settingsData)
  {
      super(settingsData);
  }

  /**
   * Names the root hash under DATA_KEY that holds every value this class reads and writes.
   */
  protected String getRootKey() {
      return ROOT_KEY;
  }
  

  // Return a boolean flag indicating if the default grouping
  // in the Connection Navigator should be by connection type.
  public boolean isGroupedByType()
  {
      return getRootHash().getBoolean(GROUP_TYPE_KEY , true);
  }
  
 
  // Update the default grouping in the Connection Navigator Settings based
  // on the indicated boolean value.
  public void setGroupedByType(boolean grpByType)
  {
      getRootHash().putBoolean(GROUP_TYPE_KEY , grpByType);
  }
  
  
}
