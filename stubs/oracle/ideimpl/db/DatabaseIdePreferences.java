// Stand-in for the IDE host (not rebuilt here): the database part of the user's IDE preferences.
package oracle.ideimpl.db;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;
import oracle.javatools.data.PropertyStorage;

public final class DatabaseIdePreferences implements PropertyStorage
{
  private static final DatabaseIdePreferences INSTANCE = new DatabaseIdePreferences();

  private DatabaseIdePreferences()
  {
  }

  public static DatabaseIdePreferences getPreferences()
  {
    return INSTANCE;
  }

  @Override
  public HashStructure getProperties()
  {
    return HashStructureAdapter.findOrCreate(Preferences.getPreferences(), "DatabaseIdePreferences");
  }
}
