package oracle.dbtools.format.treetable;

/**
 * Leaf node representing a list of choice values.
 */
public class CodingStyleTreeList extends AbstractCodingStyleTreeItem {
    /**
     * Index into values; it starts at 0, so values must not be empty for the setting column to be
     * shown.
     */
    private int value;
    private String[] values;

    /**
     * List with a propertyname, user visible name and no sample
     * @param propertyName
     * @param name
     * @param values
     */
    public CodingStyleTreeList(String propertyName, String name, String[] values) {
        this(propertyName, name, null, values);
    }
    
    /**
     * List with a propertyname, user visible name and a sample
     * @param propertyName
     * @param name
     * @param sample
     * @param values
     */
    public CodingStyleTreeList(String propertyName, String name, String sample, String[] values) {
        super(propertyName, name, sample);
        this.values = values;
    }

    @Override
    public Object getValue(int i) {
        switch (i) {
        case 0:
            return name;
        case 1:
            // The setting column shows the label at the index, not the index; an index outside
            // values throws ArrayIndexOutOfBoundsException.
            return this.values[value];
        }
        return name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    /**
     * An Integer is taken as the index as given, which is what the combo box editor reports.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof Integer ) {
            this.value = ((Integer)value).intValue();
        } else if (value instanceof String ) {
            String text = (String)value;
            // check if text matches a value that is on the list
            this.value = Math.max(lookup(text), 0);
        } else {
            // Any other object is parsed from its text; null throws NullPointerException and
            // non-numeric text NumberFormatException.
            this.value = Integer.parseInt(value.toString());
        }
    }

    /**
     * First exact, case-sensitive match, or -1 when no entry matches.
     */
    private int lookup(String text) {
        for (int i=0; i < this.values.length; i++) {
            if (this.values[i].equals(text)) {
                return i;
            }
        }
        return -1;
    }
    
    public String[] getValues() {
        return values;
    }
}
