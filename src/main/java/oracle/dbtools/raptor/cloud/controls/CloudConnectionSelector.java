/*
 * A connection-picker panel, built on ConnectionPanelUI, limited to one SessionType. It lists
 * names from CConnections, enables its buttons only when the current name has stored info, and
 * opens ConnectionEditor to create or edit a connection. The static getConnection puts an
 * anonymous subclass in a one-page wizard dialog whose OK button follows whether a name is set. It
 * returns the chosen name, or null when the dialog does not complete.
 */
package oracle.dbtools.raptor.cloud.controls;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.http.SessionType;
import oracle.dbtools.raptor.cloud.connection.CConnections;
import oracle.dbtools.raptor.cloud.connection.ui.ConnectionEditor;
import oracle.dbtools.raptor.controls.ConnectionPanelUI;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.help.HelpSystem;
import oracle.javatools.util.SwingUtils;

public class CloudConnectionSelector extends ConnectionPanelUI
{
  private final SessionType m_type;
  
  public CloudConnectionSelector(SessionType type)
  {
      super(false, false, null);
      // m_type is assigned before resetConnections because the overridden listConnections and
      // checkConnection here read it.
      m_type = type;
      resetConnections();
  }

  public String[] listConnections()
  {
    return CConnections.getInstance(m_type).listConnections();
  }

  protected void checkConnection()
  {
    String curName = getConnectionName();
    // Buttons are enabled only when stored info exists for the current name; an unknown name
    // disables them.
    if (CConnections.getInstance(m_type).getConnectionInfo(curName) != null )
        enableButtons(true);
    else
        enableButtons(false);
  }

  protected String getSettingsKey()
  {
    return LAST_CONN_KEY;
  }
  
  protected String runConnectionDialog(String name)
  {
    ConnectionEditor ce = ConnectionEditor.getInstance(this);

    // A null name means no existing connection to edit, so the editor creates a new one of this
    // type instead.
    if (name != null)
        return ce.editConnection(name, m_type);
    else
        return ce.createConnection(m_type);
  }

  public static String getConnection(final String title,
                                     final String prompt,
                                     final String helpID, SessionType type)
  {
    CloudConnectionSelector ccs
      = new CloudConnectionSelector(type) {
        // The ancestor dialog is looked up once it is first needed and then cached; while no
        // dialog ancestor exists the field stays null and the lookup is repeated.
        private JEWTDialog m_dlg;

        private JEWTDialog getParentDialog()
        {
          if (m_dlg == null)
            m_dlg = (JEWTDialog) SwingUtils.getAncestorDialog(this);
          return m_dlg;
        }

        public boolean setConnectionName(String name)
        {
          if (super.setConnectionName(name))
          {
            JEWTDialog dialog = getParentDialog();
            if (dialog != null)
            {
              // OK is enabled only for a non-null name, and only after the superclass has accepted
              // that name.
              dialog.setOKButtonEnabled(name != null);
            }
            return true;
          }
          else
          {
            return false;
          }
        }
      };
    HelpSystem hs = HelpSystem.getHelpSystem();
    hs.registerTopic(ccs, "f1_odbselectconnection_html");
    JEWTDialog dlg =
      OnePageWizardDialogFactory.createJEWTDialog(ccs, 
                                                  ccs.getDefaultFocusComponent(),
                                                  title);
    // The initial OK state depends only on whether any connection exists.
    dlg.setOKButtonEnabled(ccs.getConnectionCount() > 0);
    ccs.setConnectionPrompt(prompt);
    String rslt = null;
    // The selected name is read only when runDialog reports success; otherwise the result stays
    // null.
    if (WizardLauncher.runDialog(dlg))
    {
      rslt = ccs.getConnectionName();
    }
    return rslt;
  }
  
  /**
   * The settings key that getSettingsKey returns to the superclass.
   */
  private static final String LAST_CONN_KEY =
    "CloudConnectionSelector.LAST_CONNECTION";
}
