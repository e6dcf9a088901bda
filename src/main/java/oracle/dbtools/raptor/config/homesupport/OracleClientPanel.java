/*
 * Shows the configured client home as read-only text ("type: location"), with a Configure button
 * that opens ConfigureClientPanel in a dialog. onEntry loads the home from the OracleHomeSettings
 * in the context's property storage. actionPerformed passes the current home to the dialog in a
 * Namespace under ConfigureClientPanel.HOME_KEY and reads it back if the user confirms. onExit
 * writes m_home back to the same settings, removing the entry when it is null.
 */
package oracle.dbtools.raptor.config.homesupport;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JTextField;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.config.PreferencesArb;
import oracle.dbtools.raptor.config.homesupport.OracleHomeSettings.OracleHome;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

public class OracleClientPanel
  extends DefaultTraversablePanel implements ActionListener
{
  private static final String CONFIGURE_CLIENT_CMD =
    "AdvancedInfo.ConfigureClient";

  private JTextField m_fldClientInfo;
  private JButton m_btnClientConfig;
  /**
   * Current home, or null when none is configured. It changes only through updateOracleClient.
   */
  private OracleHome m_home;

  public OracleClientPanel()
  {
    m_fldClientInfo = new JTextField();
    m_btnClientConfig = new JButton();

    setLayout(new GridBagLayout());

    m_fldClientInfo.setEditable(false);

    add(m_fldClientInfo, LayoutControl.GBC.gbc(0, 0, 1, 1,
                                           LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
                                           LayoutControl.GBC.Fill.X,
                                           LayoutControl.GBC.Spring.X)
                                           );

    ResourceUtils.resButton(m_btnClientConfig, 
                            PreferencesArb.getString("BUTTON_CONFIGURE"));
    m_btnClientConfig.setActionCommand(CONFIGURE_CLIENT_CMD);
    m_btnClientConfig.addActionListener(this);

    add(m_btnClientConfig, LayoutControl.GBC.gbc(1, 0, 1, 1,
                                               LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));
  }

  @Override
  public void onEntry(TraversableContext tc)
  {
    OracleHomeSettings settings = OracleHomeSettings.createSettings(tc);
    updateOracleClient(settings.getHome());
  }

  @Override
  public void onExit(TraversableContext tc) throws TraversalException
  {
    OracleHomeSettings settings = OracleHomeSettings.createSettings(tc);
    settings.setHome(m_home);
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    if (CONFIGURE_CLIENT_CMD.equals(e.getActionCommand()))
    {
      Namespace terms = new Namespace();
      // ConfigureClientPanel.onEntry fills its controls from this value, and its onExit replaces
      // it with the checked home.
      terms.put(ConfigureClientPanel.HOME_KEY, m_home);
      TDialogLauncher dl = createDialog(terms);
      // If the dialog is cancelled, the Namespace is ignored and m_home stays unchanged.
      boolean ok = dl.showDialog();
      if (ok)
      {
        OracleHome home = 
          (OracleHome)terms.get(ConfigureClientPanel.HOME_KEY);
        updateOracleClient(home);
      }
    }
  }

  private void updateOracleClient(OracleHome home)
  {
    // Uses OracleHome.equals, so the field text is rebuilt only when the type or location differs.
    // Because m_home starts as null, a null home on first entry leaves the field empty.
    if (ModelUtil.areDifferent(home, m_home))
    {
      m_home = home;
      
      StringBuilder buf = new StringBuilder();
      
      if (home != null)
      {
        // Text is the type's toString, then ": ", then the location's display string.
        buf.append(home.getType().toString());
        buf.append(": ");
        buf.append(URLFileSystem.toDisplayString(home.getLocation()));
      }
      
      m_fldClientInfo.setText(buf.toString());
    }
  }

  /**
   * Builds but does not show the dialog. It is packed, gives initial focus to the directory
   * chooser, uses the title as its accessible name, and adds the page's Test button next to the
   * standard buttons.
   */
  public TDialogLauncher createDialog(Namespace terms)
  {
    ConfigureClientPanel panel = new ConfigureClientPanel();
    String title = PreferencesArb.getString("TITLE_CONFIGURE");
    TDialogLauncher dl = new TDialogLauncher(this, title,
                                             panel, terms);
    dl.setPackDialog(true);
    JEWTDialog dialog = dl.initDialog();
    dialog.setInitialFocus(panel.getInitialFocusComponent());
    dialog.getAccessibleContext().setAccessibleName(title);
    
    JButton testButton = panel.getTestButton();
    if (testButton != null)
    {
       dialog.addCustomButton(testButton);       
    }
    
    return dl;
  }
}
