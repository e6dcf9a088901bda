/*
 * Rebuilds an NSConnectionInfo from a JNDI Reference written by NSConnectionInfo.getReference,
 * reading the same key constants and taking the connection name from the lookup name rather than
 * from the reference. It returns null for anything other than a Reference, or when the name is
 * null or empty.
 */
package oracle.dbtools.raptor.onsd.connection;

import java.net.URL;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;

import oracle.dbtools.raptor.utils.persistence.PersistenceFactory;

public class NSConnectionInfoFactory extends PersistenceFactory<NSConnectionInfo>
{
    /**
     * Type tag under which NSConnections' PersistenceManager stores these objects.
     */
    public static final String TYPE = "NoSQL";

    /**
     * Keys shared with NSConnectionInfo.getReference and Storage; the two *_DETAILS keys name
     * nested structures used only by Storage.
     */
    static final String HOSTS = "Hosts";
    static final String STORENAME = "StoreName";
    static final String USERNAME = "User";
    static final String PWD = "Password";
    static final String TRANSPORT_DETAILS = "TransportDetails";
    static final String TRANSPORT_SSL = "TransportSSL";
    static final String TRANSPORT_SSL_KEY_FILE = "TransportSSLKeyFile";
    static final String SECURITY_DETAILS = "SecurityDetails";
    static final String SECURITY_PROPERTY_FILE = "SecurityPropFile";
    static final String SECURITY_WALLET_DIR = "SecurityWalletDir";
    static final String SECURITY_PWD_FILE = "SecurityPWDFile";

    @Override
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
    {
        NSConnectionInfo s = null;
        if ( obj instanceof Reference ) {
            Reference ref  = (Reference)obj;
            if ( name != null && name.size() > 0 ) {
                // The lookup name's string form is reduced by extractConnectionNameIgnoreType; the
                // result becomes both the new object's name and the argument for reading the
                // password back.
                String sName = extractConnectionNameIgnoreType(name.toString());
                String hosts = getStringValue(ref, HOSTS);
                String storeName = getStringValue(ref, STORENAME);
                String user = getStringValue(ref, USERNAME);
                char[] pwd = getSecureValue(ref, PWD, sName);
                // Transport may be defined
                NSConnectionInfo.TransportInfo transportInfo = null;
                Boolean transportSSL = getBooleanValue(ref, TRANSPORT_SSL);
                URL transportSSLKeyFile = getURLValue(ref, TRANSPORT_SSL_KEY_FILE);
                // Built only if either value is non-null, so a reference with no transport keys
                // yields null transport info rather than an empty TransportInfo.
                if ( transportSSL != null || transportSSLKeyFile != null ) {
                    transportInfo = new NSConnectionInfo.TransportInfo(transportSSL, transportSSLKeyFile);
                }
                // Security Info may be defined
                NSConnectionInfo.SecurityInfo securityInfo = null;
                URL securityPropFile = getURLValue(ref, SECURITY_PROPERTY_FILE);
                URL secureWalletDir = getURLValue(ref, SECURITY_WALLET_DIR);
                URL securityPWDFile = getURLValue(ref, SECURITY_PWD_FILE);
                // Same rule for security: any one of the three URLs being non-null is enough.
                if ( securityPropFile != null || secureWalletDir != null || securityPWDFile != null ) {
                    securityInfo = new NSConnectionInfo.SecurityInfo(securityPropFile, secureWalletDir, securityPWDFile);
                }
                s = new NSConnectionInfo(sName, hosts, storeName, user, pwd, transportInfo, securityInfo);
            }
        }
        return s;
    }
}
