package oracle.dbtools.raptor.mimeeditor;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the default external editors from "appcommands.xml" beside this class: one "app" element
 * per file extension, with its MIME type and the command that edits such a file (empty for the
 * desktop's own application).
 */
public class AppCommandXmlParser
{
  private static final String RESOURCE = "appcommands.xml";

  private final Map<String, List<String>> m_commands = new LinkedHashMap<String, List<String>>();

  public void parseAppCommandXML()
  {
    m_commands.clear();
    try (InputStream in = AppCommandXmlParser.class.getResourceAsStream(RESOURCE))
    {
      if (in == null)
      {
        return;
      }
      NodeList apps = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("app");
      for (int i = 0; i < apps.getLength(); i++)
      {
        Element app = (Element) apps.item(i);
        List<String> entry = new ArrayList<String>();
        entry.add(app.getAttribute("mimetype"));
        entry.add(app.getAttribute("command"));
        m_commands.put(app.getAttribute("extension"), entry);
      }
    }
    catch (Exception e)
    {
      Logger.getLogger(AppCommandXmlParser.class.getName()).log(Level.WARNING, e.getMessage(), e);
    }
  }

  /**
   * @return per file extension, its MIME type and its editor command
   */
  public Map<String, List<String>> getMimeTypeExtensionCommands()
  {
    return m_commands;
  }
}
