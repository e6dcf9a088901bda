// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; the tables of one store, with a small DDL parser.
package oracle.kv.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MemoryTables implements TableAPI
{
  private static final Pattern CREATE =
    Pattern.compile("(?is)\\s*CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?([\\w.]+)\\s*\\((.*)\\)\\s*;?\\s*");
  private static final Pattern DROP = Pattern.compile("(?is)\\s*DROP\\s+TABLE\\s+(IF\\s+EXISTS\\s+)?([\\w.]+)\\s*;?\\s*");
  private static final Pattern KEY = Pattern.compile("(?is)PRIMARY\\s+KEY\\s*\\((.*)\\)");

  private final Map<String, Table> tables = new LinkedHashMap<>();

  @Override
  public synchronized Map<String, Table> getTables()
  {
    return new LinkedHashMap<>(tables);
  }

  @Override
  public synchronized Table getTable(String fullName)
  {
    Table table = null;
    Map<String, Table> level = tables;
    for (String part : fullName.split("\\."))
    {
      table = level.get(part);
      if (table == null)
      {
        return null;
      }
      level = ((MemoryTable) table).children;
    }
    return table;
  }

  @Override
  public synchronized void executeSync(String statement)
  {
    Matcher m = CREATE.matcher(statement);
    if (m.matches())
    {
      create(m.group(2), m.group(3), m.group(1) != null);
      return;
    }
    m = DROP.matcher(statement);
    if (m.matches())
    {
      Table table = getTable(m.group(2));
      if (table == null)
      {
        if (m.group(1) == null)
        {
          throw new IllegalArgumentException("Table does not exist: " + m.group(2));
        }
        return;
      }
      if (!table.getChildTables().isEmpty())
      {
        throw new IllegalArgumentException("Cannot drop a table with child tables: " + m.group(2));
      }
      (table.getParent() == null ? tables : ((MemoryTable) table.getParent()).children).remove(table.getName());
      return;
    }
    // Only CREATE TABLE and DROP TABLE are understood here, so any other statement (such as CREATE
    // INDEX or ALTER TABLE, which the real store accepts) throws in this stub.
    throw new IllegalArgumentException("Unsupported statement: " + statement);
  }

  private void create(String fullName, String body, boolean ifNotExists)
  {
    if (getTable(fullName) != null)
    {
      if (ifNotExists)
      {
        return;
      }
      throw new IllegalArgumentException("Table exists: " + fullName);
    }
    int dot = fullName.lastIndexOf('.');
    MemoryTable parent = dot < 0 ? null : (MemoryTable) getTable(fullName.substring(0, dot));
    if (dot >= 0 && parent == null)
    {
      throw new IllegalArgumentException("No parent table for " + fullName);
    }
    MemoryTable table = new MemoryTable(fullName.substring(dot + 1), parent);
    if (parent != null)
    {
      // a child table holds its parent's key fields first
      for (String f : parent.primaryKey)
      {
        table.fields.put(f, parent.getField(f));
        table.primaryKey.add(f);
      }
    }
    for (String part : split(body))
    {
      Matcher key = KEY.matcher(part.trim());
      if (key.matches())
      {
        for (String f : key.group(1).split(","))
        {
          // SHARD(...) is stripped and its fields join the primary key like any other, so this
          // stub keeps no separate shard key, unlike the real store, which uses it to place rows.
          String name = f.trim().replaceAll("(?i)^SHARD\\s*\\((.*)\\)$", "$1").trim();
          if (!name.isEmpty() && !table.primaryKey.contains(name))
          {
            table.primaryKey.add(name);
          }
        }
      }
      else
      {
        String[] nameType = part.trim().split("\\s+", 2);
        table.fields.put(nameType[0], type(nameType.length > 1 ? nameType[1] : "STRING"));
      }
    }
    if (table.primaryKey.isEmpty())
    {
      throw new IllegalArgumentException("A table needs a primary key: " + fullName);
    }
    (parent == null ? tables : parent.children).put(table.getName(), table);
  }

  /** A type: a plain name (with any DEFAULT/NOT NULL clauses), or RECORD(field TYPE, ...). */
  private static FieldDef type(String text)
  {
    String t = text.trim();
    String name = t.split("[\\s(]", 2)[0].toUpperCase(Locale.ROOT);
    Field field = new Field(name);
    if (name.equals("RECORD"))
    {
      String inner = t.substring(t.indexOf('(') + 1, t.lastIndexOf(')'));
      for (String part : split(inner))
      {
        String[] nameType = part.trim().split("\\s+", 2);
        field.fields.put(nameType[0], type(nameType.length > 1 ? nameType[1] : "STRING"));
      }
    }
    return field;
  }

  /** Splits at the commas outside parentheses. */
  private static List<String> split(String text)
  {
    List<String> parts = new ArrayList<>();
    int depth = 0;
    int start = 0;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      depth += c == '(' ? 1 : c == ')' ? -1 : 0;
      if (c == ',' && depth == 0)
      {
        parts.add(text.substring(start, i));
        start = i + 1;
      }
    }
    parts.add(text.substring(start));
    parts.removeIf(p -> p.isBlank());
    return parts;
  }

  @Override
  public synchronized boolean put(Row row)
  {
    MemoryTable table = (MemoryTable) row.getTable();
    for (String f : table.primaryKey)
    {
      if (row.get(f) == null)
      {
        throw new IllegalArgumentException("Primary key field " + f + " is not set");
      }
    }
    MemoryRow copy = new MemoryRow(table);
    copy.values.putAll(((MemoryRow) row).values);
    return table.rows.put(table.key(row), copy) == null;
  }

  @Override
  public synchronized Row get(PrimaryKey key)
  {
    MemoryTable table = (MemoryTable) key.getTable();
    return table.rows.get(table.key(key));
  }

  @Override
  public synchronized boolean delete(PrimaryKey key)
  {
    MemoryTable table = (MemoryTable) key.getTable();
    return table.rows.remove(table.key(key)) != null;
  }

  @Override
  public synchronized Iterator<Row> tableIterator(PrimaryKey key)
  {
    MemoryTable table = (MemoryTable) key.getTable();
    List<Row> found = new ArrayList<>();
    for (MemoryRow row : table.rows.values())
    {
      boolean match = true;
      for (Map.Entry<String, Object> e : ((MemoryRow) key).values.entrySet())
      {
        match &= e.getValue().equals(row.get(e.getKey()));
      }
      if (match)
      {
        found.add(row);
      }
    }
    return found.iterator();
  }
}
