/*
 * Exposes an object's editor overview component through one getter.
 */
package oracle.dbtools.raptor.phighlight;

import oracle.javatools.editor.BasicEditorOverview;

public interface EditorOverview {
	BasicEditorOverview getEditorOverview();
}
