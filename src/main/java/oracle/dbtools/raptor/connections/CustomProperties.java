/*
 * A tab that claims no property keys: it reads nothing from the given properties, returns an empty
 * set and shows an empty JPanel titled "Custom".
 */
package oracle.dbtools.raptor.connections;

import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.ide.panels.TraversalException;

public class CustomProperties extends AdvancedPropertiesTab {

	static CustomProperties createCustomPanel() {
		CustomProperties ret;
		
		ret = new CustomProperties();
		ret.initialize();
		
		return ret;
	}
	
	private void initialize() {
	}

	@Override
	void populate(Properties props) {
	}

	@Override
	void validateProperties() throws TraversalException {
		
	}

	@Override
	Properties getProperties() {
		return new Properties();
	}

	/**
	 * Because every key is rejected, the inherited parseProperties always returns an empty
	 * Properties for this tab.
	 */
	@Override
	protected boolean isSupportedKey(String key) {
		
		return false;
	}

	@Override
	String getSetName() {
		return "Custom";
	}

	@Override
	JComponent getInitialFocusComponent() {
		return null;
	}

	@Override
	protected JComponent createPanel() {
		return new JPanel();
	}

}
