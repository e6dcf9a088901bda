/*
 * Builds connection type details from a descriptor element, loading the named implementation class
 * through the descriptor's class loader. If no class is named, or if loading or instantiating it
 * throws, a plain ConnectionTypeDetails is used instead. Either way, init runs before the details
 * are set.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.xml.navigator.ConnectionTypeElement;

public class XmlConnectionType extends ConnectionType
{
    private ClassLoader m_loader;

    public XmlConnectionType(ConnectionTypeElement descriptor, NavigatorDescriptor desc)
    {
        ConnectionTypeDetails impl = null;
        m_loader = desc.getDescriptorClassLoader();
        String implClass = descriptor.getImplClass();
        if (implClass != null)
        {
            try
            {
                impl = Class.forName(implClass, true, m_loader).asSubclass(ConnectionTypeDetails.class).newInstance();
            } catch (Exception e)
            {

            }
        }
        if (impl == null)
        {
            impl = new ConnectionTypeDetails();
        }
        impl.init(descriptor, desc);
        setDetails(impl);
    }

    @Override
    public ClassLoader getClassLoader()
    {
        return m_loader;
    }
}
