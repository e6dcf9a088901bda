package oracle.dbtools.common.utils;

/**
 * Holds the handler that supplies the dictionaries of database objects.
 */
public final class DBObjectHandler
{
  private static volatile IDBObjectHandler s_handler;

  private DBObjectHandler()
  {
  }

  public static void setHandler(IDBObjectHandler handler)
  {
    s_handler = handler;
  }

  /**
   * @return the handler, or null when the host has set none
   */
  public static IDBObjectHandler getHandler()
  {
    return s_handler;
  }
}
