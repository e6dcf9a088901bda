/*
 * Renders connection names in a list or combo box, showing each name's display form while using
 * the raw name to pick an icon and a foreground color. Oracle connections get a plain or plugged
 * database icon depending on whether the connection reports as open; other connections get an icon
 * loaded for that connection. A null value renders as empty text.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.UIManager;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.utils.Connections;

public class DBConnectionNameCellRenderer extends DefaultListCellRenderer {
	
	private final static Icon DB_NOT_CONNECTED = RaptorImagesArb.getIcon("DB");
	private final static Icon DB_CONNECTED = RaptorImagesArb.getIcon("DB_W_PLUG");

	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		// The raw name is kept because the icon, open-state and color lookups below need it, while
		// the label shows the display name.
		Object unmodifiedValue = value;
		if (value instanceof String) {
			value = Connections.getDisplayName((String)value);
		} else if (value == null) {
			value = "";
			unmodifiedValue = "";
		}
		Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (c instanceof JLabel) {
			((JLabel)c).setToolTipText(Messages.getString("DBConnectionNameCellRenderer.2"));
			String connectionName = (String)unmodifiedValue;
			Connections connections = Connections.getInstance();
			if (connections.isOracle((String)unmodifiedValue)) {
				// A connection that reports as open shows the plugged icon; otherwise the plain
				// database icon is used.
				if (connections.isConnectionOpenFast(connectionName)) {
					((JLabel)c).setIcon(DB_CONNECTED);
				} else {
					((JLabel)c).setIcon(DB_NOT_CONNECTED);
				}
			} else {
	            Icon icon = DatabaseConnection.loadIcon(connectionName);
				((JLabel)c).setIcon(icon);
			}
			// Without a connection color, the look-and-feel combo box foreground is used, so a
			// color left by an earlier cell is reset.
			Color color = connections.getConnectionColor(connectionName);
			if (color != null) {
				c.setForeground(color);
			} else {
				c.setForeground(UIManager.getColor("ComboBox.foreground"));
			}
			
			((JLabel)c).setSize(((JLabel)c).getPreferredSize());
		}
		return this; // this renderer is reused as a rubber stamp
	}

}
