// Stand-in for the maker's database (not used here): the words, names, literals, binds and symbols of PL/SQL text, for the parts of the server's work that the stand-in does itself (PlsqlUnits, PlsqlBlock).
package oracle.jdbc.stub;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class PlsqlText
{
  /** Kinds of token: a word, a quoted name, a string literal, a number, a bind (:name or ?), a symbol. */
  static final char WORD = 'w', QUOTED = 'q', STRING = 's', NUMBER = 'n', BIND = 'b', SYMBOL = 'p';

  static final class Token
  {
    final String text;
    final int start;
    final int end;
    final char kind;

    Token(String text, int start, int end, char kind)
    {
      this.text = text;
      this.start = start;
      this.end = end;
      this.kind = kind;
    }

    /** The word in upper case (a keyword test), else the text. */
    String up()
    {
      return kind == WORD ? text.toUpperCase(Locale.ROOT) : text;
    }

    boolean is(String word)
    {
      return (kind == WORD || kind == SYMBOL) && text.equalsIgnoreCase(word);
    }

    /** The name that a word or quoted name stands for: a word upper-cased, a quoted name as written. */
    String name()
    {
      return kind == QUOTED ? text.substring(1, text.length() - 1) : text.toUpperCase(Locale.ROOT);
    }
  }

  private PlsqlText()
  {
  }

  /** The tokens of the text; comments and white space are left out. */
  static List<Token> tokens(String text)
  {
    List<Token> tokens = new ArrayList<>();
    int n = text.length();
    int i = 0;
    while (i < n)
    {
      char c = text.charAt(i);
      int end = i + 1;
      char kind = SYMBOL;
      if (Character.isWhitespace(c))
      {
        i++;
        continue;
      }
      else if (c == '-' && text.startsWith("-", i + 1) || c == '/' && text.startsWith("*", i + 1))
      {
        int at = c == '-' ? text.indexOf('\n', i) : text.indexOf("*/", i + 2);
        i = at < 0 ? n : c == '-' ? at : at + 2;
        continue;
      }
      else if ((c == 'q' || c == 'Q' || c == 'n' || c == 'N') && text.startsWith("'", i + 1))
      {
        return tokensWithPrefixedLiteral(text, tokens, i);
      }
      else if (c == '\'')
      {
        end = literalEnd(text, i);
        kind = STRING;
      }
      else if (c == '"')
      {
        int at = text.indexOf('"', i + 1);
        end = at < 0 ? n : at + 1;
        kind = QUOTED;
      }
      else if (Character.isLetter(c))
      {
        end = wordEnd(text, i);
        kind = WORD;
      }
      else if (Character.isDigit(c) || c == '.' && i + 1 < n && Character.isDigit(text.charAt(i + 1)))
      {
        while (end < n && (Character.isDigit(text.charAt(end)) || text.charAt(end) == '.' && !text.startsWith("..", end)))
        {
          end++;
        }
        kind = NUMBER;
      }
      else if (c == ':' && i + 1 < n && Character.isLetterOrDigit(text.charAt(i + 1)))
      {
        end = wordEnd(text, i + 1);
        kind = BIND;
      }
      else if (c == '?')
      {
        kind = BIND;
      }
      else if (i + 1 < n && List.of(":=", "=>", "..", "||", "<=", ">=", "<>", "!=", "**").contains(text.substring(i, i + 2)))
      {
        end = i + 2;
      }
      tokens.add(new Token(text.substring(i, end), i, end, kind));
      i = end;
    }
    return tokens;
  }

  /** A literal written q'[...]' or N'...': one string token, then the tokens after it. */
  private static List<Token> tokensWithPrefixedLiteral(String text, List<Token> tokens, int i)
  {
    int end;
    if (Character.toUpperCase(text.charAt(i)) == 'Q' && i + 2 < text.length())
    {
      char open = text.charAt(i + 2);
      char close = open == '[' ? ']' : open == '{' ? '}' : open == '(' ? ')' : open == '<' ? '>' : open;
      int at = text.indexOf(close + "'", i + 3);
      end = at < 0 ? text.length() : at + 2;
    }
    else
    {
      end = literalEnd(text, i + 1);
    }
    tokens.add(new Token(text.substring(i, end), i, end, STRING));
    for (Token t : tokens(text.substring(end)))
    {
      tokens.add(new Token(t.text, t.start + end, t.end + end, t.kind));
    }
    return tokens;
  }

  private static int literalEnd(String text, int i)
  {
    int end = i + 1;
    while (end < text.length() && !(text.charAt(end) == '\'' && !text.startsWith("'", end + 1)))
    {
      end += text.charAt(end) == '\'' ? 2 : 1;
    }
    return Math.min(text.length(), end + 1);
  }

  private static int wordEnd(String text, int i)
  {
    int end = i;
    while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || "_$#".indexOf(text.charAt(end)) >= 0))
    {
      end++;
    }
    return end;
  }

  /** The text a string literal stands for: 'it''s', N'...' or q'[...]'. */
  static String literal(String token)
  {
    String s = token.charAt(0) == '\'' ? token : token.substring(1);
    return Character.toUpperCase(token.charAt(0)) == 'Q' ? s.substring(2, s.length() - 2)
           : s.substring(1, s.length() - 1).replace("''", "'");
  }

  /** The index of the token after the parenthesis that closes the one at open. */
  static int afterParens(List<Token> tokens, int open)
  {
    int depth = 0;
    for (int i = open; i < tokens.size(); i++)
    {
      depth += tokens.get(i).is("(") ? 1 : tokens.get(i).is(")") ? -1 : 0;
      if (depth == 0)
      {
        return i + 1;
      }
    }
    return tokens.size();
  }

  /** 1-based line and column of the offset. */
  static int[] lineColumn(String text, int offset)
  {
    int line = 1;
    int lineStart = 0;
    for (int i = 0; i < offset && i < text.length(); i++)
    {
      if (text.charAt(i) == '\n')
      {
        line++;
        lineStart = i + 1;
      }
    }
    return new int[] { line, offset - lineStart + 1 };
  }

  /** The error of PL/SQL that the stand-in does not run, at the token's place in the block. */
  static SQLException refused(String text, Token at)
  {
    int[] lc = lineColumn(text, at == null ? text.length() : at.start);
    String what = at == null ? "end of the block" : text.substring(at.start, Math.min(text.length(), at.start + 60)).split("[;\n]")[0];
    return new SQLException("ORA-06550: line " + lc[0] + ", column " + lc[1] + ":\nthe database stand-in runs only "
      + "SQL statements, NULL and calls of DBMS_OUTPUT, DBMS_CREDENTIAL, DBMS_WARNING and the APEX calls it keeps in a block, not: " + what, "65000", 6550);
  }
}
