/*
 * Resolves what sits under the caret or mouse in a PL/SQL or SQL editor (a local declaration, a
 * table, type or PL/SQL unit, a package member, an @-script reference or a web URL) and navigates
 * to it. Both entry points, handleEvent for the menu command and getIdentifierAtOffset for
 * browse-click hovering, first copy the current parser snapshot (tokens, tree, lazy output, text),
 * pane, connection and schema into instance fields. parseIdentifierAtOffset (plus parseUrlAtOffset
 * on the hover path) then turns that snapshot into a single Action stored in m_action, whose
 * from/to give the highlighted range. Evaluation happens later, in finishIdLookup or
 * performDeclarationClick, which copy m_schema into the action before calling eval, so a parse
 * must always precede an evaluation. updateHighlight draws the hover highlight from a SwingWorker.
 */
package oracle.dbtools.parser.plsql;

import java.awt.Desktop;
import java.awt.Point;
import java.io.File;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.SwingWorker;

import oracle.dbtools.parser.Cell;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.RaptorDBAddin;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.ViewerOpener;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.oviewer.base.PopupDescribe;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.plsql.language.PLSQLStyles;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.TNSHelper;
import oracle.dbtools.util.Array;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.Pair;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.AbstractBrowseClickPlugin;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightStyle;
import oracle.javatools.editor.language.NumberRange;
import oracle.javatools.editor.plugins.AbstractClickPlugin;
import oracle.javatools.util.Log;
import oracle.javatools.util.ModelUtil;

/**
 * Implements the "<b>Declaration</b>" feature.<br>
 * Allows to jump from identifier to its definition.
 */
public final class IdentifierDefinitionLookup extends AbstractBrowseClickPlugin implements Controller {
	private static final Logger LOGGER = Logger.getLogger(IdentifierDefinitionLookup.class.getName());

	/**
	 * Command id registered with the IDE; handleEvent and update act only on actions carrying this
	 * id and return false for every other command.
	 */
	public static final int DEF_LOOKUP_ID = Ide.findOrCreateCmdID("oracle.dbtools.parser.plsql.IdentifierDefinitionLookup.DEF_LOOKUP_ID"); //$NON-NLS-1$

	/**
	 * Parse tree of the current source; it and m_output, m_src and m_text are always overwritten
	 * together from one parser so the lookup sees one consistent snapshot.
	 */
	private ParseNode m_root;

	/**
	 * Lazily built parser output, used by memberLookup and findMember to resolve the declarations
	 * of call arguments.
	 */
	private LazyNode m_output;

	private List<LexerToken> m_src;

	/**
	 * Full editor text, scanned by parseUrlAtOffset; isAvailable also refreshes it.
	 */
	private String m_text;
	
	BasicEditorPane m_pane;

	/**
	 * May be null; while it is null, parseIdentifierAtOffset creates no TABLE, TYPE, PLSQL or
	 * SCRIPT action and skips the dictionary fallback.
	 */
	String m_connName;

	// schema of the navigator node, if any
	private String m_schema;

	/**
	 * Result of the last parse; null means there is nothing to highlight or open.
	 */
	private Action m_action;

	/**
	 * Use SqlNavigator connection if available. Use property set in DbEditor
	 * else.
	 * 
	 * @param context
	 *            required
	 * @return may be null
	 */
	private String getConnectionName(Context context) {
		String connName = null;
		Node node = context.getNode();
		View view = context.getView();
		// A navigator node takes precedence over the view: its own connection name is used first,
		// and the name encoded in its URL second.
		if (node instanceof PlSqlNode) {
			PlSqlNode node_ = (PlSqlNode) node;
			if (node_.getConnectionName() != null) {
				connName = node_.getConnectionName();
			} else {
				connName = DBURLFormatHelper.getConnectionName(node_.getURL());
			}
		} else if (view instanceof BasicEditorPaneContainer) {
			if (view instanceof DbEditor) {
				connName = ((DbEditor) view).getConnectionName();
			} else {
				// Editor containers other than DbEditor fall back on a context property; for any
				// other context the result stays null.
				connName = (String) context.getProperty("Connections.db_name");
			}
		}
		return connName;
	}

	
	@Override
	public boolean handleEvent(IdeAction action, Context context) {
		boolean rc = false;

		if (action.getCommandId() == DEF_LOOKUP_ID) {
			Node node = context.getNode();
			View view = context.getView();
			// Resolved before parsing because parseIdentifierAtOffset reads m_connName when it
			// decides whether to build database actions.
			m_connName = getConnectionName(context);
			if (node instanceof PlSqlNode) {
				PlSqlNode plsqlNode = (PlSqlNode) node;
				m_schema = (String) plsqlNode.getProperty("SCHEMA");
				// Assumes a PlSqlNode context always comes with a BasicEditorPaneContainer view.
				m_pane = ((BasicEditorPaneContainer) view).getFocusedEditorPane();
				node_url = plsqlNode.getURL();
				m_src = ((PlSqlNode) node).getParser().src;
				m_root = ((PlSqlNode) node).getParser().root;
				m_output = ((PlSqlNode) node).getParser().output;
				m_text = ((PlSqlNode) node).getParser().text;
				// Passing the node enables member lookup; the DbEditor branch passes null, so
				// memberLookup returns false there at once.
				finishIdLookup((PlSqlNode) node);
			} else if ((view instanceof BasicEditorPaneContainer) && (view instanceof EquippedWithParser)
					&& (view instanceof DbEditor)) {
				m_pane = ((BasicEditorPaneContainer) view).getFocusedEditorPane();
				node_url = node.getURL();
				BackgroundParser parser = ((EquippedWithParser) view).getParser();
				m_src = parser.src;
				m_root = parser.root;
				m_output = parser.output;
				m_text = parser.text;
				finishIdLookup(null);
			}
			// The command counts as handled whenever the id matches, even if neither branch
			// applied.
			rc = true;
		}
		return rc;
	}

	void finishIdLookup(PlSqlNode plSqlNode) {
		// The menu command resolves the caret position, while the hover path resolves the offset
		// under the mouse.
		parseIdentifierAtOffset(m_pane.getCaretPosition(), m_root, m_src, m_pane, plSqlNode);
		if (m_action != null) {
			// The navigator schema is attached at evaluation time; the database actions pass it on
			// as the default schema of their dictionary queries.
			m_action.schema = m_schema;
			m_action.eval();
		}
	}
	
	@Override
	public boolean update(IdeAction action, Context context) {
		boolean rc = false;
		if (action.getCommandId() == DEF_LOOKUP_ID) {
			// Enabled only once a parser exists and has produced output; isAvailable also
			// refreshes m_text as a side effect.
			action.setEnabled(isAvailable(context));
			rc = true;
		}
		return rc;
	}

	private boolean isAvailable(Context context) {
		boolean isAvailable = false;
		Node node = context.getNode();
		View view = context.getView();
		if (node instanceof PlSqlNode) {
			PlSqlNode plSqlNode = (PlSqlNode) node;
			if ((plSqlNode.getParser() != null) && (plSqlNode.getParser().output != null)) {
				m_text = plSqlNode.getParser().text;
				isAvailable = true;
			}
		} else if ((view instanceof BasicEditorPaneContainer) && (view instanceof EquippedWithParser)
				&& (view instanceof DbEditor)) {
			BackgroundParser parser = ((EquippedWithParser) view).getParser();
			if ((parser != null) && (parser.output != null)) {
				m_text = parser.text;
				isAvailable = true;
			}
		}
		return isAvailable;
	}

	/** Actions, defined in parseIdentifierAtOffset. */
	static abstract class Action {

		/** Schema set before evaluation; may be null. */
		String schema = null;
		/**
		 * Character offsets of the target in the editor text, returned by finishIdSelection as the
		 * highlight range; -1 only until the constructor assigns them.
		 */
		int from = -1;
		int to = -1;

		protected Action(int from, int to) {
			this.from = from;
			this.to = to;
		}

		/** Perform the action. */
		abstract void eval();

		/** Opens the table, view or synonym named by the identifier. */
		static class TABLE extends Action {
			List<LexerToken> src;
			ParseNode id;
			String connName;

			TABLE(List<LexerToken> src, ParseNode id, String connName) {
				// id.to is exclusive, so the range runs from the start of the first token to the
				// end of the last one; for tokens 5 to 7 ("hr", ".", "emp", id.from 5, id.to 8) it
				// is begin of token 5 to end of token 7.
				super(src.get(id.from).begin, src.get(id.to - 1).end);
				this.src = src;
				this.id = id;
				this.connName = connName;
			}

			@Override
			void eval() {
				String schema = null;
				// Exactly three tokens means a qualified name: for "HR", ".", "EMP" the owner is
				// HR and the table is EMP; an unqualified single token leaves the owner null.
				if (id.from + 3 == id.to) {
					schema = src.get(id.from).content;
				}
				goToTable(connName, src.get(id.to - 1).content, schema, this.schema);
			}
		}

		/** Selects the definition of the identifier in the editor. */
		static class LOCAL extends Action {
			List<LexerToken> src;
			ParseNode def;
			BasicEditorPane panel;

			LOCAL(List<LexerToken> src, ParseNode def, BasicEditorPane panel, int from, int to) {
				super(from, to);
				this.src = src;
				this.def = def;
				this.panel = panel;
			}

			@Override
			void eval() {
				// Only the first token of the declaration node is selected, i.e. the declared name
				// rather than the whole declaration.
				NumberRange r = new NumberRange(src.get(def.from).begin, src.get(def.from).end);
				panel.setSelectionStart(r.start);
				panel.setSelectionEnd(r.end);
			}
		}

		/** Selects the member name in the editor. */
		static class MEMBER extends Action {

			Member member;
			BasicEditorPane panel = null;

			MEMBER(Member member, BasicEditorPane panel, int from, int to) {
				super(from, to);
				this.member = member;
				this.panel = panel;
			}

			@Override
			void eval() {
				if (panel != null) {
					// Selects the member name from its code offset; with codeOffset 120 and name
					// "INIT" the selection is 120 to 124.
					panel.setSelectionStart(member.codeOffset);
					panel.setSelectionEnd(member.codeOffset + member.name.length());
				} else {
					throw new AssertionError("Fix this branch");
				}
			}
		}

		static class PLSQL extends Action {
			List<LexerToken> src;
			ParseNode id;
			String connName;
			int scannerPos; // the cursor position in the viewer
			BasicEditorPane panel;

			PLSQL(List<LexerToken> src, ParseNode id, String connName, int scannerPos, BasicEditorPane panel) {
				super(src.get(id.from).begin, src.get(id.to - 1).end);
				this.src = src;
				this.id = id;
				this.connName = connName;
				this.scannerPos = scannerPos;
				this.panel = panel;
			}

			@Override
			void eval() {
				String packageName = null;
				// By default the first token is taken as a standalone procedure or function name.
				String procedureName = src.get(id.from).content; 
				// The dot test reads the token right after id.from in the whole source, bounded by
				// the list size so that id.from + 2 is a valid index; "pkg.proc" yields package
				// pkg and procedure proc.
				if (src.size() > id.from + 2 && ".".equals(src.get(id.from + 1).content)) {
					// call in the form package.procedure
					packageName = src.get(id.from).content; 
					procedureName = src.get(id.from + 2).content;
				}
				goToPlSql(connName, packageName, procedureName, src, this.schema);
			}
		}

		/** Opens the object type named by the identifier. */
		static class TYPE extends Action {
			List<LexerToken> src;
			ParseNode id;
			String connName;

			TYPE(List<LexerToken> src, ParseNode id, String connName) {
				super(src.get(id.from).begin, src.get(id.to - 1).end);
				this.src = src;
				this.id = id;
				this.connName = connName;
			}

			@Override
			void eval() {
				String schema = null;
				// Same owner rule as TABLE: three tokens mean owner.name, one token leaves the
				// owner null.
				if (id.from + 3 == id.to) {
					schema = src.get(id.from).content;
				}
				goToType(connName, src.get(id.to - 1).content, schema, this.schema);
			}
		}

		static class SCRIPT extends Action {
			String fileName;
			String connName;
			URL url;

			SCRIPT(String fileName, String connectionName, URL url, int from, int to) {
				super(from, to);
				this.fileName = fileName;
				this.connName = connectionName;
				this.url = url;

			}

			@Override
			void eval() {
				goToScript(connName, fileName, url);
			}
		}

		static class Url extends Action {
			URL url;

			Url(URL url, int from, int to) {
				super(from, to);
				this.url = url;
			}

			@Override
			void eval() {
				try {
					// Opens the link in the system browser through java.awt.Desktop; any failure
					// is logged and swallowed.
					Desktop.getDesktop().browse(new URI(url.toString()));
				} catch (Exception cnfe) {
					Log.error("Failed to go to URL, " + cnfe.getMessage());
				}
			}
		}

	} // abstract static class Action


	/**
	 * Static cache of the partial recognizer's rule indexes whose head is procedure_call or
	 * function_call; filled once on first use and shared by all instances.
	 */
	static int[] plsqlRules = null;

	/**
	 * Identifies the identifier at the specified offset and sets up the
	 * matching action (local definition, table, type, PL/SQL unit, member or
	 * script). The action stays null if nothing suitable is found.
	 * 
	 * @param offset
	 */
	protected void parseIdentifierAtOffset(int offset, ParseNode root, List<LexerToken> src,
			BasicEditorPane panel, PlSqlNode plSqlNode) {
		ParseNode id = null;
		// Cleared first so every early return leaves no stale action behind.
		m_action = null;

		// Domain: identifier [.identifier]
		LexerToken prev = null;
		// prev remembers the last "." seen so far in the scan, not necessarily one next to the
		// current token.
		String intro = " Preferences->Editor->Parser->Parser threshold = ";
		int tokenPos = -1;
		for (LexerToken t : src) {
			tokenPos++;
			if (".".equals(t.content)) {
				prev = t;
			}
			// A token matches when begin <= offset <= end; both ends are inclusive, so at a
			// boundary between two adjacent tokens the earlier one wins.
			if (t.begin > offset || offset > t.end) {
				continue;
			}
			// Oversized sources abort with a warning that suggests a rounded threshold: for 23456
			// tokens, (23456 + 10000) / 10000 is 3 in integer division, giving 30000.
			if (BackgroundParser.parseThreshold() < src.size()) {
				String m = Messages.getString("ExceededDefaultSize") + intro
						+ Math.round((src.size() + 10000) / 10000) * 10000;
				LOGGER.warning(m);
				return;
			}
			// @-script references are only recognised in short sources of fewer than 40 tokens.
			if (root.to < 40) {
				if (t.content.startsWith("@")) {

					String fileName = t.content.substring(1);

					if (fileName.startsWith("@")) {
						// handle @@ as well
						fileName = fileName.substring(1);
					}

					// Strips the first and last character of a quoted name, so @"my script.sql"
					// becomes my script.sql.
					if (fileName.length() > 0 && fileName.charAt(0) == '"') {
						// remove the "" from quoted filenames
						fileName = fileName.substring(1, fileName.length() - 1);
					}

					if (m_connName != null) {
						// The highlight starts two characters into the token; without a connection
						// no action is made, but the search still ends here.
						m_action = new Action.SCRIPT(fileName, m_connName, node_url, t.begin + 2, t.end);
					}
					return;
				}
			}
			if (t.type == Token.IDENTIFIER || t.type == Token.DQUOTED_STRING) {
				int prmPos = tokenPos;
				// When the last dot seen ends exactly where this identifier begins, and at least
				// two tokens precede it, the range is widened back to the qualifier: caret on
				// "ename" at token 2 of "emp.ename" gives prmPos 0.
				if ((prev != null) && (prev.end == t.begin) && (1 < tokenPos)) {
					prmPos = tokenPos - 2;
				}
				// Taken only when no dot token appears anywhere earlier in the source.
				if (prev == null) {
					// Handles cases where it is package.function not trapped by
					// parsing
					if (tokenPos + 1 < src.size() && ".".equals(src.get(tokenPos + 1).content)) {
						// we have a '.' after our identifier; check it's not part of a table identifier so we don't
						// break the table path
						ParseNode node_name = root.leafAtPos(prmPos).parent(); // leafAtPos works on token positions
						// Inside a table reference the range is stretched over the following dot
						// and name, so "hr" in "hr.emp" at token 3 gives id tokens 3 to 5.
						if (node_name != null && node_name.contains(IdentifiersDb.instance.table_reference)) {
							tokenPos += 2; // this "moves over" the leaf that is the DOT and the next identifier
						}
					}
				}
				// A detached node that only carries the token range [prmPos, tokenPos + 1) of the
				// identifier.
				id = new ParseNode(prmPos, tokenPos + 1, -1, -1, null);
				break;
			}
		}

		// The offset is not over an identifier or quoted name.
		if (id == null) {
			return;
		}

		// handle key words
		if (id.from + 1 == id.to && PLSQLStyles.isKeyword(src.get(id.from).content.toUpperCase())) {
			return;
		}

		// Static names: LOCAL, TABLE, PLSQL.
		ParseNode declared = getIdentifierDefinition(id.content(src), id.from, root, src);
		// A declaration that encloses the identifier itself and is a table reference means the
		// name is a table in a FROM-like clause, so the table is opened rather than the
		// declaration selected.
		if (declared != null && declared.from <= id.from && id.to <= declared.to
				&& (declared.contains(IdentifiersDb.instance.table_reference)
						|| declared.contains(IdentifiersDb.instance.aliased_dml_table_expression_clause))) {
			if (m_connName != null) {
				m_action = new Action.TABLE(src, id, m_connName);
			}
			return;
		} else if (declared != null) {
			// Any other declaration is selected in place; m_src and src are the same list for both
			// callers.
			m_action = new Action.LOCAL(src, declared, panel, m_src.get(id.from).begin, m_src.get(id.to - 1).end);
			return;
		}
		// try member lookup
		if (memberLookup(m_output, src, panel, plSqlNode, id)) {
			return;
		}

		// emb is the tree node enclosing the identifier's token range; statement_id becomes its
		// child with exactly that range, if one exists.
		ParseNode emb = root.parent(id.from, id.to);
		ParseNode statement_id = id;
		if (emb != null) {
			for (ParseNode pn : emb.children()) {
				if (pn.from == id.from && pn.to == id.to) {
					statement_id = pn;
				}
			}
		}
		// When the enclosing node is a call, the whole call node is passed, so PLSQL takes its
		// first tokens as package and procedure.
		if (emb != null && (emb.contains("procedure_call") || emb.contains("name_wo_function_call"))) {
			if (m_connName != null) {
				m_action = new Action.PLSQL(src, emb, m_connName, offset, panel);
			}
			return;
		}
		// embedding subexpression
		if (emb != null && (statement_id.contains("procedure_call") || statement_id.contains("expr")
				|| (statement_id.contains("unconstrained_type")))) {
			if (m_connName != null) {
				m_action = new Action.PLSQL(src, statement_id, m_connName, offset, panel);
			}
			return;
		}
		
		// Object type fields and declarations open the type instead of a PL/SQL unit.
		if (emb != null && (emb.contains("adt_field") || emb.contains("object_d"))) {
			if (m_connName != null) {
				m_action = new Action.TYPE(src, id, m_connName);
			}
			return;
		}
		// enclosing function
		ParseNode parent = null;
		if (emb != null) {
			// One level further up, an enclosing function node is treated as the called unit.
			parent = emb.parent();
			if (parent != null && parent.contains("function")) {
				if (m_connName != null) {
					m_action = new Action.PLSQL(src, parent, m_connName, offset, panel);
				}
				return;
			}
		}
		// partial parse to recognize procedure and function calls
		if (3 < src.size() && src.size() < 1000) {
			if (root.topLevel != null) {
				SqlEarley parser = SqlEarley.partialRecognizer();
				Matrix matrix = new Matrix(parser);
				parser.parse(src, matrix);
				if (plsqlRules == null) {
					int sym = IdentifiersDb.instance.procedure_call;
					int sym2 = parser.getSymbol("function_call");
					for (int r = 0; r < parser.rules.length; r++) {
						Parser.Tuple rule = parser.rules[r];
						if (rule.head == sym || rule.head == sym2) {
							plsqlRules = Array.insert(plsqlRules, r);
						}
					}
				}
				// The cell for the identifier's exact token range lists the rules that recognised
				// it; without a cell there is nothing to go on.
				Cell cell = matrix.get(id.from, id.to);
				if (cell == null) {
					return;
				}
				for (int r = 0; r < cell.size(); r++) {
					int rule = cell.getRule(r);
					// assume plsqlRules is sorted, see 'insert'
					if (plsqlRules[Array.indexOf(plsqlRules, rule)] == rule) {
						if (m_connName != null) {
							m_action = new Action.PLSQL(src, id, m_connName, offset, panel);
						}
						return;
					}
				}
			}
		}

		// fall back on a database lookup of the name
		String name = PopupDescribe.extractName(offset, src);

		if (m_connName == null) {
			return;
		}

		DBObject dbObject = DBObject.getDBObjectForName(name.toString(), m_connName);
		if (dbObject != null) {
			// TABLE and VIEW open the table; any type starting with PACKAGE (so PACKAGE BODY too),
			// PROCEDURE, TYPE, OPERATOR or FUNCTION opens the PL/SQL unit; any other type leaves
			// no action.
			if ("TABLE".equals(dbObject.getObjectType()) || "VIEW".equals(dbObject.getObjectType())) {
				m_action = new Action.TABLE(src, id, m_connName);
			} else if (dbObject.getObjectType().startsWith("PACKAGE") || "PROCEDURE".equals(dbObject.getObjectType())
					|| "TYPE".equals(dbObject.getObjectType()) || "OPERATOR".equals(dbObject.getObjectType())
					|| "FUNCTION".equals(dbObject.getObjectType())) {
				m_action = new Action.PLSQL(src, id, m_connName, offset, panel);
			}
		}
	}


	/**
	 * Identifies declaration of URL at specified offset.
	 * 
	 * @param offset
	 * @param sqlText
	 */
	protected void parseUrlAtOffset(int offset, String sqlText) {
		m_action = null;
		// Delimiters are returned as tokens too, so pos stays an exact character offset: after
		// each token it is that token's end.
		final StringTokenizer tokens = new StringTokenizer(sqlText, " \n\r\t", true);
		int pos = 0;
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			pos += token.length();
			// Tokens that end before the offset are skipped; in "see " followed by a 10-character
			// URL and offset 6, the URL token ends at pos 14 and gets range 4 to 14.
			if (pos < offset) {
				continue;
			}
			String text = token;
			String lower = text.toLowerCase();
			if (lower.startsWith("http://") || lower.startsWith("https://")) { //$NON-NLS-1$
				URL url;
				try {
					url = new URL(text);
					m_action = new Action.Url(url, pos - text.length(), pos);
				} catch (MalformedURLException e) {
					LOGGER.severe(e.toString());
				}
			}
			// Only the first token ending at or after the offset is examined; the loop stops there
			// whether or not it was a URL.
			if (offset <= pos) {
				break;
			}
		}
	}


	private boolean memberLookup(LazyNode output, List<LexerToken> src, BasicEditorPane panel, PlSqlNode plSqlNode,
			ParseNode id) {

		// Members come only from navigator nodes, so editor contexts without a node never match
		// here.
		if (plSqlNode == null) {
			return false;
		}
		URL url = plSqlNode.getURL();

		// package spec + body
		if (!plSqlNode.isBody()) {
			// The body URL is derived by appending " BODY" to the base type, so "PACKAGE" becomes
			// "PACKAGE BODY".
			String bodyBaseType = DBURLFormatHelper.getBaseType(url) + " BODY"; //$NON-NLS-1$
			URL bodyMethodUrl = DBURLFormatHelper.getURL(
					DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), "",
							DBURLFormatHelper.getSchema(url), bodyBaseType),
					DBURLFormatHelper.getName(url));
			PlSqlNode bodyNode = PlSqlNode.find(bodyMethodUrl);
			if (bodyNode != null) {
				if (findMember(output, src, panel, bodyNode, id)) {
					return true;
				}
			}
		}

		// For a spec the body is searched before the spec itself; for a body the body is searched
		// before the spec.
		if (findMember(output, src, panel, plSqlNode, id)) {
			return true;
		}

		if (plSqlNode.isBody()) {
			// package body: look in the spec as well
			String baseType = DBURLFormatHelper.getBaseType(url);
			URL methodUrl = DBURLFormatHelper.getURL(
					DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), "",
							DBURLFormatHelper.getSchema(url), baseType.substring(0, baseType.indexOf(' '))),
					DBURLFormatHelper.getName(url));
			PlSqlNode specNode = PlSqlNode.find(methodUrl);
			if (specNode != null && findMember(output, src, panel, specNode, id)) {
				return true;
			}
		}

		return false;
	}

	private boolean findMember(LazyNode output, List<LexerToken> src, BasicEditorPane panel, PlSqlNode plSqlNode,
			ParseNode id) {

		String name = id.content(src);
		Member member = null;

		// a single member with that name is taken as is
		List<Member> members = plSqlNode.getMembers(name);

		// With exactly one member the name decides; with none or several the call arguments are
		// matched against signatures, and none yields no match.
		if (members.size() != 1) {
			// got multiple methods
			// attempt to match paramaters
			int bracketCount = 0;
			// count is the token index; scanning begins right after id.from, so a token other than
			// "(" there, including the dot of a qualified range, ends the scan with an empty list.
			int count = -1;
			ArrayList<String> arglist = new ArrayList<String>();
			for (LexerToken t : src) {
				count++;
				if (count > id.from) {

					if ("(".equals(t.content)) {
						bracketCount++;
					} else if (")".equals(t.content)) {
						bracketCount--;
					}

					// The scan stops when the brackets balance again, so nested parentheses are
					// included; for f(1, 'a') the list becomes NUMBER, CHAR.
					if (bracketCount == 0) {
						break;
					}

					if (t.type != Token.OPERATION) {
						if (t.type == Token.DIGITS) {
							arglist.add("NUMBER");
						} else if (t.type == Token.QUOTED_STRING) {
							arglist.add("CHAR");
						} else {
							ParseNode idDef = getIdentifierDefinition(t.content, count, output, src);
							if (idDef != null) {
								// A declaration's second token is taken as its type, so "v
								// NUMBER;" adds NUMBER; identifiers whose declaration is not found
								// add nothing, which shortens the list.
								arglist.add(src.get(idDef.from + 1).content);
							}
						}
					}
				}
			}

			// The first member with the same argument count and all types matching wins.
			for (Member member1 : members) {
				List<ProcArg> signature = member1.getSignature();
				if (signature.size() == arglist.size()) {
					boolean allArgsMatched = true;
					for (int i = 0; i < signature.size(); i++) {
						ProcArg procArg = signature.get(i);
						String arg = arglist.get(i);
						if (!typesMatch(procArg.type, arg)) {
							allArgsMatched = false;
							break;
						}
					}
					if (allArgsMatched) {
						member = member1;
						break;
					}
				}

			}
		} else {
			member = members.get(0);
		}

		if (member != null) {
			m_action = new Action.MEMBER(member, panel, src.get(id.from).begin, src.get(id.to - 1).end);
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Matches by equal names ignoring case, a CHAR side contained in the other (CHAR matches
	 * VARCHAR2, with contains being case sensitive), or INTEGER against NUMBER in either order.
	 */
	private boolean typesMatch(String procArgType, String argType) {
		if (procArgType.equalsIgnoreCase(argType)) {
			return true;
		} else if ("CHAR".equalsIgnoreCase(procArgType)) {
			return argType.contains(procArgType);
		} else if ("CHAR".equalsIgnoreCase(argType)) {
			return procArgType.contains(argType);
		} else if ("INTEGER".equalsIgnoreCase(argType)) {
			return procArgType.equalsIgnoreCase("NUMBER");
		} else if ("INTEGER".equalsIgnoreCase(procArgType)) {
			return argType.equalsIgnoreCase("NUMBER");
		}
		return false;
	}

	/**
	 * Performs the naive activity: opens object presentation in explorer.
	 * 
	 * @param connName
	 *            required
	 * @param tablename
	 *            required
	 */
	private static void goToTable(final String connName, String tablename, String schema, String schemaPrm) {
		if (connName == null) {
			return;
		}
		// A connection reported by checkLock makes the method return without any message.
		if (Connections.getInstance().checkLock(connName)) {
			return;
		}
		DictionaryQuery query = new DictionaryQuery(connName, schemaPrm);
		if (schema == null) {
			// An unqualified name is searched with an empty owner list; a qualified one is
			// restricted to its owner.
			query.prepareAllObjects(tablename, new String[] { "TABLE", "VIEW", "SYNONYM" }, new String[] {});
		} else {
			query.prepareAllObjects(tablename, new String[] { "TABLE", "VIEW", "SYNONYM" }, new String[] { schema });
		}
		ArrayList<Item> items = query.fetch(null);
		if (items.size() == 0) {
			MessageDialog.information(Ide.getMainWindow(),
					MessageFormat.format(Messages.getString("ObjectDoesntExist"), "Table", tablename), //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("DefinitionNotFound"), //$NON-NLS-1$
					null);
		} else {
			// Only the first match is opened.
			items.get(0).goTo(query.getConnectionName());
		}
	}

	/**
	 * Opens the PL/SQL unit in explorer.
	 * 
	 * @param connName
	 *            required
	 * @param packageName
	 *            may be null
	 * @param procedureName
	 *            required
	 * @param tokens
	 * @param schemaPrm
	 */
	private static void goToPlSql(final String connName, String packageName, String procedureName,
			List<LexerToken> tokens, String schemaPrm) {
		if (connName == null) {
			return;
		}
		if (Connections.getInstance().checkLock(connName)) {
			return;
		}

		DictionaryQuery query = new DictionaryQuery(connName, schemaPrm);
		// Quoted names keep their case and unquoted ones are uppercased, so my_proc is searched as
		// MY_PROC.
		if (procedureName.charAt(0) != '\"') {
			// db object names are uppercase unless quoted
			procedureName = procedureName.toUpperCase();
		}
		if (packageName == null) {
			query.prepareAllObjects(procedureName, "FUNCTION");
			query.prepareAllObjects(procedureName, "PROCEDURE");
			query.prepareAllObjects(procedureName, "TYPE");
			query.prepareAllObjects(procedureName, "OPERATOR");
			// Inside a package body the name is looked up in that package's source; otherwise a
			// package of that name is searched.
			String pkgName = getPkgName(tokens);
			if (pkgName != null) {
				query.prepareAllSource(schemaPrm, pkgName, procedureName);
			} else {
				query.prepareAllObjects(procedureName, "PACKAGE");
			}

		} else {
			query.prepareProcedure(packageName, procedureName);
		}

		ArrayList<Item> items = query.fetch(null);
		if (items.size() == 0) {
			MessageDialog.information(Ide.getMainWindow(),
					MessageFormat.format(Messages.getString("ObjectDoesntExist"), "PL/SQL unit", procedureName), //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("DefinitionNotFound"), //$NON-NLS-1$
					null);
		} else {
			Item item_ = items.get(0);
			// prefer an item without a line
			for (Item item : items) {
				if (item.line < 0) {
					item_ = item;
					break;
				}
			}
			item_.goTo(query.getConnectionName());
		}
	}

	/**
	 * Performs the naive activity: opens object presentation in explorer.
	 * 
	 * @param connName
	 *            required
	 * @param name
	 *            required
	 */
	private static void goToType(final String connName, String name, String owner, String schema) {
		if (connName == null) {
			return;
		}
		if (Connections.getInstance().checkLock(connName)) {
			return;
		}
		DictionaryQuery query = new DictionaryQuery(connName, schema);
		query.prepareObject(name, "TYPE", owner);
		ArrayList<Item> items = query.fetch(null);
		if (items.size() == 0) {
			MessageDialog.information(Ide.getMainWindow(),
					MessageFormat.format(Messages.getString("ObjectDoesntExist"), "Type", name), //$NON-NLS-1$ //$NON-NLS-2$
					Messages.getString("DefinitionNotFound"), //$NON-NLS-1$
					null);
		} else {
			items.get(0).goTo(query.getConnectionName());
		}
	}

	private static void goToScript(final String connName, String fileName, URL url) {
		if (connName == null) {
			return;
		}
		if (Connections.getInstance().checkLock(connName)) {
			return;
		}
		String sp = File.separator;
		// The first "@" is removed and the name trimmed.
		String filePath = fileName.replaceFirst("@", "").trim();
		// A leading "?" is replaced by the Oracle home, empty if unknown: "?/rdbms/x.sql" becomes
		// the home followed by "/rdbms/x.sql".
		if (fileName.startsWith("?")) {
			String oh = TNSHelper.getOracleHome();
			filePath = ((oh == null) ? "" : oh) + fileName.substring(1);
		} else if (!(fileName.startsWith(File.separator) || fileName.contains(":"))) {
			String fdir = DBConfig.getInstance().getScriptDirectory().getFile();

			filePath = fdir + (fdir.endsWith(sp) ? "" : sp) + fileName;
		}
		File file = new File(filePath);
		// If that file is missing, the name is tried against the directory of the current
		// document, i.e. its URL path up to the last '/'.
		if (!file.exists() && url != null) {
			// try relative to the directory of the current document
			String path = url.getPath();
			String dir = path.substring(0, path.lastIndexOf('/'));
			file = new File(dir + (dir.endsWith(sp) ? "" : sp) + fileName);
		}

		if (file.exists() && file.canRead()) {
			URL url_ = null;
			try {
				url_ = file.toURI().toURL();
				// The script opens in a new SQL editor bound to the same connection.
				RaptorDBAddin.getSqlOpener().openNewEditor(url_, connName);
			} catch (MalformedURLException e) {
				System.err.println("goToScript() MalformedURLException: " + fileName);
			}
		} else {
			MessageDialog.information(Ide.getMainWindow(), "File does not exist or cannot be located. ", "File Not Found",
					"f1_ctrlclick_file_html"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Attempt to get package name from source as could be a package funcition
	 * if in the format : create package body
	 * 
	 * @param tokens
	 * @return package name
	 */
	private static String getPkgName(List<LexerToken> tokens) {
		String ret = null;
		int pkg = 0;
		int body = 0;
		int i = -1;
		for (LexerToken p : tokens) {
			i++;
			// Only the first 11 tokens (indexes 0 to 10) are examined.
			if (i > 10) {
				break;
			}
			if (body != 0) {
				// body is still the flag from the previous token, so the token after "PACKAGE
				// BODY" is taken: in "CREATE PACKAGE BODY pkg" it yields pkg; null if no such pair
				// occurs.
				ret = p.content;
			}
			if (pkg != 0 && "BODY".equalsIgnoreCase(p.content)) {
				body = 1;
			} else {
				body = 0;
			}
			if ("PACKAGE".equalsIgnoreCase(p.content)) {
				pkg = 1;
			} else {
				pkg = 0;
			}
		}
		return ret;
	}

	public ParseNode getIdentifierDefinition(String name, int offset, ParseNode stmt, List<LexerToken> src) {
		IdentifiersDb db = null;
		Map<ParseNode, Pair<Integer, Integer>> identifiersDefs = null;

		// Lazy output is searched only around offset to offset + 1; a full tree is scanned
		// entirely through the shared IdentifiersDb instance.
		if (stmt instanceof LazyNode) {
			identifiersDefs = IdentifiersDb.collectIdentifiers(offset, offset + 1, (LazyNode) stmt);
		} else {
			db = IdentifiersDb.instance;
			identifiersDefs = db.collectIdentifiers(stmt);
		}

		// Returns the declaring node for the name as seen from the offset, or null.
		return IdentifiersDb.getIdentifierDefinition(name, offset, src, identifiersDefs);
	}

	/**
	 * Null when built by the no-argument constructor, in which case getIdentifierAtOffset always
	 * returns null.
	 */
	private Context ctx;
	/**
	 * URL of the current document; SCRIPT uses it to resolve script names relative to the
	 * document.
	 */
	private URL node_url;

	/** Creates a plugin without a context. */
	public IdentifierDefinitionLookup() {
		this(null);
	}

	/**
	 * Creates a plugin.
	 * 
	 * @param context
	 *            May be null.
	 */
	public IdentifierDefinitionLookup(Context context) {
		this.ctx = context;
	}

	/**
	 * Computes identifier offset at given position.
	 * 
	 * @param offset
	 *            Offset in string of current editor.
	 * @return NULL if definition not found.
	 */
	protected NumberRange getIdentifierAtOffset(int offset) {

		if (ctx == null) {
			return null;
		}

		Node node = ctx.getNode();
		View view = ctx.getView();

		// Loads the same snapshot as handleEvent, resolving the connection inline; the DbEditor
		// branch uses only the editor's own connection name.
		if (node instanceof PlSqlNode) {

			m_pane = ((BasicEditorPaneContainer) view).getFocusedEditorPane();
			node_url = ((PlSqlNode) node).getURL();
			m_schema = (String) ((PlSqlNode) node).getProperty("SCHEMA");
			if (((PlSqlNode) node).getConnectionName() != null) {
				m_connName = ((PlSqlNode) node).getConnectionName();
			} else {
				m_connName = DBURLFormatHelper.getConnectionName(((PlSqlNode) node).getURL());
			}
			m_src = ((PlSqlNode) node).getParser().src;
			m_root = ((PlSqlNode) node).getParser().root;
			m_output = ((PlSqlNode) node).getParser().output;
			m_text = ((PlSqlNode) node).getParser().text;
			return finishIdSelection(offset, (PlSqlNode) node);

		} else if ((view instanceof BasicEditorPaneContainer) && (view instanceof EquippedWithParser)
				&& (view instanceof DbEditor)) {
			m_pane = ((BasicEditorPaneContainer) view).getFocusedEditorPane();
			node_url = node.getURL();
			m_connName = ((DbEditor) view).getConnectionName();
			BackgroundParser parser = ((EquippedWithParser) view).getParser();
			m_src = parser.src;
			m_root = parser.root;
			m_output = parser.output;
			m_text = parser.text;
			return finishIdSelection(offset, null); // Not PlsqlNode
		}
		return null;
	}

	private NumberRange finishIdSelection(int offset, PlSqlNode plSqlNode) {
		parseIdentifierAtOffset(offset, m_root, m_src, m_pane, plSqlNode);
		// After parsing identifier, also look for URL link
		if ((m_action == null) || (m_action instanceof Action.Url)) {
			parseUrlAtOffset(offset, m_text);
		}
		if (m_action != null) {
			return new NumberRange(m_action.from, m_action.to); // highlighted
																// range
		}
		m_action = null;
		return null;
	}

	/**
	 * Evaluates the action.
	 * 
	 * @param pos
	 *            <i>Unused.</i> Offset in string of current editor.
	 */
	@Override
	protected void performDeclarationClick(Point pos) {
		// Evaluates whatever the preceding hover left in m_action; pos is not used.
		if (m_action != null) {
			m_action.schema = m_schema;
			m_action.eval();
		}

	}

	/**
	 * Opens the object with specified URL and jumps to the specified position
	 * in it.
	 * 
	 * @param url
	 * @return false if canceled
	 */
	public static boolean goTo(URL url, boolean isPackageElement) {
		return goTo(url, isPackageElement, null);
	}

	private static boolean goTo(URL url, boolean isPackageElement, String identifierName) {
		if (url == null) {
			return false;
		}

		String define = null;

		if (isPackageElement) {
			define = DBURLFormatHelper.getCatalog(url);
			// The catalog part of the URL is decoded by Service.from2chars; a null result takes
			// the plain branch below.
			define = Service.from2chars(define);
		}

		if (define != null) {
			int idx = define.indexOf(',');
			// The text before the first comma is parsed as an int and split by Service.X and
			// Service.Y into the two position values passed to the opener.
			int cmd = Integer.parseInt(define.substring(0, idx));
			int xx = Service.X(cmd);
			int yy = Service.Y(cmd);
			// The URL is rebuilt from connection, schema, base type and name without its catalog
			// part.
			URL procUrl = DBURLFormatHelper.getURL(
					DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), "",
							DBURLFormatHelper.getSchema(url), DBURLFormatHelper.getBaseType(url)),
					DBURLFormatHelper.getName(url));
			return viewerOpener.waitOnOpen(procUrl, xx, yy);
		} else {

			String packageMethodName = DBURLFormatHelper.getName(url);
			// The public overload passes a null identifierName.
			boolean r = viewerOpener.waitOnOpen(url, identifierName);

			// Fall back on the part of the name before the first '.'
			if (!r && ModelUtil.hasLength(packageMethodName) && packageMethodName.indexOf('.') >= 0) {
				String packageName = packageMethodName.substring(0, packageMethodName.indexOf('.'));
				URL packageUrl = DBURLFormatHelper.getURL(
						DBURLFormatHelper.getURL("sqldev.nav", DBURLFormatHelper.getConnectionName(url), "",
								DBURLFormatHelper.getSchema(url), DBURLFormatHelper.getBaseType(url)),
						packageName);
				return viewerOpener.waitOnOpen(packageUrl, identifierName);
			}
			return r;
		}
	}

	/**
	 * Must be registered through registerViewerOpener before goTo is called with a non-null URL,
	 * since goTo dereferences it.
	 */
	private static ViewerOpener viewerOpener;

	public static void registerViewerOpener(ViewerOpener opener) {
		viewerOpener = opener;
	}

	
	long highlightTimestamp = System.currentTimeMillis();

	/**
	 * Add highlight at current offset if cursor is over identifier. Use thread
	 * to save on time to produce the highlight.
	 */
	protected void updateHighlight(Point pos, final int hintType) {

		// remember when the latest highlight was requested
		highlightTimestamp = System.currentTimeMillis();

		// make the getHighlightLayer method available 
		HighlightLayer previous_layer = null;
		try {
			// The highlight layer getter is declared on AbstractClickPlugin and reached by
			// reflection; if that fails the stack trace is printed and no highlight is drawn.
			Method m = AbstractClickPlugin.class.getDeclaredMethod("getHighlightLayer");
			m.setAccessible(true);
			previous_layer = (HighlightLayer) m.invoke(this);			
		} catch (Exception e) {			
			e.printStackTrace();
			return;
		}
		final HighlightLayer layer = previous_layer; // final copy for use in the worker
		// A null point only clears existing highlights.
		if (pos == null) {
			if (layer != null) {
				layer.removeAllHighlights();
			}
			return;
		}

		final int offset = getEditorPane().viewToModel(pos);

		// Remove previous highlights
		if (layer != null) {
			// Old highlights are removed at once on the calling thread, before the new region is
			// computed.
			layer.removeAllHighlights();
			@SuppressWarnings("rawtypes")
			SwingWorker worker = new SwingWorker() {

				NumberRange offsets = null;
				HighlightStyle style = null;

				@Override
				public Object doInBackground() {

					// A hintType of -1, or no style for it, means no region is computed.
					if (hintType != -1) {
						// Get highlighting location and color
						style = getHighlightStyleFor(hintType);
						// Add new highlight
						if (style != null) {
							offsets = getRegionFor(offset, hintType);
						}
					}
					return null;
				}

				@Override
				public void done() {

					// done runs on the Swing event thread; the highlight is added only when both a
					// style and a region were found, while the hint is updated in every case.
					if ((offsets != null) && (style != null)) {
						layer.addHighlight(style, offsets.start, offsets.end);
					}

					// Update mouse cursor and status box
					updateHint(hintType);
				}
			};
			worker.execute();
		}

	}

}
