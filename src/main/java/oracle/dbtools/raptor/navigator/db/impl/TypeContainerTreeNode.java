/*
 * Base navigator node that orders its children and builds the per-type folder elements under a
 * database object owner. The constructor installs a comparator with three rules. The other-schemas
 * folder goes last. Folders and categories are ordered by descriptor weight. Anything left is
 * ordered by the elements' string form. loadTypeFolders turns each folder instance of the owner
 * into a URL-addressed element. When the navigator filter is on for an Oracle or TimesTen
 * connection under the sqldev.nav protocol, it keeps only type names enabled in the filter
 * preferences, which a recursive walk flattens from nested boolean maps into one set.
 */
package oracle.dbtools.raptor.navigator.db.impl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import oracle.dbtools.raptor.config.NavigatorFilterConfig;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.db.model.DBTypeOwnerInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseFolder;
import oracle.dbtools.raptor.navigator.db.model.ObjectCategory;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.DatabaseNavigatorElementFactory;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.ide.model.Element;

public abstract class TypeContainerTreeNode extends AsynchronousNavigatorTreeNode {

    /**
     * Orders child nodes in three steps: the other-schemas folder sorts last, then descriptor
     * weight decides, then the elements' string form.
     */
    private static class TreeNodeComparator implements Comparator<NavigatorTreeNode> {
        public int compare(NavigatorTreeNode o1, NavigatorTreeNode o2) {
            if (o1 == o2) {
                return 0;
            }
            Element e1 = o1.getElement();
            Element e2 = o2.getElement();
           
            
            // Checked before weights, so an OtherSchemasFolder on either side sorts after the
            // other node whatever its weight.
            if (e1 instanceof OtherSchemasFolder) {
                return 1;
            }

            if (e2 instanceof OtherSchemasFolder) {
                return -1;
            }

            double w1 = getWeight(e1);
            double w2 = getWeight(e2);

            // Weights decide only when both elements have one; e.g. 1.0 against 2.5 gives a
            // difference of -1.5 and returns -1.
            if (w1 != Double.NEGATIVE_INFINITY && w2 != Double.NEGATIVE_INFINITY) {
                if ((w1 - w2) < 0) {
                    return -1;
                } else if ((w1 - w2) > 0) {
                    return 1;
                }
            }

            // Equal weights, such as the 0.0 every JDBCDBFolder reports, and elements without a
            // weight fall through to this string comparison.
            return e1.toString().compareTo(e2.toString());
        }

        /**
         * Negative infinity marks "no weight" for anything other than an ObjectFolder or
         * CategoryFolder; the casts assume those carry a DatabaseFolder or ObjectCategory
         * descriptor respectively.
         */
        private double getWeight(Element e) {
            double w = Double.NEGATIVE_INFINITY;
            if( e instanceof ObjectFolder) {
                DBFolderInstance fi = ((ObjectFolder)e).getFolderInstance();
                w = ((DatabaseFolder)fi.getDescriptor()).getWeight();
            } else if( e instanceof CategoryFolder) {
                CategoryFolder cf = (CategoryFolder)e;
                ObjectCategory oc = (ObjectCategory)cf.getCategoryInstance().getDescriptor();
                w = oc.getWeight();
            }
            return w;
        }
    }

    protected TypeContainerTreeNode() {
        super();
        // Installed here so every subclass gets the same child ordering without setting its own.
        setComparator(new TreeNodeComparator());
    }

    /**
     * Returns an empty list when the node has no URL protocol; otherwise one element per owner
     * folder, in listing order, each addressed by a URL built from protocol, connection, schema,
     * object type and the folder's type name.
     */
    protected final List<Element> loadTypeFolders(DBTypeOwnerInstance dbType, String connectionName, String schema, String objectType) {
        List<Element> nodes = new ArrayList<Element>();
        String protocol = getURLProtocol();
        if (protocol != null) {
        	String type = dbType.getObjectFactory().getConnectionType();
        	// Filtering needs the feature switch, the sqldev.nav protocol and an Oracle or
        	// TimesTen connection together; in every other case all folders are kept.
        	boolean useFilter = (isNavigationFilterEnabled() && protocol.equals("sqldev.nav") && (type.equals("Oracle") || type.equals("TimesTen")));
        	// For connection types other than Oracle and TimesTen this is null, which is harmless
        	// because useFilter is then false.
        	Set<String> filterSet = getNodesFromPreference(type);
            for (DBFolderInstance typeFolder : dbType.listTypeFolders()) {
            	String typeName = typeFolder.getType();
                Element folderNode = createTypeFolder(typeFolder, DBURLFormatHelper.getURL(protocol, connectionName, schema, objectType, typeName));
                // A folder survives filtering only if its exact type name is in the enabled set,
                // e.g. TABLE is kept only when the preferences enable it.
                if(useFilter == true) {
                	if(filterSet.contains(typeName)) {
                		nodes.add(folderNode);
                	}
                } else {
            	nodes.add(folderNode);
                }
            }
        }
        return nodes;
    }
    
    private Element createTypeFolder(DBFolderInstance folderInst, URL folderUrl){
    	return (Element)DatabaseNavigatorElementFactory.getTypeFolder(folderUrl, folderInst);
    }

    /**
     * Takes the Oracle or TimesTen element map from the shared filter config and flattens it; any
     * other connection type yields null rather than an empty set.
     */
    protected Set<String> getNodesFromPreference(String conType) {
    	NavigatorFilterConfig nfc = NavigatorFilterConfig.getInstance();
    	Map<String, Object> df = null;
    	Set<String> elements = null;
    	if(conType.equals("Oracle")) {
    		df = nfc.getAllOracleElements();
    	}
    	
    	if(conType.equals("TimesTen")) {
    		df = nfc.getAllTimesTenElements();
    	}

    	if (df != null) {
    		elements = processTypeMap(df); 
    	}
    		
    	return elements;
    }
    
    /**
     * A key with Boolean true is enabled; a key holding a sub-map is added with its enabled
     * descendants only when at least one descendant is enabled. E.g. {TABLE=true, VIEW=false,
     * Other={DIRECTORY=true}} gives {TABLE, Other, DIRECTORY}, while Other={DIRECTORY=false} drops
     * Other. Other value types are ignored.
     */
    private Set<String> processTypeMap(Map<String, Object> typeMap) {
    	Set<String> nodes = new HashSet<String>();
    	for (Map.Entry<String, Object> entrySet : typeMap.entrySet()) {
    		String key = entrySet.getKey();
    		Object value = entrySet.getValue();
    		if (value instanceof Boolean) {
        		// store the value
    			if ((Boolean )value == true) {
    				nodes.add(key);
    			}
    		} else if (value instanceof Map) {
            	Set<String> list = processTypeMap((Map<String, Object>) value);
            	if (list.size() > 0) {
            		nodes.add(key);
            		nodes.addAll(list);
            	}
            }
    	}
    	return nodes;
    }
    
    /**
     * Read from the shared configuration on every call, so toggling the switch takes effect on the
     * next folder load.
     */
    protected boolean isNavigationFilterEnabled() {
        NavigatorFilterConfig nfc = NavigatorFilterConfig.getInstance();
        return nfc.isFeatureEnabled();
    }
    @SuppressWarnings("unused")
	private void printTreeMap(TreeMap<String, Object> prefs, String level) {
    	System.out.println("----- printTreeMap ------------");
    	System.out.println("----- " + level);
    	System.out.println("----- printTreeMap ------------");
    	if (prefs != null) {
    		Set<String> keys = prefs.keySet();
    		for (String key : keys) {
    			Object o = prefs.get(key);
    			if (o != null) {
    				if (o instanceof Boolean) {
    					System.out.println("---- ----[" + key + "," + o + "]");
    				}
    				if (o instanceof TreeMap) {
    					printTreeMap((TreeMap<String, Object>) o, key);
    				}
    			}
    		}
    	}
    	System.out.println("------ printTreeMap ------------");
    }
}
