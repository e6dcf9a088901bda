/*
 * Navigator tree node whose children are ordered by FolderComparator, folders first.
 */
package oracle.dbtools.raptor.navigator.folders;

import oracle.dbtools.raptor.navigator.model.DefaultNavigatorTreeNode;

public class DatabasesFolderTreeNode extends DefaultNavigatorTreeNode
{
    public DatabasesFolderTreeNode()
    {
        super(new FolderComparator());
    }
}
