// Stand-in for the maker's PL/SQL parser library (not rebuilt here): a plain Earley parser over a rule set.
package oracle.dbtools.parser;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Recognizes a token list against a grammar. parse() fills the chart (Matrix); forest() builds
 * the parse tree from it. Quoted terminals ('SELECT', ';') match tokens by content, ignoring case;
 * the other terminals (identifier, digits, string_literal, ...) are decided by isIdentifier().
 */
public class Earley extends Parser {
  public int identifier = -1;
  protected int digits = -1;
  protected int string_literal = -1;
  protected boolean[] terminal = new boolean[0];
  protected boolean[] nullable = new boolean[0];
  protected int[][] rulesByHead = new int[0][];
  /** symbols reachable from each symbol */
  protected BitSet[] reach = new BitSet[0];
  /** the symbols predicted at every token, not only at the first one (null: only at the first) */
  protected int[] partialStarts = null;
  /** the symbols predicted at the first token (null: all) */
  protected String[] initialStarts = null;
  /** preferred roots of the tree, in order */
  protected String[] preferredRoots = new String[0];
  /** whether a symbol outside preferredRoots may stand for the whole text */
  protected boolean genericRoot = true;
  /** the symbols that may stand for a piece of text that does not parse as a whole (null: any) */
  protected String[] pieceRoots = null;

  public Earley( Set<RuleTuple> ruleSet ) {
    init(ruleSet);
  }

  protected Earley() {
  }

  protected void init( Set<RuleTuple> ruleSet ) {
    init(ruleSet, ruleSet);
  }

  /**
   * The symbols of firstRules come first (in name order), those that only the other rules have
   * after them: a grammar extended by more rules keeps the symbol numbers of the one it extends.
   */
  protected void init( Set<RuleTuple> ruleSet, Set<RuleTuple> firstRules ) {
    TreeSet<String> first = new TreeSet<String>();
    TreeSet<String> more = new TreeSet<String>();
    Set<String> heads = new HashSet<String>();
    for( RuleTuple r : firstRules ) {
      first.add(r.head);
      for( String s : r.rhs )
        first.add(s);
    }
    for( RuleTuple r : ruleSet ) {
      more.add(r.head);
      heads.add(r.head);
      for( String s : r.rhs )
        more.add(s);
    }
    more.removeAll(first);
    List<String> names = new ArrayList<String>(first);
    names.addAll(more);
    allSymbols = names.toArray(new String[0]);
    symbolIndexes = new HashMap<String, Integer>();
    for( int i = 0; i < allSymbols.length; i++ )
      symbolIndexes.put(allSymbols[i], i);
    rules = new Tuple[ruleSet.size()];
    int k = 0;
    for( RuleTuple r : ruleSet ) {
      int[] rhs = new int[r.rhs.length];
      for( int i = 0; i < rhs.length; i++ )
        rhs[i] = symbolIndexes.get(r.rhs[i]);
      rules[k++] = new Tuple(symbolIndexes.get(r.head), rhs);
    }
    int n = allSymbols.length;
    terminal = new boolean[n];
    for( int i = 0; i < n; i++ )
      terminal[i] = !heads.contains(allSymbols[i]);
    List<List<Integer>> byHead = new ArrayList<List<Integer>>();
    for( int i = 0; i < n; i++ )
      byHead.add(new ArrayList<Integer>());
    for( int r = 0; r < rules.length; r++ )
      byHead.get(rules[r].head).add(r);
    rulesByHead = new int[n][];
    for( int i = 0; i < n; i++ ) {
      rulesByHead[i] = new int[byHead.get(i).size()];
      for( int j = 0; j < rulesByHead[i].length; j++ )
        rulesByHead[i][j] = byHead.get(i).get(j);
    }
    nullable = new boolean[n];
    boolean changed = true;
    while( changed ) {
      changed = false;
      for( Tuple t : rules ) {
        if( nullable[t.head] )
          continue;
        boolean all = true;
        for( int s : t.rhs )
          all &= nullable[s];
        if( all ) {
          nullable[t.head] = true;
          changed = true;
        }
      }
    }
    reach = new BitSet[n];
    for( int i = 0; i < n; i++ )
      reach[i] = new BitSet(n);
    for( Tuple t : rules )
      for( int s : t.rhs )
        reach[t.head].set(s);
    changed = true;
    while( changed ) {
      changed = false;
      for( int i = 0; i < n; i++ ) {
        BitSet b = (BitSet) reach[i].clone();
        for( int j = reach[i].nextSetBit(0); j >= 0; j = reach[i].nextSetBit(j + 1) )
          b.or(reach[j]);
        if( !b.equals(reach[i]) ) {
          reach[i] = b;
          changed = true;
        }
      }
    }
    identifier = getSymbol("identifier");
    digits = getSymbol("digits");
    string_literal = getSymbol("string_literal");
  }

  public boolean isTerminal( int symbol ) {
    return terminal[symbol];
  }

  /**
   * Whether token i matches a terminal that is not a quoted literal. By default: "identifier"
   * takes names and double-quoted names, "digits" numbers, "string_literal" quoted strings.
   */
  protected boolean isIdentifier( int i, List<LexerToken> src, int symbol, Integer suspect ) {
    LexerToken t = src.get(i);
    if( symbol == identifier )
      return t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING;
    if( symbol == digits )
      return t.type == Token.DIGITS;
    if( symbol == string_literal )
      return t.type == Token.QUOTED_STRING;
    return false;
  }

  protected boolean matches( int i, List<LexerToken> src, int symbol ) {
    String name = allSymbols[symbol];
    if( 2 < name.length() && name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'' ) {
      LexerToken t = src.get(i);
      if( t.type == Token.QUOTED_STRING || t.type == Token.DQUOTED_STRING || t.type == Token.BQUOTED_STRING )
        return false;
      return name.regionMatches(true, 1, t.content, 0, name.length() - 2) && t.content.length() == name.length() - 2;
    }
    return isIdentifier(i, src, symbol, null);
  }

  private static long item( int x, int rule, int pos ) {
    return ((long) x << 32) | ((long) rule << 8) | pos;
  }

  /**
   * Fills the chart for the tokens.
   */
  public void parse( List<LexerToken> src, Matrix matrix ) {
    matrix.src = src;
    int n = src.size();
    @SuppressWarnings("unchecked")
    Map<Integer, List<Long>>[] waiting = new Map[n + 1];
    List<Long> next = new ArrayList<Long>();
    int lastY = 0;
    matrix.reached.set(0);
    for( int y = 0; y <= n; y++ ) {
      List<Long> column = next;
      next = new ArrayList<Long>();
      Set<Long> seen = new HashSet<Long>(column);
      Map<Integer, List<Long>> wait = new HashMap<Integer, List<Long>>();
      waiting[y] = wait;
      BitSet predicted = new BitSet(allSymbols.length);
      if( y == 0 || partialStarts != null ) {
        if( y == 0 && initialStarts == null ) {
          for( int s = 0; s < allSymbols.length; s++ )
            predict(s, y, predicted, column, seen);
        } else if( y == 0 ) {
          for( String name : initialStarts )
            if( 0 <= getSymbol(name) )
              predict(getSymbol(name), y, predicted, column, seen);
          if( partialStarts != null )
            for( int s : partialStarts )
              predict(s, y, predicted, column, seen);
        } else
          for( int s : partialStarts )
            predict(s, y, predicted, column, seen);
      }
      Map<Integer, Boolean> scanned = new HashMap<Integer, Boolean>();
      for( int i = 0; i < column.size(); i++ ) {
        long it = column.get(i);
        int x = (int) (it >>> 32);
        int r = (int) ((it >>> 8) & 0xffffff);
        int p = (int) (it & 0xff);
        Tuple rule = rules[r];
        matrix.getOrCreate(x, y).add(r, p);
        if( 0 < p && y != x && matrix.reached.get(x) && !matrix.reached.get(y) ) {
          matrix.reached.set(y);
          lastY = y;
        }
        if( p == rule.rhs.length ) {
          List<Long> ws = waiting[x].get(rule.head);
          if( ws != null )
            for( int w = 0; w < ws.size(); w++ ) {
              long wi = ws.get(w);
              add(column, seen, item((int) (wi >>> 32), (int) ((wi >>> 8) & 0xffffff), (int) (wi & 0xff) + 1));
            }
          continue;
        }
        int s = rule.rhs[p];
        if( terminal[s] ) {
          if( y < n ) {
            Boolean ok = scanned.get(s);
            if( ok == null ) {
              ok = matches(y, src, s);
              scanned.put(s, ok);
              if( ok ) {
                BitSet b = matrix.terminals.get(y);
                if( b == null ) {
                  b = new BitSet();
                  matrix.terminals.put(y, b);
                }
                b.set(s);
              }
            }
            if( ok )
              next.add(item(x, r, p + 1));
          }
        } else {
          List<Long> ws = wait.get(s);
          if( ws == null ) {
            ws = new ArrayList<Long>();
            wait.put(s, ws);
          }
          ws.add(it);
          predict(s, y, predicted, column, seen);
          if( nullable[s] )
            add(column, seen, item(x, r, p + 1));
        }
      }
      Set<Long> dedup = new HashSet<Long>();
      List<Long> unique = new ArrayList<Long>();
      for( long it : next )
        if( dedup.add(it) )
          unique.add(it);
      next = unique;
    }
    matrix.lastY = lastY;
  }

  private void predict( int s, int y, BitSet predicted, List<Long> column, Set<Long> seen ) {
    if( terminal[s] || predicted.get(s) )
      return;
    predicted.set(s);
    for( int r : rulesByHead[s] )
      add(column, seen, item(y, r, 0));
  }

  private static void add( List<Long> column, Set<Long> seen, long it ) {
    if( seen.add(it) )
      column.add(it);
  }

  /**
   * Whether symbol derives the tokens x..y-1 according to the chart.
   */
  protected boolean derives( Matrix m, int symbol, int x, int y ) {
    if( x == y )
      return nullable[symbol];
    if( terminal[symbol] ) {
      BitSet b = m.terminals.get(x);
      return y == x + 1 && b != null && b.get(symbol);
    }
    return m.contains(x, y, symbol);
  }

  /**
   * The parse tree of the tokens. When no symbol spans all of them, the root spans them anyway
   * and its topLevel holds the longest recognized pieces, left to right.
   */
  public ParseNode forest( List<LexerToken> src, Matrix m ) {
    int n = src.size();
    int root = rootSymbol(m, 0, n, preferredRoots, genericRoot);
    if( root >= 0 )
      return build(m, root, 0, n);
    ParseNode ret = new ParseNode(0, n, -1, -1, this);
    ret.topLevel = new TreeSet<ParseNode>();
    int x = 0;
    while( x < n ) {
      ParseNode piece = null;
      for( int y = n; x < y; y-- ) {
        int s = pieceRoots == null ? rootSymbol(m, x, y, preferredRoots, true) : rootSymbol(m, x, y, pieceRoots, false);
        if( s >= 0 ) {
          piece = build(m, s, x, y);
          break;
        }
      }
      if( piece == null ) {
        piece = new ParseNode(x, x + 1, -1, -1, this);
        BitSet b = m.terminals.get(x);
        if( b != null )
          for( int t = b.nextSetBit(0); t >= 0; t = b.nextSetBit(t + 1) )
            piece.addContent(t);
      }
      ret.addTopLevel(piece);
      x = piece.to;
    }
    return ret;
  }

  /**
   * The symbol to stand for span x..y: the first of the roots that spans it, else (when generic)
   * a spanning symbol that no other spanning symbol reaches; -1 if none.
   */
  protected int rootSymbol( Matrix m, int x, int y, String[] roots, boolean generic ) {
    for( String name : roots ) {
      int s = getSymbol(name);
      if( s >= 0 && m.contains(x, y, s) )
        return s;
    }
    if( !generic )
      return -1;
    Cell c = m.get(x, y);
    if( c == null )
      return -1;
    List<Integer> heads = new ArrayList<Integer>();
    for( int i = 0; i < c.size(); i++ ) {
      Tuple t = rules[c.getRule(i)];
      if( c.getPosition(i) == t.rhs.length && !heads.contains(t.head) )
        heads.add(t.head);
    }
    for( int h : heads ) {
      boolean top = true;
      for( int o : heads )
        if( o != h && reach[o].get(h) && !reach[h].get(o) )
          top = false;
      if( top )
        return h;
    }
    return heads.isEmpty() ? -1 : heads.get(0);
  }

  /**
   * The node of symbol over x..y; unit rules add their symbols to the same node.
   */
  protected ParseNode build( Matrix m, int symbol, int x, int y ) {
    ParseNode node = new ParseNode(x, y, symbol, -1, this);
    int s = symbol;
    while( true ) {
      if( terminal[s] )
        return node;
      int chosen = -1;
      Cell c = m.get(x, y);
      if( c != null )
        for( int i = 0; i < c.size() && chosen < 0; i++ ) {
          int r = c.getRule(i);
          Tuple t = rules[r];
          if( t.head != s || c.getPosition(i) != t.rhs.length )
            continue;
          if( t.rhs.length == 1 && node.contains(t.rhs[0]) )
            continue;
          chosen = r;
        }
      if( chosen < 0 )
        return node;
      Tuple t = rules[chosen];
      int[] bounds = split(m, chosen, x, y);
      if( bounds == null )
        return node;
      int nonEmpty = 0;
      int single = -1;
      for( int k = 0; k < t.rhs.length; k++ )
        if( bounds[k] < bounds[k + 1] ) {
          nonEmpty++;
          single = k;
        }
      if( nonEmpty == 1 ) {
        s = t.rhs[single];
        node.addContent(s);
        continue;
      }
      for( int k = 0; k < t.rhs.length; k++ ) {
        if( bounds[k] == bounds[k + 1] )
          continue;
        ParseNode child = terminal[t.rhs[k]]
            ? new ParseNode(bounds[k], bounds[k + 1], t.rhs[k], -1, this)
            : build(m, t.rhs[k], bounds[k], bounds[k + 1]);
        node.addChild(child);
      }
      return node;
    }
  }

  /**
   * The token boundaries of the rule's right side symbols over x..y.
   */
  private int[] split( Matrix m, int r, int x, int y ) {
    Tuple t = rules[r];
    int len = t.rhs.length;
    int[] bounds = new int[len + 1];
    bounds[0] = x;
    bounds[len] = y;
    int end = y;
    for( int k = len; 0 < k; k-- ) {
      int found = -1;
      for( int mid = end; x <= mid && found < 0; mid-- ) {
        boolean prefix = k == 1 ? mid == x : hasItem(m, x, mid, r, k - 1);
        if( prefix && derives(m, t.rhs[k - 1], mid, end) )
          found = mid;
      }
      if( found < 0 )
        return null;
      bounds[k - 1] = found;
      end = found;
    }
    return bounds;
  }

  private boolean hasItem( Matrix m, int x, int y, int r, int pos ) {
    Cell c = m.get(x, y);
    return c != null && c.contains(r, pos);
  }
}
