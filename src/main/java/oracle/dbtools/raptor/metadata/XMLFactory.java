/*
 * Turns DOM elements into display models and object actions. createDisplayModel reads the known
 * attributes and keeps every other attribute as an extension attribute. It then walks the child
 * elements, recursing for nested displays and calling createObjectAction for each item, which
 * builds its prompts through createObjectActionPrompt. The subclass's new... hook runs first and
 * its init...Post hook runs last, after all base fields are set. Names, descriptions, tooltips,
 * titles, confirmation texts and labels go through the optional XLIFF helper; SQL, scripts, help
 * and defaults are kept as written.
 */
package oracle.dbtools.raptor.metadata;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ide.util.MetaResource;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.utils.XLIFFHelper;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Builds displays and object actions from their XML. A "display" element has the attributes id,
 * type, style, enable and icon (any other attribute is kept as an extension attribute) and the
 * children name, description, tooltip, drillclass, CustomValues, query, display (child displays)
 * and item (actions). An "item" element is read in the form ObjectAction.toXML writes. The
 * subclass creates the objects and reads what it adds.
 *
 * @param <M> the display type
 * @param <A> the action type
 * @param <P> the prompt type
 */
public abstract class XMLFactory<M extends AbstractDisplayModel<M, A>, A extends AbstractObjectAction<P>, P extends AbstractObjectActionPrompt>
{
  /**
   * Only attributes missing from this list reach the extension map; for example objectType="TABLE"
   * lands there, which is where getObjectType looks for it.
   */
  private static final String[] DISPLAY_ATTRIBUTES = { "id", "type", "style", "enable", "icon" };

  protected abstract M newDisplayModel(Node node, ClassLoader cl, XLIFFHelper xlf);

  /**
   * Reads what the subclass's displays add to the XML.
   */
  protected abstract void initDisplayModelPost(Node node, ClassLoader cl, XLIFFHelper xlf, M model);

  protected abstract A newObjectAction(Node node, ClassLoader cl, XLIFFHelper xlf);

  /**
   * Reads what the subclass's actions add to the XML.
   */
  protected abstract void initObjectActionPost(Node node, ClassLoader cl, XLIFFHelper xlf, A action);

  protected abstract P newObjectActionPrompt(Node node, ClassLoader cl, XLIFFHelper xlf);

  /**
   * @param xlf translates the texts, or null to keep them as written
   */
  public M createDisplayModel(Node node, ClassLoader cl, XLIFFHelper xlf)
  {
    // The subclass creates the object before anything is read, so every setter below may overwrite
    // what its constructor set.
    M model = newDisplayModel(node, cl, xlf);
    model.setCl(cl);
    String id = attr(node, "id");
    if (id != null)
    {
      model.setID(id);
    }
    String type = attr(node, "type");
    if (type != null)
    {
      model.setType(type);
    }
    String style = attr(node, "style");
    if (style != null)
    {
      model.setStyle(style);
    }
    // Only an explicit "false", in any case, disables the display; a missing attribute gives null
    // here, which is not equal, so the display is enabled.
    model.setEnable(!"false".equalsIgnoreCase(attr(node, "enable")));
    model.setIconName(attr(node, "icon"));
    Map<String, String> ext = new LinkedHashMap<String, String>();
    NamedNodeMap attrs = node.getAttributes();
    // getAttributes is null for a node that is not an element, and the guard makes the loop skip
    // it.
    for (int i = 0; attrs != null && i < attrs.getLength(); i++)
    {
      Node a = attrs.item(i);
      if (!isDisplayAttribute(a.getNodeName()))
      {
        ext.put(a.getNodeName(), a.getNodeValue());
      }
    }
    // The map is stored only when non-empty, so a display without extra attributes keeps null,
    // which getObjectType and isNoRefresh both allow for.
    if (!ext.isEmpty())
    {
      model.setExtAttributes(ext);
    }

    for (Element child : children(node))
    {
      String name = child.getNodeName();
      if (name.equals("name"))
      {
        model.setName(translate(text(child), xlf));
      }
      else if (name.equals("description"))
      {
        model.setDescription(translate(text(child), xlf));
      }
      else if (name.equals("tooltip"))
      {
        model.setToolTip(translate(text(child), xlf));
      }
      else if (name.equals("drillclass"))
      {
        // Empty text is turned into null, so an empty element counts as no drill class.
        model.setDrillClass(text(child).length() > 0 ? text(child) : null);
      }
      else if (name.equals("CustomValues"))
      {
        // Each child element's name maps to its trimmed text; a repeated name keeps the last
        // value, and a second CustomValues element replaces the whole map.
        Map<String, String> values = new LinkedHashMap<String, String>();
        for (Element value : children(child))
        {
          values.put(value.getNodeName(), text(value));
        }
        model.setExtValues(values);
      }
      else if (name.equals("display"))
      {
        // addChild links the child back to this model, which is how getPath builds "parent/child"
        // names.
        model.addChild(createDisplayModel(child, cl, xlf));
      }
      else if (name.equals("item"))
      {
        model.addAction(createObjectAction(child, cl, xlf));
      }
    }
    model.setQueries(Query.getQueries(node));
    // Runs after queries, children and actions are set, so the subclass sees the complete model.
    initDisplayModelPost(node, cl, xlf, model);
    return model;
  }

  public A createObjectAction(Node node, ClassLoader cl, XLIFFHelper xlf)
  {
    A action = newObjectAction(node, cl, xlf);
    action.setType(attr(node, "type"));
    action.setConnType(attr(node, "connType"));
    action.setCommandName(attr(node, "commandName"));
    action.setReload(Boolean.parseBoolean(attr(node, "reload")));
    action.setReloadParent(Boolean.parseBoolean(attr(node, "reloadparent")));
    action.setRemoveFromParent(Boolean.parseBoolean(attr(node, "removeFromParent")));
    action.setSqlDevOnly(Boolean.parseBoolean(attr(node, "sqldevonly")));
    action.setToolbar(Boolean.parseBoolean(attr(node, "toolbar")));
    // Same rule as enable: only an explicit "false" turns the requirement off.
    action.setConnectionRequired(!"false".equalsIgnoreCase(attr(node, "connectionRequired")));
    action.setClassArgs(attr(node, "classArgs"));
    action.setMinVersion(version(attr(node, "minversion")));
    action.setMaxVersion(version(attr(node, "maxversion")));
    String features = attr(node, "requiredFeatures");
    // Commas with any surrounding whitespace separate features, so "A , B" gives ["A", "B"].
    action.setReqFeatures(features != null ? features.split("\\s*,\\s*") : null);
    String weight = attr(node, "weight");
    if (weight != null)
    {
      // A weight that is not a number throws NumberFormatException out of this method; when the
      // attribute is absent, the weight stays at its default of 0.
      action.setWeight(Float.parseFloat(weight));
    }
    String section = attr(node, "section");
    if (section != null)
    {
      action.setSection(Float.parseFloat(section));
    }
    String selection = attr(node, "selectionMode");
    if (selection != null)
    {
      action.setSelectionMode(selectionMode(selection));
    }
    String icon = attr(node, "icon");
    if (icon != null)
    {
      // The icon path is resolved against the class loader of the declaring extension.
      action.setIconRef(new MetaResource(cl, icon));
    }

    // Prompts are collected in document order and stored once after the loop, replacing any list
    // the subclass set.
    List<P> prompts = new ArrayList<P>();
    for (Element child : children(node))
    {
      String name = child.getNodeName();
      if (name.equals("title"))
      {
        action.setTitle(translate(text(child), xlf));
      }
      else if (name.equals("prompt"))
      {
        prompts.add(createObjectActionPrompt(child, cl, xlf));
      }
      else if (name.equals("sql"))
      {
        action.setSql(text(child));
        action.setSqlType(attr(child, "type"));
      }
      else if (name.equals("script"))
      {
        action.setScript(text(child));
        action.setScriptLanguage(attr(child, "language"));
      }
      else if (name.equals("help"))
      {
        action.setHelp(text(child));
      }
      else if (name.equals("confirmation"))
      {
        // Only title, prompt and sql children of the confirmation are read; others are ignored.
        for (Element c : children(child))
        {
          if (c.getNodeName().equals("title"))
          {
            action.setConfirmTitle(translate(text(c), xlf));
          }
          else if (c.getNodeName().equals("prompt"))
          {
            action.setConfirm(translate(text(c), xlf));
          }
          else if (c.getNodeName().equals("sql"))
          {
            action.setConfirmSql(text(c));
          }
        }
      }
    }
    action.setPrompts(prompts);
    initObjectActionPost(node, cl, xlf, action);
    return action;
  }

  private P createObjectActionPrompt(Element node, ClassLoader cl, XLIFFHelper xlf)
  {
    P prompt = newObjectActionPrompt(node, cl, xlf);
    String type = attr(node, "type");
    // A missing type becomes "" rather than null, and default and value start as "", so
    // getDefaults gives "" for a prompt without a default element.
    prompt.setType(type != null ? type : "");
    prompt.setDefault("");
    prompt.setValue("");
    // The raw text is passed on; a missing attribute parses as false.
    prompt.setRequired(attr(node, "required"));
    prompt.setReadOnly(Boolean.parseBoolean(attr(node, "readonly")));
    prompt.setValidator(attr(node, "validator"));
    prompt.setReload(attr(node, "reload"));
    prompt.setDataType(attr(node, "datatype"));
    prompt.setTypeAttribute(attr(node, "type_attrib"));
    for (Element child : children(node))
    {
      String name = child.getNodeName();
      if (name.equals("label"))
      {
        prompt.setPrompt(translate(text(child), xlf));
      }
      else if (name.equals("default"))
      {
        prompt.setDefault(text(child));
      }
      else if (name.equals("value"))
      {
        prompt.setValue(text(child));
      }
    }
    return prompt;
  }

  private static int selectionMode(String value)
  {
    // "multi" gives 2, "both" gives 3 (1 | 2) and "single" gives 1, all in any case; other text is
    // parsed as a number, so " 3 " gives 3 and "many" throws NumberFormatException.
    if (value.equalsIgnoreCase("multi"))
    {
      return AbstractObjectAction.MULTI_SELECTION;
    }
    if (value.equalsIgnoreCase("both"))
    {
      return AbstractObjectAction.SINGLE_SELECTION | AbstractObjectAction.MULTI_SELECTION;
    }
    if (value.equalsIgnoreCase("single"))
    {
      return AbstractObjectAction.SINGLE_SELECTION;
    }
    return Integer.parseInt(value.trim());
  }

  private static boolean isDisplayAttribute(String name)
  {
    for (String known : DISPLAY_ATTRIBUTES)
    {
      if (known.equals(name))
      {
        return true;
      }
    }
    return false;
  }

  private static Version version(String value)
  {
    // A missing attribute leaves the bound open, which matches the null checks on version bounds.
    return value != null ? new Version(value) : null;
  }

  private static String translate(String text, XLIFFHelper xlf)
  {
    // Without a helper, or for null text, the text is returned unchanged.
    return xlf != null && text != null ? xlf.getTranslation(text) : text;
  }

  private static String attr(Node node, String name)
  {
    // The check for the attribute keeps absent apart from empty, because the DOM getAttribute
    // returns "" for a missing attribute.
    if (!(node instanceof Element) || !((Element) node).hasAttribute(name))
    {
      return null;
    }
    return ((Element) node).getAttribute(name);
  }

  private static String text(Node node)
  {
    String text = node.getTextContent();
    // Text is trimmed, so values are read without surrounding whitespace or line breaks.
    return text != null ? text.trim() : "";
  }

  private static List<Element> children(Node node)
  {
    List<Element> list = new ArrayList<Element>();
    // Only direct child elements are kept, in document order; text, comment and other nodes are
    // skipped.
    for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE)
      {
        list.add((Element) n);
      }
    }
    return list;
  }
}
