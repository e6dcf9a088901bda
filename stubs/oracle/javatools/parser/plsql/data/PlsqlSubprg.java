// Stand-in for the IDE host API (not rebuilt here): a procedure or function declaration.
package oracle.javatools.parser.plsql.data;

public class PlsqlSubprg extends PlsqlNode
{
  private final String _name;
  private final PlsqlVariable[] _formals;
  private final PlsqlType _returnType;

  public PlsqlSubprg(String name, PlsqlVariable[] formals, PlsqlType returnType)
  {
    super(KIND_SUBPROGRAM);
    _name = name;
    _formals = formals;
    _returnType = returnType;
  }

  public String getName()
  {
    return _name;
  }

  public PlsqlVariable[] getFormalParameters()
  {
    return _formals.clone();
  }

  /** Null for a procedure. */
  public PlsqlType getReturnType()
  {
    return _returnType;
  }
}
