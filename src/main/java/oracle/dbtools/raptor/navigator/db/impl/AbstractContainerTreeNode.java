package oracle.dbtools.raptor.navigator.db.impl;

import oracle.dbtools.raptor.navigator.db.model.DBContainerInstance;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;

/**
 * Abstract base class for tree nodes that represent a Database Container Instance.
 * Implements the FilterableTreeNode so filtering is delegated to the container instance.
 */
public abstract class AbstractContainerTreeNode extends AsynchronousNavigatorTreeNode implements FilterableTreeNode
{
    /**
     * Constructor
     */
    public AbstractContainerTreeNode()
    {
        super();
    }
  
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean clearFilter()
    {
        // Reports true only when the instance was filtered before the call; a node with no
        // instance, or one already unfiltered, reports false and changes nothing.
        DBContainerInstance instance = getFolderInstance();
        if (instance != null && instance.isFiltered())
        {
            instance.clearFilter();
            return true;
        }
        return false;
    }
  
    /**
     * {@inheritDoc}
     */
    public boolean isFiltered()
    {
        // A node with no container instance counts as unfiltered, and the same null rule makes
        // canHaveFilter and promptForFilter report false.
        DBContainerInstance instance = getFolderInstance();
        return (instance != null && instance.isFiltered());
    }

    /**
     * {@inheritDoc}
     */
    public boolean canHaveFilter()
    {
        DBContainerInstance instance = getFolderInstance();
        return (instance != null && instance.canHaveFilter());
    }

    /**
     * {@inheritDoc}
     */
    public boolean promptForFilter()
    {
        DBContainerInstance instance = getFolderInstance();
        return (instance != null && instance.promptForFilter());
    }

    /**
     * Retrieve associated Instance.
     * @return Instance for this tree node.
     */
    public abstract DBContainerInstance getFolderInstance();
}
