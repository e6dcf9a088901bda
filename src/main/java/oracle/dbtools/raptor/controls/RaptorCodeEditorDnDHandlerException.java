package oracle.dbtools.raptor.controls;

/**
 * A drop handler could not make text for the items dropped.
 */
public class RaptorCodeEditorDnDHandlerException extends Exception
{
  private static final long serialVersionUID = 1L;

  public RaptorCodeEditorDnDHandlerException()
  {
    super();
  }

  public RaptorCodeEditorDnDHandlerException(Throwable cause)
  {
    super(cause);
  }
}
