/*
 * An asynchronous viewer editor that shows one tab of a cloud object through a JSONComponent,
 * picking the tab's viewer detail by the editor addin's tab name. createViewerUI builds the panel
 * and component once and schedules a refresh button on the toolbar. updateContent, which the
 * refresh action also calls, looks up the detail again from the current context node and reloads
 * the component, so createViewerUI must have run first. The editor listens to the component and
 * forwards its margin changes. It also asks the component whether it scrolls itself, so that
 * scrollbars can be turned off for the editor view.
 */
package oracle.dbtools.raptor.oviewer.jsoneditor;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ScrollPaneConstants;

import oracle.dbtools.raptor.cloud.navigator.CloudObject;
import oracle.dbtools.raptor.cloud.navigator.CloudViewerDetail;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.dbtools.raptor.oviewer.Messages;
import oracle.dbtools.raptor.oviewer.base.AsynchronousViewerEditor;
import oracle.dbtools.raptor.oviewer.base.ViewerNode;
import oracle.dbtools.raptor.oviewer.cloud.BasicCloudEditorAddin;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.help.HelpInfo;
import oracle.javatools.icons.OracleIcons;

public class JSONBasedEditor  extends AsynchronousViewerEditor implements Controller, PropertyChangeListener {

	/**
	 * One command ID shared by all instances; handleEvent tells the refresh command apart from
	 * others by comparing against it.
	 */
	public static final int          REFRESH_EDITOR_CMD_ID = Ide.findOrCreateCmdID("Refresh_JSON_Editor");

	private JPanel                   _panel;
	private JSONComponent                    _comp;
	private CloudObject              _co;
    /**
     * A local copy of the refresh action is bound to this editor through newLocalAction(this),
     * with a label from the message bundle and the refresh icon.
     */
    private IdeAction                _refreshAction =
    		IdeAction.get(REFRESH_EDITOR_CMD_ID,
                    null,
                    Messages.getString("XMLBasedEditor.2"),
                    null,
                    null,
                    OracleIcons.getIcon("refresh.png"),
                    null,
                    true).newLocalAction(this);

	public JSONBasedEditor() {
        // Registers this editor as a controller of its refresh action, so pressing the button
        // reaches handleEvent below.
        _refreshAction.addController(this);
	}
	
	@Override
	protected JComponent createViewerUI() {
		// The panel is built only once; later calls return the same panel until cleanUp clears it.
		if(_panel == null){
			_panel = new JPanel();
			_panel.setLayout(new GridBagLayout());
			
			BasicCloudEditorAddin addin = (BasicCloudEditorAddin) getEditorAddin();
            String tabName = addin.getTabName();
            ViewerNode node = (ViewerNode) getContext().getNode();
            // The cast chain requires the context node to be a ViewerNode whose database object's
            // node is a CloudObject; any other node type throws ClassCastException.
            _co = (CloudObject) node.getDBObject().getNode();
            // The object's viewers map is keyed by tab name, and the detail supplies the URI and
            // display style the component uses.
            CloudViewerDetail details = _co.getViewers().get(tabName);
            _comp = new JSONComponent(details,_co.getConnectionName());
            // The listener is added before any data loads, so margin events from the first table
            // load reach propertyChange.
            _comp.addPropertyChangeListener(this);
            // A single grid cell with weights 1 and 1 and fill BOTH lets the component take all
            // the space, inset 5 pixels at the top and left.
            _panel.add(_comp.getDisplayUI(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
                                                                   GridBagConstraints.NORTHWEST,
                                                                   GridBagConstraints.BOTH,
                                                                   new Insets(5, 5, 0, 0), 0,
                                                                   0));
            // The toolbar is built only after a repaint, and buildToolbar looks up the toolbar
            // inside the fixed top margin.
            invokeLaterAfterRepaint(new Runnable() {

                                @Override
                                public void run() {
                                    buildToolbar();
                                }

            });
		}
		return _panel;
	}

	@Override
	protected void updateContent(boolean reload) {
		// The reload flag is not read; every call fetches the detail again for the current tab and
		// node and then asks the component to refresh.
		BasicCloudEditorAddin addin = (BasicCloudEditorAddin) getEditorAddin();
        String tabName = addin.getTabName();
        ViewerNode node = (ViewerNode) getContext().getNode();
        _co = (CloudObject) node.getDBObject().getNode();
        CloudViewerDetail details = _co.getViewers().get(tabName);

        _comp.setDetails(details);
        _comp.refresh();
	}

	
    private void buildToolbar(){
    	// Takes the first Toolbar found inside the fixed top margin component.
    	Toolbar toolBar = (Toolbar)UIUtils.findFirstOfType((JComponent)this.getFixedTopMargin(), Toolbar.class);
    	JComponent sep = null;

    	toolBar.add(_refreshAction).setName(_refreshAction.getValue(Action.NAME).toString());
		// The client property is stored as the string "true", not as a Boolean.
		toolBar.putClientProperty("EditableGridControl.NO_REFRESH_CMD", Boolean.TRUE.toString());

    }

	@Override
	protected void cleanUp() {
		_panel = null;
		_comp = null;
	}


	@Override
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.getCommandId() == REFRESH_EDITOR_CMD_ID) {
            updateContent(true);
        	// never allow base to continue refresh
        	return true;
        } else {
        	// Commands other than refresh fall through to the base editor.
        	return super.handleEvent(action, context);
        }
        
    }

	@Override
	public Object getPrintable() {
		return _panel;
	}

	@Override
    public Component getScrollableLeftMargin() {
        // Only a table component returns real margins; before the component exists, the base
        // editor's margins are used.
        if (_comp != null){
            return _comp.getScrollableLeftMargin();
        } else {
            return super.getScrollableLeftMargin();
        }
    }

    @Override
    public Component getScrollableTopMargin() {
        if (_comp != null){
            return _comp.getScrollableTopMargin();
        } else {
            return super.getScrollableTopMargin();
        }
    }

    @Override
    public Object getEditorAttribute(String key) {
        // A code editor brings its own scroll pane, so for it the host is told to show no
        // scrollbars and that the view is not scrollable; every other key, or a scrollable
        // component, goes to the base editor.
        boolean scrollable = isScrollable();
        if (!scrollable && "horizontal_scrollbar_policy".equals(key)) {
                return ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER;
        } else  if (!scrollable && "vertical_scrollbar_policy".equals(key)) {
                return ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER;
        } else if (!scrollable && "scrollable".equals(key)) {
            return Boolean.FALSE;
        }
    
        return super.getEditorAttribute(key);
    }

    private boolean isScrollable(){
        // A null component counts as scrollable, so the default attributes apply before the UI is
        // built.
        return (_comp == null || _comp.isScrollable());
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        // Margin events are re-fired under the same names with the same old and new values, and
        // only while the component is scrollable; all other property names are ignored.
        if (isScrollable()) {
            if (propName.equals("scrollable_left_margin")) {
                firePropertyChangeEvent("scrollable_left_margin", evt.getOldValue(),evt.getNewValue());    
            } else if (propName.equals("scrollable_top_margin")) {
                firePropertyChangeEvent("scrollable_top_margin", evt.getOldValue(),evt.getNewValue());    
            }
        }
    }
    
    public HelpInfo getHelpInfo() {
        return new HelpInfo("f1_deplobjectviewer_html");
    }
    
}
