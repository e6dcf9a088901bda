package oracle.dbtools.scripting;

import oracle.dbtools.raptor.utils.XMLHelper;

import org.w3c.dom.Node;

/**
 * A script of a definition file ("script" element): its language (attribute "language") and
 * text.
 */
public class Script
{
  private final String m_language;
  private final String m_text;

  public Script(Node node)
  {
    m_language = XMLHelper.getAttributeNode(node, "language");
    m_text = node != null ? XMLHelper.getText(node).trim() : "";
  }

  public String getLanguage()
  {
    return m_language;
  }

  public String getText()
  {
    return m_text;
  }
}
