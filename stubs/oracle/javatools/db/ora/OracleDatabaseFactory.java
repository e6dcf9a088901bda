// Stand-in for the IDE host API (not rebuilt here): defaults for the Oracle databases that are opened.
package oracle.javatools.db.ora;

public final class OracleDatabaseFactory
{
  private static volatile boolean s_autocommit = false;

  private OracleDatabaseFactory()
  {
  }

  /** The autocommit mode a named connection is given when its Database is created. */
  public static void setDefaultAutocommit(boolean autocommit)
  {
    s_autocommit = autocommit;
  }

  public static boolean getDefaultAutocommit()
  {
    return s_autocommit;
  }
}
