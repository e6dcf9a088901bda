package oracle.dbtools.xml.navigator;

import org.w3c.dom.Element;

/**
 * A label: a key into the descriptor's resource bundle (attribute RSKEY). Without the attribute
 * the element's text is the key; a key the bundle lacks shows as itself.
 */
public class LabelElement extends ItemDescriptor
{
  LabelElement(Element element)
  {
    super(element);
  }

  public String getKey()
  {
    String key = attr("RSKEY");
    if (key == null)
    {
      String text = getElement().getTextContent();
      key = text != null && text.trim().length() > 0 ? text.trim() : null;
    }
    return key;
  }
}
