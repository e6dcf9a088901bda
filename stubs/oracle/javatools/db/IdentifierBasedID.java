// Stand-in for the IDE host API (not rebuilt here): an ID made of the object's identifier in its database.
package oracle.javatools.db;

public interface IdentifierBasedID extends DBObjectID
{
  Object getIdentifier();
}
