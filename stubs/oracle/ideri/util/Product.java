// Stand-in for the IDE host (not rebuilt here): which product the add-ins run in; here always the stand-alone database tool.
package oracle.ideri.util;

public final class Product
{
  private Product()
  {
  }

  public static boolean isRaptor()
  {
    return true;
  }

  public static boolean isJDeveloper()
  {
    return false;
  }

  public static String getProductID()
  {
    return "oracle.dbtools.raptor";
  }
}
