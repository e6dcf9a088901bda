package oracle.dbtools.format.treetable;

/**
 * Leaf node representing a boolean
 */
public class CodingStyleTreeBoolean extends AbstractCodingStyleTreeItem {

    /**
     * Starts unchecked until setValue is given a Boolean.
     */
    private boolean checked;

    /**
     * Boolean with a propertyName, user viewable name and no sample
     * @param propertyName
     * @param name
     */
    public CodingStyleTreeBoolean(String propertyName, String name) {
        this(propertyName, name, null);
    }

    /**
     * Boolean with a propertyName, user viewable name and sample
     * @param propertyName
     * @param name
     * @param sample
     */
    public CodingStyleTreeBoolean(String propertyName, String name, String sample) {
        super(propertyName, name, sample);
    }

    /**
     * Column 0 is the name and column 1 the checked state; any other column falls back to the
     * name.
     */
    @Override
    public Object getValue(int i) {
        switch (i) {
        case 0:
            return name;
        case 1:
            return getValue();
        }
        return name;
    }

    @Override
    public Object getValue() {
        return checked;
    }

    /**
     * Anything that is not a Boolean, including null, is ignored and leaves the state unchanged.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof Boolean) {
            checked = (Boolean) value;
        }
    }
}
