/*
 * Indexes cache elements by their URI so any node can be found without walking the tree;
 * CacheElement fills it as children are added and empties it as they are removed, and each find
 * method casts the hit to the type its caller expects.
 */
package oracle.dbtools.raptor.metrics.ui;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

class CacheElementLookup {

    private final Map<URI, CacheElement> elementMap = new HashMap<>();
    
    void addElement(CacheElement element) {
        // A second element with the same URI replaces the first, so one URI maps to at most one
        // element.
        elementMap.put(element.getId(), element);
    }
    
    void removeElement(URI uri) {
        elementMap.remove(uri);
    }

    /**
     * An unknown URI gives null, while a URI that belongs to an element of another type makes the
     * cast throw ClassCastException.
     */
    ConnectionTypeElement findConnectionType(URI connectionTypeUri) {
        return (ConnectionTypeElement)elementMap.get(connectionTypeUri);
    }

    SourceTypeElement findSourceType(URI sourceTypeUri) {
        return (SourceTypeElement)elementMap.get(sourceTypeUri);
    }
    
    JobTypeElement findJobType(URI jobTypeUri) {
        return (JobTypeElement)elementMap.get(jobTypeUri);
    }

    ItemTypeElement findItemType(URI itemTypeUri) {
        return (ItemTypeElement)elementMap.get(itemTypeUri);
    }

    ConnectionElement findConnection(URI connectionUri) {
        return (ConnectionElement)elementMap.get(connectionUri);
    }

    SourceElement findSource(URI sourceUri) {
        return (SourceElement)elementMap.get(sourceUri);
    }
    
    JobElement findJob(URI jobUri) {
        return (JobElement)elementMap.get(jobUri);
    }

    ItemElement findItem(URI itemUri) {
        return (ItemElement)elementMap.get(itemUri);
    }

}
