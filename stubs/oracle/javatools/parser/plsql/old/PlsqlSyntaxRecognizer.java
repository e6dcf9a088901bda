// Stand-in for the IDE host API (not rebuilt here): classifies token codes of the older PL/SQL parser.
package oracle.javatools.parser.plsql.old;

import oracle.javatools.parser.plsql.syntax.PlsqlLexer;

public final class PlsqlSyntaxRecognizer
{
  private PlsqlSyntaxRecognizer()
  {
  }

  public static boolean isLiteralToken(int code)
  {
    return code == PlsqlLexer.TK_STRING || code == PlsqlLexer.TK_NUMBER;
  }
}
