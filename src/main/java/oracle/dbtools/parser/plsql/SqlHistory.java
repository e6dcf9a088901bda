/*
 * Keeps executed statements as history templates and offers them as completion suggestions.
 * generateTemplate files each statement under the key of the sql_statements rule. addTemplates
 * matches the stored templates against the typed text.
 */
package oracle.dbtools.parser.plsql;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.doc.Substr;
import oracle.dbtools.raptor.insight.CompletionInsight;
import oracle.dbtools.util.Service;

public class SqlHistory {

	public static final int minSuggestions = 3;
	public static final int maxSuggestions = 20;
	/**
	 * A mutable cap on history suggestions that starts at minSuggestions.
	 */
	public static int suggestions = minSuggestions;

	private static Map<Long, Set<Substr>> templates =
			new HashMap<Long, Set<Substr>>();

	public static List<SuggestedItem> addTemplates(Set<Long> preferrers, String tail, 
			LexerToken trans, Matrix matrix, int matrixPos) {
		Set<Substr> done = new HashSet<Substr>();
		Substr.listSuggestions(preferrers, tail, null, getTemplates(), done, suggestions);
		// A second pass runs only when the first found fewer than the cap and the cursor token is
		// an identifier. It matches against the rules the parser predicts at matrixPos.
		if(done.size() < suggestions && trans != null && trans.type == Token.IDENTIFIER)
			Substr.listSuggestions(CompletionInsight.predict(matrixPos, SqlEarley.getInstance(), matrix), 
						trans.content, tail.toLowerCase(), getTemplates(), done, suggestions);
		List<SuggestedItem> res =  SuggestedItem.addSuggestions(done, "HISTORY");
		// A "..." entry is appended when the result exactly fills the minimal cap.
		if(res.size() == minSuggestions && suggestions == minSuggestions) 
			res.add(new SuggestedItem("HISTORY", null, "..."));
		return res;
	}

	public static Map<Long, Set<Substr>> getTemplates() { return templates; }

	public static void generateTemplate(final String stmt, Long descrip_id) {
		try {
		long stmtKey = descrip_id;
		long stmtRuleKey = Service.lPair(SqlEarley.getInstance().sql_statements, 0);
		Set<Substr> l = SqlHistory.getTemplates().get(stmtRuleKey);
		if(l == null) templates.put(stmtRuleKey, 
				l = new HashSet<Substr>());
		// The whole statement, from 0 to its length, is one template. A null descrip_id fails on
		// unboxing and is swallowed below.
		l.add(new Substr(0, stmt.length(), stmt, stmtKey, null));
		} catch (Throwable TwR) {
    		// Swallowed: ignoring SqlHistory is not a big deal.
			return;
		}
	}
}
