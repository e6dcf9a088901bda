/*
 * Export version of the connection list: it sets the export flag so Finish stays disabled, and it
 * supplies the export help ID.
 */
package oracle.dbtools.raptor.connections.impexp;

public class ExpConnectionListPanel extends ConnectionListPanel {
	public ExpConnectionListPanel(){
		exportConnectionList = true;
	}
	public String getHelpID() {
  	    return "f1_idedexportcxn_html";
	}
}
