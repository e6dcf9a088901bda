// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; the definition of a RECORD field.
package oracle.kv.table;

import java.util.List;

public interface RecordDef extends FieldDef
{
  /** The field names in their order. */
  List<String> getFields();

  FieldDef getField(String name);
}
