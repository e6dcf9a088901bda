/*
 * Extracts a run of PL/SQL statements into a new procedure and replaces the run with a call to it,
 * either in the IDE through runProgram or on plain text through extract. The selected text is
 * parsed on its own as fragment, while src and output hold the enclosing code, with offset
 * locating the fragment's first token inside src. extractParameters and processPlsqlBlock sort the
 * fragment's identifiers and bind variables into parameters, which become the procedure's
 * arguments, and local_vars, which become its declarations. The caller then assembles the header,
 * the body and the call text. Depending on isBody and isLocal, the procedure is either inserted
 * into the source or run as CREATE on the database after the user confirms.
 */
package oracle.dbtools.raptor.refactor;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JScrollPane;
import javax.swing.text.BadLocationException;

import oracle.dbtools.arbori.Replacements;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.IdentifiersDb;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.parser.plsql.ProcArg;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.StackParser;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.model.Node;
import oracle.ide.view.View;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

/**
 * Procedure extractor: moves a selected sequence of PL/SQL statements into a new
 * procedure and replaces the selection with a call to that procedure.
 */
public class ProcedureExtractor extends UndoableRefactoring {

	/**
	 * Name of the generated procedure. It is set by extract or by runProgram's argument; when
	 * runProgram gets null, the extractor is handed to NameProcedurePanel.askForName.
	 */
	String name;
	// type of insertion
	boolean isLocal = false;
	// type of call
	boolean namedArguments = false;
	// prefix to add to variable names
	final String prefix = "p_";
	// fragment to extract
	String selection = null;
	// parsed <code>selection</code>
	List<LexerToken> fragment;
	// matrix for fragment
	@SuppressWarnings("unused")
	Matrix matrix;
	// root node of <code>fragment</code>
	ParseNode selRoot;
	// database connection to be used to extend PL/SQL object
	Connection conn = null;
	// The name of the connection to be used for library searches
	String connName = null;
	// whether we edit body or specification of PACKAGE/OBJECT TYPE
	boolean isBody = false;
	// token index of the fragment start within <code>src</code>
	int offset;
	// start offset of selection in <code>p.text</code>
	int start;
	// end offset of selection in <code>p.text</code>
	int end;

	/**
	 * Builds an extractor for a token list outside the IDE and decides isBody by looking for the
	 * keyword BODY among the leading tokens.
	 */
	public ProcedureExtractor(String label, List<LexerToken> src, ParseNode output) {
		super(label, src, output);
		int n = 0;
		for (LexerToken tok : src) {
			// At most 101 tokens are examined (indices 0 to 100); the keyword must appear in the
			// object's heading to count.
			if (n++ > 100)
				break;
			if ("BODY".equalsIgnoreCase(tok.content)) {
				isBody = true;
				break;
			}
		}
		// Whatever tree the caller passed is replaced by a StackParser parse of the same tokens.
		super.output = StackParser.getInstance().parse(src);
	}

	/**
	 * Takes the body/specification flag and the connection name from a PL/SQL navigator node, or,
	 * for a database editor view, from its parser's tokens and connection.
	 */
	public ProcedureExtractor(Context context) {
		super(context);
		// Without a context (extract() of a text, as the APEX refactoring does) there is no node
		// or view, as in the superclass.
		Node n = context == null ? null : context.getNode();
		View v = context == null ? null : context.getView();
		if (n instanceof PlSqlNode) {
			isBody = ((PlSqlNode) n).isBody();
			connName = ((PlSqlNode) n).getConnectionName();
		} else if (v instanceof BasicEditorPaneContainer && v instanceof EquippedWithParser && v instanceof DbEditor) {
			src = ((EquippedWithParser) v).getParser().src;
			int n1 = 0;
			for (LexerToken tok : src) {
				if (n1++ > 100)
					break;
				if ("BODY".equalsIgnoreCase(tok.content)) {
					isBody = true;
					break;
				}
			}
			connName = ((DbEditor) v).getConnectionName();
		}
		// Lookup failures are swallowed, so conn stays null when the name is null or unknown;
		// later code treats a null conn as having no database to store into.
		try {
			conn = Connections.getInstance().getConnection(connName);
		} catch (DBException e) {
		} catch (NullPointerException e) {
		}
	}

	/**
	 * Result holder for extract: the input it worked on, the package prefix for the call, the
	 * generated header and body, and the rewritten input in call.
	 */
	public static class Pieces {
		public Pieces() {
		}

		public String pkg_name;
		public String input;
		public String header;
		public String body;
		public String call;
	}

	/**
	 * Text-only extraction: the whole input is the selection and also the enclosing source, and
	 * the procedure is returned as pieces rather than inserted. Throws RefactorException when the
	 * input is not a statement sequence or assembly fails.
	 */
	public Pieces extract(String input, String name, String pkg_name, String connName) throws RefactorException {
		Pieces result = new Pieces();
		this.connName = connName;
		try {
			conn = Connections.getInstance().getConnection(this.connName);
		} catch (DBException e) {
		} catch (NullPointerException e) {
		}
		selection = input;
		start = 0;
		end = selection.length();
		offset = 0;
		// Text mode always produces a local procedure and a call with named arguments, so nothing
		// is sent to the database.
		isLocal = true;
		namedArguments = true;
		if (!parse(selection)) {
			throw new RefactorException(name);
		}
		// With src equal to fragment and offset zero, identifiers are looked up within the input
		// alone, so anything declared outside it is not found and is not made a parameter.
		src = fragment;
		output = StackParser.getInstance().parse(src);
		// Blanks are removed so a name such as "my proc" becomes the single identifier "myproc".
		this.name = name.replace(" ", "");
		result.input = input;
		result.pkg_name = pkg_name;
		if (!finishExtract(result, null)) {
			throw new RefactorException(name);
		}
		return result;
	}

	/**
	 * Grammar symbol ids, resolved once, that extractParameters uses to classify the context of
	 * each identifier use.
	 */
	static final SqlEarley earley = SqlEarley.getInstance();
	static int procedure_call = earley.getSymbol("procedure_call");
	static int expr = earley.getSymbol("expr");
	/**
	 * Keys are variable or bind names and values are mode plus type, e.g. "IN OUT NUMBER". Being
	 * TreeMaps, both maps give the generated declarations in natural String order.
	 */
	private Map<String, String> parameters;
	private Map<String, String> local_vars;
	/**
	 * Token spans of declarations to comment out, each packed by Service.pair and unpacked by
	 * Service.X and Service.Y.
	 */
	private List<Integer> defs2comment;

	/*
	 * Fills <code>parameters</code> and <code>local_vars</code>, and collects in
	 * <code>defs2comment</code> the definitions to be commented out.
	 */
	private void extractParameters() {
		if (selRoot instanceof LazyNode) {
			throw new RuntimeException("VT: selRoot instanceof LazyNode");
		}
		// Definitions are gathered twice: inside the fragment tree, and in the enclosing tree
		// around the fragment's first token.
		Map<ParseNode, Pair<Integer, Integer>> fragment_defs = IdentifiersDb.instance.collectIdentifiers(selRoot);
		Map<ParseNode, Pair<Integer, Integer>> output_defs = IdentifiersDb.collectIdentifiers(offset, offset + 1, output);
		parameters = new TreeMap<>();
		local_vars = new TreeMap<>();
		defs2comment = new LinkedList<>();
		int n = -1;
		for (LexerToken t : fragment) {
			++n;
			if (t.type != Token.IDENTIFIER) {
				continue;
			}
			// skip identifiers whose definitions are in fragment
			ParseNode id = new ParseNode(n, n + 1, -1, -1, SqlEarley.getInstance());
			// An identifier declared inside the fragment moves with it, so it needs neither a
			// parameter nor a local declaration.
			ParseNode def = IdentifiersDb.getIdentifierDefinition(id.content(fragment), id.from, fragment, fragment_defs);
			if (def != null) {
				continue;
			}
			// The same token, shifted by offset, is resolved against the enclosing source.
			// Identifiers with no definition there are ignored.
			id = new ParseNode(n + offset, n + offset + 1, -1, -1, SqlEarley.getInstance());
			def = IdentifiersDb.getIdentifierDefinition(id.content(src), id.from, src, output_defs);
			if (def != null) {
				Pair<Integer, Integer> out = output_defs.get(def);
				// The variable needs to be a parameter when its name appears in the rest of its
				// scope outside the fragment. out.second() is taken as the scope's end token.
				boolean defined_outside_fragment = isUsedOutsideFragment(t.content, def.to, out.second(), offset, offset + fragment.size());
				if (!defined_outside_fragment) {
					LazyNode pnode = output.shallowLeaf(def.from, def.to);
					// A definition whose shallow leaf starts with an opening parenthesis is also
					// treated as needing a parameter.
					if (pnode != null && "(".equals(pnode.startToken)) {
						defined_outside_fragment = true;
					}
				}
				String varname = def.content(src);
				String typestr = null;
				// The declared type is the first descendant of the declaration node that is an
				// object declaration right-hand side or an unconstrained type.
				ParseNode def1 = output.parent(def.from, def.from + 1);
				for (ParseNode c : def1.descendants()) {
					if (!c.contains(IdentifiersDb.instance.object_d_rhs) && !c.contains(IdentifiersDb.instance.unconstrained_type_wo_datetime) && !c.contains(IdentifiersDb.instance.unconstrained_type)) {
						continue;
					}
					typestr = c.content(src);
					if (!defined_outside_fragment) {
						// A variable used only inside the fragment loses its original declaration,
						// which is commented out from the name to the end of its type.
						defs2comment.add(Service.pair(def.from, c.to));
					} else {
						// Parameter types cannot carry a size or default, so "VARCHAR2(30)"
						// becomes "VARCHAR2" and "NUMBER := 0" becomes "NUMBER ".
						if (typestr.indexOf('(') > 0) {
							typestr = typestr.substring(0, typestr.indexOf('('));
						} else if (typestr.indexOf(":=") > 0) {
							typestr = typestr.substring(0, typestr.indexOf(":="));
						}
					}
					break;
				}
				if (defined_outside_fragment) {
					boolean is_call = false;
					boolean in_expr = false;
					// Modes are chosen from the fragment-relative position n: use as an argument
					// of a procedure call means the value may be written, while use only inside an
					// expression means it is read.
					for (ParseNode e : selRoot.ancestors(n)) {
						if (e.contains(procedure_call)) {
							is_call = true;
						} else if (e.contains(expr)) {
							in_expr = true;
						}
					}
					// Once a name is recorded as IN OUT, later uses cannot weaken it to IN. A
					// read-only entry, however, is overwritten when a later use needs IN OUT.
					String typstr0 = parameters.get(varname);
					if (typstr0 != null && typstr0.startsWith("IN OUT")) {
						continue;
					}
					// For x of type NUMBER read in "y := x + 1" this gives "IN  NUMBER", and as an
					// argument of "p(x)" it gives "IN OUT NUMBER".
					parameters.put(varname, "IN " + ((!is_call && in_expr) ? " " : "OUT ") + typestr);
				} else {
					local_vars.put(varname, " " + typestr);
				}
			}
		}
	}

	/**
	 * Handles bindings for fragment given by the collected above lists.
	 *
	 * @return fixed selection if fragment is a PL/SQL block. Otherwise returns <code>selection</code>.
	 */
	private String processPlsqlBlock() {
		// Returns the text to put between the new procedure's begin and end, with bind variables
		// renamed to prefixed parameters and an enclosing block's wrapper removed.
		if (!selRoot.contains(earley.sql_statements)) {
			return selection;
		}
		Map<ParseNode, Pair<Integer, Integer>> fragment_defs = IdentifiersDb.instance.collectIdentifiers(selRoot, true);
		List<ProcArg> proc_args = ProcArg.collectViaDbQuery(selRoot, fragment, connName);

		// Each declaration nested in at most one block or loop, and not a loop's iteration
		// variable, is copied with its full declaration text as the key of local_vars and an empty
		// type.
		for (ParseNode n : fragment_defs.keySet()) {
			List<ParseNode> anc = selRoot.ancestors(n.from);
			int nn = 0;
			for (ParseNode a : anc) {
				if (a.contains(IdentifiersDb.instance.block_stmt) || a.contains(IdentifiersDb.instance.loop_stmt)) {
					++nn;
				}
			}
			if (nn > 1)
				continue;
			ParseNode m = selRoot.parent(n.from, n.from + 1);
			ParseNode par = selRoot.parent(m.from, m.from + 1);
			if (par.contains(IdentifiersDb.instance.iteration_scheme)) {
				continue;
			}
			// The copied text runs from the declaration's first token up to the start of the token
			// after it, which excludes the trailing semicolon.
			String type = selection.substring(fragment.get(par.from).begin, fragment.get(par.to).begin);
			local_vars.put(type, "");
		}
		// Replace :bindname by `p_' prefixed variables.
		Set<Integer> begins = new TreeSet<Integer>();
		for (ParseNode n : selRoot.descendants()) {
			if (n.contains(IdentifiersDb.instance.bind_var)) {
				String type = IdentifiersDb.guessType(n, fragment, selRoot, fragment_defs, proc_args);
				String bindname = n.content(fragment);
				String type0 = this.parameters.get(bindname);
				if (type0 != null) {
					type = type0;
				}
				if (type == null) {
					if (bindname.contains("name") || bindname.contains("NAME")) {
						type = "VARCHAR2";
					} else if (bindname.endsWith("_id") || bindname.endsWith("_ID")) {
						type = "NUMBER";
					} else {
						type = "VARCHAR2/*?*/";
					}
				}
				// Types taken from parameters already start with "IN ", so they are left as they
				// are; guessed types become read-only parameters.
				if (!type.startsWith("IN ")) {
					this.parameters.put(bindname, "IN " + type);
				}
				begins.add(fragment.get(n.from).begin);
			}
		}
		Integer[] offs = begins.toArray(new Integer[0]);
		// Each leading ':' is replaced by the two-character prefix, so every replacement lengthens
		// the text by one. Working from the last offset to the first keeps the earlier offsets
		// valid, e.g. ":a+:b" becomes "p_a+p_b".
		for (int i = offs.length - 1; i >= 0; --i) {
			this.selection = this.selection.substring(0, offs[i]) + prefix + this.selection.substring(offs[i] + 1);
		}
		// L counts the renamed binds and is added to the end offset below, which was measured
		// before the renaming.
		int L = offs.length;
		ParseNode seq_of_stmt = null;
		if (selRoot.contains(IdentifiersDb.instance.block_stmt)) {
			for (ParseNode c : selRoot.children()) {
				if (c.contains(IdentifiersDb.instance.seq_of_stmts)) {
					seq_of_stmt = c;
					break;
				}
			}
		}
		if (seq_of_stmt == null) {
			return selection;
		}
		// For a whole anonymous block only the statement sequence is kept, because the new
		// procedure supplies its own declaration section and begin/end.
		return selection.substring(fragment.get(seq_of_stmt.from).begin, fragment.get(seq_of_stmt.to).begin + L);
	}

	/**
	 * Reports whether any identifier token in [from, to) of src, outside the fragment range
	 * [start, end), matches the name case-insensitively.
	 */
	private boolean isUsedOutsideFragment(String typeOrVarName, int from, int to, int start, int end) {
		int k = -1;
		for (LexerToken t : src) {
			k++;
			if (k >= from && to > k && !(start <= k && k < end)) {
				if (t.type == Token.IDENTIFIER && t.content.equalsIgnoreCase(typeOrVarName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Assembles and applies the extraction. Exactly one of result (text mode) or p (editor mode)
	 * must be given. Returns false when any step throws, and true both on success and when the
	 * user declines the CREATE dialog.
	 */
	private boolean finishExtract(Pieces result, BasicEditorPane p) {
		assert (result == null && p != null) || (result != null && p == null);
		extractParameters();
		String call = null;
		String plsql_block = processPlsqlBlock();

		StringBuffer paramList = new StringBuffer();
		StringBuffer parmCallList = new StringBuffer();
		int pnum = -1;
		for (String x : parameters.keySet()) {
			++pnum;
			String name = x;
			// A bind key such as ":x" is declared as "p_x", matching the renaming done in
			// processPlsqlBlock.
			if (x.charAt(0) == ':') {
				name = prefix + x.substring(1);
			}
			// With named arguments a bind is passed as "p_x=>:x" and a variable as "v=>v".
			// Otherwise the call passes the name as it stands.
			paramList.append((pnum > 0 ? "," : "(") + name + " " + parameters.get(x));
			String call_name;
			if (namedArguments) {
				call_name = name + "=>" + x;
			} else {
				call_name = x;
			}
			parmCallList.append((pnum > 0 ? "," : "(") + call_name);
			// With three or more parameters, both lists break the line after every entry.
			if (parameters.size() > 2) {
				parmCallList.append("\n   ");
				paramList.append("\n   ");
			}
		}
		// A procedure without parameters gets no parentheses at all, in either the header or the
		// call.
		if (parmCallList.length() > 0) {
			paramList.append(')');
			parmCallList.append(')');
		}
		try {
			// Declarations of variables that became locals are commented out in place. Because the
			// replacement keeps the text length, start, end and the insertion point stay valid.
			for (Integer defsOff : defs2comment) {
				int begin = src.get(Service.X(defsOff)).begin;
				int end = src.get(Service.Y(defsOff)).begin + 1;
				// Spans shorter than four characters cannot hold both markers, so they are left as
				// they are.
				if (end < begin + 4) {
					continue;
				}
				String text0 = null;
				if (p != null) {
					p.setSelectionStart(begin);
					p.setSelectionEnd(end);
					text0 = p.getSelectedText();
				} else {
					text0 = result.input.substring(begin, end);
				}
				// markers overwrite the first and last two characters, keeping the length
				replaceInterval(result, p, begin, end, "/*" + text0.substring(2, text0.length() - 2) + "*/");
			}
			StringBuffer tmp_head = new StringBuffer();
			StringBuffer tmp_body = new StringBuffer();
			tmp_head.append("procedure " + name + paramList.toString());
			tmp_body.append(" as\n");
			for (String x : local_vars.keySet()) {
				String type = x;
				if (!"".equals(local_vars.get(x)))
					type += " " + local_vars.get(x);
				// When a copied declaration has an initializer, the first ':' after ":=" becomes
				// the prefix, e.g. "v NUMBER := :x" becomes "v NUMBER := p_x", to match the
				// renamed bind parameter.
				if (type.contains(":=")) {
					int pos = type.indexOf(":", type.indexOf(":=") + 1);
					if (pos > 0) {
						type = type.substring(0, pos) + prefix + type.substring(pos + 1);
					}
				}
				tmp_body.append("    " + type + ";\n");
			}
			tmp_body.append("begin\n" + plsql_block + "\nend;\n");
			// Call expansion
			String indent = indent(start, p);
			{
				// The call takes the leading whitespace of the line where the selection starts,
				// which is empty in text mode.
				call = indent + name + parmCallList.toString() + ";\n";
			}
			String t = "";
			if (result != null) {
				if (result.pkg_name != null) {
					t = result.pkg_name + ".";
				}
			}
			// In text mode, or when the selection is the whole source, the call is wrapped in
			// begin/end so it stands as an anonymous block. In text mode the package name, if any,
			// qualifies it.
			if (result != null || src.size() == fragment.size()) {
				call = "begin\n" + t + call + "end;\n";
			}
			// A standalone procedure outside a package body goes to the database as CREATE instead
			// of being inserted into the source.
			if (!isBody && !isLocal) {
				// execute CREATE PROCEDURE
				if (!storeProcDefinition(conn, tmp_head.toString() + tmp_body.toString())) {
					return true;
				}
			}
			// The call replacement comes before the insertion of the procedure text, which lands
			// at a point before the selection and would otherwise shift start and end.
			int insertion_point = calculateInsertPosition();
			replaceInterval(result, p, start, end, call);
			if (isBody || isLocal) {
				if (result == null) {
					replaceInterval(result, p, insertion_point, insertion_point, "\n-- refactored\n" + tmp_head.toString() + tmp_body.toString() + "\n");
				} else {
					// In text mode with a local procedure, the header and body are returned in
					// result rather than spliced into the input.
					result.header = tmp_head.toString();
					result.body = tmp_body.toString();
				}
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * In editor mode the span is selected and replaced in the pane. In text mode result.call is
	 * rebuilt each time from the unchanged result.input, so only the latest replacement is kept
	 * there.
	 */
	private void replaceInterval(Pieces result, BasicEditorPane p, int start, int end, String repl) {
		if (p != null) {
			if (start == this.start && end == this.end) {
				p.select(start, end);
			} else {
				p.setSelectionStart(start);
				p.setSelectionEnd(end);
			}
			p.replaceSelection(repl);
		} else {
			result.call = (result.input.substring(0, start) + repl + result.input.substring(end));
		}
	}

	/**
	 * Suggests position of insertion of extracted procedure.
	 *
	 * @return position of insertion of extracted procedure
	 */
	private int calculateInsertPosition() {
		// Returns 0 when no enclosing subprogram is found among the tree's intermediate nodes over
		// the fragment.
		int insertion_point = 0;
		if (isBody || !isLocal) {
			// For a package body or a standalone procedure, the new procedure goes just before the
			// first enclosing subprogram, one character past the end of the token preceding it.
			for (ParseNode n : output.intermediates(offset, offset + fragment.size())) {
				if (n.contains(IdentifiersDb.instance.subprg_body) || (n instanceof LazyNode && ("procedure".equalsIgnoreCase(((LazyNode) n).startToken) || "function".equalsIgnoreCase(((LazyNode) n).startToken)))) {
					insertion_point = src.get(n.from - 1).end + 1;
					break;
				}
			}
		} else {
			// For a local procedure in a specification, the point is just before the BEGIN of an
			// enclosing subprogram, so the procedure lands in its declaration section. Each later
			// matching node overwrites the point.
			for (ParseNode n : output.intermediates(offset, offset + fragment.size())) {
				if (n.contains(IdentifiersDb.instance.subprg_body) || (n instanceof LazyNode && ("procedure".equalsIgnoreCase(((LazyNode) n).startToken) || "function".equalsIgnoreCase(((LazyNode) n).startToken)))) {
					for (ParseNode c : n.children()) {
						if ("BEGIN".equalsIgnoreCase(c.content(src)) || (c instanceof LazyNode && "begin".equalsIgnoreCase(((LazyNode) c).startToken))) {
							insertion_point = src.get(c.from - 1).end + 1;
							break;
						}
					}
				}
			}
		}
		return insertion_point;
	}

	/**
	 * Shows the CREATE statement in an editable pane inside a confirmation dialog and, if
	 * confirmed, runs the text as edited by the user. Returns false only when the user declines;
	 * an SQL error is shown in a dialog and still yields true.
	 */
	private static boolean storeProcDefinition(Connection c, String text) {
		BasicEditorPane txt = EditorFactory.createIdeEditorPane();
		txt.setDocument(new BasicDocument("foo.plsql"));
		txt.setText("create \n" + text);
		txt.setEditable(true);
		JScrollPane sPane = new JScrollPane(txt, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		boolean okay = MessageDialog.confirm(Ide.getMainWindow(), sPane, Messages.getString("ProcedureExtractor.46"), //$NON-NLS-1$
				"f1_confirmrunningsql_html"); //$NON-NLS-1$
		if (okay) {
			Statement s = null;
			try {
				s = c.createStatement();
				s.execute(txt.getText());
			} catch (SQLException e) {
				MessageDialog.error(Ide.getMainWindow(), e.getMessage(), Messages.getString("ProcedureExtractor.48"), //$NON-NLS-1$
						null);
			} finally {
				try {
					if (s != null) {
						s.close();
					}
				} catch (SQLException e) {
				}
			}
		}
		return okay;
	}

	/**
	 * Lexes and Earley-parses the selection into fragment and selRoot. It fails unless the whole
	 * token range parses as a statement sequence.
	 */
	private boolean parse(String selection) {
		fragment = LexerToken.parse(selection);
		Matrix matrix = new Matrix(earley);
		earley.parse(fragment, matrix);
		if (!matrix.contains(0, fragment.size(), earley.sql_statements)) {
			return false;
		}
		selRoot = earley.forest(fragment, matrix);
		return true;
	}

	/**
	 * Returns the leading whitespace of the line containing offset start, or an empty string when
	 * there is no pane or the line cannot be read.
	 */
	public static String indent(final int start, BasicEditorPane p) {
		if (p == null) {
			return "";
		}
		int line1 = p.getLineFromOffset(start);
		int line_start = p.getLineStartOffset(line1);
		int line_end = p.getLineStartOffset(line1 + 1);
		String line = null;
		try {
			line = p.getText(line_start, line_end - line_start);
		} catch (BadLocationException ex) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < line.length(); ++i) {
			if (!Character.isWhitespace(line.charAt(i))) {
				break;
			}
			sb.append(line.charAt(i));
		}
		return sb.toString();
	}

	/**
	 * Procedure extraction refactoring: moves the statements between <code>begin</code>
	 * and <code>end</code> into a new procedure and replaces them with a call to it.
	 *
	 * @param n
	 *            name of the new procedure, or <code>null</code> to ask the user for it
	 */
	@Override
	protected Replacements runProgram(int begin, int end, Object n) {
		// Edits are collected in Replacements against the original text offsets rather than
		// applied to a pane. Each failure shows a dialog and returns null.
		Replacements result = new Replacements(text);
		selection = text.substring(begin, end);
		if (!parse(selection)) {
			MessageDialog.error(Ide.getMainWindow(), Messages.getString("NotSequenceOfStatements"), null, null);
			return null;
		}
		// With an explicit name the procedure is always local and called with named arguments;
		// without one, the naming dialog decides, and cancelling it aborts.
		name = (String) n;
		if (name == null) {
			if (!NameProcedurePanel.askForName(this, !isBody && conn != null)) {
				return null;
			}
		} else {
			isLocal = true;
			namedArguments = true;
		}
		if (output == null) {
			MessageDialog.error(Ide.getMainWindow(), Messages.getString("ProcedureExtractor.1"), null, null);
			return null;
		}
		extractParameters();
		String call = null;
		String plsql_block = processPlsqlBlock();

		StringBuffer paramList = new StringBuffer();
		StringBuffer parmCallList = new StringBuffer();
		int pnum = -1;
		for (String x : parameters.keySet()) {
			++pnum;
			String name = x;
			if (x.charAt(0) == ':') {
				name = prefix + x.substring(1);
			}
			paramList.append((pnum > 0 ? "," : "(") + name + " " + parameters.get(x));
			String call_name;
			if (namedArguments) {
				call_name = name + "=>" + x;
			} else {
				call_name = x;
			}
			parmCallList.append((pnum > 0 ? "," : "(") + call_name);
			if (parameters.size() > 2) {
				parmCallList.append("\n   ");
				paramList.append("\n   ");
			}
		}
		if (parmCallList.length() > 0) {
			paramList.append(')');
			parmCallList.append(')');
		}
		try {
			// Commented-out declarations keep their length, so the later replacements at begin,
			// end and the insertion point still refer to the same text.
			for (Integer defsOff : defs2comment) {
				int def_begin = src.get(Service.X(defsOff)).begin;
				int def_end = src.get(Service.Y(defsOff)).begin + 1;
				if (def_end < def_begin + 4) {
					continue;
				}
				String text0 = text.substring(def_begin, def_end);
				// markers overwrite the first and last two characters, keeping the length
				result.put(def_begin, def_end, "/*" + text0.substring(2, text0.length() - 2) + "*/");
			}
			StringBuffer tmp_head = new StringBuffer();
			StringBuffer tmp_body = new StringBuffer();
			tmp_head.append("procedure " + name + paramList.toString());
			tmp_body.append(" as\n");
			for (String x : local_vars.keySet()) {
				String type = x;
				if (!"".equals(local_vars.get(x)))
					type += " " + local_vars.get(x);
				if (type.contains(":=")) {
					int pos = type.indexOf(":", type.indexOf(":=") + 1);
					if (pos > 0) {
						type = type.substring(0, pos) + prefix + type.substring(pos + 1);
					}
				}
				tmp_body.append("    " + type + ";\n");
			}
			tmp_body.append("begin\n" + plsql_block + "\nend;\n");
			// Call expansion
			String indent = "  ";
			// The indentation defaults to two blanks unless an editor pane is available to read it
			// from.
			if (p != null) {
				indent = indent(begin, p);
			}
			call = indent + this.name + parmCallList.toString() + ";\n";
			if (text != null || src.size() == fragment.size()) {
				call = "begin\n" + call + "end;\n";
			}
			if (!isBody && !isLocal) {
				// execute CREATE PROCEDURE
				if (!storeProcDefinition(conn, tmp_head.toString() + tmp_body.toString())) {
					return null;
				}
			}
			int insertion_point = calculateInsertPosition();
			// The call replaces the selection, and for a body or local procedure the procedure
			// text is inserted at the computed point in the same Replacements.
			result.put(begin, end, call);
			if (isBody || isLocal) {
				result.put(insertion_point, insertion_point, "\n-- refactored\n" + tmp_head.toString() + tmp_body.toString() + "\n");
			}
		} catch (Exception e) {
			MessageDialog.error(Ide.getMainWindow(), e.toString(), null, null);
			return null;
		}
		return result;
	}
}
