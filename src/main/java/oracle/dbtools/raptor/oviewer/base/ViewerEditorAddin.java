/*
 * Registers one viewer editor for a connection type and object type, and decides for each element
 * whether that editor applies. Each instance takes its weight from a static counter kept per
 * connection type, so later registrations for the same type rank slightly lower.
 * getEditorWeight(Element) returns that weight only for a ViewerNode whose valid, connected object
 * key matches and whose display model passes a per-connection query check and dictionary filters;
 * otherwise it returns NaN to refuse.
 */
package oracle.dbtools.raptor.oviewer.base;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import oracle.dbtools.raptor.controls.display.DisplayModel;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.editor.Editor;
import oracle.ide.editor.EditorAddin;
import oracle.ide.model.Element;
import oracle.ide.util.MenuSpec;
import oracle.javatools.util.ModelUtil;

class ViewerEditorAddin extends EditorAddin {
    
    // weight given to the first editor registered for a connection type
    private static final float INIT_WEIGHT = .5f;
    
    private static final float DELTA_WEIGHT = 0.001f;
    
    /**
     * Keyed only by connection type and shared by all addins; holds the weight the next addin of
     * that type will receive.
     */
    private static Map<String, Float> sNextWeightByType = 
        new HashMap<String,Float>();
    
    private final String m_label;
    private String m_connType;
    private String m_objType;
    private final Class<? extends Editor> m_editorClass;
    private float m_myWeight;
    private DisplayModel _model;
    
    /**
     * Returns the stored weight, or INIT_WEIGHT on first use, and stores it minus DELTA_WEIGHT;
     * the first three addins for one type get .5, .499 and .498.
     */
    private static float getWeight(String type) {
        Float next = sNextWeightByType.get(type);
        float weight = next == null? INIT_WEIGHT : next;
        sNextWeightByType.put(type, weight - DELTA_WEIGHT);
        return weight;
    }
    
    public String toString(){
        return DBObject.getKey(m_connType, m_objType);
    }
    
    public ViewerEditorAddin(String label, String connType, String objType, Class<? extends Editor> editorClass, DisplayModel model) {
        super();
        m_label = label;
        m_connType = connType;
        m_objType = objType;
        m_editorClass = editorClass;
        m_myWeight = getWeight(connType);
        _model = model;
    }

    public MenuSpec getMenuSpecification() {
        return new MenuSpec(m_label, null, null);
    }


    public Class getEditorClass() {
        return m_editorClass;
    }


    public boolean restoreAtStartup() {
        return false;
    }


    public float getEditorWeight() {
        return m_myWeight;
    }
    
    /*
     * Cache the float returned by a connection as we only have to strict get query once
     */
    private Map<Connection, Float> weightCache = new WeakHashMap<Connection, Float>();

    /**
     * Returns this editor's weight for the given element, or NaN if the editor does not apply.
     * The result of the non-cached query check is cached per connection.
     */
    public float getEditorWeight(Element ve) {
        final float refused = Float.NaN;
    	
        if (ve instanceof ViewerNode) {
            ViewerNode vn = (ViewerNode)ve;
            DBObject o = vn.getDBObject();
            if (o != null && o.isValid()&& o.isConnected() && 
                ModelUtil.areEqual(DBObject.getKey(m_connType, m_objType), o.getKey())) {
            	
            	// PL/SQL nodes are refused even when the key matches.
            	if(ve instanceof PlSqlNode){
            		return refused;
            	}
                    
                    DisplayModel m = getModel();
                    
                    // The query check runs only when the editor class is XMLBasedEditor or a
                    // subclass; other editors go straight to the dictionary filters.
                    if(XMLBasedEditor.class.isAssignableFrom(this.m_editorClass)) {
	                    Connection conn = o.getConnection(false);
	
	                    if(conn!=null) {	                    	
	                    	Float f = weightCache.get(conn);
	                    	if (null == f) {
	                    		// strictGetQuery is first tried without the lock, with the last
	                    		// flag true. Only if that yields null is the connection locked and
	                    		// the call repeated with false, and only that second answer is
	                    		// cached. If the lock can't be taken, nothing is cached and the
	                    		// filters still run.
	                    		if(m.strictGetQuery(conn, true, true)==null){
		                    		if(Connections.getInstance().lock(conn, true)) {
		                    			try {
			                    			if(m.strictGetQuery(conn, true, false)==null){
			                    				weightCache.put(conn, refused);
			                    				return refused;
			                    			} else {
			                    				weightCache.put(conn, m_myWeight);
			                    			}
		                    			} finally {
			                    			Connections.getInstance().unlock(conn);
		                    			}
		                    		}
	                    		}
  
	                    	// get the cached answer
	                    	} else if(Float.isNaN(f)){
	                    		// A cached NaN means an earlier check refused this connection; a
	                    		// cached weight falls through to the filters.
	                    		return f;
	                    	}
                        }
                    }

                    			      		
                    // Filter on a required dictionary property.
                    String requiredProperty = m.getExtValues().get("requiredProp");
                    if (requiredProperty != null) {
						// The property is written "NAME:VALUE" and both parts are upper-cased;
						// "TEMPORARY:N" refuses an object whose dictionary TEMPORARY is "Y", while
						// an absent value passes.
						String pv[] = requiredProperty.split(":");
						String prop=pv[0].toUpperCase();
						String testValue=pv[1].toUpperCase();
						String val=(String) o.getDictionary().get(prop);
						if(val!=null && !val.equalsIgnoreCase(testValue)) { //Assume "" and null should be treated the same.
							return refused;
						}
                    }
                    //  filter out data and SQL of tables that are generated.
                    if("TABLE".equals(m_objType) && 
                       ("Data".equals(m.getName()) || "SQL".equals(m.getName()))) {
                    	// Only the Data and SQL models of a TABLE are refused, and only when the
                    	// dictionary GENERATED value is Y in any case.
                    	String val=(String) o.getDictionary().get("GENERATED");
                    	if(val!=null && val.equalsIgnoreCase("Y")) { 
                    		return refused;
                    	}
                    }
                    return m_myWeight;
            }
        }
        return refused;
    }

    public DisplayModel getModel() {
        return _model;
    }
}
