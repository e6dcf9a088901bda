/*
 * An asynchronous navigator tree node that supplies no background loading task, so this class
 * defines no work for fetching its child elements.
 */
package oracle.dbtools.raptor.navigator.sample;

import java.util.Collection;

import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.navigator.model.AsynchronousNavigatorTreeNode;
import oracle.ide.model.Element;

public class SampleConnectionTreeElement extends AsynchronousNavigatorTreeNode
{
    public SampleConnectionTreeElement()
    {
        super();
    }

    /**
     * No background loading task is provided for this sample node.
     */
    @Override
    protected RaptorTask<Collection<Element>> getLoadingTask()
    {
        return null;
    }
}
