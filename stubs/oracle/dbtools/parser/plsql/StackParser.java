// Stand-in for the maker's PL/SQL parser library (not rebuilt here): finds the block structure of SQL and PL/SQL text from its keywords.
package oracle.dbtools.parser.plsql;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;

/**
 * Splits tokens into statements and nests them in the units and blocks that keywords open and END
 * closes. Text that holds a single construct gives it as the root; otherwise the root spans the
 * text and holds the top level constructs.
 */
public class StackParser {
  private static StackParser instance = null;

  public static synchronized StackParser getInstance() {
    if( instance == null )
      instance = new StackParser();
    return instance;
  }

  private List<LexerToken> src;
  private int pos;
  private List<LazyNode> stack;
  private LazyNode root;

  private String word( int i ) {
    return i < src.size() ? src.get(i).content.toLowerCase() : "";
  }

  public synchronized LazyNode parse( List<LexerToken> tokens ) {
    src = tokens;
    pos = 0;
    stack = new ArrayList<LazyNode>();
    root = new LazyNode(0, null, tokens);
    root.to = tokens.size();
    while( pos < src.size() )
      statement();
    while( !stack.isEmpty() ) {
      top().isWellFormed = false;
      close(src.size());
    }
    LazyNode ret = root;
    if( root.children().size() == 1 ) {
      LazyNode only = (LazyNode) root.children().iterator().next();
      if( only.from == 0 && only.to == src.size() ) {
        only.parent = null;
        ret = only;
      }
    }
    // topLevel: the complete top level constructs (one closed before the text ends)
    ret.topLevel = new java.util.TreeSet<oracle.dbtools.parser.ParseNode>();
    for( oracle.dbtools.parser.ParseNode c : ret == root ? root.children() : java.util.Collections.singleton(ret) )
      if( ((LazyNode) c).isWellFormed )
        ret.topLevel.add(c);
    src = null;
    stack = null;
    root = null;
    return ret;
  }

  private LazyNode top() {
    return stack.isEmpty() ? root : stack.get(stack.size() - 1);
  }

  private LazyNode open( String start ) {
    LazyNode n = new LazyNode(pos, start, src);
    top().addChild(n);
    stack.add(n);
    return n;
  }

  private void close( int to ) {
    LazyNode n = stack.remove(stack.size() - 1);
    n.to = Math.max(to, n.from + 1);
  }

  private String topStart() {
    LazyNode t = top();
    return t == root || t.startToken == null ? "" : t.startToken.toLowerCase();
  }

  /**
   * One statement, or the opening part of a compound one, starting at pos.
   */
  private void statement() {
    String w = word(pos);
    if( ";".equals(w) || "/".equals(w) ) {
      pos++;
      return;
    }
    if( "<<".equals(w) ) {
      while( pos < src.size() && !">>".equals(word(pos)) )
        pos++;
      pos++;
      return;
    }
    if( "end".equals(w) ) {
      end();
      return;
    }
    if( "create".equals(w) ) {
      int k = pos + 1;
      while( k < src.size() && ("or".equals(word(k)) || "replace".equals(word(k)) || "editionable".equals(word(k))
          || "noneditionable".equals(word(k)) || "force".equals(word(k))) )
        k++;
      String kind = word(k);
      if( "type".equals(kind) && !isTypeWithBody(k) && isObjectTypeSpec(k) ) {
        open(src.get(pos).content);
        pos = k;
        typeSpec();
        return;
      }
      if( "procedure".equals(kind) || "function".equals(kind) || "package".equals(kind) || "trigger".equals(kind)
          || ("type".equals(kind) && isTypeWithBody(k))) {
        open(src.get(pos).content);
        pos = k;
        unit();
        return;
      }
      simple();
      return;
    }
    if( "procedure".equals(w) || "function".equals(w) || "package".equals(w) || "trigger".equals(w)
        || ("type".equals(w) && isTypeWithBody(pos)) ) {
      unit();
      return;
    }
    if( ("member".equals(w) || "static".equals(w) || "map".equals(w) || "order".equals(w) || "overriding".equals(w) || "final".equals(w))
        && "type".equals(topStart()) ) {
      pos++;
      return;
    }
    if( "constructor".equals(w) ) {
      pos++;
      return;
    }
    if( "declare".equals(w) ) {
      open(src.get(pos).content);
      pos++;
      return;
    }
    if( "begin".equals(w) ) {
      open(src.get(pos).content);
      pos++;
      return;
    }
    if( "exception".equals(w) && "begin".equals(topStart()) ) {
      pos++;
      return;
    }
    if( "when".equals(w) || "elsif".equals(w) ) {
      skipTo("then");
      return;
    }
    if( "else".equals(w) ) {
      pos++;
      return;
    }
    if( "if".equals(w) ) {
      open(src.get(pos).content);
      skipTo("then");
      return;
    }
    if( "case".equals(w) ) {
      open(src.get(pos).content);
      pos++;
      return;
    }
    if( "loop".equals(w) ) {
      open(src.get(pos).content);
      pos++;
      return;
    }
    if( ("for".equals(w) || "while".equals(w)) && hasLoopAhead() ) {
      open(src.get(pos).content);
      while( pos < src.size() && !"loop".equals(word(pos)) )
        pos++;
      if( pos < src.size() ) {
        open(src.get(pos).content);
        pos++;
      }
      return;
    }
    simple();
  }

  /**
   * FOR or WHILE that a LOOP follows before the next ";".
   */
  private boolean hasLoopAhead() {
    for( int k = pos + 1; k < src.size(); k++ ) {
      String w = word(k);
      if( "loop".equals(w) )
        return true;
      if( ";".equals(w) )
        return false;
    }
    return false;
  }

  /**
   * TYPE BODY, or a type that does not end at the first ";" (i.e. not a spec or declaration).
   */
  private boolean isTypeWithBody( int k ) {
    return "body".equals(word(k + 1));
  }

  /**
   * CREATE TYPE name AS OBJECT (...) or UNDER base (...): an object type spec, whose methods are listed in parentheses.
   */
  private boolean isObjectTypeSpec( int k ) {
    for( int i = k + 1; i < src.size() && !";".equals(word(i)); i++ ) {
      String w = word(i);
      if( "(".equals(w) )
        return false;
      if( "object".equals(w) || "under".equals(w) )
        return true;
    }
    return false;
  }

  /**
   * An object type spec: the type, with a node for each method (FUNCTION or PROCEDURE up to the "," or ")" that ends
   * it); the spec ends at its ";", a lone "/" or the end of the text, as a statement does.
   */
  private void typeSpec() {
    open(src.get(pos).content);
    pos++;
    int depth = 0;
    LazyNode method = null;
    for( ; pos < src.size(); pos++ ) {
      String w = word(pos);
      if( method != null && depth == 1 && (",".equals(w) || ")".equals(w)) ) {
        method.to = pos;
        method = null;
      }
      if( "(".equals(w) )
        depth++;
      else if( ")".equals(w) )
        depth--;
      else if( depth <= 0 && ";".equals(w) ) {
        pos++;
        break;
      } else if( depth <= 0 && "/".equals(w) && isLoneSlash(pos) )
        break;
      else if( depth == 1 && ("function".equals(w) || "procedure".equals(w)) ) {
        method = new LazyNode(pos, src.get(pos).content, src);
        top().addChild(method);
      }
    }
    closeUnit(pos);
  }

  private void skipTo( String w ) {
    while( pos < src.size() && !w.equals(word(pos)) && !";".equals(word(pos)) )
      pos++;
    if( pos < src.size() )
      pos++;
  }

  /**
   * A statement up to its ";" (parentheses and CASE expressions included), or up to a lone "/".
   */
  private void simple() {
    LazyNode n = new LazyNode(pos, src.get(pos).content, src);
    top().addChild(n);
    int depth = 0;
    int cases = 0;
    while( pos < src.size() ) {
      String w = word(pos);
      if( "(".equals(w) )
        depth++;
      else if( ")".equals(w) )
        depth--;
      else if( "case".equals(w) )
        cases++;
      else if( "end".equals(w) && 0 < cases )
        cases--;
      else if( ";".equals(w) && depth <= 0 ) {
        pos++;
        break;
      } else if( "/".equals(w) && n.from < pos && depth <= 0 && isLoneSlash(pos) )
        break;
      pos++;
    }
    n.to = pos;
  }

  /**
   * A "/" with a line break before it and after it.
   */
  private boolean isLoneSlash( int i ) {
    LexerToken t = src.get(i);
    LexerToken prior = src.get(i - 1);
    boolean before = prior.end < t.begin;
    boolean after = i + 1 >= src.size() || t.end < src.get(i + 1).begin;
    return before && after;
  }

  /**
   * A procedure, function, package, trigger or type body: the header up to IS/AS (or up to ";"
   * for a forward declaration); the declarations follow as statements.
   */
  private void unit() {
    String w = word(pos);
    open(src.get(pos).content);
    pos++;
    int depth = 0;
    while( pos < src.size() ) {
      String t = word(pos);
      if( "(".equals(t) )
        depth++;
      else if( ")".equals(t) )
        depth--;
      else if( depth == 0 && ";".equals(t) ) {
        pos++;
        closeUnit(pos);
        return;
      } else if( depth == 0 && ("is".equals(t) || "as".equals(t)) && !"trigger".equals(w) ) {
        pos++;
        String next = word(pos);
        if( "language".equals(next) || "external".equals(next) ) {
          while( pos < src.size() && !";".equals(word(pos)) )
            pos++;
          pos++;
          closeUnit(pos);
        }
        return;
      } else if( depth == 0 && "trigger".equals(w) && ("declare".equals(t) || "begin".equals(t) || "compound".equals(t)) ) {
        if( "compound".equals(t) ) {
          pos += 2;
        }
        return;
      }
      pos++;
    }
  }

  /**
   * Closes the unit on top, and the CREATE around it.
   */
  private void closeUnit( int to ) {
    close(to);
    if( !stack.isEmpty() && "create".equals(topStart()) ) {
      close(to);
    }
  }

  /**
   * END [IF | LOOP | CASE] [label] ";" closes the innermost block, and the unit that the block is
   * the body of.
   */
  private void end() {
    int k = pos + 1;
    String kind = word(k);
    if( "if".equals(kind) || "loop".equals(kind) || "case".equals(kind) )
      k++;
    while( k < src.size() && !";".equals(word(k)) && !"end".equals(word(k)) && k <= pos + 3 )
      k++;
    int to = k < src.size() && ";".equals(word(k)) ? k + 1 : k;
    pos = to;
    if( stack.isEmpty() )
      return;
    String open = topStart();
    if( "loop".equals(kind) ) {
      while( !stack.isEmpty() && !"loop".equals(topStart()) && !isBlock(topStart()) )
        close(to);
      if( "loop".equals(topStart()) ) {
        close(to);
        if( "for".equals(topStart()) || "while".equals(topStart()) )
          close(to);
      }
      return;
    }
    if( "if".equals(kind) || "case".equals(kind) ) {
      while( !stack.isEmpty() && !kind.equals(topStart()) && !isBlock(topStart()) )
        close(to);
      if( kind.equals(topStart()) )
        close(to);
      return;
    }
    if( "begin".equals(open) ) {
      close(to);
      String p = topStart();
      if( "declare".equals(p) ) {
        close(to);
        p = topStart();
        if( !"trigger".equals(p) )
          return;
      }
      if( "procedure".equals(p) || "function".equals(p) || "package".equals(p) || "trigger".equals(p) )
        closeUnit(to);
      return;
    }
    if( "package".equals(open) || "type".equals(open) || "trigger".equals(open) || "case".equals(open) ) {
      if( "case".equals(open) )
        close(to);
      else
        closeUnit(to);
      return;
    }
    close(to);
  }

  private static boolean isBlock( String start ) {
    return "begin".equals(start) || "declare".equals(start) || "procedure".equals(start) || "function".equals(start)
        || "package".equals(start) || "trigger".equals(start) || "type".equals(start) || "create".equals(start);
  }
}
