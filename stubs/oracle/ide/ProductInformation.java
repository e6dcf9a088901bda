// Stand-in for the IDE host API (not rebuilt here): facts about the running product.
package oracle.ide;

public class ProductInformation
{
  private static final ProductInformation s_instance = new ProductInformation();

  public static ProductInformation getProductInformation()
  {
    return s_instance;
  }

  /** Extra tokens for HTTP user agents: the Java and OS versions. */
  public String getUserAgentExtras()
  {
    return "(Java " + System.getProperty("java.version") + "; " + System.getProperty("os.name") + ")";
  }
}
