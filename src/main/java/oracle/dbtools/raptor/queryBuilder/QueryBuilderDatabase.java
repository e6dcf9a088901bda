package oracle.dbtools.raptor.queryBuilder;

import java.sql.Connection;

import oracle.bali.dbUI.queryBuilder.QBDatabase;
import oracle.javatools.db.Database;

/**
 * The database of a connection as the query builder reads it.
 */
public class QueryBuilderDatabase implements QBDatabase {
  private final Database database;

  public QueryBuilderDatabase( Database database ) {
    this.database = database;
  }

  public Connection getConnection() {
    return database.getConnection();
  }
}
