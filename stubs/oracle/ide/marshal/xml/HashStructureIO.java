// Stand-in for the IDE host API (not rebuilt here): reads and writes a HashStructure as XML:
// <root xmlns="ns"><hash n="key">…</hash><list n="key">…</list><value n="key" v="text"/></root>
// (list items are the same elements without n).
package oracle.ide.marshal.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import oracle.ide.net.URLFileSystem;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;

public class HashStructureIO
{
  private final String _namespace;
  private final String _rootName;

  public HashStructureIO(String namespaceURI, String rootName)
  {
    _namespace = namespaceURI;
    _rootName = rootName;
  }

  /** A new structure read from the URL. */
  public Object load(URL url) throws IOException
  {
    HashStructure hash = HashStructure.newInstance();
    open(url, hash);
    return hash;
  }

  /** Reads the URL into the given structure. */
  public void open(URL url, HashStructure target) throws IOException
  {
    try (InputStream in = URLFileSystem.openInputStream(url))
    {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      Document doc = f.newDocumentBuilder().parse(in);
      readHash(doc.getDocumentElement(), target);
    }
    catch (ParserConfigurationException | SAXException e)
    {
      throw new IOException("cannot read " + url + ": " + e.getMessage(), e);
    }
  }

  public void save(URL url, Object data) throws IOException
  {
    try (OutputStream out = URLFileSystem.openOutputStream(url))
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = doc.createElementNS(_namespace, _rootName);
      doc.appendChild(root);
      if (data instanceof HashStructure)
      {
        writeHash(doc, root, (HashStructure) data);
      }
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.transform(new DOMSource(doc), new StreamResult(out));
    }
    catch (ParserConfigurationException | TransformerException e)
    {
      throw new IOException("cannot write " + url + ": " + e.getMessage(), e);
    }
  }

  private void writeHash(Document doc, Element parent, HashStructure hash)
  {
    for (String key : hash.keySet())
    {
      Element e = writeValue(doc, parent, hash.getObject(key));
      e.setAttribute("n", key);
    }
  }

  private Element writeValue(Document doc, Element parent, Object value)
  {
    Element e;
    if (value instanceof HashStructure)
    {
      e = doc.createElementNS(_namespace, "hash");
      writeHash(doc, e, (HashStructure) value);
    }
    else if (value instanceof ListStructure)
    {
      e = doc.createElementNS(_namespace, "list");
      for (Object item : (ListStructure) value)
      {
        writeValue(doc, e, item);
      }
    }
    else
    {
      e = doc.createElementNS(_namespace, "value");
      e.setAttribute("v", value instanceof URL ? ((URL) value).toExternalForm() : String.valueOf(value));
    }
    parent.appendChild(e);
    return e;
  }

  private static void readHash(Element parent, HashStructure hash)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element && ((Element) n).hasAttribute("n"))
      {
        hash.putObject(((Element) n).getAttribute("n"), readValue((Element) n));
      }
    }
  }

  private static Object readValue(Element e)
  {
    String kind = e.getLocalName() != null ? e.getLocalName() : e.getTagName();
    if ("hash".equals(kind))
    {
      HashStructure h = HashStructure.newInstance();
      readHash(e, h);
      return h;
    }
    if ("list".equals(kind))
    {
      ListStructure l = ListStructure.newInstance();
      for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
      {
        if (n instanceof Element)
        {
          l.add(readValue((Element) n));
        }
      }
      return l;
    }
    return e.getAttribute("v");
  }
}
