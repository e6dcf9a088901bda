// Stand-in for the maker's PL/SQL parser library (not rebuilt here): prints the chart of a parse.
package oracle.dbtools.parser;

import java.util.List;

/**
 * Shows which grammar symbols span which tokens, cell by cell.
 */
public class Visual {
  private final List<LexerToken> src;
  private final Parser parser;

  public Visual( List<LexerToken> src, Parser parser ) {
    this.src = src;
    this.parser = parser;
  }

  public void draw( Matrix matrix ) {
    for( int x = 0; x < src.size(); x++ )
      for( int y = x + 1; y <= src.size(); y++ ) {
        Cell c = matrix.get(x, y);
        if( c == null )
          continue;
        StringBuilder sb = new StringBuilder();
        for( int i = 0; i < c.size(); i++ ) {
          Parser.Tuple t = parser.rules[c.getRule(i)];
          if( c.getPosition(i) == t.rhs.length )
            sb.append(' ').append(parser.allSymbols[t.head]);
        }
        if( 0 < sb.length() )
          System.out.println("[" + x + "," + y + ") " + src.get(x).content + "..." + src.get(y - 1).content + ":" + sb);
      }
  }
}
