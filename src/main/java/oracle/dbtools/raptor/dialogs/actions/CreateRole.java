package oracle.dbtools.raptor.dialogs.actions;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.security.RoleDialog;
import oracle.dbtools.raptor.dialogs.security.SubjectDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * Calls the RoleDialog to create a role on the connection of the selected object, as CreateUser
 * does for users.
 * @see RoleDialog
 */
public class CreateRole extends AbstractMenuAction
{
  @Override
  public void launch()
  {
    try
    {
      DBObject dbo = getDBObject();
      ObjectActionController.ObjectActionPostProcess pc = ObjectActionController.getPostProcessCallback(getObjectAction(), dbo);
      setBlockOACRefresh(true);
      new RoleDialog().showDialog(SubjectDialog.Operation.CREATE_NEW, dbo.getConnection(), (String) null, pc);
    }
    catch (Exception exp)
    {
      Logger.warn(this.getClass(), exp);
    }
  }
}
