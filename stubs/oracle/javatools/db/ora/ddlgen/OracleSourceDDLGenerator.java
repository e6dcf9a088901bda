// Stand-in for the IDE host API (not rebuilt here): source templates for PL/SQL units; a body for a spec holds a stub
// of each subprogram that the spec declares (read by the PL/SQL parser), with the spec's parameters.
package oracle.javatools.db.ora.ddlgen;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.javatools.db.SourceObject;

public final class OracleSourceDDLGenerator
{
  private OracleSourceDDLGenerator()
  {
  }

  /** A body for a package or type spec, named name, with a stub of each subprogram of the spec; null for other objects. */
  public static String defaultBodyForSpec(SourceObject spec, String name)
  {
    String type = spec == null ? null : spec.getType();
    if (!"PACKAGE".equals(type) && !"TYPE".equals(type))
    {
      return null;
    }
    StringBuilder body = new StringBuilder("CREATE OR REPLACE " + type + " BODY " + name + " AS\n\n");
    String source = spec.getSource();
    List<LexerToken> src = LexerToken.parse(source != null ? source : "");
    for (ParseNode n : SqlEarley.getInstance().parse(src).descendants())
    {
      if (n.contains("subprg_spec"))
      {
        // a type's member keeps its kind (MEMBER, STATIC...)
        String header = (n.parent() != null && n.parent().contains("type_member") ? n.parent() : n).content(src);
        boolean function = "FUNCTION".equalsIgnoreCase(src.get(n.from).content);
        body.append("  ").append(header).append(" AS\n  BEGIN\n    ").append(function ? "RETURN NULL;" : "NULL;")
            .append("\n  END;\n\n");
      }
    }
    return body.append("END;\n").toString();
  }
}
