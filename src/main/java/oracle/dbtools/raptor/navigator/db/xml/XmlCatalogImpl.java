/*
 * Catalog descriptor that always reports the fixed type CATALOGS, takes its icon from the wrapped
 * database object and supplies no implementation class.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.Catalog;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.ide.model.Element;

class XmlCatalogImpl implements Catalog, NavigatorXmlElements
{
    private DatabaseObject m_impl;

    XmlCatalogImpl(DatabaseObject impl)
    {
        m_impl = impl;
    }

    @Override
    public String getType()
    {
        return "CATALOGS";
    }

    @Override
    public Icon getIcon()
    {
        return m_impl.getIcon();
    }

    @Override
    public Class<Element> getImplementationClass()
    {
        return null;
    }

}
