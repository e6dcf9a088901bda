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

  protected final Earley parser;
  private final List<Rule> rules = new ArrayList<Rule>();
  private static Earley arboriParser = null;

  public Program( Earley parser ) {
    this.parser = parser;
  }

  /**
   * The parser of Arbori text.
   */
  public static synchronized Earley getArboriParser() throws IOException {
    if( arboriParser == null ) {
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
    if( !path.startsWith("/") )
      path = java.net.URI.create("/oracle/dbtools/arbori/").resolve(path).normalize().getPath();
    return read(Program.class, path);
  }

  /**
   * Compiles Arbori text; throws its SyntaxError, or an AssertionError for an unknown grammar
   * symbol.
   */
  public void compile( String text ) throws SyntaxError, IOException {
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

  public Map<String, MaterializedPredicate> eval( Parsed target ) throws IOException {
    return eval(target, null);
  }

  /**
   * Materializes every predicate over the parse tree, calling back where the program says so.
   * Throws an AssertionError when the text is syntactically invalid (an empty text is not: its
   * predicates are empty).
   */
  public Map<String, MaterializedPredicate> eval( Parsed target, Object callback ) throws IOException {
    if( !target.getSrc().isEmpty() && target.getSyntaxError() != null )
      throw new AssertionError("Input is syntactically invalid: " + target.getSyntaxError().getMessage());
    ParseNode root = target.getRoot();
    Context ctx = new Context(root, target.getSrc());
    positions(callback, ctx.positions);
    positions(this, ctx.positions);
    Map<String, MaterializedPredicate> ret = new LinkedHashMap<String, MaterializedPredicate>();
    ctx.results = ret;
    stop = false;
    scripts = null;
    for( Rule r : rules ) {
      if( stop )
        break;
      long t0 = System.currentTimeMillis();
      List<Map<String, ParseNode>> bindings = new ArrayList<Map<String, ParseNode>>();
      bindings.add(new HashMap<String, ParseNode>());
      bindings = r.cond.eval(ctx, bindings);
      List<String> attributes = new ArrayList<String>();
      for( String a : r.attributes )
        if( !ctx.positions.containsKey(a) )
          attributes.add(a);
      MaterializedPredicate mp = new MaterializedPredicate(attributes);
      for( Map<String, ParseNode> b : bindings )
        mp.add(b);
      ret.put(r.name, mp);
      if( timing )
        System.out.println(r.name + ": " + mp.cardinality() + " tuples, " + (System.currentTimeMillis() - t0) + " ms");
      try {
        if( r.payload != null )
          payload(callback, r, mp, target);
        else if( r.callback && callback != null )
          callback(callback, r, mp, target);
      } catch( java.lang.reflect.InvocationTargetException e ) {
        Throwable cause = e.getCause();
        if( cause instanceof RuntimeException )
          throw (RuntimeException) cause;
        if( cause instanceof Error )
          throw (Error) cause;
        throw new IOException(r.name + ": " + cause, cause);
      } catch( IllegalAccessException | javax.script.ScriptException e ) {
        throw new IOException(r.name + ": " + e.getMessage(), e);
      }
    }
    return ret;
  }

  /** the script engine of the payloads of one evaluation */
  private Object scripts = null;
  private static boolean noEngineReported = false;

  /**
   * Runs the predicate's payload (JavaScript) for each tuple, with "tuple" (attribute name to
   * node), "target" (the Parsed input), "src" (its tokens) and "struct" (the callback object)
   * bound. The JDK has no JavaScript engine; without one on the class path payloads do not run.
   */
  private void payload( Object callback, Rule r, MaterializedPredicate mp, Parsed target ) throws javax.script.ScriptException {
    if( scripts == null ) {
      scripts = new javax.script.ScriptEngineManager().getEngineByName("js");
      if( scripts == null ) {
        if( !noEngineReported )
          java.util.logging.Logger.getLogger(Program.class.getName()).warning("No JavaScript engine: Arbori payloads are not run");
        noEngineReported = true;
        scripts = Boolean.FALSE;
      }
    }
    if( !(scripts instanceof javax.script.ScriptEngine) )
      return;
    javax.script.ScriptEngine engine = (javax.script.ScriptEngine) scripts;
    String code = r.payload.trim();
    if( code.endsWith(";") )
      code = code.substring(0, code.length() - 1).trim();
    code = code.substring(1, code.length() - 1); // the braces
    engine.put("target", target);
    engine.put("src", target.getSrc());
    engine.put("struct", callback);
    for( Tuple t : mp.getTuples() ) {
      if( stop )
        return;
      engine.put("tuple", t.decode(mp));
      engine.eval(code);
    }
  }

  private void callback( Object callback, Rule r, MaterializedPredicate mp, Parsed target )
      throws IllegalAccessException, java.lang.reflect.InvocationTargetException {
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
    /** token positions by name: the int fields of the callback object and of the program */
    final Map<String, Integer> positions = new HashMap<String, Integer>();

    Context( ParseNode root, List<LexerToken> src ) {
      this.root = root;
      this.src = src;
      this.nodes = root.descendants();
    }

    /** the position a path names (a plain name that is a position), else null */
    Integer position( Path p ) {
      return p == null || p.steps.length() > 0 ? null : positions.get(p.var);
    }
  }

  /**
   * The int fields of the object, the most derived declaration of a name first.
   */
  private static void positions( Object o, Map<String, Integer> into ) {
    if( o == null )
      return;
    for( Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass() )
      for( java.lang.reflect.Field f : c.getDeclaredFields() ) {
        if( f.getType() != int.class || into.containsKey(f.getName()) || java.lang.reflect.Modifier.isStatic(f.getModifiers()) )
          continue;
        try {
          f.setAccessible(true);
          into.put(f.getName(), f.getInt(o));
        } catch( ReflectiveOperationException | RuntimeException e ) {
          // not readable: no position of that name
        }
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

    /**
     * Whether the relation can run without enumerating nodes: all its variables are bound (or
     * positions), or (navigation) it binds a plain variable from a bound side.
     */
    boolean ready( Context ctx, Set<String> bound, boolean navigation ) {
      boolean l = bound.contains(left.var) || ctx.position(left) != null;
      boolean r = right == null || bound.contains(right.var) || ctx.position(right) != null;
      if( l && r )
        return true;
      if( !navigation || !"=".equals(op) || byContent || literal != null || right == null )
        return false;
      return l && right.steps.length() == 0 || r && left.steps.length() == 0;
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
      if( "@".equals(op) && right == null ) {
        Integer p = ctx.positions.get("offset");
        int at = p != null ? p : offset;
        return a.from <= at && at < a.to;
      }
      return false;
    }

    private boolean isAbove( ParseNode a, ParseNode b ) {
      for( ParseNode n = b.parent(); n != null; n = n.parent() )
        if( n == a )
          return true;
      return false;
    }

    /**
     * A plain name that is a position (an int field of the callback or the program, e.g.
     * startOffset) stands for the gap before that token: "x < p" holds when x ends at or before it,
     * "p < x" when x starts at or after it, "x @ p" when x covers the token, "p = q" compares two
     * positions.
     */
    List<Map<String, ParseNode>> evalPositions( Context ctx, List<Map<String, ParseNode>> in, Integer lp, Integer rp ) {
      List<Map<String, ParseNode>> ret = new ArrayList<Map<String, ParseNode>>();
      if( lp != null && rp != null ) {
        boolean ok = "=".equals(op) ? lp.intValue() == rp.intValue() : "<".equals(op) && lp < rp;
        return ok ? in : ret;
      }
      Path nodeSide = lp != null ? right : left;
      int p = lp != null ? lp : rp;
      for( Map<String, ParseNode> c : bindAll(ctx, in, nodeSide) ) {
        ParseNode n = nodeSide.resolve(c);
        if( n == null )
          continue;
        boolean ok = false;
        if( "<".equals(op) )
          ok = lp != null ? p <= n.from : n.to <= p;
        else if( "@".equals(op) && rp != null )
          ok = n.from <= p && p < n.to;
        if( ok ) {
          Map<String, ParseNode> d = new HashMap<String, ParseNode>(c);
          record(d, nodeSide, n);
          ret.add(d);
        }
      }
      return ret;
    }

    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      Integer lp = ctx.position(left);
      Integer rp = ctx.position(right);
      if( !byContent && literal == null && (lp != null || rp != null) )
        return evalPositions(ctx, in, lp, rp);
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

    /**
     * Filters as early as the bindings allow: a relation or symbol test runs as soon as its
     * variables are bound, a parent/sibling equation as soon as one side is; otherwise the next
     * generator (symbol, reference, alternative) in program order binds more variables. Negations
     * run last.
     */
    List<Map<String, ParseNode>> eval( Context ctx, List<Map<String, ParseNode>> in ) {
      List<Condition> todo = new ArrayList<Condition>();
      List<Condition> negations = new ArrayList<Condition>();
      for( Condition c : parts )
        (c instanceof Not ? negations : todo).add(c);
      List<Map<String, ParseNode>> ret = in;
      while( !todo.isEmpty() && !ret.isEmpty() && !stop ) {
        Set<String> bound = ret.get(0).keySet();
        Condition next = null;
        for( Condition c : todo )
          if( c instanceof Relation && ((Relation) c).ready(ctx, bound, false) || c instanceof Node && bound.contains(((Node) c).path.var) ) {
            next = c;
            break;
          }
        if( next == null )
          for( Condition c : todo )
            if( c instanceof Relation && ((Relation) c).ready(ctx, bound, true) ) {
              next = c;
              break;
            }
        if( next == null )
          for( Condition c : todo )
            if( !(c instanceof Relation) ) {
              next = c;
              break;
            }
        if( next == null )
          next = todo.get(0);
        todo.remove(next);
        ret = next.eval(ctx, ret);
      }
      for( Condition c : negations ) {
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
      if( parser != null && parser.getSymbol(node.symbol) < 0 )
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
