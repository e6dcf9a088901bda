// Stand-in for the IDE host API (not rebuilt here): the rules of Oracle 12.2 (identifiers up to 128 characters).
package oracle.javatools.db.ora;

public class Oracle12cR2 extends OracleDatabaseDescriptor
{
  @Override
  protected int getMaxIdentifierLength()
  {
    return 128;
  }
}
