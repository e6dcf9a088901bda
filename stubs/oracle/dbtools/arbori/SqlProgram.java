// Stand-in for the maker's Arbori query library (not rebuilt here): an Arbori program over the SQL and PL/SQL grammar.
package oracle.dbtools.arbori;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;

public class SqlProgram extends Program {
  private Object callback;
  /** what the caller hands to the program by name (run with an environment) */
  protected Map<String, Object> env;

  public SqlProgram( String text ) throws IOException {
    this(text, (Object) null);
  }

  /**
   * The callback object receives the "->" predicates; a String (e.g. "JS") only names the payload
   * language.
   */
  public SqlProgram( String text, Object callback ) throws IOException {
    super(SqlEarley.getInstance());
    this.callback = callback instanceof String ? null : callback;
    try {
      compile(text);
    } catch( SyntaxError e ) {
      throw new IOException(e.getDetailedMessage(), e);
    }
  }

  /**
   * The program in the resource beside the class.
   */
  public SqlProgram( Class<?> c, String resource, Object callback ) throws IOException {
    this(read(c, resource), callback);
  }

  public Map<String, MaterializedPredicate> run( String text, Object callback ) throws Exception {
    return run(text, LexerToken.parse(text), new String[] { "sql_statements" }, null, callback);
  }

  /**
   * Null tokens: the text is lexed here.
   */
  public Map<String, MaterializedPredicate> run( String text, List<LexerToken> tokens, Object callback ) throws Exception {
    return run(text, tokens == null ? LexerToken.parse(text) : tokens, new String[] { "sql_statements" }, null, callback);
  }

  public Map<String, MaterializedPredicate> run( String text, List<LexerToken> tokens ) throws Exception {
    return run(text, tokens, new String[] { "sql_statements" }, null, callback);
  }

  public Map<String, MaterializedPredicate> run( String text, List<LexerToken> tokens, String[] starts, Map<String, Object> env ) throws Exception {
    return run(text, tokens, starts, env, callback);
  }

  private Map<String, MaterializedPredicate> run( String text, List<LexerToken> tokens, String[] starts, Map<String, Object> env, Object callback ) throws Exception {
    this.env = env;
    Parsed parsed = new Parsed(text, tokens, SqlEarley.getInstance(), starts);
    if( parsed.getSyntaxError() != null && "program".equals(starts[0]) )
      parsed = new Parsed(text, tokens, SqlEarley.getInstance(), (String) null);
    return eval(parsed, callback);
  }

  @Override
  public Map<String, MaterializedPredicate> eval( Parsed target ) throws IOException {
    return eval(target, callback);
  }
}
