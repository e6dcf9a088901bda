// Stand-in for the maker's JDBC driver (not used here): the Oracle result set type; H2's result set is handed on behind it (see oracle.jdbc.stub).
package oracle.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.sql.BFILE;
import oracle.sql.DATE;
import oracle.sql.OPAQUE;
import oracle.sql.TIMESTAMP;

public interface OracleResultSet extends ResultSet
{
  /** The column's value as an oracle.sql datum (CHAR, NUMBER, DATE, ...), or null for SQL NULL. */
  Object getOracleObject(int columnIndex) throws SQLException;

  DATE getDATE(int columnIndex) throws SQLException;

  TIMESTAMP getTIMESTAMP(int columnIndex) throws SQLException;

  OPAQUE getOPAQUE(int columnIndex) throws SQLException;

  BFILE getBFILE(int columnIndex) throws SQLException;
}
