package oracle.dbtools.raptor.datatypes.ui.cell;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.ValueType;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;

/**
 * A table cell editor over one component (a text field by default, or a combo box, a check box,
 * a date editor, a custom editor's panel): it puts the cell value into the component and reads
 * it back. Editors are configured with the data type of the values and may be given properties.
 */
public class BaseCellEditor extends AbstractCellEditor implements TableCellEditor
{
  private static final long serialVersionUID = 1L;

  private final Component _component;
  private final Properties _properties = new Properties();
  private DataType _dataType;
  private String _propertyName;
  private Object _value;

  /**
   * An editor typing the value as text.
   */
  public BaseCellEditor()
  {
    this(new JTextField());
    ((JTextField) _component).setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1));
  }

  public BaseCellEditor(Component component)
  {
    _component = component;
    ActionListener stop = new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        stopCellEditing();
      }
    };
    if (component instanceof JTextField)
    {
      ((JTextField) component).addActionListener(stop);
    }
  }

  /**
   * Sets the type of the values edited.
   */
  public void configure(DataType dataType)
  {
    _dataType = dataType;
  }

  public DataType getDataType()
  {
    return _dataType;
  }

  /**
   * Adds properties that tune the editor (e.g. BaseCustomCellEditor.DISABLE_EDIT_BUTTON); set
   * them before configure.
   */
  public void setProperties(Properties properties)
  {
    if (properties != null)
    {
      _properties.putAll(properties);
    }
  }

  /**
   * @return the property's value, or null
   */
  public String getProperty(String name)
  {
    return _properties.getProperty(name);
  }

  /**
   * @return the name of what is edited (the name in the first column of the row, or the column
   *         name), once editing started
   */
  public String getPropertyName()
  {
    return _propertyName;
  }

  public Component getComponent()
  {
    return _component;
  }

  /**
   * @return the component to put where the value is edited
   */
  public Component getEditorComponent()
  {
    return _component;
  }

  /**
   * Shows the value in the component.
   */
  public void setValue(Object value)
  {
    _value = value;
    if (_component instanceof CellEditorPanel)
    {
      ((CellEditorPanel) _component).setEditorPanelValue(value);
    }
    else if (_component instanceof JTextComponent)
    {
      ((JTextComponent) _component).setText(text(value));
    }
    else if (_component instanceof JComboBox)
    {
      JComboBox<?> combo = (JComboBox<?>) _component;
      combo.setSelectedItem(choiceFor(combo, value));
    }
    else if (_component instanceof JCheckBox)
    {
      ((JCheckBox) _component).setSelected(Boolean.parseBoolean(text(value)));
    }
    else if (_component instanceof DateTimeEditor)
    {
      Date date = dateOf(value);
      if (date != null)
      {
        Calendar calendar = ((DateTimeEditor) _component).getCalendar();
        calendar.setTime(date);
        ((DateTimeEditor) _component).setCalendar(calendar);
      }
    }
  }

  public Object getCellEditorValue()
  {
    if (_component instanceof CellEditorPanel)
    {
      return ((CellEditorPanel) _component).getEditorPanelValue();
    }
    if (_component instanceof JTextComponent)
    {
      return ((JTextComponent) _component).getText();
    }
    if (_component instanceof JComboBox)
    {
      JComboBox<?> combo = (JComboBox<?>) _component;
      if (combo.isEditable())
      {
        Object typed = combo.getEditor().getItem();
        Object selected = combo.getSelectedItem();
        return selected != null && String.valueOf(selected).equals(String.valueOf(typed)) ? selected : typed;
      }
      return combo.getSelectedItem();
    }
    if (_component instanceof JCheckBox)
    {
      return Boolean.valueOf(((JCheckBox) _component).isSelected());
    }
    if (_component instanceof DateTimeEditor)
    {
      return new Timestamp(((DateTimeEditor) _component).getCalendar().getTimeInMillis());
    }
    return _value;
  }

  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
  {
    Object name = table.getColumnCount() > 1 && column > 0 ? table.getValueAt(row, 0) : null;
    _propertyName = name instanceof String ? (String) name : table.getColumnName(column);
    setValue(value);
    return _component;
  }

  private static String text(Object value)
  {
    if (value == null)
    {
      return "";
    }
    return value instanceof DataValue ? ((DataValue) value).getStringValue() : value.toString();
  }

  private static Object choiceFor(JComboBox<?> combo, Object value)
  {
    for (int i = 0; i < combo.getItemCount(); i++)
    {
      Object item = combo.getItemAt(i);
      if (item != null && (item.equals(value) || text(item).equals(text(value))))
      {
        return item;
      }
    }
    return combo.isEditable() ? text(value) : null;
  }

  private static Date dateOf(Object value)
  {
    if (value instanceof DataValue)
    {
      value = ((DataValue) value).getTypedValue(ValueType.JAVA);
    }
    if (value instanceof Date)
    {
      return (Date) value;
    }
    if (value instanceof Calendar)
    {
      return ((Calendar) value).getTime();
    }
    if (value != null)
    {
      try
      {
        return Timestamp.valueOf(value.toString().trim());
      }
      catch (IllegalArgumentException notATimestamp)
      {
        return null;
      }
    }
    return null;
  }
}
