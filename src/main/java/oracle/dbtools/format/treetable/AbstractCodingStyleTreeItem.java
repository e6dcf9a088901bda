package oracle.dbtools.format.treetable;

/**
 * Skeletal implementation of a node in the "Clause Formatting Tree Table"
 */
public abstract class AbstractCodingStyleTreeItem implements CodingStyleTreeItem {
    protected String propertyName;

    protected String name;

    protected String sample;

    /**
     * Set by CodingStyleTreeCategory.addChild; stays null for the root and for any item never
     * added to a category.
     */
    protected CodingStyleTreeItem parent;

    /**
     * Node with a propertyName, a user visible name shown in the table and sample text; propertyName and sample may be null.
     * @param propertyName
     * @param name
     * @param sample
     */
    public AbstractCodingStyleTreeItem(String propertyName, String name, String sample) {
        this.propertyName = propertyName;
        this.name = name;
        this.sample = sample;
    }

    @Override
    public String getPropertyName() {
        return propertyName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getSample() {
        return sample;
    }

    /**
     * JTree renders a node from its toString, so the tree column shows the user visible name.
     */
    @Override
    public String toString() {
        return getName();
    }

    /**
     * Leaves are editable by default; CodingStyleTreeCategory overrides this to false.
     */
    @Override
    public boolean isValueEditable() {
        return true;
    }

    @Override
    public CodingStyleTreeItem getParent() {
        return this.parent;
    }

    @Override
    public void setParent(CodingStyleTreeItem parent) {
        this.parent = parent;
    }
}
