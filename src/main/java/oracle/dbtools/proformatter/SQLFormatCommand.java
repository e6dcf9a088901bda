/*
 * Formats SQL text in the focused editor pane of the current view, replacing either the selection
 * or the whole buffer inside one buffer edit, and keeps that edit for later undo and redo. doit
 * reads the text and passes it to formatScript, which calls reallyDoIt. reallyDoIt takes the
 * coding style options, may swap them for a platform profile chosen from the connection type, lets
 * subclasses adjust them through alterOptions, and formats. It falls back to the input when the
 * result is unusable. Subclasses can send the result elsewhere through outputStringToClipboard,
 * and formatSQL formats a whole TextBuffer without editing it.
 */
package oracle.dbtools.proformatter;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

import oracle.dbtools.proformatter.treePreferences.NameAndDatabase;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleManager;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleSQLOptions;
import oracle.dbtools.proformatter.treePreferences.style.profile.ProfileRepository;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Command;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class SQLFormatCommand extends Command {
	/**
	 * Set by the first doit and never cleared here; once non-null, each later doit redoes this
	 * edit instead of formatting again, and undo reverts it.
	 */
	private UndoableEdit _undoableEdit;

	public SQLFormatCommand(int id, int type, String name) {
		super(id, type, name);
	}

	public SQLFormatCommand(Context res) {
		super(-1, 0, "Format SQL Command"); //$NON-NLS-1$
		setContext(res);
	}

	public SQLFormatCommand() {
		super(-1, 0, "Format SQL Command"); //$NON-NLS-1$
	}

	/**
	 * The first getInstance call creates the formatter singleton and sets up the coding style
	 * manager, which reallyDoIt reads from right after calling init.
	 */
	public void init() {
		SQLFormatter.getInstance();
	}

	/**
	 * Acts only when the view is a BasicEditorPaneContainer, and casts the context node to
	 * TextNode; returns 0 on every path.
	 */
	public int doit() {
		if (_undoableEdit == null) {
			View view = context.getView();
			if (view instanceof BasicEditorPaneContainer) {
				TextNode node = (TextNode) context.getNode();
				TextBuffer buffer = node.acquireTextBuffer();
				// beginEdit here and endEdit in finally group the remove and insert into a single
				// undoable edit, and the buffer is released even when formatting throws.
				buffer.beginEdit();

				try {
					BasicEditorPane txt = ((BasicEditorPaneContainer) view).getFocusedEditorPane();
					if (txt != null) {
						// a non-empty selection formats only the selected text
						boolean fPartialFormat = (txt.getSelectionEnd() - txt.getSelectionStart() > 0);
						if (fPartialFormat) {
							try {
								int startIndex = txt.getSelectionStart();
								int endIndex = txt.getSelectionEnd();
								String script = txt.getDocument().getText(startIndex, endIndex - startIndex);
								String reformattedScript = formatScript(script);
								// A true result means the formatted text went elsewhere, so the
								// editor is left unchanged.
								if (!outputStringToClipboard(reformattedScript)) {
									// For a selection from 10 to 25, 15 characters are removed at
									// 10 and the formatted text is inserted at 10.
									buffer.remove(startIndex, endIndex - startIndex);
									buffer.insert(startIndex, reformattedScript.toCharArray());
								}
							} catch (BadLocationException ble) {
								Logger.getLogger(this.getClass().getName()).log(Level.WARNING, ble.getStackTrace()[0].toString(), ble);
							}
						} else {
							String reformattedScript = formatScript(txt.getText());
							if (!outputStringToClipboard(reformattedScript)) {
								// Clears the buffer from offset 0 to the end so the formatted text
								// replaces all of it.
								buffer.removeToEnd(0);
								buffer.insert(0, reformattedScript.toCharArray());
							}
						}
					}
				} catch (Throwable e) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				} finally {
					// Stored even when nothing changed, so the next doit takes the redo branch.
					_undoableEdit = buffer.endEdit();
					node.releaseTextBuffer();
				}
			}
		} else {
			_undoableEdit.redo();
		}

		return 0;
	}

	/**
	 * Hook for subclasses; false here means doit writes the result back into the editor.
	 */
	public boolean outputStringToClipboard(String reformattedScript) {
		return false;
	}

	/**
	 * Hook applied after the platform choice; unchanged here.
	 */
	public CodingStyleSQLOptions alterOptions(CodingStyleSQLOptions options) {
		return options;
	}

	/**
	 * Exact, case-sensitive match of a connection type to a source platform number; Oracle and
	 * TimesTen both map to 1, and unknown names give -1.
	 */
	public int getPlatformInt(String targetSql) {
		if (targetSql.equals("DB2")) return 2;
		if (targetSql.equals("ACCESS")) return 4;
		if (targetSql.equals("Microsoft SQL Server")) return 5;
		if (targetSql.equals("Sybase")) return 3;
		if (targetSql.equals("MySQL")) return 6;
		if (targetSql.equals("Oracle")) return 1;
		if (targetSql.equals("TimesTen")) return 1;
		return -1;
	}

	/**
	 * Follows the context's "Connections.db_name" to its connection's RaptorConnectionType; if any
	 * step is missing, options come back unchanged. For "MySQL" the platform is 6, and if
	 * options.getSourceSql() is 1, the repository profile named "SQL" for platform 6 is returned
	 * instead.
	 */
	public CodingStyleSQLOptions alterOptionsForPlatform(CodingStyleSQLOptions options) {
		if (this.getContext() == null) return options;
		String db_name = (String) this.getContext().getProperty("Connections.db_name");
		if (db_name == null) return options;
		Connections conn = Connections.getInstance();
		Properties connInfo = conn.getConnectionInfo(db_name);
		if (connInfo == null) return options;
		String prop = connInfo.getProperty("RaptorConnectionType");
		if (prop == null) return options;
		int platform = this.getPlatformInt(prop);
		if (platform == -1) return options;
		if (options.getSourceSql() != platform) {
			NameAndDatabase nameAndDb = new NameAndDatabase("SQL", platform);
			return ProfileRepository.getProfileRepository().getProfile(nameAndDb);
		}
		return options;
	}

	public String reallyDoIt(String scriptString) {
		String outputFormatedScript = scriptString;
		this.init();
		CodingStyleSQLOptions schemaCloserIfNull = CodingStyleManager.getCodingStyleManager().getCodingStyleSQLOptions();
		if (this.getContext() != null) {
			schemaCloserIfNull = this.alterOptionsForPlatform(schemaCloserIfNull);
		}
		CodingStyleSQLOptions schemaReplacer = this.alterOptions(schemaCloserIfNull);
		// The formatter may return null, which the checks below treat as failure.
		String quoteFixer = schemaReplacer.format(scriptString);
		// The whitespace and case check runs only when none of these options is set, since comment
		// replacement, a target SQL, copied source or forced difference change more than layout.
		if (!(schemaReplacer.getReplaceComment() || schemaReplacer.getSuppressComment() || schemaReplacer.getTargetSql() != 0 || schemaReplacer.getSqlsourceCopied() || schemaReplacer.getForceDifference())) {
			// "select a from t" and "SELECT a\nFROM t" both reduce to "selectafromt" and pass; any
			// other difference shows the failure message and returns the input.
			if (quoteFixer != null && !this.verifyResult(scriptString, quoteFixer)) {
				Ide.getStatusBar().setText(Messages.getString("SQLFormatCommand.8")); //$NON-NLS-1$
				outputFormatedScript = scriptString;
				return outputFormatedScript;
			}
		}

		// Null output, or blank output for non-blank input, keeps the input; blank input with
		// blank output counts as success.
		if (quoteFixer == null || (quoteFixer.trim().equals("") && scriptString != null && !scriptString.trim().equals(""))) { //$NON-NLS-1$ //$NON-NLS-2$
			Ide.getStatusBar().setText(Messages.getString("SQLFormatCommand.8")); //$NON-NLS-1$
			outputFormatedScript = scriptString;
		} else {
			Ide.getStatusBar().setText(Messages.getString("SQLFormatCommand.9")); //$NON-NLS-1$
			outputFormatedScript = quoteFixer;
		}

		return outputFormatedScript;
	}

	/**
	 * Both strings must be non-null; true only when they are equal after lowercasing and dropping
	 * every Character.isWhitespace character.
	 */
	public boolean verifyResult(String sInput, String sOutput) {
		if (this.removeWhiteSpace(sInput.toLowerCase()).equals(this.removeWhiteSpace(sOutput.toLowerCase()))) {
			return true;
		}

		return false;
	}

	public String removeWhiteSpace(String s) {
		StringBuffer s2 = new StringBuffer();

		for (int i = 0; i < s.length(); ++i) {
			char x = s.charAt(i);
			if (!Character.isWhitespace(x)) {
				s2 = s2.append(x);
			}
		}

		return s2.toString();
	}

	/**
	 * Puts back a trailing newline or space the input had, only when the output differs; "select
	 * 1\n" formatted to "SELECT 1" becomes "SELECT 1\n".
	 */
	public String formatScript(String scriptString) {
		String reformattedString = ""; //$NON-NLS-1$
		String outputFormatedScript = this.reallyDoIt(scriptString);
		if (scriptString.endsWith("\n") && !outputFormatedScript.equals(scriptString)) { //$NON-NLS-1$
			outputFormatedScript = outputFormatedScript + "\n"; //$NON-NLS-1$
		}
		if (scriptString.endsWith(" ") && !outputFormatedScript.equals(scriptString)) { //$NON-NLS-1$
			outputFormatedScript = outputFormatedScript + " "; //$NON-NLS-1$
		}
		return outputFormatedScript;
	}

	/**
	 * Reverts the edit recorded by doit; does nothing before the first doit.
	 */
	public int undo() {
		if (_undoableEdit != null) _undoableEdit.undo();

		return 0;
	}

	/**
	 * Returns the formatted text without changing the buffer; whitespace-only content is returned
	 * as is, and trailing characters are not restored as in formatScript.
	 */
	public String formatSQL(TextBuffer buffer) {
		char[] chars = buffer.getChars(0, buffer.getLength());
		String strBuffer = new String(chars);
		if (strBuffer.trim().equals("")) { //$NON-NLS-1$
			return strBuffer;
		}
		return reallyDoIt(strBuffer);
	}

}
