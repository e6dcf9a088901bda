/*
 * Base command for undoable refactorings of PL/SQL in the focused editor pane. The Context
 * constructor takes the token list, parse tree, lazy parse output and text from either the node's
 * parser or the view's background parser. Subclasses compute Replacements in runProgram. doit
 * applies them once to the node's text buffer and keeps the resulting UndoableEdit. Later calls
 * redo that edit, and undo reverts it.
 */
package oracle.dbtools.raptor.refactor;

import java.util.List;

import javax.swing.undo.UndoableEdit;

import oracle.dbtools.arbori.Replacements;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.plsql.LazyNode;
import oracle.dbtools.raptor.navigator.plsql.LocationComparator;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.navigator.plsql.PlsqlStructureParser;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public abstract class UndoableRefactoring extends Command {

	/**
	 * Set by doit's first successful run; undo assumes it is already set.
	 */
	protected UndoableEdit _undoableEdit;

	protected String text;
	protected List<LexerToken> src;
	protected ParseNode root;
	protected LazyNode output;
	protected BasicEditorPane p;
	protected PlSqlNode plsNode;

	public UndoableRefactoring(Context context) {
		super(-1, 0, "My Changes");  //$NON-NLS-1$

		// A null context skips init, leaving the pane and parse fields unset.
		if (context==null)
			return;
		
		init(context);

	}

	void init(Context context) {
		setContext(new Context(context));
		Node node = context.getNode();
		View v = context.getView();

		// Assumes the view is a BasicEditorPaneContainer.
		p = ((BasicEditorPaneContainer)v).getFocusedEditorPane();
		
		if (node instanceof PlSqlNode) {
			plsNode = (PlSqlNode) node;

			output = plsNode.getParser().output;
			root = plsNode.getParser().root;
			src = plsNode.getParser().src;
			text = plsNode.getParser().text;

		} else if (v instanceof BasicEditorPaneContainer && v instanceof EquippedWithParser){
			BackgroundParser parser = ((EquippedWithParser) v).getParser();
			root = parser.root;
			output = parser.output;
			src = parser.src;
			text = parser.text;
			PlsqlStructureParser psr = new PlsqlStructureParser();
			psr.parse(src, new LocationComparator());
		}
	}
	
	/**
	 * Builds from text, tokens and tree directly; the pane, output and context stay unset.
	 */
	public UndoableRefactoring(String text, List<LexerToken> src, ParseNode root) {
		super(-1, 0, "My Changes");  //$NON-NLS-1$

		this.text = text;
		this.src = src;
		this.root = root;
	}
	
	protected abstract Replacements runProgram(int start, int end, Object obj);

	@Override
	public int doit() throws Exception {

		if (_undoableEdit == null) {
			int start = p.getSelectionStart();
			int end = p.getSelectionEnd();
			// With no selection, start and end both collapse to the caret.
			if (0 == end || start == end) {
				start = p.getCaretPosition();
				end = p.getCaretPosition();
			}

			Replacements replacements = runProgram(start, end, null);
			// No replacements leaves _undoableEdit null, so getType reports NO_CHANGE.
			if (replacements == null)
				return 0;
			TextNode node = (TextNode)context.getNode();
			// The buffer is acquired for the edit and released right after.
			_undoableEdit = replacements.modify(node.acquireTextBuffer());
			node.releaseTextBuffer();
		} else {
			_undoableEdit.redo();
		}
		return 0;
	}

	@Override
	public int getType() {
		// A refactoring that recorded no edit leaves nothing to undo.
		return _undoableEdit == null ? NO_CHANGE : super.getType();
	}

	@Override
	public int undo() throws Exception {
		_undoableEdit.undo();
		return 0;
	}


}
