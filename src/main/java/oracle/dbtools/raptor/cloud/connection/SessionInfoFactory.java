/*
 * Rebuilds SessionInfo objects from stored connection references. The two overloads take a
 * javax.naming.Reference or a ConnectionReference, read the same keys in the same order and build
 * the same result: root and service URIs, the username and a secure password, then optional SFTP
 * and object storage sections. The key constants are protected so subclasses can use the same
 * names when working with these references. When a key is added, both overloads must read it, or
 * connections loaded through one path will lack the value.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.net.URI;

import javax.naming.Reference;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.connections.ConnectionReference;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionInfo.OssInfo;
import oracle.dbtools.http.SessionInfo.SftpInfo;
import oracle.dbtools.raptor.utils.persistence.ConnectionReferenceFactory;

abstract class SessionInfoFactory
        extends ConnectionReferenceFactory {

    /**
     * Package-private, unlike the other keys, so subclasses outside this package cannot see it.
     */
    final static String NAME = "CONNECTION_NAME";
    protected final static String USERNAME = "USERNAME";
    protected final static String AUTHENTICATION = "AUTHENTICATION";
    protected final static String ROOT = "ROOT_URI";
    protected final static String SERVICE_URI = "SERVICE_URI";

    protected final static String SFTP_USERNAME = "SFTP_USERNAME";
    protected final static String SFTP_AUTHENTICATION = "SFTP_AUTHENTICATION";
    protected final static String SFTP_HOST = "SFTP_HOST";
    protected final static String SFTP_PORT = "SFTP_PORT";

    protected final static String OSS_ENABLED = "OSS_ENABLED";
    protected final static String OSS_SERVICE_NAME = "OSS_SERVICE_NAME";
    protected final static String OSS_IDENTITY_DOMAIN = "OSS_IDENTITY_DOMAIN";
    protected final static String OSS_USERNAME = "OSS_USERNAME";
    /**
     * The value stored under this key is the exact text used for lookup, so changing it would stop
     * existing references from resolving this password.
     */
    protected final static String OSS_AUTHENTICATION = "OSS_AUTHENICATION";
    protected final static String OSS_SERVICE_URL = "OSS_SERVICE_URL";
    
    /**
     * The resulting session carries the name passed in, not a name read from the reference.
     */
    protected SessionInfo createSessionInfo(String name, Reference ref) {
        String service = null;
        
        URI rootURI = getURIValue(ref, ROOT);
        URI serviceURI = getURIValue(ref, SERVICE_URI);
        String user = getStringValue(ref, USERNAME);
        // Secure values are fetched with the connection name as well as the key, both for the main
        // password and for the SFTP and object storage passwords below.
        char[] pwd = getSecureValue(ref, AUTHENTICATION, name);
        SftpInfo sftpInfo = null;
        String sftpHost = getStringValue(ref, SFTP_HOST);
        // SFTP details are read only when a non-empty host is stored; otherwise sftpInfo stays
        // null and the port, user and password keys are never read.
        if (ModelUtil.hasLength(sftpHost)) {
            int sftpPort = getIntValue(ref, SFTP_PORT);
            String sftpUser = getStringValue(ref, SFTP_USERNAME);
            char[] sftpPwd = getSecureValue(ref, SFTP_AUTHENTICATION, name);
            sftpInfo = new SftpInfo(sftpUser, sftpPwd, sftpHost, sftpPort);
        }

        OssInfo ossInfo = null;
        // A null Boolean means no object storage data was stored, so ossInfo stays null; a stored
        // false still builds an OssInfo with enabled set to false and all its other fields read.
        Boolean ossEnabled = getBooleanValue(ref, OSS_ENABLED);
        if (ossEnabled != null) {
            boolean oss = ossEnabled.booleanValue();
            String ossService = getStringValue(ref, OSS_SERVICE_NAME);
            String ossIdentity = getStringValue(ref, OSS_IDENTITY_DOMAIN);
            String ossUser = getStringValue(ref, OSS_USERNAME);
            char[] ossPwd = getSecureValue(ref, OSS_AUTHENTICATION, name);
            String ossServiceURL = getStringValue(ref, OSS_SERVICE_URL);
            ossInfo = new OssInfo(oss, ossService, ossIdentity, ossUser, ossPwd, ossServiceURL);
        }
        // sftpInfo and ossInfo may each be null, independently of each other.
        return new SessionInfo(name, rootURI, serviceURI, user, pwd, sftpInfo, ossInfo);
    }
    
    /**
     * Mirrors the Reference overload key for key; only the type of the reference differs.
     */
    protected SessionInfo createSessionInfo(String name, ConnectionReference ref) {
        String service = null;
        
        URI rootURI = getURIValue(ref, ROOT);
        URI serviceURI = getURIValue(ref, SERVICE_URI);
        String user = getStringValue(ref, USERNAME);
        char[] pwd = getSecureValue(ref, AUTHENTICATION, name);
        SftpInfo sftpInfo = null;
        String sftpHost = getStringValue(ref, SFTP_HOST);
        if (ModelUtil.hasLength(sftpHost)) {
            int sftpPort = getIntValue(ref, SFTP_PORT);
            String sftpUser = getStringValue(ref, SFTP_USERNAME);
            char[] sftpPwd = getSecureValue(ref, SFTP_AUTHENTICATION, name);
            sftpInfo = new SftpInfo(sftpUser, sftpPwd, sftpHost, sftpPort);
        }

        OssInfo ossInfo = null;
        Boolean ossEnabled = getBooleanValue(ref, OSS_ENABLED);
        if (ossEnabled != null) {
            boolean oss = ossEnabled.booleanValue();
            String ossService = getStringValue(ref, OSS_SERVICE_NAME);
            String ossIdentity = getStringValue(ref, OSS_IDENTITY_DOMAIN);
            String ossUser = getStringValue(ref, OSS_USERNAME);
            char[] ossPwd = getSecureValue(ref, OSS_AUTHENTICATION, name);
            String ossServiceURL = getStringValue(ref, OSS_SERVICE_URL);
            ossInfo = new OssInfo(oss, ossService, ossIdentity, ossUser, ossPwd, ossServiceURL);
        }
        return new SessionInfo(name, rootURI, serviceURI, user, pwd, sftpInfo, ossInfo);
    }
}
