package oracle.dbtools.raptor.controls.grid;

import java.util.Iterator;

/**
 * A source of grid rows that are read one after the other, with what it tells about the fields
 * of each row.
 *
 * @param <T> the row type (an Iterable of field values)
 */
public interface IRowIterator<T> extends Iterator<T>
{
  int getFieldCount();

  String getFieldName(int index);

  /**
   * @return the source's description of the field, or null
   */
  Object getFieldMetadata(int index);

  /**
   * @return the Java class of the field's values, or null when unknown
   */
  Class<?> getFieldClass(int index);

  /**
   * @return a name that identifies what the iterator reads
   */
  String getIteratorUniqueName();
}
