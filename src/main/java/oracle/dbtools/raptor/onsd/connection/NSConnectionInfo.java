/*
 * Holds the settings for one NoSql store connection (a name, host list, store name, optional user
 * and password, and optional transport and security groups) with getters but no setters, and
 * field-by-field equality. The two nested classes group the SSL flag and key file, and the three
 * security file URLs, so either group can be absent as a whole by being null. getReference turns
 * the values into a JNDI Reference that names NSConnectionInfoFactory as its factory, which reads
 * the same keys back. The connection name is not written as a value of its own; it is passed to
 * the password setter, and the factory recovers it from the lookup name.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.net.URL;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import oracle.dbtools.raptor.utils.persistence.PersistenceFactory;
import oracle.javatools.util.ModelUtil;

/**
 * Describes the information required to establish a connection
 * to a particular NoSql data store; includes name, hosts, store name,
 * user credentials, and transport and security details such as the SSL
 * key file and the location of property, wallet and password files.
 */
public final class NSConnectionInfo implements Referenceable
{
    /**
     * Defines the transport layer information for the NoSql connection
     */
    public static final class TransportInfo
    {
        /**
         * Boxed, so it may be null as well as true or false; hashCode counts null as 0 and
         * toString prints it as "null".
         */
        private Boolean m_useSSL;
        private URL m_keyFile;

        public TransportInfo(Boolean useSSL, URL keyFile)
        {
            m_useSSL = useSSL;
            m_keyFile = keyFile;
        }

        public Boolean getUseSSL()
        {
            return m_useSSL;
        }

        public URL getKeyFile()
        {
            return m_keyFile;
        }

        @Override
        public int hashCode()
        {
            // Seeded 31-multiplier hash with null fields contributing 0, over the same two fields
            // equals compares; with both fields null it gives (7*31+0)*31+0 = 6727.
            return (7 * 31 + (m_useSSL == null ? 0 : m_useSSL.hashCode())) * 31 + (m_keyFile == null ? 0 : m_keyFile.hashCode());
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj == this || obj instanceof TransportInfo &&
                    ModelUtil.areEqual(m_useSSL, ((TransportInfo)obj).m_useSSL) &&
                    ModelUtil.areEqual(m_keyFile, ((TransportInfo)obj).m_keyFile);
        }

        @Override
        public String toString()
        {
            // Fields are joined with '#'; the leading empty string forces string concatenation, so
            // SSL on with no key file prints "true#null".
            return "" + m_useSSL +"#"+m_keyFile;
        }
    }
    
    /**
     * Defines the security details to use with the NoSql connection
     */
    public static final class SecurityInfo
    {
        private URL m_propertyFile;
        private URL m_walletDir;
        private URL m_pwdFile;
        
        public SecurityInfo(URL propertyFile, URL walletDir, URL pwdFile)
        {
            m_propertyFile = propertyFile;
            m_walletDir = walletDir;
            m_pwdFile = pwdFile;
        }
        
        public URL getPropertyFile()
        {
            return m_propertyFile;
        }

        public URL getWalletDir()
        {
            return m_walletDir;
        }

        public URL getPWDFile()
        {
            return m_pwdFile;
        }

        @Override
        public int hashCode()
        {
            // Same seeded scheme as TransportInfo, folding the property file, wallet directory and
            // password file URLs in that order, each null counted as 0.
            return ((7 * 31 + (m_propertyFile == null ? 0 : m_propertyFile.hashCode())) * 31 + (m_walletDir == null ? 0 : m_walletDir.hashCode())) * 31 + (m_pwdFile == null ? 0 : m_pwdFile.hashCode());
        }

        @Override
        public boolean equals(Object obj)
        {
            return obj == this || obj instanceof SecurityInfo &&
                    ModelUtil.areEqual(m_propertyFile, ((SecurityInfo)obj).m_propertyFile) &&
                    ModelUtil.areEqual(m_walletDir, ((SecurityInfo)obj).m_walletDir) &&
                    ModelUtil.areEqual(m_pwdFile, ((SecurityInfo)obj).m_pwdFile);
        }

        @Override
        public String toString()
        {
            return "" + m_propertyFile + "#" + m_walletDir + "#" + m_pwdFile;
        }
    }

    private String m_name;
    private String m_hosts;
    private String m_user;
    /**
     * transient keeps the password out of Java serialization of this object; persistence goes
     * through getReference, which hands it to the secure setter rather than writing a plain
     * string.
     */
    private transient char[] m_pwd;
    private String m_storeName;
    private TransportInfo m_transportInfo;
    private SecurityInfo m_securityInfo;
    
    /**
     * The shorter constructors all delegate here. Each argument is stored as given, the password
     * array itself rather than a copy, so later changes to that array show through getPassword.
     */
    public NSConnectionInfo(String name, String hosts, String storeName, String user, char[] pwd, TransportInfo transportInfo, SecurityInfo securityInfo)
    {
        m_name = name;
        m_hosts = hosts;
        m_storeName = storeName;
        m_user = user;
        m_pwd = pwd;
        m_transportInfo = transportInfo;
        m_securityInfo = securityInfo;
    }

    /**
     * Leaves transport and security null, so getReference writes no transport or security keys for
     * this object.
     */
    public NSConnectionInfo(String name, String hosts, String storeName, String user, char[] pwd)
    {
        this(name, hosts, storeName, user, pwd, null, null);
    }

    public NSConnectionInfo(String name, String hosts, String storeName, String user, TransportInfo transportInfo, SecurityInfo securityInfo)
    {
        this(name, hosts, storeName, user, null, transportInfo, securityInfo);
    }

    public NSConnectionInfo(String name, String hosts, String storeName, String user)
    {
        this(name, hosts, storeName, user, null, null);
    }

    public NSConnectionInfo(String name, String hosts, String storeName, TransportInfo transportInfo, SecurityInfo securityInfo)
    {
        this(name, hosts, storeName, null, null, transportInfo, securityInfo);
    }

    public NSConnectionInfo(String name, String hosts, String storeName)
    {
        this(name, hosts, storeName, null, null, null, null);
    }

    public String getName()
    {
        return m_name;
    }

    public String getHosts()
    {
        return m_hosts;
    }

    public String getStoreName()
    {
        return m_storeName;
    }

    public String getUsername()
    {
        return m_user;
    }

    /**
     * Returns the stored array itself, so a caller that clears or edits it changes this object's
     * password.
     */
    public char[] getPassword()
    {
        return m_pwd;
    }

    public TransportInfo getTransportInfo()
    {
        return m_transportInfo;
    }

    public SecurityInfo getSecurityInfo()
    {
        return m_securityInfo;
    }

    @Override
    public int hashCode()
    {
        // Folds the seven fields in a fixed order with multiplier 31; the password term uses the
        // array's own hashCode, which for a Java array depends on identity, not contents.
        int localhashCode = 7 * 31 + (m_name == null ? 0 : m_name.hashCode());
        localhashCode = localhashCode * 31 + (m_hosts == null ? 0 : m_hosts.hashCode());
        localhashCode = localhashCode * 31 + (m_storeName == null ? 0 : m_storeName.hashCode());
        localhashCode = localhashCode * 31 + (m_user == null ? 0 : m_user.hashCode());
        localhashCode = localhashCode * 31 + (m_pwd == null ? 0 : m_pwd.hashCode());
        localhashCode = localhashCode * 31 + (m_transportInfo == null ? 0 : m_transportInfo.hashCode());
        localhashCode = localhashCode * 31 + (m_securityInfo == null ? 0 : m_securityInfo.hashCode());
        return localhashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
        // The name takes part, so two objects with identical settings but different names are
        // unequal.
        return obj == this || obj instanceof NSConnectionInfo &&
                ModelUtil.areEqual(m_name, ((NSConnectionInfo)obj).m_name) &&
                ModelUtil.areEqual(m_hosts, ((NSConnectionInfo)obj).m_hosts) &&
                ModelUtil.areEqual(m_storeName, ((NSConnectionInfo)obj).m_storeName) &&
                ModelUtil.areEqual(m_user, ((NSConnectionInfo)obj).m_user) &&
                ModelUtil.areEqual(m_pwd, ((NSConnectionInfo)obj).m_pwd) &&
                ModelUtil.areEqual(m_transportInfo, ((NSConnectionInfo)obj).m_transportInfo) &&
                ModelUtil.areEqual(m_securityInfo, ((NSConnectionInfo)obj).m_securityInfo);
    }
    
    @Override
    public String toString()
    {
        // The password is never printed; a fixed mask takes its place whether or not one is set,
        // e.g. "dev#host1:5000#kvstore#null#********#null#null" for an object built from only a
        // name, hosts and store.
        return "" + m_name + "#" + m_hosts + "#" + m_storeName + "#" + m_user + "#********#" + m_transportInfo + "#" + m_securityInfo;
    }

    @Override
    public Reference getReference() throws NamingException
    {
        // Naming NSConnectionInfoFactory as the factory routes a JNDI lookup of the stored entry
        // to its getObjectInstance, which reads back the same key constants used below.
        Reference ref = new Reference(NSConnectionInfo.class.getName(), NSConnectionInfoFactory.class.getName(), null);
        PersistenceFactory.setStringValue(ref, NSConnectionInfoFactory.HOSTS, m_hosts);
        PersistenceFactory.setStringValue(ref, NSConnectionInfoFactory.STORENAME, m_storeName);
        PersistenceFactory.setStringValue(ref, NSConnectionInfoFactory.USERNAME, m_user);
        // The connection name goes along as the extra argument; the factory passes the name it
        // extracts from the lookup name to getSecureValue at the matching step.
        PersistenceFactory.setSecureValue(ref, NSConnectionInfoFactory.PWD, m_pwd, m_name);
        // Transport keys are written only when a TransportInfo is present; the factory rebuilds
        // one only when the SSL flag or the key file reads back non-null.
        if ( m_transportInfo != null ) {
            PersistenceFactory.setBooleanValue(ref, NSConnectionInfoFactory.TRANSPORT_SSL, m_transportInfo.getUseSSL());
            PersistenceFactory.setURLValue(ref, NSConnectionInfoFactory.TRANSPORT_SSL_KEY_FILE, m_transportInfo.getKeyFile());
        }
        // Likewise for the three security URLs, which the factory turns back into a SecurityInfo
        // only if at least one reads back non-null.
        if ( m_securityInfo != null ) {
            PersistenceFactory.setURLValue(ref, NSConnectionInfoFactory.SECURITY_PROPERTY_FILE, m_securityInfo.getPropertyFile());
            PersistenceFactory.setURLValue(ref, NSConnectionInfoFactory.SECURITY_WALLET_DIR, m_securityInfo.getWalletDir());
            PersistenceFactory.setURLValue(ref, NSConnectionInfoFactory.SECURITY_PWD_FILE, m_securityInfo.getPWDFile());
        }
        
        return ref;
    }
}
