/*
 * Represents one schema in the navigator and supplies its type folders. listTypeFolders asks the
 * object factory for every object type and asks each type for its folders. It turns each folder
 * into a folder instance that inherits this schema's properties. The list is built on the first
 * call and kept for later calls. Filtering is not supported: the filter queries answer false,
 * clearing does nothing and there are no categories.
 */
package oracle.dbtools.raptor.navigator.db.jdbc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.CategoryInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBSchemaInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.DatabaseItem;
import oracle.dbtools.raptor.navigator.db.model.ObjectType;
import oracle.dbtools.raptor.navigator.db.xml.AbstractItemInstance;

public class JDBCSchemaInstance extends AbstractItemInstance implements DBSchemaInstance {
  private static DatabaseItem s_schemaItem = new JDBCDBFolder(RaptorImagesArb.getIcon("SCHEMA_FOLDER"), "Schemas", "Schema");
  /**
   * This stays null until listTypeFolders first runs. After that the same list is returned, so
   * properties set on this schema later are not copied into folders already built.
   */
  private List<DBFolderInstance> _typeFolders;

  public JDBCSchemaInstance(ObjectFactory objectFactory) {
    super(objectFactory);
  }

  @Override
  public List<DBFolderInstance> listTypeFolders() {
    if (_typeFolders == null) {
      _typeFolders = new ArrayList<DBFolderInstance>();
      ObjectFactory objectFactory = getObjectFactory();
      ObjectType[] otypes = objectFactory.listTypes(null);
      for (ObjectType otype : otypes) {
        String typeName = otype.getType();
        DatabaseFolder[] folders = otype.getFolders();
        for (DatabaseFolder folder : folders) {
          DBFolderInstance folderInstance = objectFactory.createFolderInstance(typeName, folder);
          // When the factory cannot turn a folder descriptor into an instance, it returns null and
          // that folder is left out of the list.
          if (folderInstance != null) {
            for (String property : this.getPropertyKeys()) {
              folderInstance.setProperty(property, this.getProperty(property));
            }
            _typeFolders.add(folderInstance);
          }
        }
      }
    }
    return _typeFolders;
  }

  @Override
  public DatabaseItem getDescriptor() {
    return s_schemaItem;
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

  public boolean promptForFilter() {
    return false;
  }

  @Override
  public List<CategoryInstance> listCategories() {
   return Collections.emptyList();
  }
}
