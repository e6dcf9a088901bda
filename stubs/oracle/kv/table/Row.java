// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; a row of a table: a value per field name.
package oracle.kv.table;

public interface Row
{
  Table getTable();

  Object get(String field);

  Row put(String field, Object value);
}
