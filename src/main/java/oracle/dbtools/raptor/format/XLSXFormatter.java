package oracle.dbtools.raptor.format;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * An Excel 2007+ workbook (xlsx) that keeps only a window of rows in memory and spills the rest to
 * a temporary file, so large exports fit. Registered for the xlsx type after ExcelXFormatter, it
 * takes its place.
 */
public class XLSXFormatter extends ExcelXFormatter
{
  public XLSXFormatter()
  {
    super(TYPE, Messages.getString("ExcelXFormatter.0"), EXT); //$NON-NLS-1$
  }

  @Override
  protected Workbook createWorkbook()
  {
    return new SXSSFWorkbook(100);
  }
}
