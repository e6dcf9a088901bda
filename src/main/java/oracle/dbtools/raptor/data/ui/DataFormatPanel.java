/*
 * Builds a wizard page of import format settings: the first and last data rows of the file, plus
 * date order, decimal, thousand, currency, date and time delimiter and logical true/false fields.
 * onEntry fills the numeric, currency, date delimiter and logical fields from DBConfig settings
 * each time the page is entered, and onExit stores nothing. Choosing the custom date order swaps
 * the leading-zeros and four-digit-year check boxes for a combo of custom orders in the same grid
 * area. Choosing any other order puts the check boxes back.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.core.CustomDateOrder;
import oracle.dbtools.raptor.data.core.DateOrder;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DataFormatPanel extends DefaultTraversablePanel {
    
    private static final long serialVersionUID = -881116672384492403L;
    private JTextField timeDelimiterTextfield;
    private JTextField dateDelimiterTextfield;
    private JTextField logicalFalseTextField;
    private JTextField logicalTrueTextField;
    private JTextField currencySymbolTextfield;
    private JTextField thousandSeparatorTextfield;
    private JTextField decimalSymbolTextField;
    private JComboBox dateOrderComboBox;
    private JTextField dataLastRowTextField;
    private JTextField dataFirstRowTextfield;
    private JCheckBox leadingZerosInCheckBox;
    private JCheckBox fourDigitYearsCheckBox;
    /**
     * Kept as a field because the leading-zeros box is removed and re-added by switchUIDateType
     * and must return to the same cell: column 1, row 6, spanning two columns.
     */
    private GridBagConstraints leadConstraints = new GridBagConstraints(1, 6, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 0), 0,
            0);
    /**
     * True while DateOrder.CUSTOM is selected; switchUIDateType reads it to pick the layout.
     */
    private boolean customDateType = false;
    /**
     * Four-digit-year cell at column 1, row 5, reused when the box is re-added.
     */
    private GridBagConstraints fourConstraints = new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0,
            0);
    /**
     * The custom combo starts at column 1, row 5 and spans two columns and two rows, covering the
     * cells (1,5) and (1,6) of both check boxes it replaces.
     */
    private GridBagConstraints otherFormatConstraints = new GridBagConstraints(1, 5, 2, 2, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0,
            0);
    /**
     * Built once, when the panel is constructed, from the CustomDateOrder orders; it sits in the
     * layout only while customDateType is true.
     */
    private JComboBox customDateTypes = new JComboBox(CustomDateOrder.getInstance().getOrders());
    
    private ImportProperties _iProps;

    public DataFormatPanel() {
        super();
        jbInit();
    }
    
    /**
     * Shows the panel alone in a dialog; without onEntry every field stays empty.
     */
    public static void main(String[] args) {
        JDialog j = new JDialog();
        j.add(new DataFormatPanel());
        j.pack();
        j.setLocationRelativeTo(null);
        j.setVisible(true);
    }

    /**
     * Returns the text field itself, so callers can read or change it directly, unlike the getters
     * that return only the text.
     */
    public JTextField getTimeDelimiterTextfield() {
        return timeDelimiterTextfield;
    }

    public void setTimeDelimiterTextfield(String timeDelimiter) {
        this.timeDelimiterTextfield.setText(timeDelimiter);
    }

    public String getDateDelimiterTextfield() {
        return dateDelimiterTextfield.getText();
    }

    public void setDateDelimiter(String dateDelimiter) {
        this.dateDelimiterTextfield.setText(dateDelimiter);
    }

    public String getLogicalFalseField() {
        return logicalFalseTextField.getText();
    }

    public void setLogicalFalseTextField(String f) {
        this.logicalFalseTextField.setText(f);
    }

    public String getLogicalTrueTextField() {
        return logicalTrueTextField.getText();
    }

    public void setLogicalTrueTextField(String t) {
        this.logicalTrueTextField.setText(t);
    }

    public JTextField getCurrencySymbolTextfield() {
        return currencySymbolTextfield;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbolTextfield.setText(currencySymbol);
    }

    public JTextField getThousandSeparatorTextfield() {
        return thousandSeparatorTextfield;
    }

    public void setThousandSeparator(String separator) {
        this.thousandSeparatorTextfield.setText(separator);
    }

    public String getDecimalSymbol() {
        return decimalSymbolTextField.getText();
    }

    public void setDecimalSymbol(String decimalSymbol) {
        this.decimalSymbolTextField.setText(decimalSymbol);
    }

    public JComboBox getDateOrderComboBox() {
        return dateOrderComboBox;
    }

    /**
     * Replaces the DateOrder items with the given strings. The existing listener still compares
     * the selection by identity with DateOrder.CUSTOM, so with plain strings the non-custom layout
     * is always chosen.
     */
    public void setDateOrderComboBox(String[] orderCombo) {
        this.dateOrderComboBox.setModel(new DefaultComboBoxModel(orderCombo));
    }
    
    public String getDataLastRowTextField() {
        return dataLastRowTextField.getText();
    }

    /**
     * Copies only the text of the given field; the panel keeps its own field.
     */
    public void setDataLastRowTextField(JTextField lastRowTextField) {
        this.dataLastRowTextField.setText(lastRowTextField.getText());
    }

    public String getDataFirstRowTextfield() {
        return dataFirstRowTextfield.getText();
    }

    public void setDataFirstRowTextfield(String firstRowTextfield) {
        this.dataFirstRowTextfield.setText(firstRowTextfield);
    }

    /**
     * Lays out two titled groups on the panel's grid: the file-location group in row 0 with no
     * vertical weight, and the format group in row 1 with weight 1.0 so it takes any extra height.
     */
    private void jbInit() {

        setLayout(new GridBagLayout());

        JPanel jPanel3 = new JPanel(new GridBagLayout());
        jPanel3.setBorder(BorderFactory.createTitledBorder(DataImportArb
                .getString("FORMAT_DATA_FILE_LOC")));
        JLabel jLabel2 = new JLabel();
        jLabel2.setText(DataImportArb.getString("FORMAT_DATA_FIRST_ROW"));
        jPanel3.add(jLabel2, new GridBagConstraints(1, 1, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 20, 5, 5), 0, 0));

        dataFirstRowTextfield = new JTextField();
        // Text fields are created with no column count, so the ipadx of 70 or 50 in their
        // constraints is what gives them visible width.
        jPanel3.add(dataFirstRowTextfield, new GridBagConstraints(
                2, 1, 1, 1, 2, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 0, 5), 70, 0));

        JLabel jLabel3 = new JLabel();
        jLabel3.setText(DataImportArb.getString("FORMAT_DATA_LAST_ROW"));
        jPanel3.add(jLabel3, new GridBagConstraints(1, 2, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 20, 5, 5), 0, 0));
        dataLastRowTextField = new JTextField();
        jPanel3.add(dataLastRowTextField, new GridBagConstraints(
                2, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
                        5, 5, 0), 70, 0));
        add(jPanel3, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
                0));

        JPanel jPanel1 = new JPanel(new GridBagLayout());
        jPanel1.setBorder(BorderFactory.createTitledBorder(DataImportArb
                .getString("FORMAT_DATA_TIME_TITLE")));
        add(jPanel1, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0,
                0));

        JLabel jLabel8 = new JLabel();
        jLabel8.setText(DataImportArb.getString("FORMAT_DATA_DATE_ORDER"));
        jPanel1.add(jLabel8, new GridBagConstraints(1, 4, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        dateOrderComboBox = new JComboBox(DateOrder.values());
        dateOrderComboBox.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent e) {
                // Identity comparison works because the items are DateOrder enum constants.
                if(((JComboBox)e.getSource()).getSelectedItem() == DateOrder.CUSTOM){
                    customDateType = true;
                }
                else{
                    customDateType = false;
                }
                // Runs on each action event, so moving between two non-custom orders re-runs the
                // non-custom branch as well.
                switchUIDateType();
            }
        });
        jPanel1.add(dateOrderComboBox, new GridBagConstraints(2, 4, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        JLabel jLabel15 = new JLabel();
        jLabel15.setText(DataImportArb.getString("FORMAT_DATA_DECIMAL_SYMBOL"));
        jPanel1.add(jLabel15, new GridBagConstraints(3, 4, 1, 1,
                0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0,
                0));

        decimalSymbolTextField = new JTextField();
        jPanel1.add(decimalSymbolTextField, new GridBagConstraints(
                4, 4, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5,
                        0, 0), 50, 0));
        fourDigitYearsCheckBox = new JCheckBox();
        fourDigitYearsCheckBox
                .setText(DataImportArb.getString("FORMAT_DATA_FOUR_DIGIT_YEARS"));

        // Added with the shared constraints so switchUIDateType can restore it to the same cell.
        jPanel1.add(fourDigitYearsCheckBox, fourConstraints);
        JLabel jLabel16 = new JLabel();
        jLabel16.setText(DataImportArb.getString("FORMAT_DATA_THOUSAND_SEPARATOR"));
        jPanel1.add(jLabel16, new GridBagConstraints(3, 5, 1, 1,
                0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 5), 0, 0));
        thousandSeparatorTextfield = new JTextField();
        jPanel1.add(thousandSeparatorTextfield, new GridBagConstraints(
                4, 5, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
                        5, 0, 0), 50, 0));

        leadingZerosInCheckBox = new JCheckBox();
        leadingZerosInCheckBox.setText(DataImportArb
                .getString("FORMAT_DATA_LEADING_ZEROS"));
        jPanel1.add(leadingZerosInCheckBox, leadConstraints);

        JLabel jLabel17 = new JLabel();
        jLabel17.setText(DataImportArb.getString("FORMAT_DATA_CURRENCY_SYMBOL"));
        jPanel1.add(jLabel17, new GridBagConstraints(3, 6, 1, 1,
                0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 0, 0, 5), 0, 0));
        currencySymbolTextfield = new JTextField();
        jPanel1.add(currencySymbolTextfield, new GridBagConstraints(
                4, 6, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0,
                        5, 0, 0), 50, 0));

        JLabel jLabel12 = new JLabel();
        jLabel12.setText(DataImportArb.getString("FORMAT_DATA_DATE_DELIMITER"));
        jPanel1.add(jLabel12, new GridBagConstraints(1, 8, 1, 1, 0,
                0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(5, 5, 0, 5), 0, 0));
        dateDelimiterTextfield = new JTextField();
        jPanel1.add(dateDelimiterTextfield, new GridBagConstraints(
                2, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 0, 5), 70, 0));
        JLabel jLabel13 = new JLabel();
        jLabel13.setText(DataImportArb.getString("FORMAT_DATA_LOGICAL_VALUES"));
        jPanel1.add(jLabel13, new GridBagConstraints(3, 8, 1, 1, 0,
                0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(0, 5, 0, 0), 0, 0));
        // The true and false fields share row 8: true at column 4 and false at column 5 with no
        // left inset, so they sit side by side after one label.
        logicalTrueTextField = new JTextField();
        jPanel1.add(logicalTrueTextField, new GridBagConstraints(
                4, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        5, 5, 0), 50, 0));
        logicalFalseTextField = new JTextField();
        jPanel1.add(logicalFalseTextField, new GridBagConstraints(
                5, 8, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5,
                        0, 5, 5), 50, 0));
        JLabel jLabel14 = new JLabel();
        jLabel14.setText(DataImportArb.getString("FORMAT_DATA_TIME_DELIMITER"));
        // A y-weight of 1 on the last row, with north anchors, takes the spare height below it and
        // keeps the rows above packed at the top.
        jPanel1.add(jLabel14, new GridBagConstraints(1, 9, 1, 1, 0,
                1, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));
        timeDelimiterTextfield = new JTextField();
        jPanel1.add(timeDelimiterTextfield, new GridBagConstraints(
                2, 9, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0,
                        5, 5, 5), 70, 0));
    }
    
    /**
     * Works on the combo's parent, the format group panel. The custom branch removes both check
     * boxes and adds customDateTypes over their cells. Otherwise it removes the combo and re-adds
     * both boxes with their saved constraints. Removing a component that is not present does
     * nothing. revalidate and repaint are needed because the layout changes while the panel may
     * already be shown.
     */
    private void switchUIDateType(){
        JPanel formats = (JPanel) dateOrderComboBox.getParent();
        if(customDateType){
            formats.remove(leadingZerosInCheckBox);
            formats.remove(fourDigitYearsCheckBox);
            formats.add(customDateTypes, otherFormatConstraints);
        }
        else{
            formats.remove(customDateTypes);
            formats.add(leadingZerosInCheckBox, leadConstraints);
            formats.add(fourDigitYearsCheckBox, fourConstraints);
        }
        formats.revalidate();
        formats.repaint();
    }

    /**
     * Each entry overwrites the decimal, thousand, currency, date delimiter and logical fields
     * from the DBConfig keys named here, replacing any earlier edits. The row fields and the time
     * delimiter are not set, and the traversal context is not read.
     */
    public void onEntry(TraversableContext traversableContext) {
        
        DBConfig dbSettings = DBConfig.getInstance();
        setDecimalSymbol(dbSettings.getString("NLS_DEC_SEP"));
        setThousandSeparator(dbSettings.getString("NLS_GRP_SEP"));
        setCurrencySymbol(dbSettings.getString("NLS_CURR"));
        // The date delimiter field receives the NLS_DATE_FORM setting.
        setDateDelimiter(dbSettings.getString("NLS_DATE_FORM"));
        setLogicalFalseTextField(dbSettings.getString("DATA_IMPORT_FALSE"));
        setLogicalTrueTextField(dbSettings.getString("DATA_IMPORT_TRUE"));
    }

    /**
     * Writes nothing to the traversal context or to ImportProperties, so values entered on this
     * page are not passed on from here.
     */
    public void onExit(TraversableContext traversableContext) throws TraversalException {
    }
}
