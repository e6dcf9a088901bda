package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

/**
 * Instance of a child type within an object.
 */
public interface ChildType extends DatabaseItem {
    /**
     * Does the child type have a separate folder within the implementation node?
     * @return true if the children should display under a folder
     */
    public boolean showAsFolder();

    /**
     * The DBType of the children this entry describes.
     */
    public String getChildType();
    
    public String getNodeType();
    
    public boolean hasChildListOverride();
    
    /**
     * Icon and label for the folder used by child types that display under a folder.
     */
    public Icon getFolderIcon();
    public String getFolderLabel();
}
