// Stand-in for the IDE host API (not rebuilt here): listener of a provider's object changes.
package oracle.javatools.db.event;

import java.util.Collection;
import java.util.EventListener;

import oracle.javatools.db.DBObjectProvider;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

public abstract class DBObjectProviderListener implements EventListener
{
  public void providerReloaded(DBObjectProvider provider)
  {
  }

  public void schemaObjectsAdded(DBObjectProvider provider, Schema schema, Collection<? extends SchemaObject> objects)
  {
  }

  public void schemaObjectsRemoved(DBObjectProvider provider, Schema schema, Collection<? extends SchemaObject> objects)
  {
  }

  public void objectUpdated(DBObjectChange change)
  {
  }
}
