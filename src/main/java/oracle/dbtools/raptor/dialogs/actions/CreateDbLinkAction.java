/*
 * Collects a connection, a link name and a public flag in a small dialog, then creates a database
 * link on the selected object's database that points at the chosen connection. Host, port, SID or
 * service name, user and the IDENTIFIED BY value are read from the chosen connection's properties
 * under keys held in the message bundle; when the IDENTIFIED BY value is absent, a second prompt
 * asks for it. SQL errors are shown in an error dialog, and other failures are rethrown as runtime
 * exceptions.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dbtools.raptor.controls.DBConnectionComboBox;
import oracle.dbtools.raptor.dialogs.Messages;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.Ide;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.ui.layout.VerticalFlowLayout;

public class CreateDbLinkAction extends AbstractMenuAction
{
  public CreateDbLinkAction()
  {
  }
  
  @Override
  public void launch()
  {
    String title = Messages.getString("CreateDbLinkAction.0"); //$NON-NLS-1$
    JPanel panel = new JPanel(new GridBagLayout());
    JLabel connectionLabel = new JLabel (Messages.getString("CreateDbLinkAction.1")); //$NON-NLS-1$
    DBConnectionComboBox connection = new DBConnectionComboBox();
    JLabel nameLabel = new JLabel (Messages.getString("CreateDbLinkAction.2")); //$NON-NLS-1$
    JTextField name = new JTextField();
    JRadioButton publicLink = new JRadioButton(Messages.getString("CreateDbLinkAction.3")); //$NON-NLS-1$
    // Labels go in column 0 and inputs in column 1 on rows 0 to 2; the name field and the radio
    // button take weightx 1.0, and the name field gets 151 pixels of extra internal width.
    panel.add(connectionLabel,  
              new GridBagConstraints
              (0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, 
                    new Insets(1, 1, 0, 0), 38, 0));
    panel.add(connection.getJComboBox(),
              new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                              GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
    panel.add(nameLabel,
              new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 
                              GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 38, 0));
    panel.add(name,
              new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
                              GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 151, 0));
    panel.add(publicLink,
              new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
                              GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 151, 0));
    
    String ddlString = null;
    // The link is created only when this dialog is accepted; cancelling does nothing.
    if (OnePageWizardDialogFactory.runDialog ((Object)panel, (Component)name, title))
    {
      try
      {
        String connectionStr = connection.getCurrentConnectionName();
        Properties props = 
          Connections.getInstance().getConnectionInfo(connectionStr);
  
        String host = props.getProperty(Messages.getString("CreateDbLinkAction.4")); //$NON-NLS-1$
        String port = props.getProperty(Messages.getString("CreateDbLinkAction.5")); //$NON-NLS-1$
        String sid = props.getProperty(Messages.getString("CreateDbLinkAction.6")); //$NON-NLS-1$
        String user = props.getProperty(Messages.getString("CreateDbLinkAction.7")); //$NON-NLS-1$
  
        String plain = props.getProperty(Messages.getString("CreateDbLinkAction.8")); //$NON-NLS-1$
        // When the connection properties lack the IDENTIFIED BY value, a second dialog asks for
        // it, and cancelling that dialog returns without running anything.
        if (plain == null)
        {
          String dialogTitle = Messages.getString("CreateDbLinkAction.9"); //$NON-NLS-1$
          JPanel pPanel = new JPanel(new VerticalFlowLayout());
          pPanel.add(new JLabel(Messages.getString("CreateDbLinkAction.10"))); //$NON-NLS-1$
          JTextField text = new JTextField();
          pPanel.add(text);
          if (OnePageWizardDialogFactory.runDialog ((Object)pPanel, (Component)text, dialogTitle))
          {
            plain = text.getText();
          }
          else
          {
            return;
          }
        }
        
        // With name LNK and public selected, this gives "CREATE  public  DATABASE LINK LNK CONNECT
        // TO <user> IDENTIFIED BY ... USING
        // '(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=h)(PORT=p))(CONNECT_DATA=(SID=s)))'", or
        // SERVICE_NAME=s for a connection made with a service name.
        ddlString = "CREATE " + (publicLink.isSelected()?" public " : " ") + " DATABASE LINK "+name.getText()+" CONNECT TO "+user+" IDENTIFIED BY "+plain+
                      " USING '(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=("+(sid != null ? "SID="+sid : "SERVICE_NAME="+props.getProperty("serviceName"))+")))'";
        // The statement runs on the selected object's database connection; the connection picked
        // in the dialog only supplies the link's target. The statement is closed in finally even
        // when execute throws.
        Statement stmt = getDBObject().getDatabase().getConnection().createStatement();
        try
        {
          stmt.execute(ddlString);
        }
        finally
        {
          stmt.close();
        }
      }      
      catch (SQLException sqle)
      {
        // The server message shows under the dialog's own title.
        MessageDialog.error (Ide.getMainWindow(), sqle.getMessage(), 
                             Messages.getString("CreateDbLinkAction.22"), null); //$NON-NLS-1$
      }
      catch (Exception e)
      {
        // Only the message is carried into the runtime exception; the original exception is not
        // attached as its cause.
        throw new RuntimeException(e.getMessage());
      } 
    }
  }
  
}
