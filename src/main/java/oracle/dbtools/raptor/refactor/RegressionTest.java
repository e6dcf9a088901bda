/*
 * Runs refactoring regression cases stored in a resource script, parsed with an Earley parser
 * built from a test grammar resource. The tree walk treats a comment node as a test number that
 * labels the following assertion or output unit. Each unit assembles SQL text with a marked
 * selection, runs the named operation by reflection, and either compares the produced Replacements
 * with the expected lines or prints them. Setting singleTest limits the run to one number and sets
 * a debug field when the refactoring class has one. Failed numbers are collected and summarized at
 * the end of main.
 */
package oracle.dbtools.raptor.refactor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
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
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.util.Service;

public class RegressionTest {

  /**
   * When non-null, only units labelled with this number run, and refactoring objects get their
   * debug flag set.
   */
  static Integer singleTest = null;

  /**
   * maxTestNo is the highest test number seen so far in comment nodes and labels the next unit;
   * total counts the units that actually ran.
   */
  private static int
    maxTestNo = 0,
    total = 0;

  /**
   * A TreeSet keeps the failed numbers sorted for the summary line.
   */
  private static Set<Integer> failedTests = new TreeSet<Integer>();

  static Set<RuleTuple> rules = insightRules();
  /**
   * Identifiers match plain, double-quoted and backquoted tokens, so quoted names in the test
   * script parse as identifiers.
   */
  static Earley earley = new Earley(rules) {

    @Override
    protected boolean isIdentifier(int it, List<LexerToken> input, int symbol, Integer numbers) {
      LexerToken tkn = input.get(it);
      return (symbol == identifier && tkn.type == Token.IDENTIFIER)
          || (symbol == identifier && tkn.type == Token.DQUOTED_STRING)
          || (symbol == identifier && tkn.type == Token.BQUOTED_STRING);
    }
  };
  /**
   * Indexes of grammar symbols that atest and its helpers test nodes against with contains.
   */
  private static int
    output = earley.symbolIndexes.get("output"),
    oper = earley.symbolIndexes.get("oper"),
    assertion = earley.symbolIndexes.get("assertion"),
    query = earley.symbolIndexes.get("query"),
    comment = earley.symbolIndexes.get("comment"),
    marker = earley.symbolIndexes.get("marker"),
    prompt = earley.symbolIndexes.get("prompt"),
    line = earley.symbolIndexes.get("line"),
    comma = earley.symbolIndexes.get("','"),
    sql_fragment = earley.symbolIndexes.get("sql_fragment");
  
  public static void main(String[] args) throws Exception {
    String sourceText = Service.readFile(RegressionTest.class, "regression.test");
    List<LexerToken> parserTokens = LexerToken.parse(sourceText, "`#");
    Matrix earleyMatrix = new Matrix(earley);
    Visual visual = null;
    // The Visual is built only for small inputs (under 100 tokens) and drawn only when a syntax
    // error is found.
    if (parserTokens.size() < 100) {
      visual = new Visual(parserTokens, earley);
    }
    earley.parse(parserTokens, earleyMatrix);
    // Checks the script against the start symbol atest; on failure it prints the line, code,
    // marker and expected symbols, then aborts before any test runs.
    SyntaxError se = SyntaxError.checkSyntax(sourceText, new String[] { "atest" }, parserTokens, earley,
        earleyMatrix);
    if (se != null) {
      if (visual != null) {
        visual.draw(earleyMatrix);
      }
      System.out.println("Syntax Error");
      System.out.println("at line#" + se.line);
      System.out.println(se.code);
      System.out.println(se.marker);
      System.out.println("Expected:  ");
      for (String s : se.getSuggestions())
        System.out.print(s + ",");

      throw new Exception(">>>> syntactically invalid code fragment <<<<");
    }
    ParseNode parseTree = earley.forest(parserTokens, earleyMatrix);
    // The timing covers only the tree walk and the refactorings, not lexing or parsing.
    long begin = System.currentTimeMillis();
    atest(parseTree, parserTokens, sourceText);
    long end = System.currentTimeMillis();
    System.out.println("Total test time = " + (end - begin));
    if (failedTests.size() == 0) {
      System.out.println("*** ALL " + total + " TESTS are OK *** ---> ");
    } else {
      System.out.println("*** TEST FAILED! *** ---> " + failedTests.toString());
    }
  }

  /**
   * Any failure while reading or parsing the grammar becomes an AssertionError, which surfaces
   * during static initialization because rules is built there.
   */
  private static Set<RuleTuple> insightRules() {
    try {
      String grammarText = Service.readFile(RegressionTest.class, "test.grammar");
      List<LexerToken> parserTokens = LexerToken.parse(grammarText, false, 1);
      ParseNode grammarTree = Grammar.parseGrammarFile(parserTokens, grammarText);
      Set<RuleTuple> rules = new TreeSet<RuleTuple>();
      Grammar.grammar(grammarTree, parserTokens, rules);
      return rules;
    } catch (Exception IOE) {
      throw new AssertionError("VT: failed to init grammar for refactor test");
    }
  }

  /**
   * Depth-first walk: a node containing assertion or output is a test unit and is not descended
   * into, a comment node updates the current number, and any other node recurses. Order matters
   * because a unit takes its number from the comment before it.
   */
  private static void atest(ParseNode featurelist, List<LexerToken> tokens, String text) throws Exception {
    if (featurelist.contains(assertion)) {
      // With singleTest set to 7, a unit labelled 3 returns without being counted, while one
      // labelled 7 runs.
      if ((singleTest != null) && (singleTest != maxTestNo)) {
        return;
      }
      total++;
      System.out.print("TEST#" + maxTestNo + " -> ");
      if (assertion(featurelist, tokens, text, maxTestNo)) {
        System.out.println("OK \n");
      } else {
        System.out.println("*** Failed ***\n");
        failedTests.add(maxTestNo);
      }
      return;
    } else if (featurelist.contains(output)) {
      if ((singleTest != null) && (singleTest != maxTestNo)) {
        return;
      }
      total++;
      String operation = null;
      ParseNode sql_query = null;
      // The loop breaks at the first oper child, so only query children that precede it are picked
      // up.
      for (ParseNode test_unit : featurelist.children()) {
        if (test_unit.contains(oper)) {
          operation = test_unit.content(tokens);
          break;
        }
        if (test_unit.contains(query)) {
          sql_query = test_unit;
        }
      }
      System.out.println(
          "TEST#" + maxTestNo + " ->\n" + query(sql_query, tokens, text, operation).output());
      return;
    } else if (featurelist.contains(comment)) {
      comment(featurelist, tokens, text);
      return;
    }
    for (ParseNode p : featurelist.children()) {
      atest(p, tokens, text);
    }
  }

  /**
   * Gathers the query, operation name and expected value from the unit's children in any order,
   * runs the query, and prints Replacements.diff when the results differ.
   */
  private static boolean assertion(ParseNode testUnit, List<LexerToken> tokens, String text, int testno) {
    Object expectedDiagnosticsText = null;
    Object producedDiagnosticsText = null;
    String operation = null;
    ParseNode sql_query = null;
    for (ParseNode a : testUnit.children()) {
      if (a.contains(query)) {
        sql_query = a;
        continue;
      }
      if (a.contains(oper)) {
        operation = a.content(tokens);
        continue;
      }
      if (a.contains(prompt)) {
        expectedDiagnosticsText = prompt(a, tokens, text);
      }
    }
    Replacements produced = query(sql_query, tokens, text, operation);
    // The expected value may be an identifier string or a Replacements, depending on prompt; the
    // comparison is left to Replacements.equals.
    if (!produced.equals(expectedDiagnosticsText)) {
      System.out.println(produced.diff(expectedDiagnosticsText));
      return false;
    }
    return true;
  }

  /**
   * An identifier prompt yields its text; otherwise each line descendant adds one expected entry
   * to a fresh Replacements.
   */
  private static Object prompt(ParseNode prompt, List<LexerToken> tokens, String text) {
    if (prompt.contains("identifier")) {
      return prompt.content(tokens);
    }
    Replacements output = new Replacements("0123456789012345");
    for (ParseNode p : prompt.descendants()) {
      if (p.contains(line)) {
        line(p, tokens, text, output);
      }
    }
    return output;
  }

  /**
   * Reads the children in order: the first is the count, commas are skipped, the next is the
   * column and the next the message. For example, 3 , 5 , `abc` becomes put(3, 5, "abc"), with the
   * backquotes stripped.
   */
  private static void line(ParseNode xline, List<LexerToken> tokens, String text,
      Replacements output) {
    Integer count = null, col = null;
    String message = null;
    for (ParseNode p : xline.children()) {
      if (count == null) {
        count = Integer.parseInt(p.content(tokens));
        continue;
      }
      if (p.contains(comma)) {
        continue;
      }
      if (col == null) {
        col = Integer.parseInt(p.content(tokens));
        continue;
      }
      if (message == null) {
        message = p.content(tokens);
      }
    }
    if (message.startsWith("`")) {
      message = message.substring(1, message.length() - 1);
    }
    output.put(count, col, message);
  }

  /**
   * Concatenates fragments into sqlText, recording the first marker's position as begin and the
   * second's as end. For example, "select ", marker, "a", marker, " from t" gives begin 7 and end
   * 8.
   */
  private static Replacements query(ParseNode query, List<LexerToken> tokens, String text, String operation) {
    StringBuilder sql = new StringBuilder();
    int begin = -1, end = -1;
    for (ParseNode x : query.children()) {
      if (x.contains(marker)) {
        if (begin == -1) {
          begin = sql.length();
        } else {
          end = sql.length();
        }
      }
      if (x.contains(sql_fragment)) {
        sql.append(sql_fragment(x, tokens, text));
      }
    }
    if (end == -1) { // "is not selected" (not well-defined!)
      end = begin;
    }
    String sqlText = sql.toString();
    // Operation names match case-insensitively; inline passes true and extract passes the string
    // newName as runProgram's extra parameter, while toggleJoin only wraps the text.
    if ("inline".equalsIgnoreCase(operation)) {
      return output(sqlText, begin, end, Inliner.class, true);
    }
    if ("extract".equalsIgnoreCase(operation)) {
      return output(sqlText, begin, end, Extractor.class, "newName");
    }
    if ("toggleJoin".equalsIgnoreCase(operation)) {
      return toggleJoin(sqlText);
    }
    throw new AssertionError("operation " + operation + " not recognized");
  }

  /**
   * The refactoring class needs a public (String, List, ParseNode) constructor and must implement
   * UndoableRefactoring. A reflection failure prints the trace and exits with status 1.
   */
  @SuppressWarnings({ "rawtypes", "unchecked" })
  private static Replacements output(String sql, int begin, int end, Class refactorType, Object param) {
    // Reparses the assembled SQL with the shared SqlEarley instance, so the refactoring gets a
    // token list and tree that match sqlText.
    List<LexerToken> parserTokens = LexerToken.parse(sql);
    ParseNode parseTree = SqlEarley.getInstance().parse(parserTokens);
    try {
      Constructor constr = refactorType.getConstructor(new Class[] {
          String.class, List.class, ParseNode.class      
      });
      Object refactorObject = constr.newInstance(sql, parserTokens, parseTree);
      if (null != singleTest) {
        try {
          // The debug field is optional; classes without it run unchanged.
          Field durt = refactorType.getDeclaredField("debug");
          durt.setAccessible(true);
          durt.setBoolean(refactorObject, true);
        } catch (NoSuchFieldException nse) {
        }
      }
      return ((UndoableRefactoring) refactorObject).runProgram(begin, end, param);
    } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException
        | IllegalArgumentException | InvocationTargetException e) {
      e.printStackTrace();
      System.exit(1);
      return null;
    }
  }

  private static Replacements toggleJoin(String sql) {
    return new Replacements(sql);
  }

  /**
   * A single-token node returns its text, and when that starts with a double quote or backquote
   * the first and last characters are dropped. Longer nodes concatenate their children, then
   * remove spaces around dots, so a . b becomes a.b.
   */
  private static String sql_fragment(ParseNode ast, List<LexerToken> tokens, String text) {
    if (ast.from + 1 == ast.to) {
      String fragmentText = tokens.get(ast.from).content;
      if (fragmentText.charAt(0) == '"'
          || fragmentText.charAt(0) == '`') {
        return fragmentText.substring(1, fragmentText.length() - 1);
      }
      return fragmentText;
    }
    String sql = "";
    for (ParseNode fragment : ast.children()) {
      sql += sql_fragment(fragment, tokens, text);
    }
    return sql.replace(". ", ".").replace(" .", "."); // cheap trick (NOT a solution)
  }

  private static ParseNode comment(ParseNode xcomment, List<LexerToken> tokens, String text) throws Exception {

    String parameter = text.substring(tokens.get(xcomment.from+1).begin, tokens.get(xcomment.to-1).end - 1 /* -1 to be then +1 */);
    // A non-numeric comment body throws NumberFormatException, which propagates out through atest
    // and main.
    int testno = Integer.parseInt(parameter);
    // Keeps the highest number seen, so a lower number after a higher one does not change the
    // label of later units.
    if (maxTestNo < testno) {
      maxTestNo = testno;
    }
    if ((singleTest != null) && (singleTest != testno)) {
      return null;
    }
    return null;
  }
}
