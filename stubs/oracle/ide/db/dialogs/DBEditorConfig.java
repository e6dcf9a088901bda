// Stand-in for the IDE host API (not rebuilt here): what a create or edit dialog of a database object works on, and how it ended.
package oracle.ide.db.dialogs;

import oracle.javatools.db.DBObject;
import oracle.javatools.db.Database;
import oracle.javatools.db.SchemaObject;

public class DBEditorConfig
{
  /** How the dialog ended. */
  public enum Result
  {
    SUCCESS, CANCELLED, FAILED
  }

  private final Database _database;
  private final String _type;
  private final DBObject _parent;
  private final SchemaObject _object;
  private Result _result = Result.CANCELLED;

  private DBEditorConfig(Database database, String type, DBObject parent, SchemaObject object)
  {
    _database = database;
    _type = type;
    _parent = parent;
    _object = object;
  }

  /** Creating an object of the type under parent (a schema or an object). */
  public static DBEditorConfig newCreateConfig(Database database, String type, DBObject parent)
  {
    return new DBEditorConfig(database, type, parent, null);
  }

  /** Editing the object. */
  public static DBEditorConfig newEditConfig(Database database, SchemaObject object)
  {
    return new DBEditorConfig(database, object.getType(), null, object);
  }

  public Database getDatabase()
  {
    return _database;
  }

  public String getObjectType()
  {
    return _type;
  }

  public DBObject getParent()
  {
    return _parent;
  }

  public SchemaObject getObject()
  {
    return _object;
  }

  public boolean isCreate()
  {
    return _object == null;
  }

  public Result getResult()
  {
    return _result;
  }

  public void setResult(Result result)
  {
    _result = result;
  }
}
