/*
 * Descriptor for the catalogs folder of one database type. The constructor builds an object type
 * named CATALOGS from the descriptor element and keeps its first folder, which supplies the label,
 * the icon and the catalog-listing queries. It also wraps the type's node as the single Catalog
 * descriptor that getDBSchema returns.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.Catalog;
import oracle.dbtools.raptor.navigator.db.model.Catalogs;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.xml.navigator.ObjectTypeElement;
import oracle.ide.model.Element;

class XmlCatalogsImpl extends XmlBaseElement implements Catalogs, NavigatorXmlElements
{
    static final String CATALOGS_TYPE = "CATALOGS";

    private XmlFolderImpl m_folder;
    private XmlCatalogImpl m_catalog;

    XmlCatalogsImpl(String dbType, NavigatorDescriptor desc, ObjectTypeElement descriptor)
    {
        super(dbType);
        XmlObjectType type = new XmlObjectType(dbType, CATALOGS_TYPE, desc, descriptor);
        // Construction fails unless the type has at least one folder and that first folder is an
        // XmlFolderImpl.
        m_folder = (XmlFolderImpl) type.getFolders()[0];
        m_catalog = new XmlCatalogImpl(type.getNode());
    }

    @Override
    public Class<? extends Element> getImplementationClass()
    {
        return null;
    }

    @Override
    public Icon getIcon()
    {
        return m_folder.getIcon();
    }

    @Override
    public String getLabel()
    {
        return m_folder.getLabel();
    }

    @Override
    public String getType()
    {
        return CATALOGS_TYPE;
    }

    public Catalog getDBSchema()
    {
        return m_catalog;
    }

    ObjectQueries getQueries()
    {
        return m_folder.getQueries();
    }

}
