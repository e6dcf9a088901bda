package oracle.dbtools.raptor.phighlight;

import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.text.BadLocationException;

import oracle.dbtools.raptor.plsql.Messages;
import oracle.dbtools.util.Logger;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdeveloper.audit.service.TransformAction;

/**
 * Suggestion for removing leading line numbers.
 * Has the option to remove them.
 */
public class NuisanceLineNumsAdvice extends Issue {
	
	int pos;
	String padding;
	
	/**
	 * Instantiates a new nuisance line nums advice.
	 *
	 * @param pos the pos
	 * @param padding the padding
	 */
	NuisanceLineNumsAdvice(int pos, String padding) {
		// The highlight covers one character at pos and is shown with the error style.
		super(pos, pos + 1, Messages.getString("NuisanceLineNumbers"), Type.ERROR);
		this.pos= pos;
		this.padding= padding;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.phighlight.Issue#isFixable()
	 */
	@Override
	boolean isFixable() {
		return true;
	}

	/**
	 * Do fix.
	 *
	 * @param editor the editor
	 */
	@Override
	void doFix(BasicEditorPane editor) {
		BasicDocument doc= (BasicDocument) editor.getDocument();
		String currentText= null;
		try {
			currentText= doc.getText(0, doc.getLength() );
		} catch (BadLocationException e) {
			Logger.severe( NuisanceLineNumsAdvice.class, e.getMessage());
		}
		
		editor.setSelectionStart(0);
		// The whole document is selected and replaced at the end with the rewritten text.
		editor.setSelectionEnd(currentText.length());
		
		// start looking for line number 1 a little before line number 2.
		int where= currentText.indexOf(padding + "2") - 128;
		if (where < 0)
			where= 0;

		{ // if first line number ends up being a one digit one, then...
			// padding.substring(1) is one character shorter, so W1 + padding.length() - 1 is the
			// index of the digit "1", which is cut out.
			int W1= currentText.indexOf(padding.substring(1) + "1", where);
			if (0 <= W1)
				currentText= currentText.substring(0, W1 + padding.length() - 1) + currentText.substring(W1 + padding.length());;
		}
		
		// Stops at the first number not found, or after 9999.
		loop: for (int i= 2; i < 10000 /* arbit limit */; ++i) {
			// Counts the digits of i plus one for a following "*"; for example, 42 gives 3. When
			// no "*" follows, the count drops to 2.
			int digits= (int)Math.log10(i) + 2;
			int where1= currentText.indexOf(padding + i + "*");
			if ( where1 < 0) {
				where1= currentText.indexOf(padding + i);
				if (0 <= where1)
					digits--;
			}
			// At 10, 100 and 1000 the numbers gain a digit, so one padding character is dropped to
			// keep the column.
			if (where1 < 0 && (i == 10 || i == 100 || i == 1000)) {
				padding= padding.substring(0, padding.length() - 1);
				where1= currentText.indexOf(padding + i + "*");
				if ( where1 < 0) {
					where1= currentText.indexOf(padding + i);
					if (0 <= where1)
						digits--;
				}
			}
			if (where1 < 0)
				break loop;
			// Keeps the padding and removes the number and any "*".
			currentText= currentText.substring(0, where1 + padding.length()) + currentText.substring(where1 + padding.length() + digits);
		}
		
		editor.replaceSelection(currentText);
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.phighlight.Issue#getActions(oracle.javatools.editor.BasicEditorPane)
	 */
	@Override
	List<TransformAction> getActions(final BasicEditorPane editor) {
		List<TransformAction> output= new LinkedList<TransformAction>();
			TransformAction qf= new TransformAction(Messages.getString("FixIt"), null, null) {
				@Override
				public void actionPerformed(ActionEvent e) {
					doFix(editor);
				}
				
				@Override
				public Throwable apply() {
					return null;
				}
			};
			
			output.add(qf);
		return output;
	}
};
