/*
 * Adds a Quick DDL submenu to context menus and runs a quick DDL export for the selected database
 * objects. menuWillShow builds the submenu once through init, stores the current selection in
 * _elems, and adds the submenu only when every selected object has a registered DDL handler. When
 * one of the three actions fires, handleEvent sends it to a save method, and that method calls
 * getDDL. getDDL turns _elems into database objects through getList and getDBObject and passes
 * them to the export launcher with a save-as type code. Because the selection is shared state, an
 * action depends on menuWillShow having stored a selection first.
 */
package oracle.dbtools.raptor.ddl;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenu;

import oracle.dbtools.raptor.ddl.DDLRegistry;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.data.loadservice.ExitCode;
import oracle.dbtools.export.service.ExportParms;
import oracle.dbtools.export.service.ExportServiceType;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.export.service.ExportLauncherSD;
import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.impl.ObjectNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Element;
import oracle.ide.model.Node;
import oracle.ide.net.DefaultURLFilter;
import oracle.ide.net.URLFactory;
import oracle.ide.view.View;
import oracle.javatools.dialogs.MessageDialog;

/**
 * Add the Quick DDL menu to the context menu for supported object
 * 
 * 
 */
public class DDLContextMenuListener implements ContextMenuListener, Controller {
    /**
     * Built by init on first use and then reused for every later context menu.
     */
    private JMenu _menu;

    public static final String DDL_AS_FILE_CMD = "DatabaseNavigator.DDL_AS_FILE_CMD"; //$NON-NLS-1$
    public static final int DDL_AS_FILE_CMD_ID = Ide.findOrCreateCmdID(DDL_AS_FILE_CMD);
    public static final String DDL_TO_WRKSHEET_CMD = "DatabaseNavigator.DDL_TO_WRKSHEET_CMD"; //$NON-NLS-1$
    public static final int DDL_TO_WRKSHEET_CMD_ID = Ide.findOrCreateCmdID(DDL_TO_WRKSHEET_CMD);
    public static final String DDL_TO_CLIPBOARD_CMD = "DatabaseNavigator.DDL_TO_CLIPBOARD_CMD"; //$NON-NLS-1$
    public static final int DDL_TO_CLIPBOARD_CMD_ID = Ide.findOrCreateCmdID(DDL_TO_CLIPBOARD_CMD);
    public static final String DDL_TO_HTML_FILE_CMD = "DatabaseNavigator.EXPORT_DDL_TO_HTML_FILE"; //$NON-NLS-1$

    /**
     * Shared actions are found by command ID, and init registers this listener as their controller
     * so that handleEvent receives them.
     */
    public static final IdeAction DDL_TO_FILE = IdeAction.find(DDL_AS_FILE_CMD_ID);
    public static final IdeAction DDL_TO_WRKSHEET = IdeAction.find(DDL_TO_WRKSHEET_CMD_ID);
    public static final IdeAction DDL_TO_CLIPBOARD = IdeAction.find(DDL_TO_CLIPBOARD_CMD_ID);

    /**
     * Set by menuWillShow and read later by getList, so it holds whatever was selected when a menu
     * last opened; it stays null until a menu has been shown.
     */
    private Element[] _elems;

    /**
     * The body runs only while _menu is null, so the items are added and the controller is
     * attached to each action once, however many menus open.
     */
    private void init() {
        if(_menu == null) {
            String s = DatabaseNavigatorResources.getString("QUICK_DDL"); //$NON-NLS-1$
            _menu = new JMenu(s);
            // The accessible name is the menu label followed by a second resource string.
            _menu.getAccessibleContext().setAccessibleName(s
                    + oracle.dbtools.raptor.dialogs.Messages.getString("XMLBasedObjectAction.25"));

            _menu.add(DDL_TO_FILE);
            _menu.add(DDL_TO_WRKSHEET);
            _menu.add(DDL_TO_CLIPBOARD);

            DDL_TO_FILE.addController(this);
            DDL_TO_WRKSHEET.addController(this);
            DDL_TO_CLIPBOARD.addController(this);
        }
    }

    /**
     * Never claims the default action.
     */
    public boolean handleDefaultAction(Context c) {
        return false;
    }

    public void menuWillHide(ContextMenu contextmenu) {
    }

    /**
     * Turn on the 'Quick DDL' menu if the selection can support it
     */
    public void menuWillShow(ContextMenu contextmenu) {
        View v = contextmenu.getContext().getView();
        // Passes for any view that is not a navigator window, and also for the database navigator;
        // other navigator windows get no Quick DDL menu.
        if(!(v instanceof NavigatorWindow) || v instanceof DBNavigatorWindow) {
            init();
            Object o = null;
            boolean showMenu = true;
            _elems = contextmenu.getContext().getSelection();
            // An empty selection still replaces _elems but adds nothing to the menu.
            if(_elems.length == 0) {
                showMenu = false;
            }
            // One unsupported object type hides the menu for the whole selection, even when every
            // other selected object is supported.
            for(Element e : _elems) {
            	DBObject dbo = new DBObject(e);
                if(!DDLRegistry.isSupported(dbo.getKey())) {
                    showMenu = false;
                }
            }

            if(showMenu) {
                contextmenu.add(_menu);
            }
        }
    }

    /**
     * Compares the action's command ID with the three Quick DDL IDs; any other action returns
     * false and is not handled here.
     */
    public boolean handleEvent(IdeAction action, Context context) {
        if(action.getCommandId() == DDL_AS_FILE_CMD_ID) {
            saveToFile(context);
            return true;
        }
        if(action.getCommandId() == DDL_TO_WRKSHEET_CMD_ID) {
            saveToWorkSheet(context);
            return true;
        }
        if(action.getCommandId() == DDL_TO_CLIPBOARD_CMD_ID) {
            saveToClip(context);
            return true;
        }
        return false;
    }

    /**
     * Returns false for every action.
     */
    public boolean update(IdeAction action, Context context) {
        return false;
    }

    /**
     * Shorthand for exports that take no target file name.
     */
    private void getDDL(Context context, int saveAsType) {
        getDDL(context, saveAsType, null);
    }

    /**
     * Builds export parameters from the stored selection, the type code and the target, then runs
     * the quick export service's start step. The export runs only when start returns EXIT_SUCCESS;
     * any other exit code is logged as a warning with its message and nothing is exported.
     */
    private void getDDL(Context context, int saveAsType, String saveAs) {
        ExportParms exportParms = new ExportParms();
        exportParms.setSourceDBObjectList(getList(context));
        exportParms.setSaveAsType(saveAsType);
        exportParms.setSaveAs(saveAs);
        exportParms.setServiceType(ExportServiceType.QUICK);

        ExportLauncherSD launcherSD = new ExportLauncherSD();
        ExitCode rc = launcherSD.start(exportParms);
        if(rc == ExitCode.EXIT_SUCCESS) {
            launcherSD.export();
        } else {
            Logger.warn(getClass(), rc.getMessage());
        }
    }

    /**
     * Casts each selected element to Node, so the selection must contain only nodes; the list
     * keeps the selection order.
     */
    private List<BasicDBObject> getList(Context context) {
        ArrayList<BasicDBObject> dboList = new ArrayList<BasicDBObject>();
        for(Element e : _elems) {
            dboList.add(this.getDBObject((Node)e));
        }
        return dboList;
    }

    /**
     * Materialized view log nodes get a DBObject built from a navigator URL instead of from the
     * node itself; every other node, including other ObjectNodes, is wrapped directly.
     */
    private DBObject getDBObject(Node node) {
        if(node instanceof ObjectNode) {
            if(((ObjectNode)node).getObjectType().equals("MATERIALIZED VIEW LOG")) { //$NON-NLS-1$
                ObjectNode on = (ObjectNode)node;
                // Build the full object URL from the schema/type URL plus the object's label
                URL url = DBURLFormatHelper.getURL("sqldev.nav", on.getConnectionName(), null, on.getSchemaName(), //$NON-NLS-1$
                        on.getObjectType());
                url = DBURLFormatHelper.getURL(url, on.getShortLabel());

                return new DBObject(url);
            }
        }
        return new DBObject((Element)node);
    }

    /**
     * Exceptions from the export are logged and swallowed, so the user sees no error dialog.
     */
    private void saveToWorkSheet(Context context) {
        try {
            getDDL(context, 4);
        } catch(Exception e) {
            Logger.warn(getClass(), e);
        }
    }

    /**
     * Works like saveToWorkSheet but passes type code 5.
     */
    private void saveToClip(Context context) {
        try {
            getDDL(context, 5);
        } catch(Exception e) {
            Logger.warn(getClass(), e);
        }
    }

    /**
     * Asks for a .sql target and prompts again until the chosen file passes validation, then
     * exports with type code 0. Cancelling the dialog in any round returns without exporting.
     */
    private void saveToFile(Context context) {

        URLFileChooser jfc = new URLFileChooser();
        jfc.setPathContext("EXPORTDIR");
        // Opens in the configured export directory only if that path still exists as a directory;
        // otherwise the chooser keeps its default location.
        String rv = DBConfig.getInstance().getString("EXPORTDIR");
        if(rv != null) {
            File f = new File(rv);
            if(f.exists() && f.isDirectory()) {
                jfc.setSelectedURL(URLFactory.newFileURL(f));
            }
        }

        jfc.setSelectionScope(0);
        jfc.setSelectionMode(0);
        DefaultURLFilter urlFilter = new DefaultURLFilter(Messages.getString("DDLContextMenuListener.4"), ".sql");
        jfc.clearChooseableURLFilters();
        jfc.setURLFilter(urlFilter);
        TargetFormat targetLoc = new TargetFormat(1, 1);
        targetLoc.setSaveAsType(0);

        // result starts at -1 so the loop runs at least once, and it ends only when
        // validateSaveAsFile returns 0.
        String filename = "";
        int result = -1;
        while(result != 0) {
            if(jfc.showSaveDialog(Ide.getMainWindow()) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            File f = new File(jfc.getSelectedURL().getPath());
            try {
                // Falls back to the plain path when the canonical path cannot be resolved.
                filename = f.getCanonicalPath();
            } catch(Exception e) {
                Logger.warn(getClass(), e);
                filename = f.getPath();
            }
            jfc.getSelectedURL();
            // Adds the extension only when ".sql" appears nowhere in the path: "/tmp/emp" becomes
            // "/tmp/emp.sql", but "/tmp/emp.sql.txt" stays as it is.
            if(filename.indexOf(".sql") == -1) {
                filename = filename + ".sql";
            }
            targetLoc.setSaveAs(filename);
            result = targetLoc.validateSaveAsFile(Ide.getMainWindow());
            // Only result 1 shows the validation message, and any other nonzero result prompts
            // again without one. If the message dialog itself fails, the error is logged and the
            // loop still repeats.
            if(result == 1) {
                try {
                    MessageDialog.error(Ide.getMainWindow(), targetLoc.getValidationMessage(), DataImportArb
                            .getString("TASK_SHORT_NAME"), null);
                } catch(Exception e) {
                    Logger.warn(getClass(), e);
                }
            }
        }
        getDDL(context, 0, filename);
    }
}
