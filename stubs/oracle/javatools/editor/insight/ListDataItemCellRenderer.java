// Stand-in for the IDE host API (not rebuilt here): renders one completion choice.
package oracle.javatools.editor.insight;

import javax.swing.DefaultListCellRenderer;

public class ListDataItemCellRenderer extends DefaultListCellRenderer
{
}
