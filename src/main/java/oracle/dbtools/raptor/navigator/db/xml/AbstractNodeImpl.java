/*
 * Node base class that answers child-type and instance-class queries by forwarding to the
 * DatabaseObject returned by getDelegate(). When no delegate is set, it falls back to an empty
 * array or null instead of failing.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.navigator.db.model.ChildType;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.dbtools.raptor.navigator.db.model.DatabaseObject;
import oracle.ide.model.Element;

public abstract class AbstractNodeImpl extends AbstractItemImpl implements XmlDBObject {
  public ChildType[] getChildTypes() {
    DatabaseObject delegate = (DatabaseObject) getDelegate();
    return delegate != null ? delegate.getChildTypes() : new ChildType[0]; 
  }

  public ChildType getChildType(String type) {
    DatabaseObject delegate = (DatabaseObject) getDelegate();
    return delegate != null ? delegate.getChildType(type) : null; 
  }

  public Class<? extends Element> getImplementationClass() {
    return null;
  }

  @Override
  public Class<? extends DBObjectInstance> getDBObjectInstanceClass() {
    DatabaseObject delegate = (DatabaseObject) getDelegate();
    // Only an XmlNodeImpl delegate can supply the instance class; any other delegate, or none,
    // yields null.
    return delegate instanceof XmlNodeImpl ? ((XmlNodeImpl) delegate).getDBObjectInstanceClass() : null;
  }
}
