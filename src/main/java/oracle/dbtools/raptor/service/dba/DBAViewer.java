/*
 * Shows a named database object, optionally with an explicit owner.
 */
package oracle.dbtools.raptor.service.dba;

public interface DBAViewer {
	
	public void show( String connName, String objName, String objType  );
	public void show( String connName, String objOwner, String objName, String objType );

}
