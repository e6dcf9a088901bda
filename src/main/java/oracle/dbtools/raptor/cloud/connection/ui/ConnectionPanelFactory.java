package oracle.dbtools.raptor.cloud.connection.ui;

import oracle.dbtools.http.SessionType;
import oracle.dbtools.util.Logger;

/**
 * Creates panels (defer to <code>createConnectionEditorPanel</code>) for viewing or modifying connection data.
 * 
 */
public abstract class ConnectionPanelFactory 
{
    /**
     * Creates a panel for viewing or modifying connection data.
     * 
     * @param type the kind of connection
     * @return a valid panel or null if not appropriate for the connection type
     */
    public final BaseConnectionPanel createConnectionEditorPanel(SessionType type)
    {
        // A null class means this factory does not handle the type. Instantiation needs an
        // accessible no-argument constructor. Failures are logged and yield null, so createPanel
        // moves on to the next factory.
        Class<? extends BaseConnectionPanel> panelClass = getPanelClass(type);
        
        try
        {
            return panelClass != null ? panelClass.newInstance() : null;
        }
        catch (InstantiationException e)
        {
            Logger.severe(ConnectionEditor.class, e);
        }
        catch (IllegalAccessException e)
        {
            Logger.severe(ConnectionEditor.class, e);
        }
        return null;
    }
    
    /**
     * Returns the type of panel (subclass of BaseConnectionPanel) to be used based on the type of the connection to view or modify.
     * 
     * @param type the kind of connection
     * @return the appropriate panel type or null if the type is not applicable
     */
    protected abstract Class<? extends BaseConnectionPanel> getPanelClass(SessionType type);
}
