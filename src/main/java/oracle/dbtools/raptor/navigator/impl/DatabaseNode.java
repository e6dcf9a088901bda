/*
 * Contract for navigator nodes backed by a DBObjectInstance, letting callers attach an instance to
 * a node and read it back.
 */
package oracle.dbtools.raptor.navigator.impl;

import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;
import oracle.ide.db.model.DBObjectNode;
import oracle.ide.model.Subject;

public interface DatabaseNode extends DatabaseElement, Subject, 
  DBObjectNode, ViewableElement{

  public void setNodeInstance(DBObjectInstance instance);
  
  public DBObjectInstance getNodeInstance();
  


}
