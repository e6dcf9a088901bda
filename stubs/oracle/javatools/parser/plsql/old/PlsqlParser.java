// Stand-in for the IDE host API (not rebuilt here): the older PL/SQL expression parser. It recognises no
// expressions here: parse gives null, which its callers take as "nothing parsed".
package oracle.javatools.parser.plsql.old;

import oracle.javatools.buffer.ReadTextBuffer;

public final class PlsqlParser
{
  private PlsqlParser()
  {
  }

  public static class ParsingOptions
  {
    public boolean reportErrors;
    public int inputType;
    public int parseDepth;
    public int startOffset;
  }

  public static Object parse(ReadTextBuffer buffer, ParsingOptions options)
  {
    return null;
  }
}
