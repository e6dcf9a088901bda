// Stand-in for the IDE host API (not rebuilt here): the qualified name of a manifest element.
package javax.ide.extension;

/**
 * Pairs a namespace with a local name; equals and hashCode compare both, and toString gives
 * {namespace}localName.
 */
public final class ElementName
{
  private final String _namespace;
  private final String _localName;

  public ElementName(String namespace, String localName)
  {
    _namespace = namespace;
    _localName = localName;
  }

  public String getNamespaceURI()
  {
    return _namespace;
  }

  public String getLocalName()
  {
    return _localName;
  }

  @Override
  public boolean equals(Object o)
  {
    if (!(o instanceof ElementName))
    {
      return false;
    }
    ElementName n = (ElementName) o;
    return java.util.Objects.equals(_namespace, n._namespace) && java.util.Objects.equals(_localName, n._localName);
  }

  @Override
  public int hashCode()
  {
    return java.util.Objects.hash(_namespace, _localName);
  }

  @Override
  public String toString()
  {
    return "{" + _namespace + "}" + _localName;
  }
}
