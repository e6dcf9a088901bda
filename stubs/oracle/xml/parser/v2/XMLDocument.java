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
  public Node adoptNode(Node a0)
  {
    return (Node) DomWrap.out(doc.adoptNode(DomWrap.in(a0)));
  }

  @Override
  public Node appendChild(Node a0)
  {
    return (Node) DomWrap.out(doc.appendChild(DomWrap.in(a0)));
  }

  @Override
  public Node cloneNode(boolean a0)
  {
    return (Node) DomWrap.out(doc.cloneNode(a0));
  }

  @Override
  public short compareDocumentPosition(Node a0)
  {
    return doc.compareDocumentPosition(DomWrap.in(a0));
  }

  @Override
  public Attr createAttribute(String a0)
  {
    return (Attr) DomWrap.out(doc.createAttribute(a0));
  }

  @Override
  public Attr createAttributeNS(String a0, String a1)
  {
    return (Attr) DomWrap.out(doc.createAttributeNS(a0, a1));
  }

  @Override
  public CDATASection createCDATASection(String a0)
  {
    return (CDATASection) DomWrap.out(doc.createCDATASection(a0));
  }

  @Override
  public Comment createComment(String a0)
  {
    return (Comment) DomWrap.out(doc.createComment(a0));
  }

  @Override
  public DocumentFragment createDocumentFragment()
  {
    return (DocumentFragment) DomWrap.out(doc.createDocumentFragment());
  }

  @Override
  public Element createElement(String a0)
  {
    return (Element) DomWrap.out(doc.createElement(a0));
  }

  @Override
  public Element createElementNS(String a0, String a1)
  {
    return (Element) DomWrap.out(doc.createElementNS(a0, a1));
  }

  @Override
  public EntityReference createEntityReference(String a0)
  {
    return (EntityReference) DomWrap.out(doc.createEntityReference(a0));
  }

  @Override
  public ProcessingInstruction createProcessingInstruction(String a0, String a1)
  {
    return (ProcessingInstruction) DomWrap.out(doc.createProcessingInstruction(a0, a1));
  }

  @Override
  public Text createTextNode(String a0)
  {
    return (Text) DomWrap.out(doc.createTextNode(a0));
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
  public Element getElementById(String a0)
  {
    return (Element) DomWrap.out(doc.getElementById(a0));
  }

  @Override
  public NodeList getElementsByTagName(String a0)
  {
    return DomWrap.list(doc.getElementsByTagName(a0));
  }

  @Override
  public NodeList getElementsByTagNameNS(String a0, String a1)
  {
    return DomWrap.list(doc.getElementsByTagNameNS(a0, a1));
  }

  @Override
  public Object getFeature(String a0, String a1)
  {
    return doc.getFeature(a0, a1);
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
  public Object getUserData(String a0)
  {
    return doc.getUserData(a0);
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
  public Node importNode(Node a0, boolean a1)
  {
    return (Node) DomWrap.out(doc.importNode(DomWrap.in(a0), a1));
  }

  @Override
  public Node insertBefore(Node a0, Node a1)
  {
    return (Node) DomWrap.out(doc.insertBefore(DomWrap.in(a0), DomWrap.in(a1)));
  }

  @Override
  public boolean isDefaultNamespace(String a0)
  {
    return doc.isDefaultNamespace(a0);
  }

  @Override
  public boolean isEqualNode(Node a0)
  {
    return doc.isEqualNode(DomWrap.in(a0));
  }

  @Override
  public boolean isSameNode(Node a0)
  {
    return doc.isSameNode(DomWrap.in(a0));
  }

  @Override
  public boolean isSupported(String a0, String a1)
  {
    return doc.isSupported(a0, a1);
  }

  @Override
  public String lookupNamespaceURI(String a0)
  {
    return doc.lookupNamespaceURI(a0);
  }

  @Override
  public String lookupPrefix(String a0)
  {
    return doc.lookupPrefix(a0);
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
  public Node removeChild(Node a0)
  {
    return (Node) DomWrap.out(doc.removeChild(DomWrap.in(a0)));
  }

  @Override
  public Node renameNode(Node a0, String a1, String a2)
  {
    return (Node) DomWrap.out(doc.renameNode(DomWrap.in(a0), a1, a2));
  }

  @Override
  public Node replaceChild(Node a0, Node a1)
  {
    return (Node) DomWrap.out(doc.replaceChild(DomWrap.in(a0), DomWrap.in(a1)));
  }

  @Override
  public void setDocumentURI(String a0)
  {
    doc.setDocumentURI(a0);
  }

  @Override
  public void setNodeValue(String a0)
  {
    doc.setNodeValue(a0);
  }

  @Override
  public void setPrefix(String a0)
  {
    doc.setPrefix(a0);
  }

  @Override
  public void setStrictErrorChecking(boolean a0)
  {
    doc.setStrictErrorChecking(a0);
  }

  @Override
  public void setTextContent(String a0)
  {
    doc.setTextContent(a0);
  }

  @Override
  public Object setUserData(String a0, Object a1, UserDataHandler a2)
  {
    return doc.setUserData(a0, a1, a2);
  }

  @Override
  public void setXmlStandalone(boolean a0)
  {
    doc.setXmlStandalone(a0);
  }

  @Override
  public void setXmlVersion(String a0)
  {
    doc.setXmlVersion(a0);
  }
}
