/*
 * Keeps the pending copy list as a map from connection name to properties, shared by the concrete
 * destinations. Those subclasses supply only the existence check and commitChanges. Adding the
 * same name again replaces its properties, and the duplicate mode starts as REPLACE.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

abstract class DestinationBase implements Destination {
  
  protected Map<String, Properties> m_conns = new HashMap<String, Properties>();
  private DuplicateMode m_duplicatemode = DuplicateMode.REPLACE;
  
  protected DestinationBase() {
  }

  public final void addConnectionForCopy(String connName, Properties props) {
    m_conns.put(connName, props);
  }
  
  public final Set<String> getConnectionsForCopy() {
    // Returns the map's live key set, so later adds and clears show through it.
    return m_conns.keySet();
  }
  
  public final boolean isConnectionAddedForCopy(String connName) {
    return m_conns.containsKey(connName);
  }
  
  public final void clearConnectionCopyList() {
    m_conns.clear();
  }

	@Override
  public void setDuplicateMode( DuplicateMode mode) {
    m_duplicatemode = mode;
  }
  @Override
  public DuplicateMode getDuplicateMode() {
    return m_duplicatemode;
  }

}
