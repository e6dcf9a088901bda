/*
 * Schema node that lists one folder instance per folder of each type the factory knows. The schema
 * name is kept in its SCHEMA property. Every property it holds, such as the schema object, is
 * copied onto each folder so that the folder can query within this schema.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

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

class MetadataSchemaInstance
    extends MetadataInstance
    implements DBSchemaInstance {

    MetadataSchemaInstance(MetadataObjectFactory factory,
                           DBSchema desc,
                           String name) {
        super(factory, desc);
        // The name is stored even when no schema object was found, so SCHEMA is the one property
        // that every schema node has.
        setProperty("SCHEMA", name);
    }

    /**
     * Lists one folder instance per folder of each known object type; folders
     * limited to the current schema are only listed for that schema.
     *
     * @return The folder instances, carrying this schema's properties
     */
    public List<DBFolderInstance> listTypeFolders() {
        List<DBFolderInstance> folders = new ArrayList<>();
        ObjectType[] ots = m_factory.listTypes(null);

        for (ObjectType ot : ots) {
            String type = ot.getType();
            DatabaseFolder[] dfs = ot.getFolders();

            for (DatabaseFolder df : dfs) {
                // A folder marked current-schema-only is skipped unless this node's SCHEMA equals
                // the factory's schema. For example, such a folder shows under the factory's own
                // schema but not under another schema.
                if (!(df.isCurrentSchemaOnly() && 
                      !ModelUtil.areEqual(getProperty("SCHEMA"), 
                                          m_factory.getSchema()))) {
                DBFolderInstance dfi = m_factory.createFolderInstance(type, df);
                // A null result from the factory is skipped, not added.
                if (dfi != null) {
                    for (String key : getPropertyKeys()) {
                        dfi.setProperty(key, getProperty(key));
                    }
                    folders.add(dfi);
                }
            }}
        }

        return folders;
    }

    public boolean promptForFilter() {
        return false;
    }

    public boolean promptForSchemaFilter() {
        return false;
    }

    public boolean isSchemaFiltered() {
        return false;
    }

    public void clearFilter() {
        // Nothing
    }

    public List<CategoryInstance> listCategories() {
        return Collections.emptyList();
    }
}
