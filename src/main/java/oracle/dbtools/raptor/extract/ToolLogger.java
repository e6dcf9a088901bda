package oracle.dbtools.raptor.extract;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import oracle.dbtools.util.Logger;

/**
 * Provides a single point for logging and reporting information or errors.
 */
public class ToolLogger {
	
	 private File _file;
	    private OutputStream _outs;
	    private BufferedOutputStream _bouts;
	    protected OutputStreamWriter _out;
	    /**
	     * The field initializer runs before any constructor body, so constructors that take an
	     * encoding replace this file.encoding default.
	     */
	    private String _encoding = getEncoding();
	    private String _eol;
	    private String _logName;

	    private String _toolName;
	    private String _processName;
	    private String _stepName;

	    /**
	     * The pattern contains no slashes or colons, so the formatted start time can be used
	     * inside a log file name.
	     */
	    private SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
	    private StringBuilder _startTime;
	    private StringBuilder _endTime;

    /**
     * Constructor.
     */
    public ToolLogger() {
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(OutputStreamWriter out) {
        // The supplied writer is used as is. The _encoding value does not apply to it.
        _startTime = new StringBuilder(_dateFormat.format(new Date()));
        _out = out;
        setWriter();
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(OutputStream out) {
        _startTime = new StringBuilder(_dateFormat.format(new Date()));
        _outs = out;
        setWriter();
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(File file) {
        _startTime = new StringBuilder(_dateFormat.format(new Date()));
        _file = file;
        setWriter();
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(File file, String encoding) {
        _startTime = new StringBuilder(_dateFormat.format(new Date()));
        _file = file;
        _encoding = encoding;
        setWriter();
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(String encoding) {
        this(ToolLoggerResources.getString("TOOL"), encoding);
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(String name, String encoding) {
        this(name, encoding, null);
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(String name, String encoding, String extension) {
        this(name, encoding, extension, null);
    }

    /**
     * Constructor.
     * Set start date/time and initialize private variables.
     */
    public ToolLogger(String name, String encoding, String extension, String path) {
        String outExtension = (extension == null)? ".log" : extension;
        _encoding = encoding;
        _startTime = new StringBuilder(_dateFormat.format(new Date()));
        String outPath = (path == null || path.isEmpty())? getUserDirectory(): path;
        if (!outPath.endsWith(File.separator)) {
            outPath = outPath + File.separator;
        }
        _logName = outPath + name + "_" + _startTime + outExtension;
        _file = new File(_logName);
        setWriter();
    }

    public String getStartTime() {
        if (_startTime == null) {
            _startTime = new StringBuilder(_dateFormat.format(new Date()));
        }
        return _startTime.toString();
    }

    public File getFile() {
        return _file;
    }

    public void setFile(File file) {
        _file = file;
    }

    /**
     * Set the output writer for tool logging
     */
    public void setWriter() {
        boolean opened = false;
        try {
            if (_out == null) {
                if (_outs == null) {
                    _outs = new FileOutputStream(_file.getPath());
                    opened = true;
                }
                _bouts = new BufferedOutputStream(_outs);
                _out = new OutputStreamWriter(_bouts, _encoding);
            }
            // Runs even when a writer was supplied, so getTerm is not null once a writer exists.
            setTerm();
        } catch (IOException ioe) {
            if (opened) {
                try {
                    _outs.close();
                } catch (IOException e) {
                    Logger.warn(ToolLogger.class, e);
                }
                _outs = null;
                _bouts = null;
            }
            if (_file != null) {
                error(ioe, ToolLoggerResources.getString("LOG_FILE_CREATION_ERROR"), _file.getPath());
            } else {
                error(ioe, ToolLoggerResources.getString("LOG_FILE_CREATION_ERROR"), "ExtractLog");
            }
        }
    }

    /**
     * return the output
     */
    public OutputStreamWriter getWriter() {
        return _out;
    }

    public String getLogName() {
        return _logName;
    }

    public String getDefaultTerm () {
        return System.getProperty("line.separator");
    }

    public String getEncoding () {
        return System.getProperty("file.encoding");
    }

    public String getUserDirectory() {
        return System.getProperty("user.home");
    }

    /** routine to issue log entry */
    public void log(String text) {
        log(text, false);
    }

    /** routine to issue log entry */
    public void log(String text, boolean isPopup) {
        try {
            // The _out check also protects getTerm, which is still null when setWriter never ran.
            if (_out != null) {
                // The terminator is added only when the text does not already end with it. For
                // example, log(getTerm()) writes exactly one blank line.
                _out.write(text + (text.endsWith(getTerm()) ?  "" : getTerm()));
            }
        } catch (IOException e) {
            Logger.warn(ToolLogger.class, e);
        }
    }

    /** routine to issue log entry */
    public void log(AttributeSet attr, String text) {
        log(attr, text, false);
    }

    /** routine to issue log entry */
    public void log(AttributeSet attr, String text, boolean isPopup) {
        try {
            if (_out != null) {
                _out.write(text + (text.endsWith(getTerm()) ?  "" : getTerm()));
            }
        } catch (IOException e) {
            Logger.warn(ToolLogger.class, e);
        }
    }

    /** routine to issue log entry */
    public void logLabel(String text) {
        log(text, false);
    }

    /** routine to issue log entry */
    public void logLabel(String text, boolean isPopup) {
        // Writes the text exactly as given, with no terminator added.
        try {
            if (_out != null) {
                _out.write(text);
            }
        } catch (IOException e) {
            Logger.warn(ToolLogger.class, e);
        }
    }


    /** routine to issue log entry */
    public void logToolStart (String tool) {
        _toolName = tool;
        log (getTerm());
        log(ToolLoggerResources.format("LOG_TOOL_START", tool, _startTime));
    }

    /** routine to issue log entry */
    public void logToolEnd () {
        _endTime = new StringBuilder(_dateFormat.format(new Date()));
        log(ToolLoggerResources.format("LOG_TOOL_END", _toolName, _endTime));
    }

    /** routine to issue log entry */
    public void logProcessStart (String process) {
        _processName = process;
        log(ToolLoggerResources.getString("LOG_SEPARATOR"));
        log(ToolLoggerResources.format("LOG_PROCESS_START", process));
    }

    /** routine to issue log entry */
    public void logProcessEnd () {
        // Uses the name from the last logProcessStart. It is null if that was never called.
        log(ToolLoggerResources.format("LOG_PROCESS_END", _processName));
        log(ToolLoggerResources.getString("LOG_SEPARATOR"));
    }

    /** routine to issue log entry */
    public void logStepStart (String step) {
        _stepName = step;
        log(ToolLoggerResources.getString("LOG_SEPARATOR"));
        log(ToolLoggerResources.format("LOG_STEP_START", step));
    }

    /** routine to issue log entry */
    public void logStepEnd () {
        log(ToolLoggerResources.format("LOG_STEP_END", _stepName));
        log(ToolLoggerResources.getString("LOG_SEPARATOR"));
    }

    /** routine to issue log entry */
    public void logError (String error) {
        log(ToolLoggerResources.format("LOG_ERROR", error), true);
    }

    /** routine to issue log entry */
    public void logException (Throwable t) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, Color.RED);

        log(style, ToolLoggerResources.format("EXCEPTION",
                                                        ToolLoggerResources.getString("EXCEPTION_CHECK_LOG")));

        if( t != null) {
            // The throwable may have a detailed message, try to obtain it
            String th = t.getLocalizedMessage();
            // The message falls back from the localized message, to the cause's message, to the
            // throwable's string form.
            if( th == null) {
                // Still not found the message, try to get the cause.
                if( t.getCause() != null)
                    th = t.getCause().getMessage();
                // Still not found, set to the string form of the throwable
                if( th == null)
                    th = String.valueOf(t);
            }

            StackTraceElement[] stackselem = t.getStackTrace(); // Gets stack trace elements
            // Append the location taken from the first element of the stack trace
            String addInf = stackselem.length > 0 ? th + " " + stackselem[0].toString() : th;

            log(style, ToolLoggerResources.format("EXCEPTION", addInf), true);
        }
    }

    /**
     * @return the throwable's message (else its cause's, else its text) and where it was thrown
     */
    protected static String getExceptionText(Throwable t) {
        String th = t.getLocalizedMessage();
        if (th == null && t.getCause() != null) {
            th = t.getCause().getMessage();
        }
        if (th == null) {
            th = String.valueOf(t);
        }
        StackTraceElement[] stack = t.getStackTrace();
        return stack.length > 0 ? th + " " + stack[0].toString() : th;
    }

    /** routine to issue log entry */
    public void logHref(java.net.URL url) {
        if (_out != null) {
            log(url.toExternalForm ());
        }
    }

    /**
     * Flush the extract/deploy log IO stream
     */
    public void flushLog() {
        try {
            if (_out != null) {
                _out.flush();
            }
        } catch (IOException e) {
            Logger.warn(ToolLogger.class, e);
        }
    }

    /**
     * Finished - close the extract/deploy log IO stream
     */
    public void finished() {
        closeLog();
    }

    /**
     * Close the extract/deploy log IO stream
     */
    public void closeLog() {
        try {
            if (_out != null) {
                try {
                    _out.flush();
                } finally {
                    _out.close();
                    _out = null;
                }
            }
            _outs = null;
            _bouts = null;
        } catch (IOException e) {
            Logger.warn(ToolLogger.class, e);
        }
    }

    /**
     * True only when the file exists and already holds at least one byte.
     */
    public boolean isFileUsed() {
        return _file != null && _file.exists() && _file.length() > 0? true: false;
    }

    /**
     * Buffered text that has not been written out yet leaves the length at zero. Call closeLog or
     * flushLog first, or a file with pending content may be deleted.
     */
    public void deleteEmptyFile() {
        if (_file != null && _file.exists() && _file.length() == 0) {
            _file.delete();
        }
    }

    /**
     * Keeps a terminator set earlier through setTerm(String). The default is only the
     * line.separator property.
     */
    public void setTerm () {
        if (_eol == null){
            _eol = getDefaultTerm();
        }
    }
    public String getTerm () { 
        return _eol; 
    }
    public void setTerm (String eol) { 
        _eol = eol; 
    }

    public java.net.URL getURL() {
        try {
            if (_file == null) {
                return null;
            }
            return _file.toURI().toURL();
        } catch (Exception e) {
            Logger.warn(ToolLogger.class, e);
        }
        return null;
    }
    /**
     * Creates and then deletes a throwaway file only to learn the temporary directory. Throws
     * IOException if the file cannot be created.
     */
    public static String getTempDir() throws IOException {
        final File tempFile = File.createTempFile("pref", "suf");
        final File dir = tempFile.getParentFile();
        String p = dir.getPath();
        tempFile.delete();
        return p;
    }

     /** Standard error handler for unexpected run time errors
     * @param e exception or null
     * @param msg user friendly message providing additional context or null
     * @param objInfo a short string identifying the object running when the error occurred */
    public void error(Exception e, String msg, String objInfo) {
        if (e != null) {
            Logger.warn(ToolLogger.class, e);
        }
        if (msg != null) {
            Logger.warn(ToolLogger.class, msg);
        }
        if (objInfo != null) {
            Logger.warn(ToolLogger.class, objInfo);
        }
    }

    public void error(Exception e) {
        Logger.warn(ToolLogger.class, e);
    }

    public void error(String msg) {
        Logger.warn(ToolLogger.class, msg);
    }
}
