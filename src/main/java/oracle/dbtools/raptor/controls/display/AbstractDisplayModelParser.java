/*
 * Parses display definitions from foldered XML and turns each item into a DisplayModel registered
 * per connection type and object type. newItem reads the item's attributes, picks how to build the
 * model, resolves an optional editor class, and then calls the subclass's registerEditor once for
 * every object type and connection type pair. Shared-query items only fill QueryCache, and
 * editor-style items can reuse those queries by id. Folders are ignored, so nesting does not
 * affect registration.
 */
package oracle.dbtools.raptor.controls.display;

import java.util.HashMap;
import java.util.Map;

import javax.ide.util.MetaClass;

import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryCache;
import oracle.dbtools.raptor.support.MetaXMLReference;
import oracle.dbtools.raptor.utils.AbstractFolderedXml;
import oracle.dbtools.raptor.utils.XLIFFHelper;
import oracle.dbtools.raptor.utils.XMLHelper;
import oracle.ide.editor.Editor;

import org.w3c.dom.Node;

public abstract class AbstractDisplayModelParser extends AbstractFolderedXml {

	/**
	 * Key looked up in the model's extension attributes to find an editor class name.
	 */
	private static final String EDITOR_CLASS = "editorClass"; //$NON-NLS-1$
	
	/**
	 * Maps a value of an item's node attribute to the object type names it stands for; filled once
	 * in the static block and only read afterwards.
	 */
	private static Map<String, String[]> s_nodeTypeMap;
	static {
		// initialize
		s_nodeTypeMap = new HashMap<String, String[]>();
		s_nodeTypeMap.put("TableNode", new String[] { "TABLE" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("ViewNode", new String[] { "VIEW" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("MViewNode", new String[] { "MATERIALIZED_VIEW" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("PlSqlBaseNode", new String[] { //$NON-NLS-1$
				"PROCEDURE", "FUNCTION", "PACKAGE", "PACKAGE BODY", "TYPE", "TYPE BODY", "OPERATOR" } ); //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		s_nodeTypeMap.put("DatabaseLinkNode", new String[] { "DATABASE LINK" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("MViewLogNode", new String[] { "MATERIALIZED VIEW LOG" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("TriggerNode", new String[] { "TRIGGER" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("IndexNode", new String[] { "INDEX" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("RecycledObjectNode", new String[] { "RECYCLEBIN" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("DirectoryNode", new String[] { "DIRECTORY" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("QueueNode", new String[] { "QUEUE" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("QueueTableNode", new String[] { "QUEUE TABLE" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("JavaNode", new String[] { "JAVA" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("XmlSchemaNode", new String[] { "XML SCHEMA" } ); //$NON-NLS-1$ //$NON-NLS-2$
		s_nodeTypeMap.put("FunctionNode", new String[] { "FUNCTION" } ); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns the object types for a node name, or null when the name is not a key in the map.
	 */
	public static String[] getTypesForNode(String s) {
		return s_nodeTypeMap.get(s);
	}

	/**
	 * Folder boundaries carry no meaning here, so opening and closing them does nothing.
	 */
	@Override
	public void openFolder(String folder, String folderXliffContext, String schemaType, MetaXMLReference ref, XLIFFHelper helper) {}

	@Override
	public void closeFolder() {}

	@Override
	public void newNode(MetaXMLReference ref, XLIFFHelper helper) {
		newItem(ref, helper);
	}
	
	/**
	 * Builds a model only for the editor style; any other style, including null, gets an empty
	 * DisplayModel. Values the factory leaves null are filled from the XML: name from the title
	 * child, type from the vertical attribute, style from the display attribute.
	 */
	public DisplayModel createDisplayModelFromEditor( Node node, String style ) {
		if (style != null && style.equals("editor")) { //$NON-NLS-1$
			DisplayModel dm = SQLDevXMLFactory.getInstance().createDisplayModel(node, this.getClass().getClassLoader(), null );
			
			if ( dm.getName() == null )
				dm.setName(XMLHelper.getNodeValue(node,"title") ); //$NON-NLS-1$
			if ( dm.getType() == null )
				dm.setType( XMLHelper.getAttributeNode(node, "vertical") ); //$NON-NLS-1$
			if ( dm.getStyle() == null )
				dm.setStyle( XMLHelper.getAttributeNode(node, "display") ); //$NON-NLS-1$
			// A query child with a non-empty id takes queries from QueryCache, where newItem
			// stores sharedQuery items; otherwise queries are read inline from the node.
			String queryId = XMLHelper.getAttributeNode(XMLHelper.getChildNode(node, "query"), "id"); //$NON-NLS-1$ //$NON-NLS-2$
			if ( queryId == null || queryId.equals("")) //$NON-NLS-1$
				dm.setQueries( Query.getQueries( node ) );
			else {
				dm.setQueries( QueryCache.getQueries(queryId) );
			}

			// A bottomquery child becomes a child model with its own title and the same
			// inline-or-id rule for queries; it is added before any subquery child.
			if (XMLHelper.getChildNode(node, "bottomquery") != null) { //$NON-NLS-1$
				DisplayModel child = new DisplayModel();
				child.setName(XMLHelper.getNodeValue(XMLHelper.getChildNode(node,"bottomquery"),"title") ); //$NON-NLS-1$ //$NON-NLS-2$
				queryId = XMLHelper.getAttributeNode(XMLHelper.getChildNode(XMLHelper.getChildNode(node,"bottomquery"),"query"), "id");                         //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if ( queryId == null || queryId.equals("")) //$NON-NLS-1$
					child.setQueries( Query.getQueries( XMLHelper.getChildNode(node, "bottomquery") ) ); //$NON-NLS-1$
				else
					child.setQueries( QueryCache.getQueries(queryId) );
				dm.addChild(child);
			}
			// A subquery child gets only inline queries and takes its style from its type
			// attribute; it never uses QueryCache.
			if (XMLHelper.getChildNode(node, "subquery") != null) { //$NON-NLS-1$
				DisplayModel child = new DisplayModel();
				child.setQueries( Query.getQueries( XMLHelper.getChildNode(node, "subquery") ) ); //$NON-NLS-1$
				child.setStyle( XMLHelper.getAttributeNode(XMLHelper.getChildNode(node,"subquery"), "type") ); //$NON-NLS-1$ //$NON-NLS-2$
				dm.addChild(child);
			}
			


			return dm;
		}
		return new DisplayModel();
	}
	
	@Override
	public void newItem(MetaXMLReference ref, XLIFFHelper helper) {
		
		// from the context and the @type work out what is being requested
		Node node = ref.getNode();
		String style = XMLHelper.getAttributeNode(node, "type"); //$NON-NLS-1$
		// if this is a sharedquery request, node type, connType, object type and report are not relevant
		String tempConnType = XMLHelper.getAttributeNode(node, "connType") == null ? "Oracle": XMLHelper.getAttributeNode(node, "connType"); //$NON-NLS-1$ //$NON-NLS-2$
		String tempObjectType = XMLHelper.getAttributeNode(node, "objectType"); //$NON-NLS-1$
		String connTypes[] = null;
		String registeredObjectTypes[] = null;
		// Commas split without trimming: "A,B" gives two connection types, and "A, B" keeps the
		// leading space in the second.
		if (tempConnType != null && tempConnType.indexOf(",") != -1) { //$NON-NLS-1$
			connTypes = tempConnType.split(","); //$NON-NLS-1$
		} else if (tempConnType != null) {
			connTypes = new String[] { tempConnType };
		}
		// An explicit objectType attribute wins over the node attribute. A node value missing from
		// s_nodeTypeMap only logs a warning and leaves registeredObjectTypes null, so nothing is
		// registered.
		if (tempObjectType == null) {
			String objecttype = XMLHelper.getAttributeNode(node, "node"); //$NON-NLS-1$
			if (objecttype != null) {
				registeredObjectTypes = s_nodeTypeMap.get(objecttype);
				 if (registeredObjectTypes == null) {
					 LOGGER.warning(ControlsArb.format("AbstractDisplayModel_BogusNodeType",objecttype)); //$NON-NLS-1$
					}
			}
		} else if (tempObjectType.indexOf(",") != -1) { //$NON-NLS-1$
			registeredObjectTypes = tempObjectType.split(","); //$NON-NLS-1$
		} else {
			registeredObjectTypes = new String[] { tempObjectType };
		}

		DisplayModel dm = null;
		// An element named display is built with the XLIFF helper for translated text; any other
		// non-editor, non-shared element is built without a helper.
		if (node.getNodeName().equals("display")) { //$NON-NLS-1$
			if( helper != null )
				dm = DisplayModel.getDisplayModel(ref, helper); // pass helper for i18n
			else
				dm = DisplayModel.getDisplayModel(ref, null);
		} else if (style != null && style.equals("editor")) { //$NON-NLS-1$
			dm = createDisplayModelFromEditor( node, style );
		} else if (style != null && style.equals("sharedQuery")) { //$NON-NLS-1$
			QueryCache.putQuery(XMLHelper.getAttributeNode(node, "id"), Query.getQueries(node)); //$NON-NLS-1$
		} else { 
			dm = DisplayModel.getDisplayModel(ref, null);
		}
		// Returns before dm is dereferenced, because the sharedQuery branch leaves it null.
		if (style != null && style.equals("sharedQuery")) return; //$NON-NLS-1$
		// An editorClass extension attribute names the editor, resolved with the reference's class
		// loader; without it mClass stays null.
		String className = dm.getExtAttributes() == null ? null : dm.getExtAttributes().get(EDITOR_CLASS);
		MetaClass<? extends Editor> mClass = null;
	
		if (className != null) {
			mClass = new MetaClass<Editor>(ref.getReferenceClassLoader(), className);
		}
	
		// find the nodes this can apply to
		// there are a few styles
		// a named node
		// a named object type
		if( registeredObjectTypes != null ){
			// Example: node="PlSqlBaseNode" with no connType gives seven calls, each with Oracle;
			// objectType="TABLE,VIEW" with connType="A,B" gives four.
			for (String objtype : registeredObjectTypes) {
				for (String cTypes : connTypes) {
					registerEditor(cTypes, objtype, dm, mClass);
				}
			}
		}

	}

	/**
	 * Records the model for one connection type and object type; mClass may be null.
	 */
	protected abstract void registerEditor(String contype, String objtype, DisplayModel dm, MetaClass<? extends Editor> mClass);

}
