// Stand-in for the IDE host API (not rebuilt here): a manifest hook whose elements are read as HashStructures:
// attributes and child elements become keys; a name that repeats becomes a list; text-only elements become strings
// (the text of an element with attributes is kept under "#text").
package oracle.ide.extension;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ide.extension.ExtensionHook;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import oracle.javatools.data.HashStructure;
import oracle.javatools.data.ListStructure;

public class HashStructureHook extends ExtensionHook
{
  private final HashStructure _combined = HashStructure.newInstance();
  private final List<HashStructureHookListener> _listeners = new CopyOnWriteArrayList<HashStructureHookListener>();

  /** Everything the hook's elements declared. */
  public HashStructure getHashStructure()
  {
    return _combined;
  }

  /** The listener hears of the content so far at once, then of each element added. */
  public void addHashStructureHookListener(HashStructureHookListener listener)
  {
    _listeners.add(listener);
    listener.listenerAttached(new HashStructureHookEvent(this, _combined, null));
  }

  /** The launcher adds each manifest element of this hook (its child elements are the content). */
  public void addElement(Element element)
  {
    HashStructure added = HashStructure.newInstance();
    addChildren(element, added);
    synchronized (this)
    {
      for (String key : added.keySet())
      {
        merge(_combined, key, added.getObject(key));
      }
    }
    for (HashStructureHookListener l : _listeners)
    {
      l.elementVisited(new HashStructureHookEvent(this, _combined, added));
    }
  }

  private static HashStructure toHashStructure(Element element)
  {
    HashStructure hash = HashStructure.newInstance();
    NamedNodeMap attrs = element.getAttributes();
    for (int i = 0; i < attrs.getLength(); i++)
    {
      Attr a = (Attr) attrs.item(i);
      if (!a.getName().startsWith("xmlns"))
      {
        hash.putString(a.getLocalName() != null ? a.getLocalName() : a.getName(), a.getValue());
      }
    }
    addChildren(element, hash);
    if (element.getElementsByTagName("*").getLength() == 0 && !element.getTextContent().trim().isEmpty())
    {
      // An element with attributes and text keeps the text under "#text".
      hash.putString("#text", element.getTextContent().trim());
    }
    return hash;
  }

  private static void addChildren(Element element, HashStructure hash)
  {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element)
      {
        Element child = (Element) n;
        String name = child.getLocalName() != null ? child.getLocalName() : child.getTagName();
        merge(hash, name, isText(child) ? child.getTextContent().trim() : toHashStructure(child));
      }
    }
  }

  private static boolean isText(Element e)
  {
    if (e.getAttributes().getLength() > 0)
    {
      return false;
    }
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n instanceof Element)
      {
        return false;
      }
    }
    return true;
  }

  /** A second value under a key turns the key into a list. */
  private static void merge(HashStructure hash, String key, Object value)
  {
    Object old = hash.getObject(key);
    if (old == null)
    {
      if (value instanceof ListStructure)
      {
        ListStructure copy = ListStructure.newInstance();
        copy.addAll((ListStructure) value);
        value = copy;
      }
      hash.putObject(key, value);
      return;
    }
    ListStructure list;
    if (old instanceof ListStructure)
    {
      list = (ListStructure) old;
    }
    else
    {
      list = ListStructure.newInstance();
      hash.remove(key);
      list.add(old);
      hash.putListStructure(key, list);
    }
    if (value instanceof ListStructure)
    {
      list.addAll((ListStructure) value);
    }
    else
    {
      list.add(value);
    }
  }
}
