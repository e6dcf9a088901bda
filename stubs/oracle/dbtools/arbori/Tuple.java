// Stand-in for the maker's Arbori query library (not rebuilt here): one row of a materialized predicate.
package oracle.dbtools.arbori;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.parser.ParseNode;

/**
 * The nodes of one tuple, by attribute position.
 */
public class Tuple implements Comparable<Tuple> {
  final ParseNode[] values;

  Tuple( ParseNode[] values ) {
    this.values = values;
  }

  /**
   * The nodes by attribute name.
   */
  public Map<String, ParseNode> decode( MaterializedPredicate p ) {
    Map<String, ParseNode> ret = new LinkedHashMap<String, ParseNode>();
    for( int i = 0; i < values.length; i++ )
      ret.put(p.getAttribute(i), values[i]);
    return ret;
  }

  public int compareTo( Tuple o ) {
    for( int i = 0; i < values.length && i < o.values.length; i++ ) {
      ParseNode a = values[i];
      ParseNode b = o.values[i];
      if( a == b )
        continue;
      if( a == null )
        return -1;
      if( b == null )
        return 1;
      int c = a.compareTo(b);
      if( c != 0 )
        return c;
    }
    return values.length - o.values.length;
  }

  @Override
  public boolean equals( Object o ) {
    return o instanceof Tuple && compareTo((Tuple) o) == 0;
  }

  @Override
  public int hashCode() {
    int h = 0;
    for( ParseNode n : values )
      h = h * 31 + (n == null ? 0 : n.from * 7 + n.to);
    return h;
  }
}
