// Stand-in for the IDE host API (not rebuilt here): a stored function.
package oracle.javatools.db;

public interface Function extends Procedure
{
  DBObjectID getReturnTypeID();
}
