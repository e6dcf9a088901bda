// Stand-in for the IDE host API (not rebuilt here): a variable or formal parameter and its type.
package oracle.javatools.parser.plsql.data;

public class PlsqlVariable
{
  private final String _name;
  private final PlsqlType _type;

  public PlsqlVariable(String name, PlsqlType type)
  {
    _name = name;
    _type = type;
  }

  public String getName()
  {
    return _name;
  }

  public PlsqlType getVariableType()
  {
    return _type;
  }
}
