package oracle.dbtools.raptor.utils;

import oracle.dbtools.db.ConnectionIdentifier;
import oracle.dbtools.db.ConnectionSupport;

/**
 * The checks of the database features, by feature id. The host's registry comes through
 * {@link ConnectionSupport}; without one, no feature is enabled.
 */
public abstract class DatabaseFeatureRegistry
{
  /**
   * @return true when the feature's check says it is enabled on the connection
   */
  public static boolean isFeatureEnabled(ConnectionIdentifier id, String feature)
  {
    DatabaseFeatureRegistry registry = ConnectionSupport.getFeatureRegistry();
    return registry != null && id != null && feature != null && registry.isFeatureEnabledImpl(id, feature);
  }

  protected abstract boolean isFeatureEnabledImpl(ConnectionIdentifier id, String feature);
}
