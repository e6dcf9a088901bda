package oracle.dbtools.raptor.controls;

import java.sql.Connection;

import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;

/**
 * Hears how opening the connection chosen in a DBConnectionComboBox goes: it starts, and then it
 * opens, fails or is cancelled.
 */
public interface IDBConnectionComboBoxListener
{
  void connectionOpening();

  /**
   * @param connection the opened connection
   */
  void connectionOpened(Connection connection);

  /**
   * @param event the event of the opening task (its throwable says why)
   */
  void connectionFailed(RaptorTaskEvent event);

  void connectionCanceled(RaptorTaskEvent event);
}
