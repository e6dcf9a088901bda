/*
 * Rewrites a SQL select statement so that its select list is spelled out term by term. The text is
 * lexed and parsed with the Earley parser, FROM-clause references are mapped to table names, and
 * select-list terms become Column objects. Star terms are then expanded from dictionary columns,
 * or from a supplied result set model, and terms matching the exclusion lists are dropped. Each
 * output term gets a unique upper-case alias. fetchColumns must run before disambiguate,
 * expandColumns or tableCount, because it fills the shared fields (_src, _tables, _prefix,
 * _suffix, dbColumns, _tblAliases) that those methods read.
 */
package oracle.dbtools.parser.plsql;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import oracle.dbtools.common.utils.OracleSQLConstants;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.insight.SynonymsCache;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.controls.grid.IResultSetTableModel;
import oracle.dbtools.raptor.insight.InsightableOracleDatabase;
import oracle.dbtools.util.Pair;

public class TabCol {
	/**
	 * Runs sample queries through fetchColumns and disambiguate against a live database and
	 * compares the start of each rewritten text; success stays true only if every check passes.
	 */
	public static void main(String[] args) throws Exception {
		boolean ok;
		boolean success = true;
		System.out.println("user =" + user + ",pwd =" + pwd);
		TabCol tc;
		// The connection name is host, user and password joined by commas; because it begins with
		// the thin-driver prefix, the constructor also loads the synonym cache.
		tc = new TabCol(host + "," + user + "," + pwd);
		{
			//SELECT * FROM <table_name> 
			String sql = "select * from dept";

			String[] colNamesToAdd = new String[] { "X", "Y" };
			ArrayList<Column> colNames = tc.fetchColumns(sql);
			// Names in colNamesToAdd are emitted first, each as X "X", ahead of the expanded
			// columns, which is what the check below expects.
			String rep = tc.disambiguate(colNames, colNamesToAdd);
			ok = rep.startsWith("select X \"X\", Y \"Y\",");
			if (!ok) {
				success = ok;
			}
			System.out.println("*** TEST#-1: extra columns *** ---> " + ok);
		}
		System.out.println("---------- output ----------");
		List<String> colTypesToExclude = new ArrayList<String>();
		List<String> colNamesToExclude = new ArrayList<String>();

		{
			//SELECT * FROM <table_name> 
			String rep = test("select * from emp", null, null);
			ok = rep.startsWith("select EMPNO EMPNO, ENAME ENAME, JOB JOB, MGR MGR, HIREDATE HIREDATE, SAL SAL, COMM COMM, DEPTNO DEPTNO");
			if (!ok) {
				success = ok;
			}
			System.out.println("*** TEST#0: column ordering *** ---> " + ok);
		}

		// These exclusions apply to the tests that pass the two lists; the later tests pass null
		// and exclude nothing.
		colTypesToExclude.add("NUMBER");
		colNamesToExclude.add("ENAME");
		colNamesToExclude.add("DNAME");

		{
			//SELECT <column_list> FROM <table_name> 
			String rep = test("select hiredate, job, emp.job, sal, emp.sal  from emp", colTypesToExclude, colNamesToExclude);
			ok = rep.startsWith("select hiredate HIREDATE, job JOB, emp.job JOB_0 ");
			if (!ok) {
				success = ok;
			}
			System.out.println("*** TEST#2: *** ---> " + ok);
		}
		{
			//SELECT <column_list> FROM <table_name> 
			String rep = test("select e.hiredate, e.*, dept.*  from emp e, dept", colTypesToExclude, colNamesToExclude);
			ok = rep.startsWith("select e.hiredate HIREDATE, e.JOB JOB, e.HIREDATE HIREDATE_0, dept.LOC LOC ");
			if (!ok) {
				success = ok;
			}
			System.out.println("*** TEST#3: aliasing duplicates *** ---> " + ok);
		}
		{
			//SELECT * FROM (<subquery>) 
			String rep = test("select * from (select * from emp)", colTypesToExclude, colNamesToExclude);
			ok = rep.startsWith("select JOB JOB, HIREDATE HIREDATE ");
			if (!ok) {
				success = ok;
			}
			System.out.println("*** TEST#4: inline view *** ---> " + ok);
		}
		{
			// test aliasing duplicates, ensure no excludes
			String rep = test("select * from emp e, dept d where e.deptno = d.deptno", null, null);
			ok = rep.startsWith("select e.EMPNO EMPNO, e.ENAME ENAME, e.JOB JOB, e.MGR MGR, e.HIREDATE HIREDATE, e.SAL SAL, e.COMM COMM, e.DEPTNO DEPTNO, d.DEPTNO DEPTNO_0, d.DNAME DNAME, d.LOC LOC ");
			if (!ok) {
				success = ok;
			}
			System.out.println("*** TEST#5: aliasing duplicates; no excludes *** ---> " + ok);
		}
		{
			// test subquery
			String rep = test("select t.table_name, t.num_rows, t.status,\n" +
					" (select count(*) from sys.all_tab_columns c where t.table_name = c.table_name and t.owner = c.owner) columns \n" +
					"from all_tables t,sys.all_objects ao\n" +
					"where ao.owner = user and ao.owner = t.owner and ao.object_name = t.table_name",
					null, null);
			ok = rep.startsWith("select t.table_name TABLE_NAME, t.num_rows NUM_ROWS, t.status STATUS, (select count(*) from sys.all_tab_columns c where t.table_name = c.table_name and t.owner = c.owner) \"COLUMNS\" ");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#6: subquery in the select clause ---> " + ok);
		}
		{
			// test short circuit
			String rep = test("select 1 a, 1.1 B, 1*1 c, count(*) c from dua", null, null);
			ok = rep.startsWith("select 1 A, 1.1 B, 1*1 C, count(*) C_0 from dua");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#7: short circuit ---> " + ok);
		}
		{
			// test subquery
			String rep = test("select * from dual d where exists (select 1 from emp du where du.ename = d.dummy)", null, null);
			ok = rep.startsWith("select d.DUMMY DUMMY from dual d where exists");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#8: subquery ---> " + ok);
		}
		{
			// test scalar subquery
			String rep = test("select table_name, (select table_name from user_tables where rownum < 2), cluster_owner from user_tables", null, null);
							
			ok = rep.startsWith("select table_name TABLE_NAME, (select table_name from user_tables where rownum < 2) COL, cluster_owner CLUSTER_OWNER from");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#9: http://forums.oracle.com/forums/thread.jspa?threadID=837862 ---> " + ok);
		}
		{
			// test macro
			String rep = test("select rownum from Table(Integers) where rownum < 10;", null, null);
			ok = rep.startsWith("select rownum from");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#10: 7689463 ---> " + ok);
		}
		{
			// test double quote
			String rep = test("select * from \"SCOTT\".\"student\";", null, null);
			ok = rep.startsWith("select \"Sage\" \"Sage\", \"Student_Name\" \"Student_Name\", \"Student_No\" \"Student_No\" ");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#11: 7656516 ---> " + ok);
		}
		{
			// test another connection
			String rep = test("select * from countries", host + ",hr,hr");
			ok = rep.startsWith("select COUNTRY_ID COUNTRY_ID, COUNTRY_NAME COUNTRY_NAME, REGION_ID REGION_ID ");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#12: 7453434  ---> " + ok);
		}
		{
			// test double quote
			String rep = test("SELECT last_name \"Employee\", CONNECT_BY_ROOT last_name \"Manager\", LEVEL-1 \"Pathlen\", SYS_CONNECT_BY_PATH(last_name, '/') \"Path\" "
							+ " FROM employees \n"
							+ "WHERE LEVEL > 1 and department_id = 110  "
							+ "  CONNECT BY PRIOR employee_id =\n" + "manager_id  "
							+ "  ORDER BY \"Employee\", \"Manager\", \"Pathlen\", \"Path\"; ",
					host + ",hr,hr");
			ok = rep.startsWith("SELECT last_name \"Employee\", CONNECT_BY_ROOT last_name \"Manager\", LEVEL-1 \"Pathlen\", SYS_CONNECT_BY_PATH(last_name, '/') \"Path\" ");
			if (!ok) {
				success = ok;
			}
			System.out.println("TEST#13: 7667785  ---> " + ok);
		}
		if (success)
			System.out.println("*** ALL TESTS are OK *** ---> ");
		else
			System.out.println("*** TEST FAILED! *** ---> ");

	}

	/**
	 * Set by expandColumns to true when the rendered column text is empty; read through
	 * isEmptySelect.
	 */
	private boolean _noCols = false;
	/**
	 * Null or empty means no exclusion; a name matches a dictionary column exactly or as the part
	 * after a dot, case-sensitively, while types are compared ignoring case.
	 */
	public List<String> colTypesToExclude = null;
	public List<String> colNamesToExclude = null;
	/**
	 * When non-null, and the query has one table and no qualified star, fetchDbCols reads column
	 * names and types from this model instead of querying the dictionary.
	 */
	public oracle.dbtools.raptor.controls.grid.IResultSetTableModel resultSet = null;

	/**
	 * The synonym cache is loaded only for thin-driver connection names; otherwise synonyms stays
	 * null and tblNames skips synonym resolution.
	 */
	public TabCol(String connName) {
		this.connName = connName;
		if (connName.startsWith("jdbc:oracle:thin:@")) {
			synonyms = SynonymsCache.fillIn(connName);
		}
	}

	private int optionBits = 0;
	
	/**
	 * Accepts only 0 through 7 (07 is octal seven, the three flag bits together); bits accumulate
	 * and are never cleared.
	 */
	public void setFlags(int flags){
		if (flags < 0 || 07 < flags)
			throw new AssertionError("Unsupported option");
		optionBits |= flags; 
	}
	
	/**
	 * When set, fetchDbCols asks the database helper to leave out virtual columns.
	 */
	public static final int ExcludeVirtualColumns = 1; 
	public static final int BogusFlag = 2;  
	public static final int NextFlag = 4;  

	private SynonymsCache synonyms = null;

	/**
	 * Each test overload builds a fresh TabCol on the default connection, applies the options,
	 * fetches the columns and returns the rewritten text.
	 */
	public static String test(String sql, List<String> colTypesToExclude, List<String> colNamesToExclude) throws Exception {
		return test(sql, colTypesToExclude, colNamesToExclude, false);
	}

	public static String test(String sql, List<String> colTypesToExclude, List<String> colNamesToExclude,
			boolean excludeVirtual) throws Exception {
		return test(sql, colTypesToExclude, colNamesToExclude, excludeVirtual, null);
	}

	private static String test(String sql, List<String> colTypesToExclude, List<String> colNamesToExclude,
			boolean excludeVirtual,
			oracle.dbtools.raptor.controls.grid.IResultSetTableModel resultSet) throws Exception {
		TabCol tc;
		tc = new TabCol(host + "," + user + "," + pwd);
		if (excludeVirtual)
			tc.setFlags(ExcludeVirtualColumns);
		tc.resultSet = resultSet;
		tc.colNamesToExclude = colNamesToExclude;
		tc.colTypesToExclude = colTypesToExclude;
		ArrayList<Column> colNames = tc.fetchColumns(sql);
		return tc.disambiguate(colNames);
	}

	/**
	 * Uses the given connection string and no exclusion lists.
	 */
	private static String test(String sql, String connString) throws Exception {
		TabCol tc;
		tc = new TabCol(connString);
		ArrayList<Column> colNames = tc.fetchColumns(sql);
		return tc.disambiguate(colNames);
	}

	
	private static List<LexerToken> lex(String s) {
		return LexerToken.parse(s);
	}

	/**
	 * Fills an Earley chart for the tokens with the shared SqlEarley grammar, then returns the
	 * root of the parse forest.
	 */
	private static ParseNode parse(List<LexerToken> src) {
		SqlEarley se = SqlEarley.getInstance();
		Matrix m = new Matrix(se);
		se.parse(src, m);
		return se.forest(src, m);
	}
	/**
	 * Grammar symbol ids, -1 until the static block looks them up; ParseNode.contains tests a node
	 * against them.
	 */
	static int where_clause = -1;
	static int subquery = -1;
	static int scalar_subquery_expression = -1;
	static int par_subquery = -1;
	static int query_table_expression = -1;
	static int table_reference = -1;
	static int as = -1; 
	static int select_term = -1;
	static int expr = -1;
	static int identifier = -1;
	static int dot = -1;
	static int star = -1;
	static int mult_op = -1;

	static int select = -1;
	static int select_list = -1;
	static int query_block = -1;
	static {
		// Runs once at class load; quoted names such as 'AS' are terminal symbols.
		SqlEarley se = SqlEarley.getInstance();
		where_clause = se.getSymbol("where_clause");
		subquery = se.getSymbol("subquery");
		scalar_subquery_expression = se.getSymbol("scalar_subquery_expression");
		par_subquery = se.getSymbol("par_subquery");
		query_table_expression = se.getSymbol("query_table_expression");
		table_reference = se.getSymbol("table_reference");
		as = se.getSymbol("'AS'");
		select_term = se.getSymbol("select_term");
		expr = se.getSymbol("expr");
		identifier = se.getSymbol("identifier");
		dot = se.getSymbol("'.'");
		star = se.getSymbol("'*'");
		mult_op = se.getSymbol("mult_op");

		select = se.getSymbol("select");
		select_list = se.getSymbol("select_list");
		query_block = se.getSymbol("query_block");
	}

	/**
	 * Maps the node whose text names a table in the query (the alias when one is given) to the
	 * real table name. For "from emp e", findTableAlias gives the pair (e, emp), so the key is
	 * node e and the value is "emp". fetchDbCols later turns each key's text into an alias entry,
	 * and expandColumns matches qualifiers against it.
	 */
	public Map<ParseNode, String> tblNames(ParseNode pn, List<LexerToken> src) {
		Map<ParseNode, String> n = new TreeMap<ParseNode, String>();
		List<ParseNode> tn = getTableNodes(pn);
		for (ParseNode tnn : tn) {
			String name = tnn.content(src);
			ParseNode node = tnn;
			//SELECT * FROM <table_name> <alias_name>
			Pair<ParseNode, ParseNode> p = findTableAlias(tnn);
			if (p != null) {
				name = p.second().content(src);
				node = p.first();
				// pick the innermost enclosing (sub)query expression to locate the table reference identifier
				ParseNode candidate = pn.descendant(node.from, node.to, scalar_subquery_expression);
				ParseNode candidate2 = pn.descendant(node.from, node.to, query_table_expression);
				ParseNode candidate3 = pn.descendant(node.from, node.to, par_subquery);
				ParseNode selectedCandidate = null;
				// When both the scalar-subquery and the table-expression candidates exist, the one
				// starting later is chosen, and ties go to candidate2; a par_subquery found
				// together with exactly one of the others matches no branch, so node stays as
				// found.
				if (candidate == null && candidate2 == null && candidate3 != null) {
					selectedCandidate = candidate3;
				} else if (candidate == null && candidate3 == null && candidate2 != null) {
					selectedCandidate = candidate2;
				} else if (candidate != null && candidate2 == null && candidate3 == null) {
					selectedCandidate = candidate;
				} else if (candidate != null && candidate2 != null && candidate.from <= candidate2.from) {
					selectedCandidate = candidate2;
				} else if (candidate != null && candidate2 != null && candidate.from >= candidate2.from) {
					selectedCandidate = candidate;
				}
				if (selectedCandidate != null) {
					ParseNode parent = selectedCandidate.parent();
					if (parent.contains(table_reference)) {
						Set<ParseNode> children = parent.children();
						for (ParseNode child : children) {
							// If several children hold an identifier, the last one visited wins.
							if (child.contains(identifier)) {
								node = child;
							}
						}
					}
				}
			}
			if (synonyms != null) {
				String owner = null;
				String table_name = name;
				List<LexerToken> tokens = LexerToken.parse(table_name);
				// "scott.emp" lexes into three tokens with a dot in the middle, giving owner and
				// table; a single name is looked up with a null owner, and a non-null result
				// replaces the name.
				if (tokens.size() == 3 && ".".equals(tokens.get(1).content)) {
					owner = tokens.get(0).content;
					table_name = tokens.get(2).content;
				}
				String t = synonyms.getTable(owner, table_name);
				if (t != null)
					name = t;
			}
			n.put(node, name);
		}
		return n;
	}

	/**
	 * Depth-first search that collects table_reference nodes spanning fewer than five tokens
	 * without descending into them; larger ones are searched further. Subtrees holding a
	 * where_clause are skipped, so tables referenced only inside WHERE subqueries are not
	 * collected.
	 */
	private static List<ParseNode> getTableNodes(ParseNode pn) {
		List<ParseNode> n = new LinkedList<ParseNode>();
		Set<ParseNode> chld = pn.children();
		for (ParseNode c : chld) {
			if (c.contains(table_reference) && c.to - c.from < 5) {
				n.add(c);
			} else if (!c.contains(where_clause)) {
				List<ParseNode> ctn = getTableNodes(c);
				n.addAll(ctn);
			}
		}
		return n;
	}

	//support inline views, subqueries in conjunction with aliasing and table macros
	//TODO should work together with table macros (achieved via table reference) 
	public static Map<String, ParseNode> getInlineViewNodes(ParseNode pn, List<LexerToken> src) {
		Map<String, ParseNode> n = new TreeMap<String, ParseNode>();
		Set<ParseNode> chld = pn.children();
		for (ParseNode c : chld) {
			if (!c.contains(select_list)
					&& (c.contains(query_table_expression) || c.contains(scalar_subquery_expression) || c
							.contains(par_subquery)))
			{
				Set<ParseNode> gchld = c.children();
				for (ParseNode subq : gchld) {
					if (subq.contains(subquery)) {
						if ("as".equalsIgnoreCase(src.get(c.from - 1).content))
							n.put(src.get(c.from - 2).content.toLowerCase(), subq);
						else
							n.put("inline subquery", subq);
					}
				}
			} else if (!c.contains(where_clause) && !c.contains(select_list)) {
				Map<String, ParseNode> ctn = getInlineViewNodes(c, src);
				n.putAll(ctn);
			}
		}
		return n;
	}

	private String _input = null;
	private List<LexerToken> _src;
	private Set<SuggestedItem> dbColumns;
	private Map<String, String> _tblAliases;
	private Map<ParseNode, String> _tables;
	private String _prefix;
	private String _suffix;

	public ArrayList<Column> fetchColumns(String input) throws Exception {
		return fetchColumns(input, true);
	}

	/**
	 * Lex, parse, table mapping and select-list lookup run in this order and overwrite the fields
	 * of any earlier call. Returns null when no select list is found, or when extractColumns
	 * reports that nothing needs rewriting; disambiguate then returns the input unchanged.
	 */
	public ArrayList<Column> fetchColumns(String input, boolean top) throws Exception {
		_input = input;
		_src = lex(_input);
		ParseNode pn = parse(_src);
		// from clause
		_tables = tblNames(pn, _src);
		// select clause
		ParseNode mainQueryBlock = getMainQueryBlock(pn);
		ParseNode select_list = getSelectList(mainQueryBlock);
		if (select_list == null)
			return null;
		// Token begin and end are character offsets, so for "select * from emp" the prefix is
		// "select " and the suffix is " from emp".
		int begin = _src.get(select_list.from).begin;
		int end = _src.get(select_list.to - 1).end;
		_prefix = input.substring(0, begin);
		_suffix = input.substring(end);
		ArrayList<Column> colNames = TabCol.extractColumns(select_list, _src, top, excludeCondition());
		String colsRepresented = select_list.content(_src);

		// Only a bare star select list gets inline-view handling; qualified stars such as "e.*" go
		// straight to fetchDbCols.
		if ("*".equals(colsRepresented)) {
			// inline views processing starts here
			Map<String, ParseNode> vw = getInlineViewNodes(pn, _src);
			if (vw.size() > 0) {
				ParseNode query_block = vw.get("inline subquery");
				if (query_block == null)
					query_block = vw.get(_src.get(select_list.to + 1).content.toLowerCase());

				ParseNode inlineViewCols = getSelectList(query_block);
				ArrayList<Column> inlineCols = TabCol.extractColumns(inlineViewCols, _src, false, excludeCondition());
				String viewColsRepresented = inlineViewCols.content(_src);
				if ("*".equals(viewColsRepresented))
					fetchDbCols();
				else {
					// The inline view's own terms stand in for dictionary columns, in list order.
					// The name is the alias if present, otherwise the last token of a one-token or
					// three-token reference such as "job" or "e.job"; any other unaliased
					// expression throws.
					dbColumns = new TreeSet<SuggestedItem>();
					for (int i = 0; i < inlineCols.size(); i++) {
						Column col = inlineCols.get(i);
						String alias = col.alias;
						if (alias == null) {
							ParseNode cExpr = col.colExpr;
							if (cExpr == null)
								throw new Exception("cExpr == null");
							else if (cExpr.to - cExpr.from == 3 || cExpr.to - cExpr.from == 1) {
								alias = _src.get(cExpr.to - 1).content;
							} else
								//expression
								throw new Exception("unexpected cExpr");
						}
						SuggestedItem si = new SuggestedItem("COLUMN", null, alias, i);
						dbColumns.add(si);
					}
					// to avoid name resolution, we need a dummy aliases
					_tblAliases = new TreeMap<String, String>();
					_tblAliases.put("anonymous!@#$^&*", "anonymous!@#$^&*");
				}

			}
			// inline views processing ends here
			else
				fetchDbCols();
		} //not a select * from
		else
			fetchDbCols();
		return colNames;
	}

	/**
	 * Returns null only when no star is present, every term is a plain name or carries a distinct
	 * alias, and noExlcusions is true; in that case the list needs no rewriting. A star position
	 * above zero, an expression term, a missing alias or a repeated name clears top.
	 */
	public static ArrayList<Column> extractColumns(ParseNode selectList, List<LexerToken> src, boolean top,
			boolean noExlcusions) {
		ArrayList<Column> colNames = new ArrayList<TabCol.Column>();
		if (starPosition(selectList, src) > 0)
			// column list has a star
			top = false;
		//TODO fix this: it should account for aliasing and table reference;
		//    might have to drop `top' altogether
		//SELECT * FROM <table_name> 
		Set<String> distinctCols = new HashSet<String>();
		// extract column names and their aliases
		List<ParseNode> selectColumns = getColumnNodes(selectList);
		for (ParseNode spn : selectColumns) {
			ParseNode colExpr = null;
			Set<ParseNode> colAliases = spn.children();
			String colName;
			String alias = null;
			// A term without children is a single token, such as "sal" in "select hiredate, sal".
			if (colAliases.size() == 0) {
				colName = src.get(spn.from).content;
				colNames.add(new Column(spn, colName));
				if (distinctCols.contains(colName))
					top = false;
				distinctCols.add(colName);
			} else {
				// colAliases size could be at least 2  
				if (spn.contains(expr)) {
					colNames.add(new Column(spn, null));
					top = false;
				} else {
					int i = -1;
					for (ParseNode ca : colAliases) {
						i++;
						if (i == 0) {
							if (ca.contains(expr)) {
								colExpr = ca;
							} else if (spn.contains(select_term)) {
								// the select term itself is the expression
								colExpr = spn;
								top = false;
								break;
							}
						}
						if (i == 1) {
							// The alias is taken as the last token of the second child.
							alias = src.get(ca.to - 1).content;
							break;
						}
					}
					if (alias == null || distinctCols.contains(alias))
						top = false;
					colNames.add(new Column(colExpr, alias));
					distinctCols.add(alias);
				}
			}
		}
		if (top && noExlcusions)
			return null;
		return colNames;
	}

	/**
	 * True only when both exclusion lists are null or empty.
	 */
	private boolean excludeCondition() {
		return ((colNamesToExclude == null || colNamesToExclude.size() == 0) && (colTypesToExclude == null || colTypesToExclude
				.size() == 0));
	}

	/**
	 * First scans the tokens for a dot directly followed by a star, as in "e.*". Then it rebuilds
	 * _tblAliases from _tables, mapping written alias text to the table name. Next it fills
	 * dbColumns from the result set model or from the dictionary. When the dictionary returns
	 * columns of more than one owner, only those owned by the current user are kept, so the set
	 * can end up empty.
	 */
	private void fetchDbCols() throws Exception {
		// check to see if select * from <table list>
		boolean stopFunc = false;
		boolean readPXS = false;
		for (LexerToken l : _src) {
			if (".".equals(l.content)) {
				readPXS = true;
				continue;
			}
			if (readPXS && "*".equals(l.content)) {
				stopFunc = true;
				continue;
			}
			readPXS = false;
		}
		// from clause
		_tblAliases = new TreeMap<String, String>();
		for (ParseNode pn : _tables.keySet()) {
			_tblAliases.put(pn.content(_src), _tables.get(pn));
		}
		dbColumns = null;
		// shortcircuit if possible 
		if (_tables.size() == 1 && stopFunc == false && resultSet != null) {
			dbColumns = new TreeSet<SuggestedItem>();
			ResultSetMetaData rsmd = resultSet.getResultSetMetaData();
			for (int col = 0; col < resultSet.getColumnCount(); col++) {
				String colname = resultSet.getColumnName(col);
				// look for match in metadata name    
				String colType = null;
				for (int colmeta = 1; colmeta <= rsmd.getColumnCount(); colmeta++) {
					if (colname.equalsIgnoreCase(rsmd.getColumnName(colmeta))) {
						colType = rsmd.getColumnTypeName(colmeta);
						break;
					}
				}
				if (colType != null) {
					SuggestedItem si = new SuggestedItem("COLUMN", null, colname, col);
					si.columnType = colType;
					dbColumns.add(si);
				}
			}
		} else {
			InsightableOracleDatabase db = new InsightableOracleDatabase(connName, false);
			if (0 < (optionBits & ExcludeVirtualColumns))
				db.excludeVirtualColumns = true;
			// Dictionary lookups are prepared once per table name in the alias map and then
			// fetched together.
			db.limit = 999;
			db.setTableAliases(_tblAliases);
			for (String t : _tblAliases.keySet()) {
				db.prepareColumns(_tblAliases.get(t), null);
			}
			//insight's speciality
			db.adjustCase = false;
			dbColumns = db.fetch();
			if (SuggestedItem.countOwners(dbColumns) > 1) {
				Set<SuggestedItem> filteredDbColumns = new TreeSet<SuggestedItem>();
				String currentUser = db.getConnection().getMetaData().getUserName().toUpperCase();
				for (SuggestedItem dbCol : dbColumns) {
					if (currentUser.equals(dbCol.getOwner()))
						filteredDbColumns.add(dbCol);
				}
				dbColumns = filteredDbColumns;
			}
		}

	}

	/**
	 * Valid only after fetchColumns has filled _tables.
	 */
	public int tableCount() {
		return _tables.size();
	}

	/**
	 * Splices the expanded list between the prefix and suffix saved by the last fetchColumns call;
	 * a null list returns the original input.
	 */
	public String disambiguate(ArrayList<Column> colNames, String[] colNamesToAdd) throws Exception {
		if (colNames == null)
			return _input;
		return _prefix + expandColumns(colNames, colNamesToAdd, ", ", false) + _suffix;
	}
	
	
	/**
	 * Works in two phases. First it builds splices: star terms become one Column per matching
	 * dictionary column, simple references survive unless excluded, and complex expressions are
	 * kept as written. Then it renders each entry as expression plus unique alias. It relies on
	 * _src, _input, _tables and dbColumns from fetchColumns.
	 */
	public String expandColumns(ArrayList<Column> colNames, String[] colNamesToAdd, String separator,boolean justColnames) throws Exception {
		// expand column list
		{
			// REVISIT: put this into a separate function
			ArrayList<Column> splices = new ArrayList<Column>();
			for (Column c : colNames) {
				boolean isStar = TabCol.starPosition(c.colExpr, _src) > 0;
				String qualifier = "";
				String qualifier2 = "";
				{
					// Walks the term's children; on reaching the dot child, qualifier takes the
					// upper-cased first token of the preceding child plus a dot, so "e.*" gives
					// "E.".
					Set<ParseNode> sn = c.colExpr.children();
					for (ParseNode ssn : sn) {
						{
							if (ssn.contains(dot)) {
								qualifier = qualifier2;
								break;
							}
							qualifier2 = _src.get(ssn.from).content.toUpperCase() + ".";
						}
					}
					if (!qualifier.startsWith("\"")) {
						qualifier = qualifier.toUpperCase();
					}
				}
				// Simple references are at most three tokens, and a three-token one must have a
				// dot in the middle: "job", "e.job", "*" and "e.*" qualify, while "1*1" falls to
				// the complex-expression branch.
				if (c.colExpr.to - c.colExpr.from <= 3
						//identifier or q_identifier or dot_notation 
						&& (c.colExpr.to - c.colExpr.from != 3 || _src.get(c.colExpr.from + 1).content.equals("."))) {
					if (isStar) {
						// expand columns from all tables or from a particular table
						Set<ParseNode> tables = _tables.keySet();
						for (ParseNode table : tables) {

							String tname = table.content(_src);
							if (!tname.startsWith("\"")) {
								tname = tname.toUpperCase();
							}
							// A qualified star expands only the table whose written text matches
							// the qualifier; an unqualified star expands every table.
							if (qualifier.length() > 0 && !qualifier.equals(tname + "."))
								continue;
							for (SuggestedItem col : dbColumns) {
								String cname = col.getName();
								List<LexerToken> tokens = LexerToken.parse(cname);
								boolean qualified = false;
								if (1 < tokens.size()) {
									qualified = ".".equals(tokens.get(1).content);
								}
								// Question: does star expand to unqualified column name in
								// the select list if resultset's table is quoted?
								if (!qualified || cname.startsWith(tname + ".") || cname.toUpperCase().startsWith(tname + ".")) {
									if (!isExcluded(col)) {
										Column candidate = new Column(null, cname);
										//make sure no duplicates expand out of multiple star
										if (!splices.contains(candidate))
											splices.add(candidate);
									}
								}
							}
						}
					} else {
						// expand columns from a particular table with aliasing 
						// (like in inline views)

						if (c.colExpr != null) {
							boolean matchFound = true;
							for (SuggestedItem col : dbColumns) {
								String colName = c.colExpr.content(_src);
								int dotpos = colName.indexOf('.');

								// combine split tokens
								String qualInd = dotpos > 0 ? colName.substring(0, dotpos) : null;
								// A quote opened before the dot but not closed means the dot lies
								// inside a quoted name, so no qualifier is stripped.
								if (qualInd != null && qualInd.startsWith("\"") && !qualInd.endsWith("\""))
									dotpos = -1;

								if (dotpos >= 0)
									colName = colName.substring(dotpos + 1);
								if (colName.charAt(0) == '"') {
									// The inner text is quoted again through DBUtil, so the name
									// can be compared with quoted dictionary names.
									colName = DBUtil.addDoubleQuote(colName.substring(1, colName.length() - 1));
								}
								// The reference is dropped when an excluded dictionary column has
								// its name, alone or after a dot. Unquoted names are compared in upper case.
								if ((colName.charAt(0) != '"' && (col.getName().equals(colName.toUpperCase()) || col.getName().endsWith("." + colName.toUpperCase())) && isExcluded(col)) || (colName
										.charAt(0) == '"' && (col.getName().equals(colName) || col.getName().endsWith("." + colName)) && isExcluded(col))) {
									//special case: short-circuit the search, the column is excluded
									matchFound = false;
									break;
								}
							}
							if (matchFound)
								splices.add(new Column(c.colExpr, c.alias));
						}
					}
				} else {
					// complex expressions cannot be expanded
					splices.add(new Column(c.colExpr, c.alias == null ? "col" : c.alias));
				}
			}
			// construct the final string
			{
				// construct final column list
				int i = 0;
				TreeSet<String> final_col_names = new TreeSet<String>();
				StringBuffer sb = new StringBuffer();
				// Added names always use ", " between themselves, whatever separator is passed.
				for (String colNameToAdd : colNamesToAdd) {
					sb.append((sb.length() == 0 ? "" : ", ") + colNameToAdd + " \"" + colNameToAdd + "\"");
				}
				for (Column c : splices) {
					String separator_to_use = sb.length() == 0 ? "" : separator;
					String alias_to_use = "";
					// FIXME: unqualify columns, unquote columns etc.
					String col = c.alias;
					String colExpr;
					// Star-expanded columns have no parse node, so the dictionary name serves as
					// the expression; otherwise the exact source text between token offsets is
					// kept, with its case and spacing.
					if (c.colExpr == null) {
						colExpr = col;
					} else {
						int begin = _src.get(c.colExpr.from).begin;
						int end = _src.get(c.colExpr.to - 1).end;
						colExpr = _input.substring(begin, end);
					}
					// Without an alias, the last token of the expression names the column, so
					// "emp.job" yields "job" and later "JOB".
					if (col == null) {
						col = _src.get(c.colExpr.to - 1).content;
					}
					// A string literal gets the name "col"; a name starting with a digit is
					// quoted, so "1" becomes "\"1\"".
					if (col.startsWith("'"))
						col = "col";
					if ('0' <= col.charAt(0) && col.charAt(0) <= '9')
						col = "\"" + col + "\"";
					List<LexerToken> parsed_col = LexerToken.parse(col);
					int dotPos = -1;
					// col is lexed on its own, so token begin offsets index into col; a dot at the
					// fourth token, as in owner.table.column, overrides the one at the second.
					if (1 < parsed_col.size() && ".".equals(parsed_col.get(1).content))
						dotPos = parsed_col.get(1).begin;
					if (3 < parsed_col.size() && ".".equals(parsed_col.get(3).content))
						dotPos = parsed_col.get(3).begin;
					if (0 < dotPos) {
						String sans_table = col.substring(0, dotPos);
						col = col.substring(dotPos + 1);

					}
					if (!col.startsWith("\"")) {
						col = col.toUpperCase();
					}

					for (String cfn : final_col_names) {
						if (cfn.equals(col)) {
							col = col + "_" + i++;
							break;
						}
					}
					final_col_names.add(col);

					{
						// Reserved words are quoted, which turns alias COLUMNS into "COLUMNS" in
						// test 6; the expression is quoted only when its whole text is a reserved
						// word.
						if (isKeyword(col))
							col = "\"" + col + "\"";
						if (isKeyword(colExpr)) {
							colExpr = "\"" + colExpr + "\"";
						}

					}

					// Deduplication has already run, so the expression is still followed by a
					// single space.
					if(justColnames){
						// do not write the column alias
						col="";
					}
					sb.append(separator_to_use + colExpr + " " + col);
				}
				String ret = sb.toString();
				if (ret.toString().equals("")) {
					_noCols = true;
				} else
					_noCols = false;
				return sb.toString();
			}
		}
	}

	public String disambiguate(ArrayList<Column> colNames) throws Exception {
		return disambiguate(colNames, new String[] {});
	}

	private static boolean isKeyword(String symbol) {
		if (OracleSQLConstants.isRservedWord(symbol))
			return true;
		else
			return false;
	}

	public Set<SuggestedItem> excludedColumns = new TreeSet<SuggestedItem>();

	/**
	 * Names are checked before types. The name check is case-sensitive and also matches after a
	 * dot, so "ENAME" matches "EMP.ENAME". A null columnType never equals a type. Every rejected
	 * column is recorded in excludedColumns, and nothing here clears that set.
	 */
	private boolean isExcluded(SuggestedItem col) {
		if (colNamesToExclude != null)
			for (String colNameToExclude : colNamesToExclude)
				if (colNameToExclude.equals(col.getName()) || col.getName().endsWith("." + colNameToExclude)) {
					excludedColumns.add(col);
					return true;
				}
		if (colTypesToExclude != null)
			for (String colTypeToExclude : colTypesToExclude) {
				if (colTypeToExclude.equalsIgnoreCase(col.columnType)) {
					excludedColumns.add(col);
					return true;
				}
			}
		return false;
	}

	/**
	 * For two children, such as "emp e", it returns the (alias identifier, table expression) pair.
	 * For zero or three children, such as "emp" or "scott.emp", it returns the node paired with
	 * itself. It returns null for anything else, including two children that lack one of the two
	 * kinds.
	 */
	private static Pair<ParseNode, ParseNode> findTableAlias(ParseNode pn) {
		if (!pn.contains(table_reference))
			return null;

		Pair<ParseNode, ParseNode> p = null;
		if (pn.children().size() == 0 || pn.children().size() == 3) {
			p = new Pair<ParseNode, ParseNode>(pn, pn);
		} else if (pn.children().size() == 2) {
			ParseNode l = null;
			ParseNode r = null;
			for (ParseNode chld : pn.children()) {
				if (chld.contains(query_table_expression)) {
					r = chld;
				} else if (chld.contains(identifier)) {
					l = chld;
				}
			}
			if (l != null && r != null) {
				p = new Pair<ParseNode, ParseNode>(l, r);
			}

		}
		return p;
	}


	/**
	 * Follows only the first child that is a subquery or query block, so for a compound query the
	 * first branch's block is returned; null if none is found.
	 */
	public static ParseNode getMainQueryBlock(ParseNode pn) {
		ParseNode mainQueryBlock = null;
		if (pn == null)
			return null;
		if (pn.contains(query_block))
			mainQueryBlock = pn;
		else {
			Set<ParseNode> pns = pn.children();
			for (ParseNode cpn : pns) {
				if (cpn.contains(subquery) || cpn.contains(query_block)) {
					mainQueryBlock = getMainQueryBlock(cpn);
					break;
				}
			}
		}
		return mainQueryBlock;
	}

	/**
	 * Returns the first descendant, in the order descendants() yields them, that holds a
	 * select_list and is not inside a parenthesised subquery below query_block.
	 */
	public static ParseNode getSelectList(ParseNode query_block) {
		if (query_block == null)
			return null;
		List<ParseNode> pns = query_block.descendants();
		for (ParseNode pn : pns) {
			if (isInParSqubquery(pn, query_block))
				continue;
			else if (pn.contains(select_list))
				return pn;
		}
		return null;
	}

	/**
	 * Walks parents from pn toward query_block and returns true if any node met before it is a
	 * par_subquery; reaching the root without meeting query_block gives false.
	 */
	private static boolean isInParSqubquery(ParseNode pn, ParseNode query_block) {
		if (pn == query_block)
			return false;
		else if (pn == null)
			return false;
		if (pn.contains(par_subquery))
			return true;

		return isInParSqubquery(pn.parent(), query_block);
	}

	/**
	 * colExpr is null for names expanded from the dictionary, and alias is null when a term had
	 * none; equality and ordering both go through compareTo.
	 */
	public static class Column implements Comparable {
		public ParseNode colExpr;
		public String alias;

		public Column(ParseNode colExpr, String alias) {
			this.colExpr = colExpr;
			this.alias = alias;
		}

		/**
		 * Entries with a parse node sort before those without; ties on the node fall back to the
		 * alias.
		 */
		public int compareTo(Object other) {
			Column c = (Column) other;
			if (colExpr == null && c.colExpr != null)
				return 1;
			if (colExpr != null && c.colExpr == null)
				return -1;
			if (colExpr == null && c.colExpr == null)
				return alias.compareTo(c.alias);
			int r = colExpr.compareTo(c.colExpr);
			if (r != 0)
				return r;
			return alias.compareTo(c.alias);
		}

		public boolean equals(Object other) {
			return compareTo(other) == 0;
		}

		public String toString() {
			return String.valueOf(colExpr) + " As " + alias;
		}
	}

	/**
	 * Default connection parts used by main and the test overloads.
	 */
	public static String user = "scott";
	public static String pwd = "tiger";
	public static String host = "jdbc:oracle:thin:@localhost:1521:xe";

	private String connName;

	public boolean isEmptySelect() {
		return _noCols;
	}

	/**
	 * True once any column has been excluded since this instance was created.
	 */
	public boolean excludedColumns() {
		return 0 < excludedColumns.size();
	}
	
	/**
	 * Returns the absolute token index in src of the first one-token "*" that is not a
	 * multiplication operator, or -1; callers test for a value above zero, so "select * from emp"
	 * gives 1.
	 */
	public static int starPosition(ParseNode s, List<LexerToken> src) {
		//determine position of the first token of star within select list
		List<ParseNode> ds = s.descendants();
		for (ParseNode cs : ds) {
			if (cs.from+1 == cs.to && "*".equals(src.get(cs.from).content)&& !cs.contains(mult_op)) {
				return cs.from;
			}
		}
		return -1;
	}
	/**
	 * Collects select_term nodes, and a select list that is itself a star, without descending into
	 * them; all other nodes are searched recursively through their children.
	 */
	public static List<ParseNode> getColumnNodes(ParseNode pn) {
		List<ParseNode> n = new LinkedList<ParseNode>();
		if (pn.contains(select_term) || (pn.contains(select_list) && pn.contains(star)) ) {
			n.add(pn);
			return n;
		}
		Set<ParseNode> chld = pn.children();
		for (ParseNode c : chld) {
			List<ParseNode> ctn = getColumnNodes(c);
			n.addAll(ctn);
		}
		return n;
	}
}
