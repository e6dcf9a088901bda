// Stand-in for the maker's JDBC driver (not used here): the Oracle prepared statement type; H2's statement is handed on behind it (see oracle.jdbc.stub).
package oracle.jdbc;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import oracle.sql.BFILE;
import oracle.sql.DATE;
import oracle.sql.TIMESTAMP;

public interface OraclePreparedStatement extends PreparedStatement
{
  short FORM_CHAR = 1;
  short FORM_NCHAR = 2;

  void setFormOfUse(int parameterIndex, short formOfUse);

  void setStringForClob(int parameterIndex, String value) throws SQLException;

  void setStringAtName(String name, String value) throws SQLException;

  void setBigDecimalAtName(String name, BigDecimal value) throws SQLException;

  void setDATE(int parameterIndex, DATE value) throws SQLException;

  void setTIMESTAMP(int parameterIndex, TIMESTAMP value) throws SQLException;

  void setBfile(int parameterIndex, BFILE value) throws SQLException;
}
