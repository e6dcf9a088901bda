// Stand-in for the maker's XML parser (not used here): a DOM document over the JDK's, whose nodes are XMLNodes (XMLElements for elements).
package oracle.xml.parser.v2;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

/**
 * Sends each Document method to the JDK document held in doc rather than implementing the DOM
 * itself. Node arguments pass through DomWrap.in and node results through DomWrap.out. The package
 * constructor registers this object as user data on that document under DomWrap.KEY.
 */
public class XMLDocument implements Document, XMLNode
{
  /** The JDK's document. */
  final Document doc;

  /** An empty document. */
  public XMLDocument()
  {
    this(newDocument());
  }

  XMLDocument(Document doc)
  {
    this.doc = doc;
    doc.setUserData(DomWrap.KEY, this, null);
  }

  private static Document newDocument()
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException e)
    {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public Node adoptNode(Node source)
  {
    return (Node) DomWrap.out(doc.adoptNode(DomWrap.in(source)));
  }

  @Override
  public Node appendChild(Node newChild)
  {
    return (Node) DomWrap.out(doc.appendChild(DomWrap.in(newChild)));
  }

  @Override
  public Node cloneNode(boolean deep)
  {
    return (Node) DomWrap.out(doc.cloneNode(deep));
  }

  @Override
  public short compareDocumentPosition(Node other)
  {
    return doc.compareDocumentPosition(DomWrap.in(other));
  }

  @Override
  public Attr createAttribute(String name)
  {
    return (Attr) DomWrap.out(doc.createAttribute(name));
  }

  @Override
  public Attr createAttributeNS(String namespaceURI, String qualifiedName)
  {
    return (Attr) DomWrap.out(doc.createAttributeNS(namespaceURI, qualifiedName));
  }

  @Override
  public CDATASection createCDATASection(String data)
  {
    return (CDATASection) DomWrap.out(doc.createCDATASection(data));
  }

  @Override
  public Comment createComment(String data)
  {
    return (Comment) DomWrap.out(doc.createComment(data));
  }

  @Override
  public DocumentFragment createDocumentFragment()
  {
    return (DocumentFragment) DomWrap.out(doc.createDocumentFragment());
  }

  @Override
  public Element createElement(String tagName)
  {
    return (Element) DomWrap.out(doc.createElement(tagName));
  }

  @Override
  public Element createElementNS(String namespaceURI, String qualifiedName)
  {
    return (Element) DomWrap.out(doc.createElementNS(namespaceURI, qualifiedName));
  }

  @Override
  public EntityReference createEntityReference(String name)
  {
    return (EntityReference) DomWrap.out(doc.createEntityReference(name));
  }

  @Override
  public ProcessingInstruction createProcessingInstruction(String target, String data)
  {
    return (ProcessingInstruction) DomWrap.out(doc.createProcessingInstruction(target, data));
  }

  @Override
  public Text createTextNode(String data)
  {
    return (Text) DomWrap.out(doc.createTextNode(data));
  }

  @Override
  public NamedNodeMap getAttributes()
  {
    return (NamedNodeMap) DomWrap.out(doc.getAttributes());
  }

  @Override
  public String getBaseURI()
  {
    return doc.getBaseURI();
  }

  @Override
  public NodeList getChildNodes()
  {
    return DomWrap.list(doc.getChildNodes());
  }

  @Override
  public DocumentType getDoctype()
  {
    return (DocumentType) DomWrap.out(doc.getDoctype());
  }

  @Override
  public Element getDocumentElement()
  {
    return (Element) DomWrap.out(doc.getDocumentElement());
  }

  @Override
  public String getDocumentURI()
  {
    return doc.getDocumentURI();
  }

  @Override
  public DOMConfiguration getDomConfig()
  {
    return doc.getDomConfig();
  }

  @Override
  public Element getElementById(String elementId)
  {
    return (Element) DomWrap.out(doc.getElementById(elementId));
  }

  @Override
  public NodeList getElementsByTagName(String tagName)
  {
    return DomWrap.list(doc.getElementsByTagName(tagName));
  }

  @Override
  public NodeList getElementsByTagNameNS(String namespaceURI, String localName)
  {
    return DomWrap.list(doc.getElementsByTagNameNS(namespaceURI, localName));
  }

  @Override
  public Object getFeature(String feature, String version)
  {
    return doc.getFeature(feature, version);
  }

  @Override
  public Node getFirstChild()
  {
    return (Node) DomWrap.out(doc.getFirstChild());
  }

  @Override
  public DOMImplementation getImplementation()
  {
    return doc.getImplementation();
  }

  @Override
  public String getInputEncoding()
  {
    return doc.getInputEncoding();
  }

  @Override
  public Node getLastChild()
  {
    return (Node) DomWrap.out(doc.getLastChild());
  }

  @Override
  public String getLocalName()
  {
    return doc.getLocalName();
  }

  @Override
  public String getNamespaceURI()
  {
    return doc.getNamespaceURI();
  }

  @Override
  public Node getNextSibling()
  {
    return (Node) DomWrap.out(doc.getNextSibling());
  }

  @Override
  public String getNodeName()
  {
    return doc.getNodeName();
  }

  @Override
  public short getNodeType()
  {
    return doc.getNodeType();
  }

  @Override
  public String getNodeValue()
  {
    return doc.getNodeValue();
  }

  @Override
  public Document getOwnerDocument()
  {
    return (Document) DomWrap.out(null);
  }

  @Override
  public Node getParentNode()
  {
    return (Node) DomWrap.out(doc.getParentNode());
  }

  @Override
  public String getPrefix()
  {
    return doc.getPrefix();
  }

  @Override
  public Node getPreviousSibling()
  {
    return (Node) DomWrap.out(doc.getPreviousSibling());
  }

  @Override
  public boolean getStrictErrorChecking()
  {
    return doc.getStrictErrorChecking();
  }

  @Override
  public String getTextContent()
  {
    return doc.getTextContent();
  }

  @Override
  public Object getUserData(String key)
  {
    return doc.getUserData(key);
  }

  @Override
  public String getXmlEncoding()
  {
    return doc.getXmlEncoding();
  }

  @Override
  public boolean getXmlStandalone()
  {
    return doc.getXmlStandalone();
  }

  @Override
  public String getXmlVersion()
  {
    return doc.getXmlVersion();
  }

  @Override
  public boolean hasAttributes()
  {
    return doc.hasAttributes();
  }

  @Override
  public boolean hasChildNodes()
  {
    return doc.hasChildNodes();
  }

  @Override
  public Node importNode(Node importedNode, boolean deep)
  {
    return (Node) DomWrap.out(doc.importNode(DomWrap.in(importedNode), deep));
  }

  @Override
  public Node insertBefore(Node newChild, Node refChild)
  {
    return (Node) DomWrap.out(doc.insertBefore(DomWrap.in(newChild), DomWrap.in(refChild)));
  }

  @Override
  public boolean isDefaultNamespace(String namespaceURI)
  {
    return doc.isDefaultNamespace(namespaceURI);
  }

  @Override
  public boolean isEqualNode(Node other)
  {
    return doc.isEqualNode(DomWrap.in(other));
  }

  @Override
  public boolean isSameNode(Node other)
  {
    return doc.isSameNode(DomWrap.in(other));
  }

  @Override
  public boolean isSupported(String feature, String version)
  {
    return doc.isSupported(feature, version);
  }

  @Override
  public String lookupNamespaceURI(String prefix)
  {
    return doc.lookupNamespaceURI(prefix);
  }

  @Override
  public String lookupPrefix(String namespaceURI)
  {
    return doc.lookupPrefix(namespaceURI);
  }

  @Override
  public void normalize()
  {
    doc.normalize();
  }

  @Override
  public void normalizeDocument()
  {
    doc.normalizeDocument();
  }

  @Override
  public Node removeChild(Node oldChild)
  {
    return (Node) DomWrap.out(doc.removeChild(DomWrap.in(oldChild)));
  }

  @Override
  public Node renameNode(Node node, String namespaceURI, String qualifiedName)
  {
    return (Node) DomWrap.out(doc.renameNode(DomWrap.in(node), namespaceURI, qualifiedName));
  }

  @Override
  public Node replaceChild(Node newChild, Node oldChild)
  {
    return (Node) DomWrap.out(doc.replaceChild(DomWrap.in(newChild), DomWrap.in(oldChild)));
  }

  @Override
  public void setDocumentURI(String documentURI)
  {
    doc.setDocumentURI(documentURI);
  }

  @Override
  public void setNodeValue(String nodeValue)
  {
    doc.setNodeValue(nodeValue);
  }

  @Override
  public void setPrefix(String prefix)
  {
    doc.setPrefix(prefix);
  }

  @Override
  public void setStrictErrorChecking(boolean strictErrorChecking)
  {
    doc.setStrictErrorChecking(strictErrorChecking);
  }

  @Override
  public void setTextContent(String textContent)
  {
    doc.setTextContent(textContent);
  }

  @Override
  public Object setUserData(String key, Object data, UserDataHandler handler)
  {
    return doc.setUserData(key, data, handler);
  }

  @Override
  public void setXmlStandalone(boolean xmlStandalone)
  {
    doc.setXmlStandalone(xmlStandalone);
  }

  @Override
  public void setXmlVersion(String xmlVersion)
  {
    doc.setXmlVersion(xmlVersion);
  }
}
