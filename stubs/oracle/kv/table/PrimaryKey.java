// Stand-in for the maker's NoSQL store client (not used here): a small in-memory store; the primary key fields of a row, to look rows up by.
package oracle.kv.table;

public interface PrimaryKey extends Row
{
}
