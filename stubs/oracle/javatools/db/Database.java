// Stand-in for the IDE host API (not rebuilt here): a database reached through one JDBC connection; it
// lists schemas, object types and objects from the connection's metadata.
package oracle.javatools.db;

import java.sql.Connection;
import java.util.Collection;

public interface Database extends DBObjectProvider
{
  /** The held connection, or null when it is closed. */
  Connection getConnection();

  /** The held connection; connect asks for an open one (a new session once it is closed). */
  Connection getConnection(boolean connect) throws DBException;

  /** Whether the session still answers the database. */
  boolean isConnectionAlive();

  void close();

  /** The connection's qualified name (store#name, URL-encoded), or null for a bare connection. */
  String getQualifiedName();

  String getConnectionStore();

  String getConnectionName();

  String getUserName();

  /** The server's version as major * 10 + minor (e.g. 122 for 12.2). */
  int getDatabaseVersion() throws DBException;

  /** The product name the driver reports. */
  String getDatabaseType();

  Object getProperty(String key);

  Schema getSchema(String name) throws DBException;

  Schema getDefaultSchema() throws DBException;

  Schema[] listSchemas() throws DBException;

  String[] listObjectTypes() throws DBException;

  SchemaObject[] listObjects(String[] types, Schema schema) throws DBException;

  /** The object, or null when the database has none of that type and name. */
  SchemaObject getObject(String type, Schema schema, String name) throws DBException;

  /** The stored source of a PL/SQL unit ("Body" as extension asks for the body), or null. */
  String getDatabaseSource(String type, Schema schema, String name, String extension) throws DBException;

  /** The time of the object's last change in ms, or null when unknown. */
  Long getTimestamp(String type, Schema schema, String name) throws DBException;

  /** Tells the listeners that the objects were made in the schema (the object dialogs call it once their CREATE ran). */
  void fireSchemaObjectsAdded(Schema schema, Collection<? extends SchemaObject> objects);

  void validateName(String type, String name) throws InvalidNameException;

  boolean isValidName(String type, String name);
}
