/*
 * Runs a dictionary search for one text on a database connection as a background task and shows
 * the matches as a tree in an editor. The constructor stores the search options, tunes the case
 * rules of a DictionaryQuery and registers a finish listener. doWork prepares one subquery per
 * enabled option, fetches them together, and records the result count and elapsed time in fields.
 * When the task finishes, the listener reads the result on the Swing event thread, groups it into
 * owner, type and object nodes, and opens a SearchIdeNode editor holding that tree.
 */
package oracle.dbtools.raptor.controls.search;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.parser.plsql.DictionaryQuery;
import oracle.dbtools.parser.plsql.Item;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.editor.EditorManager;
import oracle.ide.editor.OpenEditorOptions;
import oracle.jdbc.OracleCallableStatement;
import oracle.sql.Datum;

/**
 * Options are set once by the constructor and read by doWork on the worker thread; cardinality,
 * time and root then carry the outcome to the finish listener.
 */
public class QueryTask extends DatabaseQueryTask<ArrayList<Item>> {

	/**
	 * Anonymous DictionaryQuery subclass that collects the prepared subqueries, runs them in
	 * fetch, and is the object that cancel stops.
	 */
	private final DictionaryQuery query;

	private String name;

	private final String conn;

	private String userName;

	/**
	 * A null array skips that kind of search in doWork.
	 */
	private String[] objectTypes = null;

	private String[] schemas = null;

	/**
	 * If either idTypes or idUsages is non-null, the identifier search runs.
	 */
	private String[] idTypes = null;

	private String[] idUsages = null;

	private boolean isColumns = false;

	private boolean isAllSource = false;

	private boolean isAllViews = false;

	private boolean isAllStatements = false;

	private boolean isOrds = false;

	private boolean isWildcard = false;

	private boolean isAllDependencies = false;

	/**
	 * Built by buildOutputTree on the event thread and handed to SearchIdeNode.
	 */
	private DefaultMutableTreeNode root;

	static final String connPref = "IdeConnections%23";

	/**
	 * Set by doWork to the result size; the listener passes it to the editor node.
	 */
	int cardinality;

	/**
	 * Milliseconds spent in fetch and the optional view scan.
	 */
	long time;

	public QueryTask(String name, String conn, String[] objectTypes, String[] schemas, String[] idTypes, String[] idUsages, boolean isColumns, boolean isAllSource, boolean isAllStatements, boolean isAllViews, 
			boolean isOrds, boolean isWildcard, boolean isAllDependencies) {
		// The title comes from a resource pattern, filled with the connection display name and the
		// search text.
		super(MessageFormat.format(ControlsArb.getString("SearchPanel.4"), Connections.getDisplayName(conn), name), IRaptorTaskRunMode.MODAL_OPTIONAL, true, true);
		Properties connectionInfo = null;
		this.name = name;
		this.conn = conn;
		this.query = new DictionaryQuery(conn, null, false) {
			@Override
			protected boolean isMixedCase(String str) {
				boolean mixedCase = false;
				boolean containsUpperCase = false;
				boolean containsLowerCase = false;
				for (int i = 0; i < str.length(); i++) {
					char current = str.charAt(i);
					// A leading double quote counts as mixed case at once. Otherwise the text is
					// mixed only if it holds both an ASCII capital and an ASCII small letter:
					// "Emp" gives true, while "EMP", "emp_1" and an empty string give false.
					if (i == 0 && current == '"') {
						return true;
					}
					if ('A' <= current && current <= 'Z') {
						containsUpperCase = true;
					}
					if ('a' <= current && current <= 'z') {
						containsLowerCase = true;
					}
					if (containsUpperCase && containsLowerCase) {
						mixedCase = true;
						break;
					}
				}
				return mixedCase;
			}

			@Override
			protected String conditionalUpperCase(String str) {
				String result = str.toUpperCase();
				if (result.charAt(0) == '"') {
					// With a trailing % the closing quote sits just before it, so two characters
					// are cut. For example, "Emp"% uppercases to "EMP"% (length 7), substring(1,5)
					// is EMP, and the result is EMP%.
					if (result.endsWith("%")) {
						return result.substring(1, result.length() - 2) + "%";
					} else {
						return result.substring(1, result.length() - 1);
					}
				} else {
					return result;
				}
			}
		};
		this.objectTypes = objectTypes;
		this.schemas = schemas;
		this.idTypes = idTypes;
		this.idUsages = idUsages;
		this.isColumns = isColumns;
		this.isAllSource = isAllSource;
		this.isAllStatements = isAllStatements;
		this.isAllViews = isAllViews;
		this.isOrds = isOrds;
		this.isWildcard = isWildcard;
		this.isAllDependencies = isAllDependencies;
		// These properties supply the user name and the proxy settings; if there are none, both
		// steps are skipped.
		connectionInfo = Connections.getInstance().getConnectionInfo(conn);
		if (null != connectionInfo) {
			this.userName = connectionInfo.getProperty("user");
		}
		if (null != connectionInfo && null != connectionInfo.getProperty("IS_PROXY")) {
			String[] schemasNew = new String[schemas.length];
			// For a proxy connection, each schema entry is replaced with the proxy user name and
			// the array length is kept, so every subquery searches that one schema.
			if (new Boolean(connectionInfo.getProperty("IS_PROXY"))) {
				String value = connectionInfo.getProperty("PROXY_USER_NAME");
				for (int i = 0; i < this.schemas.length; i++) {
					schemasNew[i] = value;
				}
				this.schemas = schemasNew;
			}
		}

		// Fires when the task ends; the work below is queued onto the Swing event thread.
		getDescriptor().addListener(new RaptorTaskAdapter() {
			@Override
			public void taskFinished(RaptorTaskEvent e) {
				Runnable setFeedback = new Runnable() {
					public void run() {
						ArrayList<Item> items;
						try {
							items = QueryTask.this.getResult();
						} catch (InterruptedException e) {
							// If the task was interrupted or failed, a warning is logged and no
							// editor opens.
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
							return;
						} catch (ExecutionException e) {
							Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
							return;
						}
						// This must run before the SearchIdeNode is built, because it assigns
						// root.
						buildOutputTree(items);

						final Context ctx = Context.newIdeContext(new SearchIdeNode(conn, name, cardinality, time, root));
						// Opening the editor is queued again, so it runs after the current event
						// has finished.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								OpenEditorOptions oeo = new OpenEditorOptions(ctx);
								EditorManager em = EditorManager.getEditorManager();
								em.openEditor(oeo);
							}
						});

					}
				};
				SwingUtilities.invokeLater(setFeedback);
			}
		});
	}

	@Override
	public ArrayList<Item> doWork() {
		// Each enabled option only prepares a subquery here; none of them runs until fetch.
		if (this.objectTypes != null) {
			this.query.prepareAllObjects(this.name, this.objectTypes, this.schemas);
		}
		if (this.idTypes != null || this.idUsages != null) {
			this.query.prepareAllIdentifiers(this.name, this.idTypes, this.idUsages, this.schemas);
		}
		if (this.isColumns) {
			this.query.prepareAllColumns(this.name, this.schemas);
		}
		if (this.isAllSource) {
			this.query.prepareAllSource(this.name, this.schemas, this.isWildcard);
		}
		if (this.isAllStatements) {
			this.query.prepareAllStatements(this.name, this.schemas, this.isWildcard);
		}
		if (this.isOrds) {
			this.query.prepareOrds(this.name, this.schemas, this.isWildcard);
		}
		if (this.isAllDependencies) {
			// The dependency search reuses objectTypes as its type filter.
			this.query.prepareAllDependencies(this.name, this.objectTypes, this.schemas);
		}
		// Timing starts after preparation, so time covers only fetch and queryViews.
		long start = System.currentTimeMillis();
		ArrayList<Item> results = this.query.fetch(this.name);

		if (this.isAllViews) {
			// queryViews receives the same results list, so cardinality is counted after it.
			this.query.queryViews(results, this.schemas, this.name);
		}
		time = System.currentTimeMillis() - start;
		cardinality = results.size();
		return results;
	}

	@Override
	public boolean cancel() {
		// separate task that cancels the running sql
		DatabaseQueryTask<Void> dbTask = new DatabaseQueryTask<Void>(ControlsArb.getString("SearchPanel.46"), IRaptorTaskRunMode.NO_GUI, false, false) {
			@Override
			protected Void doWork() throws TaskException {
				if (QueryTask.this.query != null) {
					QueryTask.this.query.cancel();
				}
				return null;
			}

			@Override
			public String getConnectionName() {
				return QueryTask.this.conn;
			}

			public String getQuery() {
				return null;
			}
		};
		RaptorTaskManager.getInstance().addTask(dbTask);

		return super.cancel();
	}

	@Override
	public String getConnectionName() {
		return this.query.getConnectionName();
	}

	public String getQuery() {
		String result = "";
		// Returns the all-objects query text whatever options are enabled, or an empty string when
		// no query exists.
		if (this.query != null) {
			result = this.query.QUERY_ALL_OBJECTS();
		}
		return result;
	}

	/**
	 * Nests items as root, then owner, then object type, then either a direct ItemNode or a
	 * per-object group node holding ItemNodes. indexOf depends on each node's equals, and
	 * SchemaNode compares by label.
	 */
	private void buildOutputTree(ArrayList<Item> items) {
		SchemaNode schemaNode;
		TypeNode objectTypeNode;
		ResultsTreeNode parent;

		root = new TypeNode("");
		// The type and object lookups only see nodes created since the last new schema or type.
		// Records are therefore merged under one node only when they arrive in owner-then-type
		// order.
		LinkedList<ResultsTreeNode> schemaNodes = new LinkedList<ResultsTreeNode>();
		LinkedList<ResultsTreeNode> objectTypeNodes = new LinkedList<ResultsTreeNode>();
		LinkedList<ResultsTreeNode> objectNodes = new LinkedList<ResultsTreeNode>();
		for (Iterator<Item> it = items.iterator(); it.hasNext();) {
			Item rec = it.next();
			schemaNode = new SchemaNode(rec.owner);
			int index = schemaNodes.indexOf(schemaNode);
			if (index == -1) {
				schemaNodes.add(schemaNode);
				root.add(schemaNode);
				// A new schema starts with empty type and object lookups.
				objectTypeNodes = new LinkedList<ResultsTreeNode>();
				objectNodes = new LinkedList<ResultsTreeNode>();
			} else {
				schemaNode = (SchemaNode) schemaNodes.get(index);
			}

			objectTypeNode = new TypeNode(rec.objType);
			index = objectTypeNodes.indexOf(objectTypeNode);
			if (index == -1) {
				objectTypeNodes.add(objectTypeNode);
				schemaNode.add(objectTypeNode);
				// A new type starts with an empty object lookup.
				objectNodes = new LinkedList<ResultsTreeNode>();
			} else {
				objectTypeNode = (TypeNode) objectTypeNodes.get(index);
			}
			String displayName = rec.objName;
			// A body is told apart by its label: EMP_PKG with type PACKAGE BODY shows as EMP_PKG
			// Body.
			if (rec.objType.endsWith(" BODY")) {
				displayName += " Body";
			}
			// source lines and columns are grouped under a node for their object
			parent = null;
			// Source lines (line >= 0), columns and view-source hits are grouped under a node
			// named for their object; any other record becomes a direct leaf.
			if (0 <= rec.line || "COLUMN".equals(rec.colType) || Item.viewSrcColType.equals(rec.colType)) {
				parent = new TypeNode(displayName);
				index = objectNodes.indexOf(parent);
				if (index == -1) {
					objectNodes.add(parent);
				} else {
					parent = (TypeNode) objectNodes.get(index);
				}
				parent.add(new ItemNode(rec, this.name));
			}
			if (parent == null) {
				parent = new ItemNode(rec, this.name);
			}
			// Adding a group node that already has a parent moves it to the end of this type's
			// children, as DefaultMutableTreeNode removes it from its old place first.
			objectTypeNode.add(parent);
		}
	}

	/**
	 * For testing purposes.
	 */
	public static void main(String[] args) throws Exception {
		// Runs a PL/SQL block that scans view text for a bound search string and prints each
		// collected owner.view->line entry.
		Connection conn = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521/xe", "hr", "hr");
		try {

		CallableStatement getCardinality = conn.prepareCall("declare\n" + "    l_search     VARCHAR2(1000) := ?;\n" + "    text         VARCHAR2(32767);\n" + "    l_char       VARCHAR2(32767);\n"
				+ "    l_rc         SYS_REFCURSOR;\n" + "    TYPE strtbl IS\n" + "        TABLE OF VARCHAR2(1000) INDEX BY BINARY_INTEGER;\n" + "    l_st         strtbl;\n" + "    cnt          INTEGER;\n" + "    match_pos    INTEGER;\n"
				+ "    line_begin   INTEGER;\n" + "    line_end     INTEGER;\n" + "BEGIN\n" + "    cnt := 1;\n" + "    FOR rec IN (\n" + "        SELECT\n" + "            *\n" + "        FROM\n" + "            all_views\n"
				+ "        WHERE\n" + "            text_length < 32767\n" + "    ) LOOP\n" + "        text := upper(rec.text);\n" + "        line_begin := 1;\n" + "        line_end := rec.text_length;\n" + "        match_pos := instr(\n"
				+ "            text,\n" + "            l_search\n" + "        );\n" + "        WHILE 0 < match_pos LOOP\n"
				+ "            IF instr(\n                text,\n                chr(10),\n                match_pos\n" + "            ) > 0 THEN\n"
				+ "                line_end := instr(\n                    text,\n                    chr(10),\n                    match_pos\n" + "                ) - 1;\n" + "            ELSE\n" + "                line_end := rec.text_length; \n"
				+ "            END IF;\n" + "            l_char := substr(\n" + "                    text,\n" + "                    1,\n" + "                    line_end\n" + "            );\n" + "\n"
				+ "            IF instr(\n                l_char,\n                chr(10),\n                -1\n            ) > 0 THEN\n" + "                line_begin := instr(\n"
				+ "                    l_char,\n                    chr(10),\n                    -1\n                ) + 1;\n" + "                l_char := substr(\n"
				+ "                    l_char,\n                    line_begin                \n                );\n            END IF;\n" + "\n"
				+ "            l_st(cnt) := substr(rec.owner || '.' || rec.view_name ||'->' || l_char,1,1000);\n\n" + "            cnt := cnt + 1;\n"
				+ "            match_pos := instr(\n                text,\n                l_search,\n                line_end\n            );\n        END LOOP;\n" + "\n"
				+ "        EXIT WHEN\n            500 < cnt;\n    END LOOP;\n" + "\n" + "    :out := l_st;\nEND;\n");
		try {
		// Parameter 2 is an index-by VARCHAR table of up to 1000 entries of up to 1000 characters
		// each, matching l_st in the block.
		getCardinality.setString(1, "'SCHEMAID'");
		((OracleCallableStatement) getCardinality).registerIndexTableOutParameter(2, 1000, Types.VARCHAR, 1000);
		getCardinality.execute();

		OracleCallableStatement ocs = (OracleCallableStatement) getCardinality;
		// The returned table is read back as Datum values, one per matched line.
		Datum[] d = ocs.getOraclePlsqlIndexTable(2);
		for (int i = 0; i < d.length; i++) {
			System.out.println(d[i].stringValue());
		}
		} finally {
			// The statement is closed first; the outer finally then closes the connection.
			getCardinality.close();
		}
		} finally {
			conn.close();
		}
	}
}
