/*
 * Holds a single breadcrumb for a PL/SQL structure. It carries a bold short label, a long label
 * with plain trailing text, the source offset where the structure starts, and a fixed peek text,
 * and it never offers popup items.
 */
package oracle.dbtools.raptor.plsql.breadcrumbs;

import java.awt.Font;
import java.util.Collections;
import java.util.List;

import javax.swing.UIManager;

import oracle.javatools.ui.breadcrumbs.Breadcrumb;
import oracle.javatools.ui.breadcrumbs.PopupItem;
import oracle.javatools.ui.simplestyle.StyledTextAttribute;
import oracle.javatools.ui.simplestyle.StyledTextModel;

final class PlSqlBreadcrumb implements Breadcrumb<Integer> {

	private StyledTextModel shortName;
	private StyledTextModel longName;
	private int startOffset;
	private String peekText;


	PlSqlBreadcrumb(String crumb, String afterCrumb, int startOffset,
			String peekText) {
		// The short name is only the crumb, e.g. "if". The long name adds the trailing text, e.g.
		// "if" in bold followed by " x" in the plain label font.
		shortName = new StyledTextModel(crumb, BOLD_ATTR);
		longName = new StyledTextModel();
		longName.addText(crumb, BOLD_ATTR);
		if (afterCrumb != null)
			longName.addText(afterCrumb, NORMAL_ATTR);
		this.startOffset = startOffset;
		this.peekText = peekText;
	}

	public StyledTextModel getShortName() {
		return shortName;
	}

	public StyledTextModel getLongName() {
		return longName;
	}

	public Integer getUserObject() {
		// This start offset is where the plugin moves the caret when the crumb is clicked.
		return startOffset;
	}

	public boolean canHavePopupItems() {
		return false;
	}

	public List<PopupItem<Integer>> getPopupItems() {
		return Collections.emptyList();
	}

	public String getPeekText() {
		return peekText;
	}
	private static final StyledTextAttribute NORMAL_ATTR;
	private static final StyledTextAttribute BOLD_ATTR;

	static {
		// Label font for normal text, its bold variant for the crumb itself
		Font boldFont = UIManager.getFont("Label.font");
		NORMAL_ATTR = new StyledTextAttribute(boldFont, null);
		BOLD_ATTR = new StyledTextAttribute(boldFont.deriveFont(Font.BOLD), null);
	}
}
