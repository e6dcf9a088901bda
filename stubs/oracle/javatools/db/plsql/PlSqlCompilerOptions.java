// Stand-in for the IDE host API (not rebuilt here): PL/SQL compiler warning settings.
package oracle.javatools.db.plsql;

import oracle.javatools.data.HashStructure;

public class PlSqlCompilerOptions
{
  public enum WarningCategory
  {
    ALL, INFORMATIONAL, SEVERE, PERFORMANCE
  }

  public enum WarningValue
  {
    ENABLE, DISABLE, ERROR
  }

  private final HashStructure _hash;

  public PlSqlCompilerOptions(HashStructure hash)
  {
    _hash = hash;
  }

  /** The level set for the category, or null when none is. */
  public WarningValue getWarningValue(WarningCategory category)
  {
    String v = _hash.getString(category.name());
    if (v == null)
    {
      return null;
    }
    try
    {
      return WarningValue.valueOf(v.trim().toUpperCase());
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }
}
