package oracle.dbtools.raptor.data.writers;

import java.net.URL;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.ide.Ide;

/**
 * Runs an import through a generator that is chosen once, in the constructor, from LOAD_METHOD.
 * Only value 4 yields a generator (ImportGenSqlLoader), and start() and doLoad() both depend on
 * it.
 */
public class ImportAPI
{
  protected final String     ENCODING = "UTF-8";
  private ImportGen          _generator;
  private ImportProperties   _iProps;
  private ImportWriteStream  _stream;
  private URL                _url;
  private LoadFile           _file;
  private ImportDataFormat   _dataFormat;
  protected String           _encoding; 

  public ImportAPI(ImportProperties properties)
  {
    _iProps = properties;
    _stream = (ImportWriteStream)_iProps.get(ImportKeys.IMPORT_WRITE_STREAM);
    _url = (URL)properties.get(ImportKeys.URL_FOR_AUTO_OPEN);
    _encoding = Ide.getEnvironOptions().getEncoding();
    _dataFormat = (ImportDataFormat)_iProps.get(ImportKeys.IMPORT_DATA_FORMAT);
    _file = (LoadFile)_iProps.get(ImportKeys.LOAD_FILE);
    _generator = getGenerator();
  }

  private ImportGen getGenerator()
  {
    // LOAD_METHOD must be an Integer. genControlFile stores 4 here.
    switch ((Integer)_iProps.get(ImportKeys.LOAD_METHOD))
    {
      case   0: 
        return null;
      case   1: 
        return null;
      case   2: 
        return null;
      case   3: 
        return null;
      case   4: 
        return   new   ImportGenSqlLoader(_iProps);
    }
    return null;
  }
  
  public ExitCode start()
  {
    try
    {
      _generator.loadTemplates();
      return _generator.start();
    }
    catch (Exception e)
    {
      ExitCode exitCode = ExitCode.EXIT_SEVERE;
      exitCode.setMessage(exitCode.getMessage() + " " + e.toString());
      return ExitCode.EXIT_SEVERE;
    }
  }

  public ExitCode doLoad()
  {
    return  _generator.generate();
  }
}
