/*
 * Shows a navigator tree of database connections rooted at the ConnectionStores instance, with the
 * root node hidden. The window gets its project and workspace from one shared ContextSupport,
 * which is created lazily on first use. A ContextSupport class can be registered to provide it;
 * otherwise a default takes the active project or workspace and falls back to the IDE default.
 * Actions are passed to a chain of controllers, one per supported database type. Tree change
 * notifications go to a DBTreeUpdater bound to the "sqldev.nav" protocol.
 */
package oracle.dbtools.raptor.navigator.db;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.ListIterator;

import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.navigator.ContextSupport;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;
import oracle.ide.layout.Layout;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;
import oracle.ide.model.Project;
import oracle.ide.model.Workspace;
import oracle.ideri.util.Product;

public class DBNavigatorWindow extends CoreDBNavigatorWindow
{
    private static Class<? extends ContextSupport> s_supportClass;

    private static ContextSupport s_ctxSupport;

    /**
     * Composite controller built once per window by createController, holding the non-null
     * controllers returned for each supported database type.
     */
    private class ViewController implements Controller
    {
        private final List<Controller> m_controllers = new ArrayList<Controller>();

        ViewController()
        {
            // The list is walked from its end, so the last supported type comes first in
            // m_controllers and is asked first. For types [A, B] the order is B's controller, then
            // A's. A type whose createController returns null is skipped.
            List databaseTypes = DatabaseTypeSupport.getSupportedDatabaseTypes();
            ListIterator typeIter = databaseTypes.listIterator(databaseTypes.size());
            String type;
            Controller controller;
            while (typeIter.hasPrevious())
            {
                type = (String)typeIter.previous();
                controller = DatabaseTypeSupport.createController(type, DBNavigatorWindow.this);

                if (controller != null)
                {
                    this.m_controllers.add(controller);
                }
            }
        }

        /**
         * Returns true at the first delegate that handles the action, and no later delegate is
         * consulted; returns false if none does or the list is empty.
         */
        public boolean handleEvent(IdeAction action, Context context)
        {
            for (Controller controller : this.m_controllers)
            {
                if (controller.handleEvent(action, context))
                {
                    return true;
                }
            }
            return false;
        }

        public boolean update(IdeAction action, Context context)
        {
            for (Controller controller : this.m_controllers)
            {
                if (controller.update(action, context))
                {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Used when no support class is registered or creating one fails; attach and updateContext do
     * nothing, and projectNameSuffix is ignored.
     */
    private static class DefaultContextSupport extends ContextSupport
    {
        public Project getProject(String projectNameSuffix)
        {
            Project project = Ide.getActiveProject();
            if (project == null)
            {
                project = Ide.getDefaultProject();
            }
            return project;
        }

        public Workspace getWorkspace()
        {
            Workspace workspace = Ide.getActiveWorkspace();
            if (workspace == null)
            {
                workspace = Ide.getDefaultWorkspace();
            }
            return workspace;
        }

        public void attach(NavigatorWindow navWindow)
        {}

        public void updateContext(Context context)
        {}
    }

    /**
     * Only has an effect if called before the first getContextSupport call, because the created
     * instance is cached after that.
     */
    public static void setContextSupportClass(Class<? extends ContextSupport> supportClass)
    {
        s_supportClass = supportClass;
    }

    protected static ContextSupport getContextSupport()
    {
        // Creates the instance once and caches it; if newInstance throws, the error is logged and
        // the default support is used instead.
        if (s_ctxSupport == null)
        {
            if (s_supportClass != null)
            {
                try
                {
                    s_ctxSupport = s_supportClass.newInstance();
                }
                catch (Exception e)
                {
                    Logger.severe(DBNavigatorWindow.class, e);
                }
            }

            if (s_ctxSupport == null)
            {
                s_ctxSupport = new DefaultContextSupport();
            }
        }
        return s_ctxSupport;
    }

    public static Project getProject(String projectNameSuffix)
    {
        return getContextSupport().getProject(projectNameSuffix);
    }

    public static Workspace getWorkspace()
    {
        return getContextSupport().getWorkspace();
    }

    protected DBNavigatorWindow(ViewId id)
    {
        super(id);
        setSearchAreaVisible(false);
        setType(32);
    }

    public String getTitleName()
    {
        return DatabaseNavigatorResources.getString(RaptorExtensionConstants.isStandAlone() ? "STANDALONE_NAVIGATOR_LABEL"
                : "PACKAGED_NAVIGATOR_LABEL");
    }

    protected Element getRootElement()
    {
        return ConnectionStores.getInstance();
    }

    protected boolean isRootVisible()
    {
        return false;
    }

    protected Controller createController()
    {
        return new ViewController();
    }

    /**
     * Hands this window to the shared context support; root handles are shown only when not
     * running stand-alone.
     */
    protected void initCustomItemsImpl()
    {
        getContextSupport().attach(this);

        if (!RaptorExtensionConstants.isStandAlone())
        {
            getTree().setShowRootHandles(true);
        }
    }

    protected UIUpdater getTreeUpdater()
    {
        return new DBTreeUpdater("sqldev.nav", this);
    }

    public Context getContext(EventObject event)
    {
        // Each context built by the base class goes through the shared support's updateContext
        // before it is returned.
        Context context = super.getContext(event);
        getContextSupport().updateContext(context);
        return context;
    }

    public int getDefaultVisibility(Layout newLayout)
    {
        return RaptorExtensionConstants.isStandAlone() ? 1 : 0;
    }

    /**
     * The tree root can never be collapsed, and in stand-alone mode neither can a node whose
     * element implements Uncollapsable.
     */
    public boolean canCollapse(NavigatorTreeNode node)
    {
        if (getTree().getRoot() == node)
        {
            return false;
        }
        if ((RaptorExtensionConstants.isStandAlone()) && ((node.getElement() instanceof Uncollapsable)))
        {
            return false;
        }
        return true;
    }

    public HelpInfo getHelpInfo()
    {
        return new HelpInfo("f1_databaseconnections_html");
    }

    public String getTreeID()
    {
        // The fixed ID is used unless Product.isRaptor is true, in which case the base class ID is
        // kept.
        return !Product.isRaptor() ? "nav-DatabaseNavigatorManager" : super.getTreeID();
    }
}
