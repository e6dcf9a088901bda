/*
 * Supplies a database object's dictionary map: a DBObject answers directly, and any other
 * BasicDBObject is rebuilt as a DBObject from its URL to get one.
 */
package oracle.dbtools.raptor.utils;

import java.util.Map;

import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.common.utils.IDBObjectHandler;

public class UIDBObjectHandler implements IDBObjectHandler{
    
    private static IDBObjectHandler handler;
    
    public static void setHandler(IDBObjectHandler handler) {
        UIDBObjectHandler.handler = handler;
    }
    
    @Override
    public Map<String, Object> getDictionary(BasicDBObject b) {
        if (b instanceof DBObject) {
            return ((DBObject)b).getDictionary();
        } 
        return new DBObject(b.getURL()).getDictionary();
    }
}
