/*
 * Connection-type panel with no input fields. generateProperties writes the fixed
 * OracleConnectionPanel.OCI_URL as customUrl together with the BEQUEATH type name, and the
 * remaining methods either do nothing or return this panel.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JPanel;

public class BequeathConnectionPanel extends JPanel implements OracleConnectionTypePanel{
	private static final long serialVersionUID = -4945740681022978829L;

	public void clear() {

	}

	public void generateProperties( Properties p ) {
		p.setProperty("customUrl",OracleConnectionPanel.OCI_URL);
		p.setProperty("OracleConnectionType",OracleConnectionType.BEQUEATH.name());
	}

	public void setDefaultPrompts() {

	}

	public Component getPanel() {
		return this;
	}

	public OracleConnectionType getConnectionType() {
		return OracleConnectionType.BEQUEATH;
	}

	public void setOwner(OracleConnectionPanel panel) {

	}

	public void updatePrompts( Properties p ) {

	}

}
