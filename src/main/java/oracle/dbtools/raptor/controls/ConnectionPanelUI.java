/*
 * Swing panel for picking a database connection by name from a combo box, with New and Edit
 * buttons and an optional read-only details section showing user, driver and URL. The public
 * constructors build the layout, register a weakly referenced connection listener and fill the
 * combo. After that, resetConnections is the one path that refills the list: it keeps or remaps
 * the selection and falls back to the last saved name. Every selection change outside a refill is
 * written to IDE preferences, and checkConnection works out the Edit button state and the details
 * from the selected connection's properties. The static getConnection methods wrap the panel in a
 * one-page dialog whose OK button is enabled only while a connection is selected.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.connections.ConnectionEvent;
import oracle.dbtools.raptor.connections.ConnectionListener;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.controls.JWrappedLabel;
import oracle.ide.controls.NonNullableComboBoxModel;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.ide.util.ResourceUtils;
import oracle.ideimpl.db.DatabaseIdePreferences;
import oracle.javatools.data.PropertyStorage;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.plaf.IconicButtonUI;
import oracle.javatools.util.ModelUtil;
import oracle.jdeveloper.db.ConnectionInfo;
import oracle.jdeveloper.db.DatabaseConnectionEditor;
import oracle.jdeveloper.db.DatabaseConnectionStores;
import oracle.jdevimpl.db.DBConnArb;

public class ConnectionPanelUI extends JPanel
  implements ActionListener, ItemListener, LayoutControl
{
  // Property key used to store the last connection chosen
  private static final String LAST_CONNECTION_KEY = "ConnectionPanelUI.LAST_CONNECTION_KEY";
  /**
   * Subtype filter passed to getConnNames when the list is filled; it is the caller's own array,
   * sorted in place by the constructor, or null.
   */
  private String[] m_subTypes;
  private boolean m_showDetails = true;
  private boolean m_showUnsharedConnections = false;
  /**
   * One Connections instance shared by every panel, used for names, colours and connection
   * properties.
   */
  protected static Connections s_conns = Connections.getInstance();
  /**
   * Controls which combo model is installed; only when true may setConnectionName clear the
   * selection for an empty name.
   */
  private boolean m_canAddNull = false;
  /**
   * True only while resetConnections empties and refills the model, so the action listener does
   * not save the intermediate selections as the last connection.
   */
  private boolean m_resetting = false;
  private JPanel m_contentPanel;
  private JWrappedLabel m_promptLabel;
  private JPanel m_connectionsPanel;
  private JLabel m_connectionsLabel = new JLabel();
  private DefaultComboBoxModel<String> m_connectionsModel = new NonNullableComboBoxModel();
  private JComboBox<String> m_connections = new JComboBox<String>(m_connectionsModel);
  protected JButton m_btnNew = new JButton(OracleIcons.getIcon("add.png"));
  protected JButton m_btnEdit = new JButton(OracleIcons.getIcon("edit.png"));
  private JPanel m_detailsPanel;
  private JLabel m_usernameLabel;
  private JLabel m_usernameField;
  private JLabel m_driverLabel;
  private JLabel m_driverField;
  private JLabel m_urlLabel;
  private JLabel m_urlField;
  /**
   * Set while the connection editor dialog is open; the connection listener reads it to postpone
   * list refills until the dialog has closed.
   */
  boolean _dialogUp;

  public ConnectionPanelUI(boolean showUnsharedConnections) {
    this(false, true, showUnsharedConnections);
  }

  public ConnectionPanelUI(boolean ojc, boolean details,
      boolean showUnsharedConnections) {
    // A true ojc flag restricts the list to the single subtype "oraJDBC"; false leaves the subtype
    // filter null.
    this(ojc ? new String[] { "oraJDBC" } : null, details,
        showUnsharedConnections);
  }

  public ConnectionPanelUI(boolean ojc, boolean details) {
    this(ojc ? new String[] { "oraJDBC" } : null, details);
  }

  public ConnectionPanelUI(String[] subTypes, boolean details) {
    this(subTypes, details, false);
  }

  /**
   * Builds the components and combo listeners only; it neither registers the connection listener
   * nor fills the list, so a subclass that calls it directly must arrange both itself.
   */
  protected ConnectionPanelUI(boolean details, boolean showunshared,
          String[] subTypes) {
    this.m_showDetails = details;
    this.m_showUnsharedConnections = showunshared;
    if (subTypes != null) {
      Arrays.sort(subTypes);
    }
    this.m_subTypes = subTypes;
      
    initUI();
    this.m_connections.setRenderer(new DBConnectionNameCellRenderer());
    JTextComponent tc = (JTextComponent)this.m_connections.getEditor().getEditorComponent();
    
    tc.setDocument(new PlainDocument(){
		@Override
		public void insertString(int offs, String str, AttributeSet a)
				throws BadLocationException {
			super.insertString(offs, str, a);
		}
    });
    // On each selection event the combo text takes the connection's configured colour, or the
    // look-and-feel default when there is none.
    this.m_connections.addItemListener(new ItemListener(){

      public void itemStateChanged(ItemEvent e)
      {
        // Deselection events never change the colour.
        if (e.getStateChange() == ItemEvent.SELECTED)
        {
          Color c = null;

          Object o = e.getItem();
          String connName = null;
          if (o != null) {
            connName = o.toString();

            c = getColor(connName);
          }

          if (c != null) {
            ConnectionPanelUI.this.m_connections.setForeground(c);
          } else {
            ConnectionPanelUI.this.m_connections.setForeground(UIManager.getColor("ComboBox.foreground"));
          }
        }
      }

      private Color getColor(String connName)
      {
        return connName != null ? ConnectionPanelUI.s_conns.getConnectionColor(connName) : 
          null;
      }
    });
    // Every action on the combo, except while the list is refilled, stores the current selection
    // as the last used connection.
    this.m_connections.addActionListener(new ActionListener(){
      public void actionPerformed(ActionEvent e) {
        if (!ConnectionPanelUI.this.m_resetting)
          ConnectionPanelUI.this.saveSettings();
      }
    });
    
    
  }

  /**
   * Registers for connection events before the first fill, so changes made after construction are
   * picked up; the first resetConnections also attaches this panel as item listener.
   */
  public ConnectionPanelUI(String[] subTypes, boolean details, boolean showunshared)
  {
    this(details, showunshared, subTypes);
    setUpConnectionListener();
    resetConnections();
  }

  private void initUI()
  {
    this.m_contentPanel = LayoutControl.GBC.createPanel();

    this.m_connectionsPanel = LayoutControl.GBC.createPanel();

    // Needs both m_contentPanel and m_connectionsPanel to exist already, because the prompt layout
    // places the connections panel beneath the prompt label.
    setConnectionPrompt(getPromptText());

    layoutComponents(this.m_connectionsPanel);

    setLayout(new GridBagLayout());

    add(this.m_contentPanel, 
      LayoutControl.GBC.gbc(0, 0, 1, 1, 
      LayoutControl.GBC.Inset.NONE, 
      LayoutControl.GBC.Fill.XY, 
      LayoutControl.GBC.Spring.XY));
  }

  private void layoutComponents(JPanel panel)
  {
    panel.setLayout(new GridBagLayout());

    int y = 0;

    // The 12 pixel right inset separates the label from the combo.
    GridBagConstraints gbc = new GridBagConstraints(0, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, 
      GridBagConstraints.NONE, new Insets(0, 0, 0, 12), 0, 0);

    setConnectionLabel(ControlsArb.getString("_LABEL_CONN"));

    panel.add(this.m_connectionsLabel, gbc);
    gbc.gridx += 1;

    this.m_connections.setRenderer(new DBConnectionNameCellRenderer());
    // Applies DBConnectionKeySelectionManager to keyboard selection in the list.
    this.m_connections.setKeySelectionManager(new DBConnectionKeySelectionManager());

    GridBagConstraints gbc1 = (GridBagConstraints)gbc.clone();
    gbc1.weightx = 1.0D;
    // The combo stretches with the panel.
    gbc1.fill = GridBagConstraints.HORIZONTAL;
    panel.add(this.m_connections, gbc1);
    
    gbc.gridx += 1;

    addButtons(panel, gbc);

    if (this.m_showDetails)
    {
      this.m_detailsPanel = getDetailsPanel();

      GridBagConstraints gbc2;
      // After addButtons, gridx is 4 (label 0, combo 1, New 2, Edit 3). The details panel
      // therefore spans 3 columns.
      panel.add(this.m_detailsPanel, gbc2 = new GridBagConstraints(0, ++y, gbc.gridx - 1, 
        1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 24, 0, 24), 0, 0));
    }

    // Row 10 with weighty 1.0 takes up all spare vertical space, so the label, combo and details
    // stay at the top of the panel.
    panel.add(Box.createHorizontalGlue(), 
      new GridBagConstraints(0, 10, 1, 1, 0.0D, 1.0D, GridBagConstraints.WEST, 
      GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
  }

  /**
   * resLabel applies the text to the label and also links the label to the combo; validate then
   * lays the panel out again for the new label width.
   */
  public void setConnectionLabel(String connName)
  {
    ResourceUtils.resLabel(this.m_connectionsLabel, this.m_connections, connName);
    validate();
  }

  public void setConnectionPrompt(String prompt)
  {
    // With a non-empty prompt the content panel is rebuilt with the prompt at row 0, the
    // connections at row 1 and a spring at row 2, and any earlier prompt label is replaced.
    if (ModelUtil.hasLength(prompt))
    {
      this.m_promptLabel = new JWrappedLabel(prompt);

      this.m_contentPanel.removeAll();

      this.m_contentPanel.add(this.m_promptLabel, 
        LayoutControl.GBC.gbc(0, 0, 1, 1, 
        LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, 
        LayoutControl.GBC.Fill.X));

      this.m_contentPanel.add(this.m_connectionsPanel, 
        LayoutControl.GBC.gbc(0, 1, 1, 1, 
        LayoutControl.GBC.Inset.LINE_START_COMP, 
        LayoutControl.GBC.Fill.X, 
        LayoutControl.GBC.Spring.X));

      LayoutControl.GBC.addSpring(this.m_contentPanel, 2, 1);
    } else if (this.m_promptLabel != null)
    {
      this.m_contentPanel.removeAll();

      this.m_contentPanel.add(this.m_connectionsPanel, 
        LayoutControl.GBC.gbc(0, 0, 1, 1, 
        LayoutControl.GBC.Inset.LINE_START_COMP, 
        LayoutControl.GBC.Fill.X, 
        LayoutControl.GBC.Spring.X));

      LayoutControl.GBC.addSpring(this.m_contentPanel, 1, 1);

      this.m_promptLabel = null;
    }

    validate();
  }

  public void setPromptText(String prompt)
  {
    setConnectionPrompt(prompt);
  }

  protected String getPromptText()
  {
    return DBConnArb.getString(8);
  }

  protected void addButtons(JPanel panel, GridBagConstraints gbc)
  {
    // This changes the caller's constraints, so both buttons get a 5 pixel right gap instead of
    // the label's 12, and gridx moves one column past each button so the caller can count the
    // columns used.
    gbc.insets.right = 5;

    this.m_btnNew.addActionListener(this);
    this.m_btnNew.setToolTipText(ControlsArb.getString("NEW_CONN_TOOLTIP"));
    this.m_btnNew.setMnemonic(StringUtils.getMnemonicKeyCode(ControlsArb.getString("NEW_CONN_MNEMONIC")));

    addButton(panel, this.m_btnNew, gbc);
    gbc.gridx += 1;

    this.m_btnEdit.addActionListener(this);
    this.m_btnEdit.setToolTipText(ControlsArb.getString("EDIT_CONN_TOOLTIP"));
    this.m_btnEdit.setMnemonic(StringUtils.getMnemonicKeyCode(ControlsArb.getString("EDIT_CONN_MNEMONIC")));

    addButton(panel, this.m_btnEdit, gbc);
    gbc.gridx += 1;
  }

  protected void addButton(JPanel panel, JButton button, GridBagConstraints gbc)
  {
    IconicButtonUI.install(button);
    panel.add(button, gbc);
  }

  protected JPanel getDetailsPanel()
  {
    JPanel panel = new JPanel();
    panel.setLayout(new GridBagLayout());

    this.m_usernameLabel = new JLabel();
    this.m_usernameField = new JLabel();
    this.m_usernameLabel.setText(DBConnArb.getString(5));
    this.m_usernameLabel.setEnabled(false);
    this.m_driverLabel = new JLabel();
    this.m_driverField = new JLabel();
    this.m_driverLabel.setText(DBConnArb.getString(4));
    this.m_driverLabel.setEnabled(false);
    this.m_urlLabel = new JLabel();
    this.m_urlField = new JLabel();
    this.m_urlLabel.setText(DBConnArb.getString(6));
    this.m_urlLabel.setEnabled(false);

    Insets inset = new Insets(5, 5, 5, 5);
    GridBagConstraints gbc_label = new GridBagConstraints(0, 0, 1, 1, 0.0D, 0.0D, 
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);
    GridBagConstraints gbc_field = new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, 
      GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, inset, 0, 0);

    panel.add(this.m_usernameLabel, gbc_label);
    panel.add(this.m_usernameField, gbc_field);

    gbc_label.gridy += 1;
    gbc_field.gridy += 1;

    panel.add(this.m_driverLabel, gbc_label);
    panel.add(this.m_driverField, gbc_field);

    gbc_label.gridy += 1;
    gbc_field.gridy += 1;

    panel.add(this.m_urlLabel, gbc_label);
    panel.add(this.m_urlField, gbc_field);

    return panel;
  }

  public String getConnectionName()
  {
    // Returns null when nothing is selected; the model holds only String names.
    return (String)this.m_connectionsModel.getSelectedItem();
  }

  /**
   * Returns true when the name is in the list and becomes selected. An empty or null name clears
   * the selection only when null is allowed; otherwise it returns false and leaves the selection
   * as it was.
   */
  public boolean setConnectionName(String cname)
  {
    if (this.m_connectionsModel.getIndexOf(cname) != -1) {
      this.m_connectionsModel.setSelectedItem(cname);
      return true;
    }

    if ((!ModelUtil.hasLength(cname)) && (this.m_canAddNull)) {
      this.m_connections.setSelectedIndex(-1);
      return true;
    }

    return false;
  }

  protected boolean getCanAddNull()
  {
    return this.m_canAddNull;
  }

  public void setCanAddNull(boolean addNull) {
    if (this.m_canAddNull != addNull) {
      // The new model starts empty, because no items are copied across; the list stays empty until
      // resetConnections is called again.
      this.m_connectionsModel = 
        (addNull ? new DefaultComboBoxModel<String>() : new NonNullableComboBoxModel());

      this.m_connections.setModel(this.m_connectionsModel);
    }

    this.m_canAddNull = addNull;
  }

  public String[] listConnections()
  {
    return s_conns.getConnNames(this.m_subTypes, this.m_showUnsharedConnections);
  }

  public int resetConnections() {
    return resetConnections(null, null);
  }

  /**
   * oldName and newName let a rename follow the selection. For example, with "A" selected and a
   * rename of A to B, selected becomes "B", which is reselected once B is back in the list.
   */
  private int resetConnections(String oldName, String newName) {
    // Removed during the refill so that checkConnection does not run for each element added; it
    // runs once at the end instead.
    this.m_connections.removeItemListener(this);

    String selected = getConnectionName();
    if (ModelUtil.areEqual(selected, oldName)) {
      selected = newName;
    }
    String[] cnames = null;

    this.m_resetting = true;
    this.m_connectionsModel.removeAllElements();
    cnames = listConnections();

    if (cnames != null) {
      int i = 0;
      for (String curr : cnames) {
        if (i == 0)
          this.m_connectionsModel.addElement(curr);
        else {
          this.m_connectionsModel.insertElementAt(curr, i++);
        }
      }
    }
    this.m_resetting = false;
    // If the remembered selection is gone, for example after removal, the last saved name from
    // preferences is tried; if that is missing too, the selection is left to the model.
    if ((ModelUtil.hasLength(selected)) && 
      (this.m_connectionsModel.getIndexOf(selected) >= 0)) {
      // m_resetting is already false here, so this selection fires the action listener and is
      // saved as the last connection.
      this.m_connectionsModel.setSelectedItem(selected);
    } else {
      loadSettings();
    }

    this.m_connections.addItemListener(this);
    checkConnection();
    return this.m_connectionsModel.getSize();
  }

  /**
   * Same text as LAST_CONNECTION_KEY. Subclasses can return their own key to keep a separate last
   * choice, or return null to turn off both loading and saving.
   */
  protected String getSettingsKey() {
    return "ConnectionPanelUI.LAST_CONNECTION_KEY";
  }

  protected PropertyStorage getPropertyStorage() {
    return DatabaseIdePreferences.getPreferences();
  }

  public void loadSettings() {
    String key = getSettingsKey();
    if (key != null)
      setConnectionName(getPropertyStorage().getProperties().getString(key));
  }

  public void saveSettings()
  {
    String key = getSettingsKey();
    if (key != null) {
      String s = getConnectionName();
      // An empty selection never overwrites the stored name, so clearing the combo keeps the
      // previous choice for next time.
      if (ModelUtil.hasLength(s))
        getPropertyStorage().getProperties().putString(key, s);
    }
  }

  protected String runConnectionDialog(String conn)
  {
	// The finally block clears the flag even if the editor throws, so deferred refills in the
	// listener cannot stay postponed forever.
	_dialogUp = true;
    try
    {
      String cname;
      String sname;
      // With no connection the editor opens on the "IdeConnections" store with no name, for
      // creating a new one; otherwise the qualified name is split into its store and connection
      // name.
      if (conn == null) {
        cname = null;
        sname = "IdeConnections";
      } else {
        cname = Connections.getConnectionName(conn);
        sname = Connections.getStoreName(conn);
      }

      ConnectionInfo ci = DatabaseConnectionEditor.createLauncher().launchEditor(
              DatabaseConnectionStores.getInstance().getStore(sname), cname);

      // Returns the qualified store and connection name of the saved connection, or null when the
      // editor returns no ConnectionInfo.
      return ci != null ? 
        Connections.ConnectionKey.createConnectionKey(
        ci.getStoreName(), ci.getConnectionName()).getQualifiedName() : 
        null;
    }
    finally {
      _dialogUp = false;
    }
  }

  protected void disableDetails() {
    if (this.m_showDetails) {
      this.m_usernameLabel.setEnabled(false);
      this.m_usernameField.setText(null);
      this.m_driverLabel.setEnabled(false);
      this.m_driverField.setText(null);
      this.m_urlLabel.setEnabled(false);
      this.m_urlField.setText(null);
      this.m_urlField.setToolTipText(null);
    }
  }

  protected void populateDetails(Properties props) {
    if (props == null)
      disableDetails();
    else {
      this.m_usernameLabel.setEnabled(true);
      this.m_usernameField.setText(props.getProperty("user"));
      this.m_driverLabel.setEnabled(true);
      this.m_driverField.setText(props.getProperty("driver"));
      this.m_urlLabel.setEnabled(true);
      String urlText = props.getProperty("customUrl");
      this.m_urlField.setText(urlText);
      this.m_urlField.setToolTipText(urlText);
    }
  }

  /**
   * Only the Edit button depends on the selection; New stays usable whenever the panel is enabled.
   */
  protected void enableButtons(boolean enableButtons) {
    this.m_btnEdit.setEnabled(enableButtons);
  }

  public void enableActiveComponents(boolean enable)
  {
    this.m_connections.setEnabled(enable);
    this.m_btnNew.setEnabled(enable);
    if (enable) {
      // Enabling re-checks the selection rather than turning Edit on directly, so Edit stays
      // disabled when nothing valid is selected.
      checkConnection();
    } else {
      this.m_btnEdit.setEnabled(false);
      disableDetails();
    }
  }

  public void setEnabled(boolean enabled) {
    if (this.m_promptLabel != null) {
      this.m_promptLabel.setEnabled(enabled);
    }
    this.m_connectionsLabel.setEnabled(enabled);
    enableActiveComponents(enabled);
  }

  public void actionPerformed(ActionEvent e)
  {
    Object source = e.getSource();
    if (source == this.m_btnNew) {
      String connName = runConnectionDialog(null);

      // The list is refilled first so the new or edited name is present, and it is selected only
      // if the refill found at least one connection.
      if ((ModelUtil.hasLength(connName)) && (resetConnections() > 0)) {
        setConnectionName(connName);
      }
    } else if (source == this.m_btnEdit) {
      String connName = runConnectionDialog(getConnectionName());

      if ((ModelUtil.hasLength(connName)) && (resetConnections() > 0))
      {
        setConnectionName(connName);
      }
    }
  }

  public void itemStateChanged(ItemEvent e)
  {
    checkConnection();
  }

  protected void checkConnection() {
    String connName = getConnectionName();

    // A missing name or a name with no connection properties disables Edit, and populateDetails
    // then clears the details.
    Properties props = connName == null ? 
      null : s_conns.getConnectionInfo(connName);

    if (props != null)
      enableButtons(true);
    else {
      enableButtons(false);
    }

    if (this.m_showDetails)
      populateDetails(props);
  }

  public Component getDefaultFocusComponent()
  {
    // With an empty list, focus goes to New, because the combo has nothing to choose.
    return this.m_connectionsModel.getSize() < 1 ? 
      this.m_btnNew : this.m_connections;
  }

  public JComboBox<String> getConnCombo()
  {
    return this.m_connections;
  }

  public int getConnectionCount() {
    return this.m_connectionsModel.getSize();
  }

  public void addComboListener(ItemListener il) {
    this.m_connections.addItemListener(il);
  }

  public void removeComboListener(ItemListener il) {
    this.m_connections.removeItemListener(il);
  }

  public static String getConnection(String title, String connPrompt, String name, boolean ojc)
  {
    ConnectionPanelUI panel = new ConnectionPanelUI(ojc, true);
    panel.setConnectionPrompt(connPrompt);
    return getConnection(panel, title, name);
  }

  protected static String getConnection(final ConnectionPanelUI panel, String title, String name)
  {
    HelpSystem.getHelpSystem().registerTopic(panel, "f1_odbselectconnection_html");

    JEWTDialog dlg = 
      OnePageWizardDialogFactory.createJEWTDialog(panel, panel.getDefaultFocusComponent(), 
      title);

    // Keeps the OK button in step with the selection; 765 sets its starting state, since no item
    // event fires for a selection that already exists.
    panel.addComboListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        boolean ok = panel.getConnectionName() != null;
        dlg.setOKButtonEnabled(ok);
      }
    });
    if (name != null) {
      panel.setConnectionName(name);
    }
    dlg.setOKButtonEnabled(panel.getConnectionName() != null);
    dlg.setMinimumSize(new Dimension(400, 200));

    // Returns the selected connection name if the dialog was accepted, otherwise null.
    return WizardLauncher.runDialog(dlg) ? panel.getConnectionName() : 
      null;
  }

  public void setSelectedItem(String val)
  {
    this.m_connectionsModel.setSelectedItem(val);
  }
  
  /**
   * Holds the panel through a WeakReference so that the registration with Connections does not
   * keep a discarded panel alive; it unregisters on the first event after the panel has been
   * collected.
   */
  private static class MyConnectionListener implements ConnectionListener{
	  WeakReference<ConnectionPanelUI> ref;
	  
	  public MyConnectionListener(ConnectionPanelUI list) {
		super();
		ref = new WeakReference<ConnectionPanelUI>(list);
		Connections.getInstance().addConnectionListener(this);
	}

	@Override
	public void connectionAdded(ConnectionEvent e) {
		handleEvent(e);
	}

	@Override
	public void connectionRemoved(ConnectionEvent e) {
		handleEvent(e);
	}

	@Override
	public void connectionRenamed(ConnectionEvent e) {
		handleEvent(e);
	}

	@Override
	public void connectionModified(ConnectionEvent e) {
		handleEvent(e);
	}

	@Override
	public void connectionOpened(ConnectionEvent e) {
	}

	@Override
	public void connectionClosed(ConnectionEvent e) {
	}
	
	  
	  private void handleEvent(ConnectionEvent e) {
	    // if the UI has been discarded, stop listening
		if (ref.get() != null) {
			switch (e.getID()) {
			// With the editor dialog open, the current selection is passed as oldName and the
			// event's connection name as newName, so the refill selects that connection; otherwise
			// the selection is kept or loaded from settings.
			case 2:
				if (ref.get()._dialogUp) {
					doResetConnections(ref.get().getConnectionName(), e.getConnectionName());
				} else {
					doResetConnections(null, null);
				}
				break;

			// Passes the event's old and current names, so a selected connection stays selected
			// under its new name.
			case 4:
			case 5:
				doResetConnections(e.getOldName(), e.getConnectionName());

				break;

			// Maps the current selection to null, so the refill falls back to the saved last
			// connection.
			case 3:
				doResetConnections(ref.get().getConnectionName(), null);
				break;
			}	    	
	    } else {
          //clean up
    	  Connections.getInstance().removeConnectionListener(this);
	    }
	  }
	  
	  /**
	   * While the dialog is open, the call is posted again to the event queue, repeating until
	   * _dialogUp is false, and the weak reference is re-checked on each pass.
	   */
	  private void doResetConnections(final String oldName, final String newName) {
		    // if the UI has been discarded, stop listening
			if (ref.get() != null) {
				if (ref.get()._dialogUp) {
					SwingUtilities.invokeLater(() -> {
						doResetConnections(oldName, newName);
					});			
				} else {
					ref.get().resetConnections(oldName, newName);
				}	    	
		    } else {
	          //clean up
	    	  Connections.getInstance().removeConnectionListener(this);
		    }
		  }
	}
  
  /**
   * No reference is kept: the listener is reachable only through its registration with
   * Connections, and it holds the panel only weakly.
   */
  private void setUpConnectionListener() {
    new MyConnectionListener(this);
  }
  
}
