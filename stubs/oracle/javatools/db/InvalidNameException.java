// Stand-in for the IDE host API (not rebuilt here): a name that the database does not accept.
package oracle.javatools.db;

public class InvalidNameException extends DBException
{
  public InvalidNameException(String message)
  {
    super(null, message);
  }
}
