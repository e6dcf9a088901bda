/*
 * Navigator node contract for a connection: its open state, fully qualified name, and the live
 * connection of type T.
 */
package oracle.dbtools.raptor.navigator.db;

import java.io.IOException;

import oracle.ide.db.model.DatabaseNode;
import oracle.ide.model.Element;
import oracle.ide.model.Locatable;

public interface IConnectionNode<T>
  extends DatabaseNode, Element, Locatable
{
  public T getConnection() throws IOException;
  
  public boolean isConnectionOpen();
  
  public String getQualifiedConnectionName();
  
}
