/*
 * Owner node for a database type root that sorts its children with FolderComparator. It reports
 * every child of its DatabaseTypeRoot element as one of its connections.
 */
package oracle.dbtools.raptor.navigator.folders;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.dbtools.raptor.navigator.db.DatabaseTypeRoot;
import oracle.dbtools.raptor.navigator.db.IConnectionNode;

public class DatabasesTreeNode extends ConnectionFolderOwnerTreeNode
{
    public DatabasesTreeNode()
    {
        setComparator(new FolderComparator());
    }

    @Override
    protected Collection<IConnectionNode<?>> getConnections()
    {
        List<IConnectionNode<?>> list = new ArrayList();
        // The element is cast to DatabaseTypeRoot and each child to IConnectionNode, so any other
        // element or child type throws ClassCastException.
        Iterator nodes = ((DatabaseTypeRoot)getElement()).getChildren();
        while (nodes.hasNext())
        {
            list.add((IConnectionNode<?>)nodes.next());
        }
        return list;
    }
}
