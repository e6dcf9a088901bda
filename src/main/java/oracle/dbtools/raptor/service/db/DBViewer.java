package oracle.dbtools.raptor.service.db;

/**
 * DBViewer service for Database viewers.
 *
 */
public interface DBViewer {
    /**
     * Shows the produced object using its default editor.
     * @param connName The connection name.
     * @param objName The object name.
     * @param objType The object type.
     */
    void show( String connName, String objName, String objType  );
}
