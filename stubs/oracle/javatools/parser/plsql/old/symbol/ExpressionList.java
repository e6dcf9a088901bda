// Stand-in for the IDE host API (not rebuilt here): an expression made of a list of expressions.
package oracle.javatools.parser.plsql.old.symbol;

public interface ExpressionList extends ExpressionSymbol
{
  ExpressionSymbol[] getExpressions();
}
