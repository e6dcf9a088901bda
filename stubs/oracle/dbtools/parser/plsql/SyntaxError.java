// Stand-in for the maker's PL/SQL parser library (not rebuilt here): where and why text fails to parse.
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.RecognizedRule;

public class SyntaxError extends RuntimeException {
  /** the line of the error, from 1 */
  public int line;
  /** the text of that line */
  public String code;
  /** blanks up to the error column, then "^^^" */
  public String marker;
  /** the character offset of the error */
  public int end;
  /** the character offset where the error's line starts */
  public int offset;
  public Matrix matrix;
  private final Earley parser;
  /** the token where the recognition stopped */
  private final int errorToken;
  private String[] suggestions;

  private SyntaxError( String message, Earley parser, Matrix matrix, int errorToken ) {
    super(message);
    this.parser = parser;
    this.matrix = matrix;
    this.errorToken = errorToken;
  }

  /**
   * Null when one of the start symbols spans all the tokens of the text.
   */
  public static SyntaxError checkSyntax( String input, String[] starts, List<LexerToken> src, Earley parser, Matrix matrix ) {
    int n = src.size();
    for( String s : starts ) {
      int sym = parser.getSymbol(s);
      if( 0 <= sym && matrix.contains(0, n, sym) )
        return null;
    }
    int stop = matrix.lastY();
    // stop < n: the token at stop could not be consumed; stop == n: the text ends too early
    String text = input == null ? "" : input;
    int end = stop < n ? src.get(stop).begin : (0 < n ? src.get(n - 1).end : 0);
    if( text.length() < end )
      end = text.length();
    int offset = text.lastIndexOf('\n', end - 1) + 1;
    int lineEnd = text.indexOf('\n', end);
    if( lineEnd < 0 )
      lineEnd = text.length();
    int line = 1;
    for( int i = 0; i < offset; i++ )
      if( text.charAt(i) == '\n' )
        line++;
    String code = text.substring(offset, Math.max(offset, lineEnd));
    if( code.endsWith("\r") )
      code = code.substring(0, code.length() - 1);
    StringBuilder marker = new StringBuilder();
    for( int i = offset; i < end; i++ )
      marker.append(text.charAt(i) == '\t' ? '\t' : ' ');
    marker.append("^^^");
    int column = end - offset + 1;
    SyntaxError ret = new SyntaxError("Syntax error at line " + line + ", column " + column, parser, matrix, stop);
    ret.line = line;
    ret.code = code;
    ret.marker = marker.toString();
    ret.end = end;
    ret.offset = offset;
    return ret;
  }

  /**
   * Checks text with the SQL and PL/SQL grammar.
   */
  public static SyntaxError checkSyntax( String input, String[] starts ) {
    List<LexerToken> src = LexerToken.parse(input);
    SqlEarley parser = SqlEarley.getInstance();
    Matrix matrix = new Matrix(parser);
    parser.parse(src, matrix);
    return checkSyntax(input, starts, src, parser, matrix);
  }

  /**
   * The items of the chart that end where the recognition stopped and start where the
   * recognition reached, most tokens first.
   */
  private List<int[]> stuckItems() {
    List<int[]> ret = new ArrayList<int[]>();
    for( int x = 0; x <= errorToken; x++ ) {
      if( !matrix.isReached(x) )
        continue;
      Cell c = matrix.get(x, errorToken);
      if( c == null )
        continue;
      for( int i = 0; i < c.size(); i++ ) {
        Parser.Tuple t = parser.rules[c.getRule(i)];
        if( c.getPosition(i) < t.rhs.length )
          ret.add(new int[] { x, c.getRule(i), c.getPosition(i) });
      }
    }
    Collections.sort(ret, new Comparator<int[]>() {
      public int compare( int[] a, int[] b ) {
        if( a[0] != b[0] )
          return a[0] - b[0];
        return b[2] - a[2];
      }
    });
    return ret;
  }

  /**
   * The terminals that would have let the recognition go on, e.g. "'THEN'" or "identifier".
   */
  public String[] getSuggestions() {
    if( suggestions == null ) {
      Set<String> ret = new LinkedHashSet<String>();
      for( int[] it : stuckItems() ) {
        int s = parser.rules[it[1]].rhs[it[2]];
        if( parser.isTerminal(s) && !"any_token".equals(parser.allSymbols[s]) )
          ret.add(parser.allSymbols[s]);
      }
      suggestions = ret.toArray(new String[0]);
    }
    return suggestions;
  }

  /**
   * The rules that were under way where the recognition stopped, the longest first.
   */
  public List<RecognizedRule> topNrules( int n, boolean partial ) {
    List<RecognizedRule> ret = new ArrayList<RecognizedRule>();
    for( int[] it : stuckItems() ) {
      Parser.Tuple t = parser.rules[it[1]];
      if( partial && it[2] == 0 )
        continue;
      String[] rhs = new String[t.rhs.length];
      for( int i = 0; i < rhs.length; i++ )
        rhs[i] = parser.allSymbols[t.rhs[i]];
      RecognizedRule r = new RecognizedRule(parser.allSymbols[t.head], rhs, it[2], it[0], errorToken);
      if( !ret.contains(r) )
        ret.add(r);
      if( n <= ret.size() )
        break;
    }
    return ret;
  }

  public String getTitle() {
    return "Syntax Error";
  }

  public String getDetailedMessage() {
    StringBuilder sb = new StringBuilder(getMessage()).append('\n');
    sb.append(code).append('\n').append(marker).append('\n');
    String[] s = getSuggestions();
    if( 0 < s.length ) {
      sb.append("Expected: ");
      for( int i = 0; i < s.length && i < 12; i++ )
        sb.append(i == 0 ? "" : ", ").append(s[i]);
      if( 12 < s.length )
        sb.append(", ...");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return getDetailedMessage();
  }
}
