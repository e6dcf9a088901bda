/*
 * Holds one display definition (name, style, queries, child displays, actions and optional insert,
 * update and delete classes) together with a connection tracked by name. Models with a shared id
 * are reused from a cache, and any model with an id is stored there. toXML serializes the model
 * recursively through its queries, children and actions, and clone rebuilds a copy from that XML
 * with a fresh id. Changes to the connection name or connection are passed down to every child,
 * and getDisplayInstance builds the display for the model's style and loads the model's settings
 * into it.
 */
package oracle.dbtools.raptor.controls.display;

import java.io.StringReader;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ide.util.MetaClass;
import javax.swing.Icon;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.common.utils.Version;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.images.RaptorImage;
import oracle.dbtools.raptor.metadata.AbstractDisplayModel;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.util.Logger;
import oracle.ide.util.GuidGen;
import oracle.javatools.db.DBException;
import oracle.xml.parser.v2.DOMParser;

import org.w3c.dom.Node;

/**
 * clone() rebuilds the object from its own XML instead of copying fields.
 */
public class DisplayModel extends AbstractDisplayModel<DisplayModel,ObjectAction> implements Cloneable{

	// db source connection
	protected String m_connName = null;

	// delete class
	protected MetaClass<?> m_deleteClass = null;
	// insert
	protected MetaClass<?> m_insertClass = null;
	// update
	protected MetaClass<?> m_updateClass = null;
	/**
	 * Takes effect only through isUseEditorScrollPane, which also requires no children and
	 * agreement from the reference display.
	 */
	private boolean _useEditorScrollPane;
    /**
     * Built lazily by getReferenceDisplay and kept afterwards.
     */
    private IDisplay _referenceDisplay;

	public DisplayModel()
	{
		super();
		this.setName("");                  // name of the display
		this.setDescription("");           // description of the display
		this.setToolTip("");
		this.setEnable(true);
		this.setType(""); 
		this.setStyle("");                 // display style
	}

	/**
	 * A non-empty sharedId returns the cached model when one exists; otherwise a new model is
	 * built from the XML node. Any result with a non-null id is then stored in the cache,
	 * including one that was just taken from it.
	 */
	public static DisplayModel getDisplayModel(MetaXMLReference mxr, XLIFFHelper xh){
		DisplayModel dm = null;
		String sharedId = XMLHelper.getAttributeNode(mxr.getNode(), "sharedId");
		if (sharedId!=null && !sharedId.equals("")){
			dm = DisplayModelCache.getDisplayModel(sharedId);
		}
		if (dm==null){
			dm = SQLDevXMLFactory.getInstance().createDisplayModel(mxr.getNode(), mxr.getReferenceClassLoader(), xh);
		}
		
		String id = dm.getID();
		if (id!=null){
			DisplayModelCache.putDisplayModel(dm);
		}
		return dm;
	}
	
	/**
	 * Null or the literal "null" become empty strings; enable is "true" for anything except null,
	 * "null" or "false" in any case, so "yes" enables the display.
	 */
	public DisplayModel(String name, String description,String enable,String toolTip)
	{
	  super();
	  this.setName(notNull(name));                  // name of the display
	  this.setDescription(notNull(description));    // description of the display
	  this.setToolTip(notNull(toolTip));
	  this.setEnable(Boolean.parseBoolean(notNullBoolean(enable)));
	  this.setType("");
	  this.setStyle("");                // display style

	}
	public String notNull(String s)
	{
		
		if (s== null || s.equals("null"))
		{
			return "";
		}
		return s;
	}
	/**
	 * Returns only "false" or "true". null, "null" or "false" (in any case) give "false"; every other value gives "true".
	 */
	public String notNullBoolean(String s)
	{
		
		if (s== null || s.equals("null") || s.equalsIgnoreCase("false"))
		{
			return "false";
		}
		return "true";
	}
	
	public Icon getIcon(){
		// The icon is loaded by name on first request; if the lookup gives null, the load is tried
		// again on the next call.
		if (getIconName()!=null && super.getIcon()==null){
			setIcon(RaptorImage.getIcon(getIconName()));
		}
		return super.getIcon();
	}
	
	public boolean isChangeable() {
		// The model counts as changeable when the superclass says so or when any of the three DML
		// classes is set.
		return super.isChangeable() || m_insertClass != null || m_updateClass != null || m_deleteClass != null;
	}

	//
	// database access/manipulation
	//

	public String getConnName()
	{
		// When only a connection is known, its name is looked up once and stored, which also
		// passes it down to the children.
		if (null == m_connName && m_conn != null)
			setConnName(Connections.getInstance().getConnectionName(m_conn));
		return m_connName;
	}

	public void setConnName(String connName)
	{
		// changing the connection name invalidates/discards the connection
		if (ModelUtil.areDifferent(m_connName, connName))
		{
			m_connName = connName;
			m_conn = null;

			// recursively walk thru children, and assign them too
			if (hasChildren())
			{
				for (DisplayModel dm : getChildren())
					dm.setConnName(connName);
			}
		}
	}

	public Connection getConnection()
	{
		return getConnection(true);
	}
	
	/**
	 * With a name set, the connection is fetched again on every call and the database version
	 * updated; on a DBException the warning is logged and the previously held connection is
	 * returned.
	 */
	public Connection getConnection(boolean force)
	{
		if (m_connName != null)
			try {
				m_conn = Connections.getInstance().getConnection(m_connName, force);
				setDbVersion(m_conn);
			}
			catch (DBException e) { Logger.warn(getClass(), e); }

		return m_conn;
	}

	void setConnection(Connection conn)
	{
		// Compared by identity; when the connection changes, the version is refreshed and the same
		// connection is pushed to every child recursively.
		if (m_conn != conn)
		{
			m_conn = conn;
			setDbVersion(conn);

			if (hasChildren())
				for (DisplayModel dm : getChildren())
					dm.setConnection(conn);
		}
	}

	/**
	 * Getter for the DeleteClass
	 */
	public MetaClass<?> getDeleteClass() {
		return m_deleteClass;
	}

	/**
	 * Setter for the delete class
	 */
	public void setDeleteClass(MetaClass<?> clazz){
		m_deleteClass = clazz;
	}
	/**
	 * Getter for the insert class
	 */
	public MetaClass<?> getInsertClass() {
		return m_insertClass;
	}
	/**
	 * Setter for the insert class
	 */
	public void setInsertClass(MetaClass<?> clazz){
		m_insertClass = clazz;
	}
	/**
	 * Getter for the update class
	 */
	public MetaClass<?> getUpdateClass() {
		return m_updateClass;
	}
	/**
	 * Setter for the UpdateClass
	 */
	public void setUpdateClass(MetaClass<?> clazz)
	{
		m_updateClass = clazz;
	}

	private boolean checkVersion(Query m){
		boolean result = true;
		Version min = m.getMinversion();
		Version max = m.getMaxversion();
		if (getDbVersion() != null && ((min!=null && min.compareTo(getDbVersion())>0) || (max!=null && max.compareTo(getDbVersion())<0))){
			result = false;
		}
		return result;
	}
	public Query getQuery(Connection c){
		return getQuery(c, false, false);
	}

	/**
	 * Swaps in c only for the duration of the lookup so the inherited query selection sees that
	 * connection, then restores the held one.
	 */
	public Query getQuery(Connection c, boolean special, boolean systemctx){
		Connection conn = m_conn;
		m_conn = c;
		Query q = getQuery(special, systemctx, false);
		m_conn = conn;
		return q;
	}
	
	/**
	 * Differs from getQuery only in passing true as the last argument of the inherited lookup.
	 */
	public Query strictGetQuery(Connection c, boolean special, boolean systemctx){
		Connection conn = m_conn;
		m_conn = c;
		Query q = getQuery(special, systemctx,true);
		m_conn = conn;
		return q;
	}

	public String getIndent(int indent){
		// Returns that many tab characters; a negative count throws NegativeArraySizeException.
		char[] chars = new char[indent];
		for (int i=0;i<indent;i++){
			chars[i] = '\t';
		}
		return new String(chars);
	}

	public String toXML(int indent){
		StringBuffer sb = new StringBuffer();
		sb = toXML(sb, indent);
		return sb.toString();
	}

	/**
	 * Appends attributes (extension attribute keys unescaped, values escaped), then name,
	 * description, tooltip and drill class as CDATA, then custom values, queries, child displays
	 * one level deeper, and actions last.
	 */
	public StringBuffer toXML(StringBuffer sb, int indent){

		sb.append(getIndent(indent) + "<display");
		String displayid = getID();
		sb.append(" id=\""+XMLHelper.escape(displayid)+"\"");
		sb.append(" type=\""+XMLHelper.escape(getType())+"\"");
		sb.append(" style=\""+XMLHelper.escape(getStyle())+"\"");
		sb.append(" enable=\""+getEnable()+"\"");	
		// check for extension attributes
		Map<String,String> extAttrs = getExtAttributes();
		if (extAttrs != null){
			Set<String> keys = extAttrs.keySet();
			for (String key : keys){
				String val = extAttrs.get(key);
				sb.append(" " + key +"=\""+XMLHelper.escape(val)+"\"");
			}
		}
		sb.append(">\n");

		appendCDataElement(sb, getIndent(indent+1), "name", getName());
		appendCDataElement(sb, getIndent(indent+1), "description", getDescription());
		appendCDataElement(sb, getIndent(indent+1), "tooltip", getToolTip());
		appendCDataElement(sb, getIndent(indent+1), "drillclass", getDrillClass());

		// check for extension values
		Map<String,String> extValues = getExtValues();

		if (extValues != null){
			String indentStr = getIndent(indent+1);
			sb.append(indentStr + "<CustomValues>\n");
			Set<String> keys = extValues.keySet();
			for (String key : keys){
				String val = extValues.get(key);
				appendCDataElement(sb, getIndent(indent+2), key, val);
			}
			sb.append(indentStr + "</CustomValues>\n");
		}

		// get the queries
		List<Query> qlist = getQueries();

		if(qlist != null)
		{
			Iterator<Query> it = qlist.iterator();
			while (it.hasNext())
			{
				Query q = it.next();
				sb.append(q.toXML(indent+1));
			}
		}
		// get the children displays
		List<DisplayModel> children = getChildren();
		if (children !=null){
			Iterator<DisplayModel> it = children.iterator();
			while(it.hasNext()){
				DisplayModel dm = it.next();
				sb.append(dm.toXML(indent+1));
			}
		}
		// get the actions
		List<ObjectAction> list = getActions();
		if(list != null)
		{
			Iterator<ObjectAction> it = list.iterator();
			while (it.hasNext())
			{
				ObjectAction ja = it.next();
				ja.toXML(sb);
			}
		}
		sb.append(getIndent(indent) + "</display>\n");
		return sb;
	}

	/**
	 * "]]>" inside content is split across two CDATA sections so the section cannot end early:
	 * "a]]>b" becomes "a]]]]><![CDATA[>b". Null content gives an empty section.
	 */
	private void appendCDataElement(StringBuffer sb, String indent, String tag, String content) {
		if (content != null)
			content = content.replace("]]>", "]]]]><![CDATA[>");
		sb.append(indent + "<" + tag + "><![CDATA[" + (content == null ? "" : content) + "]]></" + tag + ">\n");
	}

	public DisplayModel clone()
	{
		DOMParser parser = new DOMParser();
		parser.setPreserveWhitespace(false);
		StringReader r = null;
		try {
			// Serializing and reparsing produces a deep copy built by the same factory as loaded
			// models; a parse failure is logged and rethrown as IllegalStateException.
			r = new StringReader(toXML(0));
			parser.parse(r);
		} catch (Exception e) { Logger.warn(getClass(), e); throw new IllegalStateException(e); }
		finally {
			if (r != null)
				try { r.close(); } catch (Exception e) { Logger.ignore(getClass(), e); }
		}
		
		Node node = parser.getDocument().getChildNodes().item(0);
		DisplayModel dm = SQLDevXMLFactory.getInstance().createDisplayModel(node, getCl(), null);
		// A new GUID keeps the copy's id distinct from the source's id when both are stored in the
		// cache.
		dm.setID(GuidGen.toString(GuidGen.uuidCreate()));
		return dm;
	}
	private MetaClass<?> createClassReference(String className,ClassLoader cl){
		MetaClass<?>  mc = null;
		if (className!=null && className.length()>0){
			mc = new MetaClass(cl, className);
		}
		return mc;
	}

	/**
	 * Returns null when no display is registered for the style or the lookup throws. The query is
	 * chosen with getConnection(), which forces a connection when a name is set.
	 */
	public IDisplay getDisplayInstance(){
		IDisplay disp = safeGetDisplayInstance();
		
        if (disp != null) {
            disp.setDisplayModel(this);
            disp.setId(getID());
            disp.setConnName( getConnName() );
            disp.setQuery(getQuery(getConnection()));
            disp.setExtValues(getExtValues());
            disp.setType(getType());
            disp.addActions(getActions());
        }

        return disp;
    }
	
	private IDisplay safeGetDisplayInstance(){
		IDisplay ret = null;
		try{
			ret = DisplayRegistry.getInstanceFor(getStyle());
		}catch(Exception e){
			Logger.warn(getClass(), e); 
		}
		return ret;
	}

    public boolean isUseEditorScrollPane() {
    	// True only when the flag is set and there are no children; a reference display, if one
    	// can be built, then decides.
    	boolean result = _useEditorScrollPane && !hasChildren();
    	IDisplay delegate = null;
    	if (result && (delegate =getReferenceDisplay())!=null){
    		result = delegate.isUseEditorScrollPane();
    	}
        return result;
    }

    public void enableUseEditorScrollPane(boolean b) {
        _useEditorScrollPane = b;
    }
    
    private IDisplay getReferenceDisplay(){
    	// A null result is not cached, so the instance is built again on the next call.
    	if (null==_referenceDisplay){
    		_referenceDisplay = getDisplayInstance();
    	}
    	return _referenceDisplay;
    }
}
