/*
 * Base for XML navigator elements that own folders. It reads the tree-only, parent, synonym,
 * licence and weight settings from a FolderOwner and builds one XmlFolderImpl per folder element.
 * Subclasses supply the type and the synonym answer that the folders query later.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.xml.navigator.FolderElement;
import oracle.dbtools.xml.navigator.FolderOwner;

abstract class XmlFolderOwner extends XmlBaseElement implements NavigatorXmlElements
{
  protected double           m_weight         = 100.0d;
  protected boolean          m_includesSyns;
  private boolean            m_treeOnly;
  private boolean            m_requiresParent;
  protected NavigatorDescriptor m_desc;
  private List<XmlFolderImpl> m_folders;
  private final Set<String>  m_reqLicenses;

  abstract boolean isIncludesSynonyms();

  public abstract String getType();

  protected XmlFolderOwner(String parentObject, NavigatorDescriptor desc, FolderOwner owner)
  {
    super(parentObject);
    m_desc = desc;
    m_treeOnly = owner.isTreeOnly();
    m_requiresParent = owner.isRequiresParent();
    m_includesSyns = owner.isIncludeSynonyms();
    m_reqLicenses = new HashSet<String>(owner.getRequiredLicences());
    double weight = owner.getWeight();
    // Negative infinity means the XML gave no weight, so the default of 100 stays.
    if (weight != Double.NEGATIVE_INFINITY) {
      m_weight = weight;
    }
    // The licence set is filled before initFolders because each XmlFolderImpl constructor reads it
    // through getRequiredLicenses.
    initFolders(owner);
  }

  public double getWeight()
  {
    return m_weight;
  }

  protected DatabaseFolder[] getFoldersImpl()
  {
    // Returns a new array on each call, in the order the folder elements were declared.
    return m_folders.toArray(new XmlFolderImpl[0]);
  }
  
  protected NavigatorDescriptor getNavigatorDescriptor() {
      return m_desc;
  }

  private void initFolders(FolderOwner owner)
  {
    if (m_folders == null)
    {
      m_folders = new ArrayList<XmlFolderImpl>();
      for (FolderElement element : (List<FolderElement>)(List)owner.getFolders()) {
        m_folders.add(new XmlFolderImpl(this, m_desc, element));
      }
    }
  }

  public boolean isTreeOnly()
  {
    return m_treeOnly;
  }

  public boolean requiresParentObject()
  {
    return m_requiresParent;
  }

  protected Set<String> getRequiredLicenses()
  {
    return Collections.unmodifiableSet(m_reqLicenses);
  }
}
