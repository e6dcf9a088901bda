/*
 * Opens the user dialog in create mode for the selected object's connection, passing a
 * post-process callback built from this action and the object. The refresh after the action is
 * blocked before the dialog opens, and any exception is logged as a warning.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.sql.Connection;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.security.SubjectDialog;
import oracle.dbtools.raptor.dialogs.security.UserDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

public class CreateUser extends AbstractMenuAction
{
  public CreateUser()
  {
  }
  
  @Override
  public void launch()
  {
    UserDialog usrDialog = new UserDialog();
    try
    {
      Connection conn = getDBObject().getConnection();
      DBObject dbo = getDBObject();
      ObjectActionController.ObjectActionPostProcess pc = ObjectActionController.getPostProcessCallback(getObjectAction(), dbo);
      setBlockOACRefresh(true);
      usrDialog.showDialog (SubjectDialog.Operation.CREATE_NEW, conn, dbo, pc);
    }
    catch (Exception exp)
    {
      Logger.warn(this.getClass(), exp);
    }
  }
 
}
