package oracle.dbtools.util.objectpriv;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import oracle.dbtools.common.utils.MetaResource;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryXMLSupport;
import oracle.dbtools.raptor.utils.DBObject;

/**
 * Alter is allowed when the ALTER_PRIVS query from source.xml returns a count above zero for the
 * bound privileges. Create and drop are always allowed.
 */
abstract class PrivCheck implements IObjectCheck {
    protected static final QueryXMLSupport s_xml =
            QueryXMLSupport.getQueryXMLSupport(new MetaResource(PrivCheck.class.getClassLoader(), "/oracle/dbtools/util/objectpriv/source.xml"));
    
    public PrivCheck() {
    }

    //this is the String in system privilege map -- the check passes on a count > 0
    protected abstract String getPrimaryPrivilegeName();
    //optional second privilege; the primary one is used when null
    protected String getSecondaryPrivilegeName() {
        return null;
    }
    
    @Override
    public boolean canAlter(DBObject dbObject)
    {
        String sql = getQuery(dbObject.getConnection());
        if (sql != null) {
            Map<String, String> binds = new HashMap<String,String>();
            String firstCheckName = getPrimaryPrivilegeName();
            binds.put("PRIV1", firstCheckName);
            //this might be different
            String secondCheckName = getSecondaryPrivilegeName();
            // PRIV2 falls back to the primary privilege, so the query always gets both binds.
            binds.put("PRIV2", secondCheckName != null ? secondCheckName : firstCheckName);
            // These binds are added last, so they can overwrite PRIV1 and PRIV2.
            binds.putAll(getAdditionalBinds(dbObject));
            String result = DBUtil.getInstance(dbObject.getConnection()).executeReturnOneCol(sql, binds);
            if (result != null) {
                // A result that is not integer text throws NumberFormatException out of this
                // method.
                int count = Integer.valueOf(result).intValue();
                if (count > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                //no result... return false
                return false;
            }
        } else {
            //no query available -- default to false 
            return false;
        }
    }

    protected String getQuery(Connection conn) {
        if (conn != null) {
            // With no connection or no ALTER_PRIVS query, canAlter returns false.
            Query userQuery = s_xml.getQuery("ALTER_PRIVS",conn);
            if (userQuery != null) {
                return userQuery.getSql();
            } else {
                return null;
            }
        } else {
            //no connection -- just return null
            return null;
        }
    }
    
    protected Map <String, String> getAdditionalBinds(DBObject dbObject) {
        return Collections.emptyMap();
    }
    
    //default true for create does not take this parameter into account
    @Override
    public boolean canCreate(DBObject node)
    {
        return true;
    }
    
    //default true for drop does not take this parameter into account
    @Override
    public boolean canDrop(DBObject node)
    {
        return true;
    }
    
}
