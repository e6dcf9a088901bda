/*
 * Exception for reader failures that can carry an ExitCode, prefixing the message with the code's
 * translated text and, when asked, showing an error dialog at construction.
 */
package oracle.dbtools.raptor.data.readers;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class DataReaderException extends Exception
{
  private static final long serialVersionUID = 1L;
  /**
   * Stays null for the two constructors that take no code.
   */
  private ExitCode _exitCode;

  public DataReaderException(String message) {
    super(message);
  }

  public DataReaderException() {
    super();
  }
  /**
   * 
   * Creates the exception with the given exit code, kept in _exitCode.
   * @param message
   * @param code
   */
  public DataReaderException(String message, ExitCode code){     
   this(message, code, false);
  }
  public DataReaderException(String message, ExitCode code, boolean displayError){ 
    // The code must be non-null, since its text is read first.
    super(code.toStringTranslated() + ": "+ message); 
    _exitCode = code;
    if(displayError) {
      // The dialog appears as soon as the exception is built, whether or not it is ever thrown.
      MessageDialog.error(Ide.getMainWindow(), 
      code.toStringTranslated() +": " + message , 
      DataImportArb.getString("XML_FILE_ERROR_TITLE"), 
      "XML_FILE_ERROR_TITLE");
    }
  }

  public ExitCode getExitCode(){    
    return _exitCode;
  }
  
}
