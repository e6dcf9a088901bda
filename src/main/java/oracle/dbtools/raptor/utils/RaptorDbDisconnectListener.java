/*
 * Vetoes a disconnect until the user has dealt with work that depends on the connection, and acts
 * only in standalone mode. checkDisconnect locks the connection and returns early if it is already
 * closed. It then offers to close open internal worksheet connections derived from it, and for a
 * live Oracle connection with a pending transaction asks to commit, roll back or cancel. Any
 * refusal or failure throws DisconnectVetoException, and the finally block releases the lock taken
 * at the start.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;

import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.controls.SelectListPanel;
import oracle.dbtools.raptor.controls.UIDBAccessSafe;
import oracle.dbtools.raptor.dialogs.SQLErrorDialog;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.ide.Ide;
import oracle.ide.controls.checkboxlist.CheckBoxListModel;
import oracle.ide.dialogs.OptionSelectionDialog;
import oracle.ide.help.HelpSystem;

/**
 * Implementation for Disconnect Listener.
 **/
public class RaptorDbDisconnectListener
  implements ConnectionDisconnectListener
{
  /**
   * checkDisconnect compares the selected option's text with these strings, and OPTIONS gives the
   * order the dialog lists them in.
   */
  public static final String OPTION_COMMIT = ConnectionArb.getString("RDEP_COMMIT"); //$NON-NLS-1$
  public static final String OPTION_ROLLBACK = ConnectionArb.getString("RDEP_ROLLBACK"); //$NON-NLS-1$
  public static final String OPTION_CANCEL_DISCONNECT =
      ConnectionArb.getString("OPTION_CANCEL_DISCONNECT"); //$NON-NLS-1$
  public static final String[] OPTIONS =
      { OPTION_COMMIT, OPTION_ROLLBACK, OPTION_CANCEL_DISCONNECT
      };

  private static RaptorDbDisconnectListener INSTANCE;

  /**
   * Lazily created singleton; synchronized so concurrent first calls share one instance.
   */
  public static synchronized RaptorDbDisconnectListener getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new RaptorDbDisconnectListener();
    }
    return INSTANCE;
  }

  private RaptorDbDisconnectListener()
  {
  }

  @Override
  @UIDBAccessSafe
  public void checkDisconnect(ConnectionDetails details)
    throws DisconnectVetoException
  {
    String qualifiedConnectionName = details.getQualifiedConnectionName();

    Connection connection = null;
    Connections instance = Connections.getInstance();
    // Outside standalone mode no check is made and the disconnect always proceeds.
    if (RaptorExtensionConstants.isStandAlone())
    {
      try
      {
        Connection cn = details.getConnection();
        if (cn != null)
        {
          // A lock that cannot be taken vetoes at once; connection is still null then, so finally
          // does not unlock a lock never held.
          if (!instance.lock(cn, true))
          {
            throw new DisconnectVetoException(details,
                "Could not lock connection"); //$NON-NLS-1$
          }
          // remember the locked connection so it is unlocked in the finally block
          connection = cn;
          try
          {
            // An already closed connection needs no checks. If isClosed itself fails, the error is
            // logged and the disconnect is allowed too.
            if (cn.isClosed())
            {
              return;
            }
          }
          catch (SQLException e2)
          {
            Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                "An attempt to determine pending transaction for the just closed connection failed."); //$NON-NLS-1$
            return;
          }
          // check for internal worksheet connections with the specified
          // connection
          // as the target.  If there are any, they need to be closed
          // before this connection can be closed
          if (!Connections.isPrivateConnection(qualifiedConnectionName))
          {
            CheckBoxListModel cblm = determineDependentConnections(qualifiedConnectionName);
            if (cblm.getSize() > 0)
            {
              SelectListPanel listPanel = new SelectListPanel();
              listPanel.setCheckedList(true);
              listPanel.setListModel(cblm);
              listPanel.setHelpID(null);
              listPanel.setPrompt(ConnectionArb.getString("RELATED_CONNS_LIST")); //$NON-NLS-1$
              listPanel.setDescription(ConnectionArb.format("RELATED_CONNS_TEXT", //$NON-NLS-1$
                  new Object[] { Connections.getDisplayName(qualifiedConnectionName) }));
              boolean hasConfirmed =
                  listPanel.showDialog(null,
                      ConnectionArb.getString("RELATED_CONNS_TITLE")); //$NON-NLS-1$
              // Dismissing the list vetoes the disconnect. Each selected connection is then closed
              // in turn, and the first one that fails to close vetoes, leaving later ones open.
              if (!hasConfirmed)
              {
                throw new DisconnectVetoException(details, (String) null);
              }
              List selItems = cblm.getSelectionList();
              if (selItems != null)
              {
                for (String selConnName : (List<String>)selItems)
                {
                  boolean bClosed = instance.closeConnection(selConnName);
                  if (!bClosed)
                  {
                    throw new DisconnectVetoException(details, (String) null);
                  }
                }
              }
            }
          }
          // The transaction prompt appears only for an Oracle connection that is alive and reports
          // a pending transaction.
          if (instance.isOracle(cn))
          {
            if (DBUtil.isOracleConnectionAlive(cn))
            {
              if (DBUtil.hasTransaction(cn))
              {
                // success stays false when the dialog is dismissed, when the cancel option is
                // chosen, or when commit or rollback throws. After a SQL error an error dialog is
                // shown, and all three cases veto.
                boolean success = false;
                OptionSelectionDialog dialog = new OptionSelectionDialog();
                HelpSystem.getHelpSystem().registerTopic(dialog,
                    "f1_connection_has_pending_changes_html");
                if (dialog.showDialog(
                    Ide.getMainWindow(),
                    ConnectionArb.format(
                        "CONNECTION_HAS_TRANSACTIONS_MSG", new Object[] //$NON-NLS-1$
                        { Connections
                            .getDisplayName(qualifiedConnectionName) }),
                    ConnectionArb.getString("SELECT_ON_DISCONNECT_OPTIONS_MSG"), //$NON-NLS-1$
                    OPTIONS, "f1_connection_has_pending_changes_html")) //$NON-NLS-1$
                {
                  String action = dialog.getSelectedOption().toString();
                  try
                  {
                    if (action.equals(OPTION_COMMIT))
                    {
                      cn.commit();
                      success = true;
                    }
                    else if (action.equals(OPTION_ROLLBACK))
                    {
                      cn.rollback();
                      success = true;
                    }
                  }
                  catch (SQLException e)
                  {
                    SQLErrorDialog.showErrorDialog(qualifiedConnectionName,
                        null, "Transaction Error", e); //$NON-NLS-1$
                  }

                }
                if (!success)
                {
                  throw new DisconnectVetoException(details, (String) null);
                }
              }
            }
          }
        }
      }
      finally
      {
        if (connection != null)
        {
          instance.unlock(connection);
        }
      }
    }
  }

  /**
   * Collects the open internal worksheet connections that were derived from
   * the given connection.
   */
  private CheckBoxListModel determineDependentConnections(String qualifiedConnectionName)
  {
    // Scans the connection names of the internal temporary store and keeps only open ones whose
    // UnsharedWorksheetOriginalConnectionName property equals the given name. An empty model means
    // no dependents and no dialog.
    CheckBoxListModel cblm = new CheckBoxListModel();
    Connections instance = Connections.getInstance();
    String internal =
        instance.getTemporaryConnectionStore("internal")
            .getStoreName();
    Icon dbIcon = RaptorImagesArb.getIcon("DB_W_PLUG");
    for (String c : instance.getConnNames(internal))
    {
      if (instance.isConnectionOpenFast(c))
      {
        if (qualifiedConnectionName.equals(instance.getConnectionInfo(c)
            .getProperty("UnsharedWorksheetOriginalConnectionName")))
        {
          cblm.addElement(c, dbIcon, true, false, Connections.getDisplayName(c));
        }
      }
    }
    return cblm;
  }

  /**
   * Nothing happens after a disconnect; all checks are done in checkDisconnect.
   */
  @Override
  public void connectionDisconnected(ConnectionDetails event)
  {
    //unused
  }
}
