/*
 * Supplies passwords for connections and keeps an in-memory credential cache keyed by connection
 * name. Every public method delegates to one lazily created RaptorPrompter. In headless mode it
 * reads the password from the console, or for an unshared worksheet reuses the original
 * connection. Otherwise it uses cached credentials or the Swing ConnectionInfoPanel dialog. After
 * a successful connection the properties are cached so later prompts for the same name reuse them,
 * while disconnect and uncache drop the entry.
 */
package oracle.dbtools.raptor.dialogs.conn;

import java.io.Console;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.dbtools.connections.db.ConnectionCreator;
import oracle.dbtools.connections.db.DatabaseProvider;
import oracle.dbtools.connections.db.PasswordPrompter;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.util.IdeUtil;
import oracle.javatools.db.DBException;

public class ConnectionPrompt implements PasswordPrompter {

    private RaptorPrompter getDelegate() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is created on the first getDelegate call, and the JVM's class
     * initialization runs it only once. The headless check is made at that moment.
     */
    private static class Holder {
        static final RaptorPrompter INSTANCE =
            IdeUtil.isHeadless() ? new HeadlessPrompter() :
            new DefaultPrompter();
    }

    abstract static class RaptorPrompter implements PasswordPrompter {
        protected static class AuthKey {
            AuthKey(String user, String password) {
                m_pwd=password;
                m_user=user;
            }

            final String m_pwd;
            final String m_user;
        }

        public void cache(Properties p) {
            String key = getKey(p);
            String pwd = p.getProperty("password"); //$NON-NLS-1$
            String user = p.getProperty("user"); //$NON-NLS-1$
            // Entries without a key or a password are not stored; the user may be null.
            if (key != null && pwd != null) {
                m_cache.put(key, new AuthKey(user, pwd));
            }
        }

        public void uncache(Properties p) {
            // cache never stores a null key, so a null key here removes nothing.
            m_cache.remove(getKey(p));
        }

        public void disconnect(Properties p) {
            m_cache.remove(getKey(p));
        }
        
        /**
         * Get the cached password for the connection specified by 
         * the given connection properties.
         * Will return an empty char[] if no password is cached.
         */
        public char[] getCachedPassword(Properties p) {
            // Returns an empty array when there is no key or no entry, or when the entry's
            // password is null.
            char[] result=new char[0];
            AuthKey decription=getAuthentication(getKey(p));
            if (decription!=null && decription.m_pwd!=null) {
                result=decription.m_pwd.toCharArray();
            }
            return result;
        }

        protected AuthKey getAuthentication(String key) {
            return key != null ? m_cache.get(key) : null;
        }
        
        /**
         * Get a cache key for the given connection properties.
         * If there is Unshared Worksheet Orig CN property, that takes precedence, and its connection name is used.
         * Otherwise the connection name property is used.
         */
        protected String getKey(Properties p) {
            String key1=p.getProperty("UnsharedWorksheetOriginalConnectionName"); //$NON-NLS-1$
            String key;
            // For example, with UnsharedWorksheetOriginalConnectionName set to "X", the key is
            // Connections.getConnectionName("X") and ConnName is ignored.
            if (key1!=null) {
                key=Connections.getConnectionName(key1);
            } else {
                key=p.getProperty("ConnName"); //$NON-NLS-1$
            }
            return key;
        }

        /**
         * One map per prompter; because Holder supplies a single prompter, every ConnectionPrompt
         * object shares this cache.
         */
        private Map<String, AuthKey> m_cache = new HashMap<String, AuthKey>();        
    }
    
    private static class HeadlessPrompter extends RaptorPrompter {

        public Connection promptForPassword(Properties props, String annotatation, ConnectionCreator cf) throws SQLException {
            Connection conn=null;
            String unsharedcn=props.getProperty("UnsharedWorksheetOriginalConnectionName"); //$NON-NLS-1$
            // For an unshared worksheet, the connection comes from Connections using the original
            // connection name and no prompt is shown. Only an SQLException cause is rethrown; any
            // other DBException leaves conn null.
            if (unsharedcn!=null) {
                try {
                    conn=Connections.getInstance().getConnection(unsharedcn,true);
                } catch (DBException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof SQLException) {
                        throw (SQLException)cause;
                    }
                }
            } else {
                if (props.getProperty("password")==null) { //$NON-NLS-1$
                    Console console=System.console();
                    if (console!=null) {
                        // If readPassword returns null, nothing is set or cached and null is
                        // returned.
                        char[] pwd=console.readPassword("Password for "+annotatation+"?"); //$NON-NLS-1$ //$NON-NLS-2$
                        if (pwd!=null) {
                            props.setProperty("password", new String(pwd)); //$NON-NLS-1$
                            conn=cf.getConnection(props);
                            // Caching happens only after getConnection returns, so a failed login
                            // leaves the cache unchanged.
                            cache(props);
                        }
                    } else {
                        System.out.println("Password was not saved with the connection information - please either save the password or run sdcli from the command prompt");
                        conn=null;
                    }
                } else {
                    conn=cf.getConnection(props);
                    cache(props);
                }
            }
            return conn;
        }
    }

    static class DefaultPrompter extends RaptorPrompter {
        private DefaultPrompter() {
            super();
        }

        @Override
        public Connection promptForPassword(Properties props, String annotatation, ConnectionCreator cf) throws SQLException {
            Connection conn=null;
            if (props.getProperty("password")==null) { //$NON-NLS-1$
                // The annotation stands in as ConnName so getKey has a key for the cache lookup.
                if (props.getProperty("ConnName")==null && annotatation!=null) {//$NON-NLS-1$
                    props.setProperty("ConnName", annotatation);//$NON-NLS-1$
                }
                AuthKey k=getAuthentication(getKey(props));

                // The flag defaults to "true". The dialog is shown only when nothing is cached and
                // this flag is true; when it is false, the connection is attempted without a
                // password property.
                String noPasswordConnection = props.getProperty("NoPasswordConnection", "true"); //$NON-NLS-1$ //$NON-NLS-2$
                boolean noPasswordConnectionB = Boolean.parseBoolean(noPasswordConnection);
                if (k == null) {
                    if (noPasswordConnectionB) {
                        // A cancelled dialog throws ConnectionCanceledException, so no connection
                        // is attempted.
                        ConnectionInfoPanel.promptForConnection(props);
                    } 
                } else {
                    // Cached credentials replace the password, and the user name when one was cached.
                    if (k.m_user != null) {
                        props.setProperty("user", k.m_user); //$NON-NLS-1$ 
                    }
                    props.setProperty("password", k.m_pwd); //$NON-NLS-1$ 
                }
            }
            // Reached whether or not a password was supplied; the properties are cached only if
            // this call succeeds.
            conn=cf.getConnection(props);
            cache(props);
            return conn;
        }

        public void disconnect(DatabaseProvider db) {
             Properties p=db.getProperties();
             String name = db.getName();
             // The provider's name fills in a missing ConnName, so getKey resolves to the same
             // entry that cache(DatabaseProvider) stored.
             if (p.getProperty("ConnName")==null) { //$NON-NLS-1$
                 p.setProperty("ConnName", name);//$NON-NLS-1$
             }
            disconnect(p);
        }
        public void cache(DatabaseProvider db) {
            Properties p=db.getProperties();
            String name = db.getName();
            // The same name fallback as in disconnect, so both methods key on the provider's name.
            if (p.getProperty("ConnName")==null) { //$NON-NLS-1$
                p.setProperty("ConnName", name);//$NON-NLS-1$
            }
            cache(p);
        }
    }

    public Connection promptForPassword(Properties properties, String annotatation, ConnectionCreator cf) throws SQLException {
        // The delegate fixed by Holder decides whether the headless or the dialog path runs.
        return getDelegate().promptForPassword(properties, annotatation, cf);
    }

    public void cache(Properties p) {
        getDelegate().cache(p);
    }
    
    public void disconnect(Properties p) {
        getDelegate().disconnect(p);
    }
    

    public Connection promptForPassword(DatabaseProvider   db)
            throws SQLException {
        return getDelegate().promptForPassword(db);
    }

    public void disconnect(DatabaseProvider db) {
        getDelegate().disconnect(db);
    }

    public void cache(DatabaseProvider db) {
        getDelegate().cache(db);
    }

    public void uncache(Properties p) {
        getDelegate().uncache(p);
    }
}
