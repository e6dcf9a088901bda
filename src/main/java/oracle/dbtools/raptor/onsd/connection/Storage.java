/*
 * Reads and writes connection definitions in the IDE preferences as nested HashStructures: a root
 * structure, then the connections list, then one structure per connection type, then one per
 * connection name holding string fields and optional nested transport and security structures.
 * Passwords are not stored as given: the Wrapper nested class encrypts them with a password-based
 * cipher keyed by the db.system.id preference, stores Base64 text, and decrypts on read.
 * getOnsdConnection and putOnsdConnection mirror each other over the key constants of
 * NSConnectionInfoFactory, and removeOnsdConnection drops one name.
 */
package oracle.dbtools.raptor.onsd.connection;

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
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.ide.net.URIFactory;
import javax.xml.bind.DatatypeConverter;

import oracle.ide.config.Preferences;
import oracle.javatools.data.HashStructure;
import oracle.javatools.data.HashStructureAdapter;

/**
 * Manages the persistent storage for the list of
 * connections in the 'ConnectionsList' hash
 * structure in the 'ONSD_CONNECTIONS' root structure.
 */
class Storage extends HashStructureAdapter
{
    private final static String KEY = "ONSD_CONNECTIONS";
    private final static String CONNECTIONS = "ConnectionsList";
    private final static String ENCODING = "UTF-8";

    /**
     * We get a unique key by checking if a db.system.id is set in the hashstructure of
     * preferences. If not, we generate one as a random UUID.
     */
    private final static class Wrapper
    {
        static final Wrapper INSTANCE;
        /**
         * Runs once, on the first password read or write, and creates a db.system.id value and
         * puts it back into the preference properties when missing, so later key derivations from
         * those preferences reuse it; passwords written under one value will not decrypt to the
         * same text under another.
         */
        static
        {
            HashStructure propertiesHash = Preferences.getPreferences().getProperties();
            String systemId = propertiesHash.getString("db.system.id");
            if (systemId == null) {
                systemId = UUID.randomUUID().toString();
                propertiesHash.putString("db.system.id", systemId);
            }
            INSTANCE = new Wrapper(systemId);
        }

        /**
         * Used for both the key spec and the cipher parameter spec; encrypt and decrypt must agree
         * on count and salt, so changing either leaves already stored passwords unreadable.
         */
        private final static int ITERATION_COUNT = 42;
        private final byte[] salt = { 0, 0, 0, 0, 0, 0, 0, 0 };
        private Cipher m_encoder;
        private Cipher m_decoder;
        private AlgorithmParameterSpec m_paramSpec;
        private SecretKey key;
        private Charset m_charset;
        private CharsetEncoder m_charEnc;
        private CharsetDecoder m_charDec;

        /**
         * Derives the secret key from the given string with PBEWithMD5AndDES. If the key factory
         * or key spec fails, key stays null and every later encrypt or decrypt fails inside its
         * try block and returns null; the charset is set either way.
         */
        Wrapper(String subelement)
        {
            SecretKeyFactory keyFac;
            try {
                PBEKeySpec keySpec = new PBEKeySpec(subelement.toCharArray(), salt, ITERATION_COUNT);
                keyFac = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
                key = keyFac.generateSecret(keySpec);
                m_paramSpec = new PBEParameterSpec(salt, ITERATION_COUNT);
            } catch (InvalidKeySpecException e) { // The key stays unset
            } catch (NoSuchAlgorithmException e) { }
            m_charset = Charset.forName(ENCODING);
        }

        /**
         * Creates the cipher and UTF-8 encoder on first use and reuses them, as doFinal leaves the
         * cipher ready for the next call. Encodes as UTF-8, encrypts, and returns Base64, or
         * prints the stack trace and returns null on any failure. Example: "ab" gives 2 bytes,
         * padded by the DES block cipher to one 8-byte block, which Base64 writes as 12
         * characters.
         */
        String encrypt(char[] property)
        {
            String b64;
            byte[] pwdbytes = null;
            try {
                if ( m_encoder == null )
                {
                    m_encoder = Cipher.getInstance(key.getAlgorithm());
                    m_encoder.init(Cipher.ENCRYPT_MODE, key, m_paramSpec);
                }
                if ( m_charEnc == null ) {
                    m_charEnc = m_charset.newEncoder();
                }
                // Only the encoded bytes, not the whole backing array
                ByteBuffer encoded = m_charEnc.encode(CharBuffer.wrap(property));
                // remaining() is the number of bytes actually produced; a non-ASCII char such as é
                // takes two bytes, so this can exceed the char count.
                pwdbytes = new byte[encoded.remaining()];
                encoded.get(pwdbytes);
                byte[] utfEnc = m_encoder.doFinal(pwdbytes);
                b64 = DatatypeConverter.printBase64Binary(utfEnc);
            } catch (Exception e) {
                e.printStackTrace();
                b64 = null;
            }
            return b64;            
        }
        
        /**
         * Reverses encrypt: Base64 to bytes, decrypt, then UTF-8 decode. Text that was not
         * produced under this key, or a key that was never set, ends in a printed stack trace and
         * a null result.
         */
        char[] decrypt(String property)
        {
            try {
                if (m_decoder == null) {
                    m_decoder = Cipher.getInstance(key.getAlgorithm());
                    m_decoder.init(Cipher.DECRYPT_MODE, key, m_paramSpec);
                }
                byte[] decpwd = DatatypeConverter.parseBase64Binary(property);
                byte[] utfDec = m_decoder.doFinal(decpwd);
                if ( m_charDec == null ) {
                    m_charDec = m_charset.newDecoder();
                }
                // Only the decoded chars, not the whole backing array
                CharBuffer decoded = m_charDec.decode(ByteBuffer.wrap(utfDec));
                char[] chars = new char[decoded.remaining()];
                decoded.get(chars);
                return chars;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Each call wraps the root structure named by KEY, found in the preferences or created there,
     * so separate instances see the same data.
     */
    static Storage getInstance()
    {
        return new Storage(findOrCreate(Preferences.getPreferences(), KEY));
    }

    private Storage(HashStructure hash)
    {
        super(hash);
    }

    /**
     * The parameter is the connection type. Returns the keys of that type's structure, or an empty
     * array, never null, when nothing of that type has been stored.
     */
    String[] listConnections(String name)
    {
        String[] names = null;
        HashStructure hs = getConnectionsHash(name, false);
        if ( hs != null ) {
            // Return the connection names
            Object[] tmp = hs.keySet().toArray();
            int size = tmp.length;
            names = new String[size];
            System.arraycopy(tmp, 0, names, 0, size);
        } else {
            names = new String[0];
        }
        return names;
    }

    /**
     * With create=false nothing is added to the preferences, and null means the list or the type
     * structure is missing; with create=true both levels are made as needed, which only
     * putOnsdConnection asks for.
     */
    private HashStructure getConnectionsHash(String type, boolean create)
    {
        HashStructure retVal = null;
        // Get the structure that holds the connections of the given type
        if ( create ) {
            // First the root level hashstructure for all connections
            HashStructure hs = _hash.getOrCreateHashStructure(CONNECTIONS);
            // Then the hashstructure for the connections of this type
            retVal = hs.getOrCreateHashStructure(type);
        } else {
            HashStructure hs = _hash.getHashStructure(CONNECTIONS);
            if ( hs != null) {
                retVal = hs.getHashStructure(type);
            }
        }
        return retVal;
    }

    /**
     * Returns null when the type or the name is absent. A stored password is decrypted; if that
     * fails, the result carries a null password instead of failing.
     */
    NSConnectionInfo getOnsdConnection(String type, String connectionName)
    {
        NSConnectionInfo retVal = null;
        HashStructure hs = getConnectionsHash(type, false);
        if ( hs != null ) {
            HashStructure connKey = hs.getHashStructure(connectionName);
            if ( connKey != null ) {
                String hosts = connKey.getString(NSConnectionInfoFactory.HOSTS);
                String storeName = connKey.getString(NSConnectionInfoFactory.STORENAME);
                String user = connKey.getString(NSConnectionInfoFactory.USERNAME);
                String pwd = connKey.getString(NSConnectionInfoFactory.PWD);
                char[] pwdchars = null;
                if ( pwd != null ) {
                    pwdchars = Wrapper.INSTANCE.decrypt(pwd);
                }
                // Transport details may be null
                NSConnectionInfo.TransportInfo transportInfo = null;
                HashStructure transport = connKey.getHashStructure(NSConnectionInfoFactory.TRANSPORT_DETAILS);
                // Unlike NSConnectionInfoFactory, a TransportInfo is built whenever the nested
                // structure exists, even if both of its values read back null.
                if ( transport != null ) {
                    Boolean ssl = transport.getBoolean(NSConnectionInfoFactory.TRANSPORT_SSL);
                    URL sslKeyFile = transport.getURL(NSConnectionInfoFactory.TRANSPORT_SSL_KEY_FILE);
                    transportInfo = new NSConnectionInfo.TransportInfo(ssl, sslKeyFile);
                }
                // Security details may be null
                NSConnectionInfo.SecurityInfo securityInfo = null;
                HashStructure security = connKey.getHashStructure(NSConnectionInfoFactory.SECURITY_DETAILS);
                // Same as transport: the nested structure's presence alone decides whether a
                // SecurityInfo is built.
                if ( security != null ) {
                    URL securityPropFile = security.getURL(NSConnectionInfoFactory.SECURITY_PROPERTY_FILE);
                    URL securityWalletDir = security.getURL(NSConnectionInfoFactory.SECURITY_WALLET_DIR);
                    URL securityPWDFile = security.getURL(NSConnectionInfoFactory.SECURITY_PWD_FILE);
                    securityInfo = new NSConnectionInfo.SecurityInfo(securityPropFile, securityWalletDir, securityPWDFile);
                }
                retVal = new NSConnectionInfo(connectionName, hosts, storeName, user, pwdchars, transportInfo, securityInfo);
            }
        }
        return retVal;
    }

    private static URI  toURI(final String url)
    {
        return url != null ? URIFactory.newURI(url) : null;
    }
    
    private static String toURL(URI uri)
    {
        return uri != null ? uri.toString() : null;
    }
    
    /**
     * Builds a fresh structure and puts it under nsc.getName(), replacing any earlier entry of
     * that name whole, so transport or security details now null are dropped. Missing list and
     * type levels are created.
     */
    void putOnsdConnection(String type, NSConnectionInfo nsc)
    {
        HashStructure connectionsHash = getConnectionsHash(type, true);
        // Create a new hash for these details
        HashStructure connKey = HashStructure.newInstance();
        // Add the properties
        connKey.putString(NSConnectionInfoFactory.HOSTS, nsc.getHosts());
        connKey.putString(NSConnectionInfoFactory.STORENAME, nsc.getStoreName());
        connKey.putString(NSConnectionInfoFactory.USERNAME, nsc.getUsername());
        char[] pwd = nsc.getPassword();
        // Only a non-null password is encrypted and written; with none, the new structure simply
        // has no password key.
        if ( pwd != null ) {
            connKey.putString(NSConnectionInfoFactory.PWD, Wrapper.INSTANCE.encrypt(pwd));
        }
        // Transport details
        NSConnectionInfo.TransportInfo transportInfo = nsc.getTransportInfo();
        if ( transportInfo != null ) {
            HashStructure transport = HashStructure.newInstance();
            transport.putBoolean(NSConnectionInfoFactory.TRANSPORT_SSL, transportInfo.getUseSSL());
            transport.putURL(NSConnectionInfoFactory.TRANSPORT_SSL_KEY_FILE, transportInfo.getKeyFile());
            connKey.putHashStructure(NSConnectionInfoFactory.TRANSPORT_DETAILS, transport);
        }
        // Security details
        NSConnectionInfo.SecurityInfo securityInfo = nsc.getSecurityInfo();
        if ( securityInfo != null ) {
            HashStructure security = HashStructure.newInstance();
            security.putURL(NSConnectionInfoFactory.SECURITY_PROPERTY_FILE, securityInfo.getPropertyFile());
            security.putURL(NSConnectionInfoFactory.SECURITY_WALLET_DIR, securityInfo.getWalletDir());
            security.putURL(NSConnectionInfoFactory.SECURITY_PWD_FILE, securityInfo.getPWDFile());
            connKey.putHashStructure(NSConnectionInfoFactory.SECURITY_DETAILS, security);
        }
        // Put the connection details into the connection hash with the connection key
        connectionsHash.putHashStructure(nsc.getName(), connKey);
    }


    void removeOnsdConnection(String type, String name)
    {
        // Does nothing when the type has no stored connections; an absent name is left to
        // HashStructure.remove.
        HashStructure hs = getConnectionsHash(type, false);
        if ( hs != null ) {
            hs.remove(name);
        }
    }
}
