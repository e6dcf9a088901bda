// Stand-in for the maker's XML parser (not used here): a DOM parser over the JDK's, building an XMLDocument.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Parses with a new namespace-aware JDK DocumentBuilder on each call instead of a parser of its
 * own. A fatal error comes out as XMLParseException, while DefaultHandler passes over other errors
 * and warnings. When whitespace is not preserved, blank text nodes are removed from the finished
 * tree rather than during the parse.
 */
public class DOMParser
{
  private boolean preserveWhitespace = true;
  private EntityResolver entityResolver;
  private XMLDocument document;

  public void setPreserveWhitespace(boolean preserve)
  {
    preserveWhitespace = preserve;
  }

  public void setEntityResolver(EntityResolver resolver)
  {
    entityResolver = resolver;
  }

  /** Forgets the last document and the entity resolver. */
  public void reset()
  {
    document = null;
    entityResolver = null;
  }

  public XMLDocument getDocument()
  {
    return document;
  }

  /** systemId: the URL of the document. */
  public void parse(String systemId) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(systemId));
  }

  public void parse(URL url) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(url.toExternalForm()));
  }

  public void parse(InputStream in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  public void parse(Reader in) throws XMLParseException, SAXException, IOException
  {
    parse(new InputSource(in));
  }

  private void parse(InputSource source) throws XMLParseException, SAXException, IOException
  {
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new org.xml.sax.helpers.DefaultHandler()
      {
        @Override
        public void fatalError(SAXParseException e) throws SAXException
        {
          throw e;
        }
      });
      if (entityResolver != null)
      {
        builder.setEntityResolver(entityResolver);
      }
      org.w3c.dom.Document doc = builder.parse(source);
      if (!preserveWhitespace)
      {
        dropWhitespace(doc);
      }
      document = new XMLDocument(doc);
    }
    catch (SAXParseException e)
    {
      throw new XMLParseException(e);
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e);
    }
  }

  /** Removes the text nodes that hold nothing but whitespace. */
  private static void dropWhitespace(Node node)
  {
    Node child = node.getFirstChild();
    while (child != null)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().isBlank())
      {
        node.removeChild(child);
      }
      else
      {
        dropWhitespace(child);
      }
      child = next;
    }
  }
}
