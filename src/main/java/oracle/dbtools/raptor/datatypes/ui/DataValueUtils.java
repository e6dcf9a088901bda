package oracle.dbtools.raptor.datatypes.ui;

import java.awt.Component;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.DataValue;
import oracle.dbtools.raptor.datatypes.StructureType;
import oracle.dbtools.raptor.datatypes.ui.cell.BaseCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.CompositeTypeCustomCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.DateCustomCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.INTERVALDSCustomCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.INTERVALYMCustomCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.LargeBinaryCustomCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.TIMESTAMPLTZCustomCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.TIMESTAMPTZCustomCellEditor;
import oracle.dbtools.raptor.datatypes.ui.cell.TimestampCustomCellEditor;

/**
 * Picks the cell editor and renderer for a data value by its type.
 */
public final class DataValueUtils
{
  private DataValueUtils()
  {
  }

  /**
   * @param value the value edited (its type picks the editor)
   * @param choices values offered in a list (for types without an editor of their own); may be
   *        empty
   * @param properties properties for the editor (e.g. BaseCustomCellEditor.DISABLE_EDIT_BUTTON)
   * @return an editor configured for the value's type
   */
  public static TableCellEditor getTableCellEditor(DataValue value, List<DataValue> choices, Properties properties)
  {
    DataType type = value.getDataType();
    BaseCellEditor editor = editorFor(type, choices);
    editor.setProperties(properties);
    editor.configure(type);
    return editor;
  }

  private static BaseCellEditor editorFor(DataType type, List<DataValue> choices)
  {
    if (type.getStructureType() != StructureType.PRIMITIVE)
    {
      return new CompositeTypeCustomCellEditor();
    }
    switch (type.getBaseDataTypeString())
    {
      case "DATE":
        return new DateCustomCellEditor();
      case "TIMESTAMP":
        return new TimestampCustomCellEditor();
      case "TIMESTAMP WITH TIME ZONE":
        return new TIMESTAMPTZCustomCellEditor();
      case "TIMESTAMP WITH LOCAL TIME ZONE":
        return new TIMESTAMPLTZCustomCellEditor();
      case "INTERVAL DAY TO SECOND":
        return new INTERVALDSCustomCellEditor();
      case "INTERVAL YEAR TO MONTH":
        return new INTERVALYMCustomCellEditor();
      case "BLOB":
      case "RAW":
      case "LONG RAW":
        return new LargeBinaryCustomCellEditor();
      default:
        if (choices != null && !choices.isEmpty())
        {
          JComboBox<DataValue> combo = new JComboBox<DataValue>(choices.toArray(new DataValue[0]));
          combo.setEditable(!type.isEnumeration());
          return new BaseCellEditor(combo);
        }
        return new BaseCellEditor();
    }
  }

  /**
   * @return a renderer showing values of the value's type as text (NULL as the preferences say,
   *         a table as its number of elements)
   */
  public static TableCellRenderer getTableCellRenderer(final DataValue value)
  {
    final DataType type = value.getDataType();
    return new DefaultTableCellRenderer()
    {
      private static final long serialVersionUID = 1L;

      @Override
      public Component getTableCellRendererComponent(JTable table, Object cell, boolean isSelected, boolean hasFocus,
                                                     int row, int column)
      {
        DataValue shown = cell instanceof DataValue ? (DataValue) cell : type.getDataValue(cell);
        String text;
        if (shown == null || shown.isNull())
        {
          text = DBConfig.getInstance().getString("NULLDISPLAY");
        }
        else if (type.getStructureType() == StructureType.TABLE)
        {
          text = DatatypesUiArb.get("TABLE_SIZE").replace("{0}", Integer.toString(shown.getComponents().size()));
        }
        else
        {
          text = shown.getStringValue();
        }
        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
      }
    };
  }
}
