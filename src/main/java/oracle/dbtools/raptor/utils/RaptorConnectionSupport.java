/*
 * Shared ConnectionSupport that supplies the connection lock manager, takes the connection
 * resolver from Connections, and uses the database feature registry singleton.
 */
package oracle.dbtools.raptor.utils;

import java.sql.Connection;

import javax.swing.SwingUtilities;

import oracle.dbtools.db.ConnectionResolverImplementation;
import oracle.dbtools.db.ConnectionSupport;
import oracle.dbtools.db.DefaultLockManager;
import oracle.dbtools.db.LockManager;
import oracle.dbtools.raptor.features.DatabaseFeatureRegistryImpl;
import oracle.ide.Ide;
import oracle.javatools.dialogs.MessageDialog;

public final class RaptorConnectionSupport
  extends ConnectionSupport
{
  /**
   * On the event dispatch thread the user answers a confirm dialog and that answer is returned. On
   * any other thread the message is only logged at fine level and true is returned, so background
   * callers never block on a dialog.
   */
  private static final LockManager LOCK = new DefaultLockManager()
  {
    @Override
    protected boolean prompt(Connection connection)
    {
      boolean confirmed = true;
      if (SwingUtilities.isEventDispatchThread())
        confirmed = MessageDialog.confirm(Ide.getMainWindow(),
                                          oracle.dbtools.raptor.Messages.getString("Connections.8"), //$NON-NLS-1$
                                          oracle.dbtools.raptor.Messages.getString("Connections.9"), //$NON-NLS-1$
                                          null, false,
                                          oracle.dbtools.raptor.Messages.getString("Connections.10"),
                                          oracle.dbtools.raptor.Messages.getString("Connections.11")); //$NON-NLS-1$ //$NON-NLS-2$
      else
        Connections.LOGGER.fine(oracle.dbtools.raptor.Messages.getString("Connections.9")); //$NON-NLS-1$
      return confirmed;
    }
  };

  /**
   * Created eagerly when the class loads; getInstance always returns this one object.
   */
  private static final RaptorConnectionSupport INSTANCE = new RaptorConnectionSupport();

  public static RaptorConnectionSupport getInstance()
  {
    return INSTANCE;
  }

  @Override
  protected LockManager lockManager()
  {
    return LOCK;
  }

  @Override
  protected ConnectionResolverImplementation connectionResolver()
  {
    // Looked up on every call rather than cached, so it follows whatever resolver Connections
    // holds at the time.
    return Connections.getInstance().getConnectionResolver();
  }

  @Override
  protected DatabaseFeatureRegistry featureRegistry()
  {
    return DatabaseFeatureRegistryImpl.getInstance();
  }
}
