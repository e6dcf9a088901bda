package oracle.dbtools.raptor.utils;

import oracle.dbtools.db.ConnectionIdentifier;

/**
 * Checks whether a feature of the database (for example "dbms_cloud") is there to use.
 */
public interface DatabaseFeature
{
  boolean isFeatureEnabled(ConnectionIdentifier connectionIdentifier, String feature);
}
