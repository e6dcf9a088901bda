package oracle.dbtools.xml.navigator;

import oracle.dbtools.raptor.query.ObjectQueries;

import org.w3c.dom.Element;

/**
 * A "childType" element: one kind of child of an object (id, e.g. COLUMN), its list queries and
 * how its folder shows.
 */
public class ChildTypeElement extends ItemDescriptor
{
  ChildTypeElement(Element element)
  {
    super(element);
  }

  public String getName()
  {
    return attr("id");
  }

  public String getNodeType()
  {
    return attr("nodeType");
  }

  public String getProviderImplementationClass()
  {
    return attr("providerClass");
  }

  public boolean isShowFolder()
  {
    return flag("showFolder");
  }

  public ObjectQueries getQueries()
  {
    return queries();
  }

  public LabelElement getFolderLabel()
  {
    Element label = child(getElement(), "folderLabel");
    return label != null ? new LabelElement(label) : null;
  }

  public IconElement getFolderIcon()
  {
    Element icon = child(getElement(), "folderIcon");
    return icon != null ? new IconElement(icon) : null;
  }
}
