/*
 * Controller contract: add a named node by ID, and reload an element's parent.
 */
package oracle.dbtools.util.credential;

import oracle.ide.model.Element;

public interface GraphicalEditorControllerInterface {
	public boolean addNode(String name, String nodeID);

	public void ideObjectReloadParent(Element someObj);

}
