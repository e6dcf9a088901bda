package oracle.dbtools.xml.navigator;

import java.util.List;

import oracle.dbtools.common.utils.Version;

import org.w3c.dom.Element;

/**
 * A "categoryType" element: a folder that groups object types, shown only for the database
 * versions, objects and features it requires.
 */
public class CategoryElement extends AbstractFolderOwner
{
  CategoryElement(Element element)
  {
    super(element);
  }

  public Version getMinimumVersion()
  {
    return version("minversion");
  }

  public Version getMaximumVersion()
  {
    return version("maxversion");
  }

  public List<String> getRequiredObjects()
  {
    return texts("requiredObject");
  }

  public List<String> getRequiredFeatures()
  {
    return texts("requiredFeature");
  }

  public boolean isIgnoreComparator()
  {
    return flag("ignoreComparator");
  }
}
