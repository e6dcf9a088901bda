package oracle.dbtools.raptor.data.readers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableModel;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.importer.readers.DataReaderEvent;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.importer.readers.DataReaderListener;

/**
 * Reader contract for import sources. Call start() before hasMoreRows(), readline(), getType(int)
 * or getWidth(int). Column details are not available before start().
 */
public interface DataReadable extends IImportFormatOptions, oracle.dbtools.importer.readers.IDataReadable {

	public String getName();

	public String getType();

	public String getFormat();

	public void setDataFormat(ImportDataFormat dataFormat);

	public int getColumnCount();

	// These are the current column names. In some cases, these could be the names
	// read from the header line.
	public String[] getColumnNames();

	public void setDefaultColumnNames(String[] columnNames);

	// Use the following methods if you want more low-level access to reading from
	// the file.
	// hasMoreRows() will return true if start() has been called. And will return
	// false when the end of the file is reached.
	// readline() gives you column level elements of the line.

	public void start() throws DataReaderException;

	/**
	 * Keep reading with readline() only while this returns true.
	 */
	public boolean hasMoreRows();

	/**
	 * Returns one row split into column values, so call it only while hasMoreRows() is true.
	 */
	public Object[] readline() throws DataFormatException;

	public String readCurrentLine() throws DataFormatException;

	// The following methods return more information about the columns.
	// This information is not available until start() is called.

	public String getType(int col);

	/**
	 * Like getType(int), this is only meaningful after start() has been called.
	 */
	public int getWidth(int col);

	// used for single file option
	public void setFileName(String fileName) throws DataReaderException;

	// file handing methods
	public void openFile(String filename) throws DataReaderException;

	/**
	 * Pairs with openFile(). Call it when reading is finished.
	 */
	public void closeFile();

	public String getFileName();

	// retrieve all available pages, typically used for XLS
	public int getNosPages();

	public String[] getPageNames();

	// setting active page number (e.g. 1st sheet)
	public void setPage(int pageno) throws DataReaderException;

	/**
	 * Label of the page chosen through setPage().
	 */
	public String getPageLabel();

	// Make sure the following methods work together so that multiple preview
	// messages can be displayed at once. 

	// This method sets a replaceMessages flag and ensures that the preview table
	// rows are cleared before the next call to 
	// refreshPreview(). This allows for error, warning and other messages to be 
	// accumulated so that they can be processed as a group.
	public void refreshPreview(boolean replaceMessages);

	// This method reloads the data for the preview from the source file. Depending
	// on the type of
	// file, the actual format of the data will be seen. This method should support
	// multiple messages
	// by checking the replaceMessages flag. If this flag is set, the preview table
	// rows should be cleared
	// before any adding messages. Otherwise append the messages.
	public boolean refreshPreview();

	// This method sets a flag so that preview messages WILL be displayed.
	// When the source of the file to import is not acceptable, set this to false.
	// As soon as a single option is changed that affect how the source file is
	// read, this should be
	// set to false so that the user will see preview data that matches the
	// expected results.
	public void showPreviewMessages(boolean showPreviewMessages);

	// Returns the first rows from the source which have user friendly
	// formatted data.
	// The first row is the headers and the remaining rows are the preview data.
	public List<Object[]> getPreviewRows();

	public TableModel getTableModel();

	public boolean isOracleLoaderReadable();

	/**
	 * Readers that return false, such as HSVReader, do not let the user choose an encoding.
	 */
	public boolean isEncodingAllowed();
	
	public void addListener(DataReaderListener listener);
	
	public ArrayList<DataReaderListener> getListeners();

	public void fireSimpleEvent(String eventName);
	
	public void fireListeners(DataReaderEvent dataReaderEvent);

}
