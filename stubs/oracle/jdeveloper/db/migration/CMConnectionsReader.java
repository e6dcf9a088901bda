// Stand-in for the IDE host API (not rebuilt here): reads connections of the older plain formats: a .properties file
// (one connection), or XML whose root holds one element per connection with one child element per property.
package oracle.jdeveloper.db.migration;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CMConnectionsReader
{
  private final String _path;

  /** path: the file; the flag (the reader's legacy mode) makes no difference here. */
  public CMConnectionsReader(String path, boolean legacy)
  {
    _path = path;
  }

  /** The connections of the file; an unreadable file holds none. */
  public List<Properties> read()
  {
    List<Properties> conns = new ArrayList<>();
    try (InputStream in = new FileInputStream(_path))
    {
      if (_path.toLowerCase().endsWith(".properties"))
      {
        Properties p = new Properties();
        p.load(in);
        conns.add(p);
        return conns;
      }
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
      for (Node c = root.getFirstChild(); c != null; c = c.getNextSibling())
      {
        if (c instanceof Element)
        {
          Properties p = new Properties();
          for (Node v = c.getFirstChild(); v != null; v = v.getNextSibling())
          {
            if (v instanceof Element)
            {
              p.setProperty(((Element) v).getTagName(), v.getTextContent().trim());
            }
          }
          conns.add(p);
        }
      }
    }
    catch (IOException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e)
    {
      Logger.getLogger(CMConnectionsReader.class.getName()).log(Level.WARNING, _path + ": " + e.getMessage(), e);
    }
    return conns;
  }
}
