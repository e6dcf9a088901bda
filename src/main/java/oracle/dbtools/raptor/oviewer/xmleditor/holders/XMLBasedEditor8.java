package oracle.dbtools.raptor.oviewer.xmleditor.holders;

import oracle.dbtools.raptor.oviewer.xmleditor.XMLBasedEditor;

/**
 * The editor of the viewer tab at position 8 of an object type: ViewerAddin loads the holder of a
 * tab's position by name, and XMLBasedEditor reads the position back from the class name.
 */
public class XMLBasedEditor8 extends XMLBasedEditor
{
}
