/*
 * Holds the settings of one import run behind IToolRunMode: the import properties, run mode,
 * background task, line terminator, encoding, tool name, log-display flag, logger and caller data.
 * Callers fill it through the setters and read the values back. They can also ask newToolLogger to
 * build a logger from the current flag, name and encoding. Progress goes through the attached
 * task's updater, and no process monitor is stored.
 */
package oracle.dbtools.raptor.data.importer;

import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.extract.ExtractLogger;
import oracle.dbtools.raptor.extract.ExtractMessagePage;
import oracle.dbtools.raptor.utils.IProcessMonitor;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.raptor.extract.ToolLogger;
import oracle.ide.util.IdeUtil;

public class ImportToolRunModeSD implements IToolRunMode {

	private String _term;
	private RunMode _runMode;
	private ImportProperties _iProps;
	/**
	 * Starts as the IDE encoding when the object is built, so newToolLogger uses it unless
	 * setEncoding ran first.
	 */
	private String _encoding = IdeUtil.getIdeEncoding();
	private String _toolName;
	private boolean _isShowELog;
	private RaptorTask<?> _task;
	private ToolLogger _toolLogger;

	/* Extra data supplied by the caller */
	private Object _addendum;

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getParms()
	 */
	public Object getParms() {
		// Hands back the same ImportProperties given to setParms, or null before any call.
		return _iProps;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setParms(java.lang.Object)
	 */
	@Override
	public void setParms(Object parms) {
		// The cast throws ClassCastException for anything that is not an ImportProperties, while
		// null passes and clears the properties.
		_iProps = (ImportProperties) parms;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getRunMode()
	 */
	public RunMode getRunMode() {
		return _runMode;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setRunMode(oracle.dbtools.raptor.utils.IToolRunMode.RunMode)
	 */
	@Override
	public void setRunMode(RunMode value) {
		_runMode = value;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getTask()
	 */
	@Override
	public RaptorTask<?> getTask() {
		return _task;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setTask(oracle.dbtools.raptor.backgroundTask.RaptorTask)
	 */
	@Override
	public void setTask(RaptorTask<?> task) {
		_task = task;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getTaskProgressUpdater()
	 */
	@Override
	public IRaptorTaskProgressUpdater getTaskProgressUpdater() {
		// Yields null when no task is attached, so callers must check before reporting progress.
		return (_task != null) ? _task.getRaptorTaskProgressUpdater() : null;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getProcessMonitor()
	 */
	public IProcessMonitor getProcessMonitor() {
		// No monitor is kept, so this returns null whatever was passed to setProcessMonitor.
		return null;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setProcessMonitor(oracle.dbtools.raptor.utils.IProcessMonitor)
	 */
	public void setProcessMonitor(IProcessMonitor monitor) {
		return;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getLineTerminator()
	 */
	public String getLineTerminator() {
		return _term;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setLineTerminator(java.lang.String)
	 */
	@Override
	public void setLineTerminator(String term) {
		_term = term;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getEncoding()
	 */
	public String getEncoding() {
		return _encoding;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setEncoding(java.lang.String)
	 */
	@Override
	public void setEncoding(String encoding) {
		_encoding = encoding;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getToolLogger()
	 */
	public ToolLogger getToolLogger() {
		return _toolLogger;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#newToolLogger()
	 */
	@Override
	public ToolLogger newToolLogger() {
		// Reads isShowELog, getToolName and getEncoding at call time, so set those first. With the
		// flag on, the logger targets the extract message view; otherwise it is built from the
		// tool name and encoding. The result also replaces any logger given to setToolLogger.
		_toolLogger = this.isShowELog() ? new ExtractLogger(ExtractMessagePage.EXTRACT_VIEW_ID) : new ExtractLogger(this.getToolName(), this.getEncoding());
		return  _toolLogger;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setToolLogger(oracle.dbtools.raptor.utils.ToolLogger)
	 */
	@Override
	public void setToolLogger(ToolLogger logger) {
		_toolLogger = logger;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getToolName()
	 */
	public String getToolName() {
		// An unset or null name falls back to the IMPORT_TOOL resource string, so setting null
		// restores the default.
		return _toolName == null ? ImportResources.getString("IMPORT_TOOL") : _toolName;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setToolName(java.lang.String)
	 */
	@Override
	public void setToolName(String name) {
		_toolName = name;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#isShowELog()
	 */
	@Override
	public boolean isShowELog() {
		return _isShowELog;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#isShowELog(boolean)
	 */
	@Override
	public void isShowELog(boolean isShowELog) {
		// A setter despite its is-prefix; the flag decides which kind of logger newToolLogger
		// creates.
		_isShowELog = isShowELog;

	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#getAddendum()
	 */
	public Object getAddendum() {
		return _addendum;
	}

	/* (non-Javadoc)
	 * @see oracle.dbtools.raptor.utils.IToolRunMode#setAddendum(java.lang.Object)
	 */
	@Override
	public void setAddendum(Object request) {
		// Stored as given and returned unchanged by getAddendum; nothing else in this class reads
		// it.
		_addendum = request;
		
	}

}
