package oracle.dbtools.raptor;

import oracle.ideri.util.Product;

/**
 * Facts about the product the add-ins run in.
 */
public final class RaptorExtensionConstants
{
  private RaptorExtensionConstants()
  {
  }

  /**
   * @return true when the add-ins run as the stand-alone database tool (not inside a larger IDE)
   */
  public static boolean isStandAlone()
  {
    return Product.isRaptor() && !Product.isJDeveloper();
  }
}
