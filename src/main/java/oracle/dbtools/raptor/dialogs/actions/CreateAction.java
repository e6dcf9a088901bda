/*
 * Menu action that opens the registered create editor for the object type given as its argument,
 * against the selected object's database. It is enabled only when the schema object and the
 * database are both present and a create factory exists for that type. An unsuccessful editor
 * result blocks the refresh after the action.
 */
package oracle.dbtools.raptor.dialogs.actions;

import oracle.ide.Context;
import oracle.ide.db.dialogs.DBEditorConfig;
import oracle.ide.db.dialogs.DBEditorFactory;
import oracle.ide.db.dialogs.DBEditorFactoryRegistry;
import oracle.javatools.db.Database;
import oracle.javatools.db.SchemaObject;

public class CreateAction extends AbstractMenuAction
{
  private String _objectType;

  @Override
  public void launch()
  {
    SchemaObject obj = getDBObject().getSchemaObject();
    Database db = getDBObject().getDatabase();
    
    // Assertions run only with -ea; launch relies on isEnabled having already found a database, an
    // object and a factory.
    assert (db != null);
    assert (obj != null);
    
    DBEditorFactory factory = DBEditorFactoryRegistry.getCreateFactory(db, _objectType);
    DBEditorConfig config = DBEditorConfig.newCreateConfig(db, _objectType, obj);
    factory.launchDialog(config);
    if (config.getResult() != DBEditorConfig.Result.SUCCESS)
    {
      setBlockOACRefresh(true);
    }
  }

  @Override
  public void setArgs(String args)
  {
    // The argument is the object type used for the factory lookup; it stays null until this is
    // called.
    _objectType = args;
  }

  @Override
  public boolean isEnabled(Context context)
  {
    boolean enabled = false; 
    
      SchemaObject obj = getDBObject().getSchemaObject();
      Database db = getDBObject().getDatabase();
      if (db != null && obj != null)
      {
        DBEditorFactory factory = DBEditorFactoryRegistry.getCreateFactory(db, _objectType);
        if (null != factory)
        {  
          enabled = true;
        }
      }

    return enabled;
  }
}
