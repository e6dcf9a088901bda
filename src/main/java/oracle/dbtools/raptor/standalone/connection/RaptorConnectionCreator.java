/*
 * Opens JDBC connections from a property set, choosing between a plain connection (possibly
 * switched to an OCI URL), a Kerberos login and an SSH tunnel, then optionally a proxy session.
 * getConnection copies the caller's properties and fills them in, then routes to
 * getKerberosConnection or openConnection. Every path ends in openConnection, which wraps the
 * superclass connect in an SSH tunnel when the SSH flag is set. The Kerberos login path uses
 * Krb5LoginModule with a callback that takes the supplied password or prompts through getPassword.
 * A property copy shared with that callback carries the prompted password and a cancel flag back
 * out. setCustomProperties adjusts what is handed to the driver.
 */
package oracle.dbtools.raptor.standalone.connection;

import com.sun.security.auth.module.Krb5LoginModule;

import java.io.File;
import java.io.IOException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;

import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.dialogs.CreateDialogArb;
import oracle.dbtools.raptor.dialogs.conn.ConnectionInfoPanel;
import oracle.dbtools.raptor.utils.ConnectionCanceledException;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.WindowsOSUtils;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.PlatformUtils;
import oracle.jdbc.OracleConnection;
import oracle.jdbc.OracleDriver;
import oracle.jdeveloper.db.adapter.OracleConnectionCreator;

public class RaptorConnectionCreator extends OracleConnectionCreator {
	/**
	 * Property key that shouldEncrypt reports as needing encryption, in addition to whatever keys
	 * the superclass already encrypts.
	 */
	public static final String EXPORT_PASSWORD_CHECKSUM = "ExportKeyChecksum"; //$NON-NLS-1$

	/**
	 * Asks for a password prompt for every property set, whatever it contains.
	 */
	public boolean shouldPromptForPassword(Properties p) {
		return true;
	}

	private static final Logger LOGGER = Logger.getLogger(OracleConnectionCreator.class.getName());
	private static String OCI_NEW_PASSWORD = "OCINewPassword";
	/**
	 * Property key set to "true" in the Kerberos prompt properties when the user cancels the
	 * password prompt; getKerberosConnection reads it to tell a cancel apart from a failed login.
	 */
	private static String CANCEL_CONNECTION = "RaptorConnectionCreator.cancel_connection";

	@Override
	public Connection getConnection(Properties info) throws SQLException {
		Connection connection = null;
		Properties originalProperties = info;

		String originalCustomURL = originalProperties.getProperty("customUrl");

		// The work is done on a copy, so populateConnectionInfo and the URL rewrites below leave
		// the caller's properties alone; the Kerberos path still reads the user name and password
		// from the original.
		Properties newProperties = new Properties();
		newProperties.putAll(originalProperties);

		Connections.populateConnectionInfo(newProperties);

		String customURL = newProperties.getProperty("customUrl");
		
		DBConfig config = DBConfig.getInstance();
		Boolean useThickDriver = config.getBoolean("USE_THICK_DRIVER");
		
		// if oci exists and thickdriver use oci8 instead of a thin URL
		if (Connections.isOCIDriverAvailable()) {
			// Only a URL whose driver type is thin is replaced with an OCI URL built from the same
			// properties; a URL that already names another driver type is kept.
			if (useThickDriver && ConnectionUtils.scrubOraDriverType(customURL).equalsIgnoreCase("thin")) {
				newProperties.setProperty("customUrl", ConnectionUtils.getOCIUrl(newProperties));
			}
		}
		
		// The Kerberos flag is read from the caller's properties, not from the populated copy.
		boolean isKerberosEnabled = Boolean.parseBoolean(originalProperties
				.getProperty("KERBEROS_AUTHENTICATION"));
        
        try {
            // Kerberos through this path needs the thin driver, so when the thick driver is
            // enabled the flag is ignored and a normal connection is opened.
            if (!useThickDriver && isKerberosEnabled) {
                // find kerberos connection
                connection = getKerberosConnection(originalProperties, newProperties, config);
            } else {
                connection = openConnection(newProperties);
            }

            // The proxy session is opened on the connection that already exists; if it fails, the
            // catch below closes that connection instead of leaving it open.
            if (Boolean.parseBoolean(newProperties.getProperty("IS_PROXY")))
                openProxySession(connection, newProperties);
            return connection;
        } catch (SQLException se) {
            // connection is non-null here only when a later step, such as the proxy session,
            // failed after connecting; it is closed quietly so that the rethrown error is the
            // original one.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SQLException ce) {
                    // keep the original exception
                }
            }
            throw se;
        }
	}

    /**
     * This routine provides a way to initiate a kerberos authenticated connection.
     */
    private Connection getKerberosConnection(Properties originalProperties, Properties connectionProperties, DBConfig config) throws SQLException, ConnectionCanceledException {
        Connection connection = null;
        String name = originalProperties.getProperty(OracleConnection.CONNECTION_PROPERTY_USERNAME);
        
        String password = originalProperties.getProperty(OracleConnection.CONNECTION_PROPERTY_PASSWORD);

        String krbConfigFile = config.getString("KERBEROS_CONFIG");
        
        // Pass a thin url to the driver, rather than require
        // additional configuration for tnsnames.ora location.
        connectionProperties.setProperty("customUrl", ConnectionUtils.getThinUrl(connectionProperties));       

        // The krb5 configuration is a JVM-wide system property, so it is set when the configured
        // file exists and cleared otherwise; a path set by an earlier connection therefore does
        // not carry over.
        if (krbConfigFile != null && new File(krbConfigFile).exists()) {
			System.setProperty("java.security.krb5.conf", krbConfigFile);
		} else {
			System.clearProperty("java.security.krb5.conf");
		}

        // The database user name and password are blanked because the Kerberos ticket
        // authenticates instead; both were read from the original properties beforehand.
        connectionProperties.setProperty(OracleConnection.CONNECTION_PROPERTY_USERNAME, "");
        connectionProperties.setProperty(OracleConnection.CONNECTION_PROPERTY_PASSWORD, "");

        // The cache name serves both branches: the existing-ticket branch requires it, and the
        // login branch uses it as an optional ticket cache.
        String krbCacheName = config.getString("KERBEROS_CACHE");

        // An empty or missing user name selects the existing-ticket branch, which fails at once if
        // no cache is configured. A user name selects a fresh login against the key distribution
        // center, with that name as the principal.
        if (name==null || name.equals("")) {
            // use an existing credentials cache, which must be supplied

            connectionProperties.setProperty("oracle.net.authentication_services", "(KERBEROS5)");
            connectionProperties.setProperty("oracle.net.kerberos5_mutual_authentication", "true");
            if (krbCacheName == null || krbCacheName.equals("")) {
                throw new SQLException(CreateDialogArb.getString("KERBEROS_CREDENTIALS"));
            }
            connectionProperties.setProperty("oracle.net.kerberos5_cc_name", krbCacheName);

            // use the cc
            connection = openConnection(connectionProperties);

        }
        else {
            // get credentials from key distribution center and establish the subject login model
			Subject subject = new Subject();

            // can grab password in the username panel - if so this will be used
            final String grabPassword=password;
            
            // props for possible seeded password
            final Properties originalPasswordProps = new Properties();
            // This copy is shared with the callback: the prompted password and the cancel flag are
            // written into it and read again after login.
            originalPasswordProps.putAll(originalProperties);

            // new instance of login module - want the ability to replace the callback
			Krb5LoginModule krbLogin = new Krb5LoginModule();
			Map sharedState = new HashMap();
			Map options = new HashMap();
			// Prompting through the callback is allowed; a configured cache is also tried as a
			// ticket cache, otherwise credentials come only from the login.
			options.put("doNotPrompt", "false");
			if (krbCacheName != null && !krbCacheName.equals("")) {
				options.put("useTicketCache", "true");
				options.put("ticketCache", krbCacheName);
			} else
				options.put("useTicketCache", "false");

			options.put("principal", name);

			krbLogin.initialize(subject, new CallbackHandler() {
				
				// Any callback other than a password request is rejected, which makes login fail
				// with a LoginException.
				public void handle(Callback[] callbacks) throws java.io.IOException, UnsupportedCallbackException {
					for (int i = 0; i < callbacks.length; i++) {
						if (!(callbacks[i] instanceof PasswordCallback))
							throw new UnsupportedCallbackException(callbacks[i], CreateDialogArb
									.getString("UNRECOGNISED_CALLBACK"));

                        PasswordCallback pwc = (PasswordCallback)callbacks[i];
                        
                        // A password typed together with the user name is used directly. Otherwise
                        // getPassword prompts and its answer is stored back into the shared copy.
                        // A cancel reaches login as an IOException from getPassword, after the
                        // cancel flag has been set.
                        if (grabPassword!=null && !grabPassword.equals("")) {
                            // if user enters password in username panel
                            pwc.setPassword(grabPassword.toCharArray());
                        }
                        else {
                                // copy properties as may have some populated already
                            Properties promptProperties = new Properties();
                            promptProperties.putAll(originalPasswordProps);

                            String password = getPassword(promptProperties, originalPasswordProps);
                            originalPasswordProps.setProperty
                                ( OracleConnection.CONNECTION_PROPERTY_PASSWORD, password );

                            if (password==null)
                                pwc.setPassword(null);
                            else
                                pwc.setPassword(password.toCharArray());
                        }
					}
				}

			}, sharedState, options);

			boolean pwLoginResult;

			try {
				// commit places the obtained credentials in subject, which the doAs call below
				// relies on; both steps run before the login result is checked.
				pwLoginResult = krbLogin.login();
				krbLogin.commit();
            } catch (LoginException le) {

                // The cancel flag set by getPassword turns a login failure into
                // ConnectionCanceledException instead of an SQLException carrying the login
                // message.
                String loginCancel = originalPasswordProps.getProperty(CANCEL_CONNECTION);
                if (loginCancel!=null && loginCancel.equals("true"))
                    throw new ConnectionCanceledException();
			    throw new SQLException(le.getLocalizedMessage());
            }
            if (!pwLoginResult) {
				throw new SQLException(CreateDialogArb.getString("KERBEROS_CREDENTIALS"));
			}

			// The cache name is passed whenever it is non-null, so an empty configured value is
			// passed on as well.
			connectionProperties.setProperty("oracle.net.authentication_services", "(KERBEROS5)");
			if (krbCacheName != null)
				connectionProperties.setProperty("oracle.net.kerberos5_cc_name", krbCacheName);

            new OracleDriver();

            final Properties thinProperties = new Properties(); 
            thinProperties.putAll(connectionProperties); 
                        
			// use the cc
            final Properties fThinProperties = thinProperties;
            try {
                // Opening the connection inside Subject.doAs lets the driver use the logged-in
                // subject's Kerberos credentials; an SQLException from openConnection comes back
                // wrapped in PrivilegedActionException.
                connection = Subject.doAs(subject, new PrivilegedExceptionAction<Connection> () {
                    @Override
                    public Connection run() throws SQLException {
                        return openConnection(fThinProperties);
                    }
                });
                // keep a password entered at the prompt if none was supplied originally
                if (connection!=null) {
                    String pw = originalPasswordProps.getProperty ( OracleConnection.CONNECTION_PROPERTY_PASSWORD );
                    // The prompted password is copied into the caller's properties only when the
                    // original had none; for example, an empty original password plus a successful
                    // prompt leaves the prompted value there.
                    if ( ModelUtil.hasLength(pw) && !ModelUtil.hasLength(password) )
                        originalProperties.setProperty
                            ( OracleConnection.CONNECTION_PROPERTY_PASSWORD, pw );
                }
            } catch (PrivilegedActionException e) {
                // re-throw
                Throwable cause = e.getCause();
                // Any other cause is only logged; connection then stays null and null is returned.
                if (cause instanceof SQLException)
                    throw (SQLException)cause;
                // or report
            	LOGGER.log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        }

        return connection;
    }

    /*
     * Connections without a password are allowed.
     */
    protected boolean allowNullPassword() {
        return true;
    }

	@Override
	protected void setCustomProperties(Properties source, Properties target) {
		super.setCustomProperties(source, target);
		String name = source.getProperty(OracleConnection.CONNECTION_PROPERTY_USERNAME);
		String password = source.getProperty(OracleConnection.CONNECTION_PROPERTY_PASSWORD);
		String customURL = source.getProperty("customUrl");
		String oraDriverType = ConnectionUtils.scrubOraDriverType(customURL);

		// On Windows, with a thin URL and OS authentication on, the session's OS user is reported
		// as the domain-qualified Windows user.
		if (Boolean.parseBoolean(source.getProperty("OS_AUTHENTICATION")) && PlatformUtils.isWindows() && oraDriverType.equalsIgnoreCase("thin")) {
			String v_sessionNameForOS_Authentication = WindowsOSUtils.getUserWithDomain();
			target.setProperty("v$session.osuser", v_sessionNameForOS_Authentication);
		}

		// The value is copied only when present, because Properties rejects null values.
		if (source.getProperty(OCI_NEW_PASSWORD) != null) {// for OCI update password
			target.setProperty(OCI_NEW_PASSWORD, source.getProperty(OCI_NEW_PASSWORD));
		}

        String[] extra = new String[] {
            OracleConnection.CONNECTION_PROPERTY_THIN_NET_AUTHENTICATION_SERVICES,
            OracleConnection.CONNECTION_PROPERTY_THIN_NET_KERBEROS5_CC_NAME,
            OracleConnection.CONNECTION_PROPERTY_THIN_NET_AUTHENTICATION_SERVICES,
            OracleConnection.CONNECTION_PROPERTY_THIN_NET_KERBEROS5_MUTUAL_AUTHENTICATION,
            OracleConnection.CONNECTION_PROPERTY_THIN_NET_KERBEROS5_CC_NAME,
            "access.alternate.url" };

        // Kerberos and alternate-URL settings are copied only when the source has them, so unset
        // keys stay absent from the target.
        for (String k : extra) {
            String v = source.getProperty(k);
            if (v!=null)
                target.setProperty(k,v);
        }
                
		
		//sort out machinename; it is only kept when the jdbc.machine system property is set
        if (System.getProperty("jdbc.machine")==null) {
            // remove v$session.machine so that jdbc does not try to detect it
            target.remove("v$session.machine");
        }
        else {
            // Example: a 75-character machine name is cut to its first 60 characters, while
            // shorter names and a missing value are left as they are.
            String jdbcMachine = target.getProperty("v$session.machine");
            if (jdbcMachine!=null) {
                // the machine name must be 60 characters or less
                if (jdbcMachine.length()>60) {
                    target.setProperty("v$session.machine",jdbcMachine.substring(0, 60));
                }
            }
        }
	}
	
	/**
	 * PROXY_TYPE must be present because it is compared directly. "USER NAME" sends the proxy user
	 * and, only when non-empty, its password; "DISTINGUISHED NAME" sends the user and
	 * distinguished name. Any other type opens no proxy session.
	 */
	private void openProxySession(Connection connection, Properties properties) throws SQLException {
		String proxyType = properties.getProperty("PROXY_TYPE");
		Properties proxyProperties = new Properties();
		if (proxyType.equals("USER NAME")) {
			String userName = properties.getProperty("PROXY_USER_NAME");
			String password = properties.getProperty("PROXY_USER_PASSWORD"); 
			proxyProperties.put(OracleConnection.PROXY_USER_NAME, userName);
			if (password != null && password.length() > 0)
				proxyProperties.put(OracleConnection.PROXY_USER_PASSWORD, password);
			
			((OracleConnection) connection).openProxySession(OracleConnection.PROXYTYPE_USER_NAME, proxyProperties);
		} else if (proxyType.equals("DISTINGUISHED NAME")) {
			proxyProperties.put(OracleConnection.PROXY_USER_NAME, properties.getProperty("PROXY_USER_NAME"));
			proxyProperties.put(OracleConnection.PROXY_DISTINGUISHED_NAME, properties.getProperty("PROXY_DISTINGUISHED_NAME"));
			
			((OracleConnection) connection).openProxySession(OracleConnection.PROXYTYPE_DISTINGUISHED_NAME, proxyProperties);
		}
	}
    
    /**
     * Prompts with a copy of the given properties and returns the entered password, or an empty
     * string when the prompt left none, so it never returns null. On cancel it records the cancel
     * flag in originalProperties and throws IOException, which the Kerberos callback is allowed to
     * throw.
     */
    String getPassword(Properties newProperties, final Properties originalProperties)
            throws IOException {
        String password = null;
        Properties prPassword = new Properties();
        prPassword.putAll(newProperties);

        // avoid sticking on a cancel property from an earlier prompt
        originalProperties.remove(CANCEL_CONNECTION);
        try {
            ConnectionInfoPanel.promptForConnection(prPassword);
            if (prPassword.getProperty("password") == null)
                password = "";
            else
                password = prPassword.getProperty("password");

            return password;
        } catch (ConnectionCanceledException ce) {
            originalProperties.setProperty(CANCEL_CONNECTION, Boolean.toString(true));
            throw new IOException(ce.getLocalizedMessage());
        }
    }
    
    /**
     * An anonymous class cannot call the outer class's superclass method, so the SSH worker
     * reaches super.getConnection through this method.
     */
    private Connection openConnectionImpl(Properties props) throws SQLException
    {
        return super.getConnection(props);
    }
    
    /**
     * Uses an SSH tunnel only when the SSH enabled property parses as true. The tunnel may rewrite
     * the URL or host and port in props before the worker connects with them.
     */
    private Connection openConnection(Properties props) throws SQLException {
        Connection conn;
        if (Boolean.parseBoolean(props.getProperty(SSHConnectionTunnel.SSH_ENABLED)))
        {
            conn = SSHConnectionTunnel.openConnectionThroughTunnel(props, new SSHConnectionTunnel.Worker() {
                @Override
                Connection createConnection(Properties props) throws SQLException {
                    return openConnectionImpl(props);
                }
                
            });
        }
        else
        {
            conn = super.getConnection(props);
        }
        return conn;
    }

	@Override
	public boolean shouldEncrypt(String key)
	{
		return EXPORT_PASSWORD_CHECKSUM.equals(key) || super.shouldEncrypt(key);
	}
}
