/*
 * Runs completion-insight regression tests from a script. A grammar file is loaded into an Earley
 * parser, and that parser parses an "insight.test" script into a tree. A depth-first walk over the
 * tree does three things: comment nodes set the current test number, assertion nodes run a query
 * and check the suggestions against a cue's expected names, and output nodes just print the
 * suggestions. Each query is parsed by the shared CompletionInsight, and its time is recorded
 * under the current test number. At the end the walk prints the total time, the slowest tests and
 * a pass/fail summary.
 */
package oracle.dbtools.raptor.insight;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.raptor.insight.UsersCache;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.util.Service;

public class InsightTest {

	Set<RuleTuple> rules = insightRules();

	/**
	 * Identifier positions in the grammar accept plain identifiers and also double-quoted and
	 * back-quoted strings, so quoted names in the script parse as names.
	 */
	Earley earley = new Earley(rules) {
		@Override
		protected boolean isIdentifier(int index, List<LexerToken> tokens, int sym, Integer lookahead) {
			LexerToken tok = tokens.get(index);
			return	sym == identifier && tok.type == Token.IDENTIFIER 
					|| sym == identifier && tok.type == Token.DQUOTED_STRING 
					|| sym == identifier && tok.type == Token.BQUOTED_STRING;
		}
	};

	private int output = earley.symbolIndexes.get("output");
	private int assertion = earley.symbolIndexes.get("assertion");
	private int query = earley.symbolIndexes.get("query");
	private int comment = earley.symbolIndexes.get("comment");
	private int marker = earley.symbolIndexes.get("marker");
	private int prompt = earley.symbolIndexes.get("cue");
	private int dotted_name = earley.symbolIndexes.get("dotted_name");

	private int sql_prefix = earley.symbolIndexes.get("sql_fragment");
	private int sql_postfix = earley.symbolIndexes.get("sql_fragment");
	
			
	static Integer singleTest = null;
	static {
		CompletionInsight.trace = false;
		CompletionInsight.timing = false;
	}

	static String testUrl = "jdbc:oracle:thin:@localhost:1521/xe,hr,hr";
	private static boolean raiselimit = true;
	private static int maxTestNo = 0;
	private static Set<Integer> failedTests = new TreeSet<Integer>();

	private static CompletionInsight insight;

	public static void main(String[] args) throws Exception {
		new InsightTest().test();
	}
	
	/**
	 * Reads "insight.grammar" next to this class, parses it as a grammar file and collects its
	 * rules into a sorted set for the Earley parser.
	 */
	private Set<RuleTuple> insightRules() {
		try {
			String grammar  = Service.readFile(InsightTest.class, "insight.grammar");
			List<LexerToken> tokens = LexerToken.parse(grammar, false, 49);
			ParseNode node = Grammar.parseGrammarFile(tokens, grammar);
			Set<RuleTuple> set = new TreeSet<RuleTuple>();
			Grammar.grammar(node, tokens, set);
			return set;
		} catch(Exception e) {
			// Any read or parse failure becomes an AssertionError, so constructing the test fails
			// while its fields are being initialized.
			throw new AssertionError("QX: failed to init grammar for insight test");
		}
	}

	static boolean isTest = false;

	void test() throws Exception {
		isTest = true;
		BackgroundParser parser = new BackgroundParser();
		insight = new CompletionInsight(testUrl, parser);

		// init insight data sources
		UsersCache.fillIn(testUrl);
		// The object cache is filled only in the two cache modes; in other modes lookups rely on
		// the users cache and the database.
		if (InsightableOracleDatabase.mode == InsightableOracleDatabase.Mode.CACHE_UNION || InsightableOracleDatabase.mode == InsightableOracleDatabase.Mode.CACHE_PARALLEL) {
			InsightCache.fillIn(testUrl);
		}
		String input  = Service.readFile("db/src/oracle/dbtools/raptor/insight/insight.test");
		List<LexerToken> tokens = LexerToken.parse(input, "`");

		Matrix matrix = new Matrix(earley);
		earley.parse(tokens, matrix);

		// The whole script must parse from the "atest" start symbol; otherwise the location, the
		// offending code and the expected symbols are printed and the run stops before any test
		// executes.
		SyntaxError error = SyntaxError.checkSyntax(
				input, new String[] {"atest"}, tokens, earley, matrix);

		if (error != null) {
			System.out.println("Syntax Error");
			System.out.println("at line#"+error.line);
			System.out.println(error.code);
			System.out.println(error.marker);
			System.out.println("Expected:  ");
			for (String s:error.getSuggestions()) {
				System.out.print(s +",");
			}
			throw new Exception(">>>> syntactically invalid code fragment <<<<");
		}

		ParseNode start = earley.forest(tokens, matrix);
		long start_time = System.currentTimeMillis();
		atest(start, tokens, input);
		long end_time = System.currentTimeMillis();
		System.out.println("Total test time = "+(end_time-start_time));
		System.out.println(topNtimings());
		if (failedTests.size() == 0) {
			System.out.println("*** ALL "+ maxTestNo +" TESTS are OK *** ---> ");
		} else {
			System.out.println("*** TEST FAILED! *** ---> "+failedTests.toString());
		}
	}


	private static Map<Integer,Long> timeStats = new HashMap<Integer,Long>();

	/**
	 * Builds a map from duration to test number. The map holds at most six entries, and once full,
	 * an entry is replaced only by a larger duration. For example, with 10,20,30,40,50,60 stored,
	 * a new 15 evicts 10. The TreeMap then lists them in ascending time. Two tests with equal time
	 * share one key, so the later one wins.
	 */
	private static String topNtimings() {
		StringBuilder result = new StringBuilder("Top 5 timings:\n");
		Map<Long,Integer> map = new TreeMap<Long,Integer>();
		Iterator<Integer> keys = timeStats.keySet().iterator();
		while (keys.hasNext()) {
			int key = keys.next();
			Long value = timeStats.get(key);
			if(map.size() < 6) {
				map.put(value, key);
				continue;
			}
			Long min = map.keySet().iterator().next();
			if(min < value) {
				map.remove(min);
				map.put(value, key);
				continue;
			}
		}
		for(Long key : map.keySet()) {
			result.append("Test#"+map.get(key)+"="+key+"\n");
		}
		return result.toString();
	}

	/**
	 * Assertion and output nodes use maxTestNo, which was last set by the most recently visited
	 * comment node, so a test's comment must come before its body in the script.
	 */
	private void atest(ParseNode node, List<LexerToken> tokens, String input) throws Exception {
		if (node.contains(assertion)) {
			if (singleTest != null && singleTest != maxTestNo) return;
			System.out.print("TEST#" + maxTestNo + " -> ");
			if(assertion(node, tokens, input, maxTestNo)) {
				System.out.println("OK \n");
			} else {
				System.out.println("*** Failed ***\n");
			}
		} else if (node.contains(output)) {
			if (singleTest != null &&  singleTest != maxTestNo) return;
			// Only the first child is taken as the query to print.
			for (ParseNode child: node.children()) {
				System.out.println("TEST#" + maxTestNo + " ->\n" + query(child, tokens, input));
				break;
			}
		} else if (node.contains(comment)) {
			comment(node, tokens, input);
		} else {
			for (ParseNode child: node.children()) {
				atest(child, tokens, input);
			}
		}
	}

	/**
	 * Both a query child and a cue child are expected. Each expected name passes when its presence
	 * in the suggestions matches its flag: true means it must appear, and false means it must not.
	 */
	private boolean assertion(ParseNode node, List<LexerToken> tokens, String input, int testNo) {
		List<String> result = null;
		Map<String,Boolean> assertions = null;
		for (ParseNode child: node.children()) {
			if (child.contains(query)) {
				result = query(child, tokens, input);
			} else if (child.contains(prompt)) {
				assertions = prompt(child, tokens, input);
			}
		}
		for (String assert_: assertions.keySet()) {
			boolean assert__ = assertions.get(assert_);
			String lowercase_assert_;
			// A value with a double quote at either end loses its first and last characters and
			// any carriage returns, and is then compared case-sensitively. Any other value is
			// lowercased. For example, "Emp" in quotes matches only Emp, while EMP matches emp.
			if(assert_.charAt(0) == '"' || assert_.charAt(assert_.length()-1) == '"') {
				lowercase_assert_ = assert_.substring(1, assert_.length()-1).replace("\r", "");
			} else {
				lowercase_assert_ = assert_.toLowerCase();
			}
			boolean found = false;
			for (String actual: result) {
				String lowercase_actual;
				if(actual.charAt(0) == '"' || actual.charAt(actual.length()-1) == '"') {
					lowercase_actual = actual.substring(1, actual.length()-1).replace("\r", "");
				} else {
					lowercase_actual = actual.toLowerCase();
				}
				if(lowercase_assert_.equals(lowercase_actual)) {
					found = true;
					break;
				}
			}
			if(found && !assert__ || !found && assert__) {
				System.out.println((assert__ ? "no" : "unexpected") + " match for " + assert_);
				failedTests.add(testNo);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A cue that is a single dotted name becomes one positive expectation holding its full text.
	 * Otherwise, items are collected recursively, and a "-" marks the following item as forbidden
	 * without being added itself. For example, a - b yields a=true and b=false.
	 */
	private Map<String,Boolean> prompt(ParseNode node, List<LexerToken> tokens, String input) {
		String lastIdentifier = null;
		Map<String,Boolean> assertions = new HashMap<String,Boolean>();
		if(node.contains(dotted_name)) {
			assertions.put(node.content(tokens), true);
			return assertions;
		}
		for (ParseNode child: node.children()) {
			if(child.contains(prompt) && !child.contains(dotted_name)) {
				assertions.putAll(prompt(child, tokens, input));
			} else {
				String result = child.content(tokens);				
				if("-".equals(lastIdentifier)) {
					assertions.put(result, false);
				} else if(! "-".equals(result)) {
					assertions.put(result, true);
				}
				lastIdentifier = result;
			}
		}
		return assertions;
	}
	
	/**
	 * Fragments before the marker form the prefix and fragments after it form the postfix. The
	 * offset is the caret position: the prefix length plus one if the marker token is separated
	 * from the previous child by whitespace. For example, "select * from" followed by a space
	 * gives 14.
	 */
	private List<String> query(ParseNode node, List<LexerToken> tokens, String input) {
		int offset = -1;
		ParseNode last = null;
		String prefix = null, postfix = "";
		for (ParseNode child: node.children()) {
			if (child.contains(marker)) {
				if (prefix == null) prefix = "";
				// A marker with nothing before it starts from an empty prefix, which gives an
				// offset of 0.
				offset = prefix.length() + (last != null && tokens.get(child.from).begin != tokens.get(last.to-1).end ? 1 : 0);
			}
			if (child.contains(sql_prefix) || child.contains(sql_postfix)) {
				if (offset == -1) {
					prefix = sql_fragment(child, tokens, input);
				} else {
					postfix = sql_fragment(child, tokens, input);
				}
			}
			last = child;
		}
		return output(prefix + "  " + postfix, offset);
	}
	  
	/**
	 * Feeds the SQL to the shared parser and reads the matching data of the insight's last lookup
	 * as strings. The elapsed milliseconds are stored under the current test number for
	 * topNtimings.
	 */
	private List<String> output(String sql, int offset) {
        long start_time = System.currentTimeMillis();
		insight.parser.text = sql;
		insight.parser.parse();
		insight.raiselimit = raiselimit;
		DBListInsightData dataSet = insight._lastLookup;

		// collect the matching values
		List<String> steps = new LinkedList<String>();
		for(Object lookup : dataSet.getMatchingData()) {  
			steps.add(lookup.toString());
		}
	    long end_time = System.currentTimeMillis();
	    timeStats.put(maxTestNo, end_time-start_time);
		return steps;
	}

	/**
	 * A single token is returned as-is, except that one starting with " or ` loses its first and
	 * last characters. Longer nodes are joined with spaces and then tightened around dots. For
	 * example, hr . emp becomes " hr.emp" with a leading space.
	 */
	private String sql_fragment(ParseNode node, List<LexerToken> tokens, String input) {
		if (node.from + 1 == node.to) {
			String token = tokens.get(node.from).content;
			if (token.charAt(0) == '"' || token.charAt(0) == '`') {
				token = token.substring(1, token.length()-1);
			}
			return token;
		}
		String fragment = "";
		for (ParseNode child: node.children()) {
			fragment = fragment + " " + sql_fragment(child, tokens, input);
		}
		return fragment.replace(". ", ".").replace(" .", ".");
	}

	private ParseNode comment(ParseNode node, List<LexerToken> tokens, String input) throws Exception {
		// The test number is the text from the second token of the comment up to one character
		// before the end of its last token.
		int testNo = Integer.parseInt(input.substring(tokens.get(node.from+1).begin, tokens.get(node.to-1).end-1));
		
		// maxTestNo only grows, so the summary reports the highest number seen.
		if (maxTestNo < testNo) {
			maxTestNo = testNo;
		}
		
		if(singleTest != null && singleTest != testNo) {
			return null;
		}
		
		return null;
	}
}
