package oracle.dbtools.raptor.oviewer.jsoneditor.holders;

import oracle.dbtools.raptor.oviewer.jsoneditor.JSONBasedEditor;

/**
 * The editor of the cloud viewer tab at position 9 of an object type: CloudEditorUtils loads the
 * holder of a tab's position by name.
 */
public class JSONBasedEditor9 extends JSONBasedEditor
{
}
