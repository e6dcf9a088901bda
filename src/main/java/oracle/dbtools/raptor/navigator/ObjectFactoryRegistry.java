/*
 * Holds one registry per navigator type, created on first request, and hands out one ObjectFactory
 * per JDBC Connection. A factory is made in two steps: the connection is first turned into a
 * ConnectionInfo through an ordered list of recognizers with a fallback, then the navigator hooks
 * are asked for a ConnectionType. A type's provider class is built by reflection, XmlObjectFactory
 * covers types without a usable provider, and the registered default class covers connections with
 * no type. Static initializers set up the database navigator registry with MetadataObjectFactory
 * as its default and an Oracle recognizer.
 */
package oracle.dbtools.raptor.navigator;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.navigator.db.dbapi.MetadataObjectFactory;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionType;
import oracle.dbtools.raptor.navigator.db.xml.NavigatorHook;
import oracle.dbtools.raptor.navigator.db.xml.XmlObjectFactory;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.jdbc.OracleConnection;

public final class ObjectFactoryRegistry {
    public final static String DB_NAV_KEY= "sqldev.nav";
    private final static Logger LOGGER = Logger.getLogger(
        ObjectFactoryRegistry.class.getName());
    
    /**
     * Synchronized on the class, so concurrent first calls for one navigator type share a single
     * registry.
     */
    public static synchronized ObjectFactoryRegistry getRegistry(String navType) {
        ObjectFactoryRegistry registry = s_registries.get(navType);
        if (registry == null) {
            registry = new ObjectFactoryRegistry(navType);
            s_registries.put(navType, registry);
        }
        return registry;
    }

    public static ObjectFactoryRegistry getDatabaseNavigatorRegistry() {
        return getRegistry(DB_NAV_KEY);
    }

    /**
     * getConstructor finds only public constructors; this ConnectionInfo-only signature is the one
     * createFactory calls when no connection type matches.
     */
    public void setDefaultFactoryClass(Class<? extends ObjectFactory> c) {
        try {
            Class<?>[] args = { ConnectionInfo.class };
            m_defaultFactoryCtor = c.getConstructor(args);
        } catch (NoSuchMethodException nsme) {
            throw new IllegalArgumentException("Missing constructor");
        }
    }

    private ObjectFactoryRegistry() {}

    private ObjectFactoryRegistry(String navType) { m_type = navType; }

    public ObjectFactory getFactory(String connectionName,
                                    Connection connection) {
        if (connection == null) {
            return null;
        }
        // Factories are cached per Connection under the map's lock, and the name is looked up from
        // the connection only on a miss. A null result is stored too, but because get then returns
        // null, the next call tries to build it again.
        synchronized (m_factories) {
            ObjectFactory factory = m_factories.get(connection);
            if (factory == null) {
                if (connectionName == null) {
                    connectionName = Connections.getInstance().getConnectionName(connection);
                }
                factory = createFactory(connectionName, connection);
                m_factories.put(connection, factory);
            }
            return factory;
        }
    }

    private ObjectFactory createFactory(String connectionName,
                                        Connection connection) {
        ObjectFactory factory = null;
        // Recognizers run first, and their ConnectionInfo is what the hooks use to choose the
        // connection type.
        ConnectionInfo info = createConnectionInfo(connectionName, connection);
        NavigatorHook hooks = NavigatorHook.getHookInstance(m_type);
        ConnectionType type = hooks.getConnectionType(info);
        if (type != null) {
            String factoryClassName = type.getProviderClass();
            if (factoryClassName != null) {
                try {
                    // The provider is loaded with the connection type's own class loader and needs
                    // a public (ConnectionInfo, ConnectionType) constructor; any failure is logged
                    // as a warning, with the top stack frame as the message, and leaves factory
                    // null.
                    Class<?> c = Class.forName(factoryClassName, true, type.getClassLoader());
                    Class<?>[] ctorSig =
                    { ConnectionInfo.class, ConnectionType.class };
                    Constructor<?> ctor = c.getConstructor(ctorSig);
                    if (ctor != null) {
                        Object[] ctorArgs = { info, type };
                        factory = (ObjectFactory)ctor.newInstance(ctorArgs);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                }
            }
            // A type with no provider, or whose provider could not be built, falls back to the
            // XML-driven factory.
            if (factory == null) {
                factory = new XmlObjectFactory(info, type);
            }
        }
        // Reached only when no connection type matched; the default constructor gets just the
        // info, and reflection failures are logged and leave the result null.
        if (factory == null) {
            try {
                Object[] args = { info };
                factory =
                        (ObjectFactory)m_defaultFactoryCtor.newInstance(args);
            } catch (IllegalArgumentException iae) {
                LOGGER.log(Level.WARNING, iae.getStackTrace()[0].toString(), iae);
            } catch (InstantiationException ie) {
                LOGGER.log(Level.WARNING, ie.getStackTrace()[0].toString(), ie);
            } catch (IllegalAccessException iae) {
                LOGGER.log(Level.WARNING, iae.getStackTrace()[0].toString(), iae);
            } catch (InvocationTargetException ite) {
                LOGGER.log(Level.WARNING, ite.getStackTrace()[0].toString(), ite);
            }
        } else {
            // Only factories built from a connection type get the navigator type.
            factory.setNavigatorType(m_type);
        }
        return factory;
    }

    public void registerRecognizer(ConnectionRecognizer recognizer) {
        // Duplicates are found with equals and skipped, yet the list is re-sorted on every call;
        // Collections.sort is stable, which is what keeps registration order among equally ranked
        // elements.
        if (!m_recognizers.contains(recognizer)) {
            m_recognizers.add(recognizer);
        }
        // The comparator ranks any element whose class name ends in JdbcRealConnectionRecognizer
        // after all others; the rest keep their registration order.
        Collections.sort(m_recognizers, new Comparator() {
            public int compare(Object first, Object second) {
                boolean firstLast = first != null && first.getClass().getName().endsWith("JdbcRealConnectionRecognizer");
                boolean secondLast = second != null && second.getClass().getName().endsWith("JdbcRealConnectionRecognizer");
                // A null element ranks with the ordinary recognizers.
                if (firstLast == secondLast) {
                    return 0;
                }
                return firstLast ? 1 : -1;
            }
            
        });
    }

    /**
     * Removal uses equals; a recognizer that was never registered is ignored.
     */
    public void unregisterRecognizer(ConnectionRecognizer recognizer) {
        m_recognizers.remove(recognizer);
    }

    public ConnectionInfo createConnectionInfo(String connectionName,
                                               Connection connection) {
        // The first non-null answer wins, so list order decides precedence.
        for (ConnectionRecognizer recognizer : m_recognizers) {
            ConnectionInfo info =
                recognizer.createConnectionInfo(connectionName, connection);
            if (info != null) {
                return info;
            }
        }
        return m_defaultRecognizer.createConnectionInfo(connectionName,
                                                        connection);
    }

    /**
     * Fallback for any JDBC connection: reads product and user from the metadata and leaves the
     * type string null; any SQLException gives null.
     */
    private static class DefaultConnectionRecognizer implements ConnectionRecognizer {
        public ConnectionInfo createConnectionInfo(String connectionName,
                                                   Connection connection) {
            ConnectionInfo info = null;

            DatabaseMetaData metaData = null;
            try {
                metaData = connection.getMetaData();
                Version version = RaptorVersionTracker.getDbVersion(connection);
                String product = metaData.getDatabaseProductName();
                String type = null;
                String currentUser = metaData.getUserName();
                info =
                        new ConnectionInfo(connectionName, connection, version,
                                           product, type, currentUser);
            } catch (SQLException sqle) {
                // ignore
            }
            return info;
        }
    }

    private static class OracleRecognizer implements ConnectionRecognizer {
        public ConnectionInfo createConnectionInfo(String connectionName,
                                                   Connection connection) {
            ConnectionInfo info = null;

            DatabaseMetaData metaData = null;
            try {
                metaData = connection.getMetaData();
                String product = metaData.getDatabaseProductName();
                // Only an exact "Oracle" product name qualifies; otherwise null is returned so the
                // next recognizer gets its turn.
                if ("Oracle".equals(product)) {
                    String type = null;
                    Version version = RaptorVersionTracker.getDbVersion(connection);
                    String currentUser = metaData.getUserName();
                    if (connection instanceof OracleConnection) {
                        // prefer the session user reported by the database over the metadata user name
                        DBUtil util = DBUtil.getInstance(connection);
                        util.setRaiseError(false);
                        String real_user = util.executeReturnOneCol("select USER from dual");
                        // When the query yields null, the metadata user name is kept.
                        if (real_user != null) {
                            currentUser = real_user;
                        }
                    }
                    info =
                            new ConnectionInfo(connectionName, connection, version, product,
                                               type, currentUser);
                }
            } catch (SQLException sqle) {
                // ignore
            }
            return info;
        }
    }

    /**
     * One factory per Connection, filled only by getFactory.
     */
    private Map<Connection, ObjectFactory> m_factories =
        new HashMap<java.sql.Connection, ObjectFactory>();
    private List<ConnectionRecognizer> m_recognizers =
        new ArrayList<oracle.dbtools.raptor.navigator.ConnectionRecognizer>();
    /**
     * Consulted after all registered recognizers and never part of m_recognizers, so unregistering
     * cannot remove it.
     */
    private ConnectionRecognizer m_defaultRecognizer =
        new DefaultConnectionRecognizer();
    private String m_type;

    /**
     * Null until setDefaultFactoryClass is called; the static initializer sets it for the database
     * navigator registry.
     */
    private Constructor<? extends ObjectFactory> m_defaultFactoryCtor;
    /**
     * Must stay above the static blocks: static initializers run in textual order, so this map has
     * to exist before they call getRegistry.
     */
    private static Map<String, ObjectFactoryRegistry> s_registries =
        new HashMap<String, oracle.dbtools.raptor.navigator.ObjectFactoryRegistry>();

    static {
        // Makes MetadataObjectFactory the default for the database navigator.
        ObjectFactoryRegistry reg = getDatabaseNavigatorRegistry();
        reg.setDefaultFactoryClass(MetadataObjectFactory.class);
    }

    static {
        // Runs at class load, so the Oracle recognizer is in the list before any caller can add
        // others through ObjectFactory.registerRecognizer.
        getDatabaseNavigatorRegistry().registerRecognizer(new OracleRecognizer());
    }
}
