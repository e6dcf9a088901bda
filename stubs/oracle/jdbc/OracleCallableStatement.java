// Stand-in for the maker's JDBC driver (not used here): the Oracle callable statement type; H2's statement is handed on behind it (see oracle.jdbc.stub).
package oracle.jdbc;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.sql.Datum;

public interface OracleCallableStatement extends OraclePreparedStatement, CallableStatement
{
  void registerIndexTableOutParameter(int parameterIndex, int maxLength, int elementType, int elementMaxLength)
    throws SQLException;

  Datum[] getOraclePlsqlIndexTable(int parameterIndex) throws SQLException;
}
