/*
 * Inlines a PL/SQL procedure into its call sites. The buffer is parsed, and a rule program loaded
 * from inline.prg finds the procedure at the cursor, its calls, their arguments and its declared
 * parameters. Each call statement is then replaced with the procedure's statement list, with
 * arguments substituted for parameter names in the text. Functions and recursive calls are
 * refused. runProgram may then also delete the body and its package spec entry, as decided by
 * notPublic and notUsedOutsideBody through plsNode and getPkgNode. The rule program is built once
 * and shared through a static field, and its offset is set before each evaluation.
 */
package oracle.dbtools.raptor.refactor;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.Replacements;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.plsql.IdentifiersDb;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.db.DBException;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;

public class Inliner extends UndoableRefactoring {
    /**
     * Classpath directory that holds the rule program file inline.prg.
     */
    static final String path = "/oracle/dbtools/raptor/refactor/";

	public Inliner(Context context) {
		super(context);
	}

	public Inliner(String input, List<LexerToken> src, ParseNode root) {
		super(input, src, root);
	}

	@Override
	protected Replacements runProgram(int offset, int mouseOffset, Object context) {
		// The first argument goes on as the cursor offset, and a confirmation dialog is requested
		// only when no context is given.
		return runProgram(offset, text, src, p, context == null);
	}

	/**
	 * Rule program read from inline.prg; offset carries the cursor's parser token index into
	 * evaluation and is set by runProgram before each eval.
	 */
	static class IProgram extends SqlProgram {
		public IProgram() throws IOException {
			super(Service.readFile(Inliner.class, path + "inline.prg"));
		}
		public int offset = -1; 
	}
	/**
	 * Built lazily on first use and shared by every Inliner instance.
	 */
	static IProgram program = null;

	private boolean debug = false;
	
	/**
	 * Returns the edits that inline the procedure, or null when the user declines, a check refuses
	 * the inline, or an exception is caught.
	 */
	Replacements runProgram(int mouseOffset, String input, List<LexerToken> src, BasicEditorPane p, boolean isConfirm) {
		long start = System.currentTimeMillis();
		try {
			Parsed parse = new Parsed(input,
					src, SqlEarley.getInstance(), "sql_statement");
			if (debug) {
				ParseNode parseTree = parse.getRoot();
				parseTree.printTree();
			}
			if (program == null) {
				program = new IProgram();
				Program.debug = debug;
			}
			// Converts the character offset to a token index.
			program.offset = LexerToken.scanner2parserOffset(src, mouseOffset);
			LexerToken token = src.get(program.offset);
			// With an editor pane, the index steps back at most twice while the token starts on a
			// later line than the cursor, so a cursor at the end of a line picks a token on that
			// line.
			if (p != null) {
				int mouseLine = p.getLineFromOffset(mouseOffset);
				if (mouseLine < p.getLineFromOffset(token.begin)) {
					program.offset--;
				}
				token = src.get(program.offset);
				if (mouseLine < p.getLineFromOffset(token.begin)) {
					program.offset--;
				}
			}

			String name = token.content;
			Map<String, MaterializedPredicate> mps = null;
			try {
				mps = program.eval(parse);
			} catch (AssertionError err) {
				// Only a syntax failure shows a dialog, preferring the parser's detailed message;
				// any assertion failure aborts with null.
				if (err.getMessage().contains("syntactically invalid")) {
					String msg = Messages.getString("SyntaxErrorMsg");
					SyntaxError se = parse.getSyntaxError();
					if (se != null) {
						msg = se.getDetailedMessage();
					}
					MessageDialog.information(null, msg, Messages
							.getString("ErrorTitle"), null);
				}
				System.out.println("Refactoring aborted due to "
						+ err.getMessage());
				return null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			ParseNode body = null;
			ParseNode callRoot = null;
			int line1 = 0;
			// proc call
			MaterializedPredicate prmVal = mps.get("\"prm val\"");
			MaterializedPredicate prmDecl = mps.get("\"prm decl\"");
			MaterializedPredicate calls = mps.get("\"all calls\"");
			// With no calls, the name shown comes from the first proc@offset tuple if there is
			// one, and otherwise stays the token at the cursor.
			if (calls.cardinality() == 0) {
				calls = mps.get("\"proc@offset\"");
				for (Tuple t : calls.getTuples()) {
					name = calls.getAttribute(t, "id").content(src);
					break;
				}
				MessageDialog.information(null,	Messages.getString("NoCalls")+" "+name,Messages.getString("ErrorTitle"),null);
				return null;
			}
			int paramCount = prmDecl.cardinality();

			Map<ParseNode, Map<ParseNode, ParseNode>> inlineCalls = new TreeMap<ParseNode, Map<ParseNode, ParseNode>>();
			MaterializedPredicate callsfmls = mps.get("\"all calls+fml\"");
			for (Tuple c : calls.getTuples()) {
				ParseNode call = calls.getAttribute(c, "call");
				name = call.content(src);
				body = calls.getAttribute(c, "body");
				ParseNode funcseq = calls.getAttribute(c, "f");
				// Functions are refused, as are calls lying inside the body itself, since inlining
				// those would be recursive.
				if (funcseq
						.contains(SqlEarley.getInstance().getSymbol("'FUNCTION'"))) {
					MessageDialog.information(null, Messages
							.getString("CantInlineFunction"), Messages
							.getString("ErrorTitle"), null);
					return null;
				}
				if (body.from <= call.from && call.to <= body.to) {
					MessageDialog.information(null, Messages
							.getString("RecursiveInvocationMsg"), Messages
							.getString("ErrorTitle"), null);
					return null;
				}
				if (call.from <= program.offset && program.offset <= call.to) {
					callRoot = call;
				}
				ParseNode prmSeq = null;
				Map<ParseNode, ParseNode> map = new TreeMap<ParseNode, ParseNode>();
				// Finds this call's parenthesised argument list by matching spans in all
				// calls+fml; a call without one maps no parameters.
				for (Tuple arg : callsfmls.getTuples()) {
					ParseNode c1 = callsfmls.getAttribute(arg, "call");
					if (call.from == c1.from && call.to == c1.to) {
						prmSeq = callsfmls.getAttribute(arg, "paren_expr_list");
						break;
					}
				}
				if (prmSeq != null) {
					int index = 0;
					// Arguments inside the call's parentheses are paired by position with
					// declarations, in the order the predicates yield tuples: index 0 gets the
					// first prm_spec, index 1 the second. For p(a, b) declared as p(x int, y int),
					// a maps to x and b maps to y.
					for (Tuple arg : prmVal.getTuples()) {
						int pos = 0;
						ParseNode expr = prmVal.getAttribute(arg, "arg");
						if (expr.from < prmSeq.from || prmSeq.to < expr.to) {
							continue;
						}
						for (Tuple prm : prmDecl.getTuples()) {
							if (pos++ != index) {
								continue;
							}
							ParseNode prmSpec = prmDecl
									.getAttribute(prm, "prm_spec");
							map.put(expr, prmSpec);
						}
						index++;
					}
				}
				inlineCalls.put(call,map);
			}
			System.out.println("Inline time = "+(System.currentTimeMillis()-start));

			int nCalls = inlineCalls.size();
			// The prompt shows the call count and the token after the body's first token, taken
			// from the last call's body.
			if (isConfirm) {
				boolean yes = MessageDialog.confirm(null, MessageFormat.format(Messages
						.getString("Replace"), nCalls,
						src.get(body.from+1).content), Messages
						.getString("InlineProcedure"), null);
				if (!yes) {
					return null;
				}
			}

			Replacements replacements = new Replacements(input);

			// line00 is the start of the line holding the body's first token, and line2 is just
			// past the newline after its last token. With no newline after the body, indexOf gives
			// -1 and line2 lands on the body end itself.
			int pos0 = src.get(body.from).begin;
			int line00 = input.substring(0, pos0).lastIndexOf('\n') + 1;
			if (line00 < 0)
				line00 = 0;

			int pos00 = src.get(body.to - 1).end;
			int line2 = pos00 + input.substring(pos00).indexOf('\n') + 1;
			if (line2 < 0) {
				line2 = pos00;
			}
			
			boolean removed = false;
			
			// A procedure absent from the package spec has its body lines deleted. One listed in
			// the spec loses its spec entry, and then its body, only when no other object calls
			// it; a failed spec edit keeps the body.
			if (notPublic(name)) {
				replacements.put(line00,line2,"");
				removed = true;
			} else if (notUsedOutsideBody(name)) {
				PlSqlNode pkg = getPkgNode();
				if (pkg != null) {
					for (Member m:pkg.parseMembers()) {
						if (m.name.equalsIgnoreCase(name)) {
							TextBuffer tb = pkg.tryAcquireTextBuffer();
							try {
								tb.beginEdit();
								try {
									List<LexerToken> spkg = pkg.getParser().src;
									// Removes the text from the member's first token up to the
									// start of token m.to inside one edit, and the buffer is
									// released even on failure.
									tb.remove(spkg.get(m.from).begin,spkg.get(m.to).begin - spkg.get(m.from).begin );
								} finally {
									tb.endEdit();
								}
								removed = true;
							} catch (Exception e) {
								System.err.println("Failed to delete member from package declaration");
							} finally {
								if (tb != null) pkg.releaseTextBuffer();
							}
							break;
						}
					}
				}
				if (removed) {
					replacements.put(line00, line2, "");
				}
			}
			
			// indent is the body's column, and each call's inlined text is shifted by the call
			// statement's column minus this value.
			int indent = pos0 - line00;
			StringBuffer pad = new StringBuffer();
			for (int _indent = 0; _indent < indent; ++_indent) {
				pad.append(' ');
			}
			
			//body
			String originalBodyString = "";
			// The statement list's text runs from its first token to the start of the token after
			// it; if several children contain one, the last one wins.
			for (ParseNode n:body.children()) {
				if(n.contains(IdentifiersDb.instance.seq_of_stmts)){
					originalBodyString = input.substring(src.get(n.from).begin,src.get(n.to).begin);
				}
			}
			for (ParseNode call:inlineCalls.keySet()) {

				Map<ParseNode,ParseNode> substitutions = inlineCalls.get(call);
				String replacementBodyString = originalBodyString;
				// Substitution is on the text, whole names only: each declared parameter name, taken
				// as the first token of its prm_spec, becomes the first token of the matching argument.
				for (ParseNode s:substitutions.keySet()) {
					replacementBodyString = replacementBodyString.replaceAll("(?<![\\w$#])" + Pattern.quote(src.get(substitutions.get(s).from).content) + "(?![\\w$#])", Matcher.quoteReplacement(src.get(s.from).content));
				}
				// The call node's parent, or its grandparent when the parent is not a stmt, gives
				// the whole statement to replace, from the start of its line to its last token's
				// end.
				ParseNode lines = call.parent();
				if (!lines.contains(SqlEarley.getInstance().getSymbol("stmt"))  ) {
					lines = lines.parent(); // one more level up to reach the statement
				}
				int pos1 = src.get(lines.from).begin;
				int line01 = input.substring(0, pos1).lastIndexOf('\n') + 1;
				if (line01 < 0)
					line01 = 0;
				// For example, a statement at column 8 and a body at column 4 add four spaces to
				// each line, while a negative difference adds none.
				replacements.put(line01,
						src.get(lines.to-1).end,indentLines(pos1-line01-indent,replacementBodyString));
			}
			return replacements;
		} catch (Exception e) {
			System.err.println("Exception caught during inline: ");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * True when there is no node, no package spec, or no spec member whose name matches
	 * case-insensitively.
	 */
	private boolean notPublic(String name) {
		if (plsNode == null) return true;
		PlSqlNode pkg = getPkgNode();
		if (pkg == null) return true;
		for (Member m:pkg.parseMembers()) {
			if (m.name.equalsIgnoreCase(name)) {
				 return false; // it IS public (or at least in the package)
			}
		}
		return true;
	}

	/**
	 * True when there is no node or no connection. Otherwise it is true only when the
	 * sys.all_identifiers query for CALL uses of the name in another object yields null. Quotes
	 * are doubled so that each name stays one literal.
	 */
	private boolean notUsedOutsideBody(String name) {
		if (plsNode == null) return true;
		String conn = plsNode.getConnectionName();
		Connection sqlcon = null;
		try {
			sqlcon = Connections.getInstance().getConnection(conn, true);
		} catch (DBException e1) {
			return true;
		}
		return DBUtil.getInstance(sqlcon).executeReturnOneCol("select * from sys.all_identifiers where rownum <= 5 \nand name ='"+Service.handleMixedCase(name).replace("'", "''")+"' "
						+ " and usage ='CALL'"
						+" and object_name != '"+plsNode.getObjectName().replace("'", "''")+"' " +
						"--and owner ='SCOTT';") == null;
	}
	
	

	/**
	 * Puts sp spaces before the text and after every newline, keeping newlines as tokens. A
	 * trailing newline therefore ends in padding, and an sp of zero or less returns the text
	 * unchanged.
	 */
	public static String indentLines(int sp,String text) {
		StringBuffer pad = new StringBuffer();
		for (int _indent = 0; _indent < sp; ++_indent) {
			pad.append(' ');
		}
		StringBuffer result=new StringBuffer(pad);
		StringTokenizer st= new StringTokenizer(text,"\n",true);
		while (st.hasMoreTokens()) {
			String tk=st.nextToken().intern();
			result.append(tk);
			if ("\n".equals(tk)) {
				result.append(pad);
			}
		}
		return result.toString();
	}
	/**
	 * Returns as many spaces as pos's column, counted from the last newline before it.
	 */
	private static String padFromNL2Pos(int pos,String input ) {
		int pos0 = pos;
		int line00 = input.substring(0, pos0).lastIndexOf('\n') + 1;
		if (line00 < 0)
			line00 = 0;
		StringBuffer pad = new StringBuffer();
		for (int _indent = 0; _indent < pos0 - line00; ++_indent) {
			pad.append(' ');
		}
		return pad.toString();
	}

	
	/**
	 * The package spec URL is built from the body's URL, keeping the base type only up to its
	 * first space; null when the node is no package body.
	 */
	private PlSqlNode getPkgNode() {
		URL pkgName = plsNode.getURL();
		String type = DBURLFormatHelper.getBaseType(pkgName);
		// Only a package body (a database node of type "PACKAGE BODY") has a spec; for anything
		// else there is no package, as the callers expect.
		if (type == null || type.indexOf(' ') < 0)
			return null;

		URL pkgUrl = DBURLFormatHelper.getURL("sqldev.nav",
				DBURLFormatHelper.getConnectionName(pkgName), "",
				DBURLFormatHelper.getSchema(pkgName), type.substring(0,
						type.indexOf(' ')));
		// The object name from the body URL is appended to the spec's navigator URL before the
		// lookup.
		URL pkgUrl1 = DBURLFormatHelper.getURL(pkgUrl,
				DBURLFormatHelper.getName(pkgName));
		return PlSqlNode.find(pkgUrl1);
	}
	
	/**
	 * Test driver that parses testInline.sql and prints the tree for inputs up to 10000
	 * characters. It then inlines at the --^ marker with confirmation and prints the resulting
	 * edits.
	 */
	public static void main(String[] args) throws Exception {
		String input = Service.readFile(Inliner.class, "testInline.sql");
		Parsed parse = new Parsed(input, SqlEarley.getInstance(),
				"sql_statements");
		if (10000 < input.length()) {
		} else {
			ParseNode parseTree = parse.getRoot();
			parseTree.printTree();
		}
		int start0 = parse.getInput().indexOf("--^");

		Inliner inline = new Inliner(null);
		Replacements replacements = inline.runProgram(start0, parse.getInput(),
				parse.getSrc(), null, true);

		if (replacements == null) {
			return;
		}

		System.out.println(replacements.toString());
	}
}
