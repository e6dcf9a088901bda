package oracle.dbtools.raptor.datatypes.ui.cell;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Shows the cell value without letting it be typed: it changes only through a custom editor's
 * dialog, and the value (not its text) is what editing gives back.
 */
public class NoEditCellEditor extends BaseCellEditor
{
  private static final long serialVersionUID = 1L;

  private Object _value;

  public NoEditCellEditor()
  {
    super(readOnlyField());
  }

  private static JTextField readOnlyField()
  {
    JTextField field = new JTextField();
    field.setEditable(false);
    field.setFocusable(false);
    field.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
    return field;
  }

  @Override
  public void setValue(Object value)
  {
    _value = value;
    super.setValue(value);
  }

  @Override
  public Object getCellEditorValue()
  {
    return _value;
  }
}
