package oracle.dbtools.raptor.connections;

import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.URL;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.explorer.dt.dialog.ConnectionDialogArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.Ide;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLTextField;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

/**
 * The SSHConnectionPanel implements the UI for getting SSH tunnel
 * parameters from the user.
 */
public final class SSHConnectionPanel extends AdvancedPropertiesTab
  implements ItemListener
{


	/**
	 * A folder of this name under the user's home directory is preferred as the key file chooser's
	 * starting folder.
	 */
	private static final String SSH_SETTINGS_DIR = ".ssh";

	/** Returns a newly created SSH panel. */
  public static SSHConnectionPanel createSSHPanel()
  {
    // initialize() must run after field setup. It registers the checkbox listeners and sets the
    // initial enabled state. This factory is the only way to get a panel, since the constructor is
    // private.
    SSHConnectionPanel panel = new SSHConnectionPanel();
    panel.initialize();
    return panel;
  }

  // This is assumed immutable, so it can be statically shared.
  private static URL sDefaultDir;

  private JCheckBox mChkUseSSH = new JCheckBox();
  private JTextField mFldUser = new JTextField();
  private JTextField mFldHost = new JTextField();
  private WholeNumberField mFldPort = new WholeNumberField(22, 5);

  private JCheckBox mChkUseKeyfile = new JCheckBox();
  private URLTextField mFldKeyfile = new URLTextField();
  private JButton mBtnKeyFileBrowse = new JButton();

  private SSHConnectionPanel()
  {
  }

  private void initialize()
  {
    mChkUseSSH.addItemListener(this);
    mChkUseKeyfile.addItemListener(this);
    // Both checkboxes start unselected, so the host, port, user and key file controls begin
    // disabled.
    enableControls(mChkUseSSH.isSelected(), mChkUseKeyfile.isSelected());
  }


  /**
   * Creates the main SSH panel UI.
   *
   * Three GridBagLayout's are used - one for the top level - and two
   * sub-levels.
   */
  @Override
  protected JComponent createPanel()
  {
    // Create the main panel GridBagLayout
    JPanel mainPanel = new JPanel(new GridBagLayout());


    ResourceUtils.resButton(mChkUseSSH, ConnectionDialogArb.get("SSH_BUTTON_ENABLE")); //$NON-NLS-1$

    mainPanel.add(mChkUseSSH,
      LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));


    // Create a details panel for all other fields.  This is needed so those
    // fields can be disabled as a unit when the top checkbox is not checked.
    JPanel detailsPanel = new JPanel(new GridBagLayout());


    // Line 0: host tunnel entry
    JLabel l = new JLabel();
    ResourceUtils.resLabel(l, mFldHost, ConnectionDialogArb.getString("SSH_LABEL_HOST")); //$NON-NLS-1$
    detailsPanel.add(l, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
    detailsPanel.add(mFldHost, LayoutControl.GBC.gbc(1, 0, 2, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    JLabel l2 = new JLabel();
    ResourceUtils.resLabel(l2, mFldPort, ConnectionDialogArb.getString("SSH_LABEL_PORT")); //$NON-NLS-1$
    detailsPanel.add(l2, LayoutControl.GBC.gbc(3, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP));
    detailsPanel.add(mFldPort, LayoutControl.GBC.gbc(4, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP));

    // Line 1: username tunnel entry
    JLabel l3 = new JLabel();
    ResourceUtils.resLabel(l3, mFldUser, ConnectionDialogArb.getString("SSH_LABEL_USERNAME")); //$NON-NLS-1$
    detailsPanel.add(l3, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
    detailsPanel.add(mFldUser, LayoutControl.GBC.gbc(1, 1, 2, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

    // Line 2: keyfile tunnel entry
    ResourceUtils.resButton(mChkUseKeyfile, ConnectionDialogArb.getString("SSH_BUTTON_KEY_FILE")); //$NON-NLS-1$
    detailsPanel.add(mChkUseKeyfile, LayoutControl.GBC.gbc(0, 2, 2, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

    // Create a sub-panel for the key file row
    JPanel tunnelPanel = new JPanel(new GridBagLayout());
    JLabel l4 = new JLabel();
    ResourceUtils.resLabel(l4, mFldKeyfile, ConnectionDialogArb.getString("SSH_LABEL_KEY_FILE")); //$NON-NLS-1$
    ResourceUtils.resButton(mBtnKeyFileBrowse, ConnectionDialogArb.getString("SSH_BUTTON_BROWSE")); //$NON-NLS-1$
    mBtnKeyFileBrowse.addActionListener(mFldKeyfile);
    mFldKeyfile.setDialogTitle(ConnectionDialogArb.getString("SSH_TITLE_KEY_FILE")); //$NON-NLS-1$
    mFldKeyfile.setDialogType(JFileChooser.OPEN_DIALOG);
    mFldKeyfile.setDirectoryOnly(false);
    // Computed only on the first panel build and then shared by all panels. A .ssh folder created
    // after that is not picked up.
    if (sDefaultDir == null)
    {
        URL defaultDir = URLFactory.newFileURL(Ide.getTrueUserHomeDirectory());
    
        // If the SSH key directory exists, then use it as the default.
        // Otherwise, use the actual home directory.
    
        URL dir = URLFactory.newDirURL(defaultDir, SSH_SETTINGS_DIR);
        // Falls back to the home directory itself when the .ssh folder does not exist.
        sDefaultDir = URLFileSystem.exists(dir) ? dir : defaultDir;
    }
    mFldKeyfile.setDefaultChooserURL(sDefaultDir);
    tunnelPanel.add(l4, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
    tunnelPanel.add(mFldKeyfile, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
    tunnelPanel.add(mBtnKeyFileBrowse, LayoutControl.GBC.gbc(2, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));

    // Add the key file panel to the details panel
    detailsPanel.add(LayoutControl.GBC.createSubPanel(tunnelPanel), LayoutControl.GBC.gbc(0, 3, 5, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.X));

    // Finally, add the details panel to the main panel
    mainPanel.add(LayoutControl.GBC.createSubPanel(detailsPanel), LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.XY));

    return mainPanel;
  }

  /**
   * Enables/disables controls based on the state of the spcified checkboxes.
   * This method is called during initialization as well as whenever any check
   * boxes change states.
   * 
   * @param  sshEnabled    <code>true</code> if the Use SSH Tunnels
   *                       checkbox is checked.
   * @param  tunnelEnabled <code>true</code> if the key file checkbox
   *                       is checked.
   */
  protected void enableControls(boolean sshEnabled, boolean tunnelEnabled)
  {
    mFldHost.setEnabled(sshEnabled);
    mFldPort.setEnabled(sshEnabled);
    mFldUser.setEnabled(sshEnabled);

    mChkUseKeyfile.setEnabled(sshEnabled);
    // The key file field and Browse button need both boxes checked. The key file checkbox itself
    // only needs SSH to be enabled.
    mFldKeyfile.setEnabled(sshEnabled && tunnelEnabled);
    mBtnKeyFileBrowse.setEnabled(sshEnabled && tunnelEnabled);
  }

  @Override
  JComponent getInitialFocusComponent()
  {
    return mFldHost;
  }

  @Override
  String getSetName()
  {
    return ConnectionDialogArb.getString("SSH_TAB_NAME"); //$NON-NLS-1$
  }

  @Override
  void populate(Properties props)
  {
    // A missing value, or anything other than "true" ignoring case, gives false.
    boolean sshEnabled =
      Boolean.parseBoolean(props.getProperty("SSH.Enabled")); //$NON-NLS-1$
    mChkUseSSH.setSelected(sshEnabled);

    mFldUser.setText(props.getProperty("SSH.User", EMPTY_STRING)); //$NON-NLS-1$
    mFldHost.setText(props.getProperty("SSH.Host", EMPTY_STRING)); //$NON-NLS-1$
    // A missing, non-numeric or zero port is shown as 22.
    int port = getInteger(props.getProperty("SSH.Port")); //$NON-NLS-1$
    if (port == 0)
        port = 22;
    mFldPort.setNumber(port);
    
    String filePath = props.getProperty("SSH.LocalFile"); //$NON-NLS-1$
    // The key file box is checked only when a non-empty path is stored. An empty stored path
    // reloads as unchecked.
    if (ModelUtil.hasLength(filePath))
    {
      mChkUseKeyfile.setSelected(true);
      mFldKeyfile.setURL(URLFactory.newFileURL(filePath));
    } 
    else
    {
      mChkUseKeyfile.setSelected(false);
      mFldKeyfile.setURL(null);
    }
  }

  /**
   * Validates the the tunnel properties.  If the SSH tunnel feature is
   * checked in the dialog, this method will ensure that all appropiate
   * fields have been provided.
   * 
   * @throws  oracle.ide.panels.TraversalException
   *                if a required field has not been defined.
   */
  @Override
  void validateProperties() throws TraversalException
  {
    // Validates the current UI state, not the properties last passed to populate. When SSH is
    // unchecked, nothing is checked at all.
    Properties props = getProperties();
    if (Boolean.valueOf(props.getProperty("SSH.Enabled")).booleanValue()) //$NON-NLS-1$
    {
      if (!ModelUtil.hasLength(props.getProperty("SSH.Host"))) //$NON-NLS-1$
        throw new TraversalException(ConnectionDialogArb.get("SSH_ERROR_HOST")); //$NON-NLS-1$      

      int port = getInteger(props.getProperty("SSH.Port")); //$NON-NLS-1$
      // Accepts 1 through 65535. An empty field arrives here as "0" and is rejected.
      if (port <= 0 || port > 65535)
        throw new TraversalException(ConnectionDialogArb.get("SSH_ERROR_PORT")); //$NON-NLS-1$

      if (!ModelUtil.hasLength(props.getProperty("SSH.User"))) //$NON-NLS-1$
        throw new TraversalException(ConnectionDialogArb.get("SSH_ERROR_USERNAME")); //$NON-NLS-1$

      String keyfile = props.getProperty("SSH.LocalFile"); //$NON-NLS-1$
      // The key is present only when the key file box is checked. Present but empty means the box
      // is checked with no file chosen.
      if (keyfile != null)
      {
        if (!ModelUtil.hasLength(keyfile))
          throw new TraversalException(ConnectionDialogArb.get("SSH_ERROR_MISSING_PK_FILE")); //$NON-NLS-1$
        
        URL url = URLFactory.newFileURL(keyfile);
        // The path must name an existing regular file, so a directory is rejected.
        if (!URLFileSystem.exists(url) || !URLFileSystem.isRegularFile(url))
          throw new TraversalException(ConnectionDialogArb.format("SSH_ERROR_BAD_PK_FILE", keyfile)); //$NON-NLS-1$
      }
    }
  }

  /**
   * Returns the tunnel-related properties defined in this tab.  The set
   * of properties is determined by which check boxes are enabled, so
   * only non-disable fields are added.
   * 
   * @return    the selected properties.
   */
  @Override
  Properties getProperties()
  {
    Properties props = new Properties();
    // With SSH unchecked, an empty set is returned. SSH.Enabled is then absent, which populate and
    // validateProperties read as false.
    if (mChkUseSSH.isSelected())
    {
      props.put("SSH.Enabled", Boolean.toString(true)); //$NON-NLS-1$

      props.put("SSH.Host", mFldHost.getText()); //$NON-NLS-1$
      Number portNumber = mFldPort.getNumber();
      // An empty port field is stored as "0", and validateProperties rejects that value.
      String portString = Integer.toString(portNumber!=null? portNumber.intValue(): 0);
      props.put("SSH.Port", portString); //$NON-NLS-1$
      props.put("SSH.User", mFldUser.getText()); //$NON-NLS-1$

      if (mChkUseKeyfile.isSelected())
      {
        // Stored as an empty string rather than omitted. This way validateProperties can tell
        // "checked but no file" apart from "unchecked".
        String filePath = EMPTY_STRING;
        URL url = mFldKeyfile.getURL();
        if (url != null)
          filePath = URLFileSystem.getPlatformPathName(url);

        props.put("SSH.LocalFile", filePath); //$NON-NLS-1$
      }
    }
    return props;
  }

  @Override
  protected String[] getManagedKeys()
  {
    // Kept in step with the keys read in populate and written in getProperties. This includes keys
    // that getProperties omits when a box is unchecked.
    return new String[] { "SSH.Enabled", //$NON-NLS-1$
                          "SSH.Host", //$NON-NLS-1$
                          "SSH.Port", //$NON-NLS-1$
                          "SSH.User", //$NON-NLS-1$
                          "SSH.LocalFile" //$NON-NLS-1$
                       };
  }

  @Override
  public void itemStateChanged(ItemEvent event)
  {
    Object source = event.getSource();
    // Only the two checkboxes drive enabling. The event fires on both select and deselect, so the
    // state is recomputed from both boxes each time.
    if (source == mChkUseSSH || source == mChkUseKeyfile)
    {
      enableControls(mChkUseSSH.isSelected(), mChkUseKeyfile.isSelected());
    }
  }

  /**
   * Returns 0 for null, empty or non-numeric input, which Integer.parseInt reports as
   * NumberFormatException. For example, "2222" gives 2222, while "abc" and " 22" give 0.
   */
  private static int getInteger(String string)
  {
    int value = 0;
	try {
		value = Integer.parseInt(string);
	} catch (NumberFormatException e) {
		
	}
		return value;
  }
}
