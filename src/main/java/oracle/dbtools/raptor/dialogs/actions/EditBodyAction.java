/*
 * Opens the existing body of a package or type spec by deriving its URL with
 * CreateBodyAction.determineBodyURL and going to it. It is enabled only for PL/SQL nodes that
 * report a body, the converse of CreateBodyAction's check.
 */
package oracle.dbtools.raptor.dialogs.actions;

import java.net.URL;

import oracle.dbtools.parser.plsql.IdentifierDefinitionLookup;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.ide.Context;
import oracle.ide.model.Node;

/**
 * Action to open an existing PLSQL body in the IDE.
 */
public class EditBodyAction extends AbstractMenuAction
{
  public EditBodyAction()
  {
  }

  @Override
  public void launch()
  {
    DBObject dbObject = getDBObject();
    String name = dbObject.getObjectName();
    Node specNode = dbObject.getNode();
    URL bodyURL = CreateBodyAction.determineBodyURL(name, specNode.getURL());
    
    IdentifierDefinitionLookup.goTo(bodyURL, false);
  }

  @Override
  public void setArgs(String args)
  {
  }

  @Override
  public boolean isEnabled(Context context)
  {
    boolean enabled = false;
    // This is the same context property that CreateBodyAction reads, set by BasicObjectModifier
    // when the menu shows.
    DBObject dbObject = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
    if(dbObject != null)
    {
      Node node = dbObject.getNode();
      if (node instanceof PlSqlNode)
      {
        enabled = ((PlSqlNode)node).hasBody();
      }
    }
    return enabled;
  }
}
