/*
 * Edits a number format with a type combo, a decimal-places spinner, and combos for scale factor,
 * currency symbol and negative-number style, laid out in rows of label and control. setValue shows
 * an existing format, and value builds a new one from the current selections. Changing the type
 * enables the currency controls only for CURRENCY and disables the scale and negative-number
 * controls for PERCENT.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class NumberFormatsPanel extends AbstractActionPanel<NumberFormats> {

  private JLabel numberTypeLabel = new JLabel(ChartArb.getString("NUMBER_TYPE_LABEL")), 
                 decimalPlacesLabel, scaleFactorLabel, currencySymbolLabel, 
                 negativeNumbersLabel;
  /**
   * Combo entries are the enum labels in declaration order, so a selected index maps straight to
   * the enum at that position in values().
   */
  private JComboBox numberTypeCombo = new JComboBox(enumLabels(NumberType.values())); 
  private JSpinner decPlacesSpinner;
  private JComboBox scaleFactorCombo, currencySymbolCombo, negativeNumbersCombo;
  
  NumberFormatsPanel() {
    super(4);
    decimalPlacesLabel = new JLabel(ChartArb.getString("DECIMAL_PLACES_LABEL"));
    // Allows whole numbers from 0 to 20, starting at 0.
    decPlacesSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 20, 1));
    scaleFactorLabel = new JLabel(ChartArb.getString("SCALE_FACTOR_LABEL"));
    scaleFactorCombo = new JComboBox(enumLabels(ScaleFactor.values()));
    // Note: omitting thousands separator
    // Note: omitting show scale abbreviation
    currencySymbolLabel = new JLabel(ChartArb.getString("CURRENCY_SYMBOL_LABEL"));
    currencySymbolCombo = new JComboBox(enumLabels(CurrencySymbol.values()));
    negativeNumbersLabel = new JLabel(ChartArb.getString("NEGATIVE_NUMBERS_LABEL"));
    negativeNumbersCombo = new JComboBox(enumLabels(NegativeNumberFormat.values()));
    
    addComponent(numberTypeLabel, 0, 0, 0, SizeToFit.NEITHER, Align.RIGHT);
    addComponent(numberTypeCombo, 0, 1, 1, SizeToFit.NEITHER, Align.LEFT);

    addComponent(decimalPlacesLabel, 1, 0, 0, SizeToFit.NEITHER, Align.RIGHT);
    addComponent(decPlacesSpinner, 1, 1, 1, SizeToFit.NEITHER, Align.LEFT);

    addComponent(scaleFactorLabel, 2, 0, 0, SizeToFit.NEITHER, Align.RIGHT);
    addComponent(scaleFactorCombo, 2, 1, 1, SizeToFit.NEITHER, Align.LEFT);
  
    // Note: omitting thousands separator
    // Note: omitting show scale abbreviation

    addComponent(currencySymbolLabel, 4, 0, 0, SizeToFit.NEITHER, Align.RIGHT);
    addComponent(currencySymbolCombo, 4, 1, 1, SizeToFit.NEITHER, Align.LEFT);

    addComponent(negativeNumbersLabel, 5, 0, 0, SizeToFit.NEITHER, Align.RIGHT);
    addComponent(negativeNumbersCombo, 5, 1, 1, SizeToFit.NEITHER, Align.LEFT);
    
    // Only the type combo triggers an enablement update, since the other controls depend only on
    // the type.
    numberTypeCombo.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        updateEnabled();
      }
    });
  }

  void setValue(NumberFormats value) {
    // Items are selected by their label text, so a label that matches no entry in a combo is not
    // selected there.
    numberTypeCombo.setSelectedItem(value.numberType().label());
    // Note: omitting thousands separator
    decPlacesSpinner.setValue(value.decimalPlaces());
    scaleFactorCombo.setSelectedItem(value.scaleFactor().label());
    // Note: omitting show scale abbreviation
    currencySymbolCombo.setSelectedItem(value.currencySymbol().label());
    negativeNumbersCombo.setSelectedItem(value.negativeNumberFormat().label());
    updateEnabled();
  }

  NumberFormats value() {
    // Each combo must have a selection, because its index, not its text, picks the enum; an index
    // of -1 cannot pick one. The spinner value casts to Integer because its model was built from
    // int arguments.
    return new NumberFormats(
        NumberType.values()[numberTypeCombo.getSelectedIndex()], 
        (Integer)decPlacesSpinner.getValue(),
        ScaleFactor.values()[scaleFactorCombo.getSelectedIndex()], 
        NegativeNumberFormat.values()[negativeNumbersCombo.getSelectedIndex()],
        CurrencySymbol.values()[currencySymbolCombo.getSelectedIndex()]);
  }
  
  String title() {
    return ChartArb.getString("EDIT_NUMBER_FORMATS");
  }
  
  private void updateEnabled() {
    // CURRENCY turns the currency controls on, PERCENT turns scale factor and negative numbers
    // off, and NUMBER leaves currency off and the rest on.
    boolean isNotCurrency = 
        NumberType.values()[numberTypeCombo.getSelectedIndex()] != 
        NumberType.CURRENCY;
    currencySymbolLabel.setEnabled(!isNotCurrency);
    currencySymbolCombo.setEnabled(!isNotCurrency);
    boolean isNotPercent = 
        NumberType.values()[numberTypeCombo.getSelectedIndex()] != 
        NumberType.PERCENT;
    scaleFactorLabel.setEnabled(isNotPercent);
    scaleFactorCombo.setEnabled(isNotPercent);
    negativeNumbersLabel.setEnabled(isNotPercent);
    negativeNumbersCombo.setEnabled(isNotPercent);
  }
  
  private Object[] enumLabels(EnumProperty[] enumProperties) {
    // The array is created as String[], so every label() stored here must be a String.
    Object[] labels = new String[enumProperties.length];
    for (int eix = 0; eix < enumProperties.length; eix++) {
      labels[eix] = enumProperties[eix].label();
    }
    return labels;
  }
}
