package oracle.dbtools.xml.navigator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The folder-owner attributes that object types and categories share: treeOnly, requiresParent,
 * includeSynonyms, weight, "requiredLicense" and "folder" children.
 */
abstract class AbstractFolderOwner extends ItemDescriptor implements FolderOwner
{
  AbstractFolderOwner(Element element)
  {
    super(element);
  }

  public String getType()
  {
    return attr("id");
  }

  /**
   * @return the connection type (e.g. Oracle) the element belongs to
   */
  public String getDatabaseType()
  {
    return attr("connType");
  }

  /**
   * @return the category the element is listed under, or null at top level
   */
  public String getCategory()
  {
    return attr("category");
  }

  public boolean isTreeOnly()
  {
    return flag("treeOnly");
  }

  public boolean isRequiresParent()
  {
    return flag("requiresParent");
  }

  public boolean isIncludeSynonyms()
  {
    return flag("includeSynonyms");
  }

  public List<String> getRequiredLicences()
  {
    return texts("requiredLicense");
  }

  public double getWeight()
  {
    return number("weight", Double.NEGATIVE_INFINITY);
  }

  public List<FolderElement> getFolders()
  {
    List<FolderElement> out = new ArrayList<FolderElement>();
    for (Element e : children(getElement(), "folder"))
    {
      out.add(new FolderElement(e));
    }
    return out;
  }
}
