package oracle.dbtools.raptor.controls;

import java.sql.Connection;

/**
 * Hears when the connection chosen in a DBConnectionComboBox starts and ends opening.
 */
public interface IDBConnectionComboBoxListener
{
  void connectionOpening();

  /**
   * @param connection the opened connection, or null when it could not be opened
   */
  void connectionOpened(Connection connection);
}
