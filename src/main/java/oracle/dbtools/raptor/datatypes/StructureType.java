package oracle.dbtools.raptor.datatypes;

/**
 * How a data type is built: a single value, named attributes, or a list of elements.
 */
public enum StructureType
{
  /** one value (a number, a date, a string...) */
  PRIMITIVE,
  /** named attributes, each of its own type (an object type, a PL/SQL record) */
  RECORD,
  /** elements of one type (a nested table, a varray, an index-by table) */
  TABLE
}
