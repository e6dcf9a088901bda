package oracle.dbtools.parser.plsql.doc;

import java.util.Map;
import java.util.Set;

import oracle.dbtools.util.Service;

/**
 * A snippet: the part [from, to) of a source text (a statement from the history, a syntax
 * template), with the key of the grammar position it was taken for and its documentation page.
 */
public class Substr {
  public final int from;
  public final int to;
  public final String src;
  public final long key;
  private final DocURL doc;

  public Substr( int from, int to, String src, long key, DocURL doc ) {
    this.from = from;
    this.to = to;
    this.src = src;
    this.key = key;
    this.doc = doc;
  }

  public String cutSrc() {
    return src.substring(from, to);
  }

  public DocURL getDoc() {
    return doc;
  }

  /**
   * Adds to found, up to limit entries, the snippets that the grammar positions of pattern (pairs of
   * expected symbol and rule head, Service.lPair) offer: those kept under the exact pair or under the
   * symbol with any head (head 0), whose text starts with prefix (ignoring case) and, when contains
   * is given, holds that lower-case text too.
   */
  public static void listSuggestions( Set<Long> pattern, String prefix, String contains, Map<Long, Set<Substr>> templates,
      Set<Substr> found, int limit ) {
    if( pattern == null || templates == null )
      return;
    String start = prefix == null ? "" : prefix.toLowerCase();
    for( long p : pattern ) {
      for( long key : new long[] { p, Service.lPair(Service.lX(p), 0) } ) {
        Set<Substr> candidates = templates.get(key);
        if( candidates == null )
          continue;
        for( Substr s : candidates ) {
          if( limit <= found.size() )
            return;
          String text = s.cutSrc().toLowerCase();
          if( text.startsWith(start) && (contains == null || text.contains(contains)) )
            found.add(s);
        }
      }
    }
  }

  @Override
  public boolean equals( Object o ) {
    return o instanceof Substr && cutSrc().equals(((Substr) o).cutSrc());
  }

  @Override
  public int hashCode() {
    return cutSrc().hashCode();
  }

  @Override
  public String toString() {
    return cutSrc();
  }
}
