/*
 * Runs an import synchronously inside a locked transaction, for a caller that waits for the
 * result. process locks the model's connection, runs the service, then commits on a clean success
 * or rolls back otherwise. A rollback also drops a table the import created, unless errors are
 * ignored. Afterwards it always unlocks, finishes the service and closes the output files. The
 * nested listener handles task completion by opening result files in the IDE and running the
 * post-create callback.
 */
package oracle.dbtools.raptor.data.importer;

import java.net.URL;
import java.sql.PreparedStatement;

import javax.swing.SwingUtilities;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorUtil;
import oracle.ide.log.LogManager;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.util.IdeUtil;

public class ImportGenLauncherSDCli extends ImportGenLauncherSD {

	/**
	 * Only does work when the model's exit code already shows success; otherwise it sets
	 * EXIT_SEVERE and leaves the connection and files alone.
	 */
	@Override
	public void process() {
		if (_iGenModel.isExitCodeSuccess()) {
			try {
				// A lock that cannot be taken becomes a cancel, so nothing is processed, committed
				// or rolled back.
				if (!_iGenModel.lockConnectionForImport()) {
					_iGenModel.isCancel(true);
				}
				if (!_iGenModel.isCancel()) {
					// The service returning false marks the import as cancelled.
					_iGenModel.isCancel(!_iGenModel.getService().process());

					// Compares by reference with the EXIT_SUCCESS constant. Any other code set
					// during processing, or a cancel, leads to a rollback.
					if (_iGenModel.getExitCode() == ExitCode.EXIT_SUCCESS && !_iGenModel.isCancel()) {
						commitTask();
					} else {
						rollbackTask();
					}
				}

			} catch (Exception e) {
				// Rolls back before the exit code is replaced; rollbackTask logs its own errors
				// and does not throw.
				rollbackTask();
				// The exception's localized message is attached to EXIT_SEVERE, which then becomes
				// the model's exit code.
				ExitCode errorCode = ExitCode.EXIT_SEVERE;
				errorCode.setMessage(e.getLocalizedMessage());
				_iGenModel.setExitCode(errorCode);
			} finally {

				// Always runs, even after an exception or a failed lock, so the connection is
				// released, the service closed and the output files written.
				_iGenModel.unlockConnectionForImport();
				_iGenModel.getService().finish();
				closeFiles();
			}
		} else {
			// Processing never started, so the exit code is forced to EXIT_SEVERE.
			_iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
		}
	}

	/**
	 * Acts only while the connection is open and locked. It rolls back, and if a table was created
	 * and errors are not ignored, it drops that table and commits the drop. Any failure is logged,
	 * and the exit code is left unchanged.
	 */
	public final void rollbackTask() {
		try {
			if (!_iGenModel.getConn().isClosed() && _iGenModel.isConnLocked()) {
				_iGenModel.getConn().rollback();
				if (_iGenModel.isTableCreated() && !_iGenModel.isIgnoreAllErrors()) {
					final String dropSQL = _iGenModel.getDropTableStatementForPrepare();
					final PreparedStatement dropStmt = _iGenModel.getConn().prepareStatement(dropSQL);
					try {
						dropStmt.execute();
					} finally {
						// The statement is closed even when the drop fails; the commit below is
						// then skipped because the exception goes to the outer catch.
						dropStmt.close();
					}
					_iGenModel.getConn().commit();
				}
			}
		} catch (Exception e) {
			Logger.warn(getClass(), e);
		}
	}

	/**
	 * Commits only while the connection is locked. A failure is logged and sets EXIT_SEVERE with
	 * its message.
	 */
	public void commitTask() {
		// Does nothing when the connection is not locked, so no commit runs outside the import's
		// lock.
		try {
			if (_iGenModel.isConnLocked()) {
				_iGenModel.getConn().commit();
			}
		} catch (Exception e) {
			Logger.warn(getClass(), e);
			_iGenModel.setExitCode(ExitCode.EXIT_SEVERE);
			_iGenModel.getExitCode().setMessage(e.getLocalizedMessage());
		}
	}

	/**
	 * Writes one statement to the bad-file stream and logs any write failure instead of throwing
	 * it.
	 */
	private void outBad(String stmt) {
		try {
			_iGenModel.getStream().printlnBad(stmt);
		} catch (Exception e) {
			Logger.warn(getClass(), e);
		}
	}

	/**
	 * Does nothing when no stream exists. Otherwise it finishes the main output, calls
	 * deleteEmptyFile on it, then finishes the bad file. That last failure is logged so it cannot
	 * escape process's finally block.
	 */
	public void closeFiles() {
		if (_iGenModel.getStream() != null) {
			_iGenModel.getStream().finished();
			_iGenModel.getStream().deleteEmptyFile();
			try {
				_iGenModel.getStream().finishedBad();
			} catch (Exception e) {
				Logger.warn(getClass(), e);
			}
		}
	}

	// call after file import
	final class SDTaskListener extends RaptorTaskAdapter {

		@Override
		public void taskCancelled(RaptorTaskEvent evt) {
			finish();
		}

		@Override
		public void taskFinished(RaptorTaskEvent evt) {
			finish();
		}

		/**
		 * In GUI mode a ".sql" URL opens in the SQL editor, but only when it is sent to a
		 * worksheet, or when the load method is nonzero and the file was used. Any other URL
		 * closes the log and opens as text. Then it opens the bad file if it was used, finishes
		 * the stream, runs the post-create callback and shows the messages page on failure.
		 */
		private void finish() {
			URL urlReturned = (URL) _iProps.get(ImportKeys.URL_FOR_AUTO_OPEN);
			if (urlReturned != null) {
				if (!_iGenModel.isBatch() && urlReturned.getPath().endsWith(".sql")) {
					if (_iProps.getValueBoolean(ImportKeys.SEND_TO_WORKSHEET)
							|| (_iProps.getValueInteger(ImportKeys.LOAD_METHOD) != 0
									&& _iGenModel.getStream().isFileUsed())) {
						Logger.info(getClass(), Messages.getString("ImportGenerator.77")); //$NON-NLS-1$

						try {
							// Reads the same property again as urlReturned.
							openSqlNodeForURL((URL) _iProps.get(ImportKeys.URL_FOR_AUTO_OPEN));
						} catch (Exception e) {
							Logger.warn(getClass(), e);
						}
					}
				} else {
					try {
						_iGenModel.getStream().closeLog();
						openTextNodeForURL(urlReturned);
					} catch (Exception e) {
						Logger.warn(getClass(), e);
					}
				}

			}
			// In batch mode no file is opened.
			if (!_iGenModel.isBatch() && _iGenModel.getStream().isBadFileUsed()) {
				try {
					openSqlNodeForURL(_iGenModel.getStream().geturlBad());
				} catch (Exception e) {
					Logger.warn(getClass(), e);
				}
			}
			_iGenModel.getStream().finished();
			// only a wizard started as an object action has post-processing to run
			if (_iGenModel.isTableCreated() && _iProps.get(ImportKeys.OBJECTACTION) != null) {
				getPostProcessCallback().run();
			}

			if (!_iGenModel.isExitCodeSuccess()) {
				LogManager.getLogManager().getLogWindow().selectPage(LogManager.getLogManager().getMsgPage());
				LogManager.getLogManager().getLogWindow().activate();
			}
		}

		/**
		 * Finds or creates the node for the URL. Opening is deferred to the event thread and then
		 * until after the next repaint; if no node is found, nothing happens.
		 */
		private void openTextNodeForURL(URL urlReturned) throws Exception {

			final TextNode tn = null;
			final TextNode tn1 = NodeFactory.findOrCreate(TextNode.class, urlReturned);
			if (tn1 != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						IdeUtil.invokeAfterRepaint(new Runnable() {
							public void run() {
								EditorUtil.openDefaultEditorInFrame(tn1);
							}
						});
					}
				});
			}
		}

		/**
		 * Same as openTextNodeForURL, but a SqlNode is used so the file opens in the SQL editor.
		 */
		private void openSqlNodeForURL(URL urlReturned) throws Exception {

			final SqlNode tn = null;
			final SqlNode tn1 = NodeFactory.findOrCreate(SqlNode.class, urlReturned);
			if (tn1 != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						IdeUtil.invokeAfterRepaint(new Runnable() {
							public void run() {
								EditorUtil.openDefaultEditorInFrame(tn1);
							}
						});
					}
				});
			}
		}

		
		// callback run after the table has been created
		protected ObjectActionController.ObjectActionPostProcess getPostProcessCallback() {
			// Builds the callback from the object action and database object stored in the
			// properties, cast to their expected types.
			return ObjectActionController.getPostProcessCallback(
					(ObjectAction) _iProps.get(ImportKeys.OBJECTACTION), (DBObject) _iProps.get(ImportKeys.DBOBJECT));
		}
	};
}
