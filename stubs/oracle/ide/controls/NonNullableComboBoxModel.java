// Stand-in for the IDE host API (not rebuilt here): a combo box model that keeps a selection whenever it has items.
package oracle.ide.controls;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class NonNullableComboBoxModel<E> extends DefaultComboBoxModel<E>
{
  public NonNullableComboBoxModel()
  {
  }

  public NonNullableComboBoxModel(E[] items)
  {
    super(items);
  }

  public NonNullableComboBoxModel(Vector<E> items)
  {
    super(items);
  }

  @Override
  public void setSelectedItem(Object item)
  {
    if (item == null && getSize() > 0)
      return;
    super.setSelectedItem(item);
  }
}
