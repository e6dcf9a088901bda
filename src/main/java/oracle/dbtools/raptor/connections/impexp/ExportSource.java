/*
 * Presents one connection store as an export source: its name, a display label, an icon, its
 * connection names and each connection's properties. The label and the folders properties updater
 * are fixed from the store name at construction, and every properties read passes through that
 * updater.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.util.Collection;
import java.util.Collections;
import java.util.Properties;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.folders.FoldersConnectionPropertiesUpdater;
import oracle.dbtools.util.Logger;
import oracle.ideri.util.Product;
import oracle.jdeveloper.db.ConnectionException;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdeveloper.db.DatabaseConnections;

class ExportSource implements Source {
	private final DatabaseConnections m_store;
	private Icon m_icon;
	private String m_label;
	private final FoldersConnectionPropertiesUpdater propsUpdater;

	ExportSource(final DatabaseConnections store) {
		m_store = store;
		final String storeName = store.getStoreName();
		// The IdeConnections store in the standalone product gets the navigator's own label; every
		// other store uses the registry's short label.
		m_label = ("IdeConnections".equals(storeName)) && Product.isRaptor() ? DatabaseNavigatorResources
				.getString("STANDALONE_NAVIGATOR_LABEL")
				: DatabaseConnectionStores.getInstance().getShortLabel(
						storeName);
		propsUpdater = new FoldersConnectionPropertiesUpdater();
		propsUpdater.setConnectionStore(storeName);
	}

	public String getName() {
		return m_store.getStoreName();
	}

	public Icon getIcon() {
		// The icon is looked up on first use and cached; a null result is looked up again on the
		// next call.
		if (m_icon == null) {
			m_icon = DatabaseConnectionStores.getInstance().getIcon(
					m_store.getStoreName());
		}
		return m_icon;
	}

	public String getLabel() {
		return m_label;
	}

	public Collection<String> listAllConnections() {
		// Callers get a read-only view of the store's connection list.
		return Collections.unmodifiableCollection(m_store.listConnections());
	}

	public Properties getConnectionProperties(final String connectionName) {
		try {
			Properties pros = m_store.getProperties(connectionName);
			propsUpdater.processForExport(connectionName, pros);
			return pros;
		} catch (ConnectionException e) {
			// Failures are logged and answered with empty Properties, so callers cannot tell a
			// failed read from a connection with no properties.
			Logger.severe(ImpExpEngine.class, e);
			return new Properties();
		}
	}
}
