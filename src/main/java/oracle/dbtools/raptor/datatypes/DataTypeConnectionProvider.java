package oracle.dbtools.raptor.datatypes;

import java.sql.Connection;

/**
 * Gives a data type the connection whose NLS settings (date formats, time zones) its values
 * are shown and read in.
 */
public interface DataTypeConnectionProvider
{
  /**
   * @return the connection, or null to use the defaults of this program
   */
  Connection getNLSConnection();
}
