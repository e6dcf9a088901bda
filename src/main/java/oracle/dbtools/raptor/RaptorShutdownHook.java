package oracle.dbtools.raptor;

import oracle.dbtools.raptor.config.BindConfig;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.RaptorDbDisconnectListener;
import oracle.ide.cmd.ShutdownHook;
import oracle.ide.config.ClientSetting;

/**
 * Implementation of the oracle.ide.cmd.ShutdownHook interface.
 */
public final class RaptorShutdownHook implements ShutdownHook
{
    /**
     * Never vetoes IDE shutdown.
     */
    public boolean canShutdown() {
        return true;
    }

    /**
     * Stored bind values are removed on exit unless SAVEBINDS is true. The disconnect listener is
     * then detached from the connection registry.
     */
    public void shutdown() {
        // Make sure the client setting exists.
        ClientSetting.findOrCreate("oracle.sqldeveloper");
        
        // If the configuration says that the binds are not to be saved, then delete them all.
        if (!DBConfig.getInstance().getBoolean("SAVEBINDS")){
            BindConfig.getInstance().clearBinds();
        }
        
        // Remove the database connection disconnect listener
        Connections.getInstance().removeConnectionDisconnectListener(RaptorDbDisconnectListener.getInstance());
    }
}
