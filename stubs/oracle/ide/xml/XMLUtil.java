// Stand-in for the IDE host API (not rebuilt here): XML naming helpers.
package oracle.ide.xml;

public final class XMLUtil
{
  private XMLUtil()
  {
  }

  /** The namespace URI of a settings document of that name. */
  public static String toNamespaceURI(String name)
  {
    return "http://xmlns.oracle.com/" + name;
  }
}
