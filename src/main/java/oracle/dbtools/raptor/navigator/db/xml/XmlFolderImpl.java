/*
 * Describes one navigator folder declared in XML, holding the settings read from its folder
 * element and resolving the label, icon and weight when they are first requested. The owning
 * XmlFolderOwner supplies the fallback label, the base weight, the synonym flag and the licence
 * set, so the owner must be able to answer getRequiredLicenses when the constructor runs. Resource
 * labels and keyed icons are looked up through the navigator descriptor. Each lazy result is
 * cached in its field once it is non-null.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import java.util.Collections;
import java.util.Set;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.xml.navigator.FolderElement;
import oracle.dbtools.xml.navigator.IconElement;
import oracle.dbtools.xml.navigator.LabelElement;
import oracle.ide.model.Element;

public class XmlFolderImpl implements DatabaseFolder
{
  private XmlFolderOwner        m_type;
  private String                m_labelKey;
  private String                m_label;
  private String                m_iconKey;
  private String                m_iconPath;
  private Icon                  m_icon;
  private ObjectQueries         m_queries;
  private boolean               m_currentSchemaOnly;
  private boolean               m_singleClickOpen;
  private NavigatorDescriptor   m_desc;
  private String                m_override;
  /**
   * Negative infinity marks the weight as not yet computed; getWeight replaces it on its first
   * call.
   */
  private double                m_weight        = Double.NEGATIVE_INFINITY;
  private double                m_relWeight;
  private Set<String>           m_requiredLicenses;
  private boolean               m_ignoreComparator;
  
  public XmlFolderImpl(XmlFolderOwner type, NavigatorDescriptor desc, FolderElement element)
  {
    m_type = type;
    m_desc = desc;
    LabelElement label = element.getLabel();
    if (label != null)
    {
      m_labelKey = label.getKey();
    }
    IconElement icon = element.getIcon();
    if (icon != null)
    {
      m_iconKey = icon.getKey();
      // An icon key takes precedence over a path: the path is kept only when no key is given, so
      // getIcon never sees both.
      if (m_iconKey == null) {
        m_iconPath = icon.getPath();
      }
    }
    m_queries = element.getQueries();
    m_currentSchemaOnly = element.isCurrentSchemaOnly();
    m_singleClickOpen = element.isSingleClickOpen();
    m_relWeight = element.getRelativeWeight();

    m_override = element.getSchemaOverride();
    m_ignoreComparator = element.isIgnoreComparator();
    m_requiredLicenses = type.getRequiredLicenses();
  }

  public String getLabel()
  {
    if (m_label == null)
    {
      // Without a descriptor or a label key, the label falls back to the owner's type string. A
      // null resource result is not cached, so it is looked up again on the next call.
      if ((m_desc != null) && (m_labelKey != null)) {
        m_label = m_desc.getResource(m_labelKey);
      }
      else {
        m_label = m_type.getType();
      }
    }
    return m_label;
  }

  public Icon getIcon()
  {
    if (m_icon == null)
    {
      if (m_iconKey != null) {
        m_icon = XmlNavigatorUtils.getIcon(m_iconKey, m_desc);
      }
      else if (m_iconPath != null) {
        m_icon = XmlNavigatorUtils.getIcon(m_iconPath);
      }
    }
    return m_icon;
  }

  public String getType()
  {
    return m_type.getType();
  }

  public ObjectQueries getQueries()
  {
    return m_queries;
  }

  public double getWeight()
  {
    // Computed once as the owner's weight plus this folder's relative weight. For example, an
    // owner weight of 100 and a relative weight of 5 give 105.
    if (m_weight == Double.NEGATIVE_INFINITY) {
      m_weight = (m_type.getWeight() + m_relWeight);
    }
    return m_weight;
  }

  public String getSchemaOverride()
  {
    return m_override;
  }

  public boolean isCurrentSchemaOnly()
  {
    return m_currentSchemaOnly;
  }

  public boolean isSingleClickOpen()
  {
    return m_singleClickOpen;
  }

  public Class<? extends Element> getImplementationClass()
  {
    return null;
  }
  
  @SuppressWarnings("unqualified-field-access")
  boolean isSupportsSynonyms()
  {
    return this.m_type.isIncludesSynonyms();
  }

  public boolean ignoreDefaultComparator()
  {
    return m_ignoreComparator;
  }

  public Set<String> getRequiredLicenses()
  {
    // Wraps the owner's licence set read-only; canLoadChildren only iterates it.
    return Collections.unmodifiableSet(m_requiredLicenses);
  }
}
