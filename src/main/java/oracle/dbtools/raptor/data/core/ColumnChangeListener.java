package oracle.dbtools.raptor.data.core;

/**
 * Told when a column's mapping, name or properties change in the import wizard.
 */
public interface ColumnChangeListener
{
  void columnChanged(ColumnChangeEvent event);
}
