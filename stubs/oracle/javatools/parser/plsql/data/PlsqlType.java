// Stand-in for the IDE host API (not rebuilt here): a type as written in a declaration.
package oracle.javatools.parser.plsql.data;

public class PlsqlType
{
  private final String _name;

  public PlsqlType(String name)
  {
    _name = name;
  }

  public String getTypeName()
  {
    return _name;
  }

  @Override
  public String toString()
  {
    return _name;
  }
}
