// Stand-in for the maker's PL/SQL parser library (not rebuilt here): reads grammar text into rules.
package oracle.dbtools.parser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Grammar text is a list of rules "head: symbol ... | symbol ... ;". Heads are names (or
 * double-quoted names); symbols are names, double-quoted names or quoted terminals ('SELECT').
 * An empty alternative derives nothing.
 */
public class Grammar {
  /** the symbols of the tree that parseGrammarFile builds */
  static final Parser META = new Parser() {
    {
      allSymbols = new String[] { "grammar", "rule", "header", "rhs", "symbol" };
      for( int i = 0; i < allSymbols.length; i++ )
        symbolIndexes.put(allSymbols[i], i);
    }
  };
  static final int GRAMMAR = 0, RULE = 1, HEADER = 2, RHS = 3, SYMBOL = 4;

  /**
   * The tree of the grammar text: a grammar node over rule nodes, each with a header and its
   * alternatives (rhs nodes over symbol nodes). Throws an AssertionError on text that is no
   * grammar.
   */
  public static ParseNode parseGrammarFile( List<LexerToken> src, String input ) {
    ParseNode root = new ParseNode(0, src.size(), GRAMMAR, -1, META);
    int i = 0;
    while( i < src.size() ) {
      int start = i;
      LexerToken head = src.get(i);
      if( head.type != Token.IDENTIFIER && head.type != Token.DQUOTED_STRING )
        throw error(src, input, i, "rule name expected");
      i++;
      if( i < src.size() && ":".equals(src.get(i).content) && i + 1 < src.size() && ":".equals(src.get(i + 1).content) )
        i++;
      if( src.size() <= i || !":".equals(src.get(i).content) )
        throw error(src, input, i, "':' expected");
      ParseNode rule = new ParseNode(start, start, RULE, -1, META);
      rule.addChild(new ParseNode(start, start + 1, HEADER, -1, META));
      i++;
      int altStart = i;
      while( true ) {
        if( src.size() <= i )
          throw error(src, input, i, "';' expected");
        LexerToken t = src.get(i);
        if( "|".equals(t.content) || ";".equals(t.content) ) {
          ParseNode alt = new ParseNode(altStart, i, RHS, -1, META);
          rule.addChild(alt);
          for( int k = altStart; k < i; k++ )
            alt.addChild(new ParseNode(k, k + 1, SYMBOL, -1, META));
          i++;
          altStart = i;
          if( ";".equals(t.content) )
            break;
          continue;
        }
        if( t.type != Token.IDENTIFIER && t.type != Token.QUOTED_STRING && t.type != Token.DQUOTED_STRING )
          throw error(src, input, i, "grammar symbol expected");
        i++;
      }
      rule.to = i;
      root.addChild(rule);
    }
    return root;
  }

  private static AssertionError error( List<LexerToken> src, String input, int i, String msg ) {
    int pos = i < src.size() ? src.get(i).begin : input == null ? 0 : input.length();
    int line = 1;
    for( int k = 0; input != null && k < pos && k < input.length(); k++ )
      if( input.charAt(k) == '\n' )
        line++;
    return new AssertionError("Grammar syntax error at line " + line
        + (i < src.size() ? " near \"" + src.get(i).content + "\"" : " at end") + ": " + msg);
  }

  /**
   * Adds the rules of a tree from parseGrammarFile to the set.
   */
  public static void grammar( ParseNode root, List<LexerToken> src, Set<RuleTuple> rules ) {
    for( ParseNode rule : root.children() ) {
      String head = null;
      for( ParseNode part : rule.children() ) {
        if( part.contains(HEADER) )
          head = symbol(src.get(part.from));
        else if( part.contains(RHS) ) {
          String[] rhs = new String[part.to - part.from];
          for( int k = part.from; k < part.to; k++ )
            rhs[k - part.from] = symbol(src.get(k));
          rules.add(new RuleTuple(head, rhs));
        }
      }
    }
  }

  /**
   * Quoted terminals are kept with their quotes, upper case: 'select' becomes 'SELECT'.
   */
  private static String symbol( LexerToken t ) {
    if( t.type == Token.QUOTED_STRING )
      return t.content.toUpperCase();
    return t.content;
  }

  /**
   * The rules of grammar text.
   */
  public static Set<RuleTuple> rules( String text ) {
    List<LexerToken> src = LexerToken.parse(text);
    Set<RuleTuple> ret = new TreeSet<RuleTuple>();
    grammar(parseGrammarFile(src, text), src, ret);
    return ret;
  }

  /**
   * A parser for the grammar in the resource beside the class.
   */
  public static Earley constructParser( Class<?> c, String resource ) throws IOException {
    return new Earley(rules(readResource(c, resource)));
  }

  static String readResource( Class<?> c, String resource ) throws IOException {
    InputStream is = c.getResourceAsStream(resource);
    if( is == null )
      throw new IOException("Resource not found: " + resource);
    try {
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int n;
      while( (n = is.read(buf)) > 0 )
        bos.write(buf, 0, n);
      return new String(bos.toByteArray(), StandardCharsets.UTF_8);
    } finally {
      is.close();
    }
  }
}
