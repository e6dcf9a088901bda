package oracle.dbtools.raptor.navigator.db.xml;

/**
 * Basic ResourceProvider interface
 */
public interface ResourceProvider {
    /**
     * @param key resource key requested
     * @return string resource for provided key
     */
    String getResource(String key);

    /**
     * @return descriptor class loader
     */
    ClassLoader getDescriptorClassLoader();
}
