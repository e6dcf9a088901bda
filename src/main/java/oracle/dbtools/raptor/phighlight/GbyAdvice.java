/*
 * Advisory issue for an inconsistent group by: the constructor turns a map of column texts into a
 * comma-separated replacement, and doFix writes it over the stored replace range. main prints
 * selected SemanticAnalysis predicates for a sample script.
 */
package oracle.dbtools.raptor.phighlight;

import java.util.List;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.dbtools.util.Service;
import oracle.javatools.editor.BasicEditorPane;

public class GbyAdvice extends Issue {
	/**
	 * The replace range can differ from the highlighted range given to the superclass.
	 */
	int replaceFrom;
	int replaceTo;

	GbyAdvice(int issueFrom, int issueTo, int replaceFrom, int replaceTo, Map<Integer,String> columns) {
		super(issueFrom, issueTo, Messages.getString("InconsistentGby"), Type.ADVISORY);
		this.replaceFrom = replaceFrom;
		this.replaceTo = replaceTo;

		StringBuilder sb = new StringBuilder();

		// i counts columns from 0; a comma precedes each after the first and a line break precedes
		// every fifth after that, so columns a to f give "a, b, c, d, e, \nf".
		int i = -1;
		for (Integer pos : columns.keySet()) {
			String col = columns.get(pos);
			if ( 0 < ++i)
				sb.append(", ");
			if (0 == i % 5 && i != 0)
				sb.append('\n');

			sb.append(col);
		}

		if (columns.size() == 0)
			sb.append("'empty set of columns'");

		replacement = sb.toString();
	}

	@Override
	void doFix(BasicEditorPane pane) {
		pane.setSelectionStart(replaceFrom);
		// An empty replace range means there is no group by yet, so the keywords are prepended to
		// the list.
		if( replaceTo == replaceFrom )
			replacement = " group by " + replacement;
		pane.setSelectionEnd(replaceTo);
		pane.replaceSelection(replacement);
	}

	public static void main(String[] args) throws Exception {
		String input;

		input = Service.readFile("db/src/oracle/dbtools/raptor/phighlight/test.sql");

		java.util.List<LexerToken> tokens = LexerToken.parse(input);

		SqlProgram sqlProgram = new SemanticAnalysis();

		Map<String, MaterializedPredicate> r = sqlProgram.run(input, tokens);

		String[] tableaux = {"\"select columns\"", "\"aggregates\"", "\"aggregate expr\"", "\"aggregate columns\"",
				"columns",
				"\"matching gby\""
				, "\"gby columns\""
		};
		for (String p : tableaux) {
			MaterializedPredicate t = r.get(p);
			System.out.println(p + " = " + t);
		}
	} // main()
} // class GbyAdvice
