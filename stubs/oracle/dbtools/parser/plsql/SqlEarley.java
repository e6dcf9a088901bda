// Stand-in for the maker's PL/SQL parser library (not rebuilt here): the Earley parser with the stand-in SQL and PL/SQL grammar (plsql.grammar).
package oracle.dbtools.parser.plsql;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;

public class SqlEarley extends Earley {
  /** words that never stand for a name */
  static final Set<String> RESERVED = new HashSet<String>(Arrays.asList(
      "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "BEGIN", "BETWEEN", "BY", "CASE", "CONNECT", "CREATE", "CROSS",
      "CURSOR", "DECLARE", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP", "ELSE", "ELSIF", "END", "EXCEPTION",
      "EXISTS", "FOR", "FROM", "FULL", "FUNCTION", "GRANT", "GROUP", "HAVING", "IF", "IN", "INNER", "INSERT",
      "INTERSECT", "INTO", "IS", "JOIN", "LEFT", "LIKE", "LOOP", "MERGE", "MINUS", "NATURAL", "NOT", "NULL", "OF",
      "ON", "OR", "ORDER", "OUTER", "PRIOR", "PROCEDURE", "RETURN", "RETURNING", "REVOKE", "RIGHT", "SELECT", "SET",
      "START", "THEN", "TO", "UNION", "UPDATE", "USING", "VALUES", "WHEN", "WHERE", "WHILE", "WITH"));

  private static Set<RuleTuple> baseRules = null;
  private static Set<RuleTuple> extraRules = new TreeSet<RuleTuple>();
  private static SqlEarley instance = null;
  private static SqlEarley partial = null;

  public int any_token = -1;
  public int decl_id = -1;
  public int sql_statements = -1;
  public int sql_statement = -1;
  public int expr = -1;
  public int select_list = -1;
  public int subquery = -1;
  public int query_block = -1;
  public int table_reference = -1;

  public static synchronized SqlEarley getInstance() {
    if( instance == null )
      instance = new SqlEarley(false);
    return instance;
  }

  /**
   * A parser that starts statements, declarations and expressions at every token, so that the
   * chart holds the recognized pieces of text that does not parse as a whole.
   */
  public static synchronized SqlEarley partialRecognizer() {
    if( partial == null )
      partial = new SqlEarley(true);
    return partial;
  }

  /**
   * Adds rules to the grammar of every parser handed out from now on.
   */
  public static synchronized void extendGrammar( Set<RuleTuple> rules ) {
    extraRules.addAll(rules);
    instance = null;
    partial = null;
  }

  private static synchronized Set<RuleTuple> rules() {
    if( baseRules == null ) {
      try {
        baseRules = Grammar.rules(readGrammar());
      } catch( IOException e ) {
        throw new AssertionError("plsql.grammar: " + e.getMessage());
      }
    }
    Set<RuleTuple> ret = new TreeSet<RuleTuple>(baseRules);
    ret.addAll(extraRules);
    return ret;
  }

  private static String readGrammar() throws IOException {
    java.io.InputStream is = SqlEarley.class.getResourceAsStream("plsql.grammar");
    if( is == null )
      throw new IOException("not found");
    try {
      return new String(is.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    } finally {
      is.close();
    }
  }

  private SqlEarley( boolean partialStarts ) {
    init(rules(), baseRules);
    any_token = getSymbol("any_token");
    decl_id = getSymbol("decl_id");
    sql_statements = getSymbol("sql_statements");
    sql_statement = getSymbol("sql_statement");
    expr = getSymbol("expr");
    select_list = getSymbol("select_list");
    subquery = getSymbol("subquery");
    query_block = getSymbol("query_block");
    table_reference = getSymbol("table_reference");
    preferredRoots = new String[] { "sql_statements", "unit_stmt", "basic_decl_item_list", "seq_of_stmts",
        "pls_expr", "select_list", "from_list" };
    genericRoot = false;
    initialStarts = new String[] { "sql_statements", "sql_statement", "sql_stmt", "unit_stmt", "subprg_body", "subprg_spec",
        "pkg_body", "pkg_spec", "basic_d", "basic_decl_item", "basic_decl_item_list", "decl_list", "stmt", "seq_of_stmts",
        "expr", "pls_expr", "condition", "select", "insert", "update", "delete", "merge", "query_block", "subquery",
        "select_list", "from_list", "where_clause", "block_stmt", "name", "constrained_type", "unconstrained_type" };
    pieceRoots = new String[] { "sql_statements", "unit_stmt", "sql_statement", "sql_stmt", "basic_decl_item_list",
        "seq_of_stmts", "stmt", "basic_decl_item", "pls_expr" };
    if( partialStarts ) {
      List<Integer> starts = new java.util.ArrayList<Integer>();
      for( String s : new String[] { "sql_statement", "sql_stmt", "stmt", "basic_decl_item", "expr" } )
        if( 0 <= getSymbol(s) )
          starts.add(getSymbol(s));
      this.partialStarts = new int[starts.size()];
      for( int i = 0; i < starts.size(); i++ )
        this.partialStarts[i] = starts.get(i);
    }
  }

  @Override
  protected boolean isIdentifier( int i, List<LexerToken> src, int symbol, Integer suspect ) {
    LexerToken t = src.get(i);
    if( symbol == any_token )
      return !";".equals(t.content);
    if( symbol == identifier ) {
      if( t.type == Token.DQUOTED_STRING )
        return true;
      return t.type == Token.IDENTIFIER && !RESERVED.contains(t.content.toUpperCase());
    }
    return super.isIdentifier(i, src, symbol, suspect);
  }

  /**
   * The parse tree of the tokens.
   */
  public ParseNode parse( List<LexerToken> src ) {
    Matrix m = new Matrix(this);
    parse(src, m);
    return forest(src, m);
  }

  /**
   * Whether the word is a keyword of the grammar.
   */
  public boolean isKeyword( String word ) {
    return symbolIndexes.containsKey("'" + word.toUpperCase() + "'");
  }
}
