/*
 * Abstract import generator that runs the import and settles its outcome. start succeeds only if
 * the model's exit code is already success, after which validate resets that code to success.
 * process runs doImport, stores its result as the cancel flag, and builds a summary, printing it
 * to the bad stream in batch mode. It returns whether the exit code is success. rollbackTask and
 * commitTask act on the model's connection only when the model holds its lock, and they log
 * failures.
 */
package oracle.dbtools.raptor.data.writers;

import java.sql.PreparedStatement;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.util.Logger;

public abstract class ImportGenExec extends ImportGen {
	
	/**
	 * The base class keeps its copies private, so this class holds its own references, set in
	 * start alongside the base's.
	 */
	private ImportProperties _iProps;
	private ImportGenModel   _iGenModel;
	private boolean _isValid = false;
	private boolean _isIgnoreAllErrors = false;
	
	public abstract boolean doImport();
	
	public ExitCode getExitCode() {
		return _iGenModel.getExitCode();
	}

	public void setExitCode(ExitCode v) {
		_iGenModel.setExitCode(v);
	}

	@Override
	public boolean start(ImportProperties iProps, ImportGenModel iGenModel) {
		return start(iProps, iGenModel, false);
	}

	@Override
	public boolean start(ImportProperties iProps, ImportGenModel iGenModel,
			boolean skipToolProperties) {

		if ((iProps == null) || (iGenModel == null)) {
			return false;
		}

		_iProps = iProps;

		_iGenModel = iGenModel;

		// Nulls were rejected above, so the base call always stores both values.
		super.start(iProps, iGenModel, skipToolProperties);

		// Checked before validate, because validate overwrites the exit code with success.
		if (!_iGenModel.isExitCodeSuccess()) {
			return false;
		}
		
		return validate();
	}
	
	public boolean validate() {
		_iGenModel.setExitCode(ExitCode.EXIT_SUCCESS);
		_isValid = true;
		return _isValid;
	}

	@Override
    public boolean process() {
        
        // doImport's return value becomes the cancel flag, so returning true marks the task
        // cancelled.
        _iGenModel.isCancel(doImport());
        String outMessage = _iGenModel.getTaskFullName()+". ";
        
        if (_iGenModel.isExitCodeSuccess() && !_iGenModel.isCancel()) {
            outMessage += ImportResources.getString("TASK_SUCCEEDED_AND_COMMITTED");
        } else {
            outMessage += ImportResources.getString("TASK_CANCELLED_ROLLBACK");
            outMessage += " "+_iGenModel.getExitCode().getShortMessage();
            outMessage += " "+_iGenModel.getExitCode().getMessage();
        }
        if (_iGenModel.isBatch()) {
            outBad(outMessage);
        }

        return _iGenModel.isExitCodeSuccess();
    }
	
    /**
     * Rollback
     */
    public final void rollbackTask() {

        try {
            // Rolls back only on an open connection that the model has locked.
            if (!_iGenModel.getConn().isClosed() && _iGenModel.isConnLocked()) {

                _iGenModel.getConn().rollback();

                // A table created by this task is dropped and committed so the rollback leaves no
                // new table, unless all errors are ignored.
                if (_iGenModel.isTableCreated() && !_isIgnoreAllErrors) {
                    String s = _iGenModel.getDropTableStatementForPrepare();
                    try (PreparedStatement ps = _iGenModel.getConn().prepareStatement(s)) {
                        ps.execute();
                    }
                    _iGenModel.getConn().commit();
                }
            }
        } catch (Exception ex) {
            Logger.warn(this.getClass(), ex);
        }
    }
	
	
    /**
     * Commit
     */
    public void commitTask() {
        try {
            if (_iGenModel.isConnLocked()) {
                _iGenModel.getConn().commit();
            }
        } catch (Exception sqlex) {
            Logger.warn(this.getClass(), sqlex);
            // A failed commit marks the task severe and keeps the driver's message.
            _iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
            _iGenModel.getExitCode().setMessage(sqlex.getLocalizedMessage());
        }
    }

    /**
     * Print failures are logged and swallowed so reporting cannot fail the task.
     */
    private void outBad(String s) {

        try {
            _iGenModel.getStream().printlnBad(s);
        } catch (Exception ex) {
            Logger.warn(this.getClass(), ex);
        }
    }
}
