/*
 * Writes a generated import script and a companion "-bad" file for rejected data. The constructor
 * chooses a directory, either the one given or one read from configuration, then builds names
 * stamped with the start time and opens the bad-file writer. If that fails, it closes and deletes
 * whatever part was created and retries once in the system temp directory. After writing,
 * finishedBad closes the bad writer and removes the file if nothing reached it.
 */
package oracle.dbtools.raptor.data.writers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.extract.ExtractLogger;

public class ImportWriteStream extends ExtractLogger {

	private FileOutputStream _badStream;
	private OutputStreamWriter _badStreamWriter;
	private File _badFile;
	private URL _badFileURL;

	private String _genDirPath;
	private String _badDirPath;
	
	private String _genFileName;
	private String _badFileName;
	private String _defaultDir;
	private boolean _isGenTemp;
	private String _encoding;
	
	public ImportWriteStream(OutputStreamWriter out) throws IOException {
		super(out);
	}

	public ImportWriteStream(FileOutputStream stream) throws IOException {
		super(stream);
	}

	public ImportWriteStream(File file) throws IOException {
		super(file);
	}

	public ImportWriteStream(File file, String encoding) throws IOException {
		super(file, encoding);
	}
	public ImportWriteStream(String genFileName, String encoding) throws IOException {
		this(genFileName, encoding, null, null);
	}

	public ImportWriteStream(String genFileName, String encoding, String dirPath, String postfix) throws IOException {
		super(genFileName, encoding, postfix, dirPath);
		_encoding = encoding;

		// An explicit directory is used for both files; only without one is configuration
		// consulted.
		if(dirPath != null) {
			_genDirPath = dirPath;
			_badDirPath = _genDirPath;
		} else {
			init();			
			_genDirPath = _defaultDir;
			_badDirPath = _defaultDir;
		}
		try {
			setGenFiles(genFileName, postfix);
		} catch (IOException e) {  // if the target directory fails
			// The half-opened bad stream is closed and its file deleted before the retry, so the
			// failed attempt leaves no empty file behind.
			if (_badStream != null) {
				try {
					_badStream.close();
				} catch (IOException e2) {
					// keep the original failure
				}
				_badStream = null;
				_badStreamWriter = null;
			}
			if (_badFile != null) {
				_badFile.delete();
			}
			// use temp and try again
			_genDirPath = getTempDir();
			_badDirPath = _genDirPath;
			setGenFiles(genFileName, postfix);
		}
	}

	private void setGenFiles(String fileName) throws IOException {
		setGenFiles(fileName, null);
	}
	
	/**
	 * Both names get the same postfix, ".sql" by default, and each is made unique within its
	 * directory.
	 */
	private void setGenFiles(String fileName, String postfix) throws IOException {
		if(postfix == null) {
			postfix = ".sql";
		}
		StringBuffer sb = new StringBuffer();
		sb.append(fileName);
		
		fileName = sb.toString();

		sb = new StringBuffer();
		sb.append(fileName);
		_genFileName = getUniqueFileName(_genDirPath, sb.toString() + "_"  + getStartTime(), postfix);

		sb = new StringBuffer();
		sb.append(fileName);
		sb.append("-bad");
		_badFileName = getUniqueFileName(_badDirPath, sb.toString() + "_"  + getStartTime(), postfix);

		_badFile = new File(_badFileName);
		_badFileURL = _badFile.toURI().toURL();
		
		if(_isGenTemp) {
		}
		
		if(_encoding == null) {
			_badStream = new FileOutputStream(_badFile);
			_badStreamWriter = new OutputStreamWriter(_badStream);
		} else {
			_badStream = new FileOutputStream(_badFile);
			_badStreamWriter = new OutputStreamWriter(_badStream, _encoding);
		}
		
		super.setWriter();

	}
	
	/**
	 * IMPORT_INS_GEN_DIR wins when set; otherwise IMPORTDIR is used, replaced by the temp
	 * directory when IMPORT_INS_GEN_TEMP is true. If the temp lookup fails, IMPORTDIR is kept.
	 */
	private void init() {
		DBConfig config = DBConfig.getInstance();
		_defaultDir = config.getString("IMPORT_INS_GEN_DIR");
		_isGenTemp = config.getBoolean("IMPORT_INS_GEN_TEMP");
		if(_defaultDir == null || _defaultDir.length() == 0) {
			_defaultDir = config.getString("IMPORTDIR");
			if(_isGenTemp) {
				try {
					_defaultDir = getTempDir();
				} catch (Exception e1) {
					// unlikely; keep the configured import directory
				}
			}
		}

	}
	
	protected FileOutputStream getBadStream() {
		return _badStream;
	}

	protected OutputStreamWriter getBadStreamWriter() {
		return _badStreamWriter;
	}


	public void endObject() {
	}

	public void endPreamble() {
	}
	
	@Override
	public void finished() {
		super.finished();
	}
	
	public void finishedBad() throws IOException {
		if (_badStreamWriter != null) {
			// close flushes, and is harmless when a script runner closed the writer already
			_badStreamWriter.close();
			_badStreamWriter = null;
		}
		if (!isBadFileUsed()) {  // remove the bad file if nothing was written to it
			deleteEmptyBadFile();
		}
	}

	/**
	 * finished is called first so the summary replaces the file's contents instead of mixing with
	 * open output.
	 */
	protected void printErrorSummary(String[] summary) throws IOException {
		// overwrite the output file with the summary lines
		finished();
		FileOutputStream stream = new FileOutputStream(getFile(), false);
		Writer writer = _encoding == null ? new OutputStreamWriter(stream) : new OutputStreamWriter(stream, _encoding);
		for (String line : summary) {
			writer.write(line);
		}
		writer.flush();
		writer.close();
	}
	
	public void println(String string) {
		super.log(string);
	}

	/**
	 * Valid only until finishedBad nulls the writer; lines are buffered and use LF regardless of
	 * platform.
	 */
	public void printlnBad(String string) throws IOException {
		_badStreamWriter.write(string+"\n");
	}
	
	/**
	 * Measures the file on disk, so text still buffered in the writer does not count.
	 */
	public boolean isBadFileUsed() {
		return _badFile != null && _badFile.exists() && _badFile.length() > 0;
	}

	public void deleteEmptyBadFile() {
		if(_badFile != null && _badFile.exists() && _badFile.length() == 0) {
			_badFile.delete();
		}
	}

	public void startObject(String type, String name) {
	}

	public void startPreamble(String string) throws FileNotFoundException, UnsupportedEncodingException {
	}

	public void seturlBad(URL url) {
		_badFileURL = url;
	}
	

	public URL geturlBad() {
		return _badFileURL;
	}

	public String getFileName() {
		return _genFileName;
	}
	
	/**
	 * Finds the temp directory by creating a throwaway file, taking its parent path and deleting
	 * the file.
	 */
	public static String getTempDir() throws IOException {
		File temp;
		temp = File.createTempFile("pref", "suf");
		String tmpDir = temp.getParentFile().getPath();
		temp.delete();
		return tmpDir;
	}

	/**
	 * Appends an increasing counter until no file exists; for dir d, name t and ".sql", it tries
	 * d/t.sql, then d/t_1.sql, d/t_2.sql and so on.
	 */
	private String getUniqueFileName(String dir, String fileName, String postfix) {
		
		String newFileName = dir + File.separator  + fileName + postfix;
		File f = new File(newFileName);
		int i = 0;
		while(f.isFile()) {
			newFileName = dir + File.separator + fileName + "_" + ++i + postfix;
			f = new File(newFileName);
		}
		return newFileName;
	}
	
}
