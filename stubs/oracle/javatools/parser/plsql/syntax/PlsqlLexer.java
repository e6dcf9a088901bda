// Stand-in for the IDE host API (not rebuilt here): a SQL and PL/SQL lexer: words, quoted names, strings,
// numbers, comments and operators; white space is skipped.
package oracle.javatools.parser.plsql.syntax;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.LexerToken;

public class PlsqlLexer implements Lexer
{
  public static final int TK_EOF = 0;
  public static final int TK_IDENTIFIER = 11;
  public static final int TK_QUOTED_IDENTIFIER = 12;
  public static final int TK_STRING = 16;
  public static final int TK_NUMBER = 20;
  public static final int TK_LINE_COMMENT = 48;
  public static final int TK_BLOCK_COMMENT = 49;
  public static final int TK_OPERATOR = 70;
  public static final int TK_DOT = 72;
  public static final int TK_LPAREN = 80;
  public static final int TK_RPAREN = 81;
  public static final int TK_COMMA = 82;
  public static final int TK_SEMICOLON = 83;
  public static final int KW_BODY = 188;
  public static final int KW_FUNCTION = 392;
  public static final int KW_OPERATOR = 684;
  public static final int KW_PACKAGE = 702;
  public static final int KW_PROCEDURE = 752;
  public static final int KW_TYPE = 975;
  public static final int KW_WRAPPED = 1058;
  public static final int KW_TRIGGER = 1112;

  private static final Map<String, Integer> KEYWORDS = new HashMap<String, Integer>();
  static
  {
    KEYWORDS.put("body", KW_BODY);
    KEYWORDS.put("function", KW_FUNCTION);
    KEYWORDS.put("operator", KW_OPERATOR);
    KEYWORDS.put("package", KW_PACKAGE);
    KEYWORDS.put("procedure", KW_PROCEDURE);
    KEYWORDS.put("type", KW_TYPE);
    KEYWORDS.put("wrapped", KW_WRAPPED);
    KEYWORDS.put("trigger", KW_TRIGGER);
  }

  private ReadTextBuffer _buffer;
  private String _text = "";
  private int _pos;
  private boolean _skipComments;

  public void setTextBuffer(ReadTextBuffer buffer)
  {
    _buffer = buffer;
    _text = buffer == null ? "" : buffer.getString(0, buffer.getLength());
    _pos = 0;
  }

  public ReadTextBuffer getTextBuffer()
  {
    return _buffer;
  }

  public void setPosition(int offset)
  {
    _pos = offset;
  }

  public void setSkipComments(boolean skip)
  {
    _skipComments = skip;
  }

  public LexerToken createLexerToken()
  {
    return new LexerToken();
  }

  public boolean isComment(int type)
  {
    return type == TK_LINE_COMMENT || type == TK_BLOCK_COMMENT;
  }

  public int lex(LexerToken token)
  {
    int type;
    do
    {
      type = next(token);
    }
    while (_skipComments && isComment(type));
    return type;
  }

  private int next(LexerToken token)
  {
    String s = _text;
    int n = s.length();
    while (_pos < n && Character.isWhitespace(s.charAt(_pos)))
    {
      _pos++;
    }
    int start = _pos;
    if (start >= n)
    {
      token.set(TK_EOF, n, n);
      return TK_EOF;
    }
    char c = s.charAt(start);
    int type;
    if (c == '-' && s.startsWith("--", start))
    {
      int e = s.indexOf('\n', start);
      _pos = e < 0 ? n : e;
      type = TK_LINE_COMMENT;
    }
    else if (c == '/' && s.startsWith("/*", start))
    {
      int e = s.indexOf("*/", start + 2);
      _pos = e < 0 ? n : e + 2;
      type = TK_BLOCK_COMMENT;
    }
    else if (c == '\'' || ((c == 'q' || c == 'Q' || c == 'n' || c == 'N') && start + 1 < n && s.charAt(start + 1) == '\''))
    {
      int i = c == '\'' ? start + 1 : start + 2;
      while (i < n && !(s.charAt(i) == '\'' && (i + 1 >= n || s.charAt(i + 1) != '\'')))
      {
        i += s.charAt(i) == '\'' ? 2 : 1;
      }
      _pos = Math.min(n, i + 1);
      type = TK_STRING;
    }
    else if (c == '"')
    {
      int e = s.indexOf('"', start + 1);
      _pos = e < 0 ? n : e + 1;
      type = TK_QUOTED_IDENTIFIER;
    }
    else if (Character.isDigit(c))
    {
      int i = start;
      while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || (s.charAt(i) == '.' && !s.startsWith("..", i))))
      {
        i++;
      }
      _pos = i;
      type = TK_NUMBER;
    }
    else if (Character.isLetter(c) || c == '_' || c == '$')
    {
      int i = start;
      while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_' || s.charAt(i) == '$'
                       || s.charAt(i) == '#'))
      {
        i++;
      }
      _pos = i;
      Integer kw = KEYWORDS.get(s.substring(start, i).toLowerCase(Locale.ROOT));
      type = kw != null ? kw : TK_IDENTIFIER;
    }
    else
    {
      _pos = start + 1;
      type = c == '.' ? TK_DOT : c == '(' ? TK_LPAREN : c == ')' ? TK_RPAREN : c == ',' ? TK_COMMA
        : c == ';' ? TK_SEMICOLON : TK_OPERATOR;
      if (type == TK_OPERATOR && start + 1 < n && "<>!:=|*".indexOf(c) >= 0 && "=>|*".indexOf(s.charAt(start + 1)) >= 0)
      {
        _pos++;
      }
    }
    token.set(type, start, _pos);
    return type;
  }
}
