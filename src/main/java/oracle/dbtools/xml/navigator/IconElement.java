package oracle.dbtools.xml.navigator;

import org.w3c.dom.Element;

/**
 * An icon: either a key into the descriptor's resource bundle (attribute RSKEY) or a class-path
 * resource path (attribute PATH).
 */
public class IconElement extends ItemDescriptor
{
  IconElement(Element element)
  {
    super(element);
  }

  public String getKey()
  {
    return attr("RSKEY");
  }

  public String getPath()
  {
    return attr("PATH");
  }
}
