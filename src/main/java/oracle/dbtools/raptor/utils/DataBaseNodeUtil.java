package oracle.dbtools.raptor.utils;

import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.javatools.db.Database;
import oracle.javatools.db.SchemaObject;

/**
 * Actions on the database objects of navigator nodes.
 */
public final class DataBaseNodeUtil
{
  private DataBaseNodeUtil()
  {
  }

  /**
   * Opens the edit dialog of the node's object (when an edit dialog is registered for its kind).
   *
   * @return true when a dialog was opened
   */
  public static boolean editNodeWizard(DatabaseNode node)
  {
    if (node == null)
    {
      return false;
    }
    DBObject dbo = new DBObject(node);
    SchemaObject obj = dbo.getSchemaObject();
    Database db = dbo.getDatabase();
    if (obj == null || db == null)
    {
      return false;
    }
    DBEditorFactory factory = DBEditorFactoryRegistry.getEditFactory(obj, db);
    if (factory == null)
    {
      return false;
    }
    factory.launchDialog(DBEditorConfig.newEditConfig(db, obj));
    return true;
  }
}
