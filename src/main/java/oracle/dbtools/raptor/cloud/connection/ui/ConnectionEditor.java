package oracle.dbtools.raptor.cloud.connection.ui;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import oracle.dbtools.http.Session;
import oracle.dbtools.http.SessionException;
import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.http.SessionManager;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.dbtools.util.Logger;
import oracle.ide.Ide;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;

/**
 * Provides access to the connection editor UI through <code>ConnectionEditor.getInstance(...)</code>.
 * 
 * The user can create a new connection or modify an existing connection.
 * 
 */
public final class ConnectionEditor
{
    /**
     * Wraps a Traversable and forwards every call except getComponent(), which returns the wrapped
     * component placed inside a dialog main panel.
     */
    private static final class TP implements Traversable
    {
        TP(Traversable wrapped)
        {
            mWrapped = wrapped;
        }
        
        // NOTE: delegate everything but getComponent()
        @Override
        public void onEntry(TraversableContext context)
        {
            mWrapped.onEntry(context);
        }
        @Override
        public Component getComponent()
        {
            // The wrapper panel is built on the first call and reused afterwards, so repeated
            // calls return the same JPanel and the wrapped component is never added to a second
            // parent.
            synchronized (this)
            {
                if (mPanel == null)
                { 
                    mPanel = LayoutControl.GBC.createDialogMainPanel(mWrapped.getComponent());
                }
            }
            return mPanel;
        }
        @Override
        public void onExit(TraversableContext context)
                throws TraversalException
        {
            mWrapped.onExit(context);
        }
        @Override
        public Object getExitTransition()
        {
            return mWrapped.getExitTransition();
        }
        @Override
        public String getHelpID()
        {
            return mWrapped.getHelpID();
        }
        
        private JPanel mPanel;
        private Traversable mWrapped;
    }
    
    /**
     * Registers a panel creator
     * 
     * @param factory the factory
     */
    public static void registerConnectionPanelFactory(
            ConnectionPanelFactory factory)
    {
        // Factories are consulted in registration order and duplicates are kept; see createPanel.
        sPanelFactories.add(factory);
    }
    
    /**
     * Creates an instance to display a connection editor on the application's main window.
     * @return a newly created instance.
     */
    public static ConnectionEditor getInstance()
    {
        return getInstance(Ide.getMainWindow());
    }
    
    /**
     * Creates an instance to display a connection editor.
     * @param parent the component that initiated the dialog display
     * @return a newly created instance.
     */
    public static ConnectionEditor getInstance(Component parent)
    {
        return new ConnectionEditor(parent);
    }
    
    private ConnectionEditor(Component parent)
    {
        mParent = parent;
    }
    
    /**
     * Opens a UI prompt for the user to enter information for a new connection.
     * 
     * @param type the kind of connection to create
     * @return the name of the new connection or <code>null</code> if no connection was created
     */
    public String createConnection(
            SessionType type)
    {
        String result = null;
        
        BaseConnectionPanel panel = createPanel(type);
        if (panel != null)
        {
            SessionManager manager = CConnections.getInstance(type);
            // A null entry marks a new connection. The existing connections are handed to the
            // panel along with it.
            Namespace cinfoModel = panel.createNamespace(null, manager.listConnections());
            SessionInfo connectionToOpen = runDialog(panel.getCreateTitle(), cinfoModel, panel);
            if (connectionToOpen != null)
            {
                try
                {
                    // The name entered in the dialog becomes the key under which the connection is
                    // stored.
                    manager.addConnection(connectionToOpen.getName(), connectionToOpen);
                    result = connectionToOpen.getName();
                }
                catch (SessionException se)
                {
                    ExceptionHandler.handleException(se);
                }
            }
        }
        
        return result;
    }

    /**
     * Opens the connection editor for the specified connection.
     * 
     * @param connectionName the name of the connection being edited
     * @param type the kind of connection
     * @return the name of the edited connection or <code>null</code> if no modifications were made.
     */
    public String editConnection(
            String connectionName, 
            SessionType type)
    {
        String result = null;
        
        BaseConnectionPanel panel = createPanel(type);
        if (panel != null)
        {
            SessionManager manager = CConnections.getInstance(type);
            
            // Editing is refused while the connection is open. A lookup failure is only logged and
            // treated as "not open", so editing then proceeds.
            if (isConnectionOpen(manager, connectionName))
            {
                MessageDialog.error(mParent, CloudBrowserResources.format("EDIT_CONN_OPEN_CONN", connectionName), CloudBrowserResources.getString("EDIT_CONN_TITLE"), null); //$NON-NLS-1$ //$NON-NLS-2$
            }
            else
            {
                SessionInfo originalEntry = manager.getConnectionInfo(connectionName);
                Namespace cinfoModel = panel.createNamespace(originalEntry, manager.listConnections());
                SessionInfo connectionToOpen = runDialog(panel.getEditTitle(), cinfoModel, panel);
                // Pressing OK without changing anything still returns null, and the manager is not
                // touched.
                if (connectionToOpen != null && ModelUtil.areDifferent(originalEntry, connectionToOpen))
                {
                    try
                    {
                        result = connectionToOpen.getName();
                        // A changed name is stored as a remove followed by an add under the new
                        // name. An unchanged name is modified in place.
                        if (ModelUtil.areDifferent(connectionName, result))
                        {
                            // renamed: replace the old entry with a new one
                            manager.removeConnection(connectionName);
                            try
                            {
                                manager.addConnection(result, connectionToOpen);
                            }
                            catch (SessionException addFailure)
                            {
                                // put the original entry back under its old name
                                manager.addConnection(connectionName, originalEntry);
                                throw addFailure;
                            }
                        }
                        else
                        {
                            manager.modifyConnection(connectionName, connectionToOpen);
                        }
                    }
                    catch (SessionException se)
                    {
                        ExceptionHandler.handleException(se);
                        // Reset so that the caller sees null whenever the save failed, even though
                        // the new name was already assigned.
                        result = null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Identify whether the specified connection is currently open
     * 
     * @param manager the manager holding the connection
     * @param connectionName the connection name
     * @return <code>true</code> if the connection has already been opened
     */
    private boolean isConnectionOpen(SessionManager manager, String connectionName)
    {
        boolean result = false;
        try
        {
            Session session = manager.getConnection(connectionName, false);
            result = session != null && session.isOpen();
        }
        catch (SessionException e)
        {
            Logger.warn(ConnectionEditor.class, e);
        }
        return result;
    }
    
    /**
     * Create a panel for the specified type of connection
     * 
     * @param type the type of the connection being created or modified.
     * @return a newly created panel for the aforementioned type or null
     */
    private BaseConnectionPanel createPanel(SessionType type)
    {   
        BaseConnectionPanel panel = null;
        // The first factory that returns a non-null panel wins and later factories are not asked.
        // With no registered factories, or none handling the type, this returns null and the
        // callers do nothing.
        for (ConnectionPanelFactory factory : sPanelFactories)
        {
            panel = factory.createConnectionEditorPanel(type);
            if (panel != null)
            {
                break;
            }
        }
        return panel;
    }

    /**
     * Opens a dialog for the user to interact with. 
     * 
     * @param title the dialog title
     * @param cinfoModel namespace containing information about the connection
     * @param panel the panel to display
     * @return <code>SessionInfo</code> if the dialog's OK button is pressed.
     *          <code>null</code> if the dialog's Cancel button is pressed.
     */
    private SessionInfo runDialog(
            String title, 
            Namespace cinfoModel, 
            BaseConnectionPanel panel)
    {
        TDialogLauncher launcher = new TDialogLauncher(mParent, title, new TP(panel), cinfoModel);
        launcher.setPackDialog(true);
        launcher.initDialog().setInitialFocus(panel.getInitialFocusComponent());
        launcher.initDialog().getAccessibleContext().setAccessibleName(title);
        SessionInfo connectionToOpen = null;
        if (launcher.showDialog())
        {
            // Values are read from the namespace only after OK. Cancel returns null.
            connectionToOpen = panel.createConnectionInfo(cinfoModel);
        }
        return connectionToOpen;
    }
    
    /**
     * Static, so factories registered here are shared by every ConnectionEditor instance.
     */
    private static List<ConnectionPanelFactory> sPanelFactories = new ArrayList<ConnectionPanelFactory>();
    private Component mParent;
}
