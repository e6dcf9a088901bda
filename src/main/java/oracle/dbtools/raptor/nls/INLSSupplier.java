package oracle.dbtools.raptor.nls;

import java.sql.Connection;

/**
 * Makes the NLS provider that suits a connection (the host knows the kind of each connection).
 */
public interface INLSSupplier
{
  DefaultNLSProvider getNLSProvider(Connection conn);

  DefaultNLSProvider getNLSProvider(String connectionName);
}
