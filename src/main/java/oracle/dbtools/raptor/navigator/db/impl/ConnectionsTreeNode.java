package oracle.dbtools.raptor.navigator.db.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.model.SynchronousNavigatorTreeNode;
import oracle.ide.model.Element;

/**
 *  Base implementation for displaying database connections within the navigator.
 */
public abstract class ConnectionsTreeNode extends SynchronousNavigatorTreeNode
{
    /** Default processor: no grouping, returns the connections as they are. */
    private static GroupingProcessor DEFAULT_PROCESSOR = new GroupingProcessor()
    {
        // The iterator walks a copy, so later changes to the caller's list do not affect it.
        @Override
        public Iterator<Element> process(List<Element> conns)
        {
            return new ArrayList<Element>(conns).iterator();
        }
    };
    private GroupingProcessor mProcessor;

    /**
     * Constructor.
     */
    public ConnectionsTreeNode()
    {
        super();
        mProcessor = DEFAULT_PROCESSOR;
    }

    /**
     * Assigns the GroupingProcessor responsible for handling how connections within this ConnectionFolder are grouped. If the
     * parameter is null, then no grouping is performed.
     * 
     * @param provider
     *            the selected GroupingProcessor; or null to use the default processor
     */
    void setGroupingProcessor(GroupingProcessor provider)
    {
        // Refreshes only when the processor really changes; the check is by identity, and null
        // means the default processor.
        boolean updateNode = false;
        if (provider == null)
        {
            if (mProcessor != DEFAULT_PROCESSOR)
            {
                updateNode = true;
                mProcessor = DEFAULT_PROCESSOR;
            }
        }
        else if (mProcessor != provider)
        {
            // tree has to refresh the current userConnections container folder
            updateNode = true;
            mProcessor = provider;
        }
        if (updateNode)
        {
            // The refresh is always posted to the event queue, so it runs after the current event
            // even when called on the EDT.
            Runnable r = new Runnable()
            {
                public void run()
                {
                    getOwningNavigatorTree().refresh(ConnectionsTreeNode.this);
                }
            };
            // make sure to query the gui in AWT
            SwingUtilities.invokeLater(r);
        }
    }

    /**
     * {@inheritDoc}
     */
    protected Iterator<Element> loadChildrenImpl()
    {
        List<Element> conns = new ArrayList<Element>();
        // An element that returns no child iterator gives the processor an empty list.
        Iterator<?> iter = getElement().getChildren();
        if (iter != null)
        {
            while (iter.hasNext())
            {
                Element conn = (Element) iter.next();
                conns.add(conn);
            }
        }
        // The processor alone decides grouping and order of the children.
        return mProcessor.process(conns);
    }

    /** {@inheritDoc} */
    protected void handleChildrenAdded(Collection<Element> addedKids)
    {
        super.handleChildrenAdded(addedKids);
    }

    /** {@inheritDoc} */
    protected void handleChildrenRemoved(Collection<Element> removedKids)
    {
        super.handleChildrenRemoved(removedKids);
    }
}
