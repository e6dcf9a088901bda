/*
 * Editor tab that shows an ONSD object's details through a DisplayOnsdIterator chosen by its
 * BasicOnsdEditorAddin, and handles the refresh command. createViewerUI lazily instantiates the
 * addin's display class, gives it the addin's URI string, the connection name of the OnsdObject
 * behind the viewer node, this view and the toolbar, then caches a panel wrapping its scrollable
 * UI. updateContent and the refresh command both forward to the display's refresh.
 */
package oracle.dbtools.raptor.onsd.oviewer;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.raptor.onsd.controls.display.DisplayOnsdIterator;
import oracle.dbtools.raptor.onsd.navigator.OnsdObject;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

public class BasicOnsdEditor extends AsynchronousViewerEditor implements Controller {

    DisplayOnsdIterator _display = null;
    private JPanel _gui = null;
    private IdeAction _refreshAction;

    /**
     * The ID is found or created by name, so any code using the same name shares this command.
     */
    public static final int REFRESH_EDITOR_CMD_ID =
        Ide.findOrCreateCmdID("Refresh_XML_Editor"); //NOI18N

    public BasicOnsdEditor() {
        super();
    }

    /**
     * The refresh command always calls updateContent with false.
     */
    public boolean handleEvent(IdeAction ideAction, Context ctxt) {
        if (ideAction.getCommandId() == REFRESH_EDITOR_CMD_ID) {
            updateContent(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean update(IdeAction ideAction, Context ctxt) {
        boolean set = false;

        View activeView = ctxt.getView();
        int cmdid = ideAction.getCommandId();
        // The refresh action is enabled only while this editor is the active view.
        if (activeView == this && cmdid == REFRESH_EDITOR_CMD_ID) {
            set = true;
        }
        return set;
    }

    private void refreshDetails(boolean refresh) {
        // _display is assigned only in createViewerUI, so this must run after the UI has been
        // created.
        _display.refresh(refresh);
    }

    @Override
    protected JComponent createViewerUI() {
        if (_gui == null) {
            if (_display == null) {
                BasicOnsdEditorAddin editorAddin =
                    (BasicOnsdEditorAddin)getEditorAddin();
                try {
                    _display =
                            (DisplayOnsdIterator)editorAddin.getDisplayClass().newInstance();
                } catch (IllegalAccessException e) {

                } catch (InstantiationException e) {

                }
                _display.setUriString(editorAddin.getUriString());
                // Assumes the context node is a ViewerNode whose DB object wraps an OnsdObject;
                // its connection name tells the display which store to query.
                OnsdObject ons =
                    (OnsdObject)((ViewerNode)getContext().getNode()).getDBObject().getNode();
                _display.setConnName(ons.getConnectionName());
                _display.setView(this);
                _display.setToolbar(getToolbar());
            }
            JPanel gui = new JPanel();
            gui.setLayout(new BorderLayout());
            gui.add(_display.getScrollableUI());

            _gui = gui;
        }

        return _gui;
    }

    @Override
    protected void updateContent(boolean refresh) {
        refreshDetails(refresh);
    }

    @Override
    protected void cleanUp() {
        // Only the panel is dropped; _display is kept, so the next createViewerUI wraps the same
        // display in a new panel.
        _gui = null;
    }

    @Override
    public Object getPrintable() {
        // Null before the UI is first created and after cleanUp.
        return _gui;
    }


    @Override
    protected void updateContextImpl(Context context) {
        super.updateContextImpl(context);
    }

}
