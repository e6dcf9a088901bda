/*
 * Runs a scripted test of the Inliner. It reads the script "unit.test", lexes it, parses it with
 * an Earley parser built from the rules in "test.grammar", and prints a syntax report and stops if
 * the script does not parse. Otherwise it walks the parse tree in atest. For each assertion it
 * builds the actual Replacements from a SQL fragment and its marker offset, builds the expected
 * ones from numbered lines, and compares the two. Output nodes print their replacements, and
 * comment nodes echo their text. The static rules and parser are built before the symbol indexes
 * that read from them, and testNo and failedTests are counters shared by all tests.
 */
package oracle.dbtools.raptor.refactor;

import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.arbori.Replacements;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

public class UnitTest 
{
  /**
   * Counts tests as they run; it numbers the printed messages and the final summary.
   */
  private static int testNo = 0;
  /**
   * A TreeSet prints the failing numbers in ascending order and keeps each number once.
   */
  private static Set<Integer> failedTests = new TreeSet<Integer>();
  
  /**
   * Code for unit.test
 * @throws Exception 
   */
  public static void main(String[] args) throws Exception
  {
    String code =
      Service.readFile(UnitTest.class, "unit.test"); 

    List<LexerToken> tokens = LexerToken.parse(code, "`#");
       
    // Holds the Earley chart; parse fills it, and checkSyntax and forest then read it.
    Matrix matrix = new Matrix(earley);   
    Visual visual = null;
    
    // The chart drawing is only prepared for scripts of fewer than 100 tokens.
    if (tokens.size() < 100)
      visual = new Visual(tokens, earley);
    
    earley.parse(tokens, matrix);

    // Checks the parse against the symbol name "atest" and returns null when the whole script
    // parses.
    SyntaxError error = SyntaxError.checkSyntax(code, 
      new String[] {"atest"}
      , tokens, earley, matrix);
    
    if (error != null) {
      if (visual != null)
        visual.draw(matrix);
      System.out.println("Syntax Error");
      System.out.println("at line#" + error.line);
      System.out.println(error.code);
      System.out.println(error.marker);
      System.out.println("Expected:  ");
      for(String e : error.getSuggestions())
        System.out.print(e + ',');
      
      // Throws after printing the suggestions, so no test runs on a script that does not parse.
      throw new Exception(">>>> syntactically invalid code fragment <<<<");       
    }
    // Builds the tree from the matrix that parse has already filled.
    ParseNode tree = earley.forest(tokens, matrix);      
    
    // The timing covers only the tree walk, not lexing or parsing.
    long n1 = System.currentTimeMillis();
    
    atest(tree, tokens, code);
    
    long n2 = System.currentTimeMillis();
    System.out.println("Total test time = " + (n2 - n1));
    
    if (failedTests.size() == 0)
    {
      System.out.println("*** ALL " + testNo + " TESTS are OK *** ---> ");
    }
    else
    {
      System.out.println("*** TEST FAILED! *** ---> " + failedTests.toString());
    }
  }//main

    
  //--------------------------------------------------------------------------
  private static Set<RuleTuple> insightRules()
  {
    try
    {
      String src = Service.readFile(UnitTest.class, "test.grammar");
      List<LexerToken> t = LexerToken.parse(src, false, 1);
      ParseNode tree = Grammar.parseGrammarFile(t, src);

      Set<RuleTuple> rules = new TreeSet<RuleTuple>();
      Grammar.grammar(tree, t, rules);

      return rules;
    } catch (Exception e)
    {
      // Any failure to read or build the grammar becomes an AssertionError. Because this runs
      // during static initialization, it surfaces as ExceptionInInitializerError.
      throw new AssertionError("VT: failed to init grammar for refactor test");
    }
  }

  //--------------------------------------------------------------------------
  // earley
  //--------------------------------------------------------------------------
  static Set<RuleTuple> rules = insightRules();
  /**
   * The identifier terminal also accepts double-quoted and back-quoted string tokens.
   */
  static Earley earley = new Earley(rules)
  {
    @Override
    protected boolean isIdentifier(int i, List<LexerToken> v, int tag, Integer generic)
    {
      LexerToken t = v.get(i);
      // handle lexical issue
      return tag == identifier && t.type == Token.IDENTIFIER || tag == identifier && t.type == Token.DQUOTED_STRING
          || tag == identifier && t.type == Token.BQUOTED_STRING;
    }
  };
  
  //--------------------------------------------------------------------------
  // Non-Terminal Symbols
  //--------------------------------------------------------------------------
  private static int output = earley.symbolIndexes.get("output");
  /**
   * Each lookup unboxes an Integer, so every name here must be a symbol in the grammar for the
   * class to initialize.
   */
  private static int assertion = earley.symbolIndexes.get("assertion");
  private static int query = earley.symbolIndexes.get("query");
  private static int comment = earley.symbolIndexes.get("comment");
  private static int marker = earley.symbolIndexes.get("marker");    
  private static int prompt = earley.symbolIndexes.get("prompt"); 
  private static int line = earley.symbolIndexes.get("line");
  private static int comma = earley.symbolIndexes.get("','");
  /**
   * The names keep the quotes exactly as they are written in the grammar.
   */
  private static int sql_prefix = earley.symbolIndexes.get("\"sql prefix\"");
  private static int sql_postfix = earley.symbolIndexes.get("\"sql postfix\"");  
    

  //--------------------------------------------------------------------------
  // testing
  //--------------------------------------------------------------------------
  private static void atest(ParseNode node, List<LexerToken> tokens, String code) throws Exception
  {
    // Checks in order: assertion, then output, then comment. Any other node is searched
    // recursively through its children.
    if (node.contains(assertion))
    {
      // The test receives the count before the increment, but a failure is recorded after it. The
      // first test therefore runs as 0 and, if it fails, is reported as 1.
      if (!assertion(node, tokens, code, testNo++))
      {
        failedTests.add(testNo);
        System.out.println("TEST#" + testNo + ":  broken");
      }
      return;
    }

    if (node.contains(output))
    {
      // Only the first child is run and printed, because the loop returns after one pass.
      for(Iterator<ParseNode> e = node.children().iterator(); e.hasNext();)
      {
        Replacements replacements = query(e.next(), tokens, code);
        System.out.println("TEST#" + testNo++ + " ->\n");
        
        for (String line :  replacements.lines())
          System.out.println(line);
        return;
      }
      return;
    }
 
    if (node.contains(comment))
    {
      comment(node, tokens, code);    
      return;
    }    

    for(Iterator<ParseNode> e = node.children().iterator(); e.hasNext();)
      atest(e.next(), tokens, code);
  }
    
  //--------------------------------------------------------------------------
  private static boolean assertion(ParseNode node, List<LexerToken> tokens, String code, int number)
  {
    // The query child supplies the computed answer, and the prompt child supplies the expected
    // answer.
    Replacements trueAnswer = null;
    Replacements fakeAnswer = null;
       
    for(Iterator<ParseNode> e = node.children().iterator(); e.hasNext();)
    {
      ParseNode n = e.next();
      
      if (n.contains(query))
        trueAnswer = query(n, tokens, code);
      else if (n.contains(prompt))
        fakeAnswer = prompt(n, tokens, code);
    }
    
    if (!trueAnswer.equals(fakeAnswer))
    {
      // Prints how the computed replacements differ from the expected ones before reporting the
      // failure.
      System.out.println(trueAnswer.diff(fakeAnswer));
      return false;
    }
    return true;
  }

  //--------------------------------------------------------------------------
  private static Replacements prompt(ParseNode node, List<LexerToken> tokens, String code)
  {    
    Replacements replacements = new Replacements("0123456789012345");
    // Visits every descendant through a raw cast, and each line node adds one replacement.
    for (ParseNode n : (List<ParseNode>) (List) node.descendants())
    {
      if (n.contains(line))
        line(n, tokens, code, replacements);
    }

    return replacements;
  }
  
  //--------------------------------------------------------------------------
  private static void line(ParseNode node, List<LexerToken> tokens, String code, Replacements replacements)
  {
    // Children come in the order begin number, comma, end number, text. Commas are skipped, and
    // any children after the text are ignored. For example, "3", ",", "7", "abc" gives put(3, 7,
    // "abc").
    Integer begin = null;
    Integer end = null;
    String text = null;
    
    for(Iterator<ParseNode> e = node.children().iterator(); e.hasNext();)
    {
      ParseNode n = e.next();
           
      if (begin == null)
      {
        begin = Integer.parseInt(n.content(tokens));
        continue;
      }
      
      if (n.contains(comma))
        continue; 
      
      if (end == null)
      {
        end = Integer.parseInt(n.content(tokens));
        continue;
      }
      
      if (text == null)
      {
        text = n.content(tokens);
        continue;
      }
    }
  
    replacements.put(begin, end, text);
  }

  //--------------------------------------------------------------------------
  private static Replacements query(ParseNode node, List<LexerToken> tokens, String code)
  {
    // part1 is the SQL before the marker, part2 is the SQL after it, and answerMarker is the
    // marker's offset in the joined string.
    String part1 = null;
    String part2 = "";
    int answerMarker = -1;
    ParseNode last = null;
    
    for(Iterator<ParseNode> e = node.children().iterator(); e.hasNext();)
    {
      ParseNode n = e.next();
           
      if (n.contains(marker))
      {
        if (part1 == null)
          part1 = ""; 
        
        //calc marker position
        int lineBreaks = last != null && tokens.get(n.from).begin != tokens.get(last.to-1).end ? 1 : 0;      
        // The offset adds 1 when the marker token does not touch the end of the previous node. For
        // example, part1 "select" with a gap before the marker gives 6 + 1 = 7.
        answerMarker = part1.length() + lineBreaks;
      }
      
      if (n.contains(sql_prefix) || n.contains(sql_postfix))
      {
        // A prefix or postfix node seen before any marker fills part1, and one seen after a marker
        // fills part2.
        if (answerMarker == -1)
          part1 = sql_fragment(n, tokens, code);
        else
          part2 = sql_fragment(n, tokens, code);        
      }
      
      last = n;
    }

    // The two parts are joined with two spaces.
    return output(part1 + "  " + part2, answerMarker);
  }
  
  //--------------------------------------------------------------------------
  private static Replacements output(String code, int answerMarker)
  {
    return new Inliner(null).runProgram(answerMarker, code, LexerToken.parse(code), null, false);    
  }
  
  //--------------------------------------------------------------------------
  private static String sql_fragment(ParseNode node, List<LexerToken> tokens, String code)
  {
    // Takes the source text from the start of the node's first token to the end of its last token,
    // since node.to is exclusive.
    return code.substring(tokens.get(node.from).begin, tokens.get(node.to - 1).end);
  }

  private static ParseNode comment(ParseNode node, List<LexerToken> tokens, String code) throws Exception
  {
    // remove opening "-- [* command:]*" and trailing newline
    String text = code.substring(tokens.get(node.from + 2).begin, tokens.get(node.to - 1).end - 1);
    System.out.println(text);
    return null;
  }//comment
}
