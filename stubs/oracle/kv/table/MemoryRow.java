// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; a row (or a primary key) of a MemoryTable.
package oracle.kv.table;

import java.util.LinkedHashMap;
import java.util.Map;

class MemoryRow implements PrimaryKey
{
  private final MemoryTable table;
  final Map<String, Object> values = new LinkedHashMap<>();

  MemoryRow(MemoryTable table)
  {
    this.table = table;
  }

  @Override
  public Table getTable()
  {
    return table;
  }

  @Override
  public Object get(String field)
  {
    return values.get(field);
  }

  @Override
  public Row put(String field, Object value)
  {
    if (table.getField(field) == null)
    {
      throw new IllegalArgumentException("No field " + field + " in table " + table.getFullName());
    }
    values.put(field, value);
    return this;
  }

  @Override
  public String toString()
  {
    return values.toString();
  }
}
