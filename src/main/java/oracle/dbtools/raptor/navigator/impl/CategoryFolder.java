/*
 * Folder for one object category whose type, label and icon all come from the instance's
 * descriptor; the category type doubles as the object type, and the schema name is read from the
 * instance as a property.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;

/**
 * A folder containing all elements sharing the same object category within a schema item.
 */
public class CategoryFolder extends AbstractDatabaseFolder<CategoryInstance>
{
  public CategoryFolder( URL url, CategoryInstance instance )
  {
    super( url, instance );
  }
  
  public CategoryInstance getCategoryInstance()
  {
    return getInstance();
  }
  
  public String getCategory()
  {
    return getDescriptor().getType();
  }

  @Override
  public String getShortLabel()
  {
    // Requires the descriptor to be an ObjectCategory; any other descriptor type throws
    // ClassCastException here.
    return ((ObjectCategory)getDescriptor()).getLabel();
  }
  
  @Override
  public Icon getIcon()
  {
    return getDescriptor().getIcon();
  }
  
  @Override
  public String getObjectType()
  {
    return getCategory();
  }
  
  @Override
  public String getSchemaName()
  {
    return (String)getProperty( SCHEMA_KEY );
  }

  public String getProviderType()
  {
    return DB_PROVIDER_TYPE;
  }
  
}
