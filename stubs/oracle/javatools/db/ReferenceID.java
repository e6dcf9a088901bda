// Stand-in for the IDE host API (not rebuilt here): an ID that names the object it refers to (a column a parameter is anchored to).
package oracle.javatools.db;

public interface ReferenceID extends DBObjectID
{
  String getName();
}
