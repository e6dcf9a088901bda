package oracle.dbtools.raptor.refactor;

import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.ide.Context;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class Commenter {

    public static boolean convert(final oracle.ide.Context context) {                
        final BasicEditorPane theEditor = ((BasicEditorPaneContainer)context.getView()).getFocusedEditorPane();
        return convert(theEditor);
    }
    
    /**
     * Removes the comment markers inside the selection, or wraps the selection
     * in a block comment when it contains no comments.
     * @param theEditor the editor whose selection is toggled
     * @return <code>true</code> if there was a selection
     */
    public static boolean convert(final BasicEditorPane theEditor) {
        int currentStart = theEditor.getSelectionStart();
        int currentEnd = theEditor.getSelectionEnd();
        int newEnd = currentEnd;
        if (currentEnd == 0 || currentStart == currentEnd ) {
            return false;
        } else {
            // save position
            try {
                String origFrag = theEditor.getText(currentStart, currentEnd - currentStart);
                List<LexerToken> toks = LexerToken.parse(origFrag, true);
                StringBuilder sb = new StringBuilder();
                for (LexerToken tok: toks) {
                    if (tok.type == Token.COMMENT) {
                        sb.append(tok.content.substring(2,tok.content.length()-2));
                    } else {
                        sb.append(tok.content);
                    } 
                }
                String newFrag = sb.toString();
                // Every comment token shortens the text by 4, so equal length means none was found
                // and the selection is wrapped instead.
                if (sb.length() == origFrag.length()) {
                   newFrag =  "/*"+newFrag+"*/";
                }
                theEditor.replaceSelection(newFrag.toString());
                // the text shrinks or grows by 4 per comment; the selection covers the new text
                newEnd = currentStart + newFrag.length();
            } catch (Exception e) {
                // nothing to do
            }
            // restore position
            theEditor.setSelectionStart(currentStart);
            theEditor.setSelectionEnd(newEnd);
        }
        return true;
    }
}
