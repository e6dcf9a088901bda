// Stand-in for the IDE host API (not rebuilt here): source templates for PL/SQL units.
package oracle.javatools.db.ora.ddlgen;

import oracle.javatools.db.SourceObject;

public final class OracleSourceDDLGenerator
{
  private OracleSourceDDLGenerator()
  {
  }

  /** An empty body for a package or type spec, named name; null for other objects. */
  public static String defaultBodyForSpec(SourceObject spec, String name)
  {
    String type = spec == null ? null : spec.getType();
    if (!"PACKAGE".equals(type) && !"TYPE".equals(type))
    {
      return null;
    }
    return "CREATE OR REPLACE " + type + " BODY " + name + " AS\n\nEND;\n";
  }
}
