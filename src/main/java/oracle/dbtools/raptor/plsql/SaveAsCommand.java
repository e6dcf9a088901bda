/*
 * Extends the IDE save-as command for PL/SQL nodes. It proposes a .pls file in the user's home
 * directory, and after a save whose result is not 2 it records the new file against the node's
 * database URL in the Project singleton.
 */
package oracle.dbtools.raptor.plsql;

import java.io.File;
import java.net.URL;

import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.navigator.plsql.Project;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.model.Node;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.resource.IdeArb;
import oracle.javatools.dialogs.MessageDialog;

public class SaveAsCommand extends oracle.ide.cmd.SaveAsCommand
{
  
  @Override
  protected boolean saveFileDlgOK(Context context, Node node, String path) {
      if (node != null && node instanceof PlSqlNode){
    	   // A DBURLFormatHelper name of EMP_API becomes EMP_API.pls under user.home; it is set as
    	   // the selectedURL context property before the superclass handles the dialog.
    	   URL homeDir = URLFactory.newDirURL(new File(System.getProperty("user.home")));
	       URL newURL = URLFactory.newURL(homeDir, DBURLFormatHelper.getName(node.getURL())+".pls");
	       context.setProperty("selectedURL", newURL);
      }
      return super.saveFileDlgOK(context, node, path);
  }
  
  @Override
  protected int doSaveAs(String password)
  {
    int rslt = super.doSaveAs(password);
    Node node = getContext().getNode();
    if (rslt != 2)
      doSaveAsImpl(node);
    return rslt;
  }

  protected void doSaveAsImpl(Node node)
  {
    if (node instanceof PlSqlNode && DBURLFormatHelper.isDBURL(node.getURL()))
      Project.getInstance().save(_newURL.toString(), node.getURL().toString());
  }
  protected int saveAsDupNode(Node oldNode)
  {
      int result = 0;
      URL href = oldNode.getURL();
      try
      {
        // The duplicate is closed around the copy from the old URL to _newURL. If close or copy
        // throws, open is skipped and an error dialog names the old path. The method returns 0
        // either way.
        _duplicate.close();
        URLFileSystem.copy(href, _newURL);
        _duplicate.open();
      }
      catch (Exception ex)
      {
        String msg = IdeArb.format(250, href.getPath(), ex.toString());
        MessageDialog.error(Ide.getMainWindow(), msg, IdeArb.getString(240), null);
      }

    return result;
  }
}
