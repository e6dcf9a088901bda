/*
 * Abstract base for node instances that are also child instances, passing its ObjectFactory
 * straight to the superclass.
 */
package oracle.dbtools.raptor.navigator.db.xml;

import oracle.dbtools.raptor.navigator.ObjectFactory;
import oracle.dbtools.raptor.navigator.db.model.DBObjectInstance;

public abstract class AbstractNodeInstance extends AbstractChildInstance implements DBObjectInstance {
  protected AbstractNodeInstance(ObjectFactory factory) {
    super(factory);
  }
}
