package oracle.dbtools.raptor.connections;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.help.HelpUtils;
import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.controls.tabbedpane.CustomTabbedPaneUI;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.panels.TraversalException;

/**
 * Manages advanced connection properties
 */
final class AdvancedOracleConnectionProperties {

	/**
	 * Returned as-is by getAdvancedProperties. Its contents are always replaced as a whole, under
	 * a lock on this object.
	 */
	private final Properties mAdvProperties = new Properties();
	/**
	 * Array order is the tab order in the pane, and mCurrPanel indexes into it.
	 */
	private final AdvancedPropertiesTab[] mSubPanels =
		{new ProxyTab(ProxyConnectionPanel.createProxyPanel())};
	/**
	 * Index of the selected tab, or -1 until createUI has run.
	 */
	private int mCurrPanel = -1;
	
	AdvancedOracleConnectionProperties() {
	}
	
	/**
	 * Returns any advanced properties 
	 * 
	 * @return Properties object holding the advanced properties, never null
	 */
	Properties getAdvancedProperties() {
		return mAdvProperties;
	}
	
	
	/**
	 * Set advanced properties that may be relevant to advanced properties
	 * 
	 * @param props All properties (only relevant properties are with saved with these objects. Other properties are ignored.)
	 */
	void setAdvancedProperties(Properties props) {
		synchronized(mAdvProperties) {
			// Clearing first drops keys that no tab supports. Only the filtered union is kept.
			mAdvProperties.clear();
			mAdvProperties.putAll(parseAdvancedProperties(props));
		}
	}
	
	/**
	 * Parses all supported properties as advanced properties against each of the panels 
	 * @param props all properties
	 * @return the properties supported by any of the panels
	 */
	private Properties parseAdvancedProperties(final Properties props) {
		final Properties ret;
		
		ret = new Properties();
		// Every tab filters the same input. Keys no tab supports are dropped.
		for (final AdvancedPropertiesTab sub : mSubPanels) {
			ret.putAll(sub.parseProperties(props));
		}
		
		return ret;
	}
	
	/**
	 * Shows the dialog that allows users to manipulate the advanced properties
	 * @param owner parent component of the dialog
	 */
	void showDialog(/*nullable*/JComponent owner) {		
		final JComponent main;

		main = createUI();
		
		HelpUtils.setHelpID(main, "f1_proxy_connection_html");
		
        final VetoableChangeListener vetoListener;
        
        vetoListener = new VetoableChangeListener() {
        
        	@Override
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
				 // Only a close request is checked. Vetoing it when the current tab fails
				 // validation keeps the dialog open.
				 if ("closed".equals(evt.getPropertyName()) && Boolean.TRUE.equals(evt.getNewValue())) {				
						try {
							if (mCurrPanel >= 0 && mCurrPanel < mSubPanels.length) {
								mSubPanels[mCurrPanel].validateProperties();	
							}
						} catch (final TraversalException e) {
			                e.showMessageDialog(main);
			                throw new PropertyVetoException("no", evt);
						}
				 }
			}
		};
		
		//populate
		for (final AdvancedPropertiesTab sub : this.mSubPanels) {
			// Tabs are refilled from the stored set each time, so edits from a cancelled run are
			// not kept.
			sub.populate(mAdvProperties);
		}
		
		//run dialog;
		if(OnePageWizardDialogFactory.runDialog (owner, 
        		main,
        		getCurrentDefaultComponent(),
                ConnectionDialogArb.getString("ADVANCED_TITLE"), /*$NON-NLS-1$*/
                7,
                vetoListener)) {
        	// The stored set is replaced only when the dialog is confirmed.
        	synchronized(mAdvProperties) {
        		mAdvProperties.clear();
	        	for (final AdvancedPropertiesTab sub : this.mSubPanels) {
	    			mAdvProperties.putAll(sub.getProperties());
	    		}
        	}
		}
	}

	/**
	 * Return component that should be shown as focused by default.
	 * 
	 * @return component to focus, may be null
	 */
	private JComponent getCurrentDefaultComponent() {
		JComponent ret;
		
		ret = null;
		// Guards the -1 start value and any index past the tab count.
		if (mCurrPanel >= 0 && mCurrPanel < this.mSubPanels.length) {
			ret = this.mSubPanels[mCurrPanel].getInitialFocusComponent();
		}
		return ret != null ? ret : null;
	}

	/**
	 * Creates UI for advanced dialog
	 * 
	 * @return non nullable component
	 */
	private JComponent createUI() {
		final JTabbedPane pane;
		final JPanel panel;
		
		pane = new JTabbedPane();
		panel = LayoutControl.GBC.createDialogMainPanel(pane);
			
		pane.setUI(new CustomTabbedPaneUI());
		pane.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(final ChangeEvent e) {
				final int panelNew;
				
				panelNew = pane.getSelectedIndex();
				
				if (panelNew != mCurrPanel) {
					final int cur;
					
					cur = mCurrPanel;
					// Updated before validation so getCurrentDefaultComponent picks the newly
					// selected tab.
					mCurrPanel = panelNew;
					// -1 means no tab was active before, so there is nothing to validate.
					if (cur != -1) {
						try {
							AdvancedOracleConnectionProperties.this.mSubPanels[cur].validateProperties();
							// on success, set focus to the component that is
							// identified as the focus.
							final JComponent component = getCurrentDefaultComponent();
							if (component != null) {
								component.requestFocusInWindow();
							}
						} catch (TraversalException tre) {
							// Restored before switching back, so the change event from
							// setSelectedIndex(cur) sees no change and does not validate again.
							mCurrPanel = cur;
							// show the validation error of the tab being left
							tre.showMessageDialog(pane);

							// then go back to the previous tab
							SwingUtilities.invokeLater(new Runnable() {
								@Override
								public void run() {
									pane.setSelectedIndex(cur);
								}
							});
						}
					}
				}
			}
		});
		
		// Set before tabs are added, so the selection of index 0 by the first addTab matches and
		// triggers no validation.
		mCurrPanel = 0;
		for (final AdvancedPropertiesTab sub : this.mSubPanels) {
			final JComponent comp;
			
			comp = sub.getUI();
			pane.addTab(sub.getSetName(), comp);
		}
		
		return panel;
	}

	/**
	 * Shows the proxy panel, a connection sub panel, as a tab of this dialog.
	 */
	private static final class ProxyTab extends AdvancedPropertiesTab {

		private final ProxyConnectionPanel mPanel;

		ProxyTab(ProxyConnectionPanel panel) {
			mPanel = panel;
		}

		@Override
		void populate(Properties props) {
			mPanel.setConnectionDetails(props);
		}

		@Override
		void validateProperties() throws TraversalException {
		}

		@Override
		Properties getProperties() {
			return mPanel.getConnectionDetails();
		}

		@Override
		protected boolean isSupportedKey(String key) {
			return ProxyConnectionPanel.IS_PROXY.equals(key) || key.startsWith("PROXY_"); //$NON-NLS-1$
		}

		@Override
		String getSetName() {
			return ConnectionDialogArb.getString("PROXY_TAB_NAME"); //$NON-NLS-1$
		}

		@Override
		JComponent getInitialFocusComponent() {
			return null;
		}

		@Override
		protected JComponent createPanel() {
			return (JComponent)mPanel.getUI();
		}
	}
}
