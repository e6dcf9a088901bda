/*
 * Wraps one import run. The constructor reads the stream, URL, data format and load file from the
 * import properties, picks the generator for the load method, and binds it to a fresh
 * ImportGenModel. That model holds the exit code, the cancel flag and the locked connection.
 * start() must run first, because doLoad() loads nothing unless the model's exit code is still
 * success. process(), or a direct call to doLoad(), then runs the generator inside the connection
 * lock and ends in a commit or a rollback. The generator's finish() is called after every load
 * that gets past that check.
 */
package oracle.dbtools.raptor.data.writers;

import java.net.URL;
import java.sql.PreparedStatement;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.importer.writers.IImportGenerator;
import oracle.dbtools.importer.writers.ImportGenModel;
import oracle.dbtools.importer.writers.ImportGenRegistry;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.utils.IToolRunMode;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;

/**
 * Runs an import through the generator that ImportGenRegistry holds for LOAD_METHOD, chosen once,
 * in the constructor. start() readies it on a new ImportGenModel; process() hands the run mode a
 * task that loads (or writes the script) and then commits or rolls back.
 */
public class ImportAPI
{
  protected final String     ENCODING = "UTF-8";
  private IImportGenerator   _generator;
  private ImportProperties   _iProps;
  private ImportWriteStream  _stream;
  private URL                _url;
  private LoadFile           _file;
  private ImportDataFormat   _dataFormat;
  protected String           _encoding; 
  private IToolRunMode       _runMode;
  private ImportGenModel     _model;

  public ImportAPI(ImportProperties properties)
  {
    this(properties, null);
  }

  /**
   * The generator is looked up before the model is built so that setService can bind it. A load
   * method with no registered generator leaves _generator null, and start() reports that.
   */
  public ImportAPI(ImportProperties properties, IToolRunMode runMode)
  {
    _iProps = properties;
    _runMode = runMode;
    _stream = (ImportWriteStream)_iProps.get(ImportKeys.IMPORT_WRITE_STREAM);
    _url = (URL)properties.get(ImportKeys.URL_FOR_AUTO_OPEN);
    _encoding = Ide.getEnvironOptions().getEncoding();
    _dataFormat = (ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
    _file = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
    _generator = getGenerator();
    _model = new ImportGenModel(_iProps, _runMode);
    _model.setService(_generator);
  }

  private IImportGenerator getGenerator()
  {
    return ImportGenRegistry.getImportGen(_iProps.getValueInteger(ImportKeys.LOAD_METHOD));
  }

  public ImportGenModel getModel()
  {
    return _model;
  }

  public IImportGenerator getService()
  {
    return _generator;
  }

  /**
   * Readies the generator; a load method without one gives EXIT_SEVERE.
   */
  public ExitCode start()
  {
    try
    {
      if (_generator == null)
      {
        ExitCode exitCode = ExitCode.EXIT_SEVERE;
        exitCode.setMessage(String.valueOf(_iProps.get(ImportKeys.LOAD_METHOD)));
        _model.setExitCode(exitCode);
      }
      else if (!_generator.start(_iProps, _model) && _model.isExitCodeSuccess())
      {
        _model.setExitCode(ExitCode.EXIT_ERROR);
      }
    }
    catch (Exception e)
    {
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      exitCode.setMessage(e.toString());
      _model.setExitCode(exitCode);
    }
    return _model.getExitCode();
  }

  /**
   * Gives the run mode the task of this import; the caller starts it. Without a run mode the
   * import runs here, at once.
   */
  public void process()
  {
    // A null run mode or NO_GUI gives a task without a dialog. Any other mode lets the task show a
    // dialog optionally.
    RaptorTask<Void> task = new RaptorTask<Void>(_model.getTaskFullName(), true,
        (_runMode == null || _runMode.getRunMode() == IToolRunMode.RunMode.NO_GUI) ? IRaptorTaskRunMode.NO_GUI : IRaptorTaskRunMode.MODAL_OPTIONAL)
    {
      @Override
      protected Void doWork() throws TaskException
      {
        doLoad();
        return null;
      }
    };
    if (_runMode != null)
    {
      _runMode.setTask(task);
    }
    else
    {
      doLoad();
    }
  }

  /**
   * Loads with the connection locked: commits on success, else rolls back (and drops the table
   * this import created). A start that failed loads nothing.
   */
  public ExitCode doLoad()
  {
    if (_generator == null || !_model.isExitCodeSuccess())
    {
      return _model.getExitCode();
    }
    try
    {
      // If the connection cannot be locked, the import is marked cancelled and neither commit nor
      // rollback runs.
      if (!_model.lockConnectionForImport())
      {
        _model.isCancel(true);
      }
      else
      {
        // The cancel flag stays set once it is raised, either by the user or by process()
        // returning false. While it is set, even a success exit code leads to rollback.
        _model.isCancel(!_generator.process() || _model.isCancel());
        if (_model.isExitCodeSuccess() && !_model.isCancel())
        {
          commit();
        }
        else
        {
          rollback();
        }
      }
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      exitCode.setMessage(e.getLocalizedMessage());
      _model.setExitCode(exitCode);
      rollback();
    }
    finally
    {
      // This runs on every path past the first check, including exceptions, so the lock is
      // released and the generator finished each time.
      _model.unlockConnectionForImport();
      _generator.finish();
    }
    return _model.getExitCode();
  }

  /**
   * Commits only on a connection this import locked. A failed commit turns the exit code into
   * EXIT_SEVERE.
   */
  private void commit()
  {
    try
    {
      if (_model.isConnLocked())
      {
        _model.getConn().commit();
      }
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      exitCode.setMessage(e.getLocalizedMessage());
      _model.setExitCode(exitCode);
    }
  }

  /**
   * Rollback errors, including a failed drop, are only logged, so the exit code already set is
   * kept. When the import created the table and errors are not ignored, the table is dropped and
   * the flag cleared, so a later rollback does not drop it again.
   */
  private void rollback()
  {
    try
    {
      if (_model.isConnLocked() && !_model.getConn().isClosed())
      {
        _model.getConn().rollback();
        if (_model.isTableCreated() && !_model.isIgnoreAllErrors())
        {
          try (PreparedStatement ps = _model.getConn().prepareStatement(_model.getDropTableStatementForPrepare()))
          {
            ps.execute();
          }
          _model.getConn().commit();
          _model.isTableCreated(false);
        }
      }
    }
    catch (Exception e)
    {
      Logger.warn(getClass(), e);
    }
  }
}
