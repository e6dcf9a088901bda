/*
 * Pulls SQL text out of Java source. The input is parsed with the JavaEarley grammar and an Arbori
 * program, by default embeddedStatements.arbori, is evaluated over it with this object passed as
 * callback. The two callback methods append slices of the source to one shared StringBuilder, and
 * extractQuery returns what has built up.
 */
package oracle.dbtools.format;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.java.JavaEarley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.util.Service;

public class SqlFromJava extends Program {
  /**
   * Resource folder read by main for its sample input.
   */
  static String currentDir = "/oracle/dbtools/format/" ; // test only
  public static void main(String[] args)   throws Exception {
    String verbose = Service.readFile(SqlFromJava.class,currentDir+"verbose.java.sql")  ;
    System.out.println(new SqlFromJava().extractQuery(verbose));
  }

  /**
   * The builder is never cleared, so a second call on the same instance returns the text of both
   * runs.
   */
  public String extractQuery(String src) throws IOException, Exception {
    this.run(src, null, this) ;
    return sql.toString() ;
  }
  private static String dir = "/oracle/dbtools/parser/";
  private Parsed prg;

  public SqlFromJava(String src) throws Exception {
    super(JavaEarley.getInstance());
    this.compile(src);
  }

  public SqlFromJava() throws Exception {
    this(Service.readFile(SqlFromJava.class,"embeddedStatements.arbori"));
  }

  boolean debug=false ;
  
   public Map<String,MaterializedPredicate>run(String input,List<LexerToken> src, Object Callback) throws Exception {
     // When no tokens are given, the input is lexed here first.
     if( src==null ) src=LexerToken.parse(input,false,41);
     Parsed inputParsed=new Parsed(input,src, oracle.dbtools.java.JavaEarley.getInstance(),(String)null);
     if (debug) inputParsed.getRoot().printTree();
     return eval(inputParsed, Callback);
   }

   StringBuilder sql = new StringBuilder() ;

  void function_calls(Parsed parsed, Map<String, ParseNode> context) {
    List<LexerToken> src = parsed.getSrc();
    ParseNode param = context.get("param") ;
    // A parameter that contains an identifier is skipped, so only parameters without identifiers
    // add text.
    if (param.contains("identifier"))
      return ; // unknown bind contains field or variable
    // Copies from the start of token param.from up to the start of token param.to. A node spanning
    // tokens 3 to 5 yields the text of tokens 3 and 4 plus any whitespace that follows token 4.
    sql.append(parsed.getInput().substring(src.get(param.from).begin,src.get(param.to).begin)) ;
  }

  void variable_decl(Parsed parsed, Map<String, ParseNode> context) {
    List<LexerToken> src = parsed.getSrc();
    ParseNode variableDeclarator = context.get("variableDeclarator");
    // Slices out the declarator's text the same way as function_calls, with no identifier filter.
    sql.append(parsed.getInput().substring(src.get(variableDeclarator.from).begin,src.get(variableDeclarator.to).begin)) ;
  }
}
