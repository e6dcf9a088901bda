/*
 * Adapters that let callers holding a JDBC Connection use QueryUtils. Each method wraps the
 * connection in a DefaultConnectionIdentifier and forwards every other argument unchanged.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.util.List;

import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;

public final class RaptorQueryUtils
{

  /**
   * Picks the query from the list that suits the identified connection; the choice itself is made
   * by QueryUtils.
   */
  public static Query getQuery(List<Query> queries, Connection connection)
  {
    return QueryUtils.getQuery(queries,
                               DefaultConnectionIdentifier.createIdentifier(connection));
  }

  /**
   * Also passes through the output and schemaOnly flags for QueryUtils to use in its choice.
   */
  public static Query getQuery(List<Query> queries, Connection connection, boolean output,
                               boolean schemaOnly)
  {
    return QueryUtils.getQuery(queries,
                               DefaultConnectionIdentifier.createIdentifier(connection),
                               output, schemaOnly);
  }

  /**
   * Two overloads, one for a Query object and one for raw SQL text, each forwarded to the matching
   * QueryUtils.promoteToDba.
   */
  public static Query promoteToDba(Query query, Connection connection)
  {
    return QueryUtils.promoteToDba(query, DefaultConnectionIdentifier.createIdentifier(connection));
  }

  public static String promoteToDba(String sql, Connection connection)
  {
    return QueryUtils.promoteToDba(sql, DefaultConnectionIdentifier.createIdentifier(connection));
  }

  /**
   * Feature names are checked against the identified connection by QueryUtils.
   */
  public static boolean hasRequiredFeatures(Connection connection, String[] features)
  {
    return QueryUtils.hasRequiredFeatures(DefaultConnectionIdentifier.createIdentifier(connection), features);
  }
}
