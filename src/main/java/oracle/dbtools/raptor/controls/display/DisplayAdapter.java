/*
 * Base class that holds the shared state and default behaviour of a display: its query, connection
 * name, bind values, extension values, listeners, toolbar, view and a scroll pane built lazily
 * around the subclass's getUI component. Bind values arrive through replaceBindMap or
 * appendBindMap, and a change of connection name goes through setConnName; both set the dirty
 * flag. getBindMap layers the local bind values over the query's own. The mouse-wheel and page-key
 * listeners share one timestamp, so an input event no newer than the last one handled is ignored.
 * Many interface methods here return null or false, or do nothing, and subclasses override the
 * ones they need.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseWheelEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ide.util.MetaClass;
import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskListener;
import oracle.dbtools.raptor.dialogs.actions.AbstractMenuAction;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.view.View;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.util.ModelUtil;
import oracle.sql.Datum;

public abstract class DisplayAdapter implements IDisplay {
	/**
	 * Drill action class shared by every display. It is null until setDrillActionClass is called,
	 * and subclasses read it through getDrillActionClass.
	 */
	private static MetaClass<AbstractMenuAction> s_drillClass;

	public static void setDrillActionClass(
			MetaClass<AbstractMenuAction> drillClass) {
		DisplayAdapter.s_drillClass = drillClass;
	}

	protected static MetaClass<AbstractMenuAction> getDrillActionClass() {
		return s_drillClass;
	}

	protected Query _query;
	protected String _connName;
	protected JScrollPane _sp;
	/**
	 * Local bind values, null until replaceBindMap or appendBindMap supplies some. getBindMap lays
	 * them over the query's values.
	 */
	private Map<String, Object> _bindMap;
	/**
	 * Set to true when bind values or the connection name change. Only setDirty sets it back to
	 * false.
	 */
	protected boolean _dirty = false;
	/**
	 * Extension values keyed by name. getHelpId reads the "HELP_ID" entry, so this map must be set
	 * before it is called.
	 */
	private Map<String, String> _extVales;
	private ArrayList<ISelectionChangeListener> _listeners = null;

	private String _type;
	private String _id;
	private IErrorHandler errorHandler;

	protected IRaptorTaskListener _taskListener;

    private DisplayModel _displayModel;
    private Toolbar _toolbar;
    protected View _view;
    

	@Override
	public void setId(String id) {
		this._id = id;
	}

	@Override
	public String getId() {
		return this._id;
	}

	@Override
	public void addSelectionChangeListener(ISelectionChangeListener listener) {
		// The list is created on the first registration. Until then fireSelectionChanged does
		// nothing.
		if (_listeners == null) {
			_listeners = new ArrayList<ISelectionChangeListener>();
		}
		_listeners.add(listener);
	}

	/**
	 * Calls parentSelectionChanged on each registered listener, in the order they were added.
	 */
	public void fireSelectionChanged() {
		if (_listeners != null) {
			for (ISelectionChangeListener listener : _listeners) {
				listener.parentSelectionChanged();
			}
		}
	}

	@Override
	public Map<String, String> getExtValues() {
		return _extVales;
	}

	@Override
	public void setExtValues(Map<String, String> map) {
		this._extVales = map;
	}

	@Override
	public JScrollPane getScrollableUI() {
		// The pane is created only once, around the component that getUI returns at that moment.
		// Later calls return the same pane.
		if (_sp == null) {
			JComponent ui = getUI();
			_sp = new JScrollPane(ui);
		}
		return _sp;
	}
	
	/**
	 * Becomes true once getScrollableUI has run. close detaches the pane but keeps the reference,
	 * so this stays true afterwards.
	 */
	protected boolean hasScrollableUI(){
		return  _sp != null;
	}

	@Override
	public void replaceBindMap(Map<String, Object> map) {
		// Replaces the whole map, null included, and marks the display dirty even when the new
		// values equal the old.
		_bindMap = map;
		_dirty = true;
	}

	@Override
	public void appendBindMap(Map<String, Object> map) {
		if (map != null) {
			if (_bindMap == null) {
				_bindMap = new HashMap();
			}
			// When any incoming key's value differs from the stored one, the display is marked
			// dirty and the whole incoming map is copied in. Example: stored {A=1}, incoming
			// {A=1,B=2}; B differs from the missing entry, so both keys are copied. When every
			// value matches, nothing is copied and the dirty flag stays as it was.
			for (String key : map.keySet()) {
				if (_bindMap == null
						|| !ModelUtil.areEqual(_bindMap.get(key), map.get(key))) {
					_dirty = true;
					_bindMap.putAll(map);
				}
			}
		}
	}

	@Override
	public Map<String, Object> getBindMap() {
		// Starts from the query's bind values, so _query must be set. Local values are then put on
		// top and win on any shared key.
		Map map = _query.getBindValues();
		if (_bindMap != null) {
			map.putAll(_bindMap);
		}
		return map;
	}
	
	/**
	 * Returns the bind map with full value of the Oracle datum
	 */
	public Map<String, Bind> getFullValueBindMap(){
		// Builds one Bind per key from the merged map; the short value is always left null.
		Map map = getBindMap();
		Map returnMap = new HashMap();
		for(Object key : map.keySet()){
			String type = null, fullValue = null, shortValue = null;
			Object bindValue = map.get(key);
			// For an Oracle Datum, the full value comes from its string value and the type from
			// its class name.
			if(bindValue instanceof Datum){
				fullValue = getStringFromOracleDatum((Datum)bindValue);
				type = getTypeFromOracleDatum((Datum)bindValue);
			}else if(bindValue instanceof BigDecimal){
				// Plain string form keeps every digit and never uses exponent form,
				// e.g. 10000000000 stays "10000000000".
				fullValue = ((BigDecimal)bindValue).toPlainString();
				type = "CHAR";
			}else{
				// Null and DBUtil.NULL_VALUE give a null full value. Any other value uses its
				// toString.
				fullValue = (bindValue == null || bindValue == DBUtil.NULL_VALUE) ? null : bindValue.toString();
				type = "CHAR";
			}
			returnMap.put((String)key, new Bind((String)key,type, shortValue, fullValue, null));
		}
		return returnMap;
	}
	
	private String getStringFromOracleDatum(Datum bindValue){
		String fullValue = null;
		// If stringValue throws, the error is logged at WARNING with the first stack frame as the
		// message, and null is returned.
		try {
			fullValue = bindValue.stringValue();
		} catch (SQLException e) {
			Logger.getLogger(QueryUtils.class.getName()).log(Level.WARNING, e
					.getStackTrace()[0].toString(), e);
		} 
		return fullValue;
	}
	
	private String getTypeFromOracleDatum(Datum bindValue){
		String type = null;
		// Class.toString gives "class" followed by the qualified name. The text after the last dot
		// is upper-cased, so "class a.b.Foo" becomes "FOO".
		type = bindValue.getClass().toString();
		type= type.substring(type.lastIndexOf(".")+1).toUpperCase();
		return type;
	}

	@Override
	public void refresh() {
		// A plain refresh is refresh with explain set to false.
		refresh(false);
	}

	@Override
	public void populateToolBar(Toolbar toolbar) {

	}

	// process the toolbar button update
	@Override
	public boolean update(IdeAction action, Context context) {
		return false;
	}

	@Override
	public void setQuery(Query query) {
		_query = query;
	}

	@Override
	public Query getQuery() {
		return _query;
	}

	@Override
	public void setConnName(String name) {
		// The values are compared with ModelUtil.areEqual, and the dirty flag is set only when the
		// name actually changes.
		if (!ModelUtil.areEqual(_connName, name)) {
			_connName = name;
			_dirty = true;
		}

	}

	public String getConnName() {
		return _connName;
	}

	/**
	 * Returns null when no connection name is set or when the lookup throws; the exception is
	 * discarded. Callers must check for null.
	 */
	public Connection getConnection() {
		Connection conn = null;
		try {
			// just in case cancel in dialog box sets conn to null
			if (_connName != null) {
				conn = Connections.getInstance().getConnection(_connName);
			}
		} catch (Exception e) {
			// ignore
		}
		return conn;
	}

	// override
	@Override
	public Map<String, Object> getBinds(Point selectionPoint) {
		return null;
	}

	@Override
	public void setDirty(boolean flag) {
		_dirty = flag;

	}

	@Override
	public boolean isDirty() {
		return _dirty;
	}

	@Override
	public void close() {
		// Disposes of the toolbar, detaches the scroll pane from its parent and drops the view.
		// The _sp reference itself is kept.
		if( _toolbar != null){
			_toolbar.dispose();
			_toolbar.removeAll();
		}
		
		if( _sp != null ){
			Container parent = _sp.getParent();
			if (_sp != null && parent != null) {
				parent.remove(_sp);
			}
		}
		_view = null;

	}

	@Override
	public void setType(String type) {
		_type = type;

	}

	@Override
	public String getType() {
		return _type;
	}
	
	@Override
	public BasicEditorPane getCodeEditor() {
		return null;
	}
	@Override
	public void addTaskListener(IRaptorTaskListener taskListener) {
		// Only one task listener is held, and a later call replaces the earlier one.
		_taskListener = taskListener;		
	}
	
	@Override
	public void removeTaskListener(IRaptorTaskListener taskListener) {
	}

	@Override
	public boolean isUpdatable() {
		return false;
	}

	@Override
	public void setDisplayModel(DisplayModel model) {
		_displayModel = model;
		
	}

	@Override
	public DisplayModel getDisplayModel() {
		return _displayModel;
	}

	@Override
	public void setToolbar(Toolbar toolbar) {
		_toolbar = toolbar;
		
	}

    @Override
    public Toolbar getToolbar() {
        return _toolbar;
    }

    @Override
    public void setView(View view) {
        _view = view;
    }

    @Override
    public View getView() {
        return _view;
    }

    @Override
    public Component getScrollableLeftMargin() {
        return null;
    }

    @Override
    public Component getScrollableTopMargin() {
        return null;
    }

	public void setErrorHandler(IErrorHandler outputAdapter) {
		this.errorHandler = outputAdapter;
	}
	
	public void handleException(Throwable ex){
		// Errors go to the installed handler as SQL errors. Without a handler they go to the
		// global ExceptionHandler.
		if( errorHandler != null ){
			errorHandler.handleError(IErrorHandler.Category.SQL, ex);
		}
		else {
			ExceptionHandler.handleException(ex);
		}
	}
	
	protected void addMouseMoveListener(Component c){
		// Each newer wheel event moves the vertical bar by its units to scroll; for example, 3
		// units raise the bar's value by 3. _sp must exist before events arrive.
		c.addMouseWheelListener(new MouseAdapter(){
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
				if( e.getWhen() > lastScrollTimestamp ){
					scroll(e.getUnitsToScroll());
					lastScrollTimestamp = e.getWhen();
				}
			}
		});
	}
	
	protected void addPageListener( Component c ){
		// Page Down and Page Up move the bar by the viewport height, so a 400-pixel viewport gives
		// ±400.
		c.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
			    if( e.getWhen() > lastScrollTimestamp ){
			        switch( e.getKeyCode() ){
			        case KeyEvent.VK_PAGE_DOWN:
			            scrollPageSz = _sp.getViewport().getExtentSize().height;
			            scroll(scrollPageSz);
			            break;
			        case KeyEvent.VK_PAGE_UP:
                        scrollPageSz = _sp.getViewport().getExtentSize().height;
                        scroll(-scrollPageSz);
                        break;
			        }
			        // The timestamp advances for any key press, not only the paging keys.
			        lastScrollTimestamp = e.getWhen();
			    }
			}
		});
		
		// The listener is added recursively to every child present at call time. Children added
		// later do not get it.
		if( c instanceof Container ){
		    Container cont = (Container)c;
			int limit = cont.getComponentCount();
			for( int i = 0; i < limit; i++ ){
				Component cc = cont.getComponent(i);
				addPageListener(cc);
			}
		}
	}
	
    private void scroll( int increment ) {
        JScrollBar vsb = _sp.getVerticalScrollBar();
        // JScrollBar.setValue keeps the value within the bar's range, so scrolling past either end
        // stops at the limit.
        int value = vsb.getValue() + increment;
        vsb.setValue(value);
    }
	/**
	 * Time of the last wheel or key event handled, shared by both listeners so each event is acted
	 * on once.
	 */
	private long lastScrollTimestamp;
    private int  scrollPageSz;
    
    
    /**
     * Property-change events fired here carry this display as their source.
     */
    private final PropertyChangeSupport _listenerList = new PropertyChangeSupport(this);
    
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener){
        _listenerList.addPropertyChangeListener(listener);
    }
    
    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener){
        _listenerList.removePropertyChangeListener(listener);
    }

    protected final void firePropertyChangeEvent(final String propertyName, 
                                                          final Object oldValue, final Object newValue){
        _listenerList.firePropertyChange(propertyName, oldValue, newValue);
    }
    @Override
    public ContextMenu getContextMenu() {
        return null;
    }

    @Override
    public boolean isUseEditorScrollPane() {
      return true;
    }
    @Override
    public boolean isUseScrollableUI() {
    	return true;
    }
    
    @Override
    public String getHelpId()	
    {
    	return getExtValues().get( "HELP_ID" );
    }

}
