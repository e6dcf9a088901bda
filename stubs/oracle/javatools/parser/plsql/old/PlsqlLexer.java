// Stand-in for the IDE host API (not rebuilt here): the older PL/SQL lexer (same tokens).
package oracle.javatools.parser.plsql.old;

public class PlsqlLexer extends oracle.javatools.parser.plsql.syntax.PlsqlLexer
{
}
