package oracle.dbtools.format.treetable;

/**
 * Node in the "Clause Formatting Tree Table". A node has a user visible name and will be a boolean, number or list.
 */
public interface CodingStyleTreeItem {

    /**
     * Return the value, key will be 0 for the user visible name field and 1 for the setting
     * @param key
     * @return value
     */
    public  Object getValue(int key);

    /**
     * Return the value
     * @return value
     */
    public Object getValue();

    /**
     * Set the given value for this node
     * @param value
     */
    public void setValue(Object value);

    /**
     * Return the user visible name
     * @return name for visual display only
     */
    public String getName();

    /**
     * Return the propertyName
     * @return propertyName of the node
     */
    public String getPropertyName();

    /**
     * returns any sample output or help for the property; may be null
     * @return sample text
     */
    public String getSample();

    /**
     * Determine whether the value can be edited
     * @return true if editable
     */
    public boolean isValueEditable();

    /**
     * Maintained for access convenience when navigating from node to node
     * @return parent node; null for the root
     */
    public CodingStyleTreeItem getParent();
    
    /**
     * Keep the parent pointer up to date
     * @param parent
     */
    public void setParent(CodingStyleTreeItem parent);
}
