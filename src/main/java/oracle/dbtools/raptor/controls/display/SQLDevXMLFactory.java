/*
 * Supplies SQL Developer types to the generic XML metadata factory and fills in details the
 * generic parsing leaves out. It creates empty display models, object actions and prompts. For a
 * display model it reads the child insert, update and delete elements, keeping each one's class
 * attribute as a class reference and any nested script element. For an object action it sets the
 * default weight and section, then builds class references from the className and
 * controllerClassName attributes using the given class loader. The one instance is created on
 * first request.
 */
package oracle.dbtools.raptor.controls.display;

import javax.ide.util.MetaClass;

import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.controls.sqldialog.ObjectActionPrompt;
import oracle.dbtools.raptor.metadata.XMLFactory;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.dbtools.scripting.Script;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * oracle.dbtools.raptor.metadata.XMLFactory implementation for SQL Developer.
 */
public class SQLDevXMLFactory extends XMLFactory<DisplayModel, ObjectAction, ObjectActionPrompt> {
	
	private static SQLDevXMLFactory INSTANCE = null;
	
	private SQLDevXMLFactory() {
		
	}
	
	public static SQLDevXMLFactory getInstance() {
		if (INSTANCE==null) {
			INSTANCE = new SQLDevXMLFactory();
		}
		return INSTANCE;
	}
	
    @Override
    protected DisplayModel newDisplayModel(Node parent, ClassLoader cl, XLIFFHelper xlf) {
        // Returns an empty model; initDisplayModelPost fills in the insert, update and delete
        // settings afterwards.
        return new DisplayModel();
    }
    /**
     * Init attributes
     */
    @Override
    protected void initDisplayModelPost(Node node, final ClassLoader cl, final XLIFFHelper xlf, final DisplayModel pageObj) {
    		NodeList nl = node.getChildNodes();
    		// Only direct children are scanned and their names are matched ignoring case; if an
    		// element name repeats, the later element overwrites the earlier one, and other nodes
    		// are skipped.
    		for (int i=0; i<nl.getLength(); i++) {
    			Node n = nl.item(i);
    			String nodeName = n.getNodeName();
    			if (nodeName.equalsIgnoreCase("insert")) {
    				String cname = XMLHelper.getAttributeNode(n, "class");
    				// A missing or empty class attribute stores null, which JavaBasedGridUpdater
    				// treats as no handler for that operation.
    				pageObj.setInsertClass(createClassReference(cname, cl));
    				if (XMLHelper.getChildNode(n, "script") != null) {
    					pageObj.setInsertScript(new Script(XMLHelper.getChildNode(n, "script")));
    				}
    			}else if (nodeName.equalsIgnoreCase("update")) {
    				String cname = XMLHelper.getAttributeNode(n, "class");
    				pageObj.setUpdateClass(createClassReference(cname, cl));
    				if (XMLHelper.getChildNode(n, "script") != null) {
    					pageObj.setUpdateScript(new Script(XMLHelper.getChildNode(n, "script")));
    				}
    			}else if(nodeName.equalsIgnoreCase("delete")){
    				String cname = XMLHelper.getAttributeNode(n, "class");
    				pageObj.setDeleteClass(createClassReference(cname, cl));
    				if (XMLHelper.getChildNode(n, "script") != null) {
    					pageObj.setDeleteScript(new Script(XMLHelper.getChildNode(n, "script")));
    				}
    			}
    		}
    }
	@Override
	protected ObjectAction newObjectAction(Node node, ClassLoader cl,final XLIFFHelper xlf) {
        ObjectAction objectAction = new ObjectAction();
        // Every action starts at weight 1.0 in the object-actions context-menu section.
        objectAction.setWeight(1.0f);
        objectAction.setSection(ObjectAction.SECTION_OBJECT_ACTIONS_CTXT_MENU);
		return objectAction;
	}  
	/**
	 * Init attributes over and above defaults
	 */
	@Override
	protected final void initObjectActionPost(Node node, final ClassLoader cl, final XLIFFHelper xlf, final ObjectAction objectAction) {
		String className = XMLHelper.getAttributeNode(node, "className");
		// Absent or empty attributes leave the action's class unset rather than pointing it at an
		// empty name.
		if(ModelUtil.hasLength(className))
			objectAction.setMetaClass(new MetaClass(cl, className));
		String controllerClassName = XMLHelper.getAttributeNode(node, "controllerClassName");
		if(ModelUtil.hasLength(controllerClassName))
			objectAction.setControllerClass(new MetaClass(cl, controllerClassName));	
	}

	@Override
	protected ObjectActionPrompt newObjectActionPrompt(Node node, ClassLoader cl,final XLIFFHelper xlf) {
		return new ObjectActionPrompt();
	}
	
	/**
	 * Returns null instead of a reference for a null or empty name, so callers can check for null
	 * to tell whether a class was named.
	 */
	protected static MetaClass<?> createClassReference(String name, ClassLoader cl) {
		return (name == null || name.length() <= 0) ? null : new MetaClass(cl, name);
	}
	
}
