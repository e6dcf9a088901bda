/*
 * Shows cell text that starts with SQLDEV:LINK as an underlined blue label and returns null for
 * anything else. SQLDEV:LINK{sep} sets a custom separator; SQLDEV:LINK: uses a colon. The label is
 * the second-to-last field. For example, SQLDEV:LINK:Employees:target leaves Employees:target,
 * which splits to Employees and target, so the label reads Employees. SQLDEV:LINK{|}a|Shown|x
 * splits on | into a, Shown and x, and shows Shown.
 */
package oracle.dbtools.raptor.controls.cellrenderers;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class LinkCellRenderer implements TableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		String token1 = ":";
		String linkDisplayString = value.toString();
		if (!linkDisplayString.startsWith("SQLDEV:LINK")) {
			return null;
		}
		// The separator is whatever lies between the first { and the first }, and the fields start
		// right after the }.
		if (linkDisplayString.startsWith("SQLDEV:LINK{")) {
			int start = linkDisplayString.indexOf('{') + 1;
			int end = linkDisplayString.indexOf('}');
			token1 = linkDisplayString.substring(start, end);
			linkDisplayString = linkDisplayString.substring(end + 1);
		} else if (linkDisplayString.startsWith("SQLDEV:LINK:")) {
			// Skips past the five characters of LINK:. Any other text after the prefix keeps the
			// whole string, which is still split on a colon.
			linkDisplayString = linkDisplayString.substring(linkDisplayString.indexOf("LINK:")+5);			
		}
		// The separator is matched literally.
		String[] parts = linkDisplayString.split(Pattern.quote(token1));
		// Fewer than two fields make no link, so the default renderer shows the value.
		if (parts.length < 2) {
			return null;
		}
		String linkText = parts[parts.length - 2];
		JLabel jlabel = new JLabel(linkText);
		Font font = table.getFont();
		Map attributes = font.getAttributes();
		attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		// The label size is fixed at 12 whatever the table's font size.
		attributes.put(TextAttribute.SIZE, 12);
		Font newFont = font.deriveFont(attributes);
		jlabel.setFont(newFont);
		jlabel.setForeground(Color.blue);
		return jlabel;
	}


}
