// Stand-in for the IDE host API (not rebuilt here): failure of a database API call.
package oracle.javatools.db;

public class DBException extends Exception
{
  private final DBObject _object;

  public DBException(Throwable cause)
  {
    super(cause == null ? null : cause.getMessage(), cause);
    _object = null;
  }

  public DBException(DBObject object, String message)
  {
    super(message);
    _object = object;
  }

  public DBObject getDBObject()
  {
    return _object;
  }
}
