package oracle.dbtools.app;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * Makes PL/SQL source hard to read while it still compiles the same: the local variables,
 * constants, exceptions and cursors declared inside a block or subprogram get meaningless names
 * within that block, comments are dropped and the layout is reduced to one statement a line.
 * Names given to the constructor are left as they are; so are parameters and package-level
 * declarations, which other code may name.
 */
public class Obfuscator extends Rewrite {
  private int renamed = 0;

  public Obfuscator( Set<String> keep ) {
    super(keep);
  }

  @Override
  public String transform( String text, List<LexerToken> tokens, LazyNode status ) throws SyntaxError {
    SqlEarley earley = SqlEarley.getInstance();
    Matrix matrix = new Matrix(earley);
    earley.parse(tokens, matrix);
    SyntaxError err = SyntaxError.checkSyntax(text, new String[] { "sql_statements" }, tokens, earley, matrix);
    if( err != null )
      throw err;
    ParseNode root = earley.forest(tokens, matrix);

    Set<String> used = new HashSet<String>();
    for( LexerToken t : tokens )
      if( t.type == Token.IDENTIFIER )
        used.add(t.content.toUpperCase());
    // token index -> new text
    Map<Integer, String> replacement = new HashMap<Integer, String>();
    // token index -> size of the scope whose declaration gave the new text
    Map<Integer, Integer> scopeWidth = new HashMap<Integer, Integer>();
    int counter = 0;
    for( ParseNode decl : root.descendants() ) {
      if( !decl.contains("decl_id") || decl.parent() == null )
        continue;
      ParseNode item = decl.parent();
      if( !(item.contains("object_d") || item.contains("exception_d") || item.contains("cursor_d")) )
        continue;
      ParseNode scope = enclosingScope(item);
      if( scope == null )
        continue; // package level
      String name = tokens.get(decl.from).content;
      if( tokens.get(decl.from).type != Token.IDENTIFIER || names != null && containsIgnoreCase(names, name) )
        continue;
      String fresh;
      do
        fresh = "O" + Integer.toString(++counter, 36).toUpperCase() + "X";
      while( used.contains(fresh) );
      used.add(fresh);
      renamed++;
      int width = scope.to - scope.from;
      for( int i = scope.from; i < scope.to; i++ ) {
        LexerToken t = tokens.get(i);
        if( t.type != Token.IDENTIFIER || !t.content.equalsIgnoreCase(name)
            || replacement.containsKey(i) && i != decl.from && scopeWidth.get(i) <= width )
          continue;
        if( 0 < i && ".".equals(tokens.get(i - 1).content) )
          continue; // a field or a member of another object
        if( i + 1 < tokens.size() && "=>".equals(tokens.get(i + 1).content) )
          continue; // a named argument of a call
        replacement.put(i, fresh);
        scopeWidth.put(i, width);
      }
    }

    StringBuilder out = new StringBuilder();
    LexerToken prior = null;
    for( int i = 0; i < tokens.size(); i++ ) {
      LexerToken t = tokens.get(i);
      String s = replacement.containsKey(i) ? replacement.get(i) : t.content;
      boolean slashLine = "/".equals(t.content) && prior != null && text.substring(prior.end, t.begin).contains("\n");
      if( slashLine ) {
        out.append("\n/\n");
        prior = t;
        continue;
      }
      if( prior != null && out.length() > 0 && out.charAt(out.length() - 1) != '\n' && needsBlank(prior, t) )
        out.append(' ');
      out.append(s);
      if( ";".equals(t.content) )
        out.append('\n');
      prior = t;
    }
    return out.toString();
  }

  /** the nearest block or subprogram body above the declaration that itself lies in one */
  private static ParseNode enclosingScope( ParseNode item ) {
    for( ParseNode n = item.parent(); n != null; n = n.parent() ) {
      if( n.contains("block_stmt") )
        return n;
      if( n.contains("subprg_body") ) {
        for( ParseNode up = n.parent(); up != null; up = up.parent() )
          if( up.contains("pkg_body") || up.contains("pkg_spec") || up.contains("type_body") )
            return up.contains("pkg_body") ? n : null;
        return n;
      }
      if( n.contains("pkg_spec") || n.contains("pkg_body") )
        return null;
    }
    return null;
  }

  private static boolean containsIgnoreCase( Set<String> set, String name ) {
    for( String s : set )
      if( s.equalsIgnoreCase(name) )
        return true;
    return false;
  }

  private static boolean needsBlank( LexerToken a, LexerToken b ) {
    return wordLike(a) && wordLike(b) || a.end < b.begin;
  }

  private static boolean wordLike( LexerToken t ) {
    return t.type == Token.IDENTIFIER || t.type == Token.DIGITS || t.type == Token.DQUOTED_STRING
        || t.type == Token.QUOTED_STRING;
  }

  @Override
  protected String found() {
    return renamed + " local names";
  }

  @Override
  protected String changed() {
    return "renamed";
  }
}
