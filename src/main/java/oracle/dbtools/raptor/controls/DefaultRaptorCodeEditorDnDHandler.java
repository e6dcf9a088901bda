package oracle.dbtools.raptor.controls;

import java.util.List;

import oracle.dbtools.util.Util;
import oracle.ide.model.Displayable;

import org.stringtemplate.v4.STGroup;
import org.stringtemplate.v4.STGroupFile;

/**
 * Handles the Drag and Drop process when items are dropped onto the Raptor Code Editor.
 * An instance of {@code RaptorCodeEditorDnDHandler}.
 * This default implementation of {@code RaptorCodeEditorDnDHandler} returns a string containing
 * the item that was dropped on the code editor.  The returned string is inserted into the editor,
 * so all items dropped into the editor should be contained in the returned string.
 *
 */
public class DefaultRaptorCodeEditorDnDHandler implements RaptorCodeEditorDnDHandler {

    /**
     * The thread context class loader is switched to this package's loader only while the template
     * group loads, so the relative .stg path resolves from this module. The finally block restores
     * the caller's loader even if loading throws.
     */
    public DefaultRaptorCodeEditorDnDHandler()  {

	    final ClassLoader initialTCCL = Thread.currentThread().getContextClassLoader();
	    Thread.currentThread().setContextClassLoader(DnDDropGenerator.class.getClassLoader());
	    try {
	        m_templateGroup = new STGroupFile("oracle/dbtools/raptor/controls/templates/dnd.stg");
	    }
	    finally {
	        Thread.currentThread().setContextClassLoader(initialTCCL);
	    }
    }
/**
 * Returns the string representation of the item(s) that were dropped on the
 * editor.
 *
 * @param dropItems List containing Displayable objects that were dropped on the
 *        editor.
 * @return Returns the string representation of the item(s) that were dropped on the
 * editor, or an empty string if the list is null.
 * @throws RaptorCodeEditorDnDHandlerException
 */	
    public String handleDrop(List<Displayable> dropItems) throws RaptorCodeEditorDnDHandlerException {
        // A null list and an empty list both give "". Otherwise every short label is followed by
        // NL, so items A and B give "A" + NL + "B" + NL.
        String retVal = "";
        if (dropItems == null ) {
            return retVal;
        }
        
        StringBuilder returnString = new StringBuilder();
        
        for (Displayable displayableObj : dropItems) {
            // do a simple append of the label of the item that was dropped on the editor
            // and appends a newline after each item.
            returnString.append(displayableObj.getShortLabel());
            returnString.append(NL);            
        }
        
        retVal = returnString.toString();
        
        return retVal;
    }
    
    public void setWorksheetConnectionName(String worksheetConnectionName) {
        this._worksheetConnectionName = worksheetConnectionName;
    }
    
	protected STGroup m_templateGroup;
    protected String _worksheetConnectionName;
	public static final String NL = Util.getIdeNewLineChar();    
}
