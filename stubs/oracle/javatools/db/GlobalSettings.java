// Stand-in for the IDE host API (not rebuilt here): database settings kept in the preferences.
package oracle.javatools.db;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.db.plsql.PlSqlCompilerOptions;

public class GlobalSettings
{
  private final HashStructure _hash;

  private GlobalSettings(HashStructure hash)
  {
    _hash = hash;
  }

  public static GlobalSettings createGlobalSettings(PropertyStorage storage)
  {
    return new GlobalSettings(storage.getProperties().getOrCreateHashStructure("DBConfig"));
  }

  /** The PL/SQL warning levels, stored under each category's name. */
  public PlSqlCompilerOptions getPlSqlCompilerOptions()
  {
    return new PlSqlCompilerOptions(_hash);
  }
}
