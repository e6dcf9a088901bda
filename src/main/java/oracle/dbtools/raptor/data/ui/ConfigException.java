/*
 * An exception for the import load service that can carry an ExitCode and, when asked, show its
 * message in an error dialog over the IDE main window.
 */
package oracle.dbtools.raptor.data.ui;

import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public class ConfigException extends Exception
{
  private static final long serialVersionUID = 1L;
  private ExitCode          _exitCode;

  public ConfigException(String message)
  {
    super(message);
  }

  public ConfigException(String message, ExitCode code)
  {
   this(message, code, false);
  }

  /**
   * The dialog opens while the exception is being built, before it is thrown. The message-only
   * constructor leaves the exit code null.
   */
  public ConfigException(String message, ExitCode code, boolean showDialog)
  {
    super(message);
    _exitCode = code;
    if (showDialog)
    {
      MessageDialog.error(Ide.getMainWindow(), message, DataImportArb.getString("XML_FILE_ERROR_TITLE"), "XML_FILE_ERROR_TITLE");
    }
  }
  
  public ExitCode getExitCode()
  {
    return _exitCode;
  }
}
