// Stand-in for the IDE host API (not rebuilt here): opens the create and edit dialogs of database objects.
package oracle.ide.db.dialogs;

import oracle.javatools.db.Database;
import oracle.javatools.db.Schema;
import oracle.javatools.db.SchemaObject;

public interface DBEditorFactory
{
  boolean canCreateDBObject(Schema schema, Database database, String type);

  boolean canEditDBObject(SchemaObject object, Database database);

  String getCreateLabel(String type);

  /** Shows the dialog; the config tells how it ended. */
  void launchDialog(DBEditorConfig config);
}
