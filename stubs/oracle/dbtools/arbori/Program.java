// Stand-in for the maker's Arbori query library (not rebuilt here): compiles Arbori text (arbori.grammar) and evaluates its predicates over a parse tree.
package oracle.dbtools.arbori;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * A program is a list of named predicates. eval() materializes them in program order; a predicate
 * marked with "->" also calls the callback object's method of the same name for each tuple.
 */
public class Program {
  public static boolean debug = false;
  public static boolean timing = false;
  /** the token that the "x @" condition asks about */
  public int offset = -1;
  /** set to stop an evaluation under way */
  public boolean stop = false;
  /** the predicates of the program by name, in program order */
  public Map<String, Object> namedPredicates = new LinkedHashMap<String, Object>();

  protected final Earley target;
  private final List<Rule> rules = new ArrayList<Rule>();
  private static Earley arboriParser = null;

  public Program( Earley target ) {
    this.target = target;
  }

  /**
   * The parser of Arbori text.
   */
  public static synchronized Earley getArboriParser() {
    if( arboriParser == null ) {
      try {
        String text = read(Program.class, "arbori.grammar");
        List<LexerToken> src = LexerToken.parse(text);
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();
        oracle.dbtools.parser.Grammar.grammar(oracle.dbtools.parser.Grammar.parseGrammarFile(src, text), src, rules);
        arboriParser = new Earley(rules) {
          {
            preferredRoots = new String[] { "program" };
          }

          @Override
          protected boolean isIdentifier( int i, List<LexerToken> tokens, int symbol, Integer suspect ) {
            LexerToken t = tokens.get(i);
            String name = allSymbols[symbol];
            if( "js_token".equals(name) )
              return !"{".equals(t.content) && !"}".equals(t.content);
            if( "dquoted".equals(name) )
              return t.type == Token.DQUOTED_STRING;
            if( "string_literal".equals(name) )
              return t.type == Token.QUOTED_STRING;
            if( symbol == identifier )
              return t.type == Token.IDENTIFIER && !"include".equalsIgnoreCase(t.content);
            return false;
          }
        };
      } catch( IOException e ) {
        throw new AssertionError("arbori.grammar: " + e.getMessage());
      }
    }
    return arboriParser;
  }

  static String read( Class<?> c, String path ) throws IOException {
    InputStream is = c.getResourceAsStream(path);
    if( is == null )
      throw new IOException("Resource not found: " + path);
    try {
      return new String(is.readAllBytes(), StandardCharsets.UTF_8);
    } finally {
      is.close();
    }
  }

  /**
   * The text of a resource, by a path relative to this package (e.g. "../app/psr/x.arbori").
   */
  public static String getContent( String path ) throws IOException {
    return read(Program.class, path);
  }

  /**
   * Compiles Arbori text; throws its SyntaxError, or an AssertionError for an unknown grammar
   * symbol.
   */
  public void compile( String text ) throws SyntaxError {
    List<LexerToken> src = LexerToken.parse(text, false, 57);
    Earley p = getArboriParser();
    Matrix m = new Matrix(p);
    p.parse(src, m);
    SyntaxError err = SyntaxError.checkSyntax(text, new String[] { "program" }, src, p, m);
    if( err != null )
      throw err;
    Parsed parsed = new Parsed(text, src, p, "program");
    program(parsed.getRoot(), src, text);
  }

  /**
   * Reads the rules of a parsed program.
   */
  public void program( ParseNode root, List<LexerToken> src, String input ) {
    for( ParseNode n : root.descendants() ) {
      if( !n.contains("rule") )
        continue;
      Rule r = new Rule();
      ParseNode cond = null;
      for( ParseNode c : n.children() ) {
        if( c.contains("header") )
          r.name = src.get(c.from).content;
        else if( c.contains("condition") && cond == null )
          cond = c;
        else if( c.contains("payload") ) {
          r.payload = input.substring(src.get(c.from).begin, src.get(c.to - 1).end);
          r.callback = true;
        } else if( ">".equals(src.get(c.from).content) )
          r.callback = true;
      }
      r.cond = condition(cond, src);
      r.attributes = new ArrayList<String>(r.cond.variables(new LinkedHashSet<String>()));
      rules.add(r);
      namedPredicates.put(r.name, r);
    }
  }

  /**
   * The predicate names in program order.
   */
  public LinkedList<String> querySequence() {
    LinkedList<String> ret = new LinkedList<String>();
    for( Rule r : rules )
      ret.add(r.name);
    return ret;
  }

  public Map<String, MaterializedPredicate> eval( Parsed target ) throws Exception {
    return eval(target, null);
  }

  /**
   * Materializes every predicate over the parse tree, calling back where the program says so.
   * Throws an AssertionError when the text is syntactically invalid.
   */
  public Map<String, MaterializedPredicate> eval( Parsed target, Object callback ) throws Exception {
    if( target.getSyntaxError() != null )
      throw new AssertionError("Input is syntactically invalid: " + target.getSyntaxError().getMessage());
    ParseNode root = target.getRoot();
    Context ctx = new Context(root, target.getSrc());
    Map<String, MaterializedPredicate> ret = new LinkedHashMap<String, MaterializedPredicate>();
    ctx.results = ret;
    stop = false;
    for( Rule r : rules ) {
      if( stop )
        break;
      long t0 = System.currentTimeMillis();
      List<Map<String, ParseNode>> bindings = new ArrayList<Map<String, ParseNode>>();
      bindings.add(new HashMap<String, ParseNode>());
      bindings = r.cond.eval(ctx, bindings);
      MaterializedPredicate mp = new MaterializedPredicate(r.attributes);
      for( Map<String, ParseNode> b : bindings )
        mp.add(b);
      ret.put(r.name, mp);
      if( timing )
        System.out.println(r.name + ": " + mp.cardinality() + " tuples, " + (System.currentTimeMillis() - t0) + " ms");
      if( r.callback && callback != null )
        callback(callback, r, mp, target);
    }
    return ret;
  }

  private void callback( Object callback, Rule r, MaterializedPredicate mp, Parsed target ) throws Exception {
    String name = r.name.replace("\"", "").replace(' ', '_');
    Method method = null;
    for( Class<?> c = callback.getClass(); c != null && method == null; c = c.getSuperclass() )
      for( Method m : c.getDeclaredMethods() )
        if( m.getName().equals(name) && m.getParameterTypes().length == 2 ) {
          method = m;
          break;
        }
    if( method == null ) {
      if( debug )
        System.out.println("no callback method " + name);
      return;
    }
    method.setAccessible(true);
    for( Tuple t : mp.getTuples() ) {
      if( stop )
        return;
      method.invoke(callback, target, t.decode(mp));
    }
  }

  // ---------------------------------------------------------------- compiled conditions

  static class Rule {
    String name;
    Condition cond;
    List<String> attributes;
    boolean callback = false;
    String payload;
  }

  static class Context {
    final ParseNode root;
    final List<LexerToken> src;
    final List<ParseNode> nodes;
    Map<String, MaterializedPredicate> results;

    Context( ParseNode root, List<LexerToken> src ) {
      this.root = root;
      this.src = src;
      this.nodes = root.descendants();
    }
  }

  /** a path: a variable followed by ^ (parent), - (previous sibling), + (next sibling) */
  static class Path {
    String var;
    String steps = "";

    String key() {
      return var + steps;
    }

    ParseNode resolve( Map<String, ParseNode> b ) {
      ParseNode n = b.get(var);
      for( int i = 0; n != null && i < steps.length(); i++ ) {
        char c = steps.charAt(i);
        if( c == '^' )
          n = n.parent();
        else {
          ParseNode p = n.parent();
          if( p == null )
            return null;
          ParseNode prior = null;
          ParseNode found = null;
          boolean next = false;
          for( ParseNode s : p.children() ) {
            if( next ) {
              found = s;
              break;
            }
            if( s == n ) {
              if( c == '-' ) {
                found = prior;
                break;
              }
              next = true;
            }
            prior = s;
          }
          n = found;
        }
      }
      return n;
    }
  }

  abstract class Condition {
    abstract Set<String> variables( Set<String> into );

    abstract List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in );
  }

  /** binds every unbound variable of the paths to every node */
  List<Map<String, ParseNode>> bindAll( Context ctx, List<Map<String, ParseNode>> in, Path... paths ) {
    List<Map<String, ParseNode>> ret = in;
    for( Path p : paths ) {
      List<Map<String, ParseNode>> next = new ArrayList<Map<String, ParseNode>>();
      for( Map<String, ParseNode> b : ret ) {
        if( b.containsKey(p.var) ) {
          next.add(b);
          continue;
        }
        for( ParseNode n : ctx.nodes ) {
          Map<String, ParseNode> c = new HashMap<String, ParseNode>(b);
          c.put(p.var, n);
          next.add(c);
        }
      }
      ret = next;
    }
    return ret;
  }

  static void record( Map<String, ParseNode> b, Path p, ParseNode n ) {
    if( p.steps.length() > 0 )
      b.put(p.key(), n);
  }

  class Node extends Condition {
    Path path;
    String symbol;

    Set<String> variables( Set<String> into ) {
      into.add(path.var);
      if( path.steps.length() > 0 )
        into.add(path.key());
      return into;
    }

    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      List<Map<String, ParseNode>> ret = new ArrayList<Map<String, ParseNode>>();
      for( Map<String, ParseNode> b : in ) {
        if( b.containsKey(path.var) ) {
          ParseNode n = path.resolve(b);
          if( n != null && n.contains(symbol) ) {
            Map<String, ParseNode> c = new HashMap<String, ParseNode>(b);
            record(c, path, n);
            ret.add(c);
          }
          continue;
        }
        for( ParseNode n : ctx.nodes ) {
          Map<String, ParseNode> c = new HashMap<String, ParseNode>(b);
          c.put(path.var, n);
          ParseNode r = path.resolve(c);
          if( r != null && r.contains(symbol) ) {
            record(c, path, r);
            ret.add(c);
          }
        }
      }
      return ret;
    }
  }

  class Relation extends Condition {
    Path left;
    Path right;
    String op;
    boolean byContent;
    String literal;

    Set<String> variables( Set<String> into ) {
      into.add(left.var);
      if( left.steps.length() > 0 )
        into.add(left.key());
      if( right != null ) {
        into.add(right.var);
        if( right.steps.length() > 0 )
          into.add(right.key());
      }
      return into;
    }

    boolean holds( Context ctx, ParseNode a, ParseNode b ) {
      if( a == null || (right != null && b == null) )
        return false;
      if( literal != null )
        return a.content(ctx.src).equalsIgnoreCase(literal);
      if( byContent )
        return a.content(ctx.src).equalsIgnoreCase(b.content(ctx.src));
      if( "=".equals(op) )
        return a == b;
      if( "<".equals(op) )
        return a.to <= b.from;
      if( "<<".equals(op) )
        return a != b && isAbove(a, b);
      if( "@".equals(op) )
        return a.from <= offset && offset < a.to;
      return false;
    }

    private boolean isAbove( ParseNode a, ParseNode b ) {
      for( ParseNode n = b.parent(); n != null; n = n.parent() )
        if( n == a )
          return true;
      return false;
    }

    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      List<Map<String, ParseNode>> ret = new ArrayList<Map<String, ParseNode>>();
      for( Map<String, ParseNode> b : in ) {
        List<Map<String, ParseNode>> candidates = new ArrayList<Map<String, ParseNode>>();
        candidates.add(b);
        if( "=".equals(op) && !byContent && literal == null && right != null ) {
          // x^ = y with one side bound: bind the other side by navigation where possible
          boolean lb = b.containsKey(left.var);
          boolean rb = b.containsKey(right.var);
          if( lb && !rb && right.steps.length() == 0 ) {
            ParseNode n = left.resolve(b);
            candidates.clear();
            if( n != null ) {
              Map<String, ParseNode> c = new HashMap<String, ParseNode>(b);
              c.put(right.var, n);
              candidates.add(c);
            }
          } else if( rb && !lb && left.steps.length() == 0 ) {
            ParseNode n = right.resolve(b);
            candidates.clear();
            if( n != null ) {
              Map<String, ParseNode> c = new HashMap<String, ParseNode>(b);
              c.put(left.var, n);
              candidates.add(c);
            }
          } else if( !lb && !rb && "^".equals(left.steps) && right.steps.length() == 0 ) {
            candidates.clear();
            for( ParseNode n : ctx.nodes )
              if( n.parent() != null ) {
                Map<String, ParseNode> c = new HashMap<String, ParseNode>(b);
                c.put(left.var, n);
                c.put(right.var, n.parent());
                candidates.add(c);
              }
          }
        }
        if( right == null )
          candidates = bindAll(ctx, candidates, left);
        else
          candidates = bindAll(ctx, candidates, left, right);
        for( Map<String, ParseNode> c : candidates ) {
          ParseNode a = left.resolve(c);
          ParseNode r = right == null ? null : right.resolve(c);
          if( holds(ctx, a, r) ) {
            record(c, left, a);
            if( right != null )
              record(c, right, r);
            ret.add(c);
          }
        }
      }
      return ret;
    }
  }

  class Reference extends Condition {
    String name;

    Set<String> variables( Set<String> into ) {
      for( Rule r : rules )
        if( r.name.equals(name) ) {
          into.addAll(r.attributes);
          break;
        }
      return into;
    }

    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      MaterializedPredicate mp = ctx.results.get(name);
      if( mp == null )
        throw new AssertionError("Predicate " + name + " is used before it is defined");
      List<Map<String, ParseNode>> ret = new ArrayList<Map<String, ParseNode>>();
      for( Map<String, ParseNode> b : in )
        for( Tuple t : mp.getTuples() ) {
          Map<String, ParseNode> c = new HashMap<String, ParseNode>(b);
          boolean ok = true;
          for( int i = 0; i < mp.arity() && ok; i++ ) {
            String a = mp.getAttribute(i);
            if( c.containsKey(a) )
              ok = c.get(a) == t.values[i];
            else
              c.put(a, t.values[i]);
          }
          if( ok )
            ret.add(c);
        }
      return ret;
    }
  }

  class And extends Condition {
    List<Condition> parts = new ArrayList<Condition>();

    Set<String> variables( Set<String> into ) {
      for( Condition c : parts )
        c.variables(into);
      return into;
    }

    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      // generators of few candidates first: symbols and references, then relations, negations last
      List<Condition> order = new ArrayList<Condition>();
      for( Condition c : parts )
        if( c instanceof Node || c instanceof Reference || c instanceof Or )
          order.add(c);
      for( Condition c : parts )
        if( c instanceof Relation || c instanceof And )
          order.add(c);
      for( Condition c : parts )
        if( c instanceof Not )
          order.add(c);
      List<Map<String, ParseNode>> ret = in;
      for( Condition c : order ) {
        if( ret.isEmpty() || stop )
          break;
        ret = c.eval(ctx, ret);
      }
      return ret;
    }
  }

  class Or extends Condition {
    List<Condition> parts = new ArrayList<Condition>();

    Set<String> variables( Set<String> into ) {
      for( Condition c : parts )
        c.variables(into);
      return into;
    }

    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      List<Map<String, ParseNode>> ret = new ArrayList<Map<String, ParseNode>>();
      for( Condition c : parts )
        ret.addAll(c.eval(ctx, in));
      return ret;
    }
  }

  class Not extends Condition {
    Condition inner;

    Set<String> variables( Set<String> into ) {
      return into;
    }

    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      List<Map<String, ParseNode>> ret = new ArrayList<Map<String, ParseNode>>();
      for( Map<String, ParseNode> b : in ) {
        List<Map<String, ParseNode>> one = new ArrayList<Map<String, ParseNode>>();
        one.add(b);
        if( inner.eval(ctx, one).isEmpty() )
          ret.add(b);
      }
      return ret;
    }
  }

  // ---------------------------------------------------------------- compiling conditions

  private Condition condition( ParseNode n, List<LexerToken> src ) {
    if( n.contains("condition") && hasChild(n, src, "|") ) {
      Or or = new Or();
      for( ParseNode c : n.children() )
        if( !"|".equals(src.get(c.from).content) || c.to - c.from > 1 )
          or.parts.add(condition(c, src));
      return or;
    }
    if( n.contains("conjunction") && hasChild(n, src, "&") ) {
      And and = new And();
      for( ParseNode c : n.children() )
        if( !("&".equals(src.get(c.from).content) && c.to - c.from == 1) ) {
          Condition part = condition(c, src);
          if( part instanceof And )
            and.parts.addAll(((And) part).parts);
          else
            and.parts.add(part);
        }
      return and;
    }
    String first = src.get(n.from).content;
    if( "!".equals(first) && n.to - n.from > 1 ) {
      Not not = new Not();
      ParseNode inner = null;
      for( ParseNode c : n.children() )
        if( c.from > n.from )
          inner = c;
      not.inner = condition(inner, src);
      return not;
    }
    if( "(".equals(first) ) {
      for( ParseNode c : n.children() )
        if( c.contains("condition") )
          return condition(c, src);
    }
    if( "[".equals(first) ) {
      Node node = new Node();
      for( ParseNode c : n.children() )
        if( c.contains("path") )
          node.path = path(c, src);
        else if( c.contains("symbol_ref") ) {
          node.symbol = src.get(c.from).content;
          if( node.symbol.startsWith("'") )
            node.symbol = node.symbol.toUpperCase();
        }
      if( target != null && target.getSymbol(node.symbol) < 0 )
        throw new AssertionError("Unknown grammar symbol " + node.symbol);
      return node;
    }
    if( "?".equals(first) ) {
      Relation r = new Relation();
      r.op = "=";
      r.byContent = true;
      for( ParseNode c : n.children() )
        if( c.contains("path") ) {
          if( r.left == null )
            r.left = path(c, src);
          else
            r.right = path(c, src);
        } else if( c.contains("string_literal") ) {
          String s = src.get(c.from).content;
          r.literal = s.substring(1, s.length() - 1).replace("''", "'");
        }
      return r;
    }
    if( n.contains("predicate_ref") && !hasPathChild(n) ) {
      Reference ref = new Reference();
      ref.name = src.get(n.from).content;
      return ref;
    }
    List<ParseNode> paths = new ArrayList<ParseNode>();
    String op = null;
    for( ParseNode c : n.children() ) {
      if( c.contains("path") )
        paths.add(c);
      else if( c.to - c.from == 1 )
        op = src.get(c.from).content;
    }
    if( paths.size() == 0 ) {
      for( ParseNode c : n.children() )
        return condition(c, src);
      throw new AssertionError("Unsupported Arbori condition " + n.content(src));
    }
    Relation r = new Relation();
    r.op = op;
    r.left = path(paths.get(0), src);
    if( 1 < paths.size() )
      r.right = path(paths.get(1), src);
    return r;
  }

  private static boolean hasPathChild( ParseNode n ) {
    for( ParseNode c : n.children() )
      if( c.contains("path") )
        return true;
    return false;
  }

  private static boolean hasChild( ParseNode n, List<LexerToken> src, String op ) {
    for( ParseNode c : n.children() )
      if( c.to - c.from == 1 && op.equals(src.get(c.from).content) && !c.contains("condition") && !c.contains("negation") )
        return true;
    return false;
  }

  private static Path path( ParseNode n, List<LexerToken> src ) {
    Path p = new Path();
    StringBuilder var = new StringBuilder();
    for( int i = n.from; i < n.to; i++ ) {
      String t = src.get(i).content;
      if( "^".equals(t) || "-".equals(t) || "+".equals(t) )
        p.steps += t;
      else
        var.append(t);
    }
    p.var = var.toString();
    return p;
  }
}
