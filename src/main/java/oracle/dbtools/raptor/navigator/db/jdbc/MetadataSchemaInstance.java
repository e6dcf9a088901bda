/*
 * Stands in as a schema instance for one named schema so that the factory's folder list can be
 * reused under it. The constructor stores the schema name as the SCHEMA property. listTypeFolders
 * then copies that property, with every other property, onto each folder instance it creates. The
 * list is rebuilt on every call, and the filter and category queries report no filtering and no
 * categories.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchema;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.javatools.util.ModelUtil;

// 'dummy' DBSchema instance allowing folder list to be reused
class MetadataSchemaInstance extends JDBCInstance implements DBSchemaInstance {
  
  MetadataSchemaInstance(JDBCNavProvider navProvider, DBSchema desc, String schemaName) {
    super(navProvider, desc);
    setProperty("SCHEMA", schemaName);
  }
  
  public boolean promptForFilter() {
    return false;
  }

  @Override
  public List<DBFolderInstance> listTypeFolders() {
    List<DBFolderInstance> typeFolders = new ArrayList<DBFolderInstance>();
    
    ObjectType[] objectTypes = m_factory.listTypes(null);
    for (ObjectType otype : objectTypes) {
      String typeName = otype.getType();
      DatabaseFolder[] folders = otype.getFolders();
      for (DatabaseFolder folder : folders) {
        // skip "current schema only" folders unless this is the current schema
        if (!folder.isCurrentSchemaOnly() || 
            ModelUtil.areEqual(getProperty("SCHEMA"), m_factory.getSchema())) {
          DBFolderInstance folderInstance = m_factory.createFolderInstance(typeName, folder);
          // A null folder instance from the factory is skipped.
          if (folderInstance != null) {
            for (String property : this.getPropertyKeys()) {
              folderInstance.setProperty(property, this.getProperty(property));
            }
            typeFolders.add(folderInstance);
          }
        }
      }
    }    
    return typeFolders;
  }
  
  @Override
  public boolean promptForSchemaFilter() {
    return false;
  }

  @Override
  public boolean isSchemaFiltered() {
    return false;
  }

  @Override
  public void clearFilter() {    
  }

  @Override
  public List<CategoryInstance> listCategories() {
    return Collections.emptyList();
  }
}
