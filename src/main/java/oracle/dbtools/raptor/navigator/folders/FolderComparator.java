/*
 * Orders navigator nodes so that folders come before other kinds of node, and nodes of the same
 * class are sorted by short label with the default-locale Collator.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.text.Collator;
import java.util.Comparator;

import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.model.Element;

public class FolderComparator implements Comparator<NavigatorTreeNode>
{
  private static Comparator<Object> DEFAULT = Collator.getInstance();

  @Override
  public int compare(NavigatorTreeNode node1, NavigatorTreeNode node2)
  {
    Element element1 = node1.getElement();
    Element element2 = node2.getElement();
    // Same class compares labels. With a folder and a connection, the folder sorts first whatever
    // the labels are, and two different non-folder classes fall back to their labels.
    return element1.getClass() == element2.getClass() ? compareNames(element1, element2) : compareDifferentTypes(element1, element2);
  }

  private static int compareNames(Element element1, Element element2)
  {
    return DEFAULT.compare(element1.getShortLabel(), element2.getShortLabel());
  }

  private static int compareDifferentTypes(Element element1, Element element2)
  {
    int result = 0;
    if ((element1 instanceof DatabasesFolder))
    {
      result = -1;
    }
    else if ((element2 instanceof DatabasesFolder))
    {
      result = 1;
    }
    else
    {
      result = compareNames(element1, element2);
    }
    return result;
  }

  @Override
  public boolean equals(Object o)
  {
    // Any two FolderComparator instances count as equal.
    return (o != null) && (o.getClass() == getClass());
  }
}
