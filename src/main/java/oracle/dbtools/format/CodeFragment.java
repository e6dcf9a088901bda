/*
 * Captures the text an editor command works on: the focused pane's selection with its document
 * offsets, or the whole pane text with both offsets left at 0. isSql then runs the SQL Earley
 * parser over that captured text and reports whether the syntax check finds no error.
 */
package oracle.dbtools.format;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.BadLocationException;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.ide.Context;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class CodeFragment {
	  int selectionStart;
	  int selectionEnd;
	  String source;
	  
	  /**
	   * If the view is not an editor pane container, or no pane has focus, source stays null and
	   * both offsets stay 0.
	   */
	  public CodeFragment(Context context) {
			View view = context.getView();
			if (view instanceof BasicEditorPaneContainer) {
				try {
					BasicEditorPaneContainer container = (BasicEditorPaneContainer)view;
					BasicEditorPane bep = container.getFocusedEditorPane();
					
					if (bep==null) {
						// bail
						return;
					}
					
					// A zero-length selection counts as none, so both offsets stay 0, which
					// callers read as "replace the whole text".
					boolean highlighted = (bep.getSelectionEnd()-bep.getSelectionStart())>0;
					if (!highlighted) {
						selectionStart = 0;
						selectionEnd = 0;
						source = bep.getText();
					    return; 
					} 
					
					try {
						selectionStart = bep.getSelectionStart();
						selectionEnd = bep.getSelectionEnd();
						// Offsets are absolute in the document, e.g. a selection from 10 to 25
						// yields the 15 characters starting at offset 10.
						source = bep.getDocument().getText(selectionStart, selectionEnd-selectionStart);
					} catch (BadLocationException e) {
						Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
					}
				} catch (Throwable e) {
					// Any other failure while reading the pane is logged and leaves the fields as
					// they were.
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				}
			}
		}
	  
	  List<String> tables = null;
	  List<String> columns = null;
	  
	  public boolean isSql() {
			List<LexerToken> tokens = LexerToken.parse(source);
	        SqlEarley parser = SqlEarley.getInstance();
	        Matrix matrix = new Matrix(parser);
			//Parse The tokens
	        parser.parse(tokens, matrix);
	        // The syntax check is made against these grammar start symbols rather than only a full
	        // script.
	        String start[] = {"sql_statements", "subprg_body", "expr", "sql_stmt", "basic_d"};
			// A null result from checkSyntax means no error was reported, so the fragment counts
			// as SQL.
			if (SyntaxError.checkSyntax(source, start, tokens, parser, matrix) != null ) {
				return false;
			} else {
				return true;
			}
		}
	}
