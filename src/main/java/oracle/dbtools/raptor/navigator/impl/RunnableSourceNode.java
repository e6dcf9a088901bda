/*
 * Defines an abstract database source node that can act as its own run target and can check
 * whether its cached definition is out of date. getLatestTimeStamp asks the connection's database
 * for the object's current last DDL time, using the schema, name and type that the node reports.
 * isStale compares that value with the LAST_DDL_TIME property already held by the node, so each
 * call makes one database query.
 */
package oracle.dbtools.raptor.navigator.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.jdeveloper.model.PackagedSource;

/**
 * A source node that is its own run target when its <code>RUNNABLE</code> property is true:
 * <code>Boolean.parseBoolean((String)getProperty(RUNNABLE_KEY)) ? this : null</code>.
 */
public abstract class RunnableSourceNode extends DatabaseSourceNode implements PackagedSource
{
    public static final String RUNNABLE_KEY = "RUNNABLE";
    
    protected RunnableSourceNode() {
        super();
    }
    
    public RunnableSourceNode getRunTarget() {
        // Boolean.parseBoolean accepts "true" in any letter case. A null or any other string makes
        // the node not runnable.
        return Boolean.parseBoolean((String)getProperty(RUNNABLE_KEY)) ? this : null;
    }
    
    public Object getLatestTimeStamp() {
        Object lastDDLTime = null;
        String schema = getSchemaName();
        String name = getObjectName();
        String objType = getObjectType();
        // The query is skipped, and null is returned, when any part of the object's identity is
        // missing or the type is BLOCK.
        if (schema != null && name != null && objType != null && !"BLOCK".equals(objType)) {
            // The map keys fill the :OWNER, :OBJECT_NAME and :OBJECT_TYPE bind variables of the
            // query by name.
            Map<String,String> params = new HashMap<String,String>();
            params.put("OWNER", schema);
            params.put("OBJECT_NAME", name);
            params.put("OBJECT_TYPE", objType);
            ResultSet rs = null;
            try {
                rs = 
                    DBUtil.getInstance(getConnectionName()).executeQuery("select last_ddl_time " + "from sys.all_objects " +
                                         "where owner = :OWNER " + "and object_name = :OBJECT_NAME " +
                                         "and object_type = :OBJECT_TYPE",
                                         params);
                rs.next();
                lastDDLTime = rs.getObject(1);
            } catch (SQLException e) {
                // On a SQL failure the first stack frame is logged as the message at WARNING
                // level, and the method returns null.
                Logger.getLogger(this.getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            } finally {
                // The result set is closed on both the success and failure paths, including when
                // the query never returned one.
                DBUtil.closeResultSet(rs);
            }
        }
        return lastDDLTime;
    }
    
    public boolean isStale() {
        // A latest value that differs from the stored one, including null when no row or no query
        // was possible, counts as stale.
        return !getProperty("LAST_DDL_TIME").equals(getLatestTimeStamp());
    }
    
}
