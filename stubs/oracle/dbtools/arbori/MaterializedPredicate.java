// Stand-in for the maker's Arbori query library (not rebuilt here): the tuples of a named predicate.
package oracle.dbtools.arbori;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;

public class MaterializedPredicate {
  final List<String> attributes;
  final Set<Tuple> tuples = new TreeSet<Tuple>();

  MaterializedPredicate( List<String> attributes ) {
    this.attributes = attributes;
  }

  void add( Map<String, ParseNode> binding ) {
    ParseNode[] values = new ParseNode[attributes.size()];
    for( int i = 0; i < values.length; i++ )
      values[i] = binding.get(attributes.get(i));
    tuples.add(new Tuple(values));
  }

  public Set<Tuple> getTuples() {
    return tuples;
  }

  public int cardinality() {
    return tuples.size();
  }

  public int arity() {
    return attributes.size();
  }

  /**
   * The name of attribute i.
   */
  public String getAttribute( int i ) {
    return attributes.get(i);
  }

  /**
   * The node of the tuple under the attribute name, null when the predicate has no such
   * attribute.
   */
  public ParseNode getAttribute( Tuple t, String name ) {
    int i = attributes.indexOf(name);
    return i < 0 ? null : t.values[i];
  }

  /**
   * The node of the i-th tuple (in tuple order) under the attribute name.
   */
  public ParseNode getAttribute( int i, String name ) {
    int k = 0;
    for( Tuple t : tuples )
      if( k++ == i )
        return getAttribute(t, name);
    return null;
  }

  public List<String> getAttributes() {
    return new ArrayList<String>(attributes);
  }

  /**
   * "name=text name=text ..." of a tuple.
   */
  public static String tupleMnemonics( Map<String, ParseNode> tuple, List<LexerToken> src ) {
    StringBuilder sb = new StringBuilder();
    for( Map.Entry<String, ParseNode> e : tuple.entrySet() ) {
      if( 0 < sb.length() )
        sb.append("  ");
      sb.append(e.getKey()).append('=');
      ParseNode n = e.getValue();
      sb.append(n == null ? "null" : n.toString() + " \"" + n.content(src) + "\"");
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return attributes + " x " + tuples.size();
  }
}
