package oracle.dbtools.raptor.navigator.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import oracle.ide.model.Element;

/**
 * A basic implementation of {@link NavigatorTreeNode} that returns the children of the underlying
 * {@link Element} in the children order.
 * 
 */
public class DefaultNavigatorTreeNode extends SynchronousNavigatorTreeNode {

    private static final List<Element> EMPTY_LIST = Collections.emptyList();
    
    public DefaultNavigatorTreeNode() {
        // Default ordering of child nodes uses the CASE_INSENSITIVE comparator.
        this(CASE_INSENSITIVE);
    }

    protected DefaultNavigatorTreeNode(Comparator<NavigatorTreeNode> comparator) {
        super();
        setComparator(comparator);
    }

    @Override
    protected final Iterator<Element> loadChildrenImpl() {
        final Iterator<Element> ret = getElement().getChildren();
        // An element may report its children as null; an empty iterator is substituted so callers
        // never receive null.
        return ret != null ? ret : EMPTY_LIST.iterator();
    }

}
