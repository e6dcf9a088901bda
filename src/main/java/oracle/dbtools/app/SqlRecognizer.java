package oracle.dbtools.app;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * What the parser recognizes in a statement.
 */
public class SqlRecognizer {
  /**
   * The table references of the statement as written, e.g. "hr.emp e", in text order (nested
   * queries included).
   */
  public static List<String> getTables( String sql ) {
    List<String> ret = new ArrayList<String>();
    List<LexerToken> tokens = LexerToken.parse(sql);
    if( tokens.isEmpty() )
      return ret;
    ParseNode root = SqlEarley.getInstance().parse(tokens);
    for( ParseNode n : root.descendants() )
      if( (n.contains("table_reference") || n.contains("aliased_dml_table_expression_clause"))
          && !"(".equals(tokens.get(n.from).content) ) // inline views give their own tables
        ret.add(sql.substring(tokens.get(n.from).begin, tokens.get(n.to - 1).end));
    return ret;
  }
}
