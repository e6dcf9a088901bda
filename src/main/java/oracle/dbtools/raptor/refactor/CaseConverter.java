/*
 * Converts the letter case of the editor's selected SQL text, one selection or several, by lexing
 * it and changing only identifier and double-quoted tokens. Each call advances a stored case style
 * to the next in a fixed cycle, saves it in the DB configuration, applies it through that style's
 * convert method and shows its name in the status bar. With a single selection, styles that would
 * leave the text unchanged are skipped. Keyword tests look words up in the SQL grammar's symbol
 * table.
 */
package oracle.dbtools.raptor.refactor;

import java.util.LinkedList;
import java.util.List;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.Selection;

public class CaseConverter {
    /**
     * Reads the last style from configuration, accepting either the localized display name written
     * by convert or the constant's name; null, unmatched values and any thrown error all yield
     * NONE.
     */
    public static CASE getState() {
        try {
            String val = DBConfig.getInstance().getString("CASECONVERTER_STATE");
            if (val == null || CASE.NONE.toString().equals(val) || "NONE".equals(val)) {
                return CASE.NONE;
            }else if (CASE.UPPER.toString().equals(val) || "UPPER".equals(val)) {
                return CASE.UPPER;
            } else if (CASE.LOWER.toString().equals(val) || "LOWER".equals(val)) {
                return CASE.LOWER;
            } else if (CASE.INITCAP.toString().equals(val) || "INITCAP".equals(val)) {
                return CASE.INITCAP;
            }else if (CASE.UPPER_KW.toString().equals(val) || "UPPER_KW".equals(val)) {
                return CASE.UPPER_KW;
            } else if (CASE.LOWER_KW_UPPER_ID.toString().equals(val) || "LOWER_KW_UPPER_ID".equals(val)) {
                return CASE.LOWER_KW_UPPER_ID;
            }else if (CASE.UPPER_KW_LOWER_ID.toString().equals(val) || "UPPER_KW_LOWER_ID".equals(val)) {
                return CASE.UPPER_KW_LOWER_ID;
            }

        } catch (Throwable t) {
        }
        return CASE.NONE; // default
    }
    
    /**
     * Assumes the context's view is a BasicEditorPaneContainer; any other view fails the cast.
     */
    public static boolean convert(final oracle.ide.Context context) {                
        final BasicEditorPane theEditor = ((BasicEditorPaneContainer)context.getView()).getFocusedEditorPane();
        return convert(theEditor);
    }
    
    /**
     * use to convert or rotate if it already matches (manual override)
     * @param theEditor the editor whose selection is converted
     * @return <code>true</code> if a selection was converted
     */
    @SuppressWarnings("unchecked")
    public static boolean convert(final BasicEditorPane theEditor) {
        List<Selection> multis = theEditor.getMultiSelections();
        int currentStart = theEditor.getSelectionStart();
        int currentEnd = theEditor.getSelectionEnd();
        // With multi-selections, the style is rotated once and applied as it is to every range,
        // with no skipping of styles that change nothing.
        if (0<multis.size()) {
            CASE curval = getState().rotate();
            DBConfig.getInstance().putString("CASECONVERTER_STATE", curval.toString());
            for (Selection s: multis) {
                convertFragment(theEditor, curval, s.getStart(), s.getEnd());
            }
            // Each fragment conversion moves the caret and selection, so the saved
            // multi-selections are set back before the primary selection, held in currentStart and
            // currentEnd, is converted last.
            theEditor.setMultiSelections(multis);
            //last
           convertFragment(theEditor, curval, currentStart, currentEnd);
            
           Ide.getStatusBar().setText(curval.toString());

            List<Selection> val = new LinkedList<Selection>();
            val.addAll(multis);
            
            // The primary range is added back to the selection list as a Selection built from
            // currentEnd then currentStart, so all converted ranges stay selected.
            val.add(new Selection(currentEnd, currentStart));
            
            theEditor.setMultiSelections(val);

            return true;
            

        } else if (currentEnd == 0 || currentStart == currentEnd ) {
            // An empty selection, or one ending at offset 0, converts nothing and leaves the
            // stored style alone.
            return false;
        } else {
            // save position
            CASE curval = getState().rotate();
            // Only this first rotated style is stored; rotations in the loop below change the
            // replacement, status bar and tooltip but not the saved state.
            DBConfig.getInstance().putString("CASECONVERTER_STATE", curval.toString());
            try {
                String origFrag = theEditor.getText(currentStart, currentEnd - currentStart);

                String newFrag = curval.convert(origFrag);
                // Tries up to three further styles while the result still equals the original;
                // e.g. from NONE, Emp_Name is unchanged by INITCAP, so UPPER is tried and gives
                // EMP_NAME, after which the remaining passes do nothing. If all four tries match,
                // the unchanged text is written back.
                for (int i = 0; i < 3; i++) {
                    if (newFrag.equals(origFrag)) {
                        // rotate further when the conversion changes nothing
                        curval = curval.rotate();
                        newFrag = curval.convert(origFrag);
                    }
                }
                theEditor.replaceSelection(newFrag);
                Ide.getStatusBar().setText(curval.toString());
            } catch (Exception e) {
                // nothing to do
            }
            // restore position
            theEditor.setSelectionStart(currentStart);
            // The selection is reset to the original offsets even if reading or replacing threw,
            // since errors above are swallowed.
            theEditor.setSelectionEnd(currentEnd);
            theEditor.setToolTipText(curval.toString());
        }
        return true;
    }

    /**
     * Converts one range by reading it, selecting it with the caret at its end and replacing it;
     * an empty range is skipped and any exception is ignored.
     */
    private static void convertFragment(final BasicEditorPane theEditor, final CASE curval, int currentStart, int currentEnd) {

        try {
            if (currentStart == currentEnd){
                //nothing to do
                return;
            }
            String origFrag = theEditor.getText(currentStart, currentEnd - currentStart);

            String newFrag = curval.convert(origFrag);
            theEditor.setCaretPosition(currentEnd);
            theEditor.setSelectionStart(currentStart);
            theEditor.setSelectionEnd(currentEnd);
            theEditor.replaceSelection(newFrag);
        } catch (Exception e) {
            // nothing to do
        }

    }

    /**
     * Case styles; each constant supplies its own token conversion, its successor in the rotation
     * cycle and a localized display name.
     */
    public static enum CASE {
        NONE{
            // Returns the input unchanged; NONE only serves as the starting point before the first
            // rotation.
            public String convert(String s) {
                return s;
            }
            CASE rotate(){
                return CASE.INITCAP;
            }
            public String toString() {
                return Messages.getString("CaseConverter.None");
            }
        },
        INITCAP{
        public String convert(String s) {
                  // Only identifier and double-quoted tokens are rewritten; all other token
                  // contents are appended as lexed.
                  List<LexerToken> toks = LexerToken.parse(s, true);
                  StringBuffer sb = new StringBuffer();
                 for (LexerToken tok: toks) {
                     if (tok.type == Token.IDENTIFIER || tok.type == Token.DQUOTED_STRING) {
                         char[] c = new char[tok.content.length()];
                         // The previous character decides the case: the first character, or one
                         // following '_' or '"', is uppercased and every other is lowercased; '%'
                         // only seeds the variable with a character that is neither. E.g. emp_NAME
                         // gives Emp_Name and "my_tab" gives "My_Tab".
                         char lastseparator = '%';
                         for (int k=0; k<c.length; k++) {
                             char lastc = tok.content.charAt(k);
                             if (k == 0 || lastseparator == '_' || lastseparator == '"') {
                                 c[k]= Character.toUpperCase(lastc);
                             }
                             else {
                                 c[k]= Character.toLowerCase(lastc);
                             }
                             lastseparator = lastc;
                         }
                         sb.append(c);
                     } else {
                         sb.append(tok.content);
                     } 
                 }
                 return sb.toString();                      
            }
            CASE rotate(){
                return CASE.UPPER;
            }
            public String toString() {
                return Messages.getString("CaseConverter.InitialCap");
            }
          },
          UPPER{
        public String convert(String s) {
                  List<LexerToken> toks = LexerToken.parse(s, true);
                  StringBuffer sb = new StringBuffer();
                 for (LexerToken tok: toks) {
                     if (tok.type == Token.IDENTIFIER || tok.type == Token.DQUOTED_STRING) {                                           
                         // Uppercases the whole identifier, including the content of double-quoted
                         // names.
                         sb.append(tok.content.toUpperCase());
                     } else {
                         sb.append(tok.content);
                     } 
                 }
                 return sb.toString();                      
            }
            CASE rotate(){
                return CASE.LOWER;
            }
            public String toString() {
                return Messages.getString("CaseConverter.UpperCase");
            }
          },
          UPPER_KW{
        public String convert(String s) {
                  List<LexerToken> toks = LexerToken.parse(s, true);
                  StringBuffer sb = new StringBuffer();
                 for (LexerToken tok: toks) {
                     String c = tok.content;
                     // Unlike the other styles, double-quoted tokens and identifiers that are not
                     // grammar keywords are left exactly as typed.
                     if (tok.type == Token.IDENTIFIER && isKeyword(c)) {  
                            sb.append(c.toUpperCase()); 
                     } else {                        
                       sb.append(c); 
                     }
                 }
                 return sb.toString();                      
            }
            CASE rotate(){
                return CASE.LOWER_KW_UPPER_ID;
            }
            public String toString() {
                return Messages.getString("CaseConverter.UpperKeywords");
            }
          },
          
          LOWER{
        public String convert(String s) {
                  List<LexerToken> toks = LexerToken.parse(s, true);
                  StringBuffer sb = new StringBuffer();
                 for (LexerToken tok: toks) {
                     if (tok.type == Token.IDENTIFIER || tok.type == Token.DQUOTED_STRING) {                                           
                         sb.append(tok.content.toLowerCase());
                     } else {
                         sb.append(tok.content);
                     } 
                 }
                 return sb.toString();                      
            }
            CASE rotate(){
                return CASE.UPPER_KW;
            }
            public String toString() {
                return Messages.getString("CaseConverter.LowerCase");
            }
          },
          LOWER_KW_UPPER_ID {
        public String convert(String s) {
                  List<LexerToken> toks = LexerToken.parse(s, true);
                  StringBuffer sb = new StringBuffer();
                 for (LexerToken tok: toks) {
                     String c = tok.content;
                     // Double-quoted tokens go through the keyword test with their quotes, the
                     // same as plain identifiers.
                     if (tok.type == Token.IDENTIFIER || tok.type == Token.DQUOTED_STRING) {                                           
                         // Keywords are lowercased and all other identifiers uppercased, e.g.
                         // select x from t becomes select X from T when SELECT and FROM are
                         // grammar terminals.
                         if (isKeyword(c)){
                             sb.append(c.toLowerCase());
                         }else{
                             sb.append(c.toUpperCase());
                         }
                     }else{
                            sb.append(c);
                     }
                 }
                 return sb.toString();                      
            }
            CASE rotate(){
                return CASE.UPPER_KW_LOWER_ID;
            }
            public String toString() {
                return Messages.getString("CaseConverter.LowerKeywordsUpperIdentifiers");
            }
          },
          UPPER_KW_LOWER_ID  {
        public String convert(String s) {
                  List<LexerToken> toks = LexerToken.parse(s, true);
                  StringBuffer sb = new StringBuffer();
                 for (LexerToken tok: toks) {
                     String c = tok.content;
                     if (tok.type == Token.IDENTIFIER || tok.type == Token.DQUOTED_STRING) {                                           
                         // Mirror of LOWER_KW_UPPER_ID: keywords uppercased, other identifiers
                         // lowercased, e.g. Select Emp becomes SELECT emp when SELECT is a grammar
                         // terminal.
                         if (isKeyword(c)){
                             sb.append(c.toUpperCase());
                         }else{
                             sb.append(c.toLowerCase());
                         }
                     }else{
                            sb.append(c);
                     }
                 }
                 return sb.toString();                      
            }
            // Wraps around to INITCAP, so the six styles other than NONE repeat without end.
            CASE rotate(){
                return CASE.INITCAP;
            }
            public String toString() {
                return Messages.getString("CaseConverter.UpperKeywordsLowerIdentifiers");
            }
          };
          public abstract String convert(String s);
      abstract CASE rotate();
      }    
    /**
     * A word counts as a keyword when its uppercased form wrapped in single quotes, e.g. from
     * becomes 'FROM', has an entry in the SQL grammar's symbol table; null is never a keyword.
     */
    private static boolean isKeyword(String s) {
       if (s==null) return false;
       if (SqlEarley.getInstance().symbolIndexes.get("'"+s.toUpperCase()+"'")!=null) return true;
       return false;
    }    
}
