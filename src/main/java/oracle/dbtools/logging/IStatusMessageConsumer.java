package oracle.dbtools.logging;

import java.sql.SQLException;

/**
 * Takes the status messages of a model (for example, a failure while reading its columns).
 */
public interface IStatusMessageConsumer
{
  /**
   * @param e the error behind the message, or null
   */
  void consume(String message, SQLException e);
}
