/*
 * Applies changes to database objects to one navigator tree, finding nodes first by the connection
 * for a user id and then by the object's URL beneath it. If either lookup fails, removal and
 * refresh do nothing. Removing a node keeps the selection usable by moving selections inside the
 * removed subtree to a nearby node, then restoring them later on the Swing event thread.
 * canHandleObject accepts only URLs whose protocol matches the one given at construction, and
 * additions are ignored.
 */
package oracle.dbtools.raptor.navigator.db;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.dbtools.raptor.navigator.Databases;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.DBObject;

public class DBTreeUpdater extends UIUpdater
{
    private String m_protocol;
    private NavigatorTree m_tree;

    public DBTreeUpdater(String protocol, NavigatorWindow navWindow)
    {
        this.m_protocol = protocol;
        this.m_tree = navWindow.getTree();
    }

    public void objectRemoved(String userId, DBObject object)
    {
        final NavigatorTreeNode node = findTreeNode(userId, object);

        if (node != null)
        {
            final NavigatorTreeNode parent = (NavigatorTreeNode)node.getParent();
            // Computed before removal, while the node still has its parent and siblings to build
            // the replacement paths from.
            final List sel = updateSelectionStateForDelete(node);

            this.m_tree.removeChildFromNode(parent, node);
            // Restoring is queued with invokeLater, so it runs after the removal has finished;
            // when nothing is left to select, nothing is queued.
            if (sel.size() > 0)
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        NavigatorContext.restoreSelectionState(DBTreeUpdater.this.m_tree, sel);
                    }
                });
        }
    }

    /**
     * Each selected path inside the removed subtree, the node itself included, becomes the
     * previous sibling, else the next sibling, else the parent. Other paths are kept. With
     * siblings B, C, D and a child of C selected, removing C selects B. Several selections inside
     * the subtree each add the same replacement path.
     */
    private List<TreePath> updateSelectionStateForDelete(NavigatorTreeNode node)
    {
        List sel = new ArrayList();
        TreePath nodeP = new TreePath(node.getPath());
        for (Iterator pathIter = NavigatorContext.storeSelectionState(this.m_tree).iterator(); pathIter.hasNext();)
        {
            TreePath path = (TreePath)pathIter.next();

            if (nodeP.isDescendant(path))
            {
                DefaultMutableTreeNode ntn = node.getPreviousSibling();
                if (ntn == null)
                {
                    ntn = node.getNextSibling();
                    if (ntn == null)
                    {
                        ntn = (DefaultMutableTreeNode)node.getParent();
                    }
                }
                if (ntn != null)
                {
                    sel.add(new TreePath(ntn.getPath()));
                }
            }
            else
            {
                sel.add(path);
            }
        }
        return sel;
    }

    public void refreshObject(String userId, DBObject object)
    {
        final NavigatorTreeNode node = findTreeNode(userId, object);

        if (node != null)
        {
            this.m_tree.refresh(node);
        }
    }

    public void refreshParent(String userId, DBObject object)
    {
        // Uses the found node's parent if possible; if the object is not in the tree, it looks up
        // the node for a URL that keeps only the protocol, connection name, catalog, schema and
        // base type of the object's URL.
        NavigatorTreeNode parentNode = null;
        NavigatorTreeNode childNode = findTreeNode(userId, object);
        if (childNode != null)
        {
            parentNode = (NavigatorTreeNode)childNode.getParent();
        }

        if (parentNode == null)
        {
            URL base = object.getURL();
            if (base != null)
            {
                URL parent = DBURLFormatHelper.getURL(base.getProtocol(), DBURLFormatHelper.getConnectionName(base), DBURLFormatHelper.getCatalog(base),
                                                      DBURLFormatHelper.getSchema(base), DBURLFormatHelper.getBaseType(base));
                parentNode = findTreeNode(userId, new DBObject(parent));
            }
        }
        if (parentNode != null)
            this.m_tree.refresh(parentNode);
    }

    /**
     * Additions are ignored by this updater.
     */
    public void objectsAdded(String userId, DBObject[] objects)
    {
    }

    /**
     * Returns null when the user id has no connection node in the tree or the object has no URL.
     */
    protected final NavigatorTreeNode findTreeNode(String userId, DBObject object)
    {
        NavigatorTreeNode connNode = getConnectionNode(userId);
        if ((connNode == null) || (object.getURL() == null))
        {
            return null;
        }
        return this.m_tree.findTreeNode(object.getURL(), connNode);
    }

    protected NavigatorTreeNode getConnectionNode(String userId)
    {
        DatabaseConnection conn = Databases.getConnectionNode(userId, false);
        if (conn == null)
        {
            return null;
        }

        return this.m_tree.findTreeNode(conn, this.m_tree.getRoot());
    }

    /**
     * For the navigator window this is "sqldev.nav"; objects without a URL are rejected.
     */
    public boolean canHandleObject(DBObject object)
    {
        URL url = object.getURL();
        return (url != null) && (this.m_protocol.equals(url.getProtocol()));
    }

    protected final NavigatorTree getTree()
    {
        return this.m_tree;
    }
}
