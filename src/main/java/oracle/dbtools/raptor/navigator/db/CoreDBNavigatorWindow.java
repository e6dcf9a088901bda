package oracle.dbtools.raptor.navigator.db;

import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.ide.layout.ViewId;

public abstract class CoreDBNavigatorWindow 
        extends NavigatorWindow
{
  /**
   * Construct the NavigatorWindow with the
   * given ViewId.
   * @param viewId
   */
  protected CoreDBNavigatorWindow(ViewId viewId)
  {
    super(viewId);
  }
  
  protected abstract UIUpdater getTreeUpdater(); 
  
  /**
   * Final so the tree updater is always registered with DBAdapter before any subclass
   * initialization runs. Subclasses extend initCustomItemsImpl instead.
   */
  @Override
  protected final void initCustomItems()
  {
    DBAdapter.registerTreeUpdater(getTreeUpdater());
    initCustomItemsImpl();
  }
  
  /**
   * Initialize any custom UI functionality for this tree.
   */
  protected void initCustomItemsImpl()
  {
    // Do nothing
  }
}
