// Stand-in for the maker's Java parser (not rebuilt here): the Earley parser with the stand-in Java grammar (java.grammar).
package oracle.dbtools.java;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Token;

public class JavaEarley extends Earley {
  static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("abstract", "assert", "boolean", "break", "byte",
      "case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else", "enum", "extends",
      "final", "finally", "float", "for", "goto", "if", "implements", "import", "instanceof", "int", "interface", "long",
      "native", "new", "package", "private", "protected", "public", "return", "short", "static", "strictfp", "super",
      "switch", "synchronized", "this", "throw", "throws", "transient", "try", "void", "volatile", "while", "true",
      "false", "null"));
  private static JavaEarley instance = null;
  private int char_literal = -1;

  public static synchronized JavaEarley getInstance() {
    if( instance == null ) {
      try {
        instance = new JavaEarley();
      } catch( IOException e ) {
        throw new AssertionError("java.grammar: " + e.getMessage());
      }
    }
    return instance;
  }

  private JavaEarley() throws IOException {
    init(Grammar.rules(new String(JavaEarley.class.getResourceAsStream("java.grammar").readAllBytes(),
        java.nio.charset.StandardCharsets.UTF_8)));
    char_literal = getSymbol("char_literal");
    preferredRoots = new String[] { "java_code" };
    initialStarts = new String[] { "java_code" };
    genericRoot = false;
  }

  public static boolean isKeyword( String word ) {
    return word != null && KEYWORDS.contains(word);
  }

  /**
   * Whether the text is Java: a compilation unit, statements or an expression.
   */
  public static boolean recognizedJava( String text ) {
    List<LexerToken> src = LexerToken.parse(text, false, 41);
    if( src.isEmpty() )
      return false;
    JavaEarley p = getInstance();
    Matrix m = new Matrix(p);
    p.parse(src, m);
    return m.contains(0, src.size(), p.getSymbol("java_code"));
  }

  @Override
  protected boolean isIdentifier( int i, List<LexerToken> src, int symbol, Integer suspect ) {
    LexerToken t = src.get(i);
    if( symbol == identifier )
      return t.type == Token.IDENTIFIER && !KEYWORDS.contains(t.content);
    if( symbol == string_literal )
      return t.type == Token.DQUOTED_STRING;
    if( symbol == char_literal )
      return t.type == Token.QUOTED_STRING;
    return super.isIdentifier(i, src, symbol, suspect);
  }
}
