// Stand-in for the IDE host (not rebuilt here): which PL/SQL editor features are switched on.
package oracle.ideimpl.db.ceditor;

/**
 * Static feature switches, all on at start, each changed only by its setter.
 */
public final class PlSqlFeatures
{
  private static boolean s_breadcrumbs = true;
  private static boolean s_gutterNavigation = true;
  private static boolean s_quickDocumentation = true;
  private static boolean s_syncSpecAndBody = true;
  private static boolean s_testQuery = true;

  private PlSqlFeatures()
  {
  }

  public static void setSupportedBreadcrumbs(boolean b)
  {
    s_breadcrumbs = b;
  }

  public static void setSupportedGutterNavigation(boolean b)
  {
    s_gutterNavigation = b;
  }

  public static void setSupportedQuickDocumentation(boolean b)
  {
    s_quickDocumentation = b;
  }

  public static void setSupportedSyncSpecAndBody(boolean b)
  {
    s_syncSpecAndBody = b;
  }

  public static void setSupportedTestQuery(boolean b)
  {
    s_testQuery = b;
  }





}
