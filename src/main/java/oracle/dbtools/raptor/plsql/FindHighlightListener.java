/*
 * Tracks the most recently activated editor that has a background parser, either through its node
 * or directly, and attaches mouse, key and focus listeners to that editor's focused pane. A double
 * click highlights every token in the parsed source that matches the double-clicked token. Alt+g
 * opens a navigator search window for the selected text, or for the token at the caret, on the
 * editor's connection. The three listeners and one highlight layer are shared fields tied to the
 * pane in ep. addListeners always calls removeListeners first, so at most one set is attached at a
 * time. When no pane has focus yet, attachment is retried later on the event thread.
 */
package oracle.dbtools.raptor.plsql;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingUtilities;

import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.raptor.editors.IDBEditor;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.oviewer.search.NavSearchDockableFactory;
import oracle.ide.docking.DockUtil;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.model.Node;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;
import oracle.javatools.editor.find.Finder;
import oracle.javatools.editor.highlight.HighlightLayer;
import oracle.javatools.editor.highlight.HighlightStyle;

public class FindHighlightListener implements EditorListener {

    /**
     * These listener fields and the layer belong to the pane held in ep, and removeListeners
     * detaches them from that pane, so all of them must be replaced together.
     */
    private MouseListener mouseler;
    private KeyListener keydler;
    private FocusListener focusler;
    private HighlightLayer layer;
    private BasicEditorPane ep;
    private Editor editor;
    @Override
    public void editorOpened(Editor editor) {
    }

    @Override
    public void editorActivated(Editor editor) {
       // Editors without a parser are ignored, and the previously tracked editor keeps its
       // listeners.
       if (editor.getContext().getNode() instanceof EquippedWithParser  || editor instanceof EquippedWithParser) {
        this.editor = editor;
        addListeners();
       }
    }

    private void addListeners() {
        if (null == editor) {
            return;
        }
        if (!(editor instanceof BasicEditorPaneContainer)) {
            return;
        }
        // Detaching from the previous pane and destroying its layer here keeps repeated
        // activations from stacking listeners.
        removeListeners();
        ep = ((BasicEditorPaneContainer)editor).getFocusedEditorPane();
        if (ep != null) {
            EquippedWithParser ewp = null;
            
            // The key listener captures view and later reads its connection name from it.
            Node view = editor.getContext().getNode();
            if (view instanceof EquippedWithParser) {
				 ewp = (EquippedWithParser)view;
			} else if( editor instanceof EquippedWithParser) {
				 ewp = (EquippedWithParser)editor;
			}
            if (ewp==null)
            	return;
            // The listeners read bp.src when an event arrives, so they see the tokens from the
            // most recent parse rather than those present at attach time.
            final BackgroundParser bp = ewp.getParser();
            final HighlightLayer hl = ep.createHighlightLayer();
            layer = hl;
                    mouseler =
                            new MouseAdapter() 
                            {
                                @SuppressWarnings("synthetic-access")
                                public void mouseClicked(final MouseEvent me) 
                                {
                                    // Every click clears earlier find and word highlights, and
                                    // only a double click adds new ones.
                                    Finder.clearHighlights(ep);
                                    if (hl != null)
                                        	hl.removeAllHighlights();
                                    if (me.getClickCount() == 2) 
                                    {
	                                    String f = ep.getSelectedText();
	                                    int offset = ep.getSelectionStart();
	                                    HighlightStyle style = Finder.getFindStyle();
	                                    // The finally block ends the block update even on the
	                                    // early return when no matching token is found.
	                                    hl.beginBlockUpdate();
	                                    try 
	                                    {
	                                        LexerToken tt = null;
	                                        // The anchor must be a token that starts exactly at
	                                        // the selection start and whose text equals the
	                                        // selection, ignoring case. If the double click
	                                        // selected anything other than a whole token, nothing
	                                        // is highlighted.
	                                        for (LexerToken t: bp.src) {
	                                          if (t.begin==offset && t.content.equalsIgnoreCase(f)) {
	                                            tt = t;
	                                            break;
	                                          }
	                                        }
	                                        if (tt==null)
	                                          return;
	                                        // A token is highlighted when its length, lexer type
	                                        // and case-insensitive text all match the anchor, so a
	                                        // double click on emp also marks EMP. A token of a
	                                        // different type with the same text is not marked.
	                                        for (LexerToken t: bp.src) {
	                                          if (t.end-t.begin==tt.end-tt.begin 
	                                              && t.type == tt.type 
	                                              && t.content.equalsIgnoreCase(tt.content)) {
	                                            hl.addHighlight(style, t.begin, t.end);
	                                          }
	                                        }
	                                    } 
	                                    finally 
	                                    {
	                                        hl.endBlockUpdate();
	                                    }
                                    }
                                }
                            };
                    keydler =
                            new KeyAdapter() 
                            {
                                @SuppressWarnings("synthetic-access")
								public void keyPressed(final KeyEvent ke) 
                                {
                                    // Any key press clears the word highlights, including the
                                    // Alt+g press itself.
                                    if (hl != null)
                                    	hl.removeAllHighlights();
                                    if (ke.isAltDown() && ke.getKeyChar()=='g') 
                                    {
                                      String selText = ep.getSelectedText();
                                      // With no selection, or one longer than 50 characters, the
                                      // token containing the selection start is used instead. Both
                                      // bounds are inclusive, so a caret placed just after a token
                                      // still picks that token.
                                      if (selText==null || 50<selText.length()) {
                                        int offset = ep.getSelectionStart();
                                        LexerToken tt = null;
                                        for (LexerToken t: bp.src) {
                                          if (t.begin<=offset && offset<=t.end) {
                                            tt = t;
                                            break;
                                          }
                                        }
                                        if (tt==null)
                                          return;
                                        selText = tt.content;
                                      }
                                      // A PlSqlNode's connection takes precedence over the
                                      // editor's own. If neither supplies a name, no search window
                                      // opens.
                                      String connectionName = null;
                                      if (editor instanceof IDBEditor)
                                    	  connectionName = ((IDBEditor)editor).getConnectionName();
                                      if (view instanceof PlSqlNode)
                                    	  connectionName = ((PlSqlNode)view).getConnectionName();
                                      if (connectionName==null)
                                        return;
                                      DockUtil.showDockableWindow(NavSearchDockableFactory.getSearchWindow(connectionName, selText));
                                    }
                                }
                            };
                    ep.addMouseListener(mouseler);
                    ep.addKeyListener(keydler);
                    focusler = new FocusListener(){

                        @Override
                        public void focusGained(final FocusEvent arg0) {
                        }

                        @Override
                        public void focusLost(final FocusEvent arg0) {
                            if (hl!=null)
                                hl.removeAllHighlights();
                        }};
                    ep.addFocusListener(focusler);
        } else {
            // no focused pane yet; retry once pending events have been processed
            
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run(){
                    addListeners();
                }
            });
        }
    }

    @Override
    public void editorDeactivated(Editor editor) {
       // The editor reference, the listeners and the highlight layer are dropped for the tracked
       // editor or for these two display names.
       if (editor == this.editor || "CodeEditor".equals(editor.getDisplayName()) || "Worksheet".equals(editor.getDisplayName())) {
        this.editor = null;
        removeListeners();
        }
    }

    private void removeListeners() {
        if (ep != null) {
            ep.removeMouseListener(mouseler);
            ep.removeKeyListener(keydler);
            ep.removeFocusListener(focusler);
            if (layer != null)
                ep.destroyHighlightLayer(layer);
        }
        // The layer reference is cleared even when no pane was set.
        layer = null;
    }

    @Override
    public void editorClosed(Editor editor) {
    }
}
