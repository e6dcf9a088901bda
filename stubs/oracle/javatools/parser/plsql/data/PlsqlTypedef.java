// Stand-in for the IDE host API (not rebuilt here): a type definition in a package.
package oracle.javatools.parser.plsql.data;

public class PlsqlTypedef extends PlsqlNode
{
  private final String _name;
  private final String _definition;

  public PlsqlTypedef(String name, String definition)
  {
    super(KIND_TYPEDEF);
    _name = name;
    _definition = definition;
  }

  public String getName()
  {
    return _name;
  }

  public String getDefinition()
  {
    return _definition;
  }
}
