package oracle.dbtools.raptor.editors;

/**
 * An editor that works on one database connection.
 */
public interface DbEditor
{
  /**
   * @return the qualified name of the editor's connection, or null
   */
  String getConnectionName();
}
