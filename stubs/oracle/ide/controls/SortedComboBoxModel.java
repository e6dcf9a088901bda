// Stand-in for the IDE host API (not rebuilt here): a combo box model that keeps its items sorted (by their text unless a comparator is set).
package oracle.ide.controls;

import javax.swing.DefaultComboBoxModel;

public class SortedComboBoxModel<E> extends DefaultComboBoxModel<E>
{
  private java.util.Comparator<Object> _comparator =
    (a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b));

  public SortedComboBoxModel()
  {
  }

  public void setComparator(java.util.Comparator<Object> comparator)
  {
    _comparator = comparator;
  }

  @Override
  public void addElement(E item)
  {
    int i = 0;
    while (i < getSize() && _comparator.compare(getElementAt(i), item) <= 0)
      i++;
    insertElementAt(item, i);
  }
}
