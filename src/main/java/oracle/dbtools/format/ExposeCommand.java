/*
 * Pulls SQL back out of code that embeds it in string literals, then either replaces the editor
 * fragment or copies the result to the clipboard. When JavaEarley recognizes the text as Java,
 * extractSql first narrows it to the query through SqlFromJava. concatStringLiterals then joins
 * the contents of the quoted literals into plain statements. doit records the buffer edit so that
 * a later call redoes it and undo reverts it.
 */
package oracle.dbtools.format;

import java.util.List;

import javax.swing.undo.UndoableEdit;

import oracle.dbtools.java.JavaEarley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class ExposeCommand extends Command {
	private UndoableEdit _undoableEdit;
	private boolean toClipboard;
	/**
	 * Command-line entry point that runs extraction on a fixed test input file and prints the
	 * result; a null context is enough because extractSql does not use it.
	 */
	public static void main(String[] args) throws Exception{
		String str = Service.readFile("utils/src/oracle/dbtools/java/javaparser.testinput"); //$NON-NLS-1$
		System.out.println(new ExposeCommand(null, false).extractSql(str));
	}

	public ExposeCommand(Context context, boolean toClipboard) {
		super(-1, 0, "Expose SQL Command");
		this.toClipboard = toClipboard;
		this.context = context;
	}

	public int doit() {
		if (this._undoableEdit == null) {
			View view = this.context.getView();
			if (view instanceof BasicEditorPaneContainer) {
				TextNode textNode = (TextNode) this.context.getNode();
				TextBuffer buffer = textNode.acquireTextBuffer();
				buffer.beginEdit();
				CodeFragment codeFragment = new CodeFragment(context);
				String newText = extractSql(codeFragment.source);
				if (!toClipboard) {
					// As in the embed command, selectionEnd 0 means the whole buffer is replaced.
					if (0 != codeFragment.selectionEnd) {
						buffer.remove(codeFragment.selectionStart, codeFragment.selectionEnd - codeFragment.selectionStart);
					} else {
						buffer.removeToEnd(0);
					}
				    buffer.insert(codeFragment.selectionStart, newText.toCharArray());
				} else {
					UIUtils.setClipboard(newText);
				}
				this._undoableEdit = buffer.endEdit();
				textNode.releaseTextBuffer();
			}
		} else {
			this._undoableEdit.redo();
		}
		return 0;
	}

	private String concatStringLiterals(String text) {
        List<LexerToken> tokens;
        StringBuilder newText = new StringBuilder();
        tokens = LexerToken.parse(text);
        for (LexerToken token : tokens) {
            // Only string-literal tokens contribute; identifiers, operators and the + signs
            // between literals are skipped.
            if (token.type != Token.DQUOTED_STRING && token.type != Token.QUOTED_STRING)
                continue;
            // A single-quoted literal that follows earlier text starts a new line. If the text so
            // far passes the syntax check as a select, insert, update, delete or merge statement,
            // a semicolon is added first to close it.
            if (0 < newText.length() && token.type == Token.QUOTED_STRING) {
                if (SyntaxError.checkSyntax(newText.toString(), new String[]{"select", "insert", "update", "delete", "merge"}) == null )
                    newText.append(";");
                newText.append("\n");
            }
            // The first and last characters, the quotes, are stripped. For example, the token
            // "from dual\n", holding a backslash and n, becomes from dual followed by a real line
            // break.
            String literal = token.content.substring(1, token.content.length() - 1);
            // a trailing escaped newline becomes the line break
            if (literal.endsWith("\\n")) {
                literal = literal.substring(0, literal.length() - 2) + "\n";
            }
            newText.append(literal);
        }
        return newText.toString();
    }

    private String extractSql(String text) {
        boolean recognized;
        recognized = JavaEarley.recognizedJava(text);
        // Text not recognized as Java goes straight to literal concatenation.
        if (!recognized)
        	return concatStringLiterals(text);
        try {
			text = new SqlFromJava().extractQuery(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return concatStringLiterals(text);
    }
	
	public int undo() throws Exception {
		this._undoableEdit.undo();
		return 0;
	}

}
