/*
 * Marks the spec node of a PL/SQL object as having no body, by rebuilding the spec's navigator URL
 * from the selected node's URL and setting HAS_BODY to FALSE on the node found there.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.net.URL;

import oracle.dbtools.raptor.controls.sqldialog.InheritXMLSpec;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;

public class RefreshDropBody extends AbstractMenuAction implements InheritXMLSpec{

  public RefreshDropBody() {
      super();
  }
   public void launch(){

        DBObject dataModel = getDBObject();


        URL url      = dataModel.getNode().getURL();
        // The base type must contain a space, and the text before the first space is the spec
        // type, e.g. PACKAGE BODY gives PACKAGE; without a space, substring(0, -1) throws.
        String type =  DBURLFormatHelper.getBaseType(url);
        PlSqlNode node=
            PlSqlNode.find(DBURLFormatHelper.getURL(
                                 DBURLFormatHelper.getURL(
                                     "sqldev.nav",
                                     DBURLFormatHelper.getConnectionName(url),
                                     "",
                                     DBURLFormatHelper.getSchema(url),
                                     type.substring(0,type.indexOf(' '))),
                                 DBURLFormatHelper.getName(url)));

        node.setProperty("HAS_BODY", "FALSE");
    }

}
