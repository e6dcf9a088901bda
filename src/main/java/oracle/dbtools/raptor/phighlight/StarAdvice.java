package oracle.dbtools.raptor.phighlight;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.TabCol;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.ui.infotip.InfoTipHover;
import oracle.javatools.ui.infotip.InfoTipStyles;
import oracle.javatools.ui.infotip.templates.ItemTemplate;

public class StarAdvice extends Issue {
	
	String connection;
	String tables;
	String sql;
	/**
	 * Static per-connection cache of expanded column text, keyed by the table-list string and query text. Entries
	 * stay until clearCache removes them.
	 */
	static Map<String,Map<String,String>> colCache = new HashMap<String,Map<String,String>>();

	void clearCache() {
		Map<String,String> cacheUnit = colCache.get(connection);
		if (null == cacheUnit) {
			return;
		}
		cacheUnit.remove(tables.toString() + sql);
	}

	static void starAdvice(int from, int to, String sql, Set<Issue> issues, String connection) {
		try {
			TabCol col = new TabCol(connection);
	        List<LexerToken> lts = LexerToken.parse(sql);
			SqlEarley sqle = SqlEarley.getInstance();
			Matrix m = new Matrix(sqle);
			sqle.parse(lts, m);
			// The query block text is parsed again on its own, so table names come from this text
			// rather than the outer tree.
			Map<oracle.dbtools.parser.ParseNode, String> tbls = col.tblNames(sqle.forest(lts, m), lts);
	
			Set<String> lst = new TreeSet<String>();
			for (String s : tbls.values()) {
				// check for "table not found"
				if (TableAdvice.exists(connection, s)) {
					// The TreeSet sorts names, so tables emp and dept always give the table list "[dept,,
					// emp,]" whatever their FROM order.
					lst.add(s+",");
					continue;
				}
			}
			// No existing table means no advice.
			if (0 == lst.size()) {
				return;
			}
			StarAdvice sa = new StarAdvice(from, to, connection, lst.toString(), sql);
			// Computed before adding the issue. If refresh throws, nothing is added.
			sa.refresh();
			issues.add(sa);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	void refresh() throws Exception {
		Map<String,String> cacheUnit = colCache.get(connection);
		if (null == cacheUnit) {
			cacheUnit = new HashMap<String,String>();
			colCache.put(connection, cacheUnit);
		}
		// The lookup is by table list and query text, so only identical queries share one replacement.
		replacement = cacheUnit.get(tables + sql);
		if (null == replacement) {
			TabCol col = new TabCol(connection);
			// The last argument is true only when fewer than two tables are involved.
			replacement = col.expandColumns(col.fetchColumns(sql), new String[0], ",\n", col.tableCount() < 2);
			cacheUnit.put(tables + sql, replacement);	// stays cached until clearCache is called
		}
	}
	
	StarAdvice(int from, int to, String connection, String tables, String sql) {
		super(from, to, Messages.getString("ExpandColumns"), Issue.Type.ADVISORY);
		
		this.connection = connection;
		this.tables = tables;
		this.sql = sql;
	}	
	
	@Override
	boolean isFixable() {
		return true;
	}
	
    /**
     * Generate the template that replaces the star with the column names
     */
	@Override
	public ItemTemplate getItemTemplate(InfoTipHover hover, InfoTipStyles highlighter, BasicEditorPane pane,  String text) {
        return new StarTemplate(this, highlighter, pane, from, to);
	}
}
