/*
 * Turns the Excel format into xlsx by overriding the two hooks that ExcelFormatter's start and
 * startRow call: createWorkbook returns an XSSFWorkbook, which keeps every row in memory until end
 * writes it.
 */
package oracle.dbtools.raptor.format;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * An Excel 2007+ workbook (xlsx), built in memory.
 */
public class ExcelXFormatter extends ExcelFormatter
{
  public static final String TYPE = oracle.dbtools.raptor.datatools.core.BaseDataFormat.EXCELX;
  public static final String EXT = "xlsx"; //$NON-NLS-1$

  public ExcelXFormatter()
  {
    this(TYPE, Messages.getString("ExcelXFormatter.0"), EXT); //$NON-NLS-1$
  }

  protected ExcelXFormatter(String type, String description, String ext)
  {
    super(type, description, ext);
  }

  @Override
  protected Workbook createWorkbook()
  {
    return new XSSFWorkbook();
  }

  @Override
  protected int getMaxRows()
  {
    // The header row counts toward this limit before startRow throws.
    return 1048576;
  }
}
