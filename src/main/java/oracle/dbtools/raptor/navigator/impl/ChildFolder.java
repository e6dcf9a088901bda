/*
 * Folder listing the child elements of a parent object. It is built from a ChildType that supplies
 * its label, icon and child type, plus a caller's child list and property map. The connection name
 * and schema are parsed from the URL. getProperty answers the connection-name and TYPE keys from
 * fields rather than from the property map.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.model.DefaultFolder;
import oracle.ide.model.Element;

/**
 * Folder for holding members of a parent database object (such as columns, or
 * indices).
 */
public final class ChildFolder
    extends DefaultFolder implements DatabaseFolder
{
  public static final String PARENT_NAME_KEY = "PARENT_NAME";
  public static final String PARENT_TYPE_KEY = "PARENT_TYPE";
  
  private URL               m_url;
  private ChildType         m_impl;
  private String            m_cName; 		// cache connection name
  private String            m_objType;
  /**
   * Holds a copy of the constructor's map plus later setProperty calls; entries stored under
   * ConnectionName or TYPE are never returned by getProperty.
   */
  private Map<String, Object>     m_props           = new HashMap<String, Object>();

  
	public ChildFolder( URL url, ChildType impl, Map<String, Object> props, List<Element> children ) {
		super();
		m_impl = impl;
	    setURL( url );
	    m_objType = impl.getChildType();
	    _children.addAll( children );
	    // putAll copies the entries, so later changes to the caller's map are not seen here, and a
	    // null map throws NullPointerException.
	    m_props.putAll( props );
	  }

  @Override
  public Icon getIcon()
  {
    Icon icon = m_impl.getFolderIcon();
    
    // When the ChildType supplies no folder icon, DefaultFolder's icon is used instead.
    if (icon == null)
    {
      icon = super.getIcon();
    }
    
    return icon;
  }
  @Override
  public String getShortLabel() {
    return m_impl.getFolderLabel();
  }
  
  @Override
  public URL getURL()
  {
    return m_url;
  }
  
  @Override
  public void setURL( URL url )
  {
	   m_cName = DBURLFormatHelper.getConnectionName(url);
      m_url = url;
  }

  @Override
  public String getObjectType()
  {
    return m_objType;
  }

  public String getSchemaName()
  {
    // Parsed from the URL on every call, unlike the connection name, which is cached in setURL.
    return DBURLFormatHelper.getSchema( m_url );
  }

  public Object getProviderIdentifier()
  {
    return m_cName;
  }

  public String getProviderType()
  {
    return DB_PROVIDER_TYPE;
  }
  
  public String getStoreName()
  {
      return Connections.getStoreName( m_cName );
  }  
  
  public void setProperty( String name, Object value )
  {
    m_props.put( name, value );
  }

  public Object getProperty(String name) {
    Object result = null;

    if (CONNECTION_NAME_KEY.equals(name)) {
      result = getProviderIdentifier();
    } else if (TYPE_KEY.equals(name)) {
      result = getObjectType();
    } else {
      result = m_props.get(name);
    }
    return result;
  }
}
