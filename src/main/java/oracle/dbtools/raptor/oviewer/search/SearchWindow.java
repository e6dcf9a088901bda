/*
 * Defines the concrete navigator search window: its view id, tab and title text, icons and help
 * ids, with OviewerSearchPanel as its panel. Its controller, SController, is created lazily and
 * kept for later calls.
 */
package oracle.dbtools.raptor.oviewer.search;

import javax.swing.Icon;

import oracle.dbtools.raptor.controls.search.InputTreePanel;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.ide.controller.Controller;
import oracle.ide.help.HelpInfo;
import oracle.javatools.icons.OracleIcons;

public class SearchWindow extends BaseSearchWindow {

    /**
     * Combined with NavSearchDockableFactory.VIEW_TYPE into
     * "SEARCH_VIEW_TYPE.oracle-dbtools-raptor-nav-search-Window", the id also used by the
     * factory's getDefaultViewId.
     */
    static final String VIEW_ID = "oracle-dbtools-raptor-nav-search-Window";
    private Controller _controller;

    public SearchWindow() {
        super(getDefaultViewId());
    }

    static String getDefaultViewId() {
        return NavSearchDockableFactory.VIEW_TYPE + "." + VIEW_ID;
    }

    @Override
    public Controller getController() {
        if (_controller == null) {
            _controller = new SController();
        }
        return _controller;
    }

    @Override
    protected InputTreePanel createGUI() {
        // Returning an InputTreePanel meets the cast in BaseSearchWindow.setConnectionAndInput,
        // and the panel's own createGUI is called before the base class uses it.
        InputTreePanel gui = new OviewerSearchPanel();
        gui.createGUI();
        return gui;
    }

    @Override
    protected String getGUIHelpID() {
        return "f1_finddbobject_html";
    }

    @Override
    public String getTabName() {
        return Messages.getString("SearchWindow.3");
    }

    public Icon getTabIcon() {
        return OracleIcons.getIcon("find.png");
    }

    @Override
    public String getTitleName() {
        return Messages.getString("SearchWindow.4");
    }

    /**
     * Optional helpinfo
     */
    public HelpInfo getHelpInfo() {
        // This help id differs from the one registered for the panel by getGUIHelpID.
        return new HelpInfo("f1_finddbsearch_html");
    }
}
