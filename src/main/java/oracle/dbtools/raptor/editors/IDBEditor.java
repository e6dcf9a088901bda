package oracle.dbtools.raptor.editors;

import java.sql.Connection;

import oracle.ide.Ide;
import oracle.javatools.db.Database;

/**
 * Common interface for DB editors, with the command IDs they use.
 * 
 */
public interface IDBEditor extends DbEditor
{
	// Commands
        
	int CONN_CLOSED_CMD_ID = Ide.findOrCreateCmdID("Conn_Closed_Command");
	/**
	 * Both IDs are looked up by name when the interface is initialized. DBEditorController
	 * compares action command IDs against them.
	 */
	int PIN_CMD_ID = Ide.findOrCreateCmdID("VE_Pin_Editor");
	
	/**
	 * obtain the database
	 * @return Database object
	 */
	Database getDatabase();
	
	/**
	 * obtain a connection
	 * @return connection object
	 */
	Connection getConnection();
}
