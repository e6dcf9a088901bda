/*
 * Test driver for the group-by suggestion: parses a test script with a grammar derived from the
 * table-column test grammar and walks the tree. For each assertion node it derives a group-by
 * clause from the embedded query through SemanticAnalysis and compares it with the expected text;
 * output nodes only print the derived clause and comment nodes print their text. Static counters
 * track test numbers and failure, and main prints a summary.
 */
package oracle.dbtools.raptor.phighlight;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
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
import oracle.dbtools.parser.plsql.TabColTest;
import oracle.dbtools.util.Service;

/**
 * Runs the templated group-by tests from gby.test
 * and compares the suggested group-by clauses with the expected ones.
 */
public class GbyTest {
	/**
	 * Incremented once per assertion or output node, so its final value is the number of tests
	 * run.
	 */
	private static int testNo = 0;
	/**
	 * Cleared on the first mismatch and never set back, so one failure marks the whole run failed.
	 */
	private static boolean unitTestIsOK = true;

	/**
	 * Must precede earley, since static fields initialize in textual order and the parser is built
	 * from these rules.
	 */
	static Set<RuleTuple> rules = gbyRules();

	static Earley earley  = new Earley(rules) {
		// Plain identifiers, double-quoted and backquoted strings all match the identifier
		// terminal.
		protected boolean isIdentifier(int i, java.util.List<LexerToken> tokens, int terminal, Integer terminalFilter) {
			LexerToken token = tokens.get(i);
			return (terminal == identifier && token.type == Token.IDENTIFIER)
				|| (terminal == identifier && token.type == Token.DQUOTED_STRING)
				|| (terminal == identifier && token.type == Token.BQUOTED_STRING)
			;
		}
	};

	private static int output = earley.symbolIndexes.get("output");
	private static int assertion = earley.symbolIndexes.get("assertion");
	private static int query = earley.symbolIndexes.get("query");
	private static int comment = earley.symbolIndexes.get("comment");
	private static int prompt = earley.symbolIndexes.get("prompt");

	public static void main(String[] args) throws Exception {
		String input;

		input = Service.readFile("db/src/oracle/dbtools/raptor/phighlight/gby.test");

		List<LexerToken> tokens = LexerToken.parse(input, "`");

		Matrix m = new Matrix(earley);
		Visual viz = null;
		// The visual trace is only built for fewer than 100 tokens and drawn only on a syntax
		// error.
		if (tokens.size() < 100)
			viz = new Visual(tokens, earley);

		earley.parse(tokens, m);

		// Checks the parse against the start symbol "atest"; on failure the location and expected
		// tokens are printed and the run aborts.
		SyntaxError syntaxError = SyntaxError.checkSyntax(
				input,
				new String[] {"atest"},
				tokens, earley, m);

		if (null != syntaxError) {
			if (viz != null)
				viz.draw(m);

			System.out.println("Syntax Error");
			System.out.println("at line#" + syntaxError.line);
			System.out.println(syntaxError.code);
			System.out.println(syntaxError.marker);
			System.out.println("Expected:  ");
			for (String token : syntaxError.getSuggestions()) {
				System.out.print(token + ",");
			}

			throw new Exception(">>>> syntactically invalid code fragment <<<<");
		}

		ParseNode ast = earley.forest(tokens, m);
		long before = (new java.util.Date()).getTime();

		atest(ast, tokens, input);

		long after = (new java.util.Date()).getTime();
		System.out.println("Total test time = " + (after-before));

		if (unitTestIsOK)
			System.out.println("*** ALL " + testNo + " TESTS are OK *** ---> ");
		else
			System.out.println("*** TEST FAILED! *** ---> ");
	}

	/**
	 * @return Grammar for templated gby code
	 */
	private static Set<RuleTuple> gbyRules() {
		try {
			// Swaps the base grammar's prompt rule: a prompt becomes GROUP BY followed by any
			// number of sql tokens through the left-recursive second rule.
			String gbyGrammar = Service.readFile(TabColTest.class, "TabColTest.grammar");

			List<LexerToken> gbyTokens = LexerToken.parse(gbyGrammar, false, 1);

			ParseNode grammarTree = Grammar.parseGrammarFile(gbyTokens, gbyGrammar);
			Set<RuleTuple> grammar = new TreeSet<RuleTuple>();

			Grammar.grammar(grammarTree, gbyTokens, grammar);
			grammar.remove(new RuleTuple("prompt", new String[] {"\"sql fragment\""}));
			grammar.add(new RuleTuple("prompt", new String[] {"'GROUP'", "'BY'"}));
			grammar.add(new RuleTuple("prompt", new String[] {"prompt", "sql_token"}));
			return grammar;
		} catch (Exception e) {
			// Any failure here surfaces during class initialization, since the result feeds the
			// static rules field.
			throw new AssertionError("VT: failed to init grammar for Gby test");
		}
	}

	private static void atest(ParseNode n, List<LexerToken> tokens, String input) throws Exception {
		// Assertion, output and comment nodes are handled whole and not descended into; other
		// nodes are searched recursively in child order.
		if (n.contains(assertion)) {
			System.out.print("TEST#" + testNo++ + " -> ");
			if (assertion(n, tokens, input))
				System.out.println("OK \n");
			else
				System.out.println("*** Failed ***\n");
		} else if (n.contains(output)) {
			Iterator<ParseNode> it = n.children().iterator();
			if (it.hasNext()) {
				ParseNode out = it.next();
				System.out.println("TEST#" + testNo++ + " ->\n" + query(out, tokens, input));
			}
		} else if (n.contains(comment)) {
			comment(n, tokens, input);
		} else {
			for (ParseNode child : n.children())
				atest(child, tokens, input);
		}
	}


	private static boolean assertion(ParseNode n, List<LexerToken> tokens, String input) throws Exception {

		String s1 = null;
		String s2 = null;

		// s1 is the clause derived from the query child, s2 the expected text from the prompt
		// child.
		for (ParseNode child : n.children()) {
			if (child.contains(query))
				s1 = output(child, tokens, input);
			else if (child.contains(prompt))
				s2 = prompt(child, tokens, input);
		}

		if( ! s1.equals(s2) ){
			// On mismatch prints s1 up to the first differing character, then up to 30 more
			// between markers. For "group by a, b" against "group by a, c" the difference is at
			// 12, len is capped at 13 and "group by a,  >>> b <<<" is printed. If one string is a
			// prefix of the other nothing is printed, yet the test still fails.
			for (int i = 0; i < s1.length() && i < s2.length(); i++ ) {
				if( s1.charAt(i) != s2.charAt(i) ) {
					int len = i + 30;
					String lf = "...";
					if (s1.length() < len) {
						len = s1.length();
						lf = "";
					}

					System.out.println(s1.substring(0, i) + " >>> " + s1.substring(i,len) + lf + " <<<");
					break;
				}
			}
			unitTestIsOK = false;
			return false;
		}

		return true;
	}

	private static String prompt(ParseNode n, List<LexerToken> tokens, String input) {
		// Takes raw source from the first token's start to the last token's end, keeping inner
		// whitespace as written.
		return input.substring(
				tokens.get(n.from).begin,
				tokens.get(n.to-1).end);
	}

	private static String query(ParseNode n, List<LexerToken> tokens, String input) throws Exception {
		return output(n, tokens, input);
	}

	private static String output(ParseNode n, List<LexerToken> tokens, String input) throws Exception {

		// Backquotes are stripped before the query is re-lexed and parsed as SQL.
		String query = input.substring(tokens.get(n.from).begin, tokens.get(n.to-1).end).replace("`", "");
		List<LexerToken> ltQuery = LexerToken.parse(query);
		SqlEarley sqlEarley = SqlEarley.getInstance();
		Matrix qMatrix = new Matrix(sqlEarley);
		sqlEarley.parse(ltQuery, qMatrix);
		sqlEarley.forest(ltQuery, qMatrix);

		SqlProgram sqlProgram = new SemanticAnalysis();

		Map<String, MaterializedPredicate> r = sqlProgram.run(query, ltQuery);

		// Create selectCol;
		// Initialized with columns in top-level select-list and respective group-by-list.
		// group-by-list may be null if it's syntactically absent.
		Map<ParseNode, ParseNode> selectCol = new TreeMap<ParseNode, ParseNode>();

		// Aggregate expressions in select-list are entered without a group-by counterpart.

		MaterializedPredicate t = r.get("\"aggregate expr\"");

		if (null != t)
			for (Tuple m : t.getTuples()) {
				ParseNode key, val;

				key = t.getAttribute(m, "top_select_list");
				selectCol.put(key, val = null);
			}

		// Columns in group-by in matching select-list will be replaced with group's content.

		t = r.get("\"matching gby\"");

		if (null != t)
			for (Tuple m : t.getTuples()) {
				ParseNode key, val;

				key = t.getAttribute(m, "top_select_list");
				val = t.getAttribute(m, "group_by_list");

				selectCol.put(key, val);
			}


		MaterializedPredicate columnsTab = r.get("columns");

		// Stays "group by null" when no aggregate expression or matching group by was found.
		String grpby = "group by null";

		// Here: only the first item in top-select-list.
		Iterator<ParseNode> it = selectCol.keySet().iterator();
		// selectCol is a TreeMap, so only the lowest select-list node in ParseNode order is used.
		if (it.hasNext()) {
			ParseNode topCol = it.next();

			Map<Integer,String> col = new TreeMap<Integer, String>();


			for (Tuple m : columnsTab.getTuples()) {
				ParseNode selCol = columnsTab.getAttribute(m, "top_select_list");
				ParseNode atomicCol = columnsTab.getAttribute(m, "column");
				// For an aliased expression only the first child's text is kept, dropping the
				// alias; keys are start positions, so columns come out in source order.
				if (selCol.compareTo(topCol) == 0) {
					String exprString = atomicCol.content(ltQuery);

					if (atomicCol.contains("\"aliased_expr\"")) {
						Iterator<ParseNode> expr = atomicCol.children().iterator();
						if (expr.hasNext())
							exprString = expr.next().content(ltQuery);
					}
					col.put(atomicCol.from, exprString);
				}
			}

			if (col.size() == 0)
				grpby = "group by null";
			else
				grpby = "group by "
						+ new GbyAdvice(-1, -1, -1, -1, col).replacement;
		}

		return grpby;
	}

	private static ParseNode comment(ParseNode n, List<LexerToken> tokens,
			String input) throws Exception {
		// Prints from two tokens past the node's first token through its last token.
		System.out.println(
				input.substring(
						tokens.get(n.from + 2).begin,
						tokens.get(n.to-1).end)
		);
		return null;
	}
}
