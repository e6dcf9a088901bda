/*
 * Represents a navigator folder for one object type, taking its connection name and type from its
 * URL and everything else from an attached DBFolderInstance. The label, icon, tooltip and most
 * properties are delegated to that instance, while TYPE and ConnectionName are answered from the
 * URL. The tooltip spells out any active filter conditions.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.db.model.DBContainerInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseContainer;
import oracle.dbtools.raptor.navigator.db.xml.AbstractFilterableItemInstance;
import oracle.dbtools.raptor.navigator.db.xml.FilterArguments;
import oracle.dbtools.raptor.navigator.db.xml.QueryAttributeInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultContainer;

/**
 * Folder for holding database objects of a particular type.
 */
public class ObjectFolder extends DefaultContainer implements DatabaseFolder, RefreshableFolder,
    ViewableElement
{
  private String m_cName;
  private String m_objType;
  /**
   * Attached through setFolderInstance; getToolTipText, getIcon, getProperty and setProperty
   * dereference it, so it must be set before they are called.
   */
  private DBFolderInstance m_folder;

  public ObjectFolder(URL url)
  {
    setURL(url);
  }

  public void setFolderInstance(DBFolderInstance folder)
  {
    m_folder = folder;
  }

  /**
   * Get the label for the Navigator folder child
   * 
   * @return String label for the object
   */
  public String getShortLabel()
  {
    // The label is empty when no instance or descriptor is attached.
    return (m_folder != null && m_folder.getDescriptor() != null) ? ((DatabaseContainer)m_folder
        .getDescriptor()).getLabel() : "";
  }

  public static String getShortLabel(DBContainerInstance folderInstance)
  {
    String ret = ((DatabaseContainer)folderInstance.getDescriptor()).getLabel();
    // A filtered folder gets its label wrapped by the FILTER_FORMAT resource.
    if (folderInstance.isFiltered())
    {
      ret = DatabaseNavigatorResources.format("FILTER_FORMAT", ret);
    }
    return ret;
  }

  public String getToolTipText()
  {
    String label = ((DatabaseContainer)m_folder.getDescriptor()).getLabel();
    StringBuffer ret = new StringBuffer(label);
    // Only filtered instances that expose query arguments get the filter detail; otherwise the
    // tooltip is just the label.
    if (m_folder.isFiltered() && (m_folder instanceof AbstractFilterableItemInstance))
    {
      FilterArguments filterArgs = ((AbstractFilterableItemInstance)m_folder).getQueryArguments();
      if (filterArgs == null)
      {
        // no filter arguments available
        return super.getToolTipText();
      }
      ret.append(" (");
      // Each condition adds "name predicate [v1, v2], ", and the trailing ", " is trimmed after
      // the values and again after the loop. For an attribute NAME with predicate text P and
      // values X and Y, the label Tables becomes "Tables (NAME P [X, Y])".
      for (QueryAttributeInstance attr : filterArgs.getQueryArguments())
      {
        ret.append(attr.getAttribute().getName()).append(" ").append(
            attr.getPredicate().toString()).append(" [");

        String[] values = attr.getValues();
        if (values != null && values.length > 0)
        {
          for (String value : values)
          {
            ret.append(value).append(", ");
          }
          ret.setLength(ret.length() - 2);
        }
        ret.append("], ");
      }
      ret.setLength(ret.length() - 2);
      ret.append(")");
    }
    return ret.toString();
  }

  public Icon getIcon()
  {
    return m_folder.getDescriptor().getIcon();
  }

  public String getConnectionName()
  {
    return m_cName;
  }

  public DBFolderInstance getFolderInstance()
  {
    return m_folder;
  }

  public void setProperty(String key, Object value)
  {
    m_folder.setProperty(key, value);
  }

  public Object getProperty(String key)
  {
    Object ret = null;
    // TYPE and ConnectionName come from the URL; any other key is read from the folder instance.
    if ("TYPE".equals(key))
    {
      ret = m_objType;
    }
    else if ("ConnectionName".equals(key))
    {
      ret = m_cName;
    }
    else
    {
      ret = m_folder.getProperty(key);
    }
    return ret;
  }

  public String getObjectType()
  {
    return m_objType;
  }

  public void setURL(URL url)
  {
    super.setURL(url);
    // The connection name and base type are cached on every URL change, so getProperty can answer
    // them without the instance.
    m_cName = DBURLFormatHelper.getConnectionName(url);
    m_objType = DBURLFormatHelper.getBaseType(url);
  }

  public Object getProviderIdentifier()
  {
    return getConnectionName();
  }

  public String getProviderType()
  {
    return "db";
  }

  public String getStoreName()
  {
    return Connections.getStoreName(getConnectionName());
  }

  public String getSchemaName()
  {
    // SCHEMA is not special-cased in getProperty, so this reads the folder instance's property.
    return (String)getProperty("SCHEMA");
  }

}
