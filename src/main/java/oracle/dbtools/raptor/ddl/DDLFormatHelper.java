/*
 * Builds a read-only summary of DDL generation options as a Swing tree and supplies the localized
 * labels used in it. getSummaryNode checks each option's show flag on the given DDLFormat. For
 * every flag that is set, it adds a child node whose user object is a JLabel made by one of the
 * getSummaryNLSItem overloads. Label text comes from DDLResources keys, with any mnemonic marker
 * removed by getDisplayName.
 */
package oracle.dbtools.raptor.ddl;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.utils.MnemonicUtil;
import oracle.javatools.icons.OracleIcons;

/**
 * Holds only static methods and keeps no state.
 */
public class DDLFormatHelper {
    

    /**
     * The root is labelled with the DDL_OPTIONS resource string. Children appear in the fixed
     * order of the checks below, and options whose show flag is off are skipped, so if no flag is
     * set the root has no children. The getter's return type picks the label overload: a boolean
     * value becomes a check or delete icon, and any other value is printed after the name.
     */
    public static DefaultMutableTreeNode getSummaryNode(DDLFormat format) {
        DefaultMutableTreeNode parent = new DefaultMutableTreeNode(DDLResources.getString("DDL_OPTIONS"));
        // Each block pairs a show flag with its value getter and its DDLFormat key. Nothing here
        // loops over the options, so a new option needs its own block in the position where it
        // should appear.
        if(format.getShowSegments()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.STORAGE, format.getSegments())));
        }
        if(format.getShowPartitioning()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.PARTITIONING, format.getPartitioning())));
        }
        if(format.getShowTablespace()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.TABLESPACE, format.getTablespace())));
        }
        if(format.getShowTerminator()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.TERM, format.getTerminator())));
        }
        if(format.getShowPretty()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.PRETTY, format.getPretty())));
        }
        if(format.getShowByte()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.BYTE, format.getByte())));
        }
        if(format.getShowForce()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.FORCE, format.getForce())));
        }
        if(format.getShowAlter()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.ALTER, format.getAlter())));
        }
        if(format.getShowSchema()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.SCHEMA, format.getSchema())));
        }
        if(format.getShowDrop()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.DROP, format.getDrop())));
        }
        if(format.getShowCascade()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.CASCADE, format.getCascade())));
        }
        if(format.getShowGrant()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GRANT, format.getGrant())));
        }
        if(format.getShowDep()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.DEPS, format.getDep())));
        }
        if(format.getShowVersion()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.VERSION, format.getVersion())));
        }
        if(format.getShowGenerateConstraints()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GEN_CON, format.getGenerateConstraints())));
        }
        if(format.getShowGenerateConstraintIndexes()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GEN_CON_IDX, format.getGenerateConstraintIndexes())));
        }
        if(format.getShowGenerateRefConstraints()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GEN_REF_CON, format.getGenerateRefConstraints())));
        }
        if(format.getShowGeneratePasswordValue()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GEN_PASS, format.getGeneratePasswordValue())));
        }
        if(format.getShowGenerateSchema()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GEN_SCHEMA, format.getGenerateSchema())));
        }
        if(format.getShowGenerateSQLTerminator()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GEN_SQL_TERM, format.getGenerateSQLTerminator())));
        }
        if(format.getShowGenerateComments()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.GEN_COMMENTS, format.getGenerateComments())));
        }
        if(format.getShowIgnorePhysicalAttributes()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_PHYS, format.getIgnorePhysicalAttributes())));
        }
        if(format.getShowIgnoreSchema()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_SCHEMA, format.getIgnoreSchema())));
        }
        if(format.getShowIgnoreSegmentAttributes()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_SEG_ATTR, format.getIgnoreSegmentAttributes())));
        }
        if(format.getShowIgnoreStorage()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_STG, format.getIgnoreStorage())));
        }
        if(format.getShowIgnoreTableColumnPosition()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_TBL_COL_POS, format.getIgnoreTableColumnPosition())));
        }
        if(format.getShowIgnoreTablespace()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_TABLESPACE, format.getIgnoreTablespace())));
        }
        if(format.getShowMatchConstraintsByName()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.MATCH_CONS_BY_NAME, format.getMatchConstraintsByName())));
        }
        if(format.getShowReportConstraintNameDifferences()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.RPT_CONS_NAME_DIFF,
                    format.getReportConstraintNameDifferences())));
        }
        if(format.getShowIgnorePartitioning()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_PARTITIONING, format.getIgnorePartitioning())));
        }
        if(format.getShowIgnoreHighValues()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.IGN_HIGH_VALUES, format.getIgnoreHighValues())));
        }
        if(format.getShowLogicalCompare()) {
            parent.add(new DefaultMutableTreeNode(getSummaryNLSItem(DDLFormat.LOG_COMPARE, format.getLogicalCompare())));
        }
        return parent;
    }

    /**
     * Returns the resource text with the mnemonic marker removed, for labels that have no keyboard
     * shortcut.
     */
    public static String getDisplayName(String nlsKey) {
        return MnemonicUtil.extractLabelTextWithoutMnemonic(DDLResources.getString(nlsKey));
    }

    /**
     * Returns the raw resource text with the mnemonic marker kept, unlike getDisplayName.
     */
    public static String getLabelText(String nlsKey) {
        return DDLResources.getString(nlsKey);
    }

    /**
     * Only the icon shows the value: true gives the check icon and false the delete icon, and the
     * text is the display name alone.
     */
    public static JLabel getSummaryNLSItem(String nlsKey, boolean ok) {
        JLabel jLabel = new JLabel();
        jLabel.setText(getDisplayName(nlsKey));
        if(ok) {
            jLabel.setIcon(OracleIcons.getIcon("check.png"));
        } else {
            jLabel.setIcon(OracleIcons.getIcon("delete.png"));

        }
        return jLabel;
    }

    /**
     * Shows the value as text and sets no icon; for example, display name "Name" with value "X"
     * gives "Name X", and a null value is printed as "null" by string concatenation.
     */
    public static JLabel getSummaryNLSItem(String nlsKey, String ok) {
        JLabel jLabel = new JLabel();
        jLabel.setText(getDisplayName(nlsKey) + " " + ok);
        return jLabel;
    }
}
