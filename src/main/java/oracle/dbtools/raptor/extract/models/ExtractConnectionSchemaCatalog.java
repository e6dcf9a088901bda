/*
 * Builds a list of distinct connection/schema pairs from extract objects, in input order. For each
 * pair it keeps the Connection of the first object that has it. It also derives a list of distinct
 * connections from that list.
 */
package oracle.dbtools.raptor.extract.models;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.utils.DBObject;

public class ExtractConnectionSchemaCatalog {
    
    ArrayList<ExtractConnectionSchema> _connSchemaCatalog = null; 
    
    /**
     * Walks the list once. An object whose connection name and schema name match an entry already
     * added is skipped, so a later object with the same names but a different Connection never
     * replaces the first.
     */
    public ExtractConnectionSchemaCatalog(List<ExtractObject> list) {
        
        _connSchemaCatalog = new ArrayList<ExtractConnectionSchema>();
        Iterator<ExtractObject> i = list.iterator();
        while (i.hasNext()) {
            
            ExtractObject o = i.next();
            DBObject dbo = o.getDBObject();
                        
            if (connSchemaCatalogContains(_connSchemaCatalog, dbo.getConnectionName(), dbo.getSchemaName())) 
            	continue;
            
            ExtractConnectionSchema schema = new ExtractConnectionSchema(dbo.getConnectionName(), dbo.getSchemaName(), dbo.getConnection());
        	_connSchemaCatalog.add(schema);
        }
    }
     
    public Collection<ExtractConnectionSchema> getExtractConnectionSchemaCatalog() {
        return _connSchemaCatalog; 
    }
    
    /**
     * Two pairs that share one Connection yield it once, because contains compares by equals; the
     * order follows first appearance.
     */
    public List<Connection> getConnections() {
    	List<Connection> connections = new ArrayList<Connection>();

        Iterator<ExtractConnectionSchema>  ecsi = _connSchemaCatalog.iterator();
        while (ecsi.hasNext()) {
            ExtractConnectionSchema cs = ecsi.next();
            if (!connections.contains(cs.getConnection()))
            	connections.add(cs.getConnection());
        }
    	return connections;
    }
        
    private boolean connSchemaCatalogContains(ArrayList<ExtractConnectionSchema> connSchemaCatalog, String connName, String schemaName) {
        
    	Iterator<ExtractConnectionSchema> i = connSchemaCatalog.iterator();
    	while (i.hasNext()) {
    	    
            ExtractConnectionSchema cs = i.next();
            // Schema names are compared null-safely, so two null schemas match each other;
            // connection names are compared with equals.
            if (cs.getConnectionName().equals(connName) && (cs.getSchemaName() == null ? schemaName == null : cs.getSchemaName().equals(schemaName))) 
            	return true;
        }
    	
    	return false;
    }
}
