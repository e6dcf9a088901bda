// Stand-in for the maker's Arbori query library (not rebuilt here): text edits collected by a refactoring.
package oracle.dbtools.arbori;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.undo.UndoableEdit;

import oracle.javatools.buffer.TextBuffer;

/**
 * Replacements of character ranges [from, to) of one text.
 */
public class Replacements {
  private final String text;
  /** by start offset; several edits at one offset keep their order */
  private final TreeMap<Integer, List<int[]>> ranges = new TreeMap<Integer, List<int[]>>();
  private final List<String> texts = new ArrayList<String>();

  public Replacements( String text ) {
    this.text = text;
  }

  public void put( int from, int to, String replacement ) {
    List<int[]> l = ranges.get(from);
    if( l == null ) {
      l = new ArrayList<int[]>();
      ranges.put(from, l);
    }
    l.add(new int[] { from, to, texts.size() });
    texts.add(replacement);
  }

  /**
   * The text with the replacements made.
   */
  public String apply() {
    StringBuilder sb = new StringBuilder();
    int pos = 0;
    for( Map.Entry<Integer, List<int[]>> e : ranges.entrySet() )
      for( int[] r : e.getValue() ) {
        if( r[0] < pos )
          continue;
        sb.append(text, pos, r[0]);
        sb.append(texts.get(r[2]));
        pos = Math.max(pos, r[1]);
      }
    sb.append(text.substring(Math.min(pos, text.length())));
    return sb.toString();
  }

  /**
   * Makes the replacements in the buffer (last first, so that earlier offsets hold) as one edit.
   */
  public UndoableEdit modify( TextBuffer buffer ) {
    buffer.writeLock();
    try {
      buffer.beginEdit();
      List<int[]> all = new ArrayList<int[]>();
      for( List<int[]> l : ranges.values() )
        all.addAll(l);
      for( int i = all.size() - 1; 0 <= i; i-- ) {
        int[] r = all.get(i);
        if( r[0] < r[1] )
          buffer.remove(r[0], r[1] - r[0]);
        String s = texts.get(r[2]);
        if( 0 < s.length() )
          buffer.insert(r[0], s.toCharArray());
      }
      return buffer.endEdit();
    } finally {
      buffer.writeUnlock();
    }
  }

  /**
   * The lines of the text with the replacements made.
   */
  public List<String> lines() {
    List<String> ret = new ArrayList<String>();
    for( String l : apply().split("\n", -1) )
      ret.add(l);
    return ret;
  }

  /**
   * The text with the replacements made.
   */
  public String output() {
    return apply();
  }

  /**
   * The lines where this output and the other (Replacements or text) differ, "-" for this one's,
   * "+" for the other's; empty when they agree.
   */
  public String diff( Object other ) {
    String b = other instanceof Replacements ? ((Replacements) other).apply() : String.valueOf(other);
    String[] x = apply().split("\n", -1);
    String[] y = b.split("\n", -1);
    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < Math.max(x.length, y.length); i++ ) {
      String l1 = i < x.length ? x[i] : null;
      String l2 = i < y.length ? y[i] : null;
      if( l1 != null && l1.equals(l2) )
        continue;
      if( l1 != null )
        sb.append(i + 1).append(" - ").append(l1).append('\n');
      if( l2 != null )
        sb.append(i + 1).append(" + ").append(l2).append('\n');
    }
    return sb.toString();
  }

  @Override
  public String toString() {
    return apply();
  }
}
