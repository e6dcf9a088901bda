package oracle.dbtools.raptor.controls.grid;

/**
 * The target of a "SQLDEV:LINK" grid cell: it gets the link's arguments and the grid's connection
 * and opens what they name.
 */
public interface IDrillLink
{
  void setArgs(String[] args);

  void setConnName(String connName);

  void performDrill();
}
