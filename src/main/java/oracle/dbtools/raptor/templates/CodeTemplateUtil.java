package oracle.dbtools.raptor.templates;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.Resource;
import oracle.ide.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The user's code templates (id and text), kept in CodeTemplate.xml in the settings folder. A
 * template's text may hold variables ("#date#", see {@link TemplateVariableHandler}).
 */
public final class CodeTemplateUtil
{
  /** The variables of a template's text. */
  public static final Pattern _tmpVariablePattern = Pattern.compile("#[A-Za-z_][A-Za-z0-9_]*#");

  private static final String FILE = "CodeTemplate.xml";

  private static Map<String, String> s_model;

  private CodeTemplateUtil()
  {
  }

  private static File file()
  {
    return new File(Resource.RAPTOR_USER, FILE);
  }

  /**
   * @return the templates as the file holds them (empty when there is no file)
   */
  public static Map<String, String> loadFiles()
  {
    Map<String, String> templates = new LinkedHashMap<String, String>();
    File f = file();
    if (!f.isFile())
    {
      return templates;
    }
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
      NodeList nl = doc.getDocumentElement().getChildNodes();
      for (int i = 0; i < nl.getLength(); i++)
      {
        Node n = nl.item(i);
        if (n.getNodeType() == Node.ELEMENT_NODE && "template".equals(n.getNodeName()))
        {
          templates.put(XMLHelper.getAttributeNode(n, "id"), XMLHelper.getText(n));
        }
      }
    }
    catch (Exception e)
    {
      Logger.warn(CodeTemplateUtil.class, "Cannot read " + f, e);
    }
    return templates;
  }

  /**
   * @return the templates in use (read once)
   */
  public static synchronized Map<String, String> getModel()
  {
    if (s_model == null)
    {
      s_model = loadFiles();
    }
    return Collections.unmodifiableMap(s_model);
  }

  /**
   * Keeps the templates of the table (id in the first column, text in the second).
   */
  public static synchronized void save(DefaultTableModel model)
  {
    Map<String, String> templates = new LinkedHashMap<String, String>();
    for (int r = 0; r < model.getRowCount(); r++)
    {
      Object id = model.getValueAt(r, 0);
      Object text = model.getValueAt(r, 1);
      if (id != null && id.toString().trim().length() > 0)
      {
        templates.put(id.toString().trim(), text != null ? text.toString() : "");
      }
    }
    try (Writer w = new OutputStreamWriter(new FileOutputStream(file()), StandardCharsets.UTF_8))
    {
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<templates>\n");
      for (Map.Entry<String, String> e : templates.entrySet())
      {
        w.write("  <template id=\"" + e.getKey().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")
            + "\"><![CDATA[" + e.getValue().replace("]]>", "]]]]><![CDATA[>") + "]]></template>\n");
      }
      w.write("</templates>\n");
    }
    catch (IOException e)
    {
      Logger.warn(CodeTemplateUtil.class, "Cannot write " + file(), e);
    }
    s_model = templates;
  }

  /**
   * @return the value of a template variable ("#date#"), or the variable itself when it is not
   *         known
   */
  public static String computeVariable(Context context, String variable)
  {
    TemplateVariableHandler h = TemplateVariableHandler.getHandler(variable);
    return h != null ? h.getValue(context) : variable;
  }
}
