/*
 * Declares each operation the import engine uses on a data source: format settings, column
 * metadata, row reading, file opening and closing, page selection, preview handling, traits such
 * as header and line-terminator support, and listener registration. Only the contract is given
 * here; how rows are parsed or previewed rests with each implementation.
 */
package oracle.dbtools.importer.readers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.raptor.data.readers.IImportFormatOptions;

/**
 * The import engine's reader contract. Every reader that the registry hands out is a
 * {@link oracle.dbtools.raptor.data.readers.DataReadable}, which extends this type; call start()
 * before hasMoreRows(), readline(), getType(int) or getWidth(int).
 */
public interface IDataReadable extends IImportFormatOptions
{
  public String getName();

  public String getType();

  public String getFormat();

  public void setDataFormat(ImportDataFormat dataFormat);

  public int getColumnCount();

  public String[] getColumnNames();

  public void setDefaultColumnNames(String[] columnNames);

  public void start() throws DataReaderException;

  public boolean hasMoreRows();

  /**
   * The two row readers report a bad row as DataFormatException. DataReaderException is thrown
   * only by setup calls: start, setFileName, openFile and setPage.
   */
  public Object[] readline() throws DataFormatException;

  public String readCurrentLine() throws DataFormatException;

  public String getType(int col);

  public int getWidth(int col);

  public void setFileName(String fileName) throws DataReaderException;

  public void openFile(String filename) throws DataReaderException;

  public void closeFile();

  public String getFileName();

  public int getNosPages();

  public String[] getPageNames();

  public void setPage(int pageno) throws DataReaderException;

  public String getPageLabel();

  public void refreshPreview(boolean replaceMessages);

  public boolean refreshPreview();

  public void showPreviewMessages(boolean showPreviewMessages);

  public List<Object[]> getPreviewRows();

  public TableModel getTableModel();

  public boolean isOracleLoaderReadable();

  public boolean isHeader();

  public boolean isLineTerminatorSupported();

  public String getLineTerminator();

  public boolean isEncodingAllowed();

  public void addListener(DataReaderListener listener);

  public ArrayList<DataReaderListener> getListeners();

  public void fireSimpleEvent(String eventName);

  public void fireListeners(DataReaderEvent dataReaderEvent);
}
