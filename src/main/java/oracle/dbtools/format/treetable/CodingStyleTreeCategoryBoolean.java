package oracle.dbtools.format.treetable;

import oracle.ide.util.TriStateBoolean;

/**
 * Category with booleans allowing a checkbox to reflect the three states
 * true/undefined/false to propagate to children.
 */
public class CodingStyleTreeCategoryBoolean extends CodingStyleTreeCategory {

    /**
     * Category with a list of Booleans, Number and Lists
     * @param model
     * @param name
     * @param helpID
     */
    public CodingStyleTreeCategoryBoolean(CodingStyleTreeTableModel model, String name, String helpID) {
        this(model, name, helpID, null);
    }

    /**
     * Category with a list of Booleans, Number and Lists and a sample
     * @param model
     * @param name
     * @param helpID
     * @param sample
     */
    public CodingStyleTreeCategoryBoolean(CodingStyleTreeTableModel model, String name, String helpID, String sample) {
        super(model, name, helpID, sample);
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

    /**
     * Folds only direct CodingStyleTreeBoolean children, starting from UNDEF; nested categories
     * and number or list children are skipped, and with no boolean children the result stays
     * UNDEF.
     */
    @Override
    public Object getValue() {
        TriStateBoolean tsb = TriStateBoolean.UNDEF;
        for (int i = getChildCount() - 1; i >= 0; i--) {
            CodingStyleTreeItem child = getChild(i);
            if (child instanceof CodingStyleTreeBoolean) {
                tsb = tsb.aggregate(TriStateBoolean.getState((Boolean) ((CodingStyleTreeBoolean) child).getValue()));
            }
        }
        return tsb;
    }

    /**
     * A plain Boolean, which is what the checkbox editor returns, is pushed to the children as is;
     * other types are ignored.
     */
    @Override
    public void setValue(Object value) {
        if (value instanceof TriStateBoolean) {
            TriStateBoolean tsb = (TriStateBoolean) value;
            // a tri-state (undefined) value leaves the children unchanged
            if (tsb.isTrue()) {
                setValueOfChildren(this, Boolean.TRUE);
            } else if (tsb.isFalse()) {
                setValueOfChildren(this, Boolean.FALSE);
            }
        } else if (value instanceof Boolean) {
            Boolean b = (Boolean) value;
            setValueOfChildren(this, b);
        }
    }

    /**
     * Sets every direct boolean leaf and nested boolean category (which passes the value on
     * through its own setValue), then reports the touched rows. Example: children Boolean, Number,
     * CategoryBoolean give changed true, false, true and indices {0, 2}.
     */
    private void setValueOfChildren(CodingStyleTreeCategoryBoolean category, Boolean b) {
        int count = 0;
        // The flags let the indices be gathered in ascending order even though the loop above runs
        // backwards.
        boolean[] changed = new boolean[category.getChildCount()];
        for (int k = category.getChildCount() - 1; k >= 0; k--) {
            CodingStyleTreeItem child = category.getChild(k);
            if (child instanceof CodingStyleTreeCategoryBoolean
                    || child instanceof CodingStyleTreeBoolean) {
                child.setValue(b);
                count++;
                changed[k] = true;
            }
        }
        int position = 0;
        int[] indices = new int[count];
        for (int k = 0; k < category.getChildCount(); k++) {
            if (changed[k]) {
                indices[position++] = k;
            }
        }
        // Needs a model whose tree has been set, since itemsChanged reads the tree selection.
        model.itemsChanged(category, indices);
    }

    /**
     * Unlike a plain category, the aggregate checkbox can be edited.
     */
    @Override
    public boolean isValueEditable() {
        return true;
    }
}
