/*
 * Schema descriptor that takes its icon from a wrapped node descriptor and reports the shared
 * "SCHEMAS" type rather than a type of its own; it names no implementation class.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import javax.swing.Icon;

import oracle.dbtools.raptor.navigator.db.model.DBSchema;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.ide.model.Element;

class XmlSchemaImpl implements DBSchema, NavigatorXmlElements {
  
  private DatabaseObject m_impl;
  
  XmlSchemaImpl(DatabaseObject impl) {
    m_impl = impl;
  }
  
  public Icon getIcon() {
    return m_impl.getIcon();
  }

  public String getType() {
    return XmlSchemasImpl.SCHEMAS_TYPE;
  }

  public Class<Element> getImplementationClass() {
    return null;
  }
}
