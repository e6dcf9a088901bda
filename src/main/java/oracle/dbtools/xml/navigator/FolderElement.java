/*
 * Wraps one navigator "folder" element and reads its label, list queries, display flags, weight
 * and schema override from the DOM on each getter call.
 */
package oracle.dbtools.xml.navigator;

import oracle.dbtools.raptor.query.ObjectQueries;

import org.w3c.dom.Element;

/**
 * A "folder" element: the label, icon and list queries of one navigator folder.
 */
public class FolderElement extends ItemDescriptor
{
  FolderElement(Element element)
  {
    super(element);
  }

  public LabelElement getLabel()
  {
    Element label = child(getElement(), "label");
    return label != null ? new LabelElement(label) : null;
  }

  public ObjectQueries getQueries()
  {
    return queries();
  }

  public boolean isCurrentSchemaOnly()
  {
    return flag("currentSchemaOnly");
  }

  public boolean isSingleClickOpen()
  {
    return flag("singleClickOpen");
  }

  public double getRelativeWeight()
  {
    // An absent or unparsable relativeWeight reads as 0, whereas an owner's weight defaults to
    // negative infinity.
    return number("relativeWeight", 0d);
  }

  public String getSchemaOverride()
  {
    return attr("schemaOverride");
  }

  public boolean isIgnoreComparator()
  {
    return flag("ignoreComparator");
  }
}
