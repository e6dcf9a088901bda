/*
 * Opens the user dialog in edit mode for the schema that owns the selected object, passing that
 * object's connection and a post-process callback from ObjectActionController; any exception
 * raised while preparing or showing the dialog is logged as a warning and not rethrown.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.sql.Connection;

import oracle.dbtools.raptor.controls.sqldialog.ObjectActionController;
import oracle.dbtools.raptor.dialogs.security.SubjectDialog;
import oracle.dbtools.raptor.dialogs.security.UserDialog;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Logger;

/**
 * Calls the UserDialog
 * @see SubjectDialog
 * @see UserDialog
 */
public class EditUser extends AbstractMenuAction{

	@Override
	public void launch() {
		UserDialog dialog= new UserDialog();
		try {
			Connection conn = getDBObject().getConnection();
			DBObject object = getDBObject();
			oracle.dbtools.raptor.controls.sqldialog.ObjectActionController.ObjectActionPostProcess parent = ObjectActionController
					.getPostProcessCallback(getObjectAction(), object);
			setBlockOACRefresh(true);

			// The selected object's schema name is what identifies the user being edited.
			dialog.showDialog(SubjectDialog.Operation.EDIT,conn,object.getSchemaName(),parent);
		}catch (Exception ex){
			Logger.warn(this.getClass(),ex);
		}
	}
}
