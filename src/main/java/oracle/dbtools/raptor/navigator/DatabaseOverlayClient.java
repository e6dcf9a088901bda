/*
 * Supplies icon overlays for database navigator nodes through a single lazily created tracker.
 * getTracker and updateOverlay create the tracker on first use, and updateOverlay then revalidates
 * one element and repaints. The nested tracker claims connections, database nodes, object folders
 * and other-schemas folders. For each batch it returns one overlay per element, chosen from
 * invalid, public-synonym, PL/SQL debug, connected, sharded-user and filter states.
 */
package oracle.dbtools.raptor.navigator;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.db.model.DBContainerInstance;
import oracle.dbtools.raptor.navigator.db.model.DBFolderInstance;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.ide.explorer.IconOverlay;
import oracle.ide.explorer.IconOverlayCache;
import oracle.ide.explorer.IconOverlayTracker;
import oracle.ide.model.Element;
import oracle.javatools.db.DBException;
import oracle.javatools.icons.OracleIcons;

public final class DatabaseOverlayClient {
    /**
     * Passed to the tracker's constructor as the batch size for overlay requests.
     */
    private static final int OVERLAY_BATCH_SIZE = 10;

    public static final String INFO_TYPE_ID = "jdbcNodeInfoType";

    /**
     * Initializes first, so the tracker returned is not null once initialization completes.
     */
    public static final IconOverlayTracker getTracker() {
        initializeOverlays();
        return s_tracker;
    }

    private DatabaseOverlayClient() {
    }

    /**
     * Lazily creates the overlay tracker.
     */
    static synchronized void initializeOverlays() {
        // The null check runs inside the synchronized method, so concurrent first calls create
        // only one tracker.
        if (s_tracker == null) {
            s_tracker = new NodeOverlayTracker();
        }
    }

    /**
     * Validation of the element comes before the repaint, so the repaint reflects the element's
     * current overlay.
     */
    public static final void updateOverlay(final Element element) {
        final IconOverlayTracker tracker = getTracker();

        if (tracker != null) {
            tracker.validateOverlay(element);
            tracker.repaintOverlays();
        }
    }

    private static final class NodeOverlayTracker
        extends IconOverlayTracker {

        private static final IconOverlay INVALID_OVERLAY_INFORMATION =
            new IconOverlay(RaptorImagesArb.getIcon("INVALID"), null, null);

        private static final IconOverlay CONNECTED_OVERLAY_INFORMATION =
            new IconOverlay(RaptorImagesArb.getIcon("PLUG_OVERLAY"), null, null);
        
        private static final IconOverlay SHARDED_USER_OVERLAY_INFORMATION =
                new IconOverlay(RaptorImagesArb.getIcon("SHARDED_CONNECTION_OVERLAY"), null, null);

        private static final IconOverlay FILTER_OVERLAY_INFORMATION =
            new IconOverlay(OracleIcons.getIcon("overlay/filter.png"), null, null);
        
        private static final IconOverlay PUB_SYN_OVERLAY_INFORMATION =
                new IconOverlay(OracleIcons.getIcon("publicsynonym.png"), null, null);
        
        /**
         * Reuses the outer shared debug icon, the same object getDebugOverlay returns, which the
         * identity check in getOverlays relies on.
         */
        private static final IconOverlay PLSQL_DEBUG_INFORMATION =
            new IconOverlay(debugOverlayIcon, null, null);

        private NodeOverlayTracker() {
            super(INFO_TYPE_ID, IconOverlayCache.getInstance(),
                  DatabaseOverlayClient.OVERLAY_BATCH_SIZE);
        }

        // implement isControlled()
        @Override
        protected boolean isControlled(Element element) {
            // Only these four element types are handed to getOverlays; every other element gets no
            // overlay from this tracker.
            boolean result = false;

            if (element instanceof DatabaseConnection ||
                element instanceof DatabaseNode ||
                element instanceof ObjectFolder ||
                element instanceof OtherSchemasFolder) {
                result = true;
            }

            return result;
        }

        // implement getOverlays()
        @Override
        protected IconOverlay[] getOverlays(Element[] elements) {
            // Collects exactly one entry per input element in input order, with null where no
            // overlay applies, so the returned array lines up with the elements by index.
            Collection c = new ArrayList(elements.length);
            Element element;
            IconOverlay overlayInfo;
           // Looked up again for each PL/SQL node, since nodes in one batch may come from
           // different connections.
           Connection connection = null;
            for (int i = 0; i < elements.length; i++) {
                overlayInfo = null;
                element = elements[i];

                if (element instanceof DatabaseNode) {
                    DatabaseNode node = (DatabaseNode)element;
                    // The property is compared case-insensitively, so "TRUE" also marks the node
                    // invalid. This overlay wins over the public-synonym and debug overlays.
                    if ("true".equalsIgnoreCase((String)node.getProperty("INVALID")))
                        overlayInfo = INVALID_OVERLAY_INFORMATION;
                    else {
                        // A synonym whose SCHEMA is PUBLIC gets its own overlay, but only when the
                        // node is not invalid.
                        if ("SYNONYM".equals(node.getProperty("TYPE")) &&
                            "PUBLIC".equals(node.getProperty("SCHEMA")))
                        	overlayInfo = PUB_SYN_OVERLAY_INFORMATION;
                    }
                    
                    if (node instanceof PlSqlNode) {
                        connection = null;
        				try {
							connection = oracle.dbtools.raptor.utils.Connections.getInstance().getConnection(((PlSqlNode)node).getConnectionName());
						} catch (DBException e) { //NOPMD
							Logger.getLogger(this.getClass().getName()).log(Level.WARNING,  e.getStackTrace()[0].toString(), e);
						}
                    }
                    // The debug overlay applies only if no other overlay was chosen and a
                    // connection is known. The check compares the returned icon by identity with
                    // the shared debug icon.
                    if (overlayInfo == null && connection!=null && debugOverlayIcon == getDebugOverlay(node, connection)) //NOPMD
                    	overlayInfo = PLSQL_DEBUG_INFORMATION;
                } else if (element instanceof DatabaseConnection) {
                	DatabaseConnection dbconn = (DatabaseConnection)element;
                	
                	// An open connection shows the plug overlay. For Oracle connections with the
                	// sharded_user feature enabled, that overlay is replaced by the sharded one.
                	if (dbconn.isConnectionOpen()){
                		overlayInfo = CONNECTED_OVERLAY_INFORMATION;
                		
                    	try {
    						Connection conn = dbconn.getConnection();
    						if (Connections.getInstance().isOracle(conn)) { 
                    			if (DatabaseFeatureRegistry.isFeatureEnabled(DefaultConnectionIdentifier.createIdentifier(conn),"sharded_user"))
                    				overlayInfo = SHARDED_USER_OVERLAY_INFORMATION;
                    		}
    					} catch (IOException e) {
    						// An IOException from the feature check is printed, and the plug
    						// overlay chosen above stays in place.
    						e.printStackTrace();
    					}
                	}
                } else if (element instanceof ObjectFolder) {
                	// Folders get the filter overlay only when their instance exists and reports a
                	// filter; otherwise the entry stays null.
                	DBFolderInstance dbFolderInstance = ((ObjectFolder) element).getFolderInstance();
                    if (dbFolderInstance != null && dbFolderInstance.isFiltered()) {
                        overlayInfo = FILTER_OVERLAY_INFORMATION;
                    }
                } else if (element instanceof OtherSchemasFolder) {
                	DBContainerInstance containerInstance = ((OtherSchemasFolder)element).getDBSchemasInstance();
                    if (containerInstance != null && containerInstance.isFiltered()) {
                        overlayInfo = FILTER_OVERLAY_INFORMATION;
                    }
                }

                c.add(overlayInfo);
            }

            // The empty array argument only sets the element type, so toArray allocates a result
            // of the collection's size.
            return (IconOverlay[])c.toArray(new IconOverlay[] {
                });
        }
    }

    /**
     * The major version defaults to 12 when no connection is given or metadata fails. Up to
     * version 11 the PLSQL_DEBUG flag decides. Later versions check PLSQL_OPTIMIZE_LEVEL as a
     * BigDecimal, an Integer or a String, and a level of 1 or less returns the debug icon. For
     * example, "1" gives the icon and 2 gives null.
     */
    private static Icon getDebugOverlay(DatabaseNode node, Connection connection) {
    	if (node instanceof PlSqlNode) {
    		int major_version = 12;
    		try{
    			PlSqlNode pn = (PlSqlNode)node;
    			if (connection!=null) {
    				major_version = connection.getMetaData().getDatabaseMajorVersion();
    			}
    		}catch(SQLException e){
    			e.printStackTrace();
    		}
            if(major_version<=11){
            	if (Boolean.parseBoolean((String)node.getProperty("PLSQL_DEBUG")))
                    return debugOverlayIcon;
            }else{
            	Object optLevel = node.getProperty("PLSQL_OPTIMIZE_LEVEL");
            	if (optLevel instanceof BigDecimal && ((BigDecimal)optLevel).intValue() <= 1) return debugOverlayIcon;
            	if (optLevel instanceof Integer && ((Integer)optLevel).intValue() <= 1) return debugOverlayIcon;
            	if (optLevel instanceof String && (Integer.parseInt((String)optLevel))<= 1) return debugOverlayIcon;
            }
    	}
    	return null;
	}
    
    /**
     * Unlike the private overload, this checks only the PLSQL_DEBUG flag, with no version or
     * optimize-level test.
     */
    public static Icon getDebugOverlay(DatabaseNode node) {
        if (node instanceof PlSqlNode && Boolean.parseBoolean((String)node.getProperty("PLSQL_DEBUG")))
            return debugOverlayIcon;
        return null;
	}
    
    /**
     * One shared instance, so identity comparison against it is meaningful.
     */
    private static final Icon debugOverlayIcon = RaptorImagesArb.getIcon("BUG_OVERLAY");

    /**
     * Written only inside the synchronized initializeOverlays.
     */
    private static IconOverlayTracker s_tracker;
}
