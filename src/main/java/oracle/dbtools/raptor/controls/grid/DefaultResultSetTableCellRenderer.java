/*
 * Renders result-set grid cells as JLabels. Text is tried in order: a renderer class named by the
 * query column, the column's NLS format pattern, CellRenderingFactory, the model's own display
 * value, and finally the null display text or value.toString(). The shared textRenderer then takes
 * that text and gets empty-text substitution, alignment by SQL type, and a background for
 * selection or null values. The NLS provider is cached across calls in two fields, keyed by the
 * model's connection name.
 */
package oracle.dbtools.raptor.controls.grid;

import java.awt.Color;
import java.awt.Component;
import java.sql.Types;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.controls.cellrenderers.CellRenderingFactory;
import oracle.dbtools.raptor.controls.cellrenderers.ICellDisplayValue;
import oracle.dbtools.raptor.nls.DefaultNLSProvider;
import oracle.dbtools.raptor.nls.NLSProvider;
import oracle.dbtools.raptor.nls.OraMessageFormat;
import oracle.dbtools.raptor.query.Column;

public class DefaultResultSetTableCellRenderer implements TableCellRenderer
{
  /** Construct the renderer. */
  public DefaultResultSetTableCellRenderer()
  {
    // The public constructor supplies its own plain label renderer; subclasses can pass a shared
    // one through the protected constructor.
    this(new JLabelTableCellRenderer());
  }

  /**
   * Holds the connection name for which nlsProvider was last fetched, so the provider is looked up
   * again only when the model's connection name changes.
   */
  private String nlsProviderConnName;
  private DefaultNLSProvider nlsProvider;

  /*
   * (non-Javadoc)
   * @see 
   * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.
   * swing.JTable, java.lang.Object, boolean, boolean, int, int)
   */
  @Override
  public Component getTableCellRendererComponent(JTable table, Object value,
      boolean isSelected, boolean hasFocus, int row, int column)
  {
    // A table that is not a ResultSetTable has no model, so only the generic text paths and the
    // default left alignment apply.
    ResultSetTable rstable = (table instanceof ResultSetTable) ? (ResultSetTable)table : null;
    ResultSetTableModel model = (rstable != null) ? rstable.getGridModel() : null;
    Column qCol  = null;
    String text = null;
    if (model != null)
    {
      qCol = model.getQueryColumn(row, column);
      if (qCol != null && qCol.getCellRenderer() != null)
      {
        try
        {
          ClassLoader cl = qCol.getClassLoader();
          // The named class is loaded through the column's class loader when it has one, otherwise
          // the default one, and a new instance is made each time the cell is rendered.
          Object cellRenderer = ((cl==null)?Class.forName(qCol.getCellRenderer()).newInstance():Class.forName(qCol.getCellRenderer(),true, cl).newInstance());
          if (cellRenderer instanceof ICellDisplayValue)
          {
            text = ((ICellDisplayValue)cellRenderer).getText(table, value, isSelected, hasFocus, row, column);
          }
          // Text may already be set here, but an instance that is neither a TableCellRenderer nor
          // an ICellDisplayValue is logged and the exception leaves this method.
          if (!(cellRenderer instanceof TableCellRenderer) && !(cellRenderer instanceof ICellDisplayValue))
          {
            RuntimeException ex = 
                new RuntimeException("Must implement a TableCellRenderer or an ICellDisplayValue");
            Logger.getLogger(getClass().getName()).throwing(getClass().getName(), "getTableCellRendererComponent", ex);
            throw ex;
          }
        }
        catch (InstantiationException e)
        {
          // Loading or instantiation failures are logged and leave text null, so the later
          // fallbacks take over.
          Logger.getLogger(getClass().getName()).severe( e.getLocalizedMessage());
        }
        catch (IllegalAccessException e)
        {
          Logger.getLogger(getClass().getName()).severe( e.getLocalizedMessage());
        }
        catch (ClassNotFoundException e)
        {
          Logger.getLogger(getClass().getName()).severe( e.getLocalizedMessage());
        }
      }
    }
    try
    {
      // These fallbacks run only when no column renderer produced text; a null value skips them
      // and ends with the null display text.
      if (text == null && value!=null)
      {
        if (model != null && qCol != null && qCol.getFormat() != null && !qCol.getFormat().equals(""))
        {
          try
          {
            if (nlsProviderConnName == null
                || !nlsProviderConnName.equals(model.getConnectionName()))
            {
              nlsProviderConnName = model.getConnectionName();
              if (nlsProviderConnName != null)
              {
                nlsProvider = NLSProvider.getProvider(nlsProviderConnName);
              }
            }
            // Formatting errors are swallowed, leaving text null for the next fallback.
            text = OraMessageFormat.format(qCol.getFormat(), nlsProvider, new Object[] { value });
          }
          catch (Exception ex)
          {}
        }
        
        if (text == null)
        {
          text = CellRenderingFactory.getText(table, value, isSelected, hasFocus, row, column);
        }
        if (text == null && model != null)
        {
          // View row and column indices are converted to model indices, and the column's current
          // pixel width is passed as the length limit.
          text = model.getDisplayValueAt(table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column), table.getColumn(table.getColumnName(column)).getWidth());
        }
      }
      
    }
    catch (Throwable exc)
    {
      // Any throwable from the fallbacks is logged with its first stack frame as the message, and
      // rendering continues with the final fallback.
      Logger.getLogger(getClass().getName()).log(Level.SEVERE, exc.getStackTrace()[0].toString(), exc);
    }
    if (text == null)
    {
      if (value == null)
      {
        text = getNullDisplayText();
      }
      else
      {
        text = value.toString();
      }
    }
    // DefaultTableCellRenderer returns itself, so this one label object is reconfigured for every
    // cell it paints.
    JLabel lbl = (JLabel)textRenderer.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    if (model != null)
    {
      int sqlType = model.getColumnSqlType(table.convertColumnIndexToModel(column));
      // Empty text is replaced by the type's empty display text when that is non-empty. With
      // NULLDISPLAY set to "(null)", an empty VARCHAR cell shows "(null)" while an empty BLOB cell
      // stays blank.
      if (lbl.getText().length() == 0)
      {
        String s = getEmptyDisplayText(sqlType);
        if (s.length() > 0)
        {
          lbl.setText(s);
        }
      }

      applyTextAlignment(lbl, sqlType);
    }
    else
    {
      applyDefaultTextAlignment(lbl);
    }
    // Selected cells use the look-and-feel highlight colour; when the chosen colour is null, the
    // label's background is left as it was.
    Color background = isSelected ? UIManager.getColor("textHighlight") : getTextBackgroundColor(value);

    if (background != null)
      lbl.setBackground(background);

    return lbl;
  }

  public Color getTextBackgroundColor(Object value)
  {
    // Null values take the grid's null colour when one is set; all other values, and nulls without
    // one, use the look-and-feel "text" colour.
    Color background = null;
    if (value == null)
    {
      background = getNullColor();
    }
    if (background == null)
    {
      background = UIManager.getColor("text");
    }
    return background;
  }

  public void applyTextAlignment(JLabel lbl, int sqlType)
  {
    // Character and date-time types align left along with the first two listed codes, numeric
    // types align right, and any other type gets the default left alignment.
    switch (sqlType)
    {
    case -102:
    case -101:
    case Types.LONGVARCHAR:
    case Types.VARCHAR:
    case Types.DATE:
    case Types.TIME:
    case Types.TIMESTAMP:
    case Types.CLOB:
      lbl.setHorizontalAlignment(SwingConstants.LEFT);
      lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
      break;
    case Types.BIGINT:
    case Types.NUMERIC:
    case Types.DECIMAL:
    case Types.INTEGER:
    case Types.FLOAT:
    case Types.REAL:
    case Types.DOUBLE:
      lbl.setHorizontalAlignment(SwingConstants.RIGHT);
      lbl.setAlignmentX(Component.RIGHT_ALIGNMENT);
      break;
    default:
      applyDefaultTextAlignment(lbl);
    }
  }

  public void applyDefaultTextAlignment(JLabel lbl)
  {
    lbl.setHorizontalAlignment(SwingConstants.LEFT);
    lbl.setAlignmentX(Component.LEFT_ALIGNMENT);
  }

  protected static class JLabelTableCellRenderer extends
      DefaultTableCellRenderer
  {
  } 

  /**
   * Label renderer used for every cell, set only by the constructors.
   */
  protected final JLabelTableCellRenderer textRenderer;

  /**
   * This is for subclasses to provide their own
   * DefaultTableCellRenderer to use as a base and, if desired, to share
   * with us.
   */
  protected DefaultResultSetTableCellRenderer(
      JLabelTableCellRenderer textRenderer)
  {
    this.textRenderer = textRenderer;
  }

  public static Color getColor(String name)
  {
    return ResultSetTable.getColor(name);
  }

  public static Color getNullColor()
  {
    return ResultSetTable.getNullColor();
  }

  public static String getNullDisplayText()
  {
    // When NULLDISPLAY is unset, an empty string is stored back into the config so later reads
    // find a value.
    DBConfig config = DBConfig.getInstance();
    String res = config.getString("NULLDISPLAY");
    if (res == null) {
      res = "";
      config.putString("NULLDISPLAY", res);
    }
    return res;
  }
  public static String getEmptyDisplayText(final int sqlType)
  {
    // Types whose empty text is shown as blank rather than the null display text
    switch (sqlType)
    {
    case -14:
    case -13:
    case -10:
    case -8:
    case Types.JAVA_OBJECT:
    case Types.STRUCT:
    case Types.ARRAY:
    case Types.BLOB:
    case Types.CLOB:
    case Types.REF:
    case 2007:
    case 2008:
    case Types.NCLOB:
      return ""; //$NON-NLS-1$
    // Every other type shows the configured null display text for empty content, the same text a
    // null value gets.
    default:
      return getNullDisplayText();
    }
  }
}
