/*
 * Builds a POI workbook in memory across the export calls and writes it out only at the end. start
 * creates the workbook, the sheet, one shared date style and the optional bold header row.
 * startRow adds a sheet row at _rowIndex, and printColumn fills that row's cells according to each
 * value's Java type. end writes the workbook to _outStream, or else to a new file at _fileName,
 * then closes it. The workbook, sheet and current row are shared fields, so start must come first
 * and end last; subclasses pick the workbook kind and row limit through createWorkbook and
 * getMaxRows.
 */
package oracle.dbtools.raptor.format;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * An Excel 97-2003 workbook (xls): one sheet named after the table, the column names in bold on
 * its first row, numbers and dates as such, everything else as text. The format writes the bytes
 * of the workbook itself, at the end, to the output stream (or to its file).
 */
public class ExcelFormatter extends ResultsFormatter
{
  public static final String TYPE = oracle.dbtools.raptor.datatools.core.BaseDataFormat.EXCEL;
  public static final String EXT = "xls"; //$NON-NLS-1$

  /**
   * printColumn cuts longer text to this many characters instead of rejecting the value.
   */
  private static final int MAX_TEXT = 32767;

  protected Workbook _workbook;
  private Sheet _sheet;
  private Row _row;
  /**
   * Index of the next sheet row to create; when the header is on it takes row 0, so data starts at
   * row 1.
   */
  private int _rowIndex;
  private CellStyle _dateStyle;

  public ExcelFormatter()
  {
    this(TYPE, Messages.getString("ExcelFormatter.0"), EXT); //$NON-NLS-1$
  }

  protected ExcelFormatter(String type, String description, String ext)
  {
    super(type, description, ext);
  }

  /**
   * Only start calls it, so an override decides the file kind for the whole export.
   */
  protected Workbook createWorkbook()
  {
    return new HSSFWorkbook();
  }

  /**
   * @return the most rows a sheet can hold
   */
  protected int getMaxRows()
  {
    // startRow counts the header row against this limit as well.
    return 65536;
  }

  @Override
  public void start() throws IOException
  {
    _workbook = createWorkbook();
    // Double quotes are removed from the table name, and createSafeSheetName makes the rest fit a
    // sheet name; e.g. "EMP" in quotes gives sheet EMP, while a null or empty name gives Export.
    String name = _tableName != null && _tableName.length() > 0 ? _tableName.replace("\"", "") : "Export"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    _sheet = _workbook.createSheet(WorkbookUtil.createSafeSheetName(name));
    // One date style per workbook, shared by every date cell rather than created per cell.
    _dateStyle = _workbook.createCellStyle();
    _dateStyle.setDataFormat(_workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss")); //$NON-NLS-1$
    _rowIndex = 0;
    if (_header)
    {
      CellStyle bold = _workbook.createCellStyle();
      Font font = _workbook.createFont();
      font.setBold(true);
      bold.setFont(font);
      Row row = _sheet.createRow(_rowIndex++);
      for (int i = 0; i < getColumnCount(); i++)
      {
        Cell cell = row.createCell(i);
        cell.setCellValue(getColumnName(i));
        cell.setCellStyle(bold);
      }
    }
  }

  @Override
  public void startRow() throws IOException
  {
    // Checked before the row is created: with the header on and a 65536 limit, data rows 1 to
    // 65535 fit, and the next startRow throws an IOException.
    if (_rowIndex >= getMaxRows())
    {
      throw new IOException(Messages.getString("ExcelFormatter.1")); //$NON-NLS-1$
    }
    _row = _sheet.createRow(_rowIndex++);
  }

  @Override
  public void printColumn(Object value, int column, int modelColumn) throws IOException
  {
    // No cell is created for null, so the sheet shows an empty cell.
    if (value == null)
    {
      return;
    }
    Cell cell = _row.createCell(column);
    // a grid holds the driver's values: their Java value (a BigDecimal, a date) is written
    value = value instanceof oracle.sql.NUMBER ? ((oracle.sql.NUMBER) value).bigDecimalValue() : javaValue(value);
    // Any Number, a BigDecimal included, is stored as a double, so digits beyond double precision
    // are lost.
    if (value instanceof Number)
    {
      cell.setCellValue(((Number) value).doubleValue());
    }
    else if (value instanceof java.util.Date)
    {
      cell.setCellValue((java.util.Date) value);
      cell.setCellStyle(_dateStyle);
    }
    else
    {
      String text = getValue(value);
      // E.g. a 40000-character text is stored as its first 32767 characters.
      cell.setCellValue(text.length() > MAX_TEXT ? text.substring(0, MAX_TEXT) : text);
    }
  }

  @Override
  public void endRow() throws IOException
  {
    _row = null;
  }

  @Override
  public void end() throws IOException
  {
    try
    {
      // An output stream wins over a file name; the stream is flushed but left open for its owner,
      // while the file stream is closed by try-with-resources.
      if (_outStream != null)
      {
        _workbook.write(_outStream);
        _outStream.flush();
      }
      else if (_fileName != null)
      {
        try (OutputStream out = new FileOutputStream(_fileName))
        {
          _workbook.write(out);
        }
      }
      else
      {
        // With neither target set, the message is only the format's type; the finally block still
        // closes the workbook.
        throw new IOException(getType());
      }
    }
    finally
    {
      // When createWorkbook returns a streaming workbook, dispose removes its temporary files;
      // running in finally releases them even when the write fails.
      if (_workbook instanceof SXSSFWorkbook)
      {
        ((SXSSFWorkbook) _workbook).dispose();
      }
      _workbook.close();
    }
  }

  @Override
  public boolean isStreamHandler()
  {
    return true;
  }

  @Override
  public boolean isTextEditorReadable()
  {
    return false;
  }

  @Override
  public boolean isHeaderOptionSupported()
  {
    return true;
  }

  @Override
  public boolean isStandardEncodings()
  {
    return false;
  }

  @Override
  public String[] getEncodings()
  {
    return new String[] { "UTF-8" }; //$NON-NLS-1$
  }
}
