/*
 * Completes the text at a caret from the lexer tokens, an Earley parse of the tokens before the
 * caret, and JDBC metadata. complete() trims the text to the statement around the caret and finds
 * the word being typed. tableReferences() maps the statement's aliases and table names to tables.
 * Then one of three branches fills a shared LinkedHashSet: after "name." come columns (and objects
 * of that schema); after a table word or a FROM-list comma come objects and schemas; otherwise
 * come columns of the statement's tables and grammar keywords. pattern() and entry() serve every
 * metadata lookup.
 */
package oracle.dbtools.app;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * Completion of SQL text at a caret: the keywords that the grammar expects there, the tables and
 * views (and schemas) after FROM, JOIN, INTO, UPDATE, the columns of a table after its name or
 * alias and a dot, and the columns of the statement's tables inside expressions. Names come from
 * the connection's metadata.
 */
public class SqlCompleter {
  /**
   * Metadata loops stop adding once the shared set holds this many items in total; keywords are
   * not capped.
   */
  private static final int MAX = 500;
  /** words after which a table name is expected */
  private static final Set<String> TABLE_CONTEXT = new HashSet<String>(Arrays.asList("FROM", "JOIN", "INTO", "UPDATE",
      "TABLE", "USING"));
  /** clause words that end a FROM list */
  private static final Set<String> CLAUSES = new HashSet<String>(Arrays.asList("SELECT", "WHERE", "GROUP", "ORDER",
      "HAVING", "CONNECT", "START", "UNION", "MINUS", "INTERSECT", "EXCEPT", "SET", "VALUES", "ON", "FETCH", "OFFSET",
      "RETURNING", "WHEN", "FOR"));

  /**
   * Each lookup reads metadata from this connection again; nothing is cached.
   */
  private final Connection conn;

  public SqlCompleter( Connection conn ) {
    this.conn = conn;
  }

  public CompletionList complete( String text, int caret ) throws SQLException {
    CompletionList ret = new CompletionList();
    // Clamps the caret into the text: 99 in a 10-character text becomes 10, and -3 becomes 0.
    caret = Math.max(0, Math.min(caret, text.length()));
    // The strict comparisons mean a caret right after a closing quote is outside the string, so
    // completion still runs there.
    for( LexerToken t : LexerToken.parse(text, true) )
      if( t.begin < caret && caret < t.end
          && (t.type == Token.QUOTED_STRING || t.type == Token.COMMENT || t.type == Token.LINE_COMMENT) )
        return ret; // nothing to complete inside strings and comments
    List<LexerToken> tokens = LexerToken.parse(text);
    // the statement around the caret
    int start = 0;
    int end = tokens.size();
    // start is the token after the last semicolon ending at or before the caret, and end is the
    // first semicolon at or after it: in "a; b|; c" only "b" is kept.
    for( int i = 0; i < tokens.size(); i++ )
      if( ";".equals(tokens.get(i).content) ) {
        if( tokens.get(i).end <= caret )
          start = i + 1;
        else if( caret <= tokens.get(i).begin ) {
          end = i;
          break;
        }
      }
    // the word being typed and the tokens before it
    int k = start;
    String prefix = "";
    // The loop leaves k one past the tokens that come before the word being typed; if no token is
    // at or after the caret, k is end.
    for( ; k < end; k++ ) {
      LexerToken t = tokens.get(k);
      if( caret <= t.begin )
        break;
      // Inside an identifier the prefix is its part before the caret ("EMP" with the caret after
      // "EM" gives "EM"), and k stays at that token. Any other token, such as "." or ",", is
      // counted as context by k++.
      if( t.begin < caret && caret <= t.end ) {
        if( t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING ) {
          prefix = text.substring(t.begin, caret);
          ret.prefix = new LexerToken(prefix, t.begin, caret, t.type);
        } else
          k++;
        break;
      }
    }
    Map<String, String> tables = tableReferences(tokens, start, end);
    LexerToken prev = start < k ? tokens.get(k - 1) : null;
    Set<CompletionItem> found = new LinkedHashSet<CompletionItem>();
    // "e." gives qualifier E; "hr.emp." gives HR.EMP through the check on k-3 and k-4.
    if( prev != null && ".".equals(prev.content) && start < k - 1 && isName(tokens.get(k - 2)) ) {
      String qualifier = name(tokens.get(k - 2));
      if( start < k - 3 && ".".equals(tokens.get(k - 3).content) && isName(tokens.get(k - 4)) )
        qualifier = name(tokens.get(k - 4)) + "." + qualifier;
      // Keys are upper case; a qualifier that is no alias or known table is taken as a table name
      // itself.
      String table = tables.get(qualifier.toUpperCase());
      if( table == null )
        table = qualifier;
      columns(table, prefix, found);
      // A single qualifier may also be a schema, so that schema's objects are offered too.
      if( qualifier.indexOf('.') < 0 )
        objects(qualifier, prefix, found);
    } else if( prev != null && (TABLE_CONTEXT.contains(prev.content.toUpperCase())
        || ",".equals(prev.content) && inFromList(tokens, start, k)) ) {
      objects(null, prefix, found);
      schemas(prefix, found);
    } else {
      // After a plain non-keyword name, as in "SELECT a |", no columns are offered.
      if( prev != null && !tables.isEmpty() && !(isName(prev) && !SqlEarley.getInstance().isKeyword(prev.content)) )
        for( String table : new LinkedHashSet<String>(tables.values()) )
          columns(table, prefix, found);
      // Keywords come from the tokens before the typed word only.
      keywords(tokens.subList(start, k), prefix, found);
    }
    ret.entries.addAll(found);
    return ret;
  }

  /**
   * The tables that the statement names after FROM, JOIN, INTO, UPDATE, USING, by their alias and
   * by their own name (both upper case).
   */
  private static Map<String, String> tableReferences( List<LexerToken> tokens, int start, int end ) {
    // Kept in text order; a later table with the same key replaces an earlier one.
    Map<String, String> ret = new LinkedHashMap<String, String>();
    for( int i = start; i < end; i++ ) {
      String w = tokens.get(i).content.toUpperCase();
      if( !TABLE_CONTEXT.contains(w) )
        continue;
      // Only FROM takes a comma-separated list; the other words take one table.
      boolean list = "FROM".equals(w);
      int j = i + 1;
      while( j < end ) {
        if( "(".equals(tokens.get(j).content) ) { // inline view: its tables are read on their own
          // closing() returns end when the parenthesis is never closed, so j passes end and the
          // loop stops.
          j = closing(tokens, j, end) + 1;
          if( j < end && isAlias(tokens.get(j)) )
            j++;
        } else if( isName(tokens.get(j)) ) {
          StringBuilder name = new StringBuilder(name(tokens.get(j++)));
          while( j + 1 < end && ".".equals(tokens.get(j).content) && isName(tokens.get(j + 1)) ) {
            name.append('.').append(name(tokens.get(j + 1)));
            j += 2;
          }
          // The "@" and the single token after it are skipped.
          if( j + 1 < end && "@".equals(tokens.get(j).content) )
            j += 2;
          String table = name.toString();
          // The key is the last part of the name: "HR.EMP" gives "EMP".
          String own = table.substring(table.lastIndexOf('.') + 1).toUpperCase();
          ret.put(own, table);
          if( j < end && "AS".equalsIgnoreCase(tokens.get(j).content) )
            j++;
          if( j < end && isAlias(tokens.get(j)) )
            ret.put(name(tokens.get(j++)).toUpperCase(), table);
        } else
          break;
        // The list continues only with a comma after FROM.
        if( !list || j >= end || !",".equals(tokens.get(j).content) )
          break;
        j++;
      }
    }
    return ret;
  }

  private static int closing( List<LexerToken> tokens, int open, int end ) {
    // depth counts open parentheses from open; the matching ")" brings it back to zero.
    int depth = 0;
    for( int i = open; i < end; i++ ) {
      if( "(".equals(tokens.get(i).content) )
        depth++;
      else if( ")".equals(tokens.get(i).content) && --depth == 0 )
        return i;
    }
    return end;
  }

  /** whether the token before k belongs to a FROM list (same parenthesis level) */
  private static boolean inFromList( List<LexerToken> tokens, int start, int k ) {
    // Walking back, depth counts ")" passed; an unmatched "(" means the comma sits inside
    // parentheses, e.g. "SELECT f(x," gives false, while "FROM a, b," gives true.
    int depth = 0;
    for( int i = k - 1; start <= i; i-- ) {
      String w = tokens.get(i).content.toUpperCase();
      if( ")".equals(w) )
        depth++;
      else if( "(".equals(w) ) {
        if( depth == 0 )
          return false;
        depth--;
      } else if( depth == 0 && "FROM".equals(w) )
        return true;
      else if( depth == 0 && CLAUSES.contains(w) )
        return false;
    }
    return false;
  }

  private static boolean isName( LexerToken t ) {
    return t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING;
  }

  private static boolean isAlias( LexerToken t ) {
    if( t.type == Token.DQUOTED_STRING )
      return true;
    String w = t.content.toUpperCase();
    // Clause words and keywords are refused, so in "FROM emp WHERE" WHERE is not an alias.
    return t.type == Token.IDENTIFIER && !CLAUSES.contains(w) && !SqlEarley.getInstance().isKeyword(w);
  }

  /** the name as the dictionary keeps it: quoted names as written, others in upper case */
  private static String name( LexerToken t ) {
    if( t.type == Token.DQUOTED_STRING )
      return t.content.substring(1, t.content.length() - 1);
    return t.content.toUpperCase();
  }

  /** the keywords that the grammar expects after the tokens */
  private static void keywords( List<LexerToken> head, String prefix, Set<CompletionItem> found ) {
    SqlEarley earley = SqlEarley.getInstance();
    Matrix m = new Matrix(earley);
    // Fills the matrix for the head tokens; cell (x, n) holds the rules whose matches end after
    // the last token.
    earley.parse(head, m);
    int n = head.size();
    Set<String> words = new TreeSet<String>();
    for( int x = 0; x <= n; x++ ) {
      Cell cell = m.get(x, n);
      if( cell == null )
        continue;
      for( int j = 0; j < cell.size(); j++ ) {
        Parser.Tuple rule = earley.rules[cell.getRule(j)];
        int pos = cell.getPosition(j);
        // Only rules whose position is before the end of the right side expect another symbol.
        if( rule.rhs.length <= pos )
          continue;
        String s = earley.allSymbols[rule.rhs[pos]];
        // Keyword terminals are quoted and start with a letter, so 'SELECT' yields SELECT and
        // punctuation symbols are skipped; the TreeSet sorts and removes duplicates.
        if( 2 < s.length() && s.startsWith("'") && Character.isLetter(s.charAt(1)) ) {
          String word = s.substring(1, s.length() - 1);
          if( word.toUpperCase().startsWith(prefix.toUpperCase()) )
            words.add(word);
        }
      }
    }
    for( String w : words )
      found.add(new CompletionItem(CompletionItem.Type.KEYWORD, w));
  }

  private String pattern( String prefix, DatabaseMetaData md ) throws SQLException {
    // A prefix starting with a double quote keeps its case; others follow the case the database
    // stores.
    String p = prefix.startsWith("\"") ? prefix.substring(1) : prefix;
    if( !prefix.startsWith("\"") ) {
      if( md.storesUpperCaseIdentifiers() )
        p = p.toUpperCase();
      else if( md.storesLowerCaseIdentifiers() )
        p = p.toLowerCase();
    }
    String escape = md.getSearchStringEscape();
    if( escape != null && !escape.isEmpty() )
      p = p.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    return p + "%";
  }

  private static String entry( String name ) {
    // Plain upper-case names are offered as they are, other names in double quotes: EMP stays EMP,
    // Emp becomes "Emp".
    return name.matches("[A-Z][A-Z0-9_$#]*") ? name : "\"" + name + "\"";
  }

  private String currentSchema() throws SQLException {
    try {
      String s = conn.getSchema();
      if( s != null )
        return s;
    } catch( AbstractMethodError | SQLException e ) {
      // drivers before JDBC 4.1
    }
    // Used when getSchema gives null or fails.
    return conn.getMetaData().getUserName();
  }

  /** tables, views, synonyms and sequences of the schema (null: the current one) */
  private void objects( String schema, String prefix, Set<CompletionItem> found ) throws SQLException {
    DatabaseMetaData md = conn.getMetaData();
    try( ResultSet rs = md.getTables(null, schema == null ? currentSchema() : schema, pattern(prefix, md), null) ) {
      while( rs.next() && found.size() < MAX ) {
        // A null type becomes "null", which matches no branch and is skipped.
        String type = String.valueOf(rs.getString("TABLE_TYPE")).toUpperCase();
        CompletionItem.Type t = null;
        // System objects are dropped before TABLE is matched, and VIEW is tested before TABLE.
        if( type.contains("SYSTEM") )
          continue;
        if( type.contains("VIEW") )
          t = CompletionItem.Type.VIEW;
        else if( type.contains("TABLE") )
          t = CompletionItem.Type.TABLE;
        else if( type.contains("SYNONYM") )
          t = CompletionItem.Type.SYNONYM;
        else if( type.contains("SEQUENCE") )
          t = CompletionItem.Type.SEQUENCE;
        if( t != null )
          found.add(new CompletionItem(t, entry(rs.getString("TABLE_NAME"))));
      }
    }
  }

  private void schemas( String prefix, Set<CompletionItem> found ) throws SQLException {
    DatabaseMetaData md = conn.getMetaData();
    try( ResultSet rs = md.getSchemas(null, pattern(prefix, md)) ) {
      while( rs.next() && found.size() < MAX )
        found.add(new CompletionItem(CompletionItem.Type.USER, entry(rs.getString("TABLE_SCHEM"))));
    }
  }

  /** the columns of the table ("schema.table" or "table": the current schema first, then any) */
  private void columns( String table, String prefix, Set<CompletionItem> found ) throws SQLException {
    DatabaseMetaData md = conn.getMetaData();
    int dot = table.indexOf('.');
    // "HR.EMP" is looked up in HR only; "EMP" first in the current schema, then with a null
    // schema.
    String schema = dot < 0 ? currentSchema() : table.substring(0, dot);
    String name = table.substring(dot + 1);
    int before = found.size();
    for( String s : dot < 0 ? new String[] { schema, null } : new String[] { schema } ) {
      try( ResultSet rs = md.getColumns(null, s, name, pattern(prefix, md)) ) {
        while( rs.next() && found.size() < MAX )
          found.add(new CompletionItem(CompletionItem.Type.COLUMN, entry(rs.getString("COLUMN_NAME"))));
      }
      // The lookup in any schema runs only when the current schema added no column.
      if( before < found.size() )
        break;
    }
  }
}
