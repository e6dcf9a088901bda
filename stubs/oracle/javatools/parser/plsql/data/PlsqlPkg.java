// Stand-in for the IDE host API (not rebuilt here): a package and its declarations.
package oracle.javatools.parser.plsql.data;

public class PlsqlPkg extends PlsqlNode
{
  private final String _name;
  private final PlsqlNode[] _declarations;

  public PlsqlPkg(String name, PlsqlNode[] declarations)
  {
    super(KIND_PACKAGE);
    _name = name;
    _declarations = declarations;
  }

  public String getName()
  {
    return _name;
  }

  public PlsqlNode[] getDeclarations()
  {
    return _declarations.clone();
  }
}
