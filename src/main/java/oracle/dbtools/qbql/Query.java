/*
 * Finds what a QBQL query refers to and renders it as text. The constructor lexes the query and
 * evaluates the bundled qbql.prg Arbori program on it. It keeps the text of each inlineTables
 * match in order and each relvars match as a set, then asks Database to load columns for those
 * relvars. translate joins the cached column map with the inline names.
 */
package oracle.dbtools.qbql;

import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.util.Service;

public class Query {
	private static Parsed prg = null;
	private static QbqlProgram programInstance = null;
	private List<String> inlineRelVars = new LinkedList<String>();
	private Database database;

	public Query(String qbql, Database database) throws IOException {
		this.database = database;
		
		List<LexerToken> tokens = LexerToken.parse(qbql);
		String prgTxt = Service.readFile(Query.class, "qbql.prg");
		
		// prg and programInstance are null at every call, so runProgram parses qbql.prg and builds
		// a fresh QbqlProgram each time.
		Map<String, MaterializedPredicate> m = 
				QbqlProgram.runProgram(qbql, tokens, prgTxt, prg, programInstance);
		
		MaterializedPredicate tblRoutineCallNodes = m.get("inlineTables");
		// A predicate that the program did not produce comes back null, and the loop is skipped.
		for (int i = 0; tblRoutineCallNodes != null && i < tblRoutineCallNodes.cardinality(); ++i) {
			ParseNode table = tblRoutineCallNodes.getAttribute(i, "table");
			inlineRelVars.add(table.content(tokens));
		}
		
		Set<String> relVarNames = new HashSet<String>();
		tblRoutineCallNodes = m.get("relvars");
		for (int i = 0; tblRoutineCallNodes != null && i < tblRoutineCallNodes.cardinality(); ++i) {
			relVarNames.add(tblRoutineCallNodes.getAttribute(i, "relvar").content(tokens));
		}
		
		database.refreshCache(relVarNames);
	}

	public String translateInlineVar(String var) {
		return var + " ";
	}

	public String translate() {
		StringBuilder sb = new StringBuilder();
		// Starts with the column map's own string form, then adds each inline name followed by a
		// space; inline A and B append "A B ".
		sb.append(database.tabColumns);
		for (String var : inlineRelVars) {
			sb.append(translateInlineVar(var));
		}
		return sb.toString();
	}

}
