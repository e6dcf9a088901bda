package oracle.dbtools.raptor.insight;

import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.ParserEventListener;
import oracle.dbtools.raptor.templates.CodeTemplateUtil;
import oracle.javatools.editor.BasicEditorPane;

/**
 * Parse listener that, after an insertion, replaces the token before a typed space or operator
 * with its code template.
 */
public class AutoreplaceTemplate implements ParserEventListener {
    private int lastEnd = -1;
    
    @Override
    public void stateChanged(final BackgroundParser parser) {

    	// Fast return if autoreplace is not enabled
        if (!DBConfig.getInstance().getBoolean("TEMPLATES_AUTOREPLACE")) {
        	return;
        }

        // Fast return while the parser still has pending increments
        if (parser.increments.size() > 0) {
            return;
        }

        // Fast return if we are not being prompted by an insertion
        if (!parser.isInsertion) {
            return;
        }

        // Local reference of the tokens with the white space (parser.src has none)
        List<LexerToken> src = parser.allSrc;
        final String text = parser.text;
        final BasicEditorPane editor = parser.editor;
        final int cursor = editor.getCaretPosition();
        LexerToken autoreplace = null;
        boolean endsAtCaret = false;

        // Find the token preceding the white space or operator that ends at the caret
        for (final LexerToken t : src) {
            // Holds the last token seen before the first one ending at the caret.
            if (t.end != cursor) {
                autoreplace = t;
                continue;
            }
            
            // A non-delimiter token ending at the caret means a word is still being typed, so
            // nothing is replaced.
            if (t.type != Token.WS && t.type != Token.OPERATION) {
                return;                
            }
            endsAtCaret = true;
            break;
        }

        // No delimiter ends at the caret, or nothing precedes it
        if (!endsAtCaret || autoreplace == null) {
            return;
        }
        
        // The cast assumes template values are Strings; any other type throws ClassCastException
        // here.
        final String replacement = (String)CodeTemplateUtil.getModel().get(autoreplace.content);
        
        // No template for this token
        if (replacement == null) {
        	return;
        }

        // Replace the token's text with the template
        final int begin = autoreplace.begin;
        final int end = autoreplace.end;
        
        // The edit runs later on the Swing event thread, using begin, end and cursor as captured
        // from this parse.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                editor.setSelectionStart(begin);
                editor.setSelectionEnd(end);
                // Example: token at 10..13, caret 14, 20-character template gives caret 14 + 20 -
                // 13 + 10 = 31.
                editor.replaceSelection(replacement);
                // Shift the caret by the change in text length
                editor.setCaretPosition(cursor + replacement.length() - end + begin);
            }
        });
    }
}
