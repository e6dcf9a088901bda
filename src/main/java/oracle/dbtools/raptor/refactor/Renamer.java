/*
 * Renames the identifier under the caret by gathering every occurrence of the same name inside the
 * innermost declaration scope that encloses it. The occurrences are placed in a MultiFieldEdit so
 * they can be edited together. The scan works on the token list and parse output loaded by
 * UndoableRefactoring. Names are compared after Service.handleMixedCase on both sides. A qualified
 * name, a non-identifier, a missing parse tree or a name with no visible declaration stops the
 * scan with an error dialog.
 */
package oracle.dbtools.raptor.refactor;

import java.util.Map;

import oracle.dbtools.arbori.Replacements;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.plsql.IdentifiersDb;
import oracle.dbtools.util.Pair;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class Renamer extends UndoableRefactoring {

	/**
	 * Index in src of the token under the caret, found by runProgram's scan; it starts at -1 so
	 * the first increment yields 0.
	 */
	int offset;

	public Renamer(Context context) {
		super(context);
	}
	@Override
	public int doit() throws Exception {
		// Only the first run uses the caret; once an edit is recorded, later runs replay it.
		if (_undoableEdit == null) {
			int start = p.getCaretPosition();
			runProgram(start, start, null);
		} else {
			_undoableEdit.redo();
		}
		return 0;
	}

	@Override
	protected Replacements runProgram(int start, int end, Object srcObj) {
		if (src.size()==0) {
			MessageDialog.error(Ide.getMainWindow(), Messages.getString("Renamer.0"), null, null);	//$NON-NLS-1$
			return null;
		}
		offset = -1;
		LexerToken nearestLeft = null;
		int pos = start;
		// Tokens come in text order, so a token that begins past the caret means the caret lies
		// between tokens.
		for (LexerToken t : src) {
			offset++;
			if (t.begin> pos) {
				MessageDialog.error(Ide.getMainWindow(), Messages.getString("Renamer.0"), null, null);	//$NON-NLS-1$
				return null;
			}
			// The end bound is inclusive: with "x" at begin 0 and end 1, a caret at 1 still
			// selects "x".
			if (t.begin <= pos && pos <= t.end) {
				if (t.type == Token.IDENTIFIER) {
					// A preceding "." marks a qualified name such as a.b, which is refused.
					if (nearestLeft!=null && ".".equals(nearestLeft.content)) { //$NON-NLS-1$
						MessageDialog.error(Ide.getMainWindow(), Messages.getString("Renamer.3"), null, null);	//$NON-NLS-1$
						return null;
					}
					break;
				} else {
					MessageDialog.error(Ide.getMainWindow(), Messages.getString("Renamer.1"), null, null);	//$NON-NLS-1$
					return null;
				}
			}
			nearestLeft = t;
		}
		if (root == null) {
			MessageDialog.error(Ide.getMainWindow(), Messages.getString("Renamer.4"), null, null);	//$NON-NLS-1$
			return null;
		}
		String srcId = src.get(offset).content;
		// Each declaration node maps to a token index pair; the code treats first as inclusive and
		// second as exclusive, and the declared name is the token at id.to - 1.
		Map<ParseNode, Pair<Integer, Integer>> decls = IdentifiersDb.collectIdentifiers(offset, offset + 1, output);
		Pair<Integer, Integer> innerDecl = null;
		for (ParseNode id : decls.keySet()) {

			if (Service.handleMixedCase(src.get(id.to - 1).content).equals(Service.handleMixedCase(srcId))) {
				Pair<Integer, Integer> p = decls.get(id);
				if (p.first() <= offset && offset < p.second()) {
					// Keeps the deepest scope: with outer scope 0..50 and inner scope 10..30 both
					// covering a caret at 15, the inner one wins in either visiting order.
					if (innerDecl == null
							|| innerDecl.first() <= p.first() && p.first() <= innerDecl.second()) {
						innerDecl = p;
					}
				}
			}
		}
		if (innerDecl == null) {
			MessageDialog.error(Ide.getMainWindow(), srcId+Messages.getString("Renamer.8"), null, null);	//$NON-NLS-1$
			return null;
		}
		int pos2 = -1;
		MultiFieldEdit mfe = new MultiFieldEdit(p);

		if (innerDecl != null) {
			LexerToken t2 = null;
			LexerToken prevT2 = null;
			for (LexerToken t : src) {
				pos2++;
				if (innerDecl.first() <= pos2 && pos2 < innerDecl.second() && Service.handleMixedCase(src.get(pos2).content).equals(Service.handleMixedCase(srcId))) {
					// An occurrence straight after "." is skipped unless the token before that "."
					// is also ".".
					if (t2 == null || !".".equals(t2.content) || prevT2 != null && ".".equals(prevT2.content)) { //$NON-NLS-1$
						// Occurrences shadowed by a nested declaration of the same name are left
						// alone.
						if (!nestedDeclWithSameName(decls, pos2, Service.handleMixedCase(srcId), innerDecl)) {
							mfe.addRange(t.begin, t.end);
						}
					}
				}
				// t2 trails the loop by one token and prevT2 by two.
				prevT2 = t2;
				t2 = t;
			}
		}

		int count = mfe.getTextRanges().size();
		if (0<count)
			mfe.setActive(true);
		return null;
	}
	/**
	 * True when some declaration with the same name starts strictly inside innerDecl and its range
	 * covers pos.
	 */
	private boolean nestedDeclWithSameName(Map<ParseNode, Pair<Integer, Integer>> decls,
			int pos, String handleMixedCase, Pair<Integer, Integer> innerDecl) {
		for (ParseNode id : decls.keySet()) {
			Pair<Integer, Integer> p = decls.get(id);
			if (p.first() <= pos && pos < p.second() && innerDecl.first() < p.first() && p.first() < innerDecl.second() && handleMixedCase.equals(Service.handleMixedCase(src.get(id.to - 1).content))) {
				return true;
			}
		}
		return false;
	}
}
