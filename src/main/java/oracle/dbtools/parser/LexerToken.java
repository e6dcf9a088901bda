package oracle.dbtools.parser;

import java.util.List;

/**
 * One token of SQL (or PL/SQL, grammar, Arbori, Java) text: its content, its kind and its
 * character offsets [begin, end) in the text it came from.
 */
public class LexerToken {
  public String content;
  public int begin;
  public int end;
  public Token type;

  public LexerToken( String content, int begin, int end, Token type ) {
    this.content = content;
    this.begin = begin;
    this.end = end;
    this.type = type;
  }

  /**
   * SQL tokens without whitespace and comments.
   */
  public static List<LexerToken> parse( String input ) {
    return parse(input, false);
  }

  /**
   * SQL tokens; whitespace and comments are kept when keepWSandCOMMENTS is set. Every line break
   * is then a token of its own ("\n" and "\r" apart).
   */
  public static List<LexerToken> parse( String input, boolean keepWSandCOMMENTS ) {
    return new Lexer(Lexer.SQL, null).tokenize(input, keepWSandCOMMENTS);
  }

  /**
   * Tokens of the given lexer flavour (a combination of the Lexer flags).
   */
  public static List<LexerToken> parse( String input, boolean keepWSandCOMMENTS, int flavor ) {
    return new Lexer(flavor, null).tokenize(input, keepWSandCOMMENTS);
  }

  /**
   * SQL tokens without whitespace and comments, where the characters of extraIdChars are parts of
   * identifiers too (e.g. "`" or "#").
   */
  public static List<LexerToken> parse( String input, String extraIdChars ) {
    return new Lexer(Lexer.SQL, extraIdChars).tokenize(input, false);
  }

  /**
   * The index of the token that holds the character offset; an offset between two tokens gives
   * the next one, an offset past the last token gives the last one (-1 for no tokens).
   */
  public static int scanner2parserOffset( List<LexerToken> src, int offset ) {
    int i = -1;
    for( LexerToken t : src ) {
      i++;
      if( offset < t.end )
        return i;
    }
    return i;
  }

  /**
   * The same mapping as scanner2parserOffset, for a character position (e.g. a caret); a null
   * token list gives -1.
   */
  public static int char2lex( List<LexerToken> src, int pos ) {
    if( src == null )
      return -1;
    return scanner2parserOffset(src, pos);
  }

  @Override
  public String toString() {
    return "[" + begin + "," + end + ") " + content + "   <" + type + ">";
  }
}
