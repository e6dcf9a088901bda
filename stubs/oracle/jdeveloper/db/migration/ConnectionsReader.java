// Stand-in for the IDE host API (not rebuilt here): reads a connections file in the naming References XML form
// (References/Reference@name, RefAddresses/StringRefAddr|BinaryRefAddr@addrType, Contents); binary (secret) values
// are decrypted by the given worker.
package oracle.jdeveloper.db.migration;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.naming.BinaryRefAddr;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import oracle.dbtools.connections.ConnectionReferenceable;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.security.ReferenceWorker;
import oracle.dbtools.util.Pair;
import oracle.jdeveloper.db.ConnectionException;

public final class ConnectionsReader
{
  private final List<Pair<String, ConnectionReferenceable>> _connections;

  private ConnectionsReader(List<Pair<String, ConnectionReferenceable>> connections)
  {
    _connections = connections;
  }

  public static ConnectionsReader readConnections(URL url, ReferenceWorker worker) throws ConnectionException
  {
    List<Pair<String, ConnectionReferenceable>> conns = new ArrayList<>();
    try (InputStream in = url.openStream())
    {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      NodeList refs = root.getElementsByTagName("Reference");
      for (int i = 0; i < refs.getLength(); i++)
      {
        Element ref = (Element) refs.item(i);
        String name = ref.getAttribute("name");
        DatabaseProvider.Builder builder = DatabaseProvider.builder(name);
        for (Node a = firstChild(ref, "RefAddresses"); a != null; a = a.getNextSibling())
        {
          if (!(a instanceof Element))
          {
            continue;
          }
          Element addr = (Element) a;
          String type = addr.getAttribute("addrType");
          String contents = text(addr, "Contents");
          if ("BinaryRefAddr".equals(addr.getTagName()))
          {
            char[] plain = worker.decrypt(new BinaryRefAddr(type, Base64.getDecoder().decode(contents)), name);
            if (plain != null)
            {
              builder.property(type, new String(plain));
            }
          }
          else
          {
            builder.property(type, contents);
          }
        }
        conns.add(new Pair<String, ConnectionReferenceable>(name, builder.build()));
      }
    }
    catch (Exception e)
    {
      throw new ConnectionException(url + ": " + e.getMessage(), e);
    }
    return new ConnectionsReader(conns);
  }

  private static Node firstChild(Element e, String tag)
  {
    NodeList l = e.getElementsByTagName(tag);
    return l.getLength() > 0 ? l.item(0).getFirstChild() : null;
  }

  private static String text(Element e, String tag)
  {
    NodeList l = e.getElementsByTagName(tag);
    return l.getLength() > 0 ? l.item(0).getTextContent() : "";
  }

  /** The connections of a kind; every connection read here is a JDBC ("jdbc") one. */
  public Collection<Pair<String, ConnectionReferenceable>> getConnections(String type)
  {
    return "jdbc".equals(type) ? _connections : Collections.<Pair<String, ConnectionReferenceable>>emptyList();
  }
}
