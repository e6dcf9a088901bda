// Stand-in for the maker's PL/SQL parser library (not rebuilt here): the Earley items of one chart cell.
package oracle.dbtools.parser;

import java.util.Arrays;

/**
 * The items (rule, position) recognized over one span of tokens: the first "position" symbols of
 * the rule's right side derive the span.
 */
public class Cell {
  private int[] rules = new int[4];
  private int[] positions = new int[4];
  private int size = 0;

  public int size() {
    return size;
  }

  public int getRule( int i ) {
    return rules[i];
  }

  public int getPosition( int i ) {
    return positions[i];
  }

  boolean contains( int rule, int pos ) {
    for( int i = 0; i < size; i++ )
      if( rules[i] == rule && positions[i] == pos )
        return true;
    return false;
  }

  void add( int rule, int pos ) {
    if( size == rules.length ) {
      rules = Arrays.copyOf(rules, size * 2);
      positions = Arrays.copyOf(positions, size * 2);
    }
    rules[size] = rule;
    positions[size] = pos;
    size++;
  }

  public String toString( Parser p ) {
    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < size; i++ ) {
      Parser.Tuple t = p.rules[rules[i]];
      sb.append(p.allSymbols[t.head]).append(':');
      for( int j = 0; j < t.rhs.length; j++ ) {
        if( j == positions[i] )
          sb.append(" !");
        sb.append(' ').append(p.allSymbols[t.rhs[j]]);
      }
      if( positions[i] == t.rhs.length )
        sb.append(" !");
      sb.append("\n");
    }
    return sb.toString();
  }
}
