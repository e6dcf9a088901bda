// Stand-in for the IDE host API (not rebuilt here): one token read by a lexer.
package oracle.javatools.parser;

public class LexerToken
{
  private int _type;
  private int _start;
  private int _end;

  public void set(int type, int start, int end)
  {
    _type = type;
    _start = start;
    _end = end;
  }

  public int getToken()
  {
    return _type;
  }

  public int getStartOffset()
  {
    return _start;
  }

  public int getEndOffset()
  {
    return _end;
  }
}
