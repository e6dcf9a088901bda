/*
 * Contract for a connection-type panel: it supplies its component, its type, an owner link, and
 * extra option tabs, which default to none.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Component;

public interface OracleConnectionTypePanel extends CDComponentView {
  public Component getPanel();
  
  public OracleConnectionType getConnectionType();
  
  public void setOwner(OracleConnectionPanel owner);
  
  public default OracleOptionsPanel[] getAdditionalOptionsPanels() { return new OracleOptionsPanel[0]; }
}
