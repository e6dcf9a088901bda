// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; its tables, their DDL and their rows.
package oracle.kv.table;

import java.util.Iterator;
import java.util.Map;

public interface TableAPI
{
  /** The top-level tables by name. */
  Map<String, Table> getTables();

  /** A table by its full name (e.g. "users.address"), or null. */
  Table getTable(String fullName);

  /** CREATE TABLE [IF NOT EXISTS] name (field TYPE, ..., PRIMARY KEY (field, ...)) or DROP TABLE [IF EXISTS] name. */
  void executeSync(String statement);

  /** Inserts or replaces the row with the same primary key; true when it was new. */
  boolean put(Row row);

  Row get(PrimaryKey key);

  boolean delete(PrimaryKey key);

  /** The rows of the key's table whose fields equal the fields set in the key, in primary key order. */
  Iterator<Row> tableIterator(PrimaryKey key);

  static TableAPI inMemory()
  {
    return new MemoryTables();
  }
}
