/*
 * Child node instance that uses the given XmlChildImpl as its descriptor.
 */
package oracle.dbtools.raptor.navigator.db.xml;

class XmlChildInstance extends AbstractChildInstance
{
    
    XmlChildInstance(XmlObjectFactory factory, XmlChildImpl impl)
    {
        super(factory);
        setDescriptor(impl);
    }
    
}
