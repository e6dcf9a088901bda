package oracle.dbtools.extract.models;

/**
 * The extract SQL handler in use: the host sets its own at start-up; until then the basic one
 * serves.
 */
public final class ExtractSqlHandler
{
  private static volatile IExtractSqlHandler s_handler = new BasicExtractSqlHandler();

  private ExtractSqlHandler()
  {
  }

  public static void setHandler(IExtractSqlHandler handler)
  {
    if (handler != null)
    {
      s_handler = handler;
    }
  }

  public static IExtractSqlHandler getHandler()
  {
    return s_handler;
  }
}
