// Stand-in for the maker's change-manager library (not used here): a failure to read, compare or script an object definition.
package oracle.sysman.dbTarget.db.changemgr.emo.docaccess;

public class XMLAccessorException extends Exception
{
  public XMLAccessorException(String message)
  {
    super(message);
  }

  public XMLAccessorException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
