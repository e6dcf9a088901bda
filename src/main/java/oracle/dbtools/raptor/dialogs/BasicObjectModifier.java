/*
 * Fills the navigator context menu with object actions when the selection is of a registered
 * element type. On each show it builds a DBObject from the context node or the first selected
 * element, stores it and its connection name as context properties for the actions to read, adds
 * the actions for that object and installs a menu filter. The filter is removed again when the
 * menu hides. The supported-type set is static, shared by every instance, and can grow at runtime.
 */
package oracle.dbtools.raptor.dialogs;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ContextMenuFilter;
import oracle.dbtools.raptor.dialogs.actions.XMLBasedObjectAction;
import oracle.dbtools.raptor.navigator.db.DatabaseConnection;
import oracle.dbtools.raptor.navigator.impl.CatalogFolder;
import oracle.dbtools.raptor.navigator.impl.CategoryFolder;
import oracle.dbtools.raptor.navigator.impl.ChildFolder;
import oracle.dbtools.raptor.navigator.impl.ChildObjectElement;
import oracle.dbtools.raptor.navigator.impl.DatabaseNode;
import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.dbtools.raptor.navigator.impl.SchemaFolder;
import oracle.dbtools.raptor.utils.ContextMenuHelper;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.raptor.utils.ExceptionHandler;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.model.Element;
import oracle.ide.performance.PerformanceLogger;

public class BasicObjectModifier implements ContextMenuListener
{
  private final static Logger LOGGER = Logger.getLogger(BasicObjectModifier.class.getName());
  
  private static XMLBasedObjectAction s_xmlActions;
  
  /**
   * Shared by all instances; a class added through registerSupportedType counts from the next menu
   * show on, and a class added twice is stored once.
   */
  private final static Set<Class<? extends Element>> s_supportedTypes;
  static
  {
    // Element types whose selection gets the object context menu
    s_supportedTypes = new HashSet<Class<? extends Element>>();
    s_supportedTypes.add(ObjectFolder.class);
    s_supportedTypes.add(DatabaseNode.class);
    s_supportedTypes.add(OtherSchemasFolder.class);
    s_supportedTypes.add(DatabaseConnection.class);
    s_supportedTypes.add(SchemaFolder.class);
    s_supportedTypes.add(ChildObjectElement.class);
    s_supportedTypes.add(CatalogFolder.class);
    // Some categories
    s_supportedTypes.add(CategoryFolder.class);
    s_supportedTypes.add(ChildFolder.class);
  }
  
  /**
   * Register a new supported type.
   * @param clazz
   */
  public static void registerSupportedType(Class<? extends Element> clazz) {
    s_supportedTypes.add (clazz);
  }

  @Override
  public void menuWillShow(ContextMenu menu)
  {
     Context context = menu.getContext();
     // The set is copied to an array on each show, so types registered since the last show are
     // included; a selection that fails the check leaves the menu untouched.
     if (!ContextMenuHelper.checkContextSelection(context, (Class<? extends Element>[]) s_supportedTypes.toArray(new Class[0])))
     {
       return;
     }
     initMenus();
     
     PerformanceLogger.get().startTiming(getClass().getName() + ".menuWillShow");

     Element[] selection = context.getSelection();
     // The context node takes precedence; the first selected element is used only when there is no
     // node. More than one selected element makes the menu a bulk menu.
     Element node = (Element) context.getNode();
     boolean bulk = selection.length > 1;
    
     // A DBObject already stored in the context survives only when there is neither a node nor a
     // selection; otherwise one built from the node replaces it.
     DBObject dbo = (DBObject)context.getProperty("ObjectAction.DBOBJECT");
     if (node == null && selection.length > 0) 
     {
         node = selection[0];
     }

      if (node != null)
      {
          dbo = new DBObject(node);
      }
      if (dbo != null)
      {
        context.setProperty("ObjectAction.CONN_NAME",dbo.getConnectionName());
        
        context.setProperty("ObjectAction.DBOBJECT", dbo);
     if(dbo.getObjectType() != null && dbo.getObjectType().equals("RECYCLEBIN")) {
    	   // Recycle bin: drop the items already in the menu
    	   menu.removeAll();
     }

        LOGGER.info(Messages.getString("BasicObjectModifier.2")+dbo.getKey()+":"+dbo.getObjectName()+"\n");
        XMLBasedObjectAction.getInstance().addToMenu(menu, dbo, bulk);
        
        PerformanceLogger.get().stopTiming(getClass().getName() + ".menuWillShow", Messages.getString("BasicObjectModifier.6"));
        menu.addMenuFilter(ContextMenuFilter.getInstance());
        LOGGER.info(context.toString());
        // Sorting comes last so the added actions are ordered together with the items already in
        // the menu.
        menu.sortContainer(menu.getGUI(true));
      }
  }

  @SuppressWarnings("unchecked")
  private void initMenus()
  {
    try
    {
      // The action singleton is cached once; an exception is handed to the exception handler, so a
      // failure here does not abort the menu show.
      if (s_xmlActions == null)  s_xmlActions = XMLBasedObjectAction.getInstance();
    }
    catch (Exception e)
    {
      ExceptionHandler.handleException(e);
    }
  }
      
  @Override
  public void menuWillHide(ContextMenu menu)
  {
    // Pairs with the addMenuFilter call in menuWillShow.
    menu.removeMenuFilter(ContextMenuFilter.getInstance());
  }


  @Override
  public boolean handleDefaultAction(Context context)
  {
    return false;
  }  
  
}
