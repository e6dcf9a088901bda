package oracle.dbtools.raptor.utils;

/**
 * SQL*Plus conventions the scripts follow: where scripts named without a path are looked for
 * (the SQLPATH).
 */
public final class SQLPLUSUtil
{
  /**
   * Gives the SQLPATH: folders separated by the path separator.
   */
  public interface SqlpathProvider
  {
    String getSqlpath();
  }

  private static volatile SqlpathProvider s_provider = new SqlpathProvider()
  {
    @Override
    public String getSqlpath()
    {
      return System.getenv("SQLPATH");
    }
  };

  private SQLPLUSUtil()
  {
  }

  public static void setSqlpathProvider(SqlpathProvider provider)
  {
    if (provider != null)
    {
      s_provider = provider;
    }
  }

  /**
   * @return the SQLPATH, or null when none is set
   */
  public static String getSqlpath()
  {
    return s_provider.getSqlpath();
  }
}
