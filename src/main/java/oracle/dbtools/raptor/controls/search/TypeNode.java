/*
 * Tree node for one object-type grouping in the search results, labelled with the type name.
 * getIcon picks an icon by comparing the label case-insensitively against a fixed set of database
 * object type names. Labels with no match, and a null label, get no icon.
 */
package oracle.dbtools.raptor.controls.search;

import javax.swing.Icon;

import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.javatools.icons.OracleIcons;

public class TypeNode extends ResultsTreeNode {
    String label;
    public TypeNode(String label) {
        super();
        this.label = label;
    }
    @Override
    public String getLabel() {
        return label;
    }

    /**
     * PACKAGE and PACKAGE BODY share an icon, as do TYPE and TYPE BODY, so body and specification
     * groups look the same.
     */
    @Override
    public Icon getIcon() {
        if (label ==null) {
            return null;
        }
        if ("FUNCTION".equalsIgnoreCase(label)) {
            return RaptorImagesArb.getIcon("FUNCTION");
        } else if ("PROCEDURE".equalsIgnoreCase(label)) {
            return RaptorImagesArb.getIcon("PROCEDURE");
        } else if ("COLUMN".equalsIgnoreCase(label)) {
            return RaptorImagesArb.getIcon("COLUMN");
        } else if ("TABLE".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("table.png");
        } else if ("VIEW".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("view.png");
        } else if ("MATERIALIZED VIEW".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("materialized_view.png");
        } else if ("INDEX".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("index.png");
        } else if ("SCHEMA".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("user.png");
        } else if ("PACKAGE".equalsIgnoreCase(label) ||
                   "PACKAGE BODY".equalsIgnoreCase(label))
        {
            return OracleIcons.getIcon("package.png");
        } else if ("TYPE".equalsIgnoreCase(label) ||
                  "TYPE BODY".equalsIgnoreCase(label))
        {
            return OracleIcons.getIcon("domain.png");
        } else if ("DATABASE LINK".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("link.png");
        } else if ("JAVA".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("javafile.png");
        } else if ("LOB".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("object.png");
        } else if ("SEQUENCE".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("sequence.png");
        } else if ("SYNONYM".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("synonym.png");
        } else if ("TRIGGER".equalsIgnoreCase(label)) {
            return OracleIcons.getIcon("trigger.png");
        }
        return null;
    }
    
    /**
     * Two nodes are equal when their labels are equal, and this comparison is case-sensitive,
     * unlike getIcon. A null label equals only another TypeNode with a null label, and a null
     * argument is never equal.
     */
    public boolean equals(Object obj) {

        if (this.label == null || obj == null) {
            return obj instanceof TypeNode && ((TypeNode)obj).label == null;
        }
        
        if (!(obj instanceof TypeNode)) {
            return false;
        }
        return this.label.equals (((TypeNode)obj).label);
    }
}
