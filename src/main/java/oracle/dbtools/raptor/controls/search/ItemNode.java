/*
 * Tree node for a parsed Item whose label is the item's HTML label for one field, with CR and LF
 * characters turned into spaces, and which has no icon.
 */
package oracle.dbtools.raptor.controls.search;

import javax.swing.Icon;

import oracle.dbtools.parser.plsql.Item;

public class ItemNode extends ResultsTreeNode {
    Item item;
    String field;
    
    public ItemNode(Item item, String field) {
        this.item=item;
        this.field=field;
    }
    
    public String getLabel() {
        return item.htmlLabel(field).replaceAll("\\r|\\n", " ");
    }

    public Icon getIcon() {
        return null;
    }
    
    /**
     * Equality uses the item alone, ignoring field.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ItemNode)
            return item.equals(((ItemNode)obj).item);
        return false;
    }
}
