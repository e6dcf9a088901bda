/*
 * Resolves a synonym name, optionally qualified by an owner, to the owner and name of the object
 * it points to, with one cache per connection name. fillIn returns the shared instance for a
 * connection, creating it on first use; getTable then memoizes each answer, null included, under a
 * key built by pair. A lookup first tries SYS.DBMS_UTILITY.NAME_RESOLVE when the database major
 * version is 11 or higher. Otherwise, or when that call fails, it queries ALL_SYNONYMS. A lookup
 * that does not finish removes its key, so the next call retries.
 */
package oracle.dbtools.raptor.insight;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.newscriptrunner.commands.HiddenParameters;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.dbtools.util.Service;

public class SynonymsCache {
    
    private String connection;

    /**
     * Keyed by the connection name passed to fillIn; nothing here removes entries.
     */
    static Map<String, SynonymsCache> synonymsAtConnection = new HashMap<String, SynonymsCache>();
    
    /**
     * Repeated calls with the same name return the same instance, so every caller for that
     * connection shares its resolved map.
     */
    public static SynonymsCache fillIn(String connection){
        SynonymsCache cache = synonymsAtConnection.get(connection);
        if(cache!=null){
            return cache;
        }
        cache = new SynonymsCache();
        cache.connection = connection;
        synonymsAtConnection.put(connection, cache);
        return cache;
    }
    
    final String nameResolve = "begin SYS.DBMS_UTILITY.NAME_RESOLVE(?,?,?,?, ?,?,?,?); end;";
    /**
     * Maps pair(synonymName, owner) to the resolved OWNER.NAME string, or to null when the name
     * did not resolve.
     */
    private Map<String, String> resolved = new HashMap<String, String>();
    
    /**
     * owner = null searches synonyms of the current user and PUBLIC
     */
    public String getTable ( String owner, String synonymName ) {
        
        if ( resolved.containsKey(pair(synonymName, owner))) {
            return resolved.get(pair(synonymName, owner));
        }
        String ret = null;
        // A null placeholder is stored before any database work, so a call for the same key made
        // while this lookup is running finds the key and returns null instead of starting a second
        // lookup.
        resolved.put(pair(synonymName, owner),ret);
        
        Connection conn = null;
        ResultSet rset = null;
        CallableStatement cs = null;
        boolean isLock = false;
        boolean cacheable = true;
        
        try {
            conn = ChameleonConnection.getConnection(connection);
            // Test connections skip locking; isLock then stays false, so the finally block does
            // not unlock.
            if ( ! ChameleonConnection.isTestConnection() ){
              isLock = LockManager.tryLock(conn, 10000);
              // If the lock is not obtained within 10000 ms, the finally block drops the key so a
              // later call tries again.
              if ( ! isLock ) { cacheable = false; return null; }
            }
            // This local flag shadows the resolved map for the rest of the try block; the finally
            // block is outside that scope and uses the map again.
            boolean resolved = false;
            
            
            Version v = RaptorVersionTracker.getDbVersion(conn);
            
            // maj stays -1 when the version is unknown, which skips NAME_RESOLVE; the hidden
            // parameter dbms_util_resolve set to "false" forces 10 for the same effect.
            int maj = -1;
            if ( v != null ) {
                    maj = v.toIntArray()[0];
            }
            if ( "false".equals(HiddenParameters.parameters.get("dbms_util_resolve")) ){
                maj = 10;
            }
            
            // First part - try to use DBMS_UTILITY.NAME_RESOLVE
            if ( 11 <= maj ) {
                try {
                    // Parameter 1 is the key from pair, for example HR.EMP, with context 0;
                    // outputs 3 and 4 give the schema and first name part that form the result,
                    // and the remaining outputs are bound but not read.
                    cs = conn.prepareCall(nameResolve);
                    cs.setString (1,pair(synonymName,owner));
                    cs.setInt   (2,0);
                    cs.registerOutParameter(3, java.sql.Types.VARCHAR);            
                    cs.registerOutParameter(4, java.sql.Types.VARCHAR);            
                    cs.registerOutParameter(5, java.sql.Types.VARCHAR);            
                    cs.registerOutParameter(6, java.sql.Types.VARCHAR);            
                    cs.registerOutParameter(7, java.sql.Types.NUMERIC);            
                    cs.registerOutParameter(8, java.sql.Types.NUMERIC);            
                    cs.execute();
                    // Each part passes through Service.addDoubleQuote before the two are joined
                    // with a dot.
                    ret = Service.addDoubleQuote(cs.getString(3)) + "." + Service.addDoubleQuote(cs.getString(4));
                    resolved = true;
                } catch ( Exception clearToReThrow ) {
                    // Error code 6564 ends the lookup with null, which the finally block caches
                    // because cacheable is still true; any other failure here falls through to the
                    // ALL_SYNONYMS query.
                    if ( clearToReThrow instanceof SQLException 
                            && ((SQLException) clearToReThrow).getErrorCode() == 6564 ){
                        return null;
                    }
                }
            }
            if ( resolved ) { return ret; }
            
            // Second part - use all_synonyms and see what is there
           
            List params = new LinkedList();
            // Bind order must follow the placeholders: the owner first when given, then the name
            // for synonym_name, then the name for object_name. Owner HR with name EMP gives three
            // values; a null owner gives two, and the owner filter becomes the current user plus
            // PUBLIC.
            params.add(Service.handleMixedCase(synonymName));
            params.add(Service.handleMixedCase(synonymName));
            String questionMark = "owner in (user,'PUBLIC')";
            if ( null != owner ) { questionMark = "owner = ?"; params.add(0, Service.handleMixedCase(owner)); }
            // Rows are dropped whenever USER_OBJECTS holds a table, view or package with the same
            // name as the synonym.
            rset = DBUtil.getInstance(conn).executeQuery
            ("select table_owner, table_name from all_synonyms \n"
                    + "where " + questionMark + " and synonym_name=? \n" 
                    + "and not exists ( \n" // find any package/table/view who has precedence
                    + "select user, object_name from user_objects \n" 
                    + "where object_name=? and object_type in ('TABLE','VIEW','PACKAGE')) \n", params);
            if ( null != rset ) {
                // Only the first row is used, and unlike the NAME_RESOLVE path its parts are
                // joined without quoting.
                if ( rset.next() ) {
                    ret = rset.getString("table_owner") + "."
                        + rset.getString("table_name");
                }
            }
            
        } catch (Exception ex) {
            // Any failure leaves the key uncached and sets dbms_util_resolve to "false", so later
            // lookups go straight to the ALL_SYNONYMS query.
            cacheable = false;
            HiddenParameters.parameters.put("dbms_util_resolve", "false");
            // A warning is logged when no call was prepared, or for a SQLException with a code
            // other than 6564; other cases pass silently.
            if  ( null == cs 
                    || ( ex instanceof SQLException 
                            && ((SQLException) ex).getErrorCode() != 6564 ) ){ // not invalid or missing 
                Logger.getLogger(SynonymsCache.class.getName()).log(Level.WARNING, ex.getStackTrace()[0].toString(), ex); 
            }
        } finally {
            DBUtil.closeResultSet(rset);
            if ( null != cs ) {
                try { cs.close(); }
                catch (SQLException ex) { }
            }
            // Unlocks only when this call took the lock.
            if ( isLock ) {
                LockManager.unlock(conn);
            }
            // Records the final result, null included, unless the lookup did not complete.
            if ( cacheable ) {
                resolved.put(pair(synonymName, owner),ret);
            } else {
                resolved.remove(pair(synonymName, owner));
            }
        }
        return ret;
    }

    /**
     * Builds both the cache key and the NAME_RESOLVE input: pair("EMP", "HR") gives HR.EMP and a
     * null owner gives EMP, so an unqualified lookup and an owner-qualified one are cached
     * separately.
     */
    private String pair(String synonymName, String owner) {
        if(owner == null) {
            return synonymName;
        } else {
            return owner + "." + synonymName;
        }
    }

}
