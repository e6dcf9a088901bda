/*
 * Splits text into LexerTokens in one left-to-right pass. tokenize looks at the character at pos
 * and the one after it, picks a token kind, and asks a helper (quoted, qQuoted, number) for the
 * end offset where the kind needs one. It then moves pos to that end. The flavour flags, tested
 * through has, switch comment styles, q-quotes, quote escaping and $/# identifiers on or off, and
 * extraIdChars adds further identifier characters. Each token's begin and end are offsets into the
 * input.
 */
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text into LexerTokens. A flavour is a combination of the flags below; SQL is the
 * default.
 */
public class Lexer {
  /** slash-star comments */
  public static final int BLOCK_COMMENTS = 1;
  /** "--" line comments */
  public static final int DASH_COMMENTS = 2;
  /** q'[...]' and n'...' literals */
  public static final int Q_QUOTES = 4;
  /** "//" line comments */
  public static final int SLASH_COMMENTS = 8;
  /** quotes are doubled inside literals; without it a backslash escapes the next character */
  public static final int DOUBLED_QUOTES = 16;
  /** "$" and "#" inside identifiers */
  public static final int DOLLAR_HASH_IDS = 32;

  /**
   * SQL sets every flag except SLASH_COMMENTS, so "//" lexes as two one-character OPERATION
   * tokens.
   */
  public static final int SQL = BLOCK_COMMENTS | DASH_COMMENTS | Q_QUOTES | DOUBLED_QUOTES | DOLLAR_HASH_IDS;

  /**
   * A two-character operator from this list becomes one token; any other punctuation character is
   * a token of its own, so "((" gives two tokens.
   */
  private static final String[] OPERATORS = {
    ":=", "=>", "||", "<=", ">=", "<>", "!=", "^=", "~=", "..", "**", "<<", ">>"
  };

  private final int flavor;
  private final String extraIdChars;

  /**
   * SQL tokens without whitespace and comments (the same as LexerToken.parse).
   */
  public static List<LexerToken> parse( String input ) {
    return LexerToken.parse(input);
  }

  public Lexer( int flavor, String extraIdChars ) {
    this.flavor = flavor;
    // A null set of extra characters becomes an empty one, so the indexOf calls in isIdStart and
    // isIdPart need no null check.
    this.extraIdChars = extraIdChars == null ? "" : extraIdChars;
  }

  private boolean has( int flag ) {
    return (flavor & flag) != 0;
  }

  private boolean isIdStart( char c ) {
    return Character.isLetter(c) || c == '_' || 0 <= extraIdChars.indexOf(c);
  }

  private boolean isIdPart( char c ) {
    // "$" and "#" may continue an identifier but never start one, while the extra characters may
    // do both.
    return Character.isLetterOrDigit(c) || c == '_' || 0 <= extraIdChars.indexOf(c)
        || (has(DOLLAR_HASH_IDS) && (c == '$' || c == '#'));
  }

  public List<LexerToken> tokenize( String text, boolean keepWSandCOMMENTS ) {
    List<LexerToken> ret = new ArrayList<LexerToken>();
    if( text == null )
      return ret;
    int n = text.length();
    int pos = 0;
    while( pos < n ) {
      char c = text.charAt(pos);
      // 0 stands for "no next character" at the end of the text and matches none of the
      // two-character tests below.
      char next = pos + 1 < n ? text.charAt(pos + 1) : 0;
      int end;
      Token type;
      // A line break is a one-character WS token, so "\r\n" gives two tokens; the blank run in the
      // next branch stops at a line break for the same reason.
      if( c == '\n' || c == '\r' ) {
        end = pos + 1;
        type = Token.WS;
      } else if( Character.isWhitespace(c) ) {
        end = pos + 1;
        while( end < n && Character.isWhitespace(text.charAt(end)) && text.charAt(end) != '\n' && text.charAt(end) != '\r' )
          end++;
        type = Token.WS;
      } else if( (c == '-' && next == '-' && has(DASH_COMMENTS)) || (c == '/' && next == '/' && has(SLASH_COMMENTS)) ) {
        end = pos + 2;
        // A line comment stops before the line break, which then becomes its own WS token.
        while( end < n && text.charAt(end) != '\n' && text.charAt(end) != '\r' )
          end++;
        type = Token.LINE_COMMENT;
      } else if( c == '/' && next == '*' && has(BLOCK_COMMENTS) ) {
        int close = text.indexOf("*/", pos + 2);
        // An unclosed block comment takes the rest of the text as one INCOMPLETE token.
        if( close < 0 ) {
          end = n;
          type = Token.INCOMPLETE;
        } else {
          end = close + 2;
          type = Token.COMMENT;
        }
      } else if( c == '\'' ) {
        end = quoted(text, pos, '\'');
        type = end < 0 ? Token.INCOMPLETE : Token.QUOTED_STRING;
      } else if( c == '"' ) {
        end = quoted(text, pos, '"');
        type = end < 0 ? Token.INCOMPLETE : Token.DQUOTED_STRING;
      } else if( c == '`' && extraIdChars.indexOf('`') < 0 ) {
        end = quoted(text, pos, '`');
        type = end < 0 ? Token.INCOMPLETE : Token.BQUOTED_STRING;
      } else if( isIdStart(c) ) {
        end = pos + 1;
        while( end < n && isIdPart(text.charAt(end)) )
          end++;
        type = Token.IDENTIFIER;
        // An identifier directly followed by a quote may be a literal prefix. For "q'[a]'", the
        // identifier "q" stops at offset 1, qQuoted returns 6, and the whole text becomes one
        // QUOTED_STRING. "n'x'" and "u'x'" go through quoted from the quote. Any other prefix
        // stays an IDENTIFIER, and its quote starts the next token.
        if( has(Q_QUOTES) && end < n && text.charAt(end) == '\'' ) {
          String prefix = text.substring(pos, end).toLowerCase();
          if( prefix.equals("q") || prefix.equals("nq") ) {
            end = qQuoted(text, end);
            type = end < 0 ? Token.INCOMPLETE : Token.QUOTED_STRING;
          } else if( prefix.equals("n") || prefix.equals("u") ) {
            end = quoted(text, end, '\'');
            type = end < 0 ? Token.INCOMPLETE : Token.QUOTED_STRING;
          }
        }
      } else if( Character.isDigit(c) || (c == '.' && Character.isDigit(next)) ) {
        end = number(text, pos);
        type = Token.DIGITS;
      } else {
        end = pos + 1;
        // Control characters not taken as whitespace become AUXILIARY. Everything else here is
        // OPERATION, e.g. "$" at the start of a word.
        type = Character.isISOControl(c) || Character.isLetterOrDigit(c) ? Token.AUXILIARY : Token.OPERATION;
        for( String op : OPERATORS )
          if( text.startsWith(op, pos) ) {
            end = pos + op.length();
            break;
          }
      }
      // The helpers return -1 for an unclosed literal, whose type was already set to INCOMPLETE;
      // the token then runs to the end of the text, so pos always advances.
      if( end < 0 ) {
        end = n;
      }
      // Without keepWSandCOMMENTS, whitespace, comments and an unclosed block comment are dropped,
      // but an unclosed string literal is still returned as INCOMPLETE.
      if( keepWSandCOMMENTS || (type != Token.WS && type != Token.COMMENT && type != Token.LINE_COMMENT
          && !(type == Token.INCOMPLETE && text.startsWith("/*", pos))) )
        ret.add(new LexerToken(text.substring(pos, end), pos, end, type));
      pos = end;
    }
    return ret;
  }

  /**
   * The end of a literal that starts with the quote at pos, or -1 when the text ends first.
   */
  private int quoted( String text, int pos, char quote ) {
    int n = text.length();
    int i = pos + 1;
    while( i < n ) {
      char c = text.charAt(i);
      // Without DOUBLED_QUOTES, a backslash skips the next character, so 'a\'b' ends after the b.
      // A backslash as the last character moves i past the text and gives -1.
      if( c == '\\' && !has(DOUBLED_QUOTES) ) {
        i += 2;
        continue;
      }
      if( c == quote ) {
        // With DOUBLED_QUOTES, two quotes in a row stay inside the literal, so 'it''s' is one
        // literal of seven characters.
        if( has(DOUBLED_QUOTES) && i + 1 < n && text.charAt(i + 1) == quote ) {
          i += 2;
          continue;
        }
        return i + 1;
      }
      i++;
    }
    return -1;
  }

  /**
   * q'[...]' : the character after the quote opens the literal, its closing partner followed by a
   * quote ends it.
   */
  private int qQuoted( String text, int quotePos ) {
    // A quote at the very end leaves no opening character, so the literal is incomplete.
    if( text.length() <= quotePos + 1 )
      return -1;
    char open = text.charAt(quotePos + 1);
    // Only [, {, ( and < have a distinct partner; any other opener, such as "!" in q'!x!', closes
    // with itself.
    char close = open;
    switch( open ) {
      case '[': close = ']'; break;
      case '{': close = '}'; break;
      case '(': close = ')'; break;
      case '<': close = '>'; break;
    }
    int i = text.indexOf(close + "'", quotePos + 2);
    return i < 0 ? -1 : i + 2;
  }

  private int number( String text, int pos ) {
    int n = text.length();
    int i = pos;
    while( i < n && Character.isDigit(text.charAt(i)) )
      i++;
    // A dot followed by a second dot is not a decimal point, so "1..10" lexes as 1, "..", 10.
    if( i < n && text.charAt(i) == '.' && !(i + 1 < n && text.charAt(i + 1) == '.') ) {
      i++;
      while( i < n && Character.isDigit(text.charAt(i)) )
        i++;
    }
    // An exponent is taken only when a digit follows the e and its optional sign. In "1e" the
    // number ends before the e, which then starts an identifier.
    if( i < n && (text.charAt(i) == 'e' || text.charAt(i) == 'E') ) {
      int j = i + 1;
      if( j < n && (text.charAt(j) == '+' || text.charAt(j) == '-') )
        j++;
      if( j < n && Character.isDigit(text.charAt(j)) ) {
        i = j;
        while( i < n && Character.isDigit(text.charAt(i)) )
          i++;
      }
    }
    // A trailing f, F, d or D counts as a suffix only when no identifier character follows it.
    // "1.5f" is one number, while in "2day" the number stops at "2".
    if( i < n && "fFdD".indexOf(text.charAt(i)) >= 0 && !(i + 1 < n && isIdPart(text.charAt(i + 1))) )
      i++;
    return i;
  }
}
