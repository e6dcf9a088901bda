/*
 * Holds the database type that QueryFactory compares against to decide which descriptor elements
 * belong to a factory.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.navigator.db.model.BaseElement;

public class XmlBaseElement implements BaseElement
{
    private String m_dbType;

    public XmlBaseElement(String dbType)
    {
        m_dbType = dbType;
    }

    @Override
    public String getDBType()
    {
        return m_dbType;
    }
}
