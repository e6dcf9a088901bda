// Stand-in for the IDE host API (not rebuilt here): a combo box model that keeps its items sorted by their text.
package oracle.ide.controls;

import javax.swing.DefaultComboBoxModel;

public class SortedComboBoxModel<E> extends DefaultComboBoxModel<E>
{
  public SortedComboBoxModel()
  {
  }

  @Override
  public void addElement(E item)
  {
    int i = 0;
    String s = String.valueOf(item);
    while (i < getSize() && String.valueOf(getElementAt(i)).compareToIgnoreCase(s) <= 0)
      i++;
    insertElementAt(item, i);
  }
}
