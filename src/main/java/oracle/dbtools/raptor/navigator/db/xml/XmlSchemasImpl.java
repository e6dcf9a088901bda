/*
 * Describes the schemas folder. It builds an XmlObjectType of type "SCHEMAS" from the given
 * element and keeps that type's first folder and its node. The icon, label and queries come from
 * the folder. The node is wrapped as the XmlSchemaImpl shared by every schema instance.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DBSchema;
import oracle.dbtools.raptor.navigator.db.model.DBSchemas;
import oracle.dbtools.raptor.query.ObjectQueries;
import oracle.dbtools.xml.navigator.ObjectTypeElement;
import oracle.ide.model.Element;

class XmlSchemasImpl extends XmlBaseElement implements DBSchemas, NavigatorXmlElements {

  static final String SCHEMAS_TYPE = "SCHEMAS";
  
  private XmlFolderImpl m_folder;
  private XmlSchemaImpl m_schema;
  
  XmlSchemasImpl(String name, NavigatorDescriptor owner, ObjectTypeElement elem) {
    super(name);
    XmlObjectType objtype = new XmlObjectType(name, SCHEMAS_TYPE, owner, elem);
    // Assumes the type element defines at least one folder and that it is XML-backed; otherwise
    // this throws an array index or cast exception.
    m_folder = (XmlFolderImpl) objtype.getFolders()[0];
    m_schema = new XmlSchemaImpl(objtype.getNode());
  }
  
  public Icon getIcon() {
    return m_folder.getIcon();
  }

  @Override
  public DBSchema getDBSchema() {
    return m_schema;
  }

  ObjectQueries getQueries() {
    return m_folder.getQueries();
  }

  public String getType() {
    return SCHEMAS_TYPE;
  }
  
  @Override
  public String getLabel() {
    return m_folder.getLabel();
  }

  public Class<Element> getImplementationClass() {
    return null;
  }
  
}
