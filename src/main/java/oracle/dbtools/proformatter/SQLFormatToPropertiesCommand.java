/*
 * Overrides the two hooks of the format command to either copy the result to the clipboard or
 * leave it for the editor. It also formats with a copy of the options that sets a target SQL and,
 * optionally, how copied source is enclosed and escaped.
 */
package oracle.dbtools.proformatter;

import oracle.dbtools.proformatter.treePreferences.CodingStyleSQLProfile;
import oracle.dbtools.proformatter.treePreferences.style.CodingStyleSQLOptions;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.Context;

public class SQLFormatToPropertiesCommand extends SQLFormatToClipboardCommand {

	/**
	 * True leaves output to the editor; false sends it to the clipboard.
	 */
	private boolean m_editor = true;
	/**
	 * Any non-zero target disables the whitespace check in reallyDoIt.
	 */
	private int m_targetSql = 0;
	/**
	 * -1 leaves the copied-source setting as it is in the options.
	 */
	private int m_enclosed = -1;
	private int m_escape = -1;

	public SQLFormatToPropertiesCommand(Context res) {
		super(-1, 0, "Format SQL To Clipboard For Java Command"); //$NON-NLS-1$
		setContext(res);
	}

	public SQLFormatToPropertiesCommand() {
		super(-1, 0, "Format SQL To Clipboard For Java Command"); //$NON-NLS-1$
	}

	public SQLFormatToPropertiesCommand(Context res, boolean editor, int targetSql) {
		super(-1, 0, "Format SQL To Clipboard For Java Command"); //$NON-NLS-1$
		m_editor = editor;
		m_targetSql = targetSql;
		setContext(res);
	}

	public SQLFormatToPropertiesCommand(Context res, boolean editor, int targetSql, int enclosed, int escape) {
		super(-1, 0, "Format SQL To Clipboard For Java Command"); //$NON-NLS-1$
		m_editor = editor;
		m_targetSql = targetSql;
		m_enclosed = enclosed;
		m_escape = escape;
		setContext(res);
	}

	@Override
	public boolean outputStringToClipboard(String reformattedScript) {
		// Returning true makes doit skip editing the buffer.
		if (!m_editor) {
			UIUtils.setClipboard(reformattedScript);
			return true;
		}

		return false;
	}

	@Override
	public CodingStyleSQLOptions alterOptions(CodingStyleSQLOptions options) {
		// Works on a copy so the options passed in are not changed; the cast needs options to be a
		// CodingStyleSQLProfile.
		CodingStyleSQLProfile alterOptions = new CodingStyleSQLProfile();
		((CodingStyleSQLProfile) options).copyTo(alterOptions);
		alterOptions.setTargetSql(m_targetSql);

		// 0 turns copying off; 1 and 2 turn it on with enclosure 0 or 1; any other value leaves
		// it.
		switch (m_enclosed) {
		case 0:
			alterOptions.setSqlsourceCopied(false);
			break;
		case 1:
			alterOptions.setSqlsourceCopied(true);
			alterOptions.setSqlSourceEnclosed(0);
			break;
		case 2:
			alterOptions.setSqlsourceCopied(true);
			alterOptions.setSqlSourceEnclosed(1);
			break;
		default:
			break;
		}

		// The escape is applied only when it is given and m_enclosed is neither 0 nor -1; for
		// example, enclosed 2 with escape 1 sets the escape to 1.
		if (m_enclosed == 0 || m_enclosed == -1 || m_escape == -1) {
			// do nothing
		} else {
			alterOptions.setSqlSourceEscape(m_escape);
		}
		return alterOptions;
	}

}
