// Stand-in for the maker's PL/SQL parser library (not rebuilt here): a grammar rule recognized up to a position over a token span.
package oracle.dbtools.parser;

import java.util.Arrays;
import java.util.List;

import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * The rule head: rhs[0] ... rhs[pos-1] derive tokens X..Y-1; rhs[pos] was expected next.
 */
public class RecognizedRule {
  public String head;
  public String[] rhs;
  public int pos;
  public int X;
  public int Y;

  public RecognizedRule( String head, String[] rhs, int pos, int X, int Y ) {
    this.head = head;
    this.rhs = rhs;
    this.pos = pos;
    this.X = X;
    this.Y = Y;
  }

  /**
   * The rule of the symbol at position pos of the outer rule, over the same span: fully
   * recognized when pos lies before the outer rule's position, expected from its start otherwise.
   */
  public RecognizedRule( RecognizedRule outer, int pos, int[] rhs ) {
    Parser p = SqlEarley.getInstance();
    this.head = outer.rhs[pos];
    this.rhs = new String[rhs.length];
    for( int i = 0; i < rhs.length; i++ )
      this.rhs[i] = p.allSymbols[rhs[i]];
    this.pos = pos < outer.pos ? rhs.length : 0;
    this.X = outer.X;
    this.Y = outer.Y;
  }

  /**
   * Redundant when an earlier rule of the list is the same rule at the same position.
   */
  public boolean isRedundant( List<RecognizedRule> rules ) {
    for( RecognizedRule r : rules ) {
      if( r == this )
        return false;
      if( r.equals(this) )
        return true;
    }
    return false;
  }

  /**
   * Worth showing: a named head, a symbol expected next.
   */
  public boolean isPresentable() {
    return 0 < rhs.length && pos < rhs.length && head.charAt(0) != '\'' && !head.endsWith("_opt");
  }

  /**
   * Adds the rules of addition that the list lacks.
   */
  public static void merge( List<RecognizedRule> rules, List<RecognizedRule> addition ) {
    for( RecognizedRule r : addition )
      if( !rules.contains(r) )
        rules.add(r);
  }

  @Override
  public boolean equals( Object o ) {
    if( !(o instanceof RecognizedRule) )
      return false;
    RecognizedRule r = (RecognizedRule) o;
    return head.equals(r.head) && Arrays.equals(rhs, r.rhs) && pos == r.pos;
  }

  @Override
  public int hashCode() {
    return head.hashCode() * 31 + Arrays.hashCode(rhs) + pos;
  }

  /**
   * "head: s0 s1 s2  (pos)"
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(head).append(':');
    for( String s : rhs )
      sb.append(' ').append(s);
    return sb.append("  (").append(pos).append(')').toString();
  }
}
