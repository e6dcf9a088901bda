// Stand-in for the IDE host API (not rebuilt here): a database object that lives in a schema.
package oracle.javatools.db;

public interface SchemaObject extends DBObject
{
  Schema getSchema();

  void setSchema(Schema schema);
}
