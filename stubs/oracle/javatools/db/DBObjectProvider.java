// Stand-in for the IDE host API (not rebuilt here): a source of database objects.
package oracle.javatools.db;

import oracle.javatools.db.event.DBObjectProviderListener;

public interface DBObjectProvider
{
  void addProviderListener(DBObjectProviderListener listener);

  void removeProviderListener(DBObjectProviderListener listener);
}
