/*
 * Follows the caret in the active code editor or worksheet and selects the matching node in the
 * outline tree. On activation it attaches a caret listener to the editor's focused pane, retrying
 * on the event queue until that pane exists, and on deactivation it detaches the listener. Each
 * caret move walks the outline model from the root, descending ParseNode entries by comparing the
 * caret offset with each child's character span and matching Member entries by their code offsets.
 * The node found is selected, scrolled into view and recorded as the panel's current node.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Rectangle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.raptor.navigator.plsql.Member;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorListener;
import oracle.ide.model.Node;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class LocationListener implements EditorListener{
	
	private CaretListener handler;
	private BasicEditorPane editorPane;
	private Editor editor;
	
	public void editorOpened(Editor editor) {

	}

	public void editorActivated(Editor editor) {
		// we need only care about certain files
		if(!(editor instanceof BasicEditorPaneContainer)){
			return;
		}
		
		// Only editors named CodeEditor or Worksheet are tracked; the editor field set here is
		// what addListeners and its retries check.
		if(!"CodeEditor".equals(editor.getDisplayName()) && !"Worksheet".equals(editor.getDisplayName())){
			return;
		}
		this.editor = editor;
		addListeners();
	}

	/* 
	 * Adding listeners to the editor. Retries, to allow for editor lifecycle
	 */
	private void addListeners() {
		if(null == editor){
			return;//sometimes multiple calls to add listeners are made, for example first editor activated after refresh 
		}
		// The focused pane can be null while the editor is still being set up, in which case the
		// else branch tries again later.
		editorPane = ((BasicEditorPaneContainer)editor).getFocusedEditorPane();
		if(editorPane != null){
			EquippedWithParser parser = null;
			Node contextNode = editor.getContext().getNode();
			if(contextNode instanceof EquippedWithParser){
				parser = (EquippedWithParser)contextNode;
			}else if(editor instanceof EquippedWithParser){
				parser = (EquippedWithParser)editor;
			}
			// An editor with no parser, on its node or on itself, gets no caret listener.
			if(null == parser)return;
			parser.getParser();
		     
			handler = new CaretListener() {
					
					public void caretUpdate(CaretEvent e) {
						
						 int pos = editorPane.getCaretPosition();
						 OutlinePanel gui = (OutlinePanel) OutlineWindow.getInstance().getGUI();
						 highlightCurrent(gui,
									(DefaultMutableTreeNode)(gui.model.getRoot()),
									pos);
						
						
					}
					
					/*
					 * Get the node that matches the cursor position and highlight it
					 */
					private void highlightCurrent(OutlinePanel gui, DefaultMutableTreeNode dmtNode, int pos) {
						
						if( dmtNode.getUserObject() instanceof Member){
							highlightCurrentMember(pos, gui, dmtNode);
							return;
						}
						
						if( !(dmtNode.getUserObject() instanceof ParseNode)){
							return;
						}
						ParseNode pNode=(ParseNode)dmtNode.getUserObject();
						// A node spanning one token, or a LazyNode, is highlighted itself; a wider
						// node passes the search to the first child whose span holds the caret,
						// and nothing is highlighted if no child does.
						if (pNode.from + 1 != pNode.to && !(pNode instanceof LazyNode)) {
							int count = gui.model.getChildCount(dmtNode);
							for (int i = 0; i < count; i++) {
								DefaultMutableTreeNode child = (DefaultMutableTreeNode)(gui.model.getChild(dmtNode, i));
								if (child.getUserObject() instanceof ParseNode) {
									ParseNode childPnode=(ParseNode)child.getUserObject();
									// When LEGACY_OUTLINE is true and the child's parent is a
									// subprg_body, the parent's wider range is used for the test.
									if (childPnode.parent()!=null && childPnode.parent().contains("subprg_body") && LegacyToggleButton.isOff()) {
										childPnode=childPnode.parent();
									}
									try{
										// Token indexes become character offsets, e.g. a child
										// over tokens [4,9) spans from the begin of token 4 to the
										// end of token 8, with both ends inclusive.
										int nodeStart = gui.bkgrParser.src.get(
											childPnode.from).begin;
										int nodeEnd = gui.bkgrParser.src.get(
											childPnode.to - 1).end;
										if (nodeStart <= pos &&
												pos <= nodeEnd) {
												highlightCurrent(gui, child, pos);
											return;
										}
									} catch (IndexOutOfBoundsException e) {
										
										// A range that runs past the token list is logged, and the
										// next child is tried.
										Logger.getLogger(LocationListener.class.getName()).log(Level.SEVERE,
												"LocationListener.highlightCurrent()",
												e);
									}
								}
							}
						} else {
						    highlightNode(gui, dmtNode, pNode);
						}
					}

					/**
					 * Select the tree node and scroll it into view
					 */
					private void highlightNode(OutlinePanel gui,
							DefaultMutableTreeNode dmtNode, Object userObject) {
						gui.current=userObject;							
						TreeNode[] nodes = dmtNode.getPath();
						TreePath path = new TreePath(nodes);
						// makeVisible expands the ancestors first; otherwise getRowForPath would
						// not find a row.
						gui.tree.makeVisible(path);
						int row = gui.tree.getRowForPath(path);
						gui.tree.setSelectionRow(row);
							
						if(path != null) {
						    Rectangle rect = gui.tree.getPathBounds(path);
						    if(rect != null){
							// Stretching the target to the visible height scrolls the node toward
							// the top of the tree view.
							rect.height = gui.tree.getVisibleRect().height;
							gui.tree.scrollRectToVisible(rect);
						    }
						}
						gui.repaint();
					}

					/**
					 * Highlight the child member whose code range covers the position
					 */
					private void highlightCurrentMember(int pos,
							OutlinePanel gui, DefaultMutableTreeNode dmtNode) {
						int count = gui.model.getChildCount(dmtNode);
						for (int i = 0; i < count; i++) {
							DefaultMutableTreeNode child = (DefaultMutableTreeNode)(gui.model.getChild(dmtNode, i));
							if (child.getUserObject() instanceof Member) {
								Member  child2=(Member)child.getUserObject();
								// Member ranges are half open, and only direct children are
								// checked; the first match wins, and no match selects nothing.
								if (child2.codeOffset<=pos && pos<child2.endOffset){
									highlightNode(gui, child, child2);
									return;
								}
							}
						}
					}
		  
			};
			// register it with the editor
			editorPane.addCaretListener(handler);
			
		}else{
			// Retries on a later pass of the event queue; this stops once editorDeactivated has
			// cleared the editor.
			SwingUtilities.invokeLater(new Runnable() {
				
				public void run() {
					addListeners();
				}
			});
		}
		

	}

	public void editorDeactivated(Editor editor) {
		
		if(!"CodeEditor".equals(editor.getDisplayName()) && !"Worksheet".equals(editor.getDisplayName())){
			return;
		}
		this.editor = null;
		if(editorPane != null){
			// Removes the listener from the pane it was last added to.
			editorPane.removeCaretListener(handler);
		}
	}

	public void editorClosed(Editor editor) {

	}

}
