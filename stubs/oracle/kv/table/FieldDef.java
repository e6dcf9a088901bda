// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; the definition of a field (its type; a RECORD has fields of its own).
package oracle.kv.table;

public interface FieldDef
{
  /** INTEGER, LONG, DOUBLE, FLOAT, STRING, BOOLEAN, BINARY, RECORD, ... */
  String getType();

  boolean isRecord();

  /** This definition as a record, or an exception when it is none. */
  RecordDef asRecord();
}
