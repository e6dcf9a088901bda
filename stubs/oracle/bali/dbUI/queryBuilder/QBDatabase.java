// Stand-in for the maker's query builder widget (not rebuilt here): the database that a query builder reads its tables from.
package oracle.bali.dbUI.queryBuilder;

import java.sql.Connection;

public interface QBDatabase
{
  Connection getConnection();
}
