/*
 * Rewrites the join syntax of a SQL query by loading it into a QueryBuilderEditPanel and putting
 * the text returned by toggleJoins in place of the editor text. With no selection, SqlLocator
 * finds the statement around the caret and selects it first. The replacement runs in the panel's
 * afterRefresh callback, so convert returns before the text changes. adjust keeps the trailing
 * semicolon of the old text.
 */
package oracle.dbtools.raptor.refactor;

import java.util.List;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.controls.query.QueryBuilderEditPanel;
import oracle.dbtools.raptor.editors.DbEditor;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Service;
import oracle.dbtools.util.SqlLocator;
import oracle.ide.Context;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class ToggleJoins {
	/**
	 * Only DbEditor views qualify, since they supply the connection name the query builder needs.
	 */
	public static boolean convert(Context context) {
		View v = context.getView();
		if ( !(v instanceof DbEditor) ) {
			return false;
		}
		return convert( ((BasicEditorPaneContainer)v).getFocusedEditorPane(), ((DbEditor)v).getConnectionName() );
	}

	public static boolean convert(BasicEditorPane pane, String connectionName) {

		int start = pane.getSelectionStart();
		int end = pane.getSelectionEnd();
		
		final String str;
		// No selection: fall back to the statement containing the caret.
		if (0 == end || start == end) {
	 		int caret = pane.getCaretPosition();
	 		String buf;
			try {
				buf = pane.getDocument().getText(0, pane.getDocument().getLength());
			} catch (BadLocationException e) {
				Logger.ignore(ToggleJoins.class, e);
		 		// A failed read is logged and still reported as handled.
		 		return true;
			}
	 		// The start and end offsets are packed into one long, unpacked by lX and lY.
	 		long limits = SqlLocator.locate(caret, buf);
	 		start = Service.lX(limits);
	 		end = Service.lY(limits);
	 		pane.select(start, end);
			str = buf.substring(start,  end);
	  		if (str == null) return false;
		} else {
			try {
				str = pane.getText(start, end - start);
			} catch (Exception e) {
				Logger.ignore(ToggleJoins.class, e);
		 		return true;
			}
		}

		// Final copies for the lambda, which runs later.
		final int finalStart = start;
		final BasicEditorPane ed = pane;
		final QueryBuilderEditPanel qb = setUpToggle(str, connectionName);
		// Once the panel refreshes, the selected text is replaced and the new text reselected;
		// with finalStart 10 and a 40-character replacement, the selection becomes 10 to 50.
		qb.afterRefresh(()->{
			try {
				String replacement = qb.toggleJoins();
				if (ModelUtil.hasLength(replacement)) {
					replacement = adjust(str, replacement);
					ed.replaceSelection(replacement);
					ed.setSelectionStart(finalStart);
					ed.setSelectionEnd(finalStart+replacement.length());
				}
			} catch (Throwable e) {
		  		Logger.ignore(ToggleJoins.class, e);
			}
		});
		return true;
	}

	/**
	 * Appends ";" when the old text's last token is ";" and the new text's last token is not.
	 */
	public static String adjust(String old, String replacement) throws Exception {
		String newText = replacement;
		List<LexerToken> oldList = LexerToken.parse(old);
		
		final  String LAST_TOKEN = oldList.get(oldList.size()-1).content;
		if(";".equals(LAST_TOKEN)) {
			List<LexerToken> newList = LexerToken.parse(newText);
			final  String LAST_NEW_TOKEN = newList.get(newList.size()-1).content;
			if(!";".equals(LAST_NEW_TOKEN)) {
				newText = newText + ";";
			}
		}
		return newText;
	}


	/**
	 * Builds a query builder bound to the connection and loaded with the SQL; the text field only
	 * acts as its parent input.
	 */
	private static QueryBuilderEditPanel setUpToggle(final String inSql, String connectionName) {
		JTextField parentInputField = new JTextField(inSql);

		QueryBuilderEditPanel qb = new QueryBuilderEditPanel(parentInputField, false);
		qb.setConnection(connectionName);
		qb.setSQL(inSql);
		return qb;
	}
}
