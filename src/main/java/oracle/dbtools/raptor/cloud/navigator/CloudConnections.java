/*
 * Acts as the navigator root for the sqldev.cloud database type, with its label and icon taken
 * from resource bundles. It maps a connection name to its CloudConnection node through a URL built
 * with that same type string.
 */
package oracle.dbtools.raptor.cloud.navigator;

import java.net.URL;

import javax.swing.Icon;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;

/**
 * Cloud connections container node
 */
@SuppressWarnings("serial")
public class CloudConnections extends DatabaseTypeRoot {
	/**
	 * When create is true, the node is found or made for the URL built from the name. When it is
	 * false, the node is only looked up.
	 */
	public static CloudConnection getConnectionNode(String connectionName, boolean create) {
		URL url = null;
		url = DBURLFormatHelper.getURL("sqldev.cloud", connectionName);
		return create ? CloudConnection.findOrCreateConnectionNode(url) : CloudConnection.findConnectionNode(url);
	}

	@Override
	public String getKey() {
		return getShortLabel();
	}

	@Override
	public int getWeight() {
		return 1;
	}

	@Override
	public String getShortLabel() {
		return CloudBrowserResources.getString("CLOUD_CONNECTIONS_NODE");
	}

	@Override
	public Icon getIcon() {
		return CloudBrowserResources.getIcon("CLOUD_ICON");
	}

	@Override
	public String getDatabaseType() {
		return "sqldev.cloud";
	}
}
