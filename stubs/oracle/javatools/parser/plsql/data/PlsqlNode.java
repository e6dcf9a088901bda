// Stand-in for the IDE host API (not rebuilt here): a node of a PL/SQL declaration tree.
package oracle.javatools.parser.plsql.data;

public abstract class PlsqlNode
{
  public static final int KIND_TYPEDEF = 9;
  public static final int KIND_SUBPROGRAM = 17;
  public static final int KIND_PACKAGE = 18;
  public static final int KIND_ROOT = 0;

  private final int _kind;

  protected PlsqlNode(int kind)
  {
    _kind = kind;
  }

  /** 18 package, 17 subprogram, 9 type definition. */
  public int getTreeKind()
  {
    return _kind;
  }
}
