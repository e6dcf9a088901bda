package oracle.dbtools.xml.navigator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A "node" element: how one object of a type is shown (node, implementation and instance
 * classes) and which child types it lists.
 */
public class NodeElement extends ItemDescriptor
{
  NodeElement(Element element)
  {
    super(element);
  }

  public String getNodeClass()
  {
    return attr("nodeClass");
  }

  public String getImplementationClass()
  {
    return attr("implClass");
  }

  public String getInstanceClass()
  {
    return attr("instanceClass");
  }

  public List<ChildTypeElement> getChildTypes()
  {
    List<ChildTypeElement> out = new ArrayList<ChildTypeElement>();
    for (Element e : children(getElement(), "childType"))
    {
      out.add(new ChildTypeElement(e));
    }
    return out;
  }
}
