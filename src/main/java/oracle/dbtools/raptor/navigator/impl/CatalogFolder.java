/*
 * Navigator node for one catalog. The catalog name is taken from the URL whenever it is set and
 * serves as both the short label and the CATALOG property. Every other property falls through to
 * the base folder.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import oracle.dbtools.raptor.navigator.db.model.DBCatalogInstance;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

/** 
 * Catalog Node.
 */
public class CatalogFolder extends AbstractDatabaseFolder<DBCatalogInstance>
{
  
  private String              m_catalog;
  
  public CatalogFolder( URL url, DBCatalogInstance instance )
  {
    super( url, instance );
  }
  
  public DBCatalogInstance getCatalogInstance()
  {
    return getInstance();
  }

  @Override
  public String getShortLabel()
  {
    return m_catalog;
  }
  
  @Override
  public void setURL( URL url )
  {
    super.setURL( url );
    // This also runs from the superclass constructor, so an initializer on m_catalog would
    // overwrite the value stored here.
    m_catalog = DBURLFormatHelper.getCatalog( url );
  }
  
  @Override
  public String getObjectType()
  {
    return CATALOG_KEY;
  }

  @Override
  public Object getProperty(String name) 
  {
    Object result = null;
  
    if (CATALOG_KEY.equals( name ))
    {  
      result = m_catalog;
    }
    else
    {
      result = super.getProperty( name );
    }
    
    return result;
  }

  public String getProviderType()
  {
    return DB_PROVIDER_TYPE;
  }

}
