package oracle.dbtools.app.injection0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;

/**
 * The flow of subprogram parameters into dynamic SQL: a parameter (of a character type) that
 * reaches the statement text of EXECUTE IMMEDIATE or OPEN ... FOR, directly or through local
 * variables assigned from it, is a possible SQL injection. Values passed with USING are binds and
 * safe; so is a value checked by DBMS_ASSERT.
 */
public class SqlInjectionGraph {
  /** parameter types that cannot carry SQL text */
  private static final Set<String> SAFE_TYPES = new HashSet<String>(Arrays.asList("NUMBER", "INTEGER", "INT",
      "PLS_INTEGER", "BINARY_INTEGER", "NATURAL", "POSITIVE", "SIMPLE_INTEGER", "BINARY_FLOAT", "BINARY_DOUBLE", "FLOAT",
      "DATE", "TIMESTAMP", "BOOLEAN"));

  private final List<LexerToken> tokens;
  private final ParseNode tree;

  public SqlInjectionGraph( String source, List<LexerToken> tokens, ParseNode tree ) {
    this.tokens = tokens;
    this.tree = tree;
  }

  /**
   * Each chain of links from a parameter to the dynamic statement text it reaches.
   */
  public List<List<DependencyLink>> getInjections( String source ) throws SqlInjectionAnalysisFailure {
    if( tree == null || tokens == null || tokens.size() < tree.to )
      throw new SqlInjectionAnalysisFailure("no parse tree of the text");
    List<List<DependencyLink>> ret = new ArrayList<List<DependencyLink>>();
    Set<Integer> reported = new HashSet<Integer>();
    for( ParseNode body : tree.descendants() ) {
      if( !body.contains("subprg_body") )
        continue;
      Map<String, List<DependencyLink>> tainted = new HashMap<String, List<DependencyLink>>();
      for( ParseNode prm : body.descendants() ) {
        if( !prm.contains("prm_spec") || !isOwn(prm, body) )
          continue;
        ParseNode decl = null;
        String type = null;
        boolean out = false;
        for( ParseNode c : prm.children() ) {
          if( c.contains("decl_id") )
            decl = c;
          else if( c.contains("unconstrained_type") )
            type = tokens.get(c.from).content.toUpperCase();
          else if( c.contains("prm_mode") && !"IN".equalsIgnoreCase(tokens.get(c.to - 1).content) && c.to - c.from == 1 )
            out = true;
        }
        if( decl == null || out || type == null || SAFE_TYPES.contains(type) )
          continue;
        List<DependencyLink> chain = new LinkedList<DependencyLink>();
        String name = tokens.get(decl.from).content.toUpperCase();
        chain.add(new DependencyLink(name, decl.from, decl.to - 1));
        tainted.put(name, chain);
      }
      if( tainted.isEmpty() )
        continue;
      // propagate through assignments until nothing changes
      for( int pass = 0; pass < 5; pass++ ) {
        int before = tainted.size();
        for( ParseNode n : body.descendants() ) {
          ParseNode target = null;
          ParseNode value = null;
          if( n.contains("assignment_stmt") ) {
            for( ParseNode c : n.children() )
              if( target == null )
                target = c;
              else if( c.contains("pls_expr") )
                value = c;
          } else if( n.contains("object_d") ) {
            for( ParseNode c : n.children() )
              if( c.contains("decl_id") )
                target = c;
              else if( c.contains("object_d_rhs") )
                value = c;
          }
          if( target == null || value == null || target.to - target.from != 1 )
            continue;
          String name = tokens.get(target.from).content.toUpperCase();
          if( tainted.containsKey(name) )
            continue;
          List<DependencyLink> from = taint(value, tainted);
          if( from != null ) {
            List<DependencyLink> chain = new LinkedList<DependencyLink>(from);
            chain.add(new DependencyLink(name, target.from, target.to - 1));
            tainted.put(name, chain);
          }
        }
        if( tainted.size() == before )
          break;
      }
      // sinks
      for( ParseNode n : body.descendants() ) {
        ParseNode text = null;
        if( n.contains("execute_immediate_stmt") ) {
          for( ParseNode c : n.children() )
            if( c.contains("expr") ) {
              text = c;
              break;
            }
        } else if( n.contains("open_stmt") ) {
          boolean afterFor = false;
          for( ParseNode c : n.children() ) {
            if( afterFor && c.contains("expr") )
              text = c;
            afterFor = "FOR".equalsIgnoreCase(tokens.get(c.from).content) && c.to - c.from == 1;
          }
        }
        if( text == null || reported.contains(text.from) )
          continue;
        List<DependencyLink> from = taint(text, tainted);
        if( from != null ) {
          List<DependencyLink> chain = new ArrayList<DependencyLink>(from);
          chain.add(new DependencyLink(text.content(tokens), text.from, text.to - 1));
          ret.add(chain);
          reported.add(text.from);
        }
      }
    }
    return ret;
  }

  /** whether the parameter belongs to the body itself, not to a subprogram nested in it */
  private static boolean isOwn( ParseNode prm, ParseNode body ) {
    for( ParseNode n = prm.parent(); n != null && n != body; n = n.parent() )
      if( n.contains("subprg_body") || n.contains("subprg_spec") && n.parent() != body )
        return false;
    return true;
  }

  /** the chain of the first tainted name that the expression uses unchecked, else null */
  private List<DependencyLink> taint( ParseNode expr, Map<String, List<DependencyLink>> tainted ) {
    for( int i = expr.from; i < expr.to; i++ ) {
      LexerToken t = tokens.get(i);
      if( t.type != Token.IDENTIFIER )
        continue;
      List<DependencyLink> chain = tainted.get(t.content.toUpperCase());
      if( chain == null || 0 < i && ".".equals(tokens.get(i - 1).content) )
        continue;
      if( !checked(expr, i) )
        return chain;
    }
    return null;
  }

  /** whether token i is an argument of a DBMS_ASSERT function inside expr */
  private boolean checked( ParseNode expr, int i ) {
    for( ParseNode n = expr.leafAtPos(i); n != null && n != expr.parent(); n = n.parent() )
      if( n.contains("function_call") && "DBMS_ASSERT".equalsIgnoreCase(tokens.get(n.from).content) && n.from != i )
        return true;
    return false;
  }

  /**
   * The warning for a chain: which parameter reaches the dynamic statement, and through what.
   */
  public static String getEditorWarningText( List<DependencyLink> chain ) {
    StringBuilder sb = new StringBuilder("Possible SQL injection: parameter ");
    sb.append(chain.get(0).getName());
    if( 2 < chain.size() ) {
      sb.append(" flows through");
      for( int i = 1; i < chain.size() - 1; i++ )
        sb.append(i == 1 ? " " : ", ").append(chain.get(i).getName());
    }
    sb.append(" into the text of a dynamic SQL statement; pass it as a bind variable (USING) or check it with DBMS_ASSERT");
    return sb.toString();
  }
}
