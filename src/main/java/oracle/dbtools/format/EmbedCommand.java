/*
 * Wraps a SQL fragment from the editor in a string-variable declaration for Java, Python or
 * PL/SQL, then either replaces the fragment in the buffer or puts the result on the clipboard.
 * doit captures the fragment with CodeFragment and builds the declaration in formatScript. It
 * records the buffer edit so that a later doit redoes it and undo reverts it, instead of
 * rebuilding the text.
 */
package oracle.dbtools.format;

import java.io.IOException;
import java.util.List;

import javax.swing.undo.UndoableEdit;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.SerializedData;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class EmbedCommand extends Command {
	private UndoableEdit _undoableEdit;
	private boolean toClipboard;
	public enum Language {
		JAVA,
		PYTHON,
		PLSQL;
	}
	private Language language;

	public EmbedCommand(Context context, boolean toClipboard, Language language) {
		super(-1, 0, "Embed SQL Command");
		this.toClipboard = toClipboard;
		this.language = language;
		this.context = context;
	}

	public int doit() {
		// The first call performs the edit; any later call replays the recorded edit through redo.
		if (this._undoableEdit == null) {
			View view = this.context.getView();
			if (view instanceof BasicEditorPaneContainer) {
				TextNode textNode = (TextNode) this.context.getNode();
				TextBuffer buffer = textNode.acquireTextBuffer();
				buffer.beginEdit();
				try {
				CodeFragment codeFragment = new CodeFragment(context);
				String newText = formatScript(codeFragment.source);
				
				if (!toClipboard) {
					// selectionEnd 0 means there was no selection, so the whole buffer is cleared
					// and the new text goes in at selectionStart, which is then 0.
					if (0 != codeFragment.selectionEnd) {
						buffer.remove(codeFragment.selectionStart, codeFragment.selectionEnd - codeFragment.selectionStart);
					} else {
						buffer.removeToEnd(0);
					}
				    buffer.insert(codeFragment.selectionStart, newText.toCharArray());
				} else {
					UIUtils.setClipboard(newText);
				}
				} finally {
				// The edit is closed and the buffer released even if formatting throws.
				this._undoableEdit = buffer.endEdit();
				textNode.releaseTextBuffer();
				}
			}
		} else {
			this._undoableEdit.redo();
		}
		return 0;
	}

	private String formatScript(String source) {
		// Java defaults: double-quoted literals joined by +, an escaped newline closing each line,
		// and a final semicolon.
		StringBuilder sb = new StringBuilder("String sql = \""); //$NON-NLS-1$
		String q = "\"";
		String c = "+";
		String n = "\\n\"";
		String e = ";";
		if (language == Language.PYTHON) {
			// Python joins adjacent literals inside parentheses, so no operator is used and the
			// closing parenthesis ends the statement.
			sb = new StringBuilder("sql = (" + q); //$NON-NLS-1$
			c = "";
			e = ")";
		}
		if (language == Language.PLSQL) {
			// PL/SQL uses single quotes, || concatenation and chr(10) for each line break.
			q = "'";
			c = " || ";
			n = " '|| chr(10) ";
			sb = new StringBuilder("sql varchar2(4000) := " + q); //$NON-NLS-1$
		}
		
		List<LexerToken> tokens = LexerToken.parse(source, true);
		for (LexerToken token : tokens) {
			if (token.content.equals("\n")) { //$NON-NLS-1$
				// For Java, the lines select 1 and from dual become String sql = "select 1\n"+
				// followed by a new line "from dual";.
				sb.append(n + c + "\n" + q); //$NON-NLS-1$
			} else if (!token.content.equals("\r")) { //$NON-NLS-1$
				// Carriage returns are dropped. PL/SQL doubles single quotes, while Java and
				// Python escape backslashes first and then double quotes, so a backslash added for
				// a quote is not escaped again.
				sb.append(q.equals("'") ? token.content.replace(q, "''") : token.content.replace("\\", "\\\\").replace(q, "\\" + q)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			}
		}
		sb.append(q + e);
		String ret = sb.toString();
		// The declaration is wrapped in the verbose template only when the stored settings select
		// language index 0 and verbose output is on.
		if (SerializedData.getInstance().embedExposeLangIndex==0 && SerializedData.getInstance().embedExposeIsVerbose) {
			ret = verbose(ret); 
		}
		return ret;
	}

	private String verbose(String ret) {
		String text = ret;
		try {
			// The template's sample declaration is swapped for the built one. If the resource
			// cannot be read, the plain declaration is returned. If the sample line is absent, the
			// template comes back unchanged.
			text = Service.readFile(EmbedCommand.class, "verbose.java.sql"); //$NON-NLS-1$
			text = text.replace("String sql = \"select DEPTNO, DNAME, LOC from DEPT\";", ret); //$NON-NLS-1$
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}

	public int undo() throws Exception {
		this._undoableEdit.undo();
		return 0;
	}
}
