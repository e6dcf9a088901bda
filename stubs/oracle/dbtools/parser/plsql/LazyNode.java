// Stand-in for the maker's PL/SQL parser library (not rebuilt here): a node of the block structure that StackParser finds; its full parse is made on demand.
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;

/**
 * A unit, block, compound statement or simple statement over tokens from..to-1. startToken is the
 * word that opens it (procedure, begin, if, for, loop, select, ...).
 */
public class LazyNode extends ParseNode {
  static final Set<String> UNITS = new HashSet<String>(Arrays.asList("create", "package", "type", "trigger"));
  static final Set<String> SECTIONS = new HashSet<String>(Arrays.asList("create", "package", "type", "trigger",
      "procedure", "function", "is", "as", "declare", "exception", "member", "static", "constructor"));
  static final Set<String> DML = new HashSet<String>(Arrays.asList("select", "with", "insert", "update", "delete", "merge"));

  public String startToken;
  /** false when the text ends before the END that closes the node */
  public boolean isWellFormed = true;
  protected List<LexerToken> src;
  private ParseNode branch;

  public LazyNode( int from, String startToken, List<LexerToken> src ) {
    super(from, from + 1, -1, -1, SqlEarley.getInstance());
    this.startToken = startToken;
    this.src = src;
  }

  private String start() {
    return startToken == null ? "" : startToken.toLowerCase();
  }

  /**
   * Null: no icon of its own.
   */
  public Icon getIcon() {
    return null;
  }

  public boolean isProcedure() {
    return "procedure".equals(start()) || "function".equals(start());
  }

  public boolean isAs() {
    return "is".equals(start()) || "as".equals(start());
  }

  /**
   * A package, type, trigger or CREATE statement, or a subprogram outside any other unit.
   */
  public boolean isCompilationUnit() {
    if( UNITS.contains(start()) )
      return true;
    return isProcedure() && (parent == null || (parent instanceof LazyNode && "create".equals(((LazyNode) parent).start())));
  }

  /**
   * A statement: a construct of the script (a unit, a block, a SQL statement; the root itself when
   * the text holds a single one), or inside one neither a unit, subprogram or declaration section
   * nor the LOOP of a FOR or WHILE.
   */
  public boolean isStmt( LazyNode root ) {
    if( startToken != null && (this == root || parent == root) )
      return true;
    if( this == root || SECTIONS.contains(start()) )
      return false;
    if( "loop".equals(start()) && parent instanceof LazyNode ) {
      String p = ((LazyNode) parent).start();
      if( "for".equals(p) || "while".equals(p) )
        return false;
    }
    return true;
  }

  /**
   * A query or DML statement.
   */
  public boolean isDML( LazyNode root ) {
    return this != root && DML.contains(start());
  }

  public boolean isDML() {
    return DML.contains(start());
  }

  /**
   * The LazyNode of this tree that spans exactly from..to-1, null if none.
   */
  public LazyNode childAt( int from, int to ) {
    for( LazyNode n : shallowDescendants() )
      if( n.from == from && n.to == to )
        return n;
    return null;
  }

  public List<ParseNode> shallowChildren() {
    return new ArrayList<ParseNode>(children());
  }

  /**
   * This node and the LazyNodes below it, parents first.
   */
  public List<LazyNode> shallowDescendants() {
    List<LazyNode> ret = new ArrayList<LazyNode>();
    ret.add(this);
    for( ParseNode c : children() )
      if( c instanceof LazyNode )
        ret.addAll(((LazyNode) c).shallowDescendants());
    return ret;
  }

  /**
   * The innermost LazyNode that covers tokens from..to-1.
   */
  public LazyNode shallowLeaf( int from, int to ) {
    if( !(this.from <= from && to <= this.to) )
      return null;
    for( ParseNode c : children() )
      if( c instanceof LazyNode ) {
        LazyNode ret = ((LazyNode) c).shallowLeaf(from, to);
        if( ret != null )
          return ret;
      }
    return this;
  }

  /**
   * Parses the tokens of this node with the SQL and PL/SQL grammar.
   */
  public void expand() {
    if( branch != null || src == null )
      return;
    List<LexerToken> tokens = src.subList(from, Math.min(to, src.size()));
    SqlEarley earley = SqlEarley.getInstance();
    Matrix m = new Matrix(earley);
    earley.parse(tokens, m);
    ParseNode b = earley.forest(tokens, m);
    b.moveInterval(from);
    branch = b;
  }

  /**
   * The full parse of this node (made by expand()).
   */
  public ParseNode getBranch() {
    expand();
    return branch;
  }

  @Override
  public String toString() {
    return "[" + from + "," + to + ") " + startToken;
  }
}
