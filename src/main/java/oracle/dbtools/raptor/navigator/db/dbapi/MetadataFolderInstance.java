/*
 * Folder node that lists the database objects of one type within one schema. The type comes from
 * its TYPE property and the schema from SCHEMA_KEY, both copied in when it is created. Each listed
 * object becomes a factory node instance that inherits all of the folder's properties.
 */
package oracle.dbtools.raptor.navigator.db.dbapi;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.model.DBChildInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.query.QueryProgressListener;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.javatools.db.DBException;
import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

class MetadataFolderInstance
    extends MetadataInstance
    implements DBFolderInstance {

    MetadataFolderInstance(MetadataObjectFactory factory,
                           MetadataFolder folder) {
        super(factory, folder);
    }

    /**
     * The types and refresh arguments are ignored, and every call queries the database again.
     * Objects whose type the factory does not know give a null node and are skipped. On
     * DBException the error is handled and the objects gathered so far are returned.
     */
    public List<DBObjectInstance> getChildren(String[] types, boolean refresh) {
        List<DBObjectInstance> objects = new ArrayList<>();        
        Database db = getDatabase();
        try {
            Schema schema = (Schema)getProperty(SCHEMA_KEY);
            SchemaObject[] schema_objects = db.listObjects(new String[] { getType() }, schema);
            if (schema_objects != null) {
                for (SchemaObject schema_object: schema_objects) {
                    DBObjectInstance node_instance = m_factory.createNodeInstance(schema_object.getType());
                    if (node_instance != null)
                    {
                        // Copying the folder's properties overwrites the TYPE and ConnectionType
                        // that createNodeInstance set, so the node carries the folder's values.
                        for (String key: this.getPropertyKeys()) {
                            node_instance.setProperty(key, this.getProperty(key));
                        }
                        // These are set after the copy, so these two keys win over any folder
                        // property of the same name.
                        node_instance.setProperty(SCHEMA_OBJECT_KEY, schema_object);
                        node_instance.setProperty("NAME", schema_object.getName());
                        objects.add(node_instance);
                    }
                }
            }
        } catch (DBException exc) {
            ExceptionHandler.handleException(exc);
        }
        return objects;
    }
        
    /**
     * The object type listed by this folder
     * @return The object type name
     */
    public String getType() {
        return (String)getProperty("TYPE");
    }

    public List<DBChildInstance> listChildren() {
        return listChildren(null);
    }
    
    public List<DBChildInstance> listChildren(QueryProgressListener listener) {
        // The listener is ignored; the copy only widens the list to the child instance type.
        return new ArrayList<>(getChildren(null, false));
    }

    public boolean isFiltered() {
        return false;
    }

    public void clearFilter() {
        // Nothing
    }

    public boolean promptForFilter() {
        return false;
    }

    public boolean canHaveFilter() {
        // A plain MetadataFolder cannot have a filter
        return false;
    }

    @Override
    public boolean canLoadChildren() {
        return true;
    }
}
