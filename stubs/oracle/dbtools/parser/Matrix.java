// Stand-in for the maker's PL/SQL parser library (not rebuilt here): the Earley chart, cells by span.
package oracle.dbtools.parser;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cell (x,y) holds the items that derive tokens x..y-1.
 */
public class Matrix {
  public final Parser parser;
  final Map<Long, Cell> cells = new HashMap<Long, Cell>();
  /** the terminals each token matched, by token index */
  final Map<Integer, BitSet> terminals = new HashMap<Integer, BitSet>();
  List<LexerToken> src;
  int lastY = 0;
  /** the token boundaries that rules started at the first token, or at such a boundary, reach */
  final BitSet reached = new BitSet();

  public Matrix( Parser parser ) {
    this.parser = parser;
  }

  static long key( int x, int y ) {
    return ((long) x << 32) | (y & 0xffffffffL);
  }

  /**
   * The cell of span x..y, null when nothing was recognized there.
   */
  public Cell get( int x, int y ) {
    return cells.get(key(x, y));
  }

  Cell getOrCreate( int x, int y ) {
    long k = key(x, y);
    Cell c = cells.get(k);
    if( c == null ) {
      c = new Cell();
      cells.put(k, c);
    }
    return c;
  }

  /**
   * True when the symbol (a grammar symbol or a terminal) derives exactly the tokens x..y-1.
   */
  public boolean contains( int x, int y, int symbol ) {
    if( symbol < 0 )
      return false;
    if( y == x + 1 ) {
      BitSet b = terminals.get(x);
      if( b != null && b.get(symbol) )
        return true;
    }
    Cell c = get(x, y);
    if( c == null )
      return false;
    for( int i = 0; i < c.size(); i++ ) {
      Parser.Tuple t = parser.rules[c.getRule(i)];
      if( t.head == symbol && c.getPosition(i) == t.rhs.length )
        return true;
    }
    return false;
  }

  /**
   * Whether rules started at the first token (or at a boundary they reach) reach boundary y.
   */
  public boolean isReached( int y ) {
    return reached.get(y);
  }

  /**
   * The furthest token boundary that the parse reached from the first token.
   */
  public int lastY() {
    return lastY;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for( Map.Entry<Long, Cell> e : new java.util.TreeMap<Long, Cell>(cells).entrySet() ) {
      sb.append("[").append(e.getKey() >> 32).append(",").append((int) (long) e.getKey()).append(")\n");
      sb.append(e.getValue().toString(parser));
    }
    return sb.toString();
  }
}
