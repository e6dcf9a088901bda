/*
 * A styled text pane for editing Arbori programs that colors its text by token type, marks syntax
 * errors and supports undo and redo on Ctrl+Z and Ctrl+Y. Every content edit goes through the undo
 * listener, which calls colorize(). colorize() builds the token style table on its first call and
 * then queues colorize(StyledDocument) on the event thread. That method lexes the whole text and
 * styles each token, then parses the text and paints error styling at the parse error and on
 * unknown grammar concepts. The parser and the error style are static, so every editor instance
 * shares them once they are created.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.parser.plsql.SyntaxError;
import oracle.ide.ceditor.options.FontSizeOptions;
import oracle.ide.config.Preferences;
import oracle.javatools.util.Log;

public class ArboriEditor extends JTextPane {
	private Map<Token, Style> styles;
	Style queryStyle;
	int fontSize;
	String fontFamily;
	
	public ArboriEditor() {
		JTextComponent component = this;

		// One undo history per editor, shared by the edit listener and the Undo and Redo actions
		// below.
		UndoManager undo = new UndoManager();
		getStyledDocument().addUndoableEditListener(new UndoableEditListener() {
			public void undoableEditHappened(UndoableEditEvent e) {
				UndoableEdit edit = e.getEdit();
				// Style changes are skipped because colorizing itself sets character attributes
				// and so produces these edits; recording them would recolor again on every
				// colorize and fill the undo history with color changes.
				if (UIManager.getString("AbstractDocument.styleChangeText").equals(edit.getPresentationName()))
					return;
				colorize();
				undo.addEdit(edit);
			}
		});

		component.getActionMap().put("Undo", new AbstractAction("Undo") {
			public void actionPerformed(ActionEvent evt) {
				try {
					if (undo.canUndo()) {
						undo.undo();
					}
				} catch (CannotUndoException e) {
				}
			}
		});

		component.getInputMap().put(KeyStroke.getKeyStroke("control Z"), "Undo");

		component.getActionMap().put("Redo", new AbstractAction("Redo") {
			public void actionPerformed(ActionEvent evt) {
				try {
					if (undo.canRedo()) {
						undo.redo();
					}
				} catch (CannotRedoException e) {
				}
			}
		});

		component.getInputMap().put(KeyStroke.getKeyStroke("control Y"), "Redo");
	}
	
	/**
	 * Must run before any token styling, and it sets fontSize before the initStyle calls because
	 * each of them reads that field.
	 */
	private void initStyles() {
		queryStyle = addStyle("queryStyle", null);
		StyleConstants.setForeground(queryStyle, new Color(50, 100, 50));
		StyleConstants.setFontFamily(queryStyle, "monospaced");
		// IDE font
		FontSizeOptions fontSizeOpt = FontSizeOptions.getInstance(Preferences
				.getPreferences());
		fontFamily = fontSizeOpt.getFontFamily();
		// The size is the IDE editor size plus 3, so an IDE size of 12 gives 15 points for the
		// query style and for every token style.
		fontSize = fontSizeOpt.getFontSize() + 3;
		StyleConstants.setFontSize(queryStyle, fontSize);
		StyleConstants.setBold(queryStyle, true);
		StyleConstants.setItalic(queryStyle, true);
		
		initStyle(Token.COMMENT, Color.gray);
		initStyle(Token.OPERATION, new Color(150, 75, 75));
		initStyle(Token.IDENTIFIER, Color.black);
		initStyle(Token.DIGITS, Color.blue);
		initStyle(Token.AUXILIARY, Color.red);
		initStyle(Token.BQUOTED_STRING, Color.magenta);
		initStyle(Token.DQUOTED_STRING, Color.black);
		initStyle(Token.QUOTED_STRING, new Color(150, 0, 0));
		initStyle(Token.WS, Color.black);
		initStyle(Token.LINE_COMMENT, Color.DARK_GRAY);
		
		initStyle(Token.INCOMPLETE, Color.PINK);
	}

	private void initStyle(Token token, Color value) {
		Style style = addStyle(value.toString(), null);
		StyleConstants.setForeground(style, value);
		StyleConstants.setFontFamily(style, "monospaced");
		StyleConstants.setFontSize(style, fontSize);
		styles.put(token, style);
	}
	
	public void colorize() {
		// The style table is built on the first call, so colorize(StyledDocument) relies on this
		// method having run at least once.
		if(styles == null) {
			styles = new HashMap<Token, Style>();
			initStyles();
		}
		final StyledDocument sdoc = getStyledDocument();
		// The coloring is deferred to a later event-thread turn so the document is not restyled
		// from inside its own edit notification.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				colorize(sdoc);
			}
		});
	}
	
	/**
	 * Loaded on the first checkSyntax call and then reused by all editors.
	 */
	private static Earley arboriParser = null; 
	/**
	 * Created with the addStyle and fontSize of whichever editor first needs it.
	 */
	private static  Style errStyle = null; 
	
	public void colorize(StyledDocument document) {
		String status = "N/A";
		String text = null;
		
		try {
			text = document.getText(0, document.getLength());
		} catch (BadLocationException e1) {
			e1.printStackTrace();
			return;
		}
		@SuppressWarnings("unchecked")
		List<LexerToken> tokens = LexerToken.parse(text, true);
		for (LexerToken token : tokens) {
			// Tokens whose type has no style entry keep the attributes they already had.
			Style attribs = styles.get(token.type);
			if (attribs != null) {
				document.setCharacterAttributes(token.begin,
						token.end - token.begin, attribs, true);
			}
		}

		try {
			SyntaxError err2 = checkSyntax (text); 
			if(err2 != null) {
				int end = err2.end;
				// The error mark covers at most three characters, ending at the end of the text.
				// For a text of length 10 and an error end of 9, end becomes 7 and e2 becomes 10.
				// For a text of length 2, end is clamped to 0 and e2 to 2.
				if (text.length() - 3 < end) end = text.length() - 3;
				if (end < 0) end = 0;
				int e2 = end + 3;
				if(text.length() < e2) e2 = text.length();
				document.setCharacterAttributes(end, e2 - end, errStyle(), true);
			}
			// The last three tokens seen so far, oldest first as beforeLast, last and token, so
			// that each new token2 can be checked against the tokens before it.
			LexerToken token = null;
			LexerToken last = null;
			LexerToken beforeLast = null;
			@SuppressWarnings("unchecked")
			List<LexerToken> tokens2 = LexerToken.parse(text, false);
			for(LexerToken token2 : tokens2) {
				// pattern "[ node ) concept": flag concepts unknown to the SQL grammar
				if(beforeLast != null) {
					if("[".equals(beforeLast.content) && ")".equals(token.content)) {
						String concept = token2.content;
						// An unknown symbol name gives -1.
						int cat = SqlEarley.getInstance().getSymbol(concept);
						if(cat == -1) 
							document.setCharacterAttributes(token2.begin, token2.end - token2.begin, errStyle(), true);
					}
				}
				beforeLast = last;
				last = token;
				token = token2;
			}
		} catch (IOException e) {
			Log.error("arbori parse error: " + e.getMessage());
		}

	}

	private AttributeSet errStyle() {
		if (errStyle == null) {
			errStyle = addStyle("Error Style", null);
			StyleConstants.setForeground(errStyle, Color.red);
			StyleConstants.setBackground(errStyle, new Color(250, 180, 180));
			StyleConstants.setFontFamily(errStyle, "monospaced");
			StyleConstants.setFontSize(errStyle, fontSize);
			StyleConstants.setUnderline(errStyle, true);
		}
		return errStyle;
	}
	
	/**
	 * Parses the whole text with "program" as the start symbol and returns the error found, or
	 * null when there is none, which colorize(StyledDocument) relies on.
	 */
	static SyntaxError checkSyntax(String text) throws IOException{
		if(arboriParser == null) {
			arboriParser = Program.getArboriParser();
		}
		Parsed p2 = new Parsed(text, arboriParser, "program");
		return SyntaxError.checkSyntax(text, new String[] { "program" }, p2.getSrc(), arboriParser, p2.getMatrix());
	}
}
