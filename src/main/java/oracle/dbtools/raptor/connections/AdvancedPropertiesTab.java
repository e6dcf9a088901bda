package oracle.dbtools.raptor.connections;

import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JComponent;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.TraversalException;

/**
 * Panel to handle advanced properties
 *
 */
abstract class AdvancedPropertiesTab {

	String EMPTY_STRING = "";
	
	AdvancedPropertiesTab() {
	}
	
	/**
	 * Used to populate the panel with relevant keys provided
	 * @param props properties to show
	 */
	abstract void populate(Properties props);
	
	/**
	 * Validates any properties required by an actual keys
	 * 
	 * @throws TraversalException a UI error message should be provided
	 * 
	 */
	abstract void validateProperties() throws TraversalException;
	
	/**
	 * Return any properties that this UI understands and can populate
	 * 
	 * @return Properties that populate can reproduce and has found in the input.
	 */
	abstract Properties getProperties();
	
	/**
	 * Parses the input properties returning only those that are supported
	 *    
	 * @param input all properties supported by connection
	 * 
	 * @return advanced properties that this tab supports
	 */
	final Properties parseProperties(final Properties input) {
		final Properties ret;
		
		ret = new Properties();
		// propertyNames also lists keys from the defaults of input, and getProperty resolves them,
		// so defaulted values are copied too.
		for (final Enumeration<?> props = input.propertyNames(); props.hasMoreElements();) {
			final String key;
			
			key = (String)props.nextElement();
			if (isSupportedKey(key)) {
				final String value;
				
				value = input.getProperty(key);
				// getProperty gives null for entries whose value is not a String. Such entries are
				// skipped.
				if (value != null) {
					ret.setProperty(key, value);
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns whether key is supported 
	 * @param key property name
	 * @return true if supported false otherwise
	 */
	protected boolean isSupportedKey(String key) {
		for (String managed : getManagedKeys()) {
			if (managed.equals(key)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The keys a tab with a fixed set of properties reads and writes; isSupportedKey accepts
	 * exactly these unless a tab decides otherwise.
	 *
	 * @return the property names, none by default
	 */
	protected String[] getManagedKeys() {
		return new String[0];
	}
	
	private JComponent mUI;
	
	final JComponent getUI() {
		// Built on first request, then the same component is reused each time the dialog is shown.
		if (mUI == null) {
			mUI = LayoutControl.GBC.createTabPanel(createPanel());
		}
		
		return mUI;
	}
	
	abstract String getSetName();
		
	/*
	 * Component to be displayed by default
	 */
	abstract JComponent getInitialFocusComponent();
	
	protected abstract JComponent createPanel();
}
