package oracle.dbtools.raptor.utils;

import java.sql.SQLException;

/**
 * Offered each database error of a named connection first.
 */
public interface SQLExceptionListener
{
  /**
   * @return true when the listener has dealt with the error, so that it is not reported again
   */
  boolean handleSQLError(String connName, SQLException e);
}
