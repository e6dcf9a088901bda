/*
 * Plugs cloud connections into the database navigator through one root container that mirrors the
 * connections known to CConnections. The root is built on the first getRoot call, which runs
 * Holder's static initializer. That initializer loads the existing connection names, then
 * registers a listener that keeps the root in step with additions and removals and forwards open
 * and close events to the matching nodes. registerViewers turns a cloud object's viewer map into
 * editor tabs.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.CConnectionEvent;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.CConnectionsListener;
import oracle.dbtools.raptor.navigator.db.BaseConnectionNode;
import oracle.dbtools.raptor.navigator.db.DBNavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeSupport;
import oracle.dbtools.raptor.navigator.impl.ViewableElement;
import oracle.dbtools.raptor.oviewer.cloud.CloudEditorUtils;
import oracle.dbtools.util.Logger;
import oracle.ide.controller.Controller;
import oracle.ide.model.UpdateMessage;

public class CloudDatabaseSupport extends DatabaseTypeSupport {
	
	
	/**
	 * The JVM runs this initializer once, on first access to INSTANCE, so the root and its
	 * listener are created lazily and only once.
	 */
	private static class Holder {
		
		static final CloudConnections INSTANCE;
		
		static {
			INSTANCE = new CloudConnections();
			CConnections instance = CConnections.getInstance();
			String[] ns = instance.listConnections();
			for (String n : ns) {
				// The initial load and connectionAdded pass true to the lookup, while removal,
				// open and close pass false; a name that yields no node is skipped.
				CloudConnection cc = CloudConnections.getConnectionNode(n, true);
				if (cc == null)
					continue;
				INSTANCE.add(cc);
			}
			instance.addListener(new CConnectionsListener() {

				public void connectionAdded(CConnectionEvent event) {
					CloudConnection cc = CloudConnections.getConnectionNode(event.getConnectionName(), true);
					if (cc == null)
						return;
					INSTANCE.add(cc);
					UpdateMessage.fireChildAdded(INSTANCE, cc);
				}

				public void connectionRemoved(CConnectionEvent event) {
					CloudConnection cc = CloudConnections.getConnectionNode(event.getConnectionName(), false);
					if (cc == null)
						return;
					INSTANCE.remove(cc);
					UpdateMessage.fireChildRemoved(INSTANCE, cc);
				}

				public void connectionModified(CConnectionEvent event) {
										
				}

				public void connectionOpened(CConnectionEvent event) {
					CloudConnection cc = CloudConnections.getConnectionNode(event.getConnectionName(), false);
					if (cc == null)
						return;
					// The opened message is fired only when openConnection returns true, so a
					// failed open leaves the views unchanged.
					if (cc.openConnection()) {
						UpdateMessage.fireObjectOpened(cc);
					}
				}

				public void connectionClosed(CConnectionEvent event) {
					CloudConnection cc = CloudConnections.getConnectionNode(event.getConnectionName(), false);
					if (cc == null)
						return;
					// Closing is skipped for a node that is not open, so a repeated close event
					// fires no second closed message.
					if (cc.isConnectionOpen()) {
						cc.closeConnection(false);
						UpdateMessage.fireObjectClosed(cc);
					}		
				}
			});
		}
	}
	
	
    public Controller createController(DBNavigatorWindow window) {
        return CloudController.getInstance();
    }

    public DatabaseTypeRoot getRoot() {
         return Holder.INSTANCE; 
    }

    public void registerViewers(ViewableElement element) {
    	if (element instanceof CloudObject) {
    		CloudObject co = (CloudObject)element;
    		LinkedHashMap<String, CloudViewerDetail> viewers = co.getViewers();
    		CloudEditorUtils ceu = CloudEditorUtils.getInstance();
    		String objectType = co.getObjectType();
    		// Tabs get descending priorities in the map's insertion order: the first viewer gets
    		// 10000, the second 9999, and so on.
    		float priority = 10000;
    		for (Map.Entry<String, CloudViewerDetail> entry : viewers.entrySet()) {
    			try {
    				CloudViewerDetail cvd = entry.getValue();
    				ceu.addTab(entry.getKey(), objectType, null, priority, cvd.getUriString(), cvd.getStyle());
    				priority -= 1;
    			} catch (Exception e) {
    				Logger.severe(CloudDatabaseSupport.class, e);
    			}
    		}
    	}
    }

    @Override
    protected String getID() {
        return "sqldev.cloud";
    }

    @Override
    protected int getNewCommandID() {
        return CloudController.NEW_CLOUD_CONN_CMD_ID;
    }


    @Override
    protected int getWeight() {
        return 1000;
    }
    
    
    @Override
    protected <T> BaseConnectionNode<T> getConnectionNode(String connectionName, boolean create) {
    	return null;
    }


	@Override
	protected String getNewLabelForSubmenu() {
		final String key = "NEW_CONN_SUBMENU_TITLE";
		return CloudBrowserResources.getString(key);
	}

    
}
