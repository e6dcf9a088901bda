// Stand-in for the maker's JDBC driver (not used here): the Oracle result set metadata type; H2's is handed on behind it.
package oracle.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface OracleResultSetMetaData extends ResultSetMetaData
{
  boolean isNCHAR(int column) throws SQLException;
}
