// Stand-in for the IDE host API (not rebuilt here): a node that stands for a database object of a provider (a connection's database).
package oracle.ide.db.model;

import oracle.javatools.db.DBObjectProvider;

public interface DBObjectNode
{
  DBObjectProvider getProvider();

  /** What names the provider (the qualified connection name). */
  Object getProviderIdentifier();
}
