/*
 * Wraps the selected PL/SQL statements in a FOR loop, WHILE loop, anonymous block or IF template,
 * chosen by a menu command id. It first checks that the selection parses as a sequence of
 * statements with SqlEarley. The header and footer are indented with the selection's line indent,
 * and the body gets identSpaces extra spaces. The fields start, end and selection are working
 * state shared by the steps of surround.
 */
package oracle.dbtools.raptor.refactor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.text.BadLocationException;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.config.CustomFormat;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.util.Pair;

public class Surrounder {
	
	String selection = null;
	int start;
	int end;

	/**
	 * Header and footer text keyed by RefactorMenu command id; every footer ends in a newline,
	 * which the footer trimming in surround relies on.
	 */
	Map<Integer, Pair> wrappers = new HashMap<Integer, Pair>();

	public Surrounder() {

		wrappers.put(RefactorMenu.cmdFOR,   new Pair("FOR x IN 1..n LOOP\n",  "END LOOP;\n")); //$NON-NLS-1$ //$NON-NLS-2$
		wrappers.put(RefactorMenu.cmdWHILE, new Pair("WHILE condition LOOP\n", "END LOOP;\n")); //$NON-NLS-1$ //$NON-NLS-2$
		wrappers.put(RefactorMenu.cmdBLOCK, new Pair("DECLARE\nBEGIN\n",		"EXCEPTION\n   WHEN NO_DATA_FOUND THEN\nEND;\n")); //$NON-NLS-1$ //$NON-NLS-2$
		wrappers.put(RefactorMenu.cmdIF,    new Pair("IF condition THEN\n",	"END IF;\n")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public boolean surround(Context context, int commandId) {
		context.getNode();
		View view = context.getView();
		BasicEditorPane pane = ((BasicEditorPaneContainer)view).getFocusedEditorPane();
		
		start = pane.getSelectionStart();
		end = pane.getSelectionEnd();
		// No selection means nothing to wrap.
		if (0 == end || start == end) {
			return false;
		}
		try {
			selection = pane.getText(start, end-start);
		} catch (BadLocationException e) {
			return false;
		}
		if (!parse(selection)) {
			MessageDialog.error(Ide.getMainWindow(), Messages.getString("NotSequenceOfStatements"), null, null);	//$NON-NLS-1$
			return false;
		}
		String oldIndent = indentAt(start, pane);
		// A selection that starts after (or inside) that whitespace takes it in, as one from the line's start.
		int lineStart = pane.getLineStartOffset(pane.getLineFromOffset(start));
		// Example: on the line "   x := 1;" a selection starting at column 3 gets "   " prepended
		// and start moves back to column 0.
		if (start - lineStart <= oldIndent.length()) {
			selection = oldIndent.substring(0, start - lineStart) + selection;
			start = lineStart;
		}
		pane.setSelectionStart(start);
		pane.setSelectionEnd(end);
		// The header is indented to the original line's indent.
		String tmp = (String) wrappers.get(commandId).first;
		tmp = ident(oldIndent, tmp);
		// With identSpaces 3, "x := 1;\n" becomes "   x := 1;\n". A selection that ends inside a line
		// gets the footer on a line of its own, without the footer's last newline.
		boolean nl = selection.endsWith("\n"); //$NON-NLS-1$
		tmp+= ident(emptyStr((Integer)CustomFormat.getInstance().options.get("identSpaces")), nl ? selection : selection + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String footer = ident(oldIndent, (String)wrappers.get(commandId).second);
		tmp+= nl ? footer : footer.substring(0, footer.length() - 1);
		// Replaces the possibly widened selection set just above.
		pane.replaceSelection(tmp);
		return true;
	}

	/**
	 * Returns identSize spaces; zero or negative gives "".
	 */
	private String emptyStr(int identSize) {
		StringBuilder sb = new StringBuilder();
		for (int i=0; i<identSize; i++) {
			sb.append(" "); //$NON-NLS-1$
		}
		return sb.toString();
	}

	/**
	 * Prefixes identStr to each non-newline line; newlines come back as their own tokens and pass
	 * through, so empty lines get no indent. Example: "a\n\nb" with "  " gives "  a\n\n  b".
	 */
	private String ident(String identStr, String str) {
		StringBuilder s = new StringBuilder();
		StringTokenizer st = new StringTokenizer(str, "\n", true); //$NON-NLS-1$
		while ( st.hasMoreTokens() ) {
			String line = st.nextToken();
			if (!"\n".equals(line)) { //$NON-NLS-1$
				line = identStr + line;
			}
			s.append(line);
		}
		return s.toString();
	}

	/**
	 * True only when the whole token list, from index 0 to its size, is recognized as
	 * sql_statements in the Earley matrix.
	 */
	private boolean parse(String str) {
		List<LexerToken> input = LexerToken.parse(str);
		SqlEarley psr = SqlEarley.getInstance();
		Matrix m = new Matrix(psr);
		psr.parse(input, m);
		if (!m.contains(0, input.size(), SqlEarley.getInstance().sql_statements)) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the leading whitespace of the line holding offset i, read up to the next line's
	 * start, or "" for a null pane or a failed read.
	 */
	static String indentAt(int i, BasicEditorPane pane) {
		if (pane==null) {
			return ""; //$NON-NLS-1$
		}
		int ln = pane.getLineFromOffset(i);
		int line_start =  pane.getLineStartOffset(ln);
		int start = pane.getLineStartOffset(ln+1);
		
		String line = null;
		try {
			line = pane.getText(line_start, start - line_start);
		} catch (BadLocationException e) {
			return ""; //$NON-NLS-1$
		}
		
		StringBuffer sb = new StringBuffer();
		// Character.isWhitespace also matches newlines, so a blank line yields its line break too.
		for (int ii = 0; ii < line.length(); ++ii) {
			if ( Character.isWhitespace(line.charAt(ii)) ) {
				sb.append(line.charAt(ii));
			} else {
				break;
			}
		}
		return sb.toString();
	}	

}
