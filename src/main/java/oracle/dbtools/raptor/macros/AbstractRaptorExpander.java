package oracle.dbtools.raptor.macros;

import java.util.Properties;

import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.model.Element;

/**
 * A macro of the external tools that expands to a value of the connection in use: that of the
 * selected navigator node, else the active connection.
 */
public abstract class AbstractRaptorExpander
{
  /**
   * @return the macro's value for the context
   */
  public abstract String expand(Context context);

  /**
   * @return the properties of the context's connection, or null when there is none
   */
  protected Properties getConnectionInfo(Context context)
  {
    String connName = null;
    if (context != null && context.getNode() instanceof Element)
    {
      DBObject dbo = new DBObject((Element<?, ?>) context.getNode());
      connName = dbo.getConnectionName();
    }
    if (connName == null)
    {
      connName = Connections.getActiveConnectionName();
    }
    return connName != null ? Connections.getInstance().getConnectionInfo(connName) : null;
  }
}
