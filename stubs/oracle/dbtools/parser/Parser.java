// Stand-in for the maker's PL/SQL parser library (not rebuilt here): the symbol table and rules of a grammar.
package oracle.dbtools.parser;

import java.util.HashMap;
import java.util.Map;

public abstract class Parser {
  /** symbol names by index */
  public String[] allSymbols = new String[0];
  /** symbol indexes by name; terminals keep their quotes, e.g. "'SELECT'" */
  public Map<String, Integer> symbolIndexes = new HashMap<String, Integer>();
  public Tuple[] rules = new Tuple[0];

  /** A grammar rule over symbol indexes. */
  public static class Tuple {
    public int head;
    public int[] rhs;

    public Tuple( int head, int[] rhs ) {
      this.head = head;
      this.rhs = rhs;
    }

    public String toString( Parser p ) {
      StringBuilder sb = new StringBuilder(p.allSymbols[head]).append(":");
      for( int s : rhs )
        sb.append(' ').append(p.allSymbols[s]);
      return sb.append(';').toString();
    }
  }

  /**
   * The index of the symbol, -1 when the grammar has no such symbol.
   */
  public int getSymbol( String name ) {
    Integer ret = symbolIndexes.get(name);
    return ret == null ? -1 : ret;
  }
}
