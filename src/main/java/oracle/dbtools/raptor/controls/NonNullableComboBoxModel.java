package oracle.dbtools.raptor.controls;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

/**
 * A combo box model that never has nothing selected while it has items: setting no selection
 * keeps the current one, and emptying then filling it selects the first item.
 */
public class NonNullableComboBoxModel<E> extends DefaultComboBoxModel<E>
{
  private static final long serialVersionUID = 1L;

  public NonNullableComboBoxModel()
  {
    super();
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
    {
      return;
    }
    super.setSelectedItem(item);
  }

  @Override
  public void removeElementAt(int index)
  {
    super.removeElementAt(index);
    if (getSelectedItem() == null && getSize() > 0)
    {
      super.setSelectedItem(getElementAt(0));
    }
  }
}
