/*
 * Hosts a search panel as a dockable IDE window. getGUI builds the panel once through the
 * subclass's createGUI and seeds it with the window's context, and getContext pushes each later
 * context into the panel once it exists. setConnectionAndInput goes through getGUI, so calling it
 * also builds the panel if needed.
 */
package oracle.dbtools.raptor.oviewer.search;

import java.awt.Component;
import java.util.EventObject;
import java.util.logging.Logger;

import oracle.dbtools.raptor.controls.search.BaseSearchPanel;
import oracle.dbtools.raptor.controls.search.InputTreePanel;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.Context;
import oracle.ide.help.HelpSystem;
import oracle.ide.layout.Layout;
import oracle.javatools.db.DBException;

public abstract class BaseSearchWindow extends RDockableWindow {
    protected static final Logger LOGGER = Logger.getLogger(BaseSearchWindow.class.getName());
    /**
     * Null until the first getGUI call, then kept for the window's lifetime.
     */
    private BaseSearchPanel _gui;

    public BaseSearchWindow(String vid) {
        super(vid);
    }

    @Override
    public final Component getGUI() {
        // The panel is built only once; later calls reuse it and skip the initial context update.
        if (_gui == null) {
            _gui = createGUI();
            _gui.updateContext(super.getContext());
        }
        // This runs on every call, not just the first, so the help topic is registered again each
        // time the GUI is fetched.
        HelpSystem.getHelpSystem().registerTopic(_gui, getGUIHelpID());
        return _gui;
    }

    public void setConnectionAndInput(String conn, String input) throws DBException {
        // The cast requires createGUI to return an InputTreePanel; any other BaseSearchPanel would
        // throw ClassCastException here.
        InputTreePanel gui = (InputTreePanel)getGUI();
        gui.setConnectionAndInput(conn, input);
    }

    protected abstract BaseSearchPanel createGUI();

    protected abstract String getGUIHelpID();

    /**
     * Default visibility
     */
    public final int getDefaultVisibility(final Layout currentLayout) {
        return 0;
    }

    @Override
    public final Context getContext(EventObject event) {
        Context context = super.getContext(event);
        LOGGER.info(Messages.getString("SearchWindow.6"));
        // Before the panel is built there is nothing to update, and the context is returned
        // unchanged.
        if (_gui != null) {
            _gui.updateContext(context);
        }
        return context;
    }

}
