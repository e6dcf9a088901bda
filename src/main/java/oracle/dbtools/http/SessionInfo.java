/*
 * Holds the settings of one REST connection in final fields, with two optional nested holders for
 * SFTP and object storage settings; null stands for a holder that was not given, which is what the
 * shorter constructors pass. Client builds its connection info from the name, the roots and the
 * credentials, and Session resolves request paths against the service root. Equality covers every
 * field, with password arrays compared by content, while the hash codes leave out the password
 * arrays, and SessionInfo's hash and toString also leave out the nested holders.
 */
package oracle.dbtools.http;

import java.net.URI;
import java.util.Arrays;
import java.util.Objects;

/**
 * What the user entered for a REST connection: name, server and service roots, credentials, and
 * optionally the SFTP and object storage transports used for deployments.
 */
public final class SessionInfo {

    /**
     * The SFTP endpoint. A port of -1 means no port was given.
     */
    public static final class SftpInfo {
        private final String m_user;
        /**
         * The array passed in is stored as is, and getSftpPass returns that same array, so
         * clearing it through the getter also changes what equals compares.
         */
        private final char[] m_pass;
        private final String m_host;
        private final int m_port;

        public SftpInfo(String user, char[] pass, String host, int port) {
            m_user = user;
            m_pass = pass;
            m_host = host;
            m_port = port;
        }

        public String getSftpUser() {
            return m_user;
        }

        public char[] getSftpPass() {
            return m_pass;
        }

        public String getSftpHost() {
            return m_host;
        }

        public int getSftpPort() {
            return m_port;
        }

        @Override
        public int hashCode() {
            // The password is left out because a char[] hashes by identity: two holders with equal
            // passwords in different arrays would hash differently, while equals, which compares
            // contents, would call them equal.
            return Objects.hash(m_user, m_host, m_port);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof SftpInfo)) {
                return false;
            }
            SftpInfo o = (SftpInfo) obj;
            // Two nulls match here, since Objects.equals and Arrays.equals both treat a pair of
            // nulls as equal, so two holders with no host and no password are equal.
            return m_port == o.m_port && Objects.equals(m_host, o.m_host) && Objects.equals(m_user, o.m_user) && Arrays.equals(m_pass, o.m_pass);
        }
    }

    /**
     * The object storage service used for deployments.
     */
    public static final class OssInfo {
        private final boolean m_enabled;
        private final String m_serviceName;
        private final String m_identityDomain;
        private final String m_userName;
        private final char[] m_password;
        private final String m_serviceUrl;

        public OssInfo(boolean enabled, String serviceName, String identityDomain, String userName, char[] password, String serviceUrl) {
            m_enabled = enabled;
            m_serviceName = serviceName;
            m_identityDomain = identityDomain;
            m_userName = userName;
            // Kept by reference in the same way as the SFTP password.
            m_password = password;
            m_serviceUrl = serviceUrl;
        }

        public boolean isOssEnabled() {
            return m_enabled;
        }

        public String getOssServiceName() {
            return m_serviceName;
        }

        public String getOssIdentityDomain() {
            return m_identityDomain;
        }

        public String getOssUserName() {
            return m_userName;
        }

        public char[] getOssPassword() {
            return m_password;
        }

        public String getOssServiceUrl() {
            return m_serviceUrl;
        }

        @Override
        public int hashCode() {
            // Follows the same rule as SftpInfo: every field except the password array is hashed,
            // with m_enabled boxed by Objects.hash.
            return Objects.hash(m_enabled, m_serviceName, m_identityDomain, m_userName, m_serviceUrl);
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof OssInfo)) {
                return false;
            }
            OssInfo o = (OssInfo) obj;
            // The enabled flag takes part, so a disabled holder never equals an enabled one with
            // the same settings.
            return m_enabled == o.m_enabled && Objects.equals(m_serviceName, o.m_serviceName) && Objects.equals(m_identityDomain, o.m_identityDomain)
                    && Objects.equals(m_userName, o.m_userName) && Arrays.equals(m_password, o.m_password) && Objects.equals(m_serviceUrl, o.m_serviceUrl);
        }
    }

    private final String m_name;
    private final URI m_root;
    private final URI m_serviceRoot;
    private final String m_user;
    private final char[] m_pwd;
    private final SftpInfo m_sftpInfo;
    private final OssInfo m_ossInfo;

    /**
     * Both nested holders are null here, and equals treats a null holder as matching only another
     * null.
     */
    public SessionInfo(String name, URI root, URI serviceRoot, String user, char[] pwd) {
        this(name, root, serviceRoot, user, pwd, null, null);
    }

    public SessionInfo(String name, URI root, URI serviceRoot, String user, char[] pwd, SftpInfo sftpInfo) {
        this(name, root, serviceRoot, user, pwd, sftpInfo, null);
    }

    public SessionInfo(String name, URI root, URI serviceRoot, String user, char[] pwd, SftpInfo sftpInfo, OssInfo ossInfo) {
        m_name = name;
        m_root = root;
        m_serviceRoot = serviceRoot;
        m_user = user;
        // The array is stored by reference, so getPassword hands out the caller's own array.
        m_pwd = pwd;
        m_sftpInfo = sftpInfo;
        m_ossInfo = ossInfo;
    }

    public String getName() {
        return m_name;
    }

    public URI getServerRoot() {
        return m_root;
    }

    public URI getServiceRoot() {
        return m_serviceRoot;
    }

    public String getUsername() {
        return m_user;
    }

    public char[] getPassword() {
        return m_pwd;
    }

    public SftpInfo getSftpInfo() {
        return m_sftpInfo;
    }

    public OssInfo getOssInfo() {
        return m_ossInfo;
    }

    @Override
    public int hashCode() {
        // Only the name, the roots and the user are hashed, which stays consistent with equals
        // because equals compares more than this. Two infos that differ only in password therefore
        // share a hash but are not equal.
        return Objects.hash(m_name, m_root, m_serviceRoot, m_user);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SessionInfo)) {
            return false;
        }
        SessionInfo o = (SessionInfo) obj;
        // Each nested holder is compared through its own equals, and a null holder matches only a
        // null one.
        return Objects.equals(m_name, o.m_name) && Objects.equals(m_root, o.m_root) && Objects.equals(m_serviceRoot, o.m_serviceRoot)
                && Objects.equals(m_user, o.m_user) && Arrays.equals(m_pwd, o.m_pwd) && Objects.equals(m_sftpInfo, o.m_sftpInfo)
                && Objects.equals(m_ossInfo, o.m_ossInfo);
    }

    @Override
    public String toString() {
        // Leaves out the password and the nested holders: an info named a, with roots r and s and
        // user u, prints as a#r#s#u, and any null part prints as null.
        return m_name + "#" + m_root + "#" + m_serviceRoot + "#" + m_user;
    }
}
