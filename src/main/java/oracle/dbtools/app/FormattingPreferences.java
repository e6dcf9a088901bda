package oracle.dbtools.app;

import java.util.List;
import java.util.Map;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;

/**
 * Guesses formatter options from a sample of the user's code: the case of keywords and of
 * identifiers, the indentation step (spaces or tabs), spaces after commas and around operators.
 * Each guess sets the option in the options map it is given (null: those of format).
 */
public class FormattingPreferences {
  /** print the evidence of each guess */
  public static boolean debug = false;
  /** the formatter whose options the guesses set */
  public Format format = new Format();

  /**
   * Runs every guess over the text.
   */
  public void invokeAllGuessMethods( String text ) {
    List<LexerToken> tokens = LexerToken.parse(text);
    ParseNode root = SqlEarley.getInstance().parse(tokens);
    guessKwCase(text, tokens, root, null);
    guessIdCase(text, tokens, root, null);
    guessSpaces(text, tokens, root, null);
  }

  public void guessKwCase( String text, List<LexerToken> tokens, ParseNode root, Map<String, Object> options ) {
    Format.Case c = guessCase(tokens, true);
    if( c != null )
      target(options).put(format.kwCase, c);
  }

  public void guessIdCase( String text, List<LexerToken> tokens, ParseNode root, Map<String, Object> options ) {
    Format.Case c = guessCase(tokens, false);
    if( c != null )
      target(options).put(format.idCase, c);
  }

  /**
   * The indentation step (the most frequent increase of indentation from one line to the next),
   * tabs or spaces, and the spaces after commas and around operators.
   */
  public void guessSpaces( String text, List<LexerToken> tokens, ParseNode root, Map<String, Object> options ) {
    Map<String, Object> target = target(options);
    int[] steps = new int[17];
    int tabs = 0;
    int spaces = 0;
    int prior = 0;
    for( String line : text.split("\r?\n|\r") ) {
      if( line.trim().isEmpty() )
        continue;
      int indent = 0;
      while( indent < line.length() && (line.charAt(indent) == ' ' || line.charAt(indent) == '\t') ) {
        if( line.charAt(indent) == '\t' )
          tabs++;
        else
          spaces++;
        indent++;
      }
      int step = indent - prior;
      if( 0 < step && step < steps.length )
        steps[step]++;
      prior = indent;
    }
    int best = 0;
    for( int i = 1; i < steps.length; i++ )
      if( steps[best] < steps[i] )
        best = i;
    if( 0 < best )
      target.put(format.identSpaces, best);
    if( 0 < tabs + spaces )
      target.put(format.useTab, spaces < tabs);
    int withSpace = 0;
    int without = 0;
    int opSpaced = 0;
    int opTight = 0;
    for( int i = 0; i + 1 < tokens.size(); i++ ) {
      LexerToken t = tokens.get(i);
      LexerToken next = tokens.get(i + 1);
      if( ",".equals(t.content) ) {
        if( t.end < next.begin )
          withSpace++;
        else
          without++;
      } else if( 0 < i && t.type == Token.OPERATION && isOperator(t.content) ) {
        LexerToken before = tokens.get(i - 1);
        if( before.end < t.begin && t.end < next.begin )
          opSpaced++;
        else if( before.end == t.begin && t.end == next.begin )
          opTight++;
      }
    }
    if( 0 < withSpace + without )
      target.put(format.spaceAfterCommas, without <= withSpace);
    if( 0 < opSpaced + opTight )
      target.put(format.spaceAroundOperators, opTight <= opSpaced);
    if( debug )
      System.out.println("indent steps " + java.util.Arrays.toString(steps) + ", tabs " + tabs + ", spaces " + spaces
          + ", commas spaced/tight " + withSpace + "/" + without + ", operators spaced/tight " + opSpaced + "/" + opTight);
  }

  private static boolean isOperator( String op ) {
    return "=".equals(op) || "<>".equals(op) || "!=".equals(op) || "<".equals(op) || ">".equals(op) || "<=".equals(op)
        || ">=".equals(op) || "+".equals(op) || "-".equals(op) || "||".equals(op) || ":=".equals(op);
  }

  private Map<String, Object> target( Map<String, Object> options ) {
    return options != null ? options : format.options;
  }

  /**
   * The case that most keywords (or identifiers) are written in; null when there are none.
   */
  private static Format.Case guessCase( List<LexerToken> tokens, boolean keywords ) {
    int upper = 0;
    int lower = 0;
    int initCap = 0;
    int mixed = 0;
    SqlEarley earley = SqlEarley.getInstance();
    for( LexerToken t : tokens ) {
      if( t.type != Token.IDENTIFIER || !t.content.matches(".*[A-Za-z].*") )
        continue;
      if( earley.isKeyword(t.content) != keywords )
        continue;
      String w = t.content;
      if( w.equals(w.toUpperCase()) )
        upper++;
      else if( w.equals(w.toLowerCase()) )
        lower++;
      else if( Character.isUpperCase(w.charAt(0)) && w.substring(1).equals(w.substring(1).toLowerCase()) )
        initCap++;
      else
        mixed++;
    }
    if( debug )
      System.out.println((keywords ? "keywords" : "identifiers") + " UPPER " + upper + ", lower " + lower + ", InitCap "
          + initCap + ", mixed " + mixed);
    int max = Math.max(Math.max(upper, lower), Math.max(initCap, mixed));
    if( max == 0 )
      return null;
    if( max == mixed )
      return Format.Case.NoCaseChange;
    if( max == upper )
      return Format.Case.UPPER;
    if( max == lower )
      return Format.Case.lower;
    return Format.Case.InitCap;
  }
}
