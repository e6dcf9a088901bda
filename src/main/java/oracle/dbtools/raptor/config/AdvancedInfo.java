/*
 * Preferences page for advanced database settings: fetch array size, null display text and colour,
 * struct and XMLType grid display, autocommit, thick driver, Kerberos paths, Oracle client use and
 * home, and tnsnames location. jbInit builds the GridBagLayout once, in the constructor. onEntry
 * copies values from the context's DBConfig and OracleHomeSettings into the controls. onExit
 * writes them back, rejects enabling the client without a home, and sets the IDE's ask-on-exit
 * flag when the client choice changes. The Kerberos and client rows are only added for the Raptor
 * product, yet their fields are still read and written on entry and exit.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.ewt.spinBox.SpinBuddy;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.config.homesupport.OracleClientPanel;
import oracle.dbtools.raptor.config.homesupport.OracleHomeSettings;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.config.IdeSettings;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLPath;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.ideri.util.Product;
import oracle.javatools.util.ModelUtil;
import oracle.javatools.util.PlatformUtils;

public class AdvancedInfo extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;
	private NumericSpinBox m_arraySize = new NumericSpinBox(50, 200);
	private JTextField m_nullDisplay = new JTextField();
	private JTextField m_kerberosConfig = new JTextField();
	private JTextField m_kerberosCache = new JTextField();
	private TnsnamesDirChooser m_tnsnamesFile = new TnsnamesDirChooser();
	private JCheckBox m_chkAutocommit = new JCheckBox();
	/**
	 * Its model is rebuilt from _colors on every onEntry, not at construction.
	 */
	private JComboBox m_nullColor = new JComboBox<String>();
	/**
	 * Stored as the plain name under NULLCOLOR. A saved value that is not in this list cannot be
	 * selected, so the combo keeps the model's first item, "NONE".
	 */
	private static String[] _colors = new String[] { "NONE", "BLUE", "GRAY", "LIGHT_GRAY", "BLACK",
			"RED", "PINK", "ORANGE", "YELLOW", "GREEN" };
	/**
	 * Enabled only while m_chkUseClient is selected; see the item listener in jbInit.
	 */
	private JCheckBox m_chkDriverPref = new JCheckBox();
	private JCheckBox m_displayStructValueInGrid = new JCheckBox();
	private JCheckBox m_displayXMLTypeValueInGrid = new JCheckBox();
	private JCheckBox m_chkUseClient = new JCheckBox();
	private OracleClientPanel m_pnlClient = new OracleClientPanel();

	public AdvancedInfo() {
		super();
		this.setHelpID("f1_cdbdprefadvanced_html");

		try {
			jbInit();
		} catch (Exception e) {
			// A layout failure is logged at WARNING with the first stack frame as the message, and
			// the panel may be left partly built.
			Logger.getLogger(this.getClass().getName()).log(Level.WARNING,
					e.getStackTrace()[0].toString(), e);
		}
	}

	@Override
	public void onEntry(TraversableContext traversableContext) {
		DBConfig config = DBConfig.getInstance(traversableContext);

		m_chkAutocommit.setSelected(config.getBoolean("AUTOCOMMIT"));

		int i = config.getInt("ARRAYFETCHSIZE");

		m_arraySize.setIntValue(i);
		m_nullDisplay.setText(config.getString("NULLDISPLAY"));

		// The new model starts on the first colour, so the next line's selection decides what is
		// shown.
		m_nullColor.setModel(new DefaultComboBoxModel<String>(_colors));
		m_nullColor.setSelectedItem(config.getString("NULLCOLOR"));

		m_displayStructValueInGrid.setSelected(config
				.getBoolean("DISPLAY_STRUCT_VALUE_IN_GRID"));
		m_displayXMLTypeValueInGrid.setSelected(config
				.getBoolean("DISPLAY_XMLTYPE_VALUE_IN_GRID"));

		m_chkDriverPref.setSelected(config.getBoolean("USE_THICK_DRIVER"));

		m_kerberosConfig.setText(config.getString("KERBEROS_CONFIG"));
		m_kerberosCache.setText(config.getString("KERBEROS_CACHE"));

		// The tnsnames chooser and the client panel load their own values from the same context.
		m_tnsnamesFile.onEntry(traversableContext);

		// client
		OracleHomeSettings settings = OracleHomeSettings.createSettings(traversableContext);
		// Setting this checkbox fires its item listener when the state changes, which enables or
		// disables the thick-driver checkbox to match.
		m_chkUseClient.setSelected(settings.isUseOracleClient());
		m_pnlClient.onEntry(traversableContext);

	}

	@Override
	public void onExit(TraversableContext traversableContext) throws TraversalException {
		final DBConfig config = DBConfig.getInstance(traversableContext);
		config.putInt("ARRAYFETCHSIZE", m_arraySize.getIntValue());
		config.putString("NULLDISPLAY", m_nullDisplay.getText());

		String sNullColor = (String) m_nullColor.getSelectedItem();
		config.putString("NULLCOLOR", sNullColor);

		config.putBoolean("DISPLAY_STRUCT_VALUE_IN_GRID",
				m_displayStructValueInGrid.isSelected());
		config.putBoolean("DISPLAY_XMLTYPE_VALUE_IN_GRID",
				m_displayXMLTypeValueInGrid.isSelected());
		config.putBoolean("USE_THICK_DRIVER", m_chkDriverPref.isSelected());

		config.putBoolean("AUTOCOMMIT", m_chkAutocommit.isSelected());

		config.putString("KERBEROS_CONFIG", m_kerberosConfig.getText());
		config.putString("KERBEROS_CACHE", m_kerberosCache.getText());

		m_tnsnamesFile.onExit(traversableContext);

		// client
		OracleHomeSettings settings = OracleHomeSettings.createSettings(traversableContext);
		// copy
		OracleHomeSettings setth = (OracleHomeSettings) settings.copyTo(null);
		// The checkbox value goes into settings before the client panel writes its part, so the
		// home check below sees both.
		settings.setUseOracleClient(m_chkUseClient.isSelected());
		m_pnlClient.onExit(traversableContext);
		// Turning on the client without a home rejects leaving the page with a TraversalException.
		// By then, the DBConfig values above have already been put.
		if (settings.isUseOracleClient() && settings.getHome() == null) {
			throw new TraversalException(PreferencesArb.getString("MESSAGE_MISSING_CLIENT")); //$NON-NLS-1$
		}
		// The client counts as changed if the flag flipped, or if it stays on and the home
		// differs. On with home A then on with B is changed; off before and after is not, whatever
		// the homes.
		boolean changedClient = false;
		if (setth.isUseOracleClient() != settings.isUseOracleClient()) {
			changedClient = true;
		} else if (settings.isUseOracleClient()) {
			changedClient = ModelUtil.areDifferent(setth.getHome(), settings.getHome());
		}
		if (changedClient) {
			final IdeSettings ideOptionsSettings = (IdeSettings) traversableContext
					.find("ide-options");
			// The IDE options are looked up under "ide-options" and cast to IdeSettings, so that
			// entry must exist in the context.
			ideOptionsSettings.setAskExit(true);
		}

	}

	/**
	 * Builds a URLPath from java.library.path, split on the platform path separator, with each
	 * entry made absolute. For "/a:/b" on Linux this gives two directory URLs. An empty property
	 * yields one entry, the working directory, and a missing property yields an empty path.
	 */
	private URLPath getLibraryPath() {
		URLPath path = new URLPath();
		String pathProp = System.getProperty("java.library.path");
		if (pathProp != null) {
			for (String dirStr : pathProp.split(File.pathSeparator)) {
				File dir = new File(dirStr).getAbsoluteFile();
				path.add(URLFactory.newDirURL(dir));
			}
		}
		return path;
	}

	/**
	 * Linux and macOS each get their own loader variable; every other platform falls back to PATH.
	 */
	private static String getPathVariableName() {
		if (PlatformUtils.isLinux())
			return "LD_LIBRARY_PATH";
		if (PlatformUtils.isMac())
			return "DYLD_LIBRARY_PATH";
		return "PATH";
	}

	private void jbInit() throws Exception {

		setLayout(new GridBagLayout());
		// row is bumped before each line of controls, so each label and its control share one grid
		// row; labels sit in column 0 and controls start at column 1.
		int row = 0;
		SpinBuddy spinBuddy = m_arraySize.getSpinBuddy();
		// The number is right-aligned only when the spin box's buddy is a text field.
		if (spinBuddy instanceof JTextField) {
			JTextField spinField = (JTextField) spinBuddy;
			spinField.setHorizontalAlignment(SwingConstants.RIGHT);
		}
		JLabel label = new JLabel();
		ResourceUtils.resLabel(label, m_arraySize, PreferencesArb.getString("ARRAYFETCHSIZE"));
		add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
		add(m_arraySize, LayoutControl.GBC.gbc(1, row, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
		
		row++;
		// The label text is shown without its mnemonic marker, the key comes from the same string,
		// and setLabelFor lets that key focus the field.
		JLabel nullDisplayl = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("NULLDISPLAY")));
		nullDisplayl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("NULLDISPLAY")));
		nullDisplayl.setLabelFor(m_nullDisplay);
		add(nullDisplayl, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		add(m_nullDisplay, LayoutControl.GBC.gbc(1, row, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		row++;
		JLabel nullColorl = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("NULLCOLOR")));
		nullColorl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("NULLCOLOR")));
		nullColorl.setLabelFor(m_nullColor);
		add(nullColorl, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		add(m_nullColor, LayoutControl.GBC.gbc(1, row, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		row++;
		JLabel structAsCharl = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("DISPLAY_STRUCT_VALUE_IN_GRID")));
		structAsCharl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DISPLAY_STRUCT_VALUE_IN_GRID")));
		// These checkbox rows give the label no setLabelFor, so the checkbox carries the same
		// mnemonic itself, and its name is set to the label text.
		m_displayStructValueInGrid.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DISPLAY_STRUCT_VALUE_IN_GRID")));
		m_displayStructValueInGrid.setName(StringUtils.stripMnemonic(PreferencesArb.getString("DISPLAY_STRUCT_VALUE_IN_GRID")));
		add(structAsCharl, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		add(m_displayStructValueInGrid, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
		
		row++;
		JLabel xmTypeAsCharl = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("DISPLAY_XMLTYPE_VALUE_IN_GRID")));
		xmTypeAsCharl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DISPLAY_XMLTYPE_VALUE_IN_GRID")));
		m_displayXMLTypeValueInGrid.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("DISPLAY_XMLTYPE_VALUE_IN_GRID")));
		m_displayXMLTypeValueInGrid.setName(StringUtils.stripMnemonic(PreferencesArb.getString("DISPLAY_XMLTYPE_VALUE_IN_GRID")));
		add(xmTypeAsCharl, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		add(m_displayXMLTypeValueInGrid, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));

		row++;
		JLabel autocommitl = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("AUTOCOMMIT")));
		autocommitl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("AUTOCOMMIT")));
		m_chkAutocommit.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb.getString("AUTOCOMMIT")));
		m_chkAutocommit.setName(StringUtils.stripMnemonic(PreferencesArb.getString("AUTOCOMMIT")));
		add(autocommitl, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		add(m_chkAutocommit, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));

		// Outside the Raptor product these rows are never added, but onEntry and onExit still use
		// the Kerberos and client fields.
		if (Product.isRaptor()) {
		    // The Kerberos panel has its own grid, rows 0 and 1, separate from the outer row
		    // counter.
		    JPanel panelKerb = LayoutControl.GBC.createPanel();	
			JLabel kerberosl = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("KERBEROS_CONFIG")));
			kerberosl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb
					.getString("KERBEROS_CONFIG")));
			kerberosl.setLabelFor(m_kerberosConfig);
			panelKerb.add(kerberosl, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.X));
			panelKerb.add(m_kerberosConfig, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.X, LayoutControl.GBC.Anchor.LAST_LINE_END));
		
			
			JLabel kerberosCachel = new JLabel(StringUtils.stripMnemonic(PreferencesArb.getString("KERBEROS_CACHE")));
			kerberosCachel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb
					.getString("KERBEROS_CACHE")));
			kerberosCachel.setLabelFor(m_kerberosCache);
			panelKerb.add(kerberosCachel, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.X));
			panelKerb.add(m_kerberosCache, LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.X, LayoutControl.GBC.Anchor.LAST_LINE_END));
			row++;
			JPanel panelWithTitledBorder = LayoutControl.GBC.createTitledSubPanel(PreferencesArb.getString("KERBEROS_THIN_CONFIG"), panelKerb);
			// The titled Kerberos group spans all three columns of the outer grid.
			add(panelWithTitledBorder, LayoutControl.GBC.gbc(0, row, 3, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));			
			
		

			// client
			JLabel thickPrefl = new JLabel(StringUtils.stripMnemonic(PreferencesArb
					.getString("OPTION_USE_CLIENT")));
			thickPrefl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb
					.getString("OPTION_USE_CLIENT")));
			m_chkUseClient.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb
					.getString("OPTION_USE_CLIENT")));
			m_chkUseClient.setName(StringUtils.stripMnemonic(PreferencesArb
					.getString("OPTION_USE_CLIENT")));
			// Keeps the thick-driver checkbox enabled only while the Oracle client is chosen.
			m_chkUseClient.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent itemEvent) {
					m_chkDriverPref.setEnabled(m_chkUseClient.isSelected());
				}
			});
			row++;
			add(thickPrefl, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
			add(m_chkUseClient, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
			
			row++;
			// The client panel takes its own full-width row, below the client checkbox.
			add(m_pnlClient, LayoutControl.GBC.gbc(0, row, 3, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));			

			JLabel thickl = new JLabel(StringUtils.stripMnemonic(PreferencesArb
					.getString("USE_THICK_DRIVER")));
			thickl.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb
					.getString("USE_THICK_DRIVER")));
			m_chkDriverPref.setMnemonic(StringUtils.getMnemonicKeyCode(PreferencesArb
					.getString("USE_THICK_DRIVER")));
			m_chkDriverPref.setName(StringUtils.stripMnemonic(PreferencesArb
					.getString("USE_THICK_DRIVER")));
			// Starts disabled; onEntry or a user click on the client checkbox enables it.
			m_chkDriverPref.setEnabled(false);

			
			row++;
			add(thickl, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
			add(m_chkDriverPref, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));
		}

		row++;
		// The tnsnames chooser is always added, after the optional block.
		add(m_tnsnamesFile,
				LayoutControl.GBC.gbc(0, row, 3, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));			
				
		row++;

		// Vertical glue in the last row takes the spare height, keeping the rows above packed at
		// the top.
		add(Box.createVerticalGlue(),
				LayoutControl.GBC.gbc(0, row, 2, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY, LayoutControl.GBC.Anchor.CENTER));

	}
}
