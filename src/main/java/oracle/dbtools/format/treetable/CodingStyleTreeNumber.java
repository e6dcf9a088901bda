package oracle.dbtools.format.treetable;

/**
 * Leaf node representing a number with a min and max
 */
public class CodingStyleTreeNumber extends AbstractCodingStyleTreeItem {
    private int min;
    private int max;
    /**
     * setValue stores any int; min and max are only passed to the spin box editor.
     */
    private int value;

    /**
     * 
     * @param propertyName
     * @param name
     * @param min
     * @param max
     */
    public CodingStyleTreeNumber(String propertyName, String name, int min, int max) {
        this(propertyName, name, null, min, max);
    }

    /**
     * 
     * @param propertyName
     * @param name
     * @param sample
     * @param min
     * @param max
     */
    public CodingStyleTreeNumber(String propertyName, String name, String sample, int min, int max) {
        super(propertyName, name, sample);
        this.min = min;
        this.max = max;
    }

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
        return value;
    }

    /**
     * An Integer is stored as is; anything else is parsed from its text, with unparsable text
     * becoming 0. Example: "12" gives 12, "abc" gives 0. Null is not caught and throws
     * NullPointerException.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof Integer ) {
            this.value = ((Integer)value).intValue();
        } else {
            try {
                this.value = Integer.parseInt(value.toString());
            } catch (NumberFormatException e) {
                this.value = 0;
            }
        }
    }

    /**
     * Return minimum number allowed
     * @return int min
     */
    public int getMin() {
        return min;
    }

    /**
     * Return maximum number allowed
     * @return int max
     */
    public int getMax() {
        return max;
    }
}
