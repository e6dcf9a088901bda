package oracle.dbtools.raptor.metrics.panel;

import java.util.List;
import java.util.Map;

import javafx.scene.Node;

public interface Context {

    /**
     * Get the node being represented by the current Context.  
     * This may be any type of Node.
     */
    Node getContainer();
 
    /**
     * Get the node being represented by the current Context contained within the given Class.  
     * If the container Node represents the type given - then the container will be returned, 
     * otherwise null is returned.
     */
    default <T extends Node> T getContainer(Class<T> clazz) {
        Node container = getContainer();
        return clazz.isAssignableFrom(container.getClass()) ? (T) container : null;
    }
 
    /** Get the Bindings held under the given node. */
    default List<AbstractFacetObject> getFacets(Map<Object,Object> facetsHolder) {
        Facets binds = (Facets) facetsHolder.get(Facets.class);
        return binds != null ? binds.getContextObjects() : null;
    }
    
    /** Get a List of AbstractFacetObjects, given a node and their expected class. */
    default <T extends AbstractFacetObject> List<T> getFacets(Class<T> objectType, Map<Object,Object> facetsHolder) {
        Facets binds = (Facets) facetsHolder.get(Facets.class);
        return binds != null ? binds.getContextObjects(objectType) : null;
    }
    
    /** Get the first AbstractFacetObject, given a node and the expected class. */
    default <T extends AbstractFacetObject> T getFacet(Class<T> objectType, Map<Object,Object> facetsHolder) {
        Facets binds = (Facets) facetsHolder.get(Facets.class);
        return binds != null ? binds.getContextObject(objectType) : null;
    }
    
    /** Get PathResolver for setting/getting values and formatting values relative to the current panel. */
    PathResolver getPathResolver();
    
    /** Namespace containing scoped and unscoped key/value pairs.  All keys must be lowercase. */
    Map<String, Object> getNamespace();
    
    /** The connection name to use for the current panel or null if local connection should be used. */
    String getConnectionName();
    
    /** The connection name map as a string to string for underlying panels. */
    Map<String, String> getConnectionNameMap();
    
    /** Get a ClassLoader from the resources extension being run. */
    ClassLoader getClassLoader();
    
    /** Get the bundle base name from the panel within the resources. */
    String getBundleBaseName();

    /** Get the CSS resource name from the panel within the resources. */
    String getCss();

    /** 
     * Get the panel controller.
     * Type 'Object' should normally be used when calling since type is determined by the specific panel being run.
     */
    <T> T getPanelController();

    /** 
     * Get the parent panel controller.
     * Type 'Object' should normally be used when calling since type is determined by the specific panel being run.
     */
    <T> T getParentPanelController();

    /** 
     * Get the current list of ContextObjectVisitors being applied during visiting for binding.
     * Normally this will be a list of visitors at the same level (nested panel) such that the 
     * requirement to find CBV instances at the same level is achievable.
     */
    List<ContextObjectVisitor> getContextObjectVisitors();
    
    /** Returns true if the panel is currently running. */
    boolean isPanelRunning();
    
    /** Start instances created by any BindResources/BindScripts instantiated for the panel. */
    void startOwnedInstances();

    /** Stop instances created by any BindResources/BindScripts instantiated for the panel. */
    void stopOwnedInstances();

    /** Close instances created by any BindResources/BindScripts instantiated for the panel. */
    void closeOwnedInstances();
    
    /** 
     * Request that the current panel be (re)started.  
     * Normally this request is made in response to changes to the panel's internal 
     * model or (possibly, synthetic) input properties.
     * Asynchronous completion of the request.
     */
    void requestPanelRestart();
    
}
