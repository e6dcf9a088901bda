package oracle.dbtools.raptor.runner;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Checks a generated PL/SQL block against the database of a connection type before it runs.
 */
public interface PlSqlWrapperValidator {
  void checkPlSql(String code, Connection conn) throws SQLException;
}
