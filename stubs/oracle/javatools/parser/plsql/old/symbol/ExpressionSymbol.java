// Stand-in for the IDE host API (not rebuilt here): an expression found by the older PL/SQL parser.
package oracle.javatools.parser.plsql.old.symbol;

public interface ExpressionSymbol
{
  /** The text of a name. */
  interface Name
  {
    String getValue();
  }

  int getCategory();

  int getExactCode();

  Name getName();

  ExpressionSymbol getFirstOperand();

  ExpressionSymbol getSecondOperand();

  ExpressionSymbol getThirdOperand();

  int getEndOffset();
}
