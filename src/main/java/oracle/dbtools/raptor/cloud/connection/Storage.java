/*
 * Reads cloud connection definitions from a HashStructure, which is either loaded from an XML file
 * or taken from a legacy section of IDE preferences, and turns each entry into a SessionInfo.
 * Connections are grouped under ConnectionsList by session type and then by connection name. Each
 * entry holds root and service URLs, a user, an encrypted password and optional SFTP details. The
 * nested Wrapper is one shared cipher helper whose key is derived from a random id saved in
 * preferences the first time it is needed. Stored passwords therefore decrypt only while that
 * preference value stays the same. Lookups never create structure, so missing sections give empty
 * results or null.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.ide.net.URIFactory;
import javax.xml.bind.DatatypeConverter;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.util.Logger;
import oracle.ide.config.Preferences;
import oracle.ide.marshal.xml.HashStructureIO;
import oracle.ide.net.URLFileSystem;
import oracle.ide.xml.XMLUtil;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

final class Storage
        extends HashStructureAdapter {

    static final String EXT_ID = "oracle.sqldeveloper";
    static final String STORE_FNAME = "cloud.xml";

    /**
     * The namespace and root element name are used by getIO to read the file; ROOT_NAME is also
     * the key of the legacy section in preferences.
     */
    private final static String NAMESPACE_URI = XMLUtil.toNamespaceURI("sqldeveloper-cloud");
    private final static String ROOT_NAME = "CLOUD_CONNECTIONS";
    /**
     * Top-level key whose children are keyed by the session type string, and each of those by
     * connection name.
     */
    private final static String CONNECTIONS = "ConnectionsList";

    private final static String ROOT = "RootURL";
    private final static String SERVICE_URL = "ServiceURL";
    private final static String USERNAME = "User";
    private final static String PWD = "Password";
    private final static String SFTP_DETAILS = "SftpDetails";
    private final static String SFTP_HOST = "SftpHost";
    private final static String SFTP_PORT = "SftpPort";
    private final static String ENCODING = "UTF-8";

    /**
     * Preference holding a randomly generated id, created once and then reused, from which the key for stored
     * passwords is derived.
     */
    private final static String SYSTEM_ID_PROP = "db.system.id";

    /**
     * Null for the legacy instance, which is built from preferences rather than a file.
     */
    private URL mStorageURL;

    /**
     * Password-based cipher helper; its ciphers and charset coders are created on first use and
     * then reused for later calls.
     */
    private final static class Wrapper {

        /**
         * Shared instance.
         */
        static final Wrapper INSTANCE;

        /**
         * The salt and this count feed both key derivation and the cipher parameters, so changing
         * either one makes already stored passwords unreadable.
         */
        private final static int ITERATION_COUNT = 42;

        private Cipher m_encoder;
        private Cipher m_decoder;
        private byte[] salt = {1, 2, 3, 4, 5, 6, 7, 8};
        private SecretKey key;
        private AlgorithmParameterSpec m_paramSpec;
        private Charset m_charset;
        private CharsetEncoder m_charEnc;
        private CharsetDecoder m_charDec;

        static {
            // Class initialization reads the id or creates and saves a new one, so the first use
            // of INSTANCE may write to preferences.
            HashStructure props = Preferences.getPreferences().getProperties();
            String systemId = props.getString(SYSTEM_ID_PROP);
            if (systemId == null) {
                systemId = UUID.randomUUID().toString();
                props.putString(SYSTEM_ID_PROP, systemId);
            }
            INSTANCE = new Wrapper(systemId);
        }

        Wrapper(String key) {
            try {
                // The key is derived from the characters of the system id.
                PBEKeySpec keySpec = new PBEKeySpec(key.toCharArray(), salt, ITERATION_COUNT);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                this.key = keyFactory.generateSecret(keySpec);
                m_paramSpec = new PBEParameterSpec(salt, ITERATION_COUNT);
            } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            }
            m_charset = Charset.forName(ENCODING);

        }

        /**
         * Encodes the characters as UTF-8, encrypts them and returns Base64. For example, a
         * three-character ASCII password becomes 3 bytes, is padded to one 8-byte cipher block and
         * yields 12 Base64 characters. Any exception is printed and null is returned, so callers
         * must expect null.
         */
        String encrypt(char[] pwd) {
            try {
                if (m_encoder == null) {
                    m_encoder = Cipher.getInstance(key.getAlgorithm());
                    m_encoder.init(Cipher.ENCRYPT_MODE, key, m_paramSpec);
                }
                if (m_charEnc == null) {
                    m_charEnc = m_charset.newEncoder();
                }
                ByteBuffer encoded = m_charEnc.encode(CharBuffer.wrap(pwd));
                // The encoder's backing array can be longer than its content, so only the bytes up
                // to the limit are encrypted.
                byte[] enc = Arrays.copyOf(encoded.array(), encoded.limit());
                byte[] encrypt = m_encoder.doFinal(enc);
                return DatatypeConverter.printBase64Binary(encrypt);
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        char[] decrypt(String encryptedPWD) {
            try {
                if (m_decoder == null) {
                    m_decoder = Cipher.getInstance(key.getAlgorithm());
                    m_decoder.init(Cipher.DECRYPT_MODE, key, m_paramSpec);
                }
                // Reverses encrypt: Base64 decode, decrypt, then UTF-8 decode; failures are
                // printed and give null.
                byte[] dec = DatatypeConverter.parseBase64Binary(encryptedPWD);
                byte[] decrypt = m_decoder.doFinal(dec);
                if (m_charDec == null) {
                    m_charDec = m_charset.newDecoder();
                }
                CharBuffer decoded = m_charDec.decode(ByteBuffer.wrap(decrypt));
                // Trims the backing array to the decoded length so no trailing unused characters
                // are returned.
                return Arrays.copyOf(decoded.array(), decoded.limit());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Wraps the legacy preferences section directly, with no file URL; returns null when
     * preferences or that section are absent.
     */
    static Storage getLegacyInstance() {
        Storage storage = null;
        Preferences prefs = Preferences.getPreferences();
        if (prefs != null) {
            HashStructure hs = prefs.getProperties().getHashStructure(ROOT_NAME);
            if (hs != null) {
                storage = new Storage(hs, null);
            }
        }
        return storage;
    }

    /**
     * Removes the whole legacy section from preferences.
     */
    static void clearLegacyStorage() {
        Preferences prefs = Preferences.getPreferences();
        if (prefs != null) {
            prefs.getProperties().remove(ROOT_NAME);
        }
    }

    /**
     * Always returns an instance; a read error is logged and leaves the storage empty or partly
     * filled.
     */
    static Storage getStorageFromFile(URL storeURL) {
        Storage storage = new Storage(HashStructure.newInstance(), storeURL);
        try {
            storage.load();
        } catch (IOException e) {
            Logger.severe(Storage.class, e);
        }
        return storage;
    }
    
    private static HashStructureIO getIO() {
        return new HashStructureIO(NAMESPACE_URI, ROOT_NAME);
    }

    private Storage(HashStructure hs, URL url) {
        super(hs);
        mStorageURL = url;
    }

    void load() throws IOException {
        // A missing file is not an error; the structure simply stays empty.
        if (URLFileSystem.exists(mStorageURL)) {
            getIO().open(mStorageURL, getHashStructure());
        }
    }

    /**
     * Builds a map from connection name to session for one type. An absent type gives an empty
     * map, and entries that are not nested structures or that give no session are skipped.
     */
    Map<String, SessionInfo> getConnections(String connectionType) {
        Map<String, SessionInfo> ret = new HashMap<>();
        HashStructure hash = getConnectionsHash(connectionType, false);
        if (hash == null) {
            return ret;
        }
        // The double cast is needed because keySet is untyped here.
        for (String cname : (Set<String>) (Set) hash.keySet()) {
            HashStructure cHash = hash.getHashStructure(cname);
            if (cHash != null) {
                SessionInfo session = getConnection(cname, cHash);
                if (session != null) {
                    ret.put(cname, session);
                }
            }
        }

        return ret;
    }

    /**
     * Returns only the names, so no passwords are decrypted.
     */
    String[] listConnections(String connectionType) {
        HashStructure hash = getConnectionsHash(connectionType, false);
        if (hash != null) {
            return hash.keySet().toArray(new String[0]);
        }
        return new String[0];
    }

    /**
     * With create set, missing levels are added; every lookup in this class passes false, so
     * reading never adds empty sections.
     */
    private HashStructure getConnectionsHash(String connectionType, boolean create) {
        HashStructure hash = null;
        if (create) {
            hash = _hash.getOrCreateHashStructure(CONNECTIONS);
            hash = hash.getOrCreateHashStructure(connectionType);
        } else {
            hash = _hash.getHashStructure(CONNECTIONS);
            if (hash != null) {
                hash = hash.getHashStructure(connectionType);
            }
        }
        return hash;
    }


    /**
     * Returns null when either the type or the name is missing.
     */
    SessionInfo getCloudConnection(SessionType type, String name) {
        SessionInfo session = null;
        HashStructure hash = getConnectionsHash(type.getType(), false);
        if (hash != null) {
            hash = hash.getHashStructure(name);
            if (hash != null) {
                session = getConnection(name, hash);
            }
        }
        return session;
    }

    private SessionInfo getConnection( String cName, HashStructure cHash) {
        URI rootURI = toURI(cHash.getURL(ROOT));
        URI serviceURI = toURI(cHash.getURL(SERVICE_URL));
        String user = cHash.getString(USERNAME);
        char[] pwd = null;

        // An absent password stays null; a password that fails to decrypt also comes back as null.
        String encrypt = cHash.getString(PWD);
        if (encrypt != null) {
            pwd = Wrapper.INSTANCE.decrypt(encrypt);
        }

        // Without SftpDetails the shorter constructor is used; otherwise the SFTP user is read
        // under the same User key as the main user, inside the nested structure.
        HashStructure hash = cHash.getHashStructure(SFTP_DETAILS);
        SessionInfo session = null;
        if (hash == null) {
            session = new SessionInfo(cName, rootURI, serviceURI, user, pwd);
        } else {
            String sftpUser = hash.getString(USERNAME);
            String sftpHost = hash.getString(SFTP_HOST);
            int port = hash.getInt(SFTP_PORT);
            char[] sftpPwd = null;
            encrypt = hash.getString(PWD);
            if (encrypt != null) {
                sftpPwd = Wrapper.INSTANCE.decrypt(encrypt);
            }
            SessionInfo.SftpInfo sftpInfo = new SessionInfo.SftpInfo(sftpUser, sftpPwd, sftpHost, port);

            session = new SessionInfo(cName, rootURI, serviceURI, user, pwd, sftpInfo);
        }
        return session;
    }

    private static URI toURI(URL url) {
        // A null URL gives a null URI.
        return url != null ? URIFactory.newURI(url) : null;
    }

    private static URL toURL(URI uri) {
        try {
            // Both a null URI and a malformed one give null.
            return uri != null ? uri.toURL() : null;
        } catch (MalformedURLException e) {
        }
        return null;
    }
}
