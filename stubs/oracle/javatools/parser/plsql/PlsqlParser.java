// Stand-in for the IDE host API (not rebuilt here): reads the declarations of a PL/SQL unit: a package's
// subprograms and types, or a standalone procedure or function, with parameters and types.
package oracle.javatools.parser.plsql;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import oracle.javatools.buffer.ReadTextBuffer;
import oracle.javatools.parser.Lexer;
import oracle.javatools.parser.LexerToken;
import oracle.javatools.parser.plsql.data.PlsqlNode;
import oracle.javatools.parser.plsql.data.PlsqlPkg;
import oracle.javatools.parser.plsql.data.PlsqlRoot;
import oracle.javatools.parser.plsql.data.PlsqlSubprg;
import oracle.javatools.parser.plsql.data.PlsqlType;
import oracle.javatools.parser.plsql.data.PlsqlTypedef;
import oracle.javatools.parser.plsql.data.PlsqlVariable;
import oracle.javatools.parser.plsql.syntax.PlsqlLexer;

public final class PlsqlParser
{
  private final List<int[]> _tokens = new ArrayList<int[]>();
  private final String _text;
  private int _i;

  private PlsqlParser(ReadTextBuffer buffer)
  {
    _text = buffer.getString(0, buffer.getLength());
    Lexer lexer = createSqlLexer();
    lexer.setSkipComments(true);
    lexer.setTextBuffer(buffer);
    LexerToken t = lexer.createLexerToken();
    for (int type = lexer.lex(t); type != 0; type = lexer.lex(t))
    {
      _tokens.add(new int[] { type, t.getStartOffset(), t.getEndOffset() });
    }
  }

  public static Lexer createSqlLexer()
  {
    return new PlsqlLexer();
  }

  /** The unit the source declares (none when it is not a package, procedure or function). */
  public static PlsqlRoot parsePlsql(ReadTextBuffer buffer)
  {
    PlsqlParser p = new PlsqlParser(buffer);
    PlsqlNode unit = p.unit();
    return new PlsqlRoot(unit == null ? new PlsqlNode[0] : new PlsqlNode[] { unit });
  }

  private int type()
  {
    return _i < _tokens.size() ? _tokens.get(_i)[0] : 0;
  }

  private String word()
  {
    if (_i >= _tokens.size())
    {
      return "";
    }
    int[] t = _tokens.get(_i);
    return _text.substring(t[1], t[2]);
  }

  private boolean is(String w)
  {
    return word().equalsIgnoreCase(w);
  }

  /** A possibly dotted name; the last part is returned. */
  private String name()
  {
    String n = word();
    _i++;
    while (type() == PlsqlLexer.TK_DOT)
    {
      _i++;
      n = word();
      _i++;
    }
    return n;
  }

  private PlsqlNode unit()
  {
    while (_i < _tokens.size() && type() != PlsqlLexer.KW_PACKAGE && type() != PlsqlLexer.KW_PROCEDURE
           && type() != PlsqlLexer.KW_FUNCTION)
    {
      _i++;
    }
    if (type() == PlsqlLexer.KW_PACKAGE)
    {
      _i++;
      if (type() == PlsqlLexer.KW_BODY)
      {
        _i++;
      }
      String name = name();
      while (_i < _tokens.size() && !is("is") && !is("as"))
      {
        _i++;
      }
      _i++;
      List<PlsqlNode> decls = new ArrayList<PlsqlNode>();
      while (_i < _tokens.size() && !is("end") && !is("begin"))
      {
        PlsqlNode decl = declaration();
        if (decl != null)
        {
          decls.add(decl);
        }
      }
      return new PlsqlPkg(name, decls.toArray(new PlsqlNode[0]));
    }
    if (type() == PlsqlLexer.KW_PROCEDURE || type() == PlsqlLexer.KW_FUNCTION)
    {
      return subprogram();
    }
    return null;
  }

  /** One declaration of a package, up to and including its semicolon (or a subprogram's body). */
  private PlsqlNode declaration()
  {
    PlsqlNode decl = null;
    if (type() == PlsqlLexer.KW_PROCEDURE || type() == PlsqlLexer.KW_FUNCTION)
    {
      decl = subprogram();
      if (is("is") || is("as"))
      {
        skipBody();
        return decl;
      }
    }
    else if (type() == PlsqlLexer.KW_TYPE || is("subtype"))
    {
      _i++;
      String name = word();
      int from = _i < _tokens.size() ? _tokens.get(_i)[2] : _text.length();
      skipTo(PlsqlLexer.TK_SEMICOLON);
      int to = _i < _tokens.size() ? _tokens.get(_i)[1] : _text.length();
      decl = new PlsqlTypedef(name, _text.substring(Math.min(from, to), to).trim());
    }
    skipTo(PlsqlLexer.TK_SEMICOLON);
    _i++;
    return decl;
  }

  private void skipTo(int tokenType)
  {
    int depth = 0;
    while (_i < _tokens.size() && !(depth == 0 && type() == tokenType))
    {
      depth += type() == PlsqlLexer.TK_LPAREN ? 1 : type() == PlsqlLexer.TK_RPAREN ? -1 : 0;
      _i++;
    }
  }

  /** Skips a subprogram body in a package body: to the END that closes its BEGIN. */
  private void skipBody()
  {
    int depth = 0;
    while (_i < _tokens.size())
    {
      String w = word().toLowerCase(Locale.ROOT);
      if (w.equals("begin") || w.equals("case") && depth > 0)
      {
        depth++;
      }
      else if (w.equals("end"))
      {
        _i++;
        if (is("if") || is("loop") || is("case"))
        {
          _i++;
          continue;
        }
        if (--depth <= 0)
        {
          skipTo(PlsqlLexer.TK_SEMICOLON);
          _i++;
          return;
        }
        continue;
      }
      _i++;
    }
  }

  /** PROCEDURE|FUNCTION name [(formals)] [RETURN type]; stops at IS, AS or the semicolon. */
  private PlsqlSubprg subprogram()
  {
    boolean function = type() == PlsqlLexer.KW_FUNCTION;
    _i++;
    String name = name();
    List<PlsqlVariable> formals = new ArrayList<PlsqlVariable>();
    if (type() == PlsqlLexer.TK_LPAREN)
    {
      _i++;
      while (_i < _tokens.size() && type() != PlsqlLexer.TK_RPAREN)
      {
        String formal = word();
        _i++;
        while (is("in") || is("out") || is("nocopy"))
        {
          _i++;
        }
        formals.add(new PlsqlVariable(formal, new PlsqlType(typeText())));
        int depth = 0;
        while (_i < _tokens.size()
               && !(depth == 0 && (type() == PlsqlLexer.TK_COMMA || type() == PlsqlLexer.TK_RPAREN)))
        {
          depth += type() == PlsqlLexer.TK_LPAREN ? 1 : type() == PlsqlLexer.TK_RPAREN ? -1 : 0;
          _i++;
        }
        if (type() == PlsqlLexer.TK_COMMA)
        {
          _i++;
        }
      }
      _i++;
    }
    PlsqlType returnType = null;
    if (function && is("return"))
    {
      _i++;
      returnType = new PlsqlType(typeText());
    }
    while (_i < _tokens.size() && type() != PlsqlLexer.TK_SEMICOLON && !is("is") && !is("as"))
    {
      _i++;
    }
    return new PlsqlSubprg(name, formals.toArray(new PlsqlVariable[0]), returnType);
  }

  /** A type's name as written: dotted parts and %TYPE/%ROWTYPE; size and default are left out. */
  private String typeText()
  {
    StringBuilder sb = new StringBuilder(name());
    while (type() == PlsqlLexer.TK_OPERATOR && word().equals("%"))
    {
      _i++;
      sb.append('%').append(word());
      _i++;
    }
    if (type() == PlsqlLexer.TK_LPAREN)
    {
      skipTo(PlsqlLexer.TK_RPAREN);
      _i++;
    }
    return sb.toString();
  }
}
