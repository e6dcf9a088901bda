// Stand-in for the maker's PL/SQL parser library (not rebuilt here): a parse tree node over a token span.
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * A node spans the tokens from..to-1 and carries the grammar symbols that derive them (several
 * when unit rules chain, e.g. expr and simple_expression).
 */
public class ParseNode implements Comparable<ParseNode> {
  public int from;
  public int to;
  public ParseNode parent;
  /** set on a root whose tokens no symbol spans: the recognized pieces, left to right */
  public Set<ParseNode> topLevel;
  /** characters that hide the symbols holding them from toString() (e.g. "[") */
  public static String ignoreMarkers = "";
  protected Parser parser;
  private int[] symbols = new int[0];
  private Set<ParseNode> children;

  public ParseNode( int from, int to, int symbol1, int symbol2, Parser parser ) {
    this.from = from;
    this.to = to;
    this.parser = parser;
    addContent(symbol1);
    addContent(symbol2);
  }

  public void addContent( int symbol ) {
    if( symbol < 0 || contains(symbol) )
      return;
    symbols = Arrays.copyOf(symbols, symbols.length + 1);
    symbols[symbols.length - 1] = symbol;
  }

  public void addChild( ParseNode child ) {
    if( children == null )
      children = new TreeSet<ParseNode>();
    children.add(child);
    child.parent = this;
  }

  /**
   * Adds a piece to the topLevel set; it becomes a child as well.
   */
  public void addTopLevel( ParseNode piece ) {
    if( topLevel == null )
      topLevel = new TreeSet<ParseNode>();
    topLevel.add(piece);
    addChild(piece);
  }

  public boolean contains( int symbol ) {
    for( int s : symbols )
      if( s == symbol )
        return true;
    return false;
  }

  /**
   * By symbol name, e.g. "expr" or "'BEGIN'".
   */
  public boolean contains( String symbol ) {
    if( parser == null )
      return false;
    int s = parser.getSymbol(symbol);
    return 0 <= s && contains(s);
  }

  /**
   * The symbol indexes.
   */
  public int[] content() {
    return symbols.clone();
  }

  /**
   * The symbol names.
   */
  public String[] contentAsStrings() {
    String[] ret = new String[symbols.length];
    for( int i = 0; i < symbols.length; i++ )
      ret[i] = parser != null && symbols[i] < parser.allSymbols.length ? parser.allSymbols[symbols[i]] : String.valueOf(symbols[i]);
    return ret;
  }

  /**
   * Null: a parse node has no icon; LazyNodes of an outline may have one.
   */
  public Object getIcon() {
    return null;
  }

  /**
   * The text of the tokens, with one blank where the source had space between two tokens.
   */
  public String content( List<LexerToken> src ) {
    StringBuilder sb = new StringBuilder();
    LexerToken prior = null;
    for( int i = from; i < to && i < src.size(); i++ ) {
      LexerToken t = src.get(i);
      if( prior != null && prior.end < t.begin )
        sb.append(' ');
      sb.append(t.content);
      prior = t;
    }
    return sb.toString();
  }

  public Set<ParseNode> children() {
    if( children == null )
      return new TreeSet<ParseNode>();
    return children;
  }

  /**
   * This node and every node below it, parents before children, left to right.
   */
  public List<ParseNode> descendants() {
    List<ParseNode> ret = new ArrayList<ParseNode>();
    collect(ret);
    return ret;
  }

  private void collect( List<ParseNode> ret ) {
    ret.add(this);
    for( ParseNode c : children() )
      c.collect(ret);
  }

  public ParseNode parent() {
    return parent;
  }

  /**
   * The parent of the node that spans exactly from..to-1, or the innermost node that covers the
   * span when none spans it exactly.
   */
  public ParseNode parent( int from, int to ) {
    ParseNode inner = innermost(from, to);
    if( inner == null )
      return null;
    if( inner.from == from && inner.to == to )
      return inner.parent;
    return inner;
  }

  private ParseNode innermost( int from, int to ) {
    if( !(this.from <= from && to <= this.to) )
      return null;
    for( ParseNode c : children() ) {
      ParseNode ret = c.innermost(from, to);
      if( ret != null )
        return ret;
    }
    return this;
  }

  /**
   * The innermost node that covers token pos.
   */
  public ParseNode leafAtPos( int pos ) {
    if( !(from <= pos && pos < to) )
      return null;
    for( ParseNode c : children() ) {
      ParseNode ret = c.leafAtPos(pos);
      if( ret != null )
        return ret;
    }
    return this;
  }

  /**
   * The innermost node with the symbol that covers tokens from..to (to at least from+1).
   */
  public ParseNode descendant( int from, int to, int symbol ) {
    int end = Math.max(to, from + 1);
    if( !(this.from <= from && end <= this.to) )
      return null;
    for( ParseNode c : children() ) {
      ParseNode ret = c.descendant(from, to, symbol);
      if( ret != null )
        return ret;
    }
    return contains(symbol) ? this : null;
  }

  /**
   * The nearest node, this one or above, with the symbol.
   */
  public ParseNode ancestor( int symbol ) {
    for( ParseNode n = this; n != null; n = n.parent )
      if( n.contains(symbol) )
        return n;
    return null;
  }

  /**
   * The nodes of this tree that cover the node, from the innermost outwards (the node excluded).
   */
  public List<ParseNode> ancestors( ParseNode node ) {
    List<ParseNode> ret = intermediates(node.from, node.to);
    ret.remove(node);
    return ret;
  }

  /**
   * The nodes of this tree that cover token pos, from the innermost outwards.
   */
  public List<ParseNode> ancestors( int pos ) {
    return intermediates(pos, pos + 1);
  }

  /**
   * The nodes of this tree that cover tokens from..to-1, from the innermost outwards.
   */
  public List<ParseNode> intermediates( int from, int to ) {
    List<ParseNode> ret = new ArrayList<ParseNode>();
    for( ParseNode n = innermost(from, to); n != null && n != parent; n = n.parent )
      ret.add(n);
    return ret;
  }

  public int compareTo( ParseNode o ) {
    if( from != o.from )
      return from - o.from;
    if( to != o.to )
      return o.to - to;
    if( this == o )
      return 0;
    return Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
  }

  /**
   * Shifts this node and every node below it by delta tokens.
   */
  public void moveInterval( int delta ) {
    from += delta;
    to += delta;
    for( ParseNode c : children() )
      c.moveInterval(delta);
  }

  public void printTree() {
    print(0);
  }

  private void print( int depth ) {
    StringBuilder sb = new StringBuilder();
    for( int i = 0; i < depth; i++ )
      sb.append("  ");
    System.out.println(sb.append(this));
    for( ParseNode c : children() )
      c.print(depth + 1);
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("[").append(from).append(",").append(to).append(")");
    for( String s : contentAsStrings() ) {
      boolean hidden = false;
      for( int i = 0; ignoreMarkers != null && i < ignoreMarkers.length(); i++ )
        hidden |= 0 <= s.indexOf(ignoreMarkers.charAt(i));
      if( !hidden )
        sb.append(' ').append(s);
    }
    return sb.toString();
  }
}
