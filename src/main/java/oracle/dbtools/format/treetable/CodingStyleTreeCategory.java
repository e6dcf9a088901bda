package oracle.dbtools.format.treetable;

import java.util.ArrayList;
import java.util.List;

/**
 * Non-leaf node representing a group of settings in the "Clause Formatting Tree Table"
 */
public class CodingStyleTreeCategory extends AbstractCodingStyleTreeItem {
    /**
     * Kept so CodingStyleTreeCategoryBoolean can report child changes through the model.
     */
    protected CodingStyleTreeTableModel model;
    private java.util.List<CodingStyleTreeItem> children;
    private String helpID;

    /**
     * Category with a list of Booleans, Number and Lists
     * @param model
     * @param name
     * @param helpID
     */
    public CodingStyleTreeCategory(CodingStyleTreeTableModel model, String name, String helpID) {
        this(model, name, helpID, null);
    }
    /**
     * Category with a list of Booleans, Number and Lists and a sample
     * @param model
     * @param name
     * @param helpID
     * @param sample
     */
    public CodingStyleTreeCategory(CodingStyleTreeTableModel model, String name, String helpID, String sample) {
        // Categories carry no propertyName, so they map to no setting of their own.
        super(null, name, sample);
        this.model = model;
        this.helpID = helpID;
        this.children = new ArrayList<CodingStyleTreeItem>();
    }

    /**
     * Return the help id
     * @return helpID to launch based on current row
     */
    public String getHelpID()
    {
        return helpID;
    }

    /**
     * Add a child node and set its parent to this category
     * @param item child node
     */
    public void addChild(CodingStyleTreeItem item) {
        // Appending keeps the insertion order, which is the row order shown under this category.
        children.add(item);
        item.setParent(this);
    }

    /**
     * Return the number of children
     * @return number of children
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * Get the child by index
     * @param index
     * @return child at index
     */
    public CodingStyleTreeItem getChild(int index) {
        // An index outside 0 to getChildCount() - 1 makes the list throw
        // IndexOutOfBoundsException.
        return children.get(index);
    }

    /**
     * Only the name column has a value; the setting column of a plain category is null.
     */
    @Override
    public Object getValue(int i) {
        switch (i) {
        case 0:
            return name;
        }
        return null;
    }

    @Override
    public Object getValue() {
        return null;
    }

    /**
     * Plain categories hold no setting, so any value written here is dropped.
     */
    @Override
    public void setValue(Object value) {
    }

    /**
     * Makes the model's isCellEditable refuse the setting column for plain categories.
     */
    @Override
    public boolean isValueEditable() {
        return false;
    }
}
