/*
 * A CSV formatter with a fixed comma delimiter, a text/csv MIME type, and its own config keys for
 * the header, record terminator and enclosures. endRow records that at least one row was written.
 * end() then writes a fixed SQL text to a companion .csv file, but only if rows were written. That
 * file is either a fresh file next to the export or, when a zipper is active, a new zip entry.
 * getNewFileName and getNewWriter pick and open that file.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.format.DelimitedFormatter;
import oracle.dbtools.raptor.format.Messages;

public class DbmsCloudFormatter extends DelimitedFormatter {
    private static final Logger LOGGER = Logger.getLogger(DbmsCloudFormatter.class.getName());
    public static final String TYPE = "CSV";
    public static final String EXT = "csv";
    public static final String DEFAULT_DELIMITER = ",";
    public static final String KEY_HEADER = "EXPORT_CSV_HEADER";
    public static final String KEY_REC_TERM = "EXPORT_CSV_REC_TERM";
    public static final String KEY_ENCLOSURES = "EXPORT_CSV_ENCLOSURES";
    public static final String KEY_ENCL_LEFT = "EXPORT_CSV_ENCL_LEFT";
    public static final String KEY_ENCL_RIGHT = "EXPORT_CSV_ENCL_RIGHT";
    public static final String KEY_ENCL_RIGHT_DOUBLE = "EXPORT_CSV_ENCL_RIGHT_DOUBLE";
    private  static String s_delim = ",";
	/**
	 * Set by endRow and checked by end(), so an export with no rows produces no companion file.
	 */
	private boolean _isData = false;
	private static final String MIME = "text/csv";
    public DbmsCloudFormatter() {
        super(TYPE, Messages.getString("CSVFormatter.0"), EXT);
    }
    
    public String getMimeType() {
    	return MIME;
    }
    
    public boolean isDelimiterConfigurable() {
        return false;
    }

    public String getDefaultDelimiter() {
        return DEFAULT_DELIMITER;
    }
    
    public String getHeaderConfigKey() {
        return KEY_HEADER;
    }

    public String getLineTerminatorConfigKey() {
        return KEY_REC_TERM;
    }

    public String getEnclosuresConfigKey() {
        return KEY_ENCLOSURES;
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
    
    @Override
	public void endRow() throws IOException {
		// Flagged before delegating, so the flag is set even if the inherited row write throws.
		_isData=true;
		super.endRow();
	}


	
	public void end() throws IOException {
		if (!_isData) return;
		String sql = "dbms_cloud...";
		String ext = EXT;
		String sub = "";
		// Yields "" when no export file name is set, in which case the non-zip branch writes
		// nothing.
		String newFileName = getNewFileName(ext,sub);
		if (_zipper == null) {			
			if (!newFileName.equals("")) {
				Writer output = getNewWriter(newFileName);
				// getNewWriter logs and swallows an open failure and returns null, so the failure
				// is raised here instead.
				if (output == null) {
					throw new FileNotFoundException(newFileName);
				}
				addToControllingFile(newFileName);
				try {
					output.write(sql);
				} finally {
					output.close();
				}
			}
		} else if (_zipper != null) {
			// Ends the current entry so the SQL text goes into its own entry, which is closed
			// right after writing.
			_zipper.closeEntry();
			_zipper.openEntry(newFileName);
			write(sql);
			_zipper.closeEntry();
		}
	}

	/**
	 * Opens the file with the encoding from getEncode(), falling back to the platform default when
	 * that encoding is unsupported, and buffers it. Returns null if the file cannot be created.
	 */
	private Writer getNewWriter(String newFileName) {
		final Object fos;
		Object bw=null;
		Writer writer;
		try {
			fos = new FileOutputStream(newFileName);
			try {
				writer = new OutputStreamWriter(
						(FileOutputStream) fos, getEncode());
			} catch (UnsupportedEncodingException e) {
				LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
				writer = new OutputStreamWriter((FileOutputStream) fos);
			}
			bw = new BufferedWriter(writer);
		} catch (FileNotFoundException e) {
			LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
		}
		return (Writer) bw;
	}

	/**
	 * Drops the last extension from the export name and appends nullStr and ext. If that file
	 * exists, it tries _1, _2 and so on; for example, "out.csv" with ext "csv" becomes "out_1.csv"
	 * when out.csv exists, or "out_2.csv" when out_1.csv exists too.
	 */
	private String getNewFileName(String ext, String nullStr) {

		String fileName = getFileName();
		if (fileName == null)
			return "";
		String tname = nullStr;
		int loc = fileName.lastIndexOf(".");
		fileName = (loc != -1) ? fileName.substring(0, loc) : fileName;
		int i = 0;
		String newFileName = fileName + tname + "." + ext;
		File checkFile = new File(newFileName);
		if (!checkFile.exists()) {
			return newFileName;
		}
		checkFile = new File(newFileName);
		while (checkFile.exists()) {
			i++;
			newFileName = fileName + tname + "_" + String.valueOf(i) + "."
					+ ext;
			checkFile = new File(newFileName);
		}
		return newFileName;
	}
	
}
