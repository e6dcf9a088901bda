package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.awt.Point;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.Query;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;

public interface IDisplay {
	
	/**
	 * Property key used for PropertyChangeEvent when the left margin component for a display scrollpane  has changed.
	 */
	public static final String PROPERTY_SCROLLABLE_LEFT_MARGIN = "scrollable_left_margin";
	
	/**
	 * Property key used for PropertyChangeEvent when the top margin component for a display scrollpane has changed.
	 */

	public static final String PROPERTY_SCROLLABLE_TOP_MARGIN = "scrollable_top_margin";
	
	/**
	 * Implementations return the component used to show this display.
	 */
	public JComponent getUI();

    /**
     * Default returns true, so displays that need no check before refreshing do not have to
     * override it.
     */
    default boolean preRefresh() {
        return true;
    }

    public void refresh();
	
	public void refresh(boolean soft);

	public void populateToolBar(Toolbar toolbar);

	public boolean update(IdeAction ideAction, Context context);

	/** 
	 * If no connection  the QueryEnabled(binds) does what it does e.g. GridIDisplay
	 * returns no error but uses the connection in the context
	 * @param query
	 */
	public void setQuery(Query query);
	
	public Query getQuery();
	
	public void setConnName(String connName);
	
	
	/**
	 * Returns the binds for the given point in the display.
	 */
	public Map<String,Object> getBinds(Point point);
	
	public JScrollPane getScrollableUI();
	
	/**
	 * Replace swaps out the whole bind map, while append adds to the current one.
	 */
	public void replaceBindMap(Map<String,Object> bindMap);
	
	public void appendBindMap(Map<String,Object> bindMap);
	
	public Map<String,Object> getBindMap();
	
	public void close();
	
	public void clear();

	/**
	 * Adds a ISelectionChangeListener to fire when the current display 
	 * has a new selection and object(s) are selected with methods getSelectedObject.  
	 * All objects from this display implementation should be String.
	 * @param listener
	 */
	public void addSelectionChangeListener(ISelectionChangeListener listener);
	
	/**
	 * Supply a list of actions to add to the display. 
	 * Note: ctxMenuItem is the key field for ObjectAction. 
	 * This is the text displayed in the context menu or 
	 * as a button in the display. Also should see new 
	 * methods addObjectAction and clear on the Display control.
	 * @param actions
	 */
	public void addActions(List<ObjectAction> actions);
	
	public Map<String,String> getExtValues();
	public void setExtValues(Map<String,String> values);
	
	public void setDirty(boolean dirty);
	public boolean isDirty();
	
	public void setType(String type);
	public String getType();
	
	public void setId(String id);
	public String getId();
	public void addTaskListener(IRaptorTaskListener listener);
	public void removeTaskListener(IRaptorTaskListener listener);
	public boolean isUpdatable();
	
	public void setDisplayModel(DisplayModel dm);
	public DisplayModel getDisplayModel();
	public void setToolbar(Toolbar tb);
	public Toolbar getToolbar();
	public void setView(View view);
	public View getView();
	public Component getScrollableLeftMargin();
	public Component getScrollableTopMargin();

	public BasicEditorPane getCodeEditor();
	public void addPropertyChangeListener(PropertyChangeListener listener);
	public void removePropertyChangeListener(PropertyChangeListener listener);
	public ContextMenu getContextMenu();
	public boolean isUseEditorScrollPane();
	public boolean isUseScrollableUI();

    public String getHelpId();
	
	/**
	 * Property key used for pre display's layout pane PropertyChangeEvent when the left side vs. right side div size has changed.
	 */
	public static final String SPLIT_PANE_RESIZE_WEIGHT = "SplitPaneResizeWeight";
	
}
