package oracle.dbtools.xml.navigator;

import java.util.List;

/**
 * An element that declares navigator folders: an object type or a category.
 */
public interface FolderOwner
{
  boolean isTreeOnly();

  boolean isRequiresParent();

  boolean isIncludeSynonyms();

  /**
   * @return the licences the folders need (child elements "requiredLicense")
   */
  List<String> getRequiredLicences();

  /**
   * @return the sort weight, or Double.NEGATIVE_INFINITY when none is given
   */
  double getWeight();

  List<FolderElement> getFolders();
}
