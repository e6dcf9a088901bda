// Stand-in for the IDE host API (not rebuilt here): a stored procedure; its parameters are its owned objects.
package oracle.javatools.db;

public interface Procedure extends SchemaObject
{
}
