// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; a table: its fields, its primary key and its child tables.
package oracle.kv.table;

import java.util.List;
import java.util.Map;

public interface Table extends RecordDef
{
  String getName();

  /** The name with the names of its parents, e.g. "users.address". */
  String getFullName();

  Table getParent();

  Map<String, Table> getChildTables();

  List<String> getPrimaryKey();

  Row createRow();

  PrimaryKey createPrimaryKey();
}
