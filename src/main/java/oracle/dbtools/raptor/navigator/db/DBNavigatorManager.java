package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorManager;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.impl.DatabaseObjectTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.ide.layout.ViewId;
import oracle.ide.model.Element;

/**
 * This class provides NavigatorManager functionality to
 * initialize a navigator window, provide state data via the
 * ViewId, and provide the list of StatefulComponent site IDs
 * that will be used for state storage. 
 */
public final class DBNavigatorManager
        extends NavigatorManager
{
  /**
   * The stateful component site key to use for state storage
   * for the stateful components in the NavigatorWindow. 
   */
  public static final String DB_NAV_SITE_KEY = "db_nav";
  
  /**
   * Shared view ID strings for use by other NavigatorManager implementations.
   */
  static final String VIEW_ID = "DatabaseNavigatorWindow";
  /**
   * Shared view Name string for use by other NavigatorManager implementations.
   */
  static final String VIEW_NAME = "Default";
  
  /**
   * Created lazily. getInstance is synchronized, so concurrent first calls still create only one
   * instance.
   */
  private static DBNavigatorManager INSTANCE;
  
  public static synchronized DBNavigatorManager getInstance()
  {
    if( INSTANCE == null )
      INSTANCE = new DBNavigatorManager();
    return INSTANCE;
  }
  
  /**
   * Registers new database node element types with the NavigatorTree
   * and provides the DatabaseObjectTreeNode.
   * @param site The DB NavigatorManager SITE key.
   * @param cls The Node type.
   */
  public static void registerDatabaseNodeSubtype(String site,
                                                 Class<? extends Element> cls)
  {
    // create the ObjectTreeNode of the correct type.
    NavigatorTree.registerElementType(cls, DatabaseObjectTreeNode.class);
  }
  
  private DBNavigatorManager()
  {
    // called once - the private constructor
  }
  
  @Override
  protected NavigatorWindow createNavigatorWindow()
  {
    // The window is built with the same ViewId that getViewId returns.
    return new DBNavigatorWindow(getViewId());
  }
  
  /**
   * Get the ViewId to be used for the NavigatorWindow view
   */
  @Override
  public ViewId getViewId()
  {
    // Returns a new ViewId on every call, always built from VIEW_ID and VIEW_NAME.
    return new ViewId(VIEW_ID, VIEW_NAME);
  }
  
  /**
   * Get the list of StatefulComponent site identifiers to use
   * for the tree IDs in this tree.
   * @return The list of StatefulComponent site identifiers.
   */
  @Override
  protected String[] getNavigatorSiteIDs()
  {
    // Only one site ID, so all stateful components in this tree store their state under
    // DB_NAV_SITE_KEY.
    return new String[] { DB_NAV_SITE_KEY };
  }
}
