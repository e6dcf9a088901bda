// Stand-in for the IDE host API (not rebuilt here): the registered factories of database object dialogs.
package oracle.ide.db.dialogs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import oracle.ide.model.Element;
import oracle.javatools.db.Database;
import oracle.javatools.db.SchemaObject;

public final class DBEditorFactoryRegistry
{
  private static final List<DBEditorFactory> FACTORIES = new CopyOnWriteArrayList<DBEditorFactory>();

  private DBEditorFactoryRegistry()
  {
  }

  public static void registerFactory(DBEditorFactory factory)
  {
    FACTORIES.add(factory);
  }

  /** The first factory that creates objects of the type, or null. */
  public static DBEditorFactory getCreateFactory(Database database, String type)
  {
    for (DBEditorFactory f : FACTORIES)
    {
      if (f.canCreateDBObject(null, database, type))
        return f;
    }
    return null;
  }

  /** The first factory that edits the object, or null. */
  public static DBEditorFactory getEditFactory(SchemaObject object, Database database)
  {
    for (DBEditorFactory f : FACTORIES)
    {
      if (f.canEditDBObject(object, database))
        return f;
    }
    return null;
  }

  /** A factory for a navigator node: the first one registered, when any is. */
  public static DBEditorFactory getEditFactory(Element node)
  {
    return FACTORIES.isEmpty() ? null : FACTORIES.get(0);
  }
}
