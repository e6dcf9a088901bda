package oracle.dbtools.raptor.models;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.xml.ConnectionTypeDetails;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;

/**
 * This model supports populating the combox via populating
 * the contents by a query.
 *
 */
public class SQLComboxModel extends javax.swing.AbstractListModel implements javax.swing.MutableComboBoxModel, java.io.Serializable
{

	private String      _connName = null;
	private Connection  _conn = null;
    private ConnectionTypeDetails _connTypeDetails = null;
	private String      _sql = null;
	private List<?>    _binds = null;
	private Map<String, Object> _namedBinds = null;
    private Logger logger = Logger.getLogger(this.getClass().getName());
	// this model load the elements upon first needed
	// so load on getSize and getElementAt wouldn't load again
	private boolean _delayLoad = false;
	// record if the model is loaded successfully.
	private Boolean _loaded = null;
	private String  _defaultObject = null;
    private ArrayList<ArrayList<Object>> _values = new ArrayList<ArrayList<Object>>();
    // flag when loading and then used to cause the UI to show we are loading
	private boolean _loading = false;
    private Boolean m_raiseError = null;
	
    /**
     * A non-null default object becomes the first element and the selection before any query row
     * is read.
     */
    public SQLComboxModel(Connection conn, String sql, List<?> binds, String defaultObject)
	{
		this._conn = conn;
		this._sql = sql;
		this._binds = binds;
		this.setDefaultObject(defaultObject);
		this._connName = Connections.getInstance().getConnectionName(_conn);
		// cache the connection type and get the driver characteristics
		setConnectionTypeDetails();
	}

	public SQLComboxModel(String connName, String sql, List<?>    binds, String defaultObject)
	{
		this(connName, sql);
		this._binds = binds;
		this.setDefaultObject(defaultObject);
	}

	public SQLComboxModel(String connName, String sql, Map<String, Object> namedBinds, String defaultObject)
	{
		this(connName, sql);
		this._namedBinds = namedBinds;
		this.setDefaultObject(defaultObject);
	}
	
	/**
	 * A failed connection lookup is only logged. Construction continues with _conn left null.
	 */
	public SQLComboxModel(String connName, String sql)
	{
		this._connName = connName;
		try {
			this._conn = Connections.getInstance().getConnection(this._connName);
		}
		catch (DBException e) {
			logger.severe(Messages.getString("SQLComboxModel.0") + e.getMessage()); //$NON-NLS-1$
		}
        // cache the connection type and get the driver characteristics
        setConnectionTypeDetails();
        this._sql = sql;
	}

    private void setConnectionTypeDetails()
    {
		_connTypeDetails = ObjectFactory.getFactory(_connName, _conn).getConnectionTypeDescriptor().getImpl();
    }
    
	/**
	 * Runs at most once per model. _loaded ends true on success and false on any failure, and
	 * either value stops later calls. Rows matching the default object are skipped because it is
	 * already first. A duplicate first-column value adds no list element, but every row still goes
	 * into _values. So _values indices line up with list indices only when there is no default and
	 * no duplicates.
	 */
	public void load()
    {
	    if ( _loaded == null ) {
			ResultSet rs = null;
			DBUtil dbu = DBUtil.getInstance(this._conn);
            if (this.m_raiseError != null)
                dbu.setRaiseError(this.m_raiseError);
            // Stops getSize and getElementAt from calling load again while fireIntervalAdded
            // notifies listeners that read the model.
            _loading = true;
            // The selection is saved here and restored in finally, whatever the outcome.
            Object o = this.getSelectedItem();
	        try
            {
				// lock _conn so user can't lose connection
	        	Connections.getInstance().lock(_conn);
                if(_namedBinds == null)
                    rs = dbu.executeQuery(this._sql, this._binds);
                else
                    rs = dbu.executeQuery(this._sql, this._namedBinds);
                // a failed query gives no result set; its error is logged below
                if (rs == null)
                    throw dbu.getLastException();
                // default fetch size unless the connection type prefers another one
				int fetchSize = 500; 
                if (_connTypeDetails != null && _connTypeDetails.getPreferredFetchSize() != null){
					fetchSize = _connTypeDetails.getPreferredFetchSize();
                }
                // setFetchSize may raise a SQLWarning
                try {
                	rs.setFetchSize(fetchSize);
                }catch (SQLWarning e) {
                    // non-fatal
                    logger.warning(Messages.getString("SQLComboxModel.3")); //$NON-NLS-1$
                }
                while (rs != null && rs.next())
                {
                    if(this._defaultObject != null)
                    {
                        if (this._defaultObject.equals(rs.getString(1)))
                        {
                            continue;
                        }
                    }
                    this.addDistinctElement(rs.getString(1));

                    ArrayList<Object> row = new ArrayList<Object>();
                    for (int i=1; i <= rs.getMetaData().getColumnCount(); i++) {
                    	row.add(rs.getObject(i));
                    }
                    this.addValue(row);
                }
                _loaded = true; // successfully loaded
            }
            catch(Exception e)
            {
				logger.severe(Messages.getString("SQLComboxModel.4") + e.getMessage());     //$NON-NLS-1$
            }
            finally
            {
                setSelectedItem(o);
            	if ( _loaded == null ) {
            		// fail to load or exception occurred.
            		_loaded = false;
            	}
                _loading = false;
				DBUtil.closeResultSet(rs);
				// unlock _conn so user can close connection
				Connections.getInstance().unlock(_conn);
            }
	    }
	}
	
    private void addValue(ArrayList<Object> row)
    {
        _values.add(row);
    }

    public Object getValueAtIndex(int rowIndex, int columnIndex)
    {
        return _values.get(rowIndex).get(columnIndex);
    }
	
    /**
	 * {@inheritDoc}
	 */
	public int getSize() 
	{
        if(!_delayLoad)
        {
          if (!_loading) {
            load();
          }
        }
		// Before any load attempt, and during a first load, 20 is reported so the list has rows to
		// show. After a failed load, the real element count is returned.
		return _loaded==null?20:objects.size(); // delayed by 20
	}

	@SuppressWarnings("deprecation")
    /**
	 * {@inheritDoc}
	 */
	public Object getElementAt(int index) 
	{
		if(!_delayLoad) {
		  if (!_loading) {
            load();
          }
        }
		// Until loading finishes, every index yields the converted empty string. After that, an
		// out-of-range index gives null.
		return _loading || _loaded==null ? convertToElement( ""):fetch(index);
	}
    
    private Object fetch(int index){
        if (index >= 0 && index < objects.size())
            return objects.elementAt(index);
        else
            return null;
    }

    /**
	 * prevent preloading the model
	 * @param delayed
	 */
	public void setDelayed(boolean delayed) {
		// When true, getSize and getElementAt never load, so load() must be called explicitly.
		this._delayLoad = delayed;
	}
	
	public void setDefaultObject(String def)
	{
		if ( def != null ) {
			_defaultObject = def;
			this.addElement(def);
			this.setSelectedItem(_defaultObject);
		}
	}
	
	public String getDefaultObject() {
		return this._defaultObject;
	}

	Vector<Object> objects = new Vector<Object>();
	Object selectedObject;
	
	/**
	 * Convert an object to an element. Specially used by delay loaded method.
	 * @param object the value to be converted
	 */
	protected Object convertToElement( Object object ) {
		return object;
	}
	
	public void addElement(Object obj) 
	{
		objects.addElement(obj);
		// Listeners are told about the new last index only.
		fireIntervalAdded(this, objects.size()-1, objects.size()-1);
	}
	
	protected void addDistinctElement(Object obj){
	    // Add only if element is unique
	    if ( !contains(obj) ) {
	        addElement( obj );
	    }
	}

	public void insertElementAt(Object obj, int index) 
	{
		objects.insertElementAt(obj, index);
		fireIntervalAdded(this, index, index);
	}

	public void removeElement(Object obj) 
	{
		int index = objects.indexOf(obj);
		if ( index != -1 ) {
			removeElementAt(index);
		}
	}

	public void removeElementAt(int index) 
	{
		// Compared by identity. getElementAt here may trigger a load. Removing the selected first
		// element selects the next one, or null if it was the only one. Otherwise the previous
		// element is selected.
		if ( getElementAt(index) == this.selectedObject ) {
			if ( index == 0 ) {
				setSelectedItem( getSize() == 1 ? null : getElementAt(index+1) );
			}
			else {
				setSelectedItem( getElementAt(index-1) );
			}
		}

		objects.removeElementAt(index);

		fireIntervalRemoved(this, index, index);
	}
	
	protected boolean contains(Object obj){
	    return objects.contains(obj);
	}

	public Object getSelectedItem() 
	{
		return this.selectedObject;
	}

	public void setSelectedItem(Object anObject) 
	{
		// Fires only when the selection changes by equals(). The -1, -1 range is the Swing signal
		// for a selection change.
		if ((this.selectedObject != null && !this.selectedObject.equals( anObject )) ||
			this.selectedObject == null && anObject != null)
		{
			this.selectedObject = anObject;
			fireContentsChanged(this, -1, -1);
		}
	}

    public Object getSecondaryValueAtIndex(int index)
    {
        return null;
    }
    
    public void setRaiseError(Boolean e)
    {
        this.m_raiseError = e;
    }
    
    public Boolean isLoaded()
    {
        return this._loaded;
    }
}
