package oracle.dbtools.raptor.data.readers;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.data.readservice.DataFormatException;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.data.core.DataType;
import oracle.dbtools.raptor.datatools.DataToolsArb;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

/**
 * 
 * CSVReader Delimited Reader class. To read a Delimited the steps must be
 * followed:<BR>
 * <div>
 * 1. Create the reader:
 * <code>dsvReader = new DelimitedReader();</code><br/>
 * 2. Open the file to read:
 * <code>dsvReader.openFile("filename");</code><br/>
 * 3. Read the records with hasMoreRows:
 * <code>while (dsvReader.hasMoreRows()) {<br/></code>
 * 4. Read the data from the file, it will be split based on the delimiters: 
 * <code>Object[] row = dsvReader.readline();</code><br/>
 * </div>
 *
 */
public class DelimitedReader extends DataReader {
	public final static String NAME = "Delimited";
	public final static String FORMAT = BaseDataFormat.DELIMITED;
	public final static String EXT = "dsv";
    
    /**
     * Default size in bytes of each preview block, and of the whole preview when no character
     * limit is set.
     */
    public final static int BUFFER_SIZE = 1024;
    /**
     * Must stay 1. The line readers look only at ch[0] and append whole arrays, so a larger buffer
     * would mix stale characters into rows.
     */
    public final static int BUFFER_KSIZE = 1;
    public final static String KEY_HEADER = "IMPORT_DLM_HEADER";
    public final static String KEY_DELIMITER = "IMPORT_DLM_DELIMITER";
    public final static String KEY_REC_TERM = "IMPORT_DLM_REC_TERM";
    public final static String KEY_ENCL_LEFT = "IMPORT_DLM_ENCL_LEFT";
    public final static String KEY_ENCL_RIGHT = "IMPORT_DLM_ENCL_RIGHT";
    public final static String KEY_ENCL_RIGHT_DOUBLE = "IMPORT_DLM_ENCL_RIGHT_DOUBLE";
	  
    private BufferedReader m_csvFileReader;
    private BufferedReader m_previewReader;
    private FileInputStream m_previewFileInputStream;
    private InputStreamReader m_previewStreamReader;
    private boolean m_previewFileEOF;
	private int m_previewToReadCount;
	private int m_previewFileSize;
	private int m_previewMaxLength;
    private char[] m_previewReadAheadBuffer;
    private int m_previewReadAheadNumRead = -1;
    private int m_bufferSize;
    private boolean m_terminatorFound;
    private String m_terminatorValue;
    private String m_encoding;
	private List<Object[]> m_previewRows = null;
	private List<byte[]> m_previewBuffers;
	private List<String> m_recTermList = new ArrayList<String>();
	private int m_currentPreviewBuffer;
	private boolean m_previewTruncate = false;

	private Integer[] m_columnWidths = null;
	private ArrayList<Integer> m_columnWidthsList = new ArrayList<Integer>();
	private int m_columnCount = -1;
	private String m_currentRow = null;
	private String[] m_firstRow = null;
	private boolean m_isCheckTerminator = true;
	private boolean m_isStandardTerm;
	private DataFormatException m_dataFormatException = null;
	private String m_saveTerminator;
	private int m_dataFormatExceptionRow;

	public DelimitedReader() {
	}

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
    public String[] getColumnNames() {
	  //If there is no header then we use user default or default column names
  	  if (!dataFormat.isHeader()) {
  	      if (isUserDefaultColumnNames()){
  	          return getUserDefaultColumnNames();
  	      } else {
  	          return getDefaultColumnNames();
  	      }
	  }
	  //Logic for when there is a header, we might need to add 1..n to make unique
	  HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
	  // Duplicate header names get a running count, so A,A,B,A becomes A, A2, B, A3. Null cells
	  // fall back to the default column name plus their one-based position.
	  List<String> columnArray = new ArrayList<String>();
	  // The header comes from the first preview row, so a preview is read if none has been read
	  // yet.
	  if (m_firstRow == null) {
		  getPreviewRows();
	  }
	  if (m_firstRow != null && m_firstRow.length > 0) {
	     for (int x = 0; x < m_firstRow.length; x++) {
	    	 //Assumption - should not get null header. This can happen when headers do not exist and
	    	 //,1,3 as header happens
	        if (m_firstRow[x] != null) {
        		//TODO: Improve as should be valid column name compliant and potentially support DOUBLE_QUOTE
       			if (columnMap.containsKey(m_firstRow[x])){
        			columnMap.put(m_firstRow[x], columnMap.get(m_firstRow[x]).intValue()+1);
        			columnArray.add(m_firstRow[x].toString()+columnMap.get(m_firstRow[x]));
        		} else {
        			columnMap.put(m_firstRow[x], 1);
        			columnArray.add(m_firstRow[x]);
        		}
	         } else {
	            columnArray.add(getDefColumn()+(x+1));
	         }
	     }
	     m_headerRowColumnNames = columnArray.toArray(new String[columnArray.size()]);
	   }
     		
       return m_headerRowColumnNames;
	}

	/**
	 * Split a line into the delimiter fields, allowing for enclosures.
	 * @param row to split
	 * @return split row
	 * @throws DataFormatException raised if a data format error was encountered
	 */
	private String[] splitRow(String row) throws DataFormatException {
		List<String> rowList = new ArrayList<String>();
		// The states are: 0 outside an enclosure, 1 inside one, 2 skipping a run of whitespace
		// after a whitespace delimiter, 3 just after a closing enclosure when doubling is on, 4
		// just after a closing enclosure when doubling is off, 5 after a malformed close, where
		// the rest of the row is swallowed into the current field. For example, with delimiter
		// ",", enclosure '"' and doubling on, "a""b",c gives a"b and c.
		int state = 0;
		String delimiterValue = dataFormat.getDelimiterValue();
		int length = delimiterValue.length();
		int dataFormatErrorPosition = -1;
		if (length != 0) {
			// data format error position is relative to the starting offset of the
			// line
			int startField = 0;
			int i = 0;
			char c;
			StringBuilder sb = new StringBuilder();
			// A whitespace delimiter is matched as a tab or a single space. Runs of them collapse
			// into one separator through state 2, so "a  \tb" splits into a and b. Leading
			// whitespace still yields an empty first field.
			if (BaseDataFormat
					.isDelimiterWhiteSpace(dataFormat.getDelimiterValue())) {
				// take delimiterValue back to normal white space
				delimiterValue = "\t";
				length = delimiterValue.length();
			}
			String enclosureLeft = dataFormat.getEnclosureLeftValue();
			String enclosureRight = dataFormat.getEnclosureRightValue();
			boolean enclosures = dataFormat.getEnclosures();
			if (state == 2) {
				state = 0;
			}
			// iterate over each char in the row
			while (i < row.length()) {
				c = row.charAt(i);
				switch (state) {
				case 0: // outside enclosure
					// check for opening enclosure
					if (enclosures && row.startsWith(enclosureLeft, i)) {
						// change state to inside enclosure
						state = 1;
						i += enclosureLeft.length();
						continue;
					} else if (isThisDelimiter(row, i, delimiterValue)) {
						// split a field
						rowList.add(sb.toString());
						startField++;
						sb = new StringBuilder(); // unfortunately String Builder does not
													// support set length.
						i += length; // now continue.
						if (BaseDataFormat.isDelimiterWhiteSpace(dataFormat
								.getDelimiterValue())) {
							state = 2;
						}
						continue;
					}

					// no enclosures or not opening enclosure or closing quote
					// add the character to the string being built up
					sb.append(c);
					i++; // next
					break;
				case 1: // inside enclosure
					// check for closing enclosure
					if (enclosures && row.startsWith(enclosureRight, i)) {
						i += enclosureRight.length();
						// State 3 lets a doubled closing enclosure be taken as a literal. State 4
						// expects a delimiter or the end of the row next.
						state = dataFormat.isEnclosureRightDouble() ? 3 : 4;
						continue;
					}
					sb.append(c); // add the char to the string being built up
					i++; // next
					break;
				case 2: // skipping white space
					if (isThisDelimiter(row, i, delimiterValue)) {
						i += length;
						continue;
					}
					// check for opening quoted string.
					if (enclosures
							&& row.startsWith(enclosureLeft, i)) {
						state = 1;
						sb = new StringBuilder(); // unfortunately String Builder does not
													// support set length.
						i += enclosureLeft.length(); // now continue.
						continue;
					} else { // not white space so go back to normal now we have the
								// first char
						state = 0;
						i++;
					}

					sb.append(c);
					break;
				case 3: // inside double quoting
					// check for delimiter
					if (isThisDelimiter(row, i, delimiterValue)) {
						// reached the end of a field
						rowList.add(sb.toString());
						startField++;
						sb = new StringBuilder(); // unfortunately String Builder does not
													// support set length.
						i += length; // now continue.
						if (BaseDataFormat.isDelimiterWhiteSpace(dataFormat
								.getDelimiterValue())) {
							state = 2;
						} else {
							state = 0;
						}
						continue;
					}
					// With doubling on, a second closing enclosure right after the first stands
					// for one literal enclosure character, and the field goes back inside the
					// enclosure.
					if (row.startsWith(enclosureRight, i)) {
						sb.append(c); // add the char to the string being built up
						i++; // next
						state = 1; // closing enclosure become content and double
									// become a single
						continue;
					}
					// Only the first malformed position in the row is kept. It is zero-based here
					// and reported one-based when thrown.
					if (dataFormatErrorPosition == -1) {
						dataFormatErrorPosition = i;
					}
					sb.append(enclosureRight + c); // add both to the string being built
													// up
					i++; // next
					// From state 5 on, delimiters no longer split, so everything after the bad
					// close ends up in a single last field.
					state = 5; // now ignore the rest and wait for closing enclosure
								// and report exception on carriage return (or eof).
					break;
				// Without doubling, a closing enclosure followed by text other than a delimiter is
				// kept as content and the enclosure reopens. For example, "ab"cd" yields ab"cd.
				case 4: // outside double quoting awaiting delimiter, enclosure or
						// carriage return or eof.
					// check for delimiter
					if (isThisDelimiter(row, i, delimiterValue)) {
						// split a field
						rowList.add(sb.toString());
						startField++;
						sb = new StringBuilder(); // unfortunately String Builder does not
													// support set length.
						i += length; // now continue.
						if (BaseDataFormat.isDelimiterWhiteSpace(dataFormat
								.getDelimiterValue())) {
							state = 2;
						} else {
							state = 0;
						}
						continue;
					}
					if (row.startsWith(enclosureRight, i)) {
						sb.append(enclosureRight); // add the char to the string being built
													// up
						i++; // next
						continue;
					}
					sb.append(enclosureRight + c); // add both to the string being built
													// up
					i++; // next
					state = 1;
					continue;
				case 5: // inside double quoting after [ double ]
					// inside double quoting after [ closequote double ] ignore the rest
					// and wait for closing enclosure and report
					// exception on carriage return (or eof).
					sb.append(c);
					i++; // next
					break;
				}
			}
			// End-of-row handling. A row ending inside an enclosure keeps the left enclosure in
			// front of the text and is flagged as an error. Rows ending in states 2 to 5 still add
			// the pending field, so trailing whitespace after a whitespace delimiter produces an
			// empty last field.
			if (state == 0) {
				// last column
				rowList.add(sb.toString());
				sb = new StringBuilder();

			} else if (state == 1) {
				// open quote and not properly closed. So when would we want to ignore
				// and when report an error?
				rowList.add(enclosureLeft + sb.toString());
				if (dataFormatErrorPosition == -1) {
					dataFormatErrorPosition = row.length() - 1;
				}
			} else if (state != 0) {
				// unterminated
				rowList.add(sb.toString());
			}
		} else {
			// data formats without fields i.e. text
			rowList.add(row);
		}

		// The exception carries the columns split so far, so callers can still show the row via
		// getColumns().
		if (dataFormatErrorPosition != -1) {
			String dataFormatErrorString = DataImportArb.format(
					"DATA_FORMAT_EXCEPTION", dataFormatErrorPosition + 1); //$NON-NLS-1$
			throw new DataFormatException(dataFormatErrorString,
					dataFormatErrorPosition + 1, row,
					rowList.toArray(new String[rowList.size()]));
		}
		return rowList.toArray(new String[rowList.size()]);
	}

	/**
	 * Checks whether the passed parameter is a delimiter
	 * @param row
	 *            the row in which to check for the delimiter
	 * @param ptr
	 *            position within row to check for delimiter
	 * @param delimiterValue
	 *            the value to search for in row
	 * @return true if a delimiter was found otherwise false
	 */
	private boolean isThisDelimiter(String row, int ptr, String delimiterValue) {
		// For a whitespace delimiter, a space counts as well as the tab that splitRow substituted
		// for the configured value.
		if (BaseDataFormat.isDelimiterWhiteSpace(dataFormat.getDelimiterValue())) {
			if (row.startsWith(delimiterValue, ptr) || row.startsWith(" ", ptr)) {
				return true;
			} else {
				return false;
			}
		} else if (row.startsWith(delimiterValue, ptr)) {
			return true;
		} else {
			return false;
		}

	}

	@Override
    public boolean hasMoreRows() {
		try {
			// The next line is read ahead and cached. readline and readCurrentLine only return it,
			// so hasMoreRows must be called exactly once before each row.
			m_currentRow = readLine(m_csvFileReader);
			// check null first avoid NPE
			if (m_currentRow == null) {
				return false;
			}
		} catch (IOException e1) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e1.getStackTrace()[0].toString(), e1);
			m_currentRow = null;
			return false;
		}
		return true;
	}

	@Override
    public String readCurrentLine() throws DataFormatException {
		return m_currentRow;
	}

	@Override
    public void openFile(String filename) throws DataReaderException {

		try {
			// The previous reader is closed first so reopening does not leave it open.
			if (m_csvFileReader != null) {
				m_csvFileReader.close();
			}
			m_csvFileReader = openDataFile(filename);

		} catch (Throwable e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new DataReaderException(e.getMessage());
		}
		m_currentRow = null;
	}

	@Override
    public void closeFile() {

		closeCsvFile();
		closePreviewFile();
	}

	public void closeCsvFile() {
		try {
			if (m_csvFileReader != null) {
				m_csvFileReader.close();
			}
		} catch (IOException io) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
		}
		m_currentRow = null;
		m_csvFileReader = null;
	}

	@Override
    public void start() throws DataReaderException {
		try {
			if (m_csvFileReader != null) {
				m_csvFileReader.close();
			}
			m_csvFileReader = openDataFile(getFileName());
		} catch (Throwable e) {
			m_currentRow = null;
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
			throw new DataReaderException(e.getMessage());
		}
		m_currentRow = null;
	}

	/**
	 * Open the file as a buffer.
	 * 
	 * @param file
	 * @return Buffered file to be read
	 */
	public BufferedReader openDataFile(String file) {
		// Returns null when the file cannot be opened, e.g. before the data format is set. Only a
		// missing file is also reported through fireSimpleEvent; an encoding the runtime does not
		// support throws.
		BufferedReader br = null;
		FileInputStream is = null;
		InputStreamReader sr = null;
		m_currentRow = null;

		try {
			is = new FileInputStream(file);
			sr = new InputStreamReader(is, dataFormat.getEncoding());
			br = new BufferedReader(sr);

		} catch (FileNotFoundException fnf) {
			fireSimpleEvent(Messages.getString("CSVReader.11"));
		} catch (Exception e) {
			if (is != null) {
				try {
					is.close();
				} catch (IOException io) {
					Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
				}
			}
			if (e instanceof UnsupportedEncodingException) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		return br;
	}

	/**
	 * Not used by this reader; the delimiter comes from the data format.
	 * 
	 * @param del
	 */
	public void setDelimiter(String del) {
	}

	/**
	 * Increasing column widths during the file pass Also record the current max column count. This is used to remove trailing nulls on a row
	 * 
	 * @param column the columnWidth
	 */
	private void setColumnWidths(String[] column) {
	  // Widths only grow and the column count is the largest field count seen. For example, rows
	  // [ab,c] and [x,defg,h] give widths 2, 4, 1 and a count of 3. Null fields throw and are
	  // skipped.
	  if (column.length > m_columnCount) {
		  m_columnCount = column.length; 
	  }
	  for (int i=0; i<column.length; i++) {
		 try {
		  	int value = column[i].length();
		  	if (i+1 > m_columnWidthsList.size()) {
		  		m_columnWidthsList.add(new Integer(value));
		  	} else if (value > m_columnWidthsList.get(i)) {
		  		m_columnWidthsList.set(i, new Integer(value));
		  	}
		 } catch(Exception e) {
			 // null column values are skipped
		 }
	  }
	  
  }

	/**
	 * ReSet the initial state of the Preview to not started.
	 * @param refresh indicate a refresh is required
	 */
	@Override
	public void refreshPreview(boolean refresh) {
    // Clearing these forces the next getColumnCount, getWidth or getPreviewRows to rescan the
    // file.
    super.refreshPreview(refresh);
    m_columnCount = -1;
		m_columnWidths = null;
		m_previewRows = null;
  }

	@Override
    public int getColumnCount() {
		//Need to ensure we have read once to set the column length
		if (m_columnCount < 0 || m_refreshPreview){
			getPreviewRows();
			// 0 is returned when the preview established no column count.
			if (m_columnCount < 0 ) { 
				return 0; 
			}
		}
		return m_columnCount;
	}

	/**
	 * Do our best to identify data type.
	 * @param columnIndex column
	 * @return String for type
	 */
	@Override
    public String getType(int columnIndex) {
		ArrayList<DataType> parseList = new ArrayList<DataType>();
		// FIXME: this will take a long time if there are many rows
		for (Object[] row : getPreviewRows()) {
			if (columnIndex < row.length) {
				parseList.add(parse(row[columnIndex].toString()));
			}
		}
		return mostLikelyDatatype(parseList);
	}

	/**
	 * Return the datatype that is probably most appropriate for this column
	 * @param parsedValuesList list of input parameters as strings
	 * @return String representing the probable datatype
	 */
	private String mostLikelyDatatype(ArrayList<DataType> parsedValuesList) {
		Map<DataType, Integer> counts = new HashMap<DataType, Integer>();
		DataType mostLikely = null;
		int highest = 0;

		// initialise counts - using this approach means any new types added are
		// dealt with automatically.
		for (int i = 0; i < DataType.values().length; i++) {
			counts.put(DataType.values()[i], 0);
		}

		// go through the list o' values & increment the count for the returned
		// datatype for each value.
		// This will identify the most frequent datatype in the list.
		for (DataType val : parsedValuesList) {
			counts.put(val, (counts.get(val) + 1));
		}

		// Only a strictly higher count replaces the current pick.
		for (Map.Entry<DataType, Integer> entry : counts.entrySet()) {
			DataType val = entry.getKey();
			if (mostLikely == null) {
				mostLikely = val;
				highest = counts.get(val);
			} else if (counts.get(val) > highest) {
				mostLikely = val;
				highest = counts.get(val);
			}
		}

		return mostLikely.toString();
	}

	public DataType parse(String str) {
		// Kept local because SimpleDateFormat is not thread-safe.
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy");

		// Integer is tried before Double and date. Double also accepts forms such as 1e3, NaN and
		// Infinity, which count as NUMBER.
		try {
			@SuppressWarnings("unused")
			Integer intval = new Integer(str);
			return DataType.NUMBER;
		} catch (NumberFormatException e) {
		}

		try {
			@SuppressWarnings("unused")
			Double dval = new Double(str);
			return DataType.NUMBER;
		} catch (NumberFormatException e) {
		}

		// Anything that parses as dd/MM/yyyy is DATE. Everything else is VARCHAR2.
		try {
			df.parse(str);
			return DataType.DATE;
		} catch (ParseException e) {
			return DataType.VARCHAR2;
		}
	}

	@Override
    public int getWidth(int index) {
		if (m_columnWidths == null) {
			getPreviewRows();
		}
		
		if(index > m_columnWidths.length-1){
			return 0;
		}
		return m_columnWidths[index];
	}

	@Override
    public int getNosPages() {
		return 1;
	}

	@Override
    public String[] getPageNames() {
		return null;
	}

	@Override
    public String getPageLabel() {
		return null;
	}

	@Override
    public void setPage(int page) {
	}

	@Override
    public Object[] readline() throws DataFormatException {
		return splitRow(m_currentRow);
	}

	/**
	 * Overrides the built-in readline because a non-standard delimiter is now
	 * supported, so the built-in readline cannot be used. The parameter reader
	 * is not required because it can only ever really be
	 * m_csvFileReader/m_preview.
	 * @param reader the reader to use
	 */
	private String readLine(BufferedReader reader) throws IOException {

		String myterm = dataFormat.getRecordTerminatorValue(dataFormat
				.getRecordTerminator());
		// Standard terminators use BufferedReader.readLine, which accepts LF, CR and CRLF alike.
		// Other terminators are scanned for one character at a time.
		if (myterm.equalsIgnoreCase("\r\n") || myterm.equals("\n") //$NON-NLS-1$ //$NON-NLS-2$
				|| myterm.equals("\r")) { //$NON-NLS-1$
			return reader.readLine();
		}

		// read a character at a time and append to a StringBuffer until the
		// record terminator is found
		char[] ch = new char[BUFFER_KSIZE];
		int numRead = reader.read(ch);
		if (numRead == -1) {
			return null;
		}
		int totRead = numRead;

		StringBuffer sb = new StringBuffer();
		@SuppressWarnings("unused")
		String myTerm = ""; //$NON-NLS-1$

		sb.append(ch);

		while (true) {
			// check if the StringBuffer ends with the record terminator value
			if (sb.length() >= myterm.length()
					&& myterm.length() > 0
					&& sb.substring(sb.length() - myterm.length(), sb.length())
							.equals(myterm)) {
				break;
			}
			// append it to a StringBuffer
			numRead = reader.read(ch);
			totRead += numRead;
			if (numRead == -1) {
				return sb.length() == 0 ? null : sb.toString();
			}
			sb.append(ch);
		}
		// The terminator is stripped. At end of file the text read so far is returned without one.
		return sb.substring(0, sb.length() - myterm.length());
	}

	/**
	 * Create a new buffered reader to support the preview panes.
	 * @return buffered reader
	 */
	public BufferedReader openPreviewFile() {
		try {
				// Blocks are loaded lazily and kept, so restartPreview can replay from block 0
				// without rereading the file. Only the first block is read here.
				if (m_previewBuffers == null) {
					m_previewFileEOF = false;
					m_previewBuffers = new ArrayList<byte[]>();
					File file = new File(getFileName());
					m_previewFileSize = (int) file.length();
					m_previewFileInputStream = new FileInputStream(file);

					int usePreviewLimit = dataFormat.getPreviewCharactersLimit();
					// Sizing example: a limit of 0 and a 5000-byte file give a maximum of 1024
					// bytes. With getUseMaxLength() false the whole 5000 bytes are previewed,
					// loaded as blocks of 1024, 1024, 1024, 1024 and 904.
					m_previewMaxLength = (usePreviewLimit != 0) ? usePreviewLimit : BUFFER_SIZE;
					if (file.length() < m_previewMaxLength || !dataFormat.getUseMaxLength()) {
						m_previewMaxLength = m_previewFileSize; // preview whole file
					}
					m_previewToReadCount = m_previewMaxLength;
					// The block size is the preview limit when it is below BUFFER_SIZE and
					// otherwise BUFFER_SIZE, capped to the file length.
					m_bufferSize = usePreviewLimit > 0 && usePreviewLimit < BUFFER_SIZE ? usePreviewLimit : BUFFER_SIZE;
					if (file.length() < m_bufferSize) {
						m_bufferSize = (int) file.length();
					}
					m_currentPreviewBuffer = -1;
					readPreviewFile(m_bufferSize);
				}
				if (m_previewBuffers.isEmpty()) {
					return null;
				} else {
					return getPreviewReader(0);
				}
		} catch (FileNotFoundException fnfe) {
			fireSimpleEvent(Messages.getString("CSVReader.11"));
		}
		return null;
	}
	
	/**
	 * Restarts the PreviewReader.
	 */
	public void restartPreview() {
		//if m_previewBuffers is not null then supports preview style protocol
		if (m_previewBuffers == null) {
			// null buffers mean the preview was never opened. An empty list means there is nothing
			// to preview.
			m_previewReader = openPreviewFile();
		} else if (m_previewBuffers.isEmpty()) {
			// nothing to preview.
		} else {// restart
			m_currentPreviewBuffer = 0;
			m_previewReader = getPreviewReader(0);
		}
	}
	
	/**
	 * Returns the next BufferedReader so we can continue reading the preview.
	 * @return the next reader, or null when the preview is exhausted
	 */
	private BufferedReader getNextPreviewBuffer() {

		// Already loaded blocks are replayed first. A new block is read only while bytes remain
		// within m_previewToReadCount.
		if (m_previewBuffers.size() > (m_currentPreviewBuffer+1)) {
			return getPreviewReader(++m_currentPreviewBuffer);
		} else {
			//need to read in m_previewMaxLength amount else
			if (!m_previewFileEOF && m_previewToReadCount > 0) {
				readPreviewFile((m_previewToReadCount > m_bufferSize) ? m_bufferSize : m_previewToReadCount);
				return (!m_previewFileEOF) ? getPreviewReader((m_currentPreviewBuffer)) : null;
			}
			m_previewFileEOF = true;
			return null;
		}
		
	}
	
	private BufferedReader getPreviewReader(int bufferIndex) {
		try {
			// Each block gets its own decoder in the configured encoding. An encoding failure is
			// shown in a dialog and yields null.
			ByteArrayInputStream is2 = new ByteArrayInputStream(m_previewBuffers.get(bufferIndex));
			m_encoding = dataFormat.getEncoding();
			m_previewStreamReader = new InputStreamReader(is2, m_encoding);
			return new BufferedReader(m_previewStreamReader);
		} catch (UnsupportedEncodingException ex) {
			String s = DataImportArb.format("ENCODING_ERROR", m_encoding); //$NON-NLS-1$
			MessageDialog.information(Ide.getMainWindow(), s,
					DataImportArb.getString("TASK_SHORT_NAME"), null);
		} catch (Exception ex) {
			String s = DataImportArb.format("ENCODING_ERROR", m_encoding); //$NON-NLS-1$
			MessageDialog.information(Ide.getMainWindow(), s,
					DataImportArb.getString("TASK_SHORT_NAME"), null);
		}
		return null;

	}

	/**
	 * Stores the preview reading as blocks to enable termination to be automatically corrected.
	 * @param numberOfBytes the buffer size
	 * @return whether the EOF has been reached
	 */
	private boolean readPreviewFile(int numberOfBytes) {
		int numBytesRead = 0;
		try {
			byte[] bb = new byte[numberOfBytes];
			if (m_previewFileInputStream != null) {
				numBytesRead = m_previewFileInputStream.read(bb);
			}
			// The new block becomes current, so getNextPreviewBuffer returns a reader on it.
			if (numBytesRead > 0) {
				// add number of bytes read to tally
				m_previewToReadCount -= numBytesRead;
				m_previewBuffers.add(bb);
				//new buffer is added and will be shown in 
				//the getNextPreviewBuffer method.
				m_currentPreviewBuffer++;
				return m_previewFileEOF;
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		// A read of nothing or an IOException marks end of file and closes the stream, but the
		// loaded blocks stay available.
		m_previewFileEOF = true;
		closePreviewFile();
		return m_previewFileEOF;
	}
	
	/**
	 * Closes the FileInputStream.
	 */
	public void closePreviewFile() {
		// Each close is attempted separately so one failure does not leave the others open. Loaded
		// blocks are kept for replay.
		try {
			if (m_previewFileInputStream != null) {
				m_previewFileInputStream.close();
				m_previewFileInputStream = null;
			}
		} catch (IOException io) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
		}
		try {
	        if (m_previewReader != null) {
	            m_previewReader.close();
	            m_previewReader = null;
	        }
        } catch (IOException io) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
        }
		try {
	        if (m_previewStreamReader != null) {
	        	m_previewStreamReader.close();
	        	m_previewStreamReader = null;
	        }
        } catch (IOException io) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, io.getStackTrace()[0].toString(), io);
        }
	}

	@Override
	public List<Object[]> getPreviewRows() {
		// read up to n lines from the file
		m_currentRow = null;
		// Detection state is reset on every call so each preview pass starts from the configured
		// terminator.
		m_previewReadAheadBuffer = new char[BUFFER_KSIZE];
		m_previewReadAheadNumRead = -1;
		m_terminatorFound = false;
		m_terminatorValue = dataFormat.getRecordTerminatorValue();
		m_isCheckTerminator = true;
		m_isStandardTerm = BaseDataFormat.isRecordTerminatorStandard(dataFormat
				.getRecordTerminator());
		m_previewTruncate = false;
		// A cached result is reused only when a preview limit is in use and no refresh is pending.
		if (!(m_refreshPreview || m_previewRows == null)
				&& dataFormat.getUsePreviewLimit()) {
			return m_previewRows;
		}
		String line = null;
		String[] row = null;
		// treat DataFormatExceptions carefully.
		m_dataFormatException = null;
		m_dataFormatExceptionRow = -1;

		ArrayList<Object[]> lines = new ArrayList<Object[]>();
		if (m_previewBuffers == null) {
			m_previewReader = openPreviewFile();
		} else {
			restartPreview();
		}
		try {
			m_firstRow = null;
			m_columnWidthsList = new ArrayList<Integer>();  //New preview so need to reset

			if (dataFormat.getSkipRows() != 0) {
				// With a header, one extra row is read. Only the header is kept: the first row, or
				// with isHeaderAfter the last. For example, skip 2 with header-after reads 3 rows
				// and keeps the third.
				int rowLimit = (dataFormat.isHeader()) ? dataFormat.getSkipRows() + 1
						: dataFormat.getSkipRows();
				for (int i = 0; i < rowLimit; i++) {
					if ((line = readPreviewLine(lines.isEmpty())) != null) {
						if (dataFormat.isHeader()
								&& ((!dataFormat.isHeaderAfter() && i == 0) || (dataFormat
										.isHeaderAfter() && i == (rowLimit - 1)))) {
							try {
								row = splitRow(line);
							} catch (DataFormatException e) {
								if (m_dataFormatException == null) {
									m_dataFormatException = e;
									m_dataFormatExceptionRow = 1;
									row = m_dataFormatException.getColumns();
								}
							}
							lines.add(row);
						}
					} else {
						break;
					}

				}
			}

			// read the rest...
			// loop while files has lines and previewLimit is not reached
			int number = 0;
			while ((line = readPreviewLine(lines.isEmpty())) != null) {
				// The row that reaches the limit has already been consumed and is discarded.
				if (dataFormat.getUsePreviewLimit()
						&& number >= dataFormat.getPreviewLimit()) {
					break;
				}

				try {
					row = splitRow(line);
				} catch (DataFormatException e) {
					// Only the first data format error is reported, by its one-based row. Its
					// partial columns still go into the preview.
					if (m_dataFormatException == null) {
						m_dataFormatException = e;
						m_dataFormatExceptionRow = number + 1;
					}
					row = e.getColumns();
				}
				lines.add(row);
				// Widths are gathered only on a refresh pass. With a header, the row counted as
				// number 0 is left out.
				if (m_refreshPreview && (!dataFormat.isHeader() || dataFormat.getSkipRows() != 0 || number != 0)) {
					setColumnWidths(row);
				}
				number++;
			}
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		if (!lines.isEmpty()) {
			m_firstRow = (String[]) lines.get(0);
		}
		if (m_refreshPreview) {
		  m_columnWidths = m_columnWidthsList.toArray(new Integer[m_columnWidthsList.size()]);
		  m_refreshPreview = false;
		}
		if (dataFormat.getUsePreviewLimit()) {
		  m_previewRows = lines;
		}
		if (m_showPreviewMessages && m_dataFormatException != null) {
			SwingUtilities.invokeLater(new Runnable() {
				// The message is built when the Runnable is created, so it uses the current error
				// values rather than whatever they are when the event thread runs it.
				final String msg = DataImportArb.format(
						"DATA_FORMAT_EXCEPTION_FILE", m_dataFormatExceptionRow) //$NON-NLS-1$
						+ m_dataFormatException.getMessage()
						+ "\n" //$NON-NLS-1$
						+ DataImportArb.getString("DATA_FORMAT_EXCEPTION_LINE")
						+ "\n" //$NON-NLS-1$
						+ m_dataFormatException.getLine() + "\n"; //$NON-NLS-1$

				@Override
				public void run() {
					MessageDialog.information(Ide.getMainWindow(), msg,
							DataImportArb.getString("DATA_FORMAT_TITLE"), null); //$NON-NLS-1$
				}
			});
		}

		// if the selected record terminator is standard or the detected one
		// does not match it, update the selected record terminator
		if (m_isStandardTerm
				|| !m_terminatorValue.equals(dataFormat.getRecordTerminatorValue())) {
			// The format's terminator is replaced by the localized name of the detected one. The
			// user is told only when the original choice was not a standard terminator.
			m_saveTerminator = dataFormat.getRecordTerminator();
			// first change the record terminator value to standard English
			if (m_terminatorValue.equals("\n")) { //$NON-NLS-1$
				dataFormat.setRecordTerminator(DataToolsArb.getString("LF")); //$NON-NLS-1$
			} else if (m_terminatorValue.equals("\r\n")) { //$NON-NLS-1$
				dataFormat.setRecordTerminator(DataToolsArb.getString("CRLF")); //$NON-NLS-1$
			} else if (m_terminatorValue.equals("\r")) { //$NON-NLS-1$
				dataFormat.setRecordTerminator(DataToolsArb.getString("CR")); //$NON-NLS-1$
			}
			if (m_showPreviewMessages && !m_isStandardTerm) {
				SwingUtilities.invokeLater(new Runnable() {
					final String msg = DataImportArb.format(
							"RECORD_TERM_INFO",
							dataFormat.getRecordTerminator(), m_saveTerminator);

					@Override
					public void run() {
						MessageDialog.information(Ide.getMainWindow(), msg,
								DataImportArb.getString("RECORD_TERM_TITLE"),
								null);
					}
				});

			}
		}

		if (dataFormat.getUsePreviewLimit()) {
			return m_previewRows;
		}
		return lines;
	}

	private String readPreviewLine(boolean isEmpty) throws IOException {

		// cater for null reader
		if (m_previewReader == null) {
			return null;
		}
		int recordTerminatorSearchPointer = -1;
		// read a character at a time and append to a StringBuffer until the
		// record terminator is found
		StringBuilder row = new StringBuilder();
		StringBuilder myTerm = new StringBuilder(m_terminatorValue.length()); 
		char[] ch = new char[BUFFER_KSIZE];
		int previewReadAheadNumRead = 0;
		int totRead = 0;
		// This first loop fills the sliding window up to the terminator length. A terminator
		// already completed in it resets the row, so empty records are skipped rather than
		// returned.
		while (myTerm.length() < m_terminatorValue.length()) {
			if (m_previewReadAheadNumRead != -1) {
				previewReadAheadNumRead = m_previewReadAheadNumRead;
				ch = m_previewReadAheadBuffer;
				m_previewReadAheadNumRead = -1;
			} else {
				previewReadAheadNumRead = readPreviewChars(ch);
			}
			// For a file fragment, an unterminated tail is dropped unless no line has been
			// collected yet, since a fragment can end mid-record.
			if (previewReadAheadNumRead == -1) {// Hit EOF and assumed no
												// terminator present
				if (dataFormat.getIsFileFragment() && !isEmpty) {
					return null;
				} else {
					return row.length() == 0 ? null : row.toString();
				}

			}
			totRead += previewReadAheadNumRead;
			// append it to a StringBuilder
			// check if the StringBuilder ends with the record terminator value
			row.append(ch);
			myTerm.append(ch);

			int pos = myTerm.lastIndexOf(m_terminatorValue);
			if (pos != -1) {// found match
				row = new StringBuilder();
				myTerm = new StringBuilder(m_terminatorValue.length());
				totRead = 0;
			}
		}
		
		while (true) {
			if (m_previewReadAheadNumRead != -1) {
				previewReadAheadNumRead = m_previewReadAheadNumRead;
				ch = m_previewReadAheadBuffer;
				m_previewReadAheadNumRead = -1;
			} else {
				previewReadAheadNumRead = readPreviewChars(ch);
			}
			totRead += previewReadAheadNumRead;
			if (previewReadAheadNumRead == -1) {// Hit EOF and assumed no
												// terminator present
				if (dataFormat.getIsFileFragment() && !isEmpty) {
					return null;
				} else {
					return row.length() == 0 ? null : row.toString();
				}

			}
			// Terminator detection runs until the first terminator is matched in this preview. A
			// CR or LF seen before then overrides the configured terminator, so the first one
			// found decides for the whole preview.
			if (m_isCheckTerminator) {
				// On CR one character is read ahead. If it is LF the terminator becomes CRLF.
				// Otherwise it becomes CR, and the read-ahead character stays in
				// m_previewReadAheadBuffer to be consumed first on the next read.
				if (ch[0] == "\r".charAt(0)) { //$NON-NLS-1$
					// possible CRLF, read ahead one char
					m_previewReadAheadNumRead = readPreviewChars(m_previewReadAheadBuffer);
					if ((m_previewReadAheadNumRead != -1)
							&& m_previewReadAheadBuffer[0] == "\n".charAt(0)) { //$NON-NLS-1$
						m_terminatorValue = "\r\n"; //$NON-NLS-1$
						// The window is rebuilt rather than shifted, because the detected
						// terminator can differ in length from the one the window was sized for.
						myTerm = new StringBuilder(2);
						myTerm.append(ch);
						myTerm.append(m_previewReadAheadBuffer);
						// read ahead char consumed
						m_previewReadAheadNumRead = -1;
						// add to buffer
						row.append(ch);
						row.append(m_previewReadAheadBuffer);
					} else {// CR, read ahead char is kept for the next pass
						m_terminatorValue = "\r"; //$NON-NLS-1$
						myTerm = new StringBuilder(1);
						myTerm.append(ch);
						// add to buffer
						row.append(ch);
					}
				} else if (ch[0] == "\n".charAt(0)) { // LF //$NON-NLS-1$
					// part of the record so assume LF
					m_terminatorValue = "\n"; //$NON-NLS-1$
					myTerm = new StringBuilder(1);
					myTerm.append(ch);
					// add to buffer
					row.append(ch);
				} else {// not terminator so shift array
					row.append(ch);

					myTerm.deleteCharAt(0);
					myTerm.append(ch);
				}
			} else {// not terminator so shift array
				row.append(ch);
				myTerm.deleteCharAt(0);
				myTerm.append(ch);

			}
			
			// myTerm always holds the last terminator-length characters. The returned row has the
			// terminator removed from its end.
			int pos = myTerm.lastIndexOf(m_terminatorValue);
			if (pos != -1) {
				m_isCheckTerminator = false;
				m_terminatorFound = true;
				return row.substring(0, row.length()-m_terminatorValue.length());
			}

		}
	}

	private int readPreviewChars(char[] previewReadAheadBuffer) {

		try {
			int previewReadAheadNumRead = 0;
			previewReadAheadNumRead = m_previewReader
					.read(previewReadAheadBuffer);
			// Once 50 blocks (indices 0 to 49) are loaded and still no terminator has been found,
			// the user is asked once per terminator setting whether to continue. m_recTermList
			// stops the question from repeating.
			if (previewReadAheadNumRead != -1) {
				return previewReadAheadNumRead;
			} else if (!m_terminatorFound
					&& !m_recTermList
							.contains(dataFormat.getRecordTerminator())
					&& m_currentPreviewBuffer == 49) {
				m_recTermList.add(dataFormat.getRecordTerminator());
				String maxSizeString = (dataFormat.getUseMaxLength()) ? DataImportArb
						.format("MAX_SIZE_SET", Integer.valueOf(
								dataFormat.getMaxLength()).toString()) //$NON-NLS-1$
						: DataImportArb.getString("MAX_SIZE_NOT_SET"); //$NON-NLS-1$
				if (!confirm(DataImportArb.format("PREVIEW_ERROR", //$NON-NLS-1$
						dataFormat.getRecordTerminator(),
						50, maxSizeString,
						m_previewFileSize))) {
					// After a refusal every later read reports end of data, which ends the preview
					// at the current row.
					m_previewTruncate = true;
					// record search completely over
					return previewReadAheadNumRead;
				}
			}
			if (m_previewTruncate) {
				return previewReadAheadNumRead;
			}

			// load the next block of preview data to the reader
			m_previewReader = getNextPreviewBuffer();

			// null means the preview byte budget or the file is exhausted.
			if (m_previewReader == null) {
				return previewReadAheadNumRead;
			}
			
            // Continue reading from the newly loaded block, so a line can span blocks.
            return m_previewReader.read(previewReadAheadBuffer);
            
		} catch (IOException e) {
			Logger.getLogger(this.getClass().getName()).log(
					Level.WARNING,
					e.getStackTrace()[0].toString(), e);
			// return even if there might be unterminated characters in the
			// stringbuffer
			return -1;
		}

	}

	/**
	 * Asks for a confirmation from the user
	 * @param message message to be displayed
	 * @return true if "ok" or "yes" was clicked
	 */
	private boolean confirm(String message) {
		return MessageDialog.confirm(
						Ide.getMainWindow(),
						message,
						DataImportArb.getString("TASK_SHORT_NAME"), null); //$NON-NLS-1$
	}

	@Override
    public boolean isLineTerminatorSupported() {
		return true;
	}

	@Override
    public boolean isDelimiterSupported() {
		return true;
	}

	@Override
    public boolean isDelimiterConfigurable() {
		return true;
	}
	
	@Override
	public boolean isEnclosuresSupported() {
		return true;
	}

	@Override
    public String getHeaderConfigKey() {
		return KEY_HEADER;
	}

	@Override
    public String getDelimiterConfigKey() {
		return KEY_DELIMITER;
	}

	@Override
    public String getLineTerminatorConfigKey() {
		return KEY_REC_TERM;
	}
	
	@Override
    public String getEnclosureLeftConfigKey() {
		return KEY_ENCL_LEFT;
	}
	
	@Override
    public String getEnclosureRightConfigKey() {
		return KEY_ENCL_RIGHT;
	}
	
	@Override
    public String getEnclosureRightDoubleConfigKey() {
		return KEY_ENCL_RIGHT_DOUBLE;
	}
}
