// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; a table with its rows kept in primary key order.
package oracle.kv.table;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class MemoryTable extends Field implements Table
{
  private final String name;
  private final MemoryTable parent;
  final List<String> primaryKey = new ArrayList<>();
  final Map<String, Table> children = new LinkedHashMap<>();
  final TreeMap<List<String>, MemoryRow> rows = new TreeMap<>((a, b) -> {
    for (int i = 0; i < Math.min(a.size(), b.size()); i++)
    {
      int c = a.get(i).compareTo(b.get(i));
      if (c != 0)
      {
        return c;
      }
    }
    return a.size() - b.size();
  });

  MemoryTable(String name, MemoryTable parent)
  {
    super("RECORD");
    this.name = name;
    this.parent = parent;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public String getFullName()
  {
    return parent == null ? name : parent.getFullName() + "." + name;
  }

  @Override
  public Table getParent()
  {
    return parent;
  }

  @Override
  public Map<String, Table> getChildTables()
  {
    return new LinkedHashMap<>(children);
  }

  @Override
  public List<String> getPrimaryKey()
  {
    return new ArrayList<>(primaryKey);
  }

  @Override
  public Row createRow()
  {
    return new MemoryRow(this);
  }

  @Override
  public PrimaryKey createPrimaryKey()
  {
    return new MemoryRow(this);
  }

  /** The row's primary key values as text, in key order (a child's key starts with its parent's). */
  List<String> key(Row row)
  {
    List<String> key = new ArrayList<>();
    for (String field : primaryKey)
    {
      Object value = row.get(field);
      key.add(value == null ? "" : value instanceof Number ? String.format("%030.10f", ((Number) value).doubleValue()) : value.toString());
    }
    return key;
  }
}
