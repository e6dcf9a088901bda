// Stand-in for the IDE host API (not rebuilt here): a text field.
package oracle.javatools.ui;

import javax.swing.JTextField;

public class ExtendedTextField extends JTextField
{
}
