/*
 * Reads .xlsx workbooks by reusing all of XLSReader's row, column and formatting logic. It
 * overrides only the name, type and format strings and the newWorkbook hook, which builds an
 * XSSFWorkbook from the stream.
 */
package oracle.dbtools.raptor.data.readers;

import java.io.FileInputStream;

import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.util.Logger;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class XLSXReader extends XLSReader {

	public static String NAME = Messages.getString("XLSXReader.0");
	public static final String FORMAT = "Excel 2003+ ( XLSX )".toLowerCase(); //$NON-NLS-1$
	public static final String EXT = "xlsx";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getType() {
		return EXT;
	}

	@Override
	public String getFormat() {
		return FORMAT;
	}
	
	@Override
	protected XSSFWorkbook newWorkbook(FileInputStream fis) throws DataReaderException {
		try {
			return new XSSFWorkbook(fis);
		} catch (Throwable e) {
			// The failure is logged under XLSReader's class and wrapped, so openFile closes the
			// stream before rethrowing.
			Logger.severe(XLSReader.class, e);
			throw new DataReaderException(e.getMessage());
		}
	}
}
