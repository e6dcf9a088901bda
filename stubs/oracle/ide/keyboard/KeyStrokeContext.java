// Stand-in for the IDE host API (not rebuilt here): the accelerators of one definition file, by command name.
// File format: <accelerators><accelerator action="command.name" keys="ctrl ENTER"/>…</accelerators>
// (keys: KeyStroke.getKeyStroke strings, a sequence separated by commas).
package oracle.ide.keyboard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.KeyStroke;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class KeyStrokeContext
{
  private final String _name;
  private final Map<String, List<KeyStrokes>> _byAction = new LinkedHashMap<String, List<KeyStrokes>>();

  KeyStrokeContext(String name, ClassLoader loader)
  {
    _name = name;
    try (InputStream in = loader.getResourceAsStream(name))
    {
      if (in == null)
      {
        return;
      }
      NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("accelerator");
      for (int i = 0; i < list.getLength(); i++)
      {
        Element e = (Element) list.item(i);
        List<KeyStroke> strokes = new ArrayList<KeyStroke>();
        for (String k : e.getAttribute("keys").split(","))
        {
          KeyStroke ks = KeyStroke.getKeyStroke(k.trim());
          if (ks != null)
          {
            strokes.add(ks);
          }
        }
        if (!strokes.isEmpty())
        {
          _byAction.computeIfAbsent(e.getAttribute("action"), a -> new ArrayList<KeyStrokes>()).add(new KeyStrokes(strokes));
        }
      }
    }
    catch (IOException | javax.xml.parsers.ParserConfigurationException | org.xml.sax.SAXException e)
    {
      Logger.getLogger(KeyStrokeContext.class.getName()).log(Level.WARNING, "cannot read accelerators " + name, e);
    }
  }

  public String getName()
  {
    return _name;
  }

  /** The key strokes of the command name (empty when none). */
  public List<KeyStrokes> getKeyStrokesFor(String actionName)
  {
    return _byAction.getOrDefault(actionName, Collections.<KeyStrokes>emptyList());
  }
}
