/*
 * Advisory offering to insert an INTO clause after a select. intoAdvice adds one per tuple of the
 * given predicate; the constructor builds placeholder names, one more than the comma tokens under
 * the select node, and doFix inserts them at the range end.
 */
package oracle.dbtools.raptor.phighlight;

import java.util.List;
import java.util.Set;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Tuple;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.javatools.editor.BasicEditorPane;

public class IntoAdvice extends Issue {
	IntoAdvice(int from1, int to1, ParseNode select,
			final List<LexerToken> src) {
		super(from1, to1, Messages.getString("InconsistentInto"),
				Issue.Type.ADVISORY);

		// Example: two commas give " INTO x_1, x_2, x_3"; a line break follows each name whose
		// number is a multiple of 5, e.g. after x_5.
		StringBuilder seedFill = new StringBuilder("x_1");
		int i= 1;
		for (ParseNode c : (List<ParseNode>) (List) select.descendants()) {
			if (!",".equals(c.content(src))) {
				continue;
			}
			if (0 < ++i) {
				seedFill.append(", x_" + i);
			}
			if ((0 == i % 5 ) && (i!=0)) {
				seedFill.append("\n");
			}
		}
		this.replacement = 
				" INTO " + seedFill.toString();
	}

	@Override
	void doFix(final BasicEditorPane _editorPane) {
		_editorPane.setSelectionStart(to);
		_editorPane.setSelectionEnd(to);
		_editorPane.replaceSelection(replacement);
	}

	static void intoAdvice(int baseOffset, final List<LexerToken> src,
			Set<Issue> wiggleRanges, MaterializedPredicate pgForInto) {
		for (Tuple t : (Set<Tuple>) (Set) pgForInto.getTuples()) {
			ParseNode select = pgForInto.getAttribute(t, "select");
			// Example: a last token ending at 50 gives from1 51 and range 48..51, so doFix inserts
			// at 51.
			int from1 = baseOffset + src.get(select.to - 1).end + 1;
			wiggleRanges.add(new IntoAdvice(from1 - 3, from1, select, src));
		}
	}
}
