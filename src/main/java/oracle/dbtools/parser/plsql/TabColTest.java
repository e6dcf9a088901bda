/*
 * Runs a script-driven check of TabCol.test: the script is tokenized and parsed with a small
 * grammar loaded when the class initializes, and each assertion pairs a query with its expected
 * output text. A recursive walk over the parse tree handles directives in document order, so
 * exclude lists and the virtual-column flag set by earlier directives apply to every later query.
 * Results pass on a prefix match, mismatches print a marker at the first differing character, and
 * static fields hold the test counter and the overall pass state for the summary line.
 */
package oracle.dbtools.parser.plsql;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.util.Service;

// TabColTest is a unit test for function TabCol.test

public class TabColTest {

    /**
     * Shared by the whole walk: testNo numbers both assertions and output-only cases, and
     * unitTestIsOK turns false on the first failed comparison and never turns back.
     */
    private static int testNo = 0;
    private static boolean unitTestIsOK = true;
    
    // parse the exemplar expressions
    static Set<RuleTuple> rules = tabColRules();
    /**
     * Static fields initialize in textual order, so rules is filled before this parser is built
     * from it.
     */
    static Earley earley = new Earley(rules) {
                    protected boolean isIdentifier( int from, List<LexerToken> sentence, int symbol, Integer end) {
                        LexerToken lt = sentence.get(from);
                        // Both plain and double-quoted identifiers match the identifier symbol
                        if ((symbol == this.identifier && lt.type == Token.IDENTIFIER) ||
                            (symbol == this.identifier && lt.type == Token.DQUOTED_STRING))
                            return true;

                        return false;
                    }
    };
    
    /**
     * Each symbol id is looked up once; unboxing into int fails during class initialization if the
     * grammar lacks one of these names.
     */
    private static int output = earley.symbolIndexes.get("output");
    private static int assertion = earley.symbolIndexes.get("assertion");
    private static int query = earley.symbolIndexes.get("query");
    private static int comment = earley.symbolIndexes.get("comment");
    private static int prompt = earley.symbolIndexes.get("prompt");
    private static int excludeTypes = earley.symbolIndexes.get("excludeTypes");
    private static int excludeNames = earley.symbolIndexes.get("excludeNames");

    /**
     * Parses the script read beside this class; on a syntax error it prints the location and the
     * expected symbols and stops, otherwise it runs the tests and prints the elapsed time and
     * summary.
     */
    public static void main(String[] args) throws Exception {

        String file_buffer = Service.readFile(TabColTest.class, "TabCol.test");
        List<LexerToken> tokens = LexerToken.parse(file_buffer, "#");
        
        Matrix matrix = new Matrix(earley);
        Visual v = null;
        // The visualizer is only built for inputs under 100 tokens, and only drawn when a syntax
        // error is found.
        if( tokens.size() < 100 )
            v = new Visual(tokens, earley);
        earley.parse(tokens, matrix);

        String[] keywords = { "atest" };
        SyntaxError syntaxError = SyntaxError.checkSyntax(file_buffer, keywords, tokens, earley, matrix);
        if (syntaxError != null) {

            if (v != null)
                v.draw(matrix);

            System.out.println("Syntax Error");
            System.out.println("at line#" + syntaxError.line);
            System.out.println(syntaxError.code);
            System.out.println(syntaxError.marker);
            System.out.println("Expected:  ");

            for (String suggestion : syntaxError.getSuggestions())
                System.out.print(suggestion + ",");

            // Throwing here stops the tests from running on a script that failed to parse.
            throw new Exception(">>>> syntactically invalid code fragment <<<<");
        }

        ParseNode parseTree = earley.forest(tokens, matrix);

        // #execute functional tests
        long startTime = System.currentTimeMillis();
        atest(parseTree, tokens, file_buffer);
        long endTime = System.currentTimeMillis();
        System.out.println("Total test time = " + (endTime - startTime));
        if (unitTestIsOK) {
            System.out.println("*** ALL " + testNo + " TESTS are OK *** ---> ");
        } else {
            System.out.println("*** TEST FAILED! *** ---> ");
        }
    }

    /**
     * Builds the rule set from the grammar file read by path; the TreeSet keeps rules sorted and
     * drops duplicates, and any failure becomes an AssertionError raised during class
     * initialization.
     */
    private static Set<RuleTuple> tabColRules() {
        try {
            String grammarText = Service.readFile("db/src/oracle/dbtools/parser/plsql/TabColTest.grammar");
            List<LexerToken> tokenList = LexerToken.parse(grammarText, false, 1);
            ParseNode tree = Grammar.parseGrammarFile(tokenList, grammarText);
            Set<RuleTuple> set = new TreeSet<RuleTuple>();
            Grammar.grammar(tree, tokenList, set);
            return set;
        } catch (Exception e) {
            throw new java.lang.AssertionError("ZK: failed to init grammar for TabCol test");
        }
    }

    private static boolean excludeVirtualColumns = false;
    
    /**
     * Checks the node against each directive symbol in turn and lets the first match handle it;
     * only nodes matching none are descended into.
     */
    private static void atest(ParseNode parseTree, List<LexerToken> tokens, String source) throws Exception {
        if (parseTree.contains(assertion)) {
            System.out.print("TEST#" + (testNo++) + " -> ");
            if (assertion(parseTree, tokens, source))
                System.out.println("OK \n");
            else
                System.out.println("*** Failed ***\n");
        } else if (parseTree.contains(output)) {
            // The loop returns after its first pass, so only the first child is run through
            // TabCol.test, and its output is printed without any comparison.
            for (ParseNode n : parseTree.children()) {
                System.out.println("TEST#" + (testNo++) + " ->\n" + query(n, tokens, source));
                return;
            }
        } else if (parseTree.contains(comment)) {
            comment(parseTree, tokens, source);
        } else if (parseTree.contains(excludeTypes)) {
            exclude(parseTree, tokens, source, excludeTypes);
        } else if (parseTree.contains(excludeNames)) {
            exclude(parseTree, tokens, source, excludeNames);
        } else if (parseTree.contains(earley.symbolIndexes.get("excludeVirtualColumns"))) {
            // Once set, the flag stays on for every later query in the script.
            excludeVirtualColumns = true;
        } else
            for (ParseNode n : parseTree.children())
                atest(n, tokens, source);
    }

    /**
     * For a given parse tree of the grammar test case, process the test, grab
     * the expected output, feed the query to TabCol.test method, and compare
     * the results
     */
    private static boolean assertion(ParseNode parseTree, List<LexerToken> tokens, String source) throws Exception {
        // The prompt child supplies the expected text and the query child the obtained text; both
        // must be present for the comparison below.
        String expectedOutput = null;
        String obtainedOutput = null;
        for (ParseNode node : parseTree.children()) {
            if (node.contains(query)) {
                obtainedOutput = output(node, tokens, source);
            } else if (node.contains(prompt)) {
            	    // found PROMPT #i
                expectedOutput = prompt(node, tokens, source);
            }
        }

        // Extra trailing output still passes. On a mismatch the first differing index is found and
        // up to 30 characters from there are printed between markers; e.g. a difference at index 4
        // of a 50-character output prints characters 0-3, then 4-33 with "...". If the obtained
        // text is only shorter, nothing is printed but the test still fails.
        if (!obtainedOutput.startsWith(expectedOutput)) {
            int i = 0;
            while (i < obtainedOutput.length() && i < expectedOutput.length()) {
                if (obtainedOutput.charAt(i) == expectedOutput.charAt(i)) {
                    i++;
                } else {
                    int end = i + 30;
                    String suffix = "...";
                    if (obtainedOutput.length() < end) {
                        end = obtainedOutput.length();
                        suffix = "";
                    }
                    System.out.println(obtainedOutput.substring(0, i) + " >>> " + obtainedOutput.substring(i, end) + suffix + " <<<");
                    break;
                }
            }
            unitTestIsOK = false;
            return false;
        }

        return true;
    }

    private static String prompt(ParseNode parseTree, List<LexerToken> tokens, String source) {
        // Returns the exact source text the node spans, from the start of its first token to the
        // end of its last, since to is exclusive.
        return source.substring(tokens.get(parseTree.from).begin, tokens.get(parseTree.to - 1).end);
    }

    private static String query(ParseNode parseTree, List<LexerToken> tokens, String source) throws Exception {
        return output(parseTree, tokens, source);
    }

    /**
     * Sends the node's source text to TabCol.test with the current exclude lists, which stay null
     * until an exclude directive is reached.
     */
    private static String output(ParseNode parseTree, List<LexerToken> tokens, String source) throws Exception {
        return TabCol.test(source.substring(
                tokens.get(parseTree.from).begin, tokens.get(parseTree.to - 1).end), colTypesToExclude, colNamesToExclude, excludeVirtualColumns);
    }
    
    /**
     * A single-token node gives its content, with double quotes stripped; a larger node joins its
     * children's fragments, each preceded by a space, e.g. tokens x and "Y" give " x Y".
     */
    private static String sql_fragment(ParseNode parseTree, List<LexerToken> tokens, String source) {
        if ((parseTree.from + 1) == parseTree.to) {
            String value = tokens.get(parseTree.from).content;
            // Expects non-empty content, and a leading quote is assumed to have a matching
            // trailing one.
            if (value.charAt(0) == '"') {
                value = value.substring(1, value.length() - 1);
            }
            return value;
        } 
        String result = "";
        for (ParseNode child : parseTree.children()) {
            result = result + " " + sql_fragment(child, tokens, source);
        }
        return result;
    }

    private static ParseNode comment(ParseNode parseTree, List<LexerToken> tokens, String source) throws Exception {
        // The first two tokens of the directive are skipped, and the rest of its source text is
        // printed.
        System.out.println(source.substring(
                tokens.get(parseTree.from + 2).begin, tokens.get(parseTree.to - 1).end));
        return null;
    }
    
    /**
     * Each exclude directive replaces the earlier list instead of adding to it, and every later
     * TabCol.test call receives it.
     */
    private static List<String> colNamesToExclude = null;
    private static List<String> colTypesToExclude = null;
    
    private static ParseNode exclude(ParseNode parseTree, List<LexerToken> tokens, String source, int type) throws Exception {
        List<String> colsToExclude = new LinkedList<String>();
        int tokenIndex = -1;
        for (LexerToken token : tokens) {
            ++tokenIndex;
            // Only identifiers strictly after the node's third token and before its end are kept;
            // with from 10 and to 15, tokens 13 and 14 qualify.
            if (parseTree.from + 2 < tokenIndex && tokenIndex < parseTree.to) {
                if (token.type == Token.IDENTIFIER) {
                    colsToExclude.add(token.content);
                }
            }
        }
        // Any type other than excludeNames fills the type list.
        if (TabColTest.excludeNames == type) {
            colNamesToExclude = colsToExclude;
        } else {
            colTypesToExclude = colsToExclude;
        }
        
        return null;
    }

}
