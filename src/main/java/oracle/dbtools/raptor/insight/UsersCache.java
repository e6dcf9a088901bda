/*
 * Caches, per connection name, the database users visible through ALL_USERS as a name-to-id map,
 * along with the current schema and its id. fillIn builds the cache once under a connection lock
 * and stores it in usersAtConnection; later calls return the stored instance without querying.
 * getUserId, getUserName and prefixedUsers answer from that map alone.
 */
package oracle.dbtools.raptor.insight;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.utils.Connections;

public class UsersCache {

    /**
     * Id of the current schema; stays -1 when no username matches it.
     */
    int schema = -1;
    public String schemaName = null;
    private Map<String,Integer> userCodes = new HashMap<String,Integer>();
    /**
     * Becomes true only after the probe of sys.obj$ succeeds.
     */
    boolean isObjQueriable = false;
    
    public static Map<String, UsersCache> usersAtConnection = new HashMap<String, UsersCache>();
    
    public static UsersCache fillIn(String connection){
        UsersCache a = usersAtConnection.get(connection);
        if(a!=null){
            return a;
        }
        
        long start = System.currentTimeMillis();
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rset = null;
        boolean isLock = false;
        int maxUserId = 0;

        try {
            conn = ChameleonConnection.getConnection(connection);
            isLock = Connections.getInstance().tryLock(conn, 10000); 
            // Returns null without caching when the lock is not obtained within 10000 ms, so a
            // later call tries again.
            if ( ! isLock ) { return null; }
            ps = conn.prepareStatement
            ("select user_id, username, SYS_CONTEXT('USERENV','CURRENT_SCHEMA') current_schema from all_users");
            ps.setFetchSize(10000);
            rset = ps.executeQuery();
            a = new UsersCache();
            while (rset.next()) {
                String user = rset.getString("username");
                int userId = rset.getInt("user_id");
                if (userId>maxUserId) maxUserId = userId;
                // SYS_CONTEXT gives the same session value on every row, so schemaName ends up as
                // that value.
                a.schemaName = rset.getString("current_schema");

                a.userCodes.put(user,userId);
                // Only the first username equal to the current schema sets schema.
                if ( a.schema == -1 ) {
                    if ( a.schemaName.equals(user) ) {
                        a.schema = userId;
                    }
                }
            }
            // The cache is stored before the sys.obj$ probe, so a failing probe still leaves it
            // cached with isObjQueriable false.
            usersAtConnection.put(connection, a);
            ps.close();
            // The 1=0 filter returns no rows; the query only checks that sys.obj$ can be read.
            ps = conn.prepareStatement("select 1 from sys.obj$ where 1=0");
            ps.executeQuery();
            a.isObjQueriable = true;
        } catch (Throwable ex) {
            /* Do nothing - return whatever was collected */
        } finally {
            if ( null != rset ) {
                try { rset.close(); }
                catch (SQLException ex) { }
            }
            if ( null != ps ) {
                try { ps.close(); }
                catch (SQLException ex) { }
            }
            if ( isLock ) {
                Connections.getInstance().unlock(conn);
            }
            long end = System.currentTimeMillis();
            // Prints the build time only in standalone mode or for thin JDBC connection strings.
            if ( RaptorExtensionConstants.isStandAlone() 
                    || connection.startsWith("jdbc:oracle:thin"))
                System.out.println("UsersCache.fillIn() time = " + (end - start) + "  ret==null?: " + (a==null));
        }
        
        // After a failure while reading ALL_USERS, a partly filled instance is returned but not
        // stored, so the next call queries again.
        return a;
    }
    
    
    public Integer getUserId(String userName) {
        // Returns null for an unknown name; the match is case-sensitive against names as ALL_USERS
        // returned them.
        return userCodes.get(userName);
    }

    public String getUserName(int user_id) {
        // Scans every entry, so cost grows with the number of users; returns "not_found?" when no
        // user has that id.
        for (String userName : userCodes.keySet()) {
            int lintUser_id = userCodes.get(userName);
            if (user_id == lintUser_id) {
                return userName;
            }
        }
        return "not_found?";
    }

    public List<String> prefixedUsers(String prefix) {
        List<String> ret = new LinkedList<String>();
        // Matches case-insensitively, so prefix sy matches SYS and SYSTEM; an empty prefix returns
        // every user, in the map's iteration order.
        for (String userName : userCodes.keySet()) {
            if ( userName.toLowerCase().startsWith(prefix.toLowerCase()) )
                ret.add(userName);
        }
        return ret;
    }
}
