/*
 * Reads rows from a spreadsheet through Apache POI and turns each cell into text for a data
 * import. openFile opens a stream, builds the workbook through newWorkbook, selects the first
 * sheet and creates a formula evaluator. setPage switches the sheet that every later read uses.
 * getPreviewRows, readline, getColumnNames, getColumnCount and getWidth all read currentSheet, and
 * once headerRow is set, its first and last cell numbers bound the columns each row yields. Cell
 * text comes from Value and handleNumberValue, which print whole numbers without a fraction for
 * some formats and render date cells with a pattern converted from the Excel format.
 */
package oracle.dbtools.raptor.data.readers;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.readers.DataReader;
import oracle.dbtools.raptor.data.readers.DataReaderException;
import oracle.dbtools.raptor.data.Messages;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class XLSReader extends DataReader {

	private final static String PATTERN_TIMESTAMP = "yyyy-MM-dd HH:mm";
	private final static String PATTERN_SHORT_DATE = "MM/dd/yyyy";
	private final static String PATTERN_LONG_DATE = "MMM/dd/yyyy";
	/**
	 * Caches computed column widths per sheet, keyed by column index; only getWidth writes to it,
	 * so a width stays cached for as long as this reader lives.
	 */
	private Map<Sheet, Map<Integer, Integer>> sheetWidths = new HashMap<Sheet, Map<Integer, Integer>>();
	/**
	 * Holds the width map of the sheet most recently passed through getWidth.
	 */
	private Map<Integer, Integer> colwidths;
	public static String NAME = Messages.getString("XLSReader.0");
	public static final String FORMAT = "Excel 95-2003 ( XLS)".toLowerCase(); //$NON-NLS-1$
	public static final String EXT = "xls";

	public static final String KEY_HEADER = "IMPORT_XLS_HEADER";

	// CLASS FIELDS
	private String _fileName;
	/**
	 * The stream this reader owns; closeFile closes it and sets it to null, and start reopens the
	 * file when it is null.
	 */
	private FileInputStream _xlsFileReader;
	private Workbook _workbook;
	private FormulaEvaluator _evaluator;
	private Sheet currentSheet;
	private Row headerRow;
	/**
	 * Zero-based index of the next row readline returns; start resets it to 0.
	 */
	private int currentRow = 0;
	/**
	 * Widest row seen by the last getPreviewRows call; getColumnCount returns it when there is no
	 * header, so the preview must run first.
	 */
	private int _colCount = 0;
	/**
	 * Taken once from the default locale when the class loads; handleNumberValue puts it in place
	 * of '.' in fractional numbers.
	 */
	private static char _decimalSeparator = ((DecimalFormat) DecimalFormat.getInstance())
			.getDecimalFormatSymbols().getDecimalSeparator();

	@Override
	public String getName() {
		return NAME;
	}

	public String getType() {
		return EXT;
	}

	@Override
	public String getFormat() {
		return FORMAT;
	}
	
	@Override
	public List<Object[]> getPreviewRows() {
		List<Object[]> rows = new ArrayList<Object[]>();
		Object[] values = null;
		int maxRow = dataFormat.getPreviewLimit();
		
		try {
			// If the limited amount of rows for the preview has not been reached, read all of the rows.
			if (!dataFormat.getUsePreviewLimit() || currentSheet.getLastRowNum() < maxRow) {
				maxRow = currentSheet.getLastRowNum();
			}
			
			int startRow = dataFormat.getSkipRows();

			if(dataFormat.isHeader()){
				// Starting at the first defined row means the header row itself is the first
				// preview row.
				startRow = getFirstNonEmptyRowNumber(startRow);
			}
			
			// Reset so the width reflects only this preview.
			_colCount = 0;
			for (int i = startRow; i <= maxRow; i++) {
				values = getRow(i);
				// Undefined or all-blank rows come back null and are skipped, so preview rows need
				// not be contiguous.
				if (values != null) {
					if(values.length > _colCount){
						_colCount = values.length;
					}
					rows.add(values);
				}
			}
		} catch (Exception e) {
			// ignore
		}
		// Any exception in the loop is swallowed, so this returns whatever rows were collected
		// before it.
		return rows;
	}

    /**
     * With a header, the count comes from the header row's cell span, because getLastCellNum is
     * one past the last cell: cells at columns 2 to 5 give 6 - 2 = 4. Without a header, it returns
     * the width recorded by the last getPreviewRows call.
     */
    public int getColumnCount()
    {
        int colCount = 0;
        int startCol = 0;
        int endCol = 0;
        if (this.dataFormat.isHeader())
        {
            int startRow = dataFormat.getSkipRows();
            int rowToReadTop = getFirstNonEmptyRowNumber(startRow);
            headerRow = getHeaderRow();
            Row row = currentSheet.getRow(rowToReadTop);
            if (headerRow != null)
            {
                startCol = headerRow.getFirstCellNum();
                endCol = headerRow.getLastCellNum();
                if (startCol == 0)
                {
                    colCount = endCol;
                }
                else
                {
                    colCount = endCol - startCol;
                }
            }
            return colCount;
        }
        return _colCount;
    }

	@Override
	public TableModel getTableModel() {
		// Clears the cached names and header row so they are rebuilt from the current sheet and
		// settings when the model is built.
		m_headerRowColumnNames = null;
		headerRow = null;
		return super.getTableModel();
	}

	   @Override
	    public String[] getColumnNames()
	    {
	        int startCol = 0;
	        int endCol = 0;
	        if (this.dataFormat.isHeader())
	        {
	            // Names stay cached until getTableModel clears them, so a sheet change alone does
	            // not rebuild them.
	            if (m_headerRowColumnNames == null)
	            {
	                if (headerRow == null)
	                {
	                    headerRow = getHeaderRow();
	                }
	                if (headerRow != null)
	                {
	                    startCol = headerRow.getFirstCellNum();
	                    endCol = headerRow.getLastCellNum();
	                }
	                List<String> cols_v = new ArrayList<String>();

                    // the following counts up how many instances
                    // there are of each column name
                    HashMap<String, Integer> dupnums = new HashMap<String, Integer>();

	                // If the sheet has no header row, both bounds stay 0 and the result is an
	                // empty array.
	                for (int i = startCol; i < endCol; i++)
	                {
	                    int colNum = i + 1;
                        org.apache.poi.ss.usermodel.Cell cell = headerRow.getCell(i);
                        Object value = cell != null ? Value(cell) : null;
                        // Text is upper-cased and spaces become underscores, so "Order Date"
                        // becomes ORDER_DATE; a cell with no value gets the default prefix plus
                        // its 1-based position.
                        String name = value != null ? value.toString().toUpperCase().replaceAll(" ", "_")
                                : this.getDefColumn() + colNum;
                        if (cell != null)
                        {
                            // if we already have this column name
                            if (dupnums.containsKey(name))
                            {
                                // increment the dupliate count by 1
                                dupnums.put(name, (dupnums.get(name)).intValue() + 1);
                                // add the column as the base column
                                // name followed by the count
                                cols_v.add(name.toString() + dupnums.get(name));
                            }
                            else
                            {
                                // The first occurrence keeps the bare name, and later ones get the
                                // running count appended: ID, ID, ID becomes ID, ID2, ID3.
                                dupnums.put(name, 1);
                                cols_v.add(name);
                            }
                        }
                        else
                        {
                            // A missing cell still takes a slot so that names line up with row
                            // positions; column index 3 becomes the default prefix plus 4.
                            cols_v.add(this.getDefColumn() + colNum);
                        }
	                }
	                m_headerRowColumnNames = cols_v.toArray(new String[cols_v.size()]);
	            }
	            return m_headerRowColumnNames;
	        }
	        else
	        {
	            return getDefaultColumnNames();
	        }
	    }

	private Row getHeaderRow()
	{
        int startRow = dataFormat.getSkipRows();
        // Returns the first row the sheet defines at or after the skipped rows, or null if getRow
        // finds none there.
        int rowToReadTop = dataFormat.isHeader() ? getFirstNonEmptyRowNumber(startRow) : startRow;
        return currentSheet.getRow(rowToReadTop);
	}

	/**
	 * When a header row is known, its first and last cell numbers bound every data row. This
	 * keeps the values in line with the column names and drops cells past it. The array is a
	 * String[] because Value only yields strings or null. A row with no values returns null, as does a row
	 * the sheet doesn't define.
	 */
	private Object[] getRow(int rowNo) {
		Row row = currentSheet.getRow(rowNo);
		int cellRefRow = 0;
		Object[] values = null;

		List<Object> cells = new ArrayList<Object>();
		if (row != null) {
			short minColIx = 0;
			short maxColIx = 0;
			Object value;
			boolean atLeastOneCellIsNotEmpty = false;
			// Without a header, columns run from 0 to the row's own last cell, so rows can differ
			// in length.
			if(headerRow == null){
				maxColIx = row.getLastCellNum();				
			}else{
				minColIx = headerRow.getFirstCellNum();
				maxColIx = headerRow.getLastCellNum();
			}
	
			for (int colIx = minColIx; colIx < maxColIx; colIx++) {
				org.apache.poi.ss.usermodel.Cell cell = row.getCell(colIx);				
				// Missing and blank cells keep their position as null so that later values stay in
				// their columns.
				if(cell==null){
					cells.add(null);
				}else{				
					value = Value(cell);
					if (value != null) {
						cells.add(value);
						atLeastOneCellIsNotEmpty = true;
					} else {
						cells.add(null);
					}			
				}
			}
			if (atLeastOneCellIsNotEmpty) {
				values = cells.toArray(new String[cells.size()]);
			} else {
				values = null;
			}

		}
		return values;
	}

	@Override
	public boolean hasMoreRows() {
		if (currentSheet == null) {
			return false;
		}

		// getLastRowNum is the zero-based index of the last row, so adding 1 lets readline reach
		// it; rows that readline returns as null still count.
		return currentRow < currentSheet.getLastRowNum() + 1;
	}

	public String getType(int i) {
		return null;
	}

	/**
	 * Returns the longest text length among the data rows in column i, counted relative to the
	 * header's first cell, and caches it for the current sheet.
	 */
	@Override
	public int getWidth(int i) {

		if (sheetWidths.get(currentSheet) != null) {
			colwidths = sheetWidths.get(currentSheet);
		} else {
			colwidths = new HashMap<Integer, Integer>();
		}
		if (colwidths.get(i) != null) {
			return colwidths.get(i);
		}
		String data = null;

		int rowToBeAnalyzed = this.dataFormat.getSkipRows();
		// With a header, the scan starts at the first defined row after the header row, so the
		// header's own text does not widen the column.
		rowToBeAnalyzed = this.dataFormat.isHeader() ? getFirstNonEmptyDataRowNumber(rowToBeAnalyzed) : rowToBeAnalyzed;
		int maxWidth = 0;
		// When a header row is set, i is offset by its first cell: with a header that starts at
		// column 2, i = 0 reads column 2.
		for (int colIndex = headerRow != null ? i + headerRow.getFirstCellNum() : i; rowToBeAnalyzed == 0
				|| rowToBeAnalyzed < currentSheet.getLastRowNum() + 1; rowToBeAnalyzed++) {
			Row row = currentSheet.getRow(rowToBeAnalyzed);
			int currentCellWidth = 1;
			if (row != null) {
				org.apache.poi.ss.usermodel.Cell cell = row.getCell(colIndex);
				data = "";
				if (cell != null) {
					switch (cell.getCellType()) {
					case STRING:
						if(cell.getStringCellValue()==null){
							currentCellWidth = 0;
						}else{
							String val = cell.getStringCellValue();
							currentCellWidth = val != null ? val.length() : 0;							
						}
						break;
					case FORMULA:
						CellValue cellVal = _evaluator.evaluate(cell);
						switch (cellVal.getCellType()) {
						case STRING:
							if (cellVal.getStringValue() == null) {
								currentCellWidth = 0;
							} else {
								String val = cellVal.getStringValue();
								currentCellWidth = val != null ? val.length() : 0;
							}
							break;
						case NUMERIC:
							Double dcellVal = cellVal.getNumberValue();
							if (DateUtil.isCellDateFormatted(cell)) {
								data = handleNumberValue(cell, dcellVal);								
							} else {
								data = dcellVal.toString();
							}
							currentCellWidth = data.length();
							// remove '.0' suffix for the nonformatted cells
							short format = cell.getCellStyle().getDataFormat();
							// For style formats 0 and 49, a trailing ".0" is not counted, in line
							// with handleNumberValue, which prints such whole numbers without it;
							// for example, 42.0 counts as 2 characters.
							if ((format == 0 || format == 49) && data.endsWith(".0")) {
								currentCellWidth = currentCellWidth - 2;
							}
							break;
						case BOOLEAN:
							// Booleans count as the length of "true" or "false", that is 4 or 5.
							currentCellWidth = (cellVal.getBooleanValue() ? "true" : "false").length();
							break;
						case ERROR:
							// get error value
							currentCellWidth = 0;
							break;
						case BLANK:
							currentCellWidth = 0;
							break;
						}
						break;
					case BLANK:
						currentCellWidth = 0;
						break;
					case NUMERIC:
						Double dcellVal = cell.getNumericCellValue();
						if (DateUtil.isCellDateFormatted(cell)) {
							data = handleNumberValue(cell, dcellVal);
						} else {
							data = dcellVal.toString();
						}
						currentCellWidth = data.length();
						// remove '.0' suffix for the nonformatted cells
						short format = cell.getCellStyle().getDataFormat();
						if ((format == 0 || format == 49) && data.endsWith(".0")) {
							currentCellWidth = currentCellWidth - 2;
						}						
						break;
					case BOOLEAN:
						currentCellWidth = (cell.getBooleanCellValue() ? "true" : "false").length();
						break;
					default:
						currentCellWidth = 0;
				}
			}
				
			if(currentCellWidth > maxWidth){
				maxWidth = currentCellWidth;
			}
		}
		}
		// The result is cached even when it is 0, so later calls for the same column on this sheet
		// skip the scan.
		colwidths.put(i, maxWidth);
		sheetWidths.put(currentSheet, colwidths);
		return maxWidth;
	}

	@Override
	public int getNosPages() {
		// check for file load
		int result = 0;
		// With no workbook, a warning is logged, and the NullPointerException from the next call
		// is caught, so the result is 0.
		try {
			if (_workbook == null) {
				throw new DataReaderException(Messages.getString("XLSReader.2"));
			}
		} catch (DataReaderException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}

		try {
			result = _workbook.getNumberOfSheets();
		} catch (Exception e) {
			result = 0;
		}

		return result;
	}

	@Override
	public String[] getPageNames() {
		ArrayList<String> pages = new ArrayList<String>();
		// Names come in workbook order, so a position here is the index setPage expects.
		for (int loop = 0; loop < _workbook.getNumberOfSheets(); loop++) {
			pages.add(_workbook.getSheetName(loop));
		}
		return pages.toArray(new String[pages.size()]);
	}

	@Override
	public String getPageLabel() {
		return Messages.getString("XLSReader.3");
	}

	public Sheet getCurrentPage() {
		return currentSheet;
	}

	public void openFile(String file) throws DataReaderException {
		Workbook wb = null;
		try {
			// Releases any stream from an earlier open before reading the new file.
			closeFile();			
			// open loader
			_xlsFileReader = new FileInputStream(file);
			// create workbook
			wb = newWorkbook(_xlsFileReader);
			currentSheet = wb.getSheetAt(0);
		} catch (DataReaderException e) {
			closeFile();
			throw e;
		} catch (Exception e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new DataReaderException(e.getMessage());
		}
		// The workbook and evaluator are assigned only after the open succeeds; Value and getWidth
		// need the evaluator for formula cells.
		_workbook = wb;
		_evaluator = _workbook.getCreationHelper().createFormulaEvaluator();					

		// Kept so that start and setPage can reopen the same file after closeFile.
		_fileName = file;
	}

	/**
	 * Builds the workbook from the stream; any Throwable, including errors, is logged and wrapped
	 * as a DataReaderException.
	 */
	protected Workbook newWorkbook(FileInputStream fis) throws DataReaderException {
		try {
			return new HSSFWorkbook(fis);
		} catch (Throwable e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new DataReaderException(e.getMessage());
		}
	}
	

	@Override
	public void closeFile() {
		// close workbook
		try {
			if (_xlsFileReader != null) {
				_xlsFileReader.close();
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		// Only the stream and workbook are cleared; currentSheet, the evaluator and the file name
		// stay set.
		_xlsFileReader = null;
		_workbook = null;
	}

	@Override
	public void start() throws DataReaderException {
		currentRow = 0;
		// A reader that was closed reopens its last file and starts again on the first sheet.
		if (_xlsFileReader == null) {
			openFile(_fileName);
		}
	}

	/**
	 * Returns the cell as a String or null. Blank and unknown cell types give null, which is how
	 * getRow spots empty rows, while empty strings and formula errors or blank results give "" and
	 * make a row count as non-empty.
	 */
	private Object Value(org.apache.poi.ss.usermodel.Cell cell) {
		if (cell != null) {
			switch (cell.getCellType()) {
			case STRING:
				return cell.getStringCellValue() == null ? "" : cell.getStringCellValue();
			case FORMULA:
				// re-evaluate the formula value
				CellValue cellVal = _evaluator.evaluate(cell);
				switch (cellVal.getCellType()) {
				case STRING:
					return cellVal.getStringValue() == null ? "" : cellVal.getStringValue();
				case NUMERIC:
					return handleNumberValue(cell, cellVal.getNumberValue());
				case BOOLEAN:
					return cellVal.getBooleanValue() ? "true" : "false";
				case ERROR:
					// get error value
					return "";
				case BLANK:
					return "";						
				}
				// other result types fall back to the cell's cached numeric value
				return handleNumberValue(cell, cell.getNumericCellValue());
			case NUMERIC:
				// date value returned in double format use handleNumberValue
				// method to check and convert
				return handleNumberValue(cell, cell.getNumericCellValue());
			case BLANK:
				return null;
			case BOOLEAN:
				return cell.getBooleanCellValue() ? "true" : "false";
			default:
				return null;
			}
		} else {
			return null;
		}
	}

	// return the cell's numeric value as text; date formatted cells are
	// formatted with a SimpleDateFormat derived from the cell's Excel format
	private String handleNumberValue(org.apache.poi.ss.usermodel.Cell cell, double number) {
		String result = "";
		// date/datetime
		if (DateUtil.isCellDateFormatted(cell)) {
			short dateFormat = cell.getCellStyle().getDataFormat();
			// The date is read from the cell itself, not from number.
			Date date = cell.getDateCellValue();
			String excelFormat = _workbook.createDataFormat().getFormat(dateFormat);
			SimpleDateFormat df = new SimpleDateFormat();
			String javaFormat = getJavaPatternFromXLSDateFormat(excelFormat);
			// This exact format is replaced so the year prints with four digits, whereas the
			// conversion below would yield M/d/yy.
			if (excelFormat.equals("m/d/yy")) {
				javaFormat = PATTERN_SHORT_DATE;
			}

			try {

				// An empty conversion falls back to a pattern chosen from the Excel format's
				// letters.
				if (javaFormat == null || javaFormat.isEmpty()) {
					javaFormat = getDefaultJavaPattern(excelFormat);
				}
				df.applyPattern(javaFormat);
				result = df.format(date);
			} catch (Exception e) {
				// If the converted pattern is rejected or fails to format, the default pattern is
				// tried, and then Date.toString.
				try {
					df.applyPattern(getDefaultJavaPattern(excelFormat));
					result = df.format(date);
				} catch (Exception a) {
					result = date.toString();
				}
			}

		} else {
			// for numeric format without decimal points return the long
			// representation without decimal point
			short numberFormat = cell.getCellStyle().getDataFormat();
			// in case if there are no decimal point and format is General, 0 or text
			// return long value
			String numberStr = Double.toString(number);
			long longPart = (long) number;
			double decPart = number - longPart;
			// For example, 42.0 with format 0 returns "42", while 3.5 becomes "3.5" with the
			// locale separator, such as "3,5"; 42.0 under other formats keeps ".0".
			if ((numberFormat == 0 || numberFormat == 1 || numberFormat == 49) && decPart == 0) {
				return longPart + "";
			}

			result = numberStr.replace('.', _decimalSeparator);
		}
		return result;
	}

	/**
	 * Picks a pattern by substring: any "h" gives the timestamp pattern, otherwise "mmm" gives the
	 * long date, else the short date; "d-mmm-yy" gives MMM/dd/yyyy.
	 */
	private String getDefaultJavaPattern(String excelFormat) {
		if (excelFormat.contains("h")) {
			return PATTERN_TIMESTAMP;
		} else if (excelFormat.contains("mmm")) {
			return PATTERN_LONG_DATE;
		}
		return PATTERN_SHORT_DATE;
	}

	// Take a date format from Microsoft XLs/XLSX and transform it to a date format
	// that the Java SimpleDateFormat understands
	private String getJavaPatternFromXLSDateFormat(String excelFormat) {
		String pattern = excelFormat.replace(";@", "");
		// Drops everything up to the first ']', which removes a leading bracketed section of the
		// format.
		int ind = pattern.indexOf("]");
		if (ind != -1) {
			pattern = pattern.substring(ind + 1, pattern.length());
		}

		// Every m is first treated as a month, and then those after a colon are turned back into
		// minutes: "m/d/yy h:mm" becomes "M/d/yy h:mm" here and "M/d/yy HH:mm" after the hour step
		// below.
		pattern = pattern.replace("m", "M")
				.replace("MMMMM", "MMM")
				// Correct minutes
				.replace(":MM", ":mm")
				// make sure one digit minutes are escaped correctly too
				.replace(":M", ":m")
				// Day of week (Monday, Tuesday, etc)
				.replace("dddd", "EEEE")
				// Short day of week (Mon, Tue etc)
				.replace("ddd", "EEE")
				// Correct AM/PM indicator
				.replace("AM/PM", "a")
				// No escape characters for / or space
				.replace("\\","");

		// SimpleDateFormat by default runs at 12 hour interval so only
		// replace H or h with two 'H's if AM/PM is not used
		if (!pattern.contains("a")) {
			pattern = pattern.replace("hh", "HH").replace("h", "HH");
		}
		return pattern;
	}

	@Override
	public void setPage(int page) throws DataReaderException {
		if (_workbook == null) {
			openFile(getFileName());
		}
		// The index is zero-based, as in getPageNames; neither currentRow nor headerRow is reset
		// here.
		currentSheet = _workbook.getSheetAt(page);
	}

	@Override
	public Object[] readline() {
		// Undefined and all-blank rows return null but still advance the cursor, so callers should
		// stop on hasMoreRows rather than on null.
		Object[] row = getRow(currentRow);
		currentRow++;
		return row;
	}

	private int getFirstNonEmptyDataRowNumber(int startRow) {
		// With a header, this skips the header row and returns the next defined row, or -1 when
		// there is none.
		int rowToBeRead = getFirstNonEmptyRowNumber(startRow);
		if (rowToBeRead != -1 && dataFormat.isHeader()) {
			rowToBeRead = getFirstNonEmptyRowNumber(rowToBeRead + 1);
		}
		return rowToBeRead;
	}

	/**
	 * A row counts as non-empty when the sheet defines it, whatever its cells hold; the result is
	 * -1 when no such row exists.
	 */
	private int getFirstNonEmptyRowNumber(int startRow) {
		Row row = null;
		int firstNonBlankRowNum = -1;

		for (int i = startRow; i == 0 || (currentSheet != null && i <= currentSheet.getLastRowNum()); i++) {
			if (currentSheet != null) {
				row = currentSheet.getRow(i);
			}
			if (row != null) {
				firstNonBlankRowNum = i;
				break;
			}
		}
		return firstNonBlankRowNum;
	}

	private Row getFirstNonEmptyRow() {
		Row row = null;
		for (int i = 0; i == 0 || (currentSheet != null && i < currentSheet.getLastRowNum()); i++) {
			row = currentSheet.getRow(i);
			if (row != null) {
				return row;
			}
		}
		return row;
	}

    /**
     * Does nothing for spreadsheets, and setHeaderLocation likewise ignores its argument.
     */
    public void detectColumnDefinitions(LoadFile sheet, Locale symbols)
    {
    }

    /**
     * Together with the flags below, this tells callers that spreadsheets take no encoding,
     * delimiter, enclosure, line-terminator or header-location settings.
     */
    @Override
    public boolean isOracleLoaderReadable()
    {
        return false;
    }

    @Override
    public boolean isEncodingAllowed()
    {
        return false;
    }

    public String getHeaderConfigKey()
    {
        // The header-row setting for this format is stored under this key.
        return KEY_HEADER;
    }

    public boolean isHeaderLocationSupported()
    {
        return false;
    }

    public int getHeaderLocation()
    {
        return 0;
    }

    public void setHeaderLocation(int location)
    {
    }

    @Override
    public boolean isLineTerminatorSupported()
    {
        return false;
    }

    public boolean isDelimiterSupported()
    {
        return false;
    }

    public boolean isEnclosuresSupported()
    {
        return false;
    }
}
