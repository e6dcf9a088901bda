package oracle.dbtools.raptor.data.importer;

import java.net.URL;

import javax.swing.SwingUtilities;

import oracle.dbtools.common.config.IEnvironmentConfig;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.importer.writers.IImportGenerator;
import oracle.dbtools.raptor.data.writers.ImportAPI;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.db.model.SqlNode;
import oracle.ide.editor.EditorUtil;
import oracle.ide.log.LogManager;
import oracle.ide.model.NodeFactory;
import oracle.ide.model.TextNode;
import oracle.ide.util.IdeUtil;

/**
 * Runs an import from the IDE. start builds the API and model, process queues the background task,
 * and SDTaskListener opens the result files when the task ends.
 */
public class ImportGenLauncherSD {
	protected ImportProperties _iProps;
	private ImportAPI _importAPI;
	private IImportGenerator _service;
	protected ImportGenModel _iGenModel;
	private IToolRunMode _tRunMode;

	/**
	 * Cart imports hide the error log, and batch mode runs without GUI. Any exception gives
	 * EXIT_SEVERE with the exception text as its message.
	 */
	public ExitCode start(ImportProperties iProps) {
		ExitCode ret;

		try {
			_iProps = iProps;
			_tRunMode = new ImportToolRunModeSD();
			_tRunMode.setParms(iProps);
			_tRunMode.setLineTerminator(getLineTerminator());
			_tRunMode.isShowELog(!_iProps.getValueBoolean(ImportKeys.IS_CART));
			String codePage = Ide.getEnvironOptions().getEncoding();
			_tRunMode.setEncoding(codePage);
			_importAPI = new ImportAPI(_iProps, _tRunMode);
			_iGenModel = _importAPI.getModel();
			_tRunMode.setRunMode(_iProps.getValueBoolean(ImportKeys.IS_BATCH) ? IToolRunMode.RunMode.NO_GUI : IToolRunMode.RunMode.GUI);
			_service = _importAPI.getService();
			ret = _importAPI.start();
		} catch (Exception e) {
			ret = ExitCode.EXIT_SEVERE;
			ret.setMessage(e.toString());
			ret = ExitCode.EXIT_SEVERE;
		}
		return ret;
	}

	public ImportGenModel getGenModel() {
		return _iGenModel;
	}
	
	public IImportGenerator getService() {
		return _service;
	}

	/**
	 * Call only after start; it uses _importAPI and _tRunMode, which start sets. The listener is
	 * attached before addTask, so a quick finish is not missed.
	 */
	public void process() {
		_importAPI.process();
		RaptorTask task = _tRunMode.getTask();
		// Cancelling runs the same finish steps as normal completion.
		task.setCancellable(true);

		task.getDescriptor().addListener(new SDTaskListener()); // Listen for task
		// completion

		RaptorTaskManager manager = RaptorTaskManager.getInstance();
		manager.addTask(task);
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
		 * In GUI mode a ".sql" result opens in the SQL editor, but only when sent to a worksheet,
		 * or when the load method is nonzero and the file was used. Otherwise the log is closed
		 * and the URL opens as text. After that it closes the bad file, removing it when empty, opens
		 * it when rows failed, finishes the stream, runs the post-create callback and shows the
		 * messages page on failure.
		 */
		private void finish() {
			URL urlReturned = (URL) _iProps.get(ImportKeys.URL_FOR_AUTO_OPEN);
			_iGenModel.getStream().flushLog(); // what was written counts for isFileUsed below
			if (urlReturned != null) {
				if (!_iGenModel.isBatch() && urlReturned.getPath().endsWith(".sql")) {
					if (_iProps.getValueBoolean(ImportKeys.SEND_TO_WORKSHEET)
							|| (_iProps.getValueInteger(ImportKeys.LOAD_METHOD) != 0
									&& _iGenModel.getStream().isFileUsed())) {
						Logger.info(getClass(), Messages.getString("ImportGenerator.77")); //$NON-NLS-1$

						try {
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
			try {
				_iGenModel.getStream().finishedBad(); // written out, or removed when no row failed
			} catch (Exception e) {
				Logger.warn(getClass(), e);
			}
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

		private void openTextNodeForURL(URL urlReturned) throws Exception {

			final TextNode tn = null;
			final TextNode tn1 = NodeFactory.findOrCreate(TextNode.class, urlReturned);
			if (tn1 != null) {
				// Opening waits for the event thread and then a repaint, so finish returns before
				// the editor appears. Errors at that point do not reach the caller's try.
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
			return ObjectActionController.getPostProcessCallback(
					(ObjectAction) _iProps.get(ImportKeys.OBJECTACTION), (DBObject) _iProps.get(ImportKeys.DBOBJECT));
		}
	};

	/**
	 * Line terminator for generated files, read from the environment setting ENV_LINE_TERMINATOR.
	 */
	protected String getLineTerminator() {
			return IEnvironmentConfig.Storage.getInstance().getString("ENV_LINE_TERMINATOR");
	}
}
