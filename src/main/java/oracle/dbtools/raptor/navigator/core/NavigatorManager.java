/*
 * Lazily builds one navigator window and one context menu per manager and keeps the toolbar
 * visibility in an IDE property. Menu listeners come from two supports: one shared by all
 * managers, loaded once with the listeners for the global navigator site ID, and one per manager,
 * loaded with the site IDs a subclass returns. The menu reports shared listeners first, then the
 * manager's own, while listeners added at run time go only to the manager's support.
 */
package oracle.dbtools.raptor.navigator.core;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.ExtensionRegistry;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.ContextMenuListenerSupport;
import oracle.ide.controller.ContextMenuListenersHook;
import oracle.ide.layout.ViewId;
import oracle.ide.util.MnemonicSolver;
import oracle.javatools.util.Pair;

/**
 * Manages a Navigator site, including its toolbar-visible state and popup menu.
 * Subclasses define the site's view ID and navigator window.
 * Controllers can call get...() to retrieve the view-id, etc.
 *
  */
public  abstract class NavigatorManager
{

    private static final String GLOBAL_NAVIGATOR_SITE_ID = "sqldev.nav";
        

    /**
     * Created the first time any manager builds its context menu and shared by every manager
     * afterwards.
     */
    private static ContextMenuListenerSupport s_globalContextMenuSupport;

    private static final String TOOLBAR_VISIBLE_PROP = ".Toolbar.visible";

    private NavigatorWindow m_window;
    private ContextMenu m_ctxMenu;

    /**
     * Only creation happens under the lock; the thread that created the support then loads the
     * global site's hooks outside it, so they are loaded once.
     */
    private static ContextMenuListenerSupport getSharedContextMenuListenerSupport()
    {
        boolean create = false;
        synchronized (NavigatorWindow.class)
        {
            if (s_globalContextMenuSupport == null)
            {
                s_globalContextMenuSupport =
                    ContextMenuListenerSupport.createInstance();
                create = true;
            }
        }
        if(create)
        {
            loadListenerHooks(s_globalContextMenuSupport, new String[] { GLOBAL_NAVIGATOR_SITE_ID });
        }
        return s_globalContextMenuSupport;
    }
    
    /**
     * With no ContextMenuListenersHook registered nothing is added; otherwise the hook's listener
     * for each site ID is added with a null type.
     */
    private static void loadListenerHooks(ContextMenuListenerSupport support, String[] siteIDs)
    {
        ContextMenuListenersHook hook =
            (ContextMenuListenersHook)ExtensionRegistry.getExtensionRegistry().getHook(ContextMenuListenersHook.ELEMENT);
        if(hook != null)
        {
            for(String siteID : siteIDs)
            {
                support.addContextMenuListener(
                    hook.getListener(siteID), null);
            }
        }
    }


    /**
     * On first call the window receives the stored toolbar visibility and this manager's context
     * menu, which builds the menu as well; later calls return the same window.
     */
    public final NavigatorWindow getNavigatorWindow()
    {
        if (m_window == null)
        {
            m_window = createNavigatorWindow();
            m_window.setToolbarVisible(isToolbarVisible());
            m_window.setContextMenu( getContextMenu() );
        }
        return m_window;
    }
    
    /**
     * The wrapper resolves the shared support when the menu is first built, and
     * getContextMenuListeners returns a new combined list on each call.
     */
    public final ContextMenu getContextMenu()
    {
        if (m_ctxMenu == null)
        {
            final ContextMenuListenerSupport instanceSupport = ContextMenuListenerSupport.createInstance();
            // Load the listener extensions for the site IDs
            String[] siteIDs = getNavigatorSiteIDs();
            if(siteIDs != null && siteIDs.length > 0)
            {
                loadListenerHooks(instanceSupport, siteIDs);
            }
            m_ctxMenu = new ContextMenu(new MnemonicSolver(),
                                        new ContextMenuListenerSupport(){
                                            final ContextMenuListenerSupport sharedInstance =
                                                        getSharedContextMenuListenerSupport();
                                            final ContextMenuListenerSupport instanceInstance = instanceSupport;
                                            
                                            // Run-time additions and removals touch only this
                                            // manager's support, leaving the shared one unchanged
                                            // for other managers.
                                            public void addContextMenuListener(ContextMenuListener listener,
                                                                               Class type)
                                            {
                                                instanceInstance.addContextMenuListener(listener, type);
                                            }
                                            
                                            public void removeContextMenuListener(ContextMenuListener listener)
                                            {
                                                instanceInstance.removeContextMenuListener(listener);
                                            }
                                            
                                            public List<Pair<Class, ContextMenuListener>> getContextMenuListeners()
                                            {
                                                List<Pair<Class, ContextMenuListener>> all =
                                                    new ArrayList<Pair<Class, ContextMenuListener>>();
                                                all.addAll(sharedInstance.getContextMenuListeners());
                                                all.addAll(instanceInstance.getContextMenuListeners());
                                                return all;
                                            }
                                        });
            UIUtils.addMnemonicSolver(m_ctxMenu);
        }
        return m_ctxMenu;
    }

    /**
     * Null or an empty array, as here, loads no per-manager hooks, so the menu holds only the
     * global site's listeners.
     */
    protected String[] getNavigatorSiteIDs()
    {
        return null;
    }
  

    protected abstract NavigatorWindow createNavigatorWindow();

    public abstract ViewId getViewId();

    /**
     * A view type Foo stores its flag under "Foo.Toolbar.visible".
     */
    private String getToolbarKey()
    {
        return getViewId().getType() + TOOLBAR_VISIBLE_PROP;
    }

    /**
     * An unset property counts as "true"; Boolean.valueOf gives true only for "true" in any case,
     * so other stored text hides the toolbar.
     */
    public boolean isToolbarVisible()
    {
        final String value =
            Ide.getProperty(getToolbarKey(), Boolean.TRUE.toString());
        return Boolean.valueOf(value);
    }

    /**
     * The value is stored first; a window not yet built picks it up in getNavigatorWindow.
     */
    public void setToolbarVisible(boolean visible)
    {
        Ide.setProperty(getToolbarKey(), Boolean.toString(visible));

        if (m_window != null)
            m_window.setToolbarVisible(visible);
    }
    

    
}
