/*
 * Manages the stored cloud connections of one session type and reports their changes to listeners,
 * with one instance per type kept in a static map. All types share one properties file in the
 * user's settings folder. Each value there is keyed as type/name#field and tagged as encrypted or
 * plain. loadConnections groups the keys of its own type into one reference per connection and
 * turns each into a SessionInfo, taking over older stores while the file does not exist yet.
 * storeConnections rewrites only its own type's keys under a class-wide lock.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.connections.ReferencePair;
import oracle.dbtools.connections.StringReferencePair;
import oracle.dbtools.connections.security.SecureReferencePair;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionManager;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.util.Logger;

/**
 * The cloud connections of one kind, kept in the user's settings folder (secrets encrypted), and
 * their open sessions.
 */
public final class CConnections extends SessionManager {

    private static final String STORE_FILE = "cloud-connections.properties";
    /**
     * Value tags: a value starting with SECURE is read as an encrypted pair, and any other value
     * as plain. Both tags are two characters long and are stripped on load.
     */
    private static final String SECURE = "e:";
    private static final String PLAIN = "s:";

    /**
     * Guarded by the synchronized getInstance. A type's instance is created on first request and
     * is then reused for every later request.
     */
    private static final Map<SessionType, CConnections> s_instances = new HashMap<SessionType, CConnections>();

    /**
     * Copy-on-write lets listeners be added or removed while an event is being delivered, without
     * disturbing the loop over them.
     */
    private final List<CConnectionsListener> m_listeners = new CopyOnWriteArrayList<CConnectionsListener>();

    /**
     * The cloud (schema service) connections.
     */
    public static CConnections getInstance() {
        return getInstance(CloudConnectionType.getInstance());
    }

    public static synchronized CConnections getInstance(SessionType type) {
        CConnections instance = s_instances.get(type);
        if (instance == null) {
            instance = new CConnections(type);
            s_instances.put(type, instance);
        }
        return instance;
    }

    private CConnections(SessionType type) {
        super(type);
    }

    public void addListener(CConnectionsListener listener) {
        m_listeners.add(listener);
    }

    public void removeListener(CConnectionsListener listener) {
        m_listeners.remove(listener);
    }

    @Override
    protected oracle.dbtools.http.Client createClient() {
        return new DefaultClient(getSessionType());
    }

    @Override
    protected void connectionChanged(Change change, String name) {
        // One event object is shared by all listeners, and each change kind calls its own listener
        // method.
        CConnectionEvent event = new CConnectionEvent(this, name);
        for (CConnectionsListener listener : m_listeners) {
            switch (change) {
            case ADDED:
                listener.connectionAdded(event);
                break;
            case REMOVED:
                listener.connectionRemoved(event);
                break;
            case MODIFIED:
                listener.connectionModified(event);
                break;
            case OPENED:
                listener.connectionOpened(event);
                break;
            case CLOSED:
                listener.connectionClosed(event);
                break;
            }
        }
    }

    private static File getStoreFile() {
        // The settings folder comes from the ide.user.dir system property, falling back to a
        // hidden folder under the user's home directory.
        File dir = new File(System.getProperty("ide.user.dir", System.getProperty("user.home") + "/.dbtools-ide"));
        return new File(dir, STORE_FILE);
    }

    /**
     * Reads the connections of this kind. When none were ever stored, those of the older
     * cloud.xml store and of the preferences are taken over.
     */
    @Override
    protected Map<String, SessionInfo> loadConnections() {
        Properties all;
        try {
            all = readStore();
        } catch (IOException e) {
            Logger.severe(CConnections.class, e);
            all = new Properties();
        }
        String prefix = getSessionType().getType() + "/";
        // Keeps the connections in the order in which their first key turns up among the file's
        // keys.
        Map<String, ConnectionReference.ReferenceBuilder> builders = new LinkedHashMap<String, ConnectionReference.ReferenceBuilder>();
        for (String key : all.stringPropertyNames()) {
            // For example, with type "cloud" the key cloud/dev#username gives the prefix "cloud/",
            // the name "dev" and the field "username". The last '#' is used, so a name may itself
            // contain '#'. Keys of other types, or with no '#' after the prefix, are skipped.
            int hash = key.lastIndexOf('#');
            if (!key.startsWith(prefix) || hash < prefix.length()) {
                continue;
            }
            String name = key.substring(prefix.length(), hash);
            String pairName = key.substring(hash + 1);
            String value = all.getProperty(key);
            ConnectionReference.ReferenceBuilder builder = builders.get(name);
            if (builder == null) {
                builder = ConnectionReference.builder(name);
                builders.put(name, builder);
            }
            builder.addValue(value.startsWith(SECURE) ? new SecureReferencePair(pairName, value.substring(SECURE.length()))
                                                      : new StringReferencePair(pairName, value.substring(PLAIN.length())));
        }
        Map<String, SessionInfo> infos = new LinkedHashMap<String, SessionInfo>();
        Store store = new Store();
        for (Map.Entry<String, ConnectionReference.ReferenceBuilder> e : builders.entrySet()) {
            infos.put(e.getKey(), store.read(e.getKey(), e.getValue().build()));
        }
        // Older stores are read only while the file does not exist. storeConnections creates the
        // file and then clears those stores, so the takeover happens once.
        if (!getStoreFile().isFile()) {
            infos.putAll(readLegacy());
        }
        return infos;
    }

    private Map<String, SessionInfo> readLegacy() {
        Map<String, SessionInfo> infos = new LinkedHashMap<String, SessionInfo>();
        File legacy = new File(getStoreFile().getParentFile(), Storage.STORE_FNAME);
        if (legacy.isFile()) {
            try {
                infos.putAll(Storage.getStorageFromFile(legacy.toURI().toURL()).getConnections(getSessionType().getType()));
            } catch (MalformedURLException e) {
                Logger.warn(CConnections.class, e);
            }
        }
        // Connections held in the preferences are added last, so they replace same-named ones from
        // the older file.
        Storage prefs = Storage.getLegacyInstance();
        if (prefs != null) {
            infos.putAll(prefs.getConnections(getSessionType().getType()));
        }
        return infos;
    }

    private static Properties readStore() throws IOException {
        Properties all = new Properties();
        File file = getStoreFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                all.load(in);
            }
        }
        return all;
    }

    /**
     * Writes the connections of this kind, keeping those of the other kinds.
     */
    @Override
    protected void storeConnections(Map<String, SessionInfo> connections) throws SessionException {
        // Locks on the class rather than the instance, because every type's instance rewrites the
        // same file. Reading, changing and writing happen as one step, so writers of different
        // types do not drop each other's keys.
        synchronized (CConnections.class) {
            Properties all;
            try {
                all = readStore();
            } catch (IOException e) {
                throw new SessionException(e);
            }
            String prefix = getSessionType().getType() + "/";
            // All keys of this type are removed first, so a connection missing from the given map
            // is deleted from the file.
            all.keySet().removeIf(key -> ((String) key).startsWith(prefix));
            Store store = new Store();
            for (Map.Entry<String, SessionInfo> e : connections.entrySet()) {
                for (ReferencePair pair : store.write(e.getKey(), e.getValue()).getPairs()) {
                    String value = (String) pair.getValue();
                    // Writes each pair as type/name#field with the tag that matches the pair's
                    // kind, which is the layout loadConnections parses back.
                    all.setProperty(prefix + e.getKey() + "#" + pair.getName(), (pair instanceof SecureReferencePair ? SECURE : PLAIN) + value);
                }
            }
            File file = getStoreFile();
            // Creates the settings folder on the first save.
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                all.store(out, "cloud connections");
            } catch (IOException e) {
                throw new SessionException(e);
            }
            // Reached only after a successful write; a failed read or write throws before this
            // point and leaves the older stores in place.
            Storage.clearLegacyStorage();
        }
    }

    /**
     * Turns connections into their stored references and back.
     */
    private static final class Store extends SessionInfoFactory {

        SessionInfo read(String name, ConnectionReference ref) {
            return createSessionInfo(name, ref);
        }

        /**
         * Secrets go through setSecureValue together with the connection name. SFTP fields are
         * written only when a host is set, and object-storage fields whenever that info is
         * present, even when its fields are empty.
         */
        ConnectionReference write(String name, SessionInfo info) {
            ConnectionReference.ReferenceBuilder b = ConnectionReference.builder(name);
            setStringValue(b, NAME, name);
            setURIValue(b, ROOT, info.getServerRoot());
            setURIValue(b, SERVICE_URI, info.getServiceRoot());
            setStringValue(b, USERNAME, info.getUsername());
            setSecureValue(b, AUTHENTICATION, info.getPassword(), name);
            SessionInfo.SftpInfo sftp = info.getSftpInfo();
            if (sftp != null && ModelUtil.hasLength(sftp.getSftpHost())) {
                setStringValue(b, SFTP_HOST, sftp.getSftpHost());
                setIntValue(b, SFTP_PORT, sftp.getSftpPort());
                setStringValue(b, SFTP_USERNAME, sftp.getSftpUser());
                setSecureValue(b, SFTP_AUTHENTICATION, sftp.getSftpPass(), name);
            }
            SessionInfo.OssInfo oss = info.getOssInfo();
            if (oss != null) {
                setBooleanValue(b, OSS_ENABLED, oss.isOssEnabled());
                setStringValue(b, OSS_SERVICE_NAME, oss.getOssServiceName());
                setStringValue(b, OSS_IDENTITY_DOMAIN, oss.getOssIdentityDomain());
                setStringValue(b, OSS_USERNAME, oss.getOssUserName());
                setSecureValue(b, OSS_AUTHENTICATION, oss.getOssPassword(), name);
                setStringValue(b, OSS_SERVICE_URL, oss.getOssServiceUrl());
            }
            return b.build();
        }
    }
}
