/*
 * Builds the Swing tree model for the import summary screen from the settings in one
 * ImportProperties object. getSummaryTreeModel is the entry point. It puts a source file branch
 * and a selected-fields branch under a root named after the file. When IS_CART is false it also
 * adds a connection branch, a not-selected-fields branch and a load-method branch. The helpers
 * keep no state and each reads its own keys from the same properties, so every key a helper casts
 * or unboxes must already hold a value of that type. Tree nodes carry either a JLabel with text
 * and icon or a plain string.
 */
package oracle.dbtools.raptor.data.ui;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.importer.ImportResources;
import oracle.dbtools.raptor.data.core.ImportDataFormat;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.javatools.icons.OracleIcons;

/************************************************************************** 
 * A class to generate the load file contents and properties tree model for the
 * summary screen
 **************************************************************************/

public class ImportSummaryTreeModel {

    /**
     * Children are added in a fixed order, so a non-cart import gets five branches (connection,
     * file, selected, not selected, load method) and a cart import only the file and
     * selected-fields branches.
     */
    public static DefaultTreeModel getSummaryTreeModel(ImportProperties prop, String fileName) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(fileName);


        if (!prop.getValueBoolean(ImportKeys.IS_CART)) {
            root.add(getConnectionNode(prop));
        }
        root.add(getFileNode(prop));
        root.add(getSelectedFields(prop));
        if (!prop.getValueBoolean(ImportKeys.IS_CART)) {
            root.add(getSelectableFields(prop));
            root.add(getImportMethodSummaryNode(prop));
        }
        return new DefaultTreeModel(root);
    }

    /**
     * With no CONNECTION_NAME the result is a bare node titled with the CONN text and no children.
     * Otherwise that node is replaced by a labelled connection node holding one table node, whose
     * children list the table's columns.
     */
    public static DefaultMutableTreeNode getConnectionNode(ImportProperties prop) {
        String connName = (String)prop.get(ImportKeys.CONNECTION_NAME);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ImportResources.getString("CONN"));



        if (connName != null) {

            JLabel label = new JLabel();
            label.setText(ImportResources.getString("DEST_CONN") + ": " + Connections.getDisplayName(connName));
            label.setIcon(ExtractResources.getIcon("CONNECTION_ICON")); // $NON-NLS-1$


            root = new DefaultMutableTreeNode(label);

            label = new JLabel();
            // TABLE is read unguarded, so it must be set whenever CONNECTION_NAME is set; a new
            // table (no DBOBJECT, or a connection or schema selected) is shown by its name.
            DBObject dbObj = (DBObject)prop.get(ImportKeys.DBOBJECT);
            // The schema prefix appears only when a DBOBJECT exists. For example, a DBOBJECT in
            // schema HR shows as HR.<object name> if DataUIUtils.isExisting accepts it, and as
            // HR.<TABLE_NAME> if it does not.
            label.setText(ImportResources.getString("TABLE") + ": " + (dbObj != null ? dbObj.getSchemaName() + "." + (DataUIUtils.isExisting(dbObj) ? dbObj.getObjectName() : prop.get(ImportKeys.TABLE_NAME)) : prop.get(ImportKeys.TABLE_NAME)));
            label.setIcon(OracleIcons.getIcon("table.png")); // $NON-NLS-1$
            DefaultMutableTreeNode parentnode = new DefaultMutableTreeNode(label);

            root.add(parentnode);
            GenericTable table = (GenericTable)prop.get(ImportKeys.TABLE);
            List<Column> columns = table.getTable().getColumns();
            for (Column field : columns) {
                label = new JLabel();
                label.setText(ImportResources.getString("COLUMN") + ": " + field.getName());
                // The icon is the only difference between column nodes: editable columns get the
                // field icon and all others the expression icon.
                if (field.isEditable()) {
                    label.setIcon(OracleIcons.getIcon("field.png")); // $NON-NLS-1$
                } else {
                    label.setIcon(OracleIcons.getIcon("expression.png")); // $NON-NLS-1$
                }
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
                parentnode.add(node);

            }

        }

        return root;
    }

    /**
     * Returns a bare FILE node when LOAD_FILE is absent. Otherwise the node shows the source file,
     * then a credential child if IS_SOURCE_OSS is true, then the file format summary, then a
     * FIELDS node listing each load field with its length.
     */
    public static DefaultMutableTreeNode getFileNode(ImportProperties prop) {
        LoadFile lf = (LoadFile) prop.get(ImportKeys.LOAD_FILE);

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ImportResources.getString("FILE"));;
        if (lf != null) {
            JLabel label = new JLabel();
            // One flag decides two things: whether OSS_PATH is shown instead of the load file's
            // own name, and whether the credential child is added below.
            boolean is_soss = prop.getValueBoolean(ImportKeys.IS_SOURCE_OSS);
            if (is_soss) {
                label.setText(ImportResources.getString("SOURCE_FILE") + ": " + prop.get(ImportKeys.OSS_PATH));
            } else {
                label.setText(ImportResources.getString("SOURCE_FILE") + ": " + lf.getName());
            }
            label.setIcon(OracleIcons.getIcon("filesave.png")); // $NON-NLS-1$



            root = new DefaultMutableTreeNode(label);
            // add oss import file info here
            if (is_soss) {

                label = new JLabel();
                label.setText(DataImportArb.getString("SOURCE_CREDENTIAL") + ": " + prop.get(ImportKeys.OSS_CREDENTIAL));
                DefaultMutableTreeNode credentialname = new DefaultMutableTreeNode(label);
                root.add(credentialname);



            }



            // getFileFormatSummaryNode reads IMPORT_DATA_FORMAT without a null check, so any
            // properties that carry a LOAD_FILE must also carry a format.
            DefaultMutableTreeNode fileformatsummary = getFileFormatSummaryNode(prop);
            root.add(fileformatsummary);

            label = new JLabel(ImportResources.getString("FIELDS"));
            DefaultMutableTreeNode parentnode = new DefaultMutableTreeNode(label);
            root.add(parentnode);

            // Each load field becomes one leaf. For example, a field AMOUNT of length 10 reads
            // FIELD: AMOUNT  SIZE: 10, using the localized words.
            for (LoadField field : (List<LoadField>)lf.getFields()) {
                label = new JLabel();
                label.setText(ImportResources.getString("FIELD") + ": " + field.getName() + "  " + ImportResources.getString("SIZE") + ": " +
                              field.getLength());
                label.setIcon(OracleIcons.getIcon("field.png")); // $NON-NLS-1$
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
                parentnode.add(node);

            }
        }

        return root;
    }

    /*
     * Get the selected field node for the selected fields
     */
    public static DefaultMutableTreeNode getSelectedFields(ImportProperties prop) {
        DefaultMutableTreeNode root;
        LoadFile lf = (LoadFile) prop.get(ImportKeys.LOAD_FILE);

        root = new DefaultMutableTreeNode(ImportResources.getString("SEL_FIELDS"));;
        if (lf != null) {
            JLabel label = new JLabel();

            label.setText(ImportResources.getString("SEL_FIELDS"));
            label.setIcon(OracleIcons.getIcon("shuttle_right.png")); // $NON-NLS-1$

            DefaultMutableTreeNode parentnode = new DefaultMutableTreeNode(label);
            // The text-only placeholder is discarded here. With a load file the branch gets the
            // icon label; without one it stays a plain titled node with no children.
            root = parentnode;
            // SELECTED_COLUMNS is iterated without a null check, so it must hold an array whenever
            // LOAD_FILE is set; an empty array leaves the branch without children.
            Column[] columns = (Column[])prop.get(ImportKeys.SELECTED_COLUMNS);
            for (Column column : columns) {

                label = new JLabel();
                // Each entry pairs a file field with its target column. For example, source
                // CUST_ID loaded into CUSTOMER_ID reads FIELD: CUST_ID  --> CUSTOMER_ID.
                label.setText(ImportResources.getString("FIELD") + ": " + column.getSourceColumnName() + "  --> " + column.getName());
                label.setIcon(OracleIcons.getIcon("field.png")); // $NON-NLS-1$
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
                parentnode.add(node);

            }
        }

        return root;
    }

    /*
     * Get the selectable field node for the selectable fields
     */
    public static DefaultMutableTreeNode getSelectableFields(ImportProperties prop) {
        DefaultMutableTreeNode root;
        LoadFile lf = (LoadFile) prop.get(ImportKeys.LOAD_FILE);

        root = new DefaultMutableTreeNode(ImportResources.getString("NOT_SEL_FIELDS"));;
        if (lf != null) {
            JLabel label = new JLabel();

            label.setText(ImportResources.getString("NOT_SEL_FIELDS"));
            label.setIcon(OracleIcons.getIcon("shuttle_left.png")); // $NON-NLS-1$

            DefaultMutableTreeNode parentnode = new DefaultMutableTreeNode(label);
            root = parentnode;
            // Same shape as the selected-fields branch, but it reads SELECTABLE_COLUMNS (which
            // must be non-null when LOAD_FILE is set), uses the left shuttle icon and shows only
            // the source column name.
            Column[] columns = (Column[])prop.get(ImportKeys.SELECTABLE_COLUMNS);
            for (Column column : columns) {

                label = new JLabel();
                label.setText(ImportResources.getString("FIELD") + ": " + column.getSourceColumnName());
                label.setIcon(OracleIcons.getIcon("field.png")); // $NON-NLS-1$
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(label);
                parentnode.add(node);

            }
        }

        return root;
    }


    /*
     * Get the summary node for the file import properties
     */
    public static DefaultMutableTreeNode getFileFormatSummaryNode(ImportProperties prop) {
        // The format is dereferenced at once, so IMPORT_DATA_FORMAT must be set. The root text
        // reads FILE_PROPERTIES: <getFormat()> format.
        ImportDataFormat dataformat = (ImportDataFormat) prop.get(ImportKeys.IMPORT_DATA_FORMAT);

        DefaultMutableTreeNode root =
            new DefaultMutableTreeNode(ImportResources.getString("FILE_PROPERTIES") + ": " + dataformat.getFormat() + " format");


        // Each line below appears only when the format supports that option or has a value, so the
        // number of children varies from format to format.
        if (dataformat.isHeaderOptionSupported()) {
            DefaultMutableTreeNode parentnode =
                ExtractListModelHelper.getSummaryBooleanItem(ExtractResources.getString("HEADER"), dataformat.isHeader());
            root.add(parentnode);

        }

        // Header position is reported only together with a positive skip count. With getSkipRows()
        // of 2, the SKIP message is formatted with "2", followed by AFTER_SKIP or BEFORE_SKIP if
        // the format supports a header location. With 0, neither line appears.
        if (dataformat.getSkipRows() > 0) {


            DefaultMutableTreeNode parentnode =
                new DefaultMutableTreeNode(ImportResources.format("SKIP", new Object[] { new Integer(dataformat.getSkipRows()).toString() }));


            root.add(parentnode);
            if (dataformat.isHeaderLocationSupported()) {


                if (dataformat.isHeaderAfter()) {

                    parentnode = new DefaultMutableTreeNode(ImportResources.getString("AFTER_SKIP"));
                } else {

                    parentnode = new DefaultMutableTreeNode(ImportResources.getString("BEFORE_SKIP"));
                }
                root.add(parentnode);


            }

        }
        if (dataformat.getOptions().isDelimiterSupported()) {


            DefaultMutableTreeNode parentnode = new DefaultMutableTreeNode(ExtractResources.getString("DELIMITER") + ": " + dataformat.getDelimiter());


            root.add(parentnode);
        }

        // Left and right enclosures are always listed together as a pair.
        if (dataformat.getOptions().isEnclosuresSupported()) {
            DefaultMutableTreeNode parentnode =
                new DefaultMutableTreeNode(ExtractResources.getString("ENCLOSURE_LEFT") + ": " + dataformat.getEnclosureLeft());


            root.add(parentnode);


            parentnode = new DefaultMutableTreeNode(ExtractResources.getString("ENCLOSURE_RIGHT") + ": " + dataformat.getEnclosureRight());

            root.add(parentnode);


        }

        if (dataformat.getOptions().isLineTerminatorSupported()) {
            DefaultMutableTreeNode parentnode =
                new DefaultMutableTreeNode(ExtractResources.getString("RECORD_TERMINATOR") + ": " + dataformat.getRecordTerminator());

            root.add(parentnode);


        }
        // A null or empty worksheet name adds no line.
        if (dataformat.getWorksneet() != null && dataformat.getWorksneet().length() > 0) {
            DefaultMutableTreeNode parentnode =
                new DefaultMutableTreeNode(ExtractResources.getString("WORKSHEET_NAME") + ": " + dataformat.getWorksneet());

            root.add(parentnode);


        }


        return root;
    }

    /**
     * The root names the load method, and a METHOD_OPTIONS child always follows. After that come
     * at most one of the EXTERNAL_TABLE_OPTIONS or SQLLDR_OPTIONS groups, then possibly a
     * GENERIC_OPTIONS group. IS_EXISTING_TABLE, IS_SOURCE_OSS, LOAD_METHOD, USE_LOAD_LIMIT and
     * IS_DWCS are unboxed directly, so each must be present or a NullPointerException is thrown.
     */
    public static DefaultMutableTreeNode getImportMethodSummaryNode(ImportProperties prop) {
        ImportDataFormat dataformat = (ImportDataFormat) prop.get(ImportKeys.IMPORT_DATA_FORMAT);
        boolean is_exttab = ((Boolean)prop.get(ImportKeys.IS_EXISTING_TABLE)).booleanValue();
        boolean is_soss = ((Boolean)prop.get(ImportKeys.IS_SOURCE_OSS)).booleanValue();
        int loadmeth = ((Integer)prop.get(ImportKeys.LOAD_METHOD)).intValue();

        DefaultMutableTreeNode root =
            new DefaultMutableTreeNode(ImportResources.getString("SHOW_LOAD_METHOD") + ": " + ImportDataFormat.getLoadMethodName(loadmeth));




        DefaultMutableTreeNode parentnode = new DefaultMutableTreeNode(ImportResources.getString("METHOD_OPTIONS"));
        root.add(parentnode);

        boolean bNeeded = ((Boolean)prop.get(ImportKeys.USE_LOAD_LIMIT)).booleanValue();
        DefaultMutableTreeNode child = ExtractListModelHelper.getSummaryBooleanItem(ImportResources.getString("LIMIT_ROWS"), bNeeded);
        parentnode.add(child);
        // LOAD_LIMIT is read only when the limit is on, so it may be absent otherwise.
        if (bNeeded) {
            DefaultMutableTreeNode grandchild =
                new DefaultMutableTreeNode(ImportResources.getString("SHOW_LOAD_LIMIT") + " " + ((Integer)prop.get(ImportKeys.LOAD_LIMIT)).toString());
            child.add(grandchild);

        }
        // The worksheet option is skipped for existing tables and whenever SEND_TO_WORKSHEET was
        // never stored.
        if (!is_exttab && prop.get(ImportKeys.SEND_TO_WORKSHEET) != null) {
            bNeeded = ((Boolean)prop.get(ImportKeys.SEND_TO_WORKSHEET)).booleanValue();
            child =
                ExtractListModelHelper.getSummaryBooleanItem(ImportResources.getString("METHOD_SEND_TO_WORKSHEET"), bNeeded);
            parentnode.add(child);
        }

        // Load method 3 adds the staging table name and a drop-staging flag, so STAGING_TABLE_NAME
        // and DROP_STAGING_TABLE must then be set. The drop-staging text has its mnemonic marker
        // stripped so the marker does not show in the tree.
        if (loadmeth == 3) {

            child =
                new DefaultMutableTreeNode(ImportResources.getString("STAGING_TABLE_NAME_LABEL") + " " + (String)prop.get(ImportKeys.STAGING_TABLE_NAME));
            parentnode.add(child);
            bNeeded = ((Boolean)prop.get(ImportKeys.DROP_STAGING_TABLE)).booleanValue();
            child =
                ExtractListModelHelper.getSummaryBooleanItem(StringUtils.stripMnemonic(ImportResources.getString("METHOD_DROP_STAGING")),
                                                             bNeeded);
            parentnode.add(child);


        }

        boolean is_dwcs = ((Boolean)prop.get(ImportKeys.IS_DWCS)).booleanValue();
        // Methods 2 and 3 get the external table group unless IS_DWCS is true. With IS_DWCS they
        // also skip the else-if below, so neither option group is added, though the generic group
        // still is.
        if (!is_dwcs && (loadmeth == 3 || loadmeth == 2)) {
            // add external table options node
            parentnode = new DefaultMutableTreeNode(ImportResources.getString("EXTERNAL_TABLE_OPTIONS"));
            root.add(parentnode);


            child =
                new DefaultMutableTreeNode(ImportResources.getString("SERVER_SIDE_PATH") + " " + (String)prop.get(ImportKeys.DIRPATH));
            parentnode.add(child);

            child =
                new DefaultMutableTreeNode(ImportResources.getString("ORACLE_DIRECTORY_NAME") + " " + (String)prop.get(ImportKeys.ORADIRNAME));
            parentnode.add(child);


            // Log, bad and discard settings follow one pattern: a yes/no item, with a directory
            // name child only when the flag is true.
            bNeeded = ((Boolean)prop.get(ImportKeys.USELOGFILE)).booleanValue();
            child = ExtractListModelHelper.getSummaryBooleanItem(ImportResources.getString("USE_LOG"), bNeeded);
            parentnode.add(child);
            if (bNeeded) {
                DefaultMutableTreeNode child1 =
                    new DefaultMutableTreeNode(ImportResources.getString("ORACLE_DIRECTORY_NAME") + " " + (String)prop.get(ImportKeys.ORALOGDIRNAME));
                child.add(child1);

            }
            bNeeded = ((Boolean)prop.get(ImportKeys.USEBADFILE)).booleanValue();
            child = ExtractListModelHelper.getSummaryBooleanItem(ImportResources.getString("USE_BAD"), bNeeded);
            parentnode.add(child);
            if (bNeeded) {
                DefaultMutableTreeNode child1 =
                    new DefaultMutableTreeNode(ImportResources.getString("ORACLE_DIRECTORY_NAME") + " " + (String)prop.get(ImportKeys.ORABADDIRNAME));
                child.add(child1);

            }
            bNeeded = ((Boolean)prop.get(ImportKeys.USEDISCARDFILE)).booleanValue();
            child = ExtractListModelHelper.getSummaryBooleanItem(ImportResources.getString("USE_DISCARD"), bNeeded);
            parentnode.add(child);
            if (bNeeded) {
                DefaultMutableTreeNode child1 =
                    new DefaultMutableTreeNode(ImportResources.getString("ORACLE_DIRECTORY_NAME") + " " + (String)prop.get(ImportKeys.ORADISCARDDIRNAME));
                child.add(child1);

            }

        } else if (loadmeth == 4 && !prop.getValueBoolean(ImportKeys.IS_CART)) {
            // add sqlldr options node
            parentnode = new DefaultMutableTreeNode(ImportResources.getString("SQLLDR_OPTIONS"));
            // Method 4 gets this group only outside a cart import. Its directories and newline
            // setting are shown as stored, with no flag checks.
            root.add(parentnode);


            child = new DefaultMutableTreeNode(ImportResources.getString("LOG_FILE_DIR") + " " + (String)prop.get(ImportKeys.LOGDIRNAME));
            parentnode.add(child);
            child = new DefaultMutableTreeNode(ImportResources.getString("BAD_FILE_DIR") + " " + (String)prop.get(ImportKeys.BADDIRNAME));
            parentnode.add(child);


            // The shown flag is the inverse of USEGENDIR, so SAVE_IN_IMPORT reads true when
            // USEGENDIR is false. The GENDIR child is added in both cases.
            bNeeded = !((Boolean)prop.get(ImportKeys.USEGENDIR)).booleanValue();

            child = ExtractListModelHelper.getSummaryBooleanItem(ImportResources.getString("SAVE_IN_IMPORT"), bNeeded);
            parentnode.add(child);
            DefaultMutableTreeNode child1 =
                new DefaultMutableTreeNode(ImportResources.getString("SAVE_IN_GEN_DIR") + " " + (String)prop.get(ImportKeys.GENDIR));
            child.add(child1);

            child =
                new DefaultMutableTreeNode(ImportResources.getString("GENERATED_FILE_NEWLINE") + " " + (String)prop.get(ImportKeys.FILEOUTNEWLINE));
            parentnode.add(child);

        }
        // && binds tighter than ||, so method 5 qualifies only with an OSS source and method 4
        // only outside a cart. Methods 2 and 3 always qualify, including under DWCS.
        if (loadmeth == 3 || loadmeth == 2 || loadmeth == 5 && is_soss ||
            loadmeth == 4 && !prop.getValueBoolean(ImportKeys.IS_CART)) {
            // add generic options node
            parentnode = new DefaultMutableTreeNode(ImportResources.getString("GENERIC_OPTIONS"));

            child =
                new DefaultMutableTreeNode(ImportResources.getString("NUMBER_OF_CHARACTERS") + " " + (String)prop.get(ImportKeys.CHARNUMCHARACTERS));
            parentnode.add(child);

            String semicolon = (String)prop.get(ImportKeys.CHARSETVAL);
            // The charset item is true only for a non-null, non-empty CHARSETVAL, and only then is
            // the value added as a child.
            bNeeded = semicolon != null && semicolon.length() > 0;
            child =
                ExtractListModelHelper.getSummaryBooleanItem(ImportResources.getString("GEN_FILE_CHARSET"), bNeeded);
            parentnode.add(child);
            if (bNeeded) {
                DefaultMutableTreeNode child1 =
                    new DefaultMutableTreeNode(ImportResources.getString("FILE_CHARSET") + ": " + semicolon);
                child.add(child1);

            }


            // The group is attached only after its children are built, and it is always the last
            // child under the root.
            root.add(parentnode);

        }




        return root;
    }


}
