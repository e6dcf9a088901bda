// Stand-in for the maker's PL/SQL parser library (not rebuilt here): text with its tokens, chart and parse tree.
package oracle.dbtools.parser;

import java.util.List;

import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * Parses lazily: the tree and the syntax error are computed on first request.
 */
public class Parsed {
  private String input;
  private List<LexerToken> src;
  private Earley parser;
  private String[] starts;
  private Matrix matrix;
  private ParseNode root;
  private SyntaxError error;
  private boolean checked = false;

  public Parsed( String input, Earley parser, String start ) {
    this(input, LexerToken.parse(input), parser, start);
  }

  public Parsed( String input, List<LexerToken> src, Earley parser, String start ) {
    this(input, src, parser, start == null ? null : new String[] { start });
  }

  public Parsed( String input, List<LexerToken> src, Earley parser, String[] starts ) {
    this.input = input;
    this.src = src;
    this.parser = parser;
    this.starts = starts;
  }

  /**
   * A tree parsed already.
   */
  public Parsed( String input, List<LexerToken> src, ParseNode root ) {
    this.input = input;
    this.src = src;
    this.root = root;
    this.checked = true;
  }

  public String getInput() {
    return input;
  }

  public List<LexerToken> getSrc() {
    return src;
  }

  public Earley getParser() {
    return parser;
  }

  public Matrix getMatrix() {
    if( matrix == null && parser != null ) {
      matrix = new Matrix(parser);
      parser.parse(src, matrix);
    }
    return matrix;
  }

  /**
   * The tree of the first start symbol that spans the text, else the parser's own tree (with
   * topLevel pieces when nothing spans the text).
   */
  public ParseNode getRoot() {
    if( root == null && parser != null ) {
      Matrix m = getMatrix();
      if( starts != null )
        for( String s : starts ) {
          int sym = parser.getSymbol(s);
          if( 0 <= sym && m.contains(0, src.size(), sym) ) {
            root = parser.build(m, sym, 0, src.size());
            break;
          }
        }
      if( root == null )
        root = parser.forest(src, m);
    }
    return root;
  }

  /**
   * Null when the text parses.
   */
  public SyntaxError getSyntaxError() {
    if( !checked ) {
      checked = true;
      if( starts != null )
        error = SyntaxError.checkSyntax(input, starts, src, parser, getMatrix());
      else if( getRoot().topLevel != null )
        error = SyntaxError.checkSyntax(input, parser.preferredRoots, src, parser, getMatrix());
    }
    return error;
  }
}
