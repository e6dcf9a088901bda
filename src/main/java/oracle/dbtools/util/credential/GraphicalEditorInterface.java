/*
 * Gives access to an editor's graphical editor controller.
 */
package oracle.dbtools.util.credential;

public interface GraphicalEditorInterface {
	public GraphicalEditorControllerInterface getGraphicalEditorController();
}
