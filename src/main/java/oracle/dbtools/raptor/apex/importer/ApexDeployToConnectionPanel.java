/*
 * A wizard page for picking the connection an APEX application is deployed to. onEntry selects a
 * choice already kept in the wizard context and sets the wizard's buttons. Going forward, onExit
 * requires a choice and opens the connection, so a failure shows on this page. It then stores the
 * name and the deploy mark in the context for the later pages.
 */
package oracle.dbtools.raptor.apex.importer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

import oracle.dbtools.raptor.controls.OracleConnectionComboBox;
import oracle.dbtools.raptor.utils.Connections;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.javatools.db.DBException;

/**
 * First step of deploying an APEX application: the connection it is deployed to. The choice
 * goes to the wizard context, with the mark that the application comes from a deploy.
 */
public class ApexDeployToConnectionPanel extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;

  private final OracleConnectionComboBox _connections = new OracleConnectionComboBox();

  public ApexDeployToConnectionPanel()
  {
    super(new GridBagLayout());
    setDefaultTitle(ApexImportArb.getString(ApexImportArb.DEPLOY_TITLE));
    JLabel label = new JLabel(ApexImportArb.getString(ApexImportArb.DEPLOY_TO_CONN));
    label.setLabelFor(_connections.getJComboBox());
    add(label, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
    add(_connections.getJComboBox(), new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
      new Insets(4, 4, 4, 4), 0, 0));
  }

  @Override
  public void onEntry(TraversableContext context)
  {
    // A name left in the context by an earlier visit is selected again; with none, the combo box
    // keeps its own current choice.
    String chosen = (String) context.get(ApexImporter.CONNECTION);
    if (chosen != null)
    {
      _connections.setCurrentConnection(chosen);
    }
    context.getWizardCallbacks().wizardEnableButtons(false, true, false);
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException
  {
    String name = _connections.getCurrentConnectionName();
    // Going back skips the checks, so a null name can be stored; the name and deploy mark are
    // written in either direction.
    if (context.getDirection() == TraversableContext.FORWARD_TRAVERSAL)
    {
      if (name == null)
      {
        throw new TraversalException(ApexImportArb.getString(ApexImportArb.DEPLOY_TO_NO_CONN));
      }
      try
      {
        // the next pages query the chosen connection, which need not be open yet
        Connections.getInstance().getConnection(name);
      }
      catch (DBException e)
      {
        // Only the message of the database error goes to the wizard, as the reason the page cannot
        // be left.
        throw new TraversalException(e.getMessage());
      }
    }
    context.put(ApexImporter.CONNECTION, name);
    context.put(ApexImporter.APEX_FROM_DEPLOY, Boolean.TRUE);
  }
}
