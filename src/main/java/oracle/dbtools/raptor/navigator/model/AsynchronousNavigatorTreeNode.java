package oracle.dbtools.raptor.navigator.model;

import java.util.Collections;
import java.util.Iterator;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.ide.model.Element;

/**
 * An abstract implementation of {@link NavigatorTreeNode} that asynchronously loads its children.
 * The {@link NavigatorTreeNode#loadChildrenImpl} method is marked as final and returns an empty
 * list.
 */
public abstract class AsynchronousNavigatorTreeNode extends NavigatorTreeNode {
    protected static String getTaskName(Element element) {
        return DatabaseNavigatorResources.format(
                "LOAD_CHILDREN_TASK_NAME", element.getShortLabel());
    }

    /**
     * Final and always empty: children arrive through background loading, so subclasses cannot add
     * a second, synchronous path.
     */
    @Override
    protected final Iterator<Element> loadChildrenImpl() {
        return java.util.Collections.emptyIterator();
    }

    @Override
    final boolean isLoadingAsychronous() {
        return true;
    }
}
