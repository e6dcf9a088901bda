/*
 * A single shared java.util.logging handler that attaches itself to the root logger and writes
 * records from oracle.dbtools sources to one destination. setLogFile must be called before
 * anything is written: it points the writer at the console's error writer for STDERR, or at a
 * buffered file stream otherwise. publish filters records by the oracle.dbtools logger's level,
 * then logMsg writes each one as "LEVEL: message". Errors while writing, flushing or closing are
 * swallowed.
 */
package oracle.dbtools.raptor.headless;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

// Description: Handler for Logs
//
// Log handler used to implement .LOG
public class LogHandler extends Handler {

	File _logFile;
	private OutputStream _fout;
	private BufferedOutputStream _bout;
	protected Writer _logWriter;
	private long _lastMills = 0;

	/**
	 * Registration happens in the constructor, so the first getInstance call is what starts
	 * capturing root-logger records.
	 */
	private LogHandler() {
		LogManager.getLogManager().getLogger("").addHandler(this);
	}

	public boolean setLogFile(String fileName, HeadlessCore console) {
		try {
			// STDERR matches in any case; any other name opens that file through FileOutputStream,
			// replacing its contents, and any failure returns false.
			if (fileName.equalsIgnoreCase("STDERR")) {
				_logWriter = console.getErrorWriter();
			} else {
				_logFile = new File(fileName);
				_fout = new FileOutputStream(_logFile.getPath());
				_bout = new BufferedOutputStream(_fout);
				_logWriter = new OutputStreamWriter(_bout);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private static LogHandler INSTANCE;
	private static final Object INSTANCE_LOCK = new Object();
	
	/**
	 * @return The single instance of {@link LogHandler}
	 */
	public static LogHandler getInstance() {
		// Created lazily under INSTANCE_LOCK; the second null check stops two threads from both
		// constructing and registering a handler.
		if (INSTANCE == null) {
			synchronized (INSTANCE_LOCK) {
				if (INSTANCE == null) {
					INSTANCE = new LogHandler();
				}
			}
		}
		return INSTANCE;
	}

	@Override
	public void close() throws SecurityException {
		if (_logWriter != null) {
			try {
				_logWriter.close();
			} catch (Exception e) {
				/* do nothing */}
		}
	}

	@Override
	public void flush() {
		if (_logWriter != null) {
			try {
				_logWriter.flush();
			} catch (Exception e) {
				/* do nothing */}
		}
	}

	private static final Logger BASE_LOGGER = Logger
	        .getLogger("oracle.dbtools");
	@Override
	public void publish(LogRecord record) {
		assert record != null;
		// The level test uses the oracle.dbtools logger's effective level rather than this
		// handler's own level.
		if (BASE_LOGGER.isLoggable(record.getLevel())) {
			if (_logWriter != null) {
				try {
					logMsg(record);
				} catch (Exception e) {
					/* do nothing */}
			}
		}
	}

	protected void logMsg(Object e) {
		if (e instanceof LogRecord) {
			LogRecord rec = (LogRecord) e;
			String source = rec.getSourceClassName();

			// When no source class is recorded, the logger name decides whether the record passes
			// the oracle.dbtools prefix test.
			if (null == source || source.isEmpty())
				source = rec.getLoggerName();

			if (source.startsWith("oracle.dbtools")) {
				// Only elements 0 and 4 (level and message) are written; _lastMills keeps the
				// previous record's time for the delta.
				Object args[] = { rec.getLevel() + "", rec.getSequenceNumber(),
				        _lastMills == 0 ? 0 : rec.getMillis() - _lastMills,
				        source, LogHandler.FORMATTER.format(rec) };

				_lastMills = rec.getMillis();
				try {
					_logWriter.write((String)args[0] + ": " + (String)args[4] + "\n");
				}
				catch (Exception ee) {
				}
			}
		}
	}

	private static final Formatter FORMATTER = new Formatter() {
		@Override
		public String format(LogRecord record) {
			String msg = formatMessage(record);

			// Example: a record with no message but an attached exception prints that exception's
			// message, " - ", and its top stack frame.
			if (null == msg || msg.isEmpty() || "null".equals(msg)) {
				Throwable thrown = record.getThrown();

				if (thrown != null) {
					msg = thrown.getMessage()
					        + " - "
					        + thrown.getStackTrace()[0].toString();
				}
			}

			return msg;
		}
	};
}
