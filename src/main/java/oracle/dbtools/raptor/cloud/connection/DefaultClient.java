/*
 * HTTP client for cloud sessions that is tied to the IDE life cycle. The constructor registers the
 * client as an exit hook, so IDE shutdown reaches shutdownClient. It picks a GUI or a headless
 * basic authentication engine depending on whether the IDE creates a user interface, and it builds
 * a User-Agent string from the program name, versions, operating system, Java version, a
 * per-installation GUID and product extras.
 */
package oracle.dbtools.raptor.cloud.connection;

import oracle.dbtools.http.Client;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.auth.AuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.basic.HeadlessBasicAuthenticationEngine;
import oracle.dbtools.raptor.cloud.auth.basic.GUIBasicAuthenticationEngine;
import oracle.ide.Ide;
import oracle.ide.ProductInformation;
import oracle.ide.Version;
import oracle.ide.cmd.ExitCommand;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.util.GuidGen;
import oracle.ide.webbrowser.ProxyOptions;
import oracle.ideimpl.webupdate.CheckForUpdatesPreferences;
import oracle.ideimpl.webupdate.WebUpdateAddin;

public class DefaultClient
        extends Client
        implements ShutdownHook {

    /**
     * Every client built here is registered with ExitCommand, so each one is shut down when the
     * IDE exits.
     */
    DefaultClient(SessionType type) {
        super(type);
        ExitCommand.addShutdownHook(this);
    }

    /**
     * Applies the IDE proxy settings to the whole virtual machine, which affects every connection
     * it makes and not only this client.
     */
    protected void initProxy() {
        ProxyOptions proxyOptions = ProxyOptions.getProxyOptions();
        proxyOptions.applyToCurrentVM();
    }
    
    @Override
    protected AuthenticationEngine createAuthenticationEngine() {
        // A headless engine is used whenever the IDE was started without creating a user
        // interface.
        if (Ide.getIdeArgs().getCreateUI()) {
            return new GUIBasicAuthenticationEngine();
        }
        return new HeadlessBasicAuthenticationEngine();
    }

    @Override
    protected String getUserAgent() {
        // The result has the form Name/version (os osversion; arch; Java javaversion; guid;
        // extras) fullversion, with a space before the full version.
        StringBuffer ua = new StringBuffer();
        ua.append(Ide.getProgramShortName());
        ua.append("/");
        
        ua.append(Version.VER);
        ua.append(" ("); 
        ua.append(System.getProperty("os.name")); 
        ua.append(" "); 
        ua.append(System.getProperty("os.version"));
        ua.append("; ");
        ua.append(System.getProperty("os.arch"));
        ua.append("; Java ");
        ua.append(System.getProperty("java.version"));
        ua.append("; ");
        ua.append(getSystemGuid());
        ua.append("; ");
        ua.append(ProductInformation.getProductInformation().getUserAgentExtras());
        ua.append(") ");
        ua.append(Version.VER_FULL);
        return ua.toString();
    }
    
    /**
     * Reuses the instance GUID kept in the update preferences; the first call generates one and
     * saves it, so later calls return the same value.
     */
    private String getSystemGuid() {
        CheckForUpdatesPreferences prefs = WebUpdateAddin.getPreferences();
        String systemGuid = prefs.getInstanceGuid();
        if (systemGuid == null) {
            systemGuid = GuidGen.toString(GuidGen.uuidCreate());
            prefs.setInstanceGuid(systemGuid);
        }
        return systemGuid;
    }

    /**
     * Never blocks IDE exit.
     */
    public boolean canShutdown() {
        return true;
    }

    /**
     * Reached at IDE exit through the hook registered in the constructor.
     */
    public void shutdown() {
        shutdownClient();
    }

}
