// Stand-in for the IDE host API (not rebuilt here): the parsed units of a PL/SQL source.
package oracle.javatools.parser.plsql.data;

public class PlsqlRoot extends PlsqlNode
{
  private final PlsqlNode[] _units;

  public PlsqlRoot(PlsqlNode[] units)
  {
    super(KIND_ROOT);
    _units = units;
  }

  public PlsqlNode[] getUnits()
  {
    return _units.clone();
  }
}
