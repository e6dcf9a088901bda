package oracle.dbtools.raptor.insight;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import oracle.dbtools.db.ChameleonConnection;
import oracle.dbtools.parser.plsql.SuggestedItem;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.utils.Connections;

/**
 * Queries all_objects lazily, with a shared cache per connection.
 * Allow get, query, contains similar to Collection interface of a map of SuggestedItem.
 */
public class InsightCache {
    private static final Logger logger = Logger.getLogger(InsightCache.class.getName());
    
    /**
     * One list per connection name. Only fillIn adds entries, and they are never replaced or
     * removed here.
     */
    private static Map<String, List<SuggestedItem>> database = new HashMap<String, List<SuggestedItem>>();
    
  /**
   * Returns null until fillIn has stored a list for this connection.
   */
  public static List<SuggestedItem> getDatabase(final String connName_)
  {
    return database.get(connName_);
  }

    /**
     * Filtering is exclusive (AND) of all conditions.
     * 
     * @param connName_
     *            connection identifier as same used in Connections.getConnection()
     * @param currentUser
     *            current user name
     * @param key
     *            name prefix, matched without case. No filtering on name if this value is null.
     * @param owner
     *            Object owner name. No filtering on owner if this value is null. Filtering on
     *            owner is matching of owner without case.
     * @param types
     *            object types. e.g. VIEW, TABLE, SYNONYM, PACKAGE, PROCEDURE, FUNCTION
     * @return a list of matching SuggestItems or empty list; stops once more than 1000 are found.
     */
    public static List<SuggestedItem> queryItems(String connName_, String currentUser, String key, String owner,
            List<String> types) {
        // An unfilled connection gives an empty list, not null.
        List<SuggestedItem> items = database.get(connName_);
        List<SuggestedItem> ret = new LinkedList<SuggestedItem>();
        if (items == null) {
            return ret;
        }
        // The size is checked after each item, so up to 1001 items can be returned.
        int MAX = 1000;
        for (SuggestedItem si : items) {
            if (key != null && !si.getName().toLowerCase().startsWith(key.toLowerCase())) {
                continue;
            }
            // The key is passed as the name, so with a null key, PUBLIC and SYS objects are not
            // matched by an empty owner.
            if (owner != null && !ownerMatches(owner, currentUser, si, key)) {
                continue;
            }
            boolean found = false;
            // Types must match exactly, including case.
            for (String str : types) {
                if (str.equals(si.getType())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                ret.add(si);
            }
            if (MAX < ret.size()) return ret;
        }
        return ret;
    }

  /**
   * @param connName_
   *            connection identifier as same used in Connections.getConnection().
   * @param currentUser
   *            current user name
   * @param name
   *            Object name
   * @param owner
   *            Object owner name
   * @param types
   *            object types. e.g. VIEW, TABLE, SYNONYM, PACKAGE, PROCEDURE, FUNCTION.
   * @return true if the database contains the matching data.
   */
    public static boolean contains(String connName_, String currentUser, String name, String owner, List<String> types) {
        List<SuggestedItem> items = database.get(connName_);
        if (items == null) {
            return false;
        }
        for (SuggestedItem si : items) {
            // The name must match in full, ignoring case. The non-null name argument lets PUBLIC
            // and SYS objects match an empty owner.
            if (!si.getName().equalsIgnoreCase(name)) {
                continue;
            }
            if (owner != null && !ownerMatches(owner, currentUser, si, "not null")) {
                continue;
            }
            boolean found = false;
            for (String str : types) {
                if (str.equals(si.getType())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param owner
     *            case insensitive owner value for matching
     * @param currentUser
     *            current user value set in user meta data
     * @param suggestedItem
     *            item to check for match
     * @param name
     *            when not null and owner is empty, PUBLIC and SYS objects match as well
     * @return true is suggested item matches the owner checks
     */
    private static boolean ownerMatches(String owner, String currentUser, SuggestedItem suggestedItem,
                                        String name) {
        // An empty owner stored in the cache means the current user's object or a synonym of
        // another non-PUBLIC owner. Such items match only when owner equals currentUser exactly.
        // Other owners match ignoring case.
        String itemOwner = suggestedItem.getOwner();
        if ((name != null) && ("".equals(owner))) {
            if ("PUBLIC".equals(itemOwner)) {
                return true;
            }
            if ("SYS".equals(itemOwner)) {
                return true;
            }
        }
        if ("".equals(itemOwner) && currentUser.equals(owner)) {
            return true;
        }
        return itemOwner.equalsIgnoreCase(owner);
    }

    /**
     * @param connName_
     *            connection identifier as same used in Connections.getConnection()
     */
    public static void fillIn(String connName_) {
        // Does nothing once a list is cached. A failed or skipped load leaves no entry, so the
        // next call queries again.
        List<SuggestedItem> items = database.get(connName_);
        if (items != null) {
            return;
        }
        items = new LinkedList<SuggestedItem>();
        final String methodName_ = "InsightCache.fillIn()";

        String owner;
        String objectName;
        String type;

        boolean locked = false;
        Connection connection = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        long time1 = System.currentTimeMillis();
        // Any failure, including Errors, is swallowed. Nothing is cached then.
        try {
            int LOCK_TIMEOUT = 10000;
            connection = ChameleonConnection.getConnection(connName_);

            // The query runs only while holding the connection lock. Without the lock within
            // LOCK_TIMEOUT, nothing is queried or cached.
            locked = Connections.getInstance().tryLock(connection, LOCK_TIMEOUT);

            if (locked) {
                final DatabaseMetaData dmd = connection.getMetaData();
                final String currentUser = dmd.getUserName();

                // Names starting with BIN$ are recycle bin objects and are excluded.
                String query =
                    "SELECT object_type, owner, object_name \n" + "FROM all_objects \n"
                            + "WHERE \tobject_type in ('TABLE','VIEW','SYNONYM',                     'PACKAGE','PROCEDURE','FUNCTION', 'SEQUENCE') \n"
                            + "                                   and object_name not like 'BIN$%'\n";

                ps = connection.prepareStatement(query);
                // A large fetch size keeps round trips few for the big all_objects result.
                ps.setFetchSize(1000000);

                rs = ps.executeQuery();

                while (rs.next()) {
                    type = rs.getString("object_type");
                    objectName = rs.getString("object_name");
                    owner = rs.getString("owner");
                    // The owner is stored as "" for the current user's objects and for synonyms
                    // owned by others except PUBLIC. Sequences are stored with ".nextval"
                    // appended, so ORDERS_SEQ becomes "ORDERS_SEQ.nextval".
                    items.add(new SuggestedItem(type, currentUser.equals(owner) ||
                            ("SYNONYM".equals(type) && !currentUser.equals(owner) &&
                            !"PUBLIC".equals(owner)) ? "" : owner, objectName +
                            ("SEQUENCE".equals(type) ? ".nextval" : "")));
                }

                // The list is published only after every row has been read.
                database.put(connName_, items);
            }
        } catch (Throwable ex) {
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException ex1) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException ex1) {
                }
            }
            // Unlocks only when the lock was obtained.
            if (locked) {
                Connections.getInstance().unlock(connection);
            }
        }
        long time2 = System.currentTimeMillis();
        // Timing is logged only when standalone or on thin-driver URLs. Loads over 5000 ms are
        // logged as severe.
        boolean debug =
            RaptorExtensionConstants.isStandAlone() || connName_.startsWith("jdbc:oracle:thin");
        if (debug) {
            if (5000 < (time2 - time1)) {
                logger.severe(methodName_ + " time = " + (time2 - time1) + "  ret.size()= " +
                              items.size());
            } else {
                logger.info(methodName_ + " time = " + (time2 - time1) + "  ret.size()= " +
                            items.size());
            }
        }
    }

    /**
     * Standalone timing of loading the column query and of scanning the result for one owner.
     * Nothing is stored in the shared cache.
     */
    public static void main(String[] args) throws Exception
    {
        List<SuggestedItem> temp = new LinkedList<SuggestedItem>();
        
        Class.forName("oracle.jdbc.OracleDriver");

        String connectionURL = "jdbc:oracle:thin:@//localhost:1521/xe";

        Connection connection = DriverManager.getConnection(connectionURL, "hr", "<password>");

        String sql_stmt_str = "SELECT object_type, owner, object_name \n" +
                    "FROM all_objects \n" +
                    "WHERE \tobject_type in ('VIEW','TABLE','SYNONYM','PACKAGE','PROCEDURE','FUNCTION') "
            + "and object_name not like 'BIN$%'\n";

        String sql_stmt_str2 =
            "SELECT 'COLUMN' object_type, '' owner, table_name object_name, column_name, column_id, data_type \n"
                + "FROM sys.all_tab_cols \n" + "WHERE hidden_column = 'NO' ";

        long start = System.currentTimeMillis();

        PreparedStatement ps = connection.prepareStatement(sql_stmt_str2);
        ps.setFetchSize(1000000);
        ResultSet rs = ps.executeQuery();
        String owner;
        String objectName;
        String type;
        int cnt = 0;
        while(rs.next())
        {
          type = rs.getString("object_type");
          objectName = rs.getString("object_name");
          owner = rs.getString("owner");
          cnt += 1;
            if (cnt % 1000 == 0) {
                System.out.print('.');
            }
            temp.add(new SuggestedItem(type, owner, objectName));
        }
        System.out.println();

        long end = System.currentTimeMillis();

        System.out.println("time=" + (end-start));
        System.out.println("#objects=" + cnt);

        int hrCnt = 0;
        start = System.currentTimeMillis();
        for (SuggestedItem si : temp) {
            if ("HR".equals(si.getOwner())) {
                hrCnt += 1;
            }
        }
        System.out.println();
        
        end = System.currentTimeMillis();
        System.out.println("time=" + (end-start));
        System.out.println("#objects=" + hrCnt);
    }
}
