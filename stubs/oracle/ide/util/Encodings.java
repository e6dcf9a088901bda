// Stand-in for the IDE host API (not rebuilt here): the character encodings the JVM offers.
package oracle.ide.util;

import java.nio.charset.Charset;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public final class Encodings
{
  private Encodings()
  {
  }

  public static String[] getEncodings()
  {
    return Charset.availableCharsets().keySet().toArray(new String[0]);
  }

  /** Fills the combo box with the encodings (editable when asked) and selects one. */
  @SuppressWarnings("unchecked")
  public static void initComboBox(JComboBox comboBox, boolean editable, String selected)
  {
    comboBox.setModel(new DefaultComboBoxModel(getEncodings()));
    comboBox.setEditable(editable);
    if (selected != null)
    {
      comboBox.setSelectedItem(selected);
    }
  }

  public static void loadEncodings(JComboBox comboBox, boolean editable, String selected)
  {
    initComboBox(comboBox, editable, selected);
  }
}
