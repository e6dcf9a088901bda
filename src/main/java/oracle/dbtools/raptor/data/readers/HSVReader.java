package oracle.dbtools.raptor.data.readers;

import java.util.ArrayList;

import oracle.dbtools.raptor.data.readers.DelimitedReader;

/**
 * NOTE: For default column names in DelimitedReader, you must add only the
 * desired number of default names, one per column.
 * 
 * Initial support: No header.
 *
 */
public class HSVReader extends DelimitedReader {

	// in the initial implementation, there is NO header information
	// so you must specify one to get columns.

	public static final String NAME = "HSV";

	public static final String FORMAT = "hdfs delimited";
	public static final String EXT = "hsv";

	public static final String DEFAULT_DELIMITER = ",";

	// The constants define the keys to the entries in the Preferences. HSV related entries
	// include -header, -delimiter, -record terminator, -enclosure left and -right.

	public static final String KEY_HEADER = "IMPORT_HSV_HEADER";
	public static final String KEY_DELIMITER = "IMPORT_HSV_DELIMITER";
	public static final String KEY_REC_TERM = "IMPORT_HSV_REC_TERM";
	public static final String KEY_ENCL_LEFT = "IMPORT_HSV_ENCL_LEFT";
	public static final String KEY_ENCL_RIGHT = "IMPORT_HSV_ENCL_RIGHT";
	public static final String KEY_ENCL_RIGHT_DOUBLE = "IMPORT_HSV_ENCL_RIGHT_DOUBLE";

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

	/**
	 * Rebuilds m_defaultColumnNames on every call as getDefColumn() plus a zero-based index. For
	 * example, three columns give F0, F1, F2. With zero columns the result is an empty array.
	 */
	@Override
	public String[] getDefaultColumnNames() {
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < getColumnCount(); i++) {
			list.add(getDefColumn() + i);
		}

		m_defaultColumnNames = list.toArray(new String[list.size()]);
		return m_defaultColumnNames;

	}

	@Override
	public String getDefColumn() {
		return "F";
	}

	/**
	 * The HSV reader does not allow an encoding choice.
	 */
	@Override
	public boolean isEncodingAllowed() {
		return false;
	}

	/**
	 * This format has no header line, so column names come only from the defaults. The header,
	 * skip, header location and preview limit options are all reported as unsupported.
	 */
	public boolean isHeaderOptionSupported() {
		return false;
	}

	public boolean isSkipSupported() {
		return false;
	}

	public boolean isHeaderLocationSupported() {
		return false;
	}

	public boolean isPreviewLimitSupported() {
		return false;
	}

	/**
	 * These keys name the Preferences entries for HSV options.
	 */
	public String getHeaderConfigKey() {
		return KEY_HEADER;
	}

	public String getLineTerminatorConfigKey() {
		return KEY_REC_TERM;
	}

	public String getEnclosureLeftConfigKey() {
		return KEY_ENCL_LEFT;
	}

	public String getEnclosureRightConfigKey() {
		return KEY_ENCL_RIGHT;
	}

	public String getEnclosureRightDoubleConfigKey() {
		return KEY_ENCL_RIGHT_DOUBLE;
	}

}
