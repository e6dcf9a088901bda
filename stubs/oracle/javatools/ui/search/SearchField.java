// Stand-in for the IDE host API (not rebuilt here): a text field for search terms.
package oracle.javatools.ui.search;

import javax.swing.JTextField;

public class SearchField extends JTextField
{
}
