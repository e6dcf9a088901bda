/*
 * Provides a Swing panel for gauge settings: a type combo, a checkbox, and four numeric spin boxes
 * for min, max, low and high. The settings are exchanged with callers as a string map keyed by the
 * DisplayConstants gauge keys. getValues always writes all six keys. setValues applies only the
 * keys present in the map. The combo shows localized names, so the code translates between combo
 * position and the stored values DIAL and STATUSMETER. Checking the box disables the four spin
 * boxes, and unchecking it enables them.
 */
package oracle.dbtools.raptor.controls.display;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.UIUtils;
import oracle.ide.util.ResourceUtils;

public class DisplayGaugeDetails extends JPanel implements IDisplayDetail {
    private JComboBox       _type;
    private JCheckBox       _query;
    /**
     * Every spin box is limited to the range 0 to 99999999.
     */
    private final int       MIN_VALUE = 0;
    private final int       MAX_VALUE = 99999999;
    private NumericSpinBox  _min;
    private NumericSpinBox  _max;
    private NumericSpinBox  _low;
    private NumericSpinBox  _high;
    
    /**
     * Two localized names: index 0 stands for DIAL and index 1 for METER, in both getValues and
     * setValues.
     */
    private String[] GAUGE_TYPES  = {Messages.getString("DisplayGaugeDetails.32"), Messages.getString("DisplayGaugeDetails.33")}; //$NON-NLS-1$ //$NON-NLS-2$
        
    public DisplayGaugeDetails() {
        init();
    }
    
    private void init() {
        setLayout(new GridBagLayout());
        
        _type   = new JComboBox();
        _type.setModel(new DefaultComboBoxModel(GAUGE_TYPES));
        
        _query  = new JCheckBox();
        _query.setSelected(false);
        
        _min    = new NumericSpinBox(MIN_VALUE, MAX_VALUE);
        _max    = new NumericSpinBox(MIN_VALUE, MAX_VALUE);
        _low    = new NumericSpinBox(MIN_VALUE, MAX_VALUE);
        _high   = new NumericSpinBox(MIN_VALUE, MAX_VALUE);
        
        // These defaults (0, 100, 33, 66) are shown until setValues supplies other values.
        _min.setIntValue(0);
        _max.setIntValue(100);
        _low.setIntValue(33);
        _high.setIntValue(66);
        
        JLabel     labelType    = new JLabel();
        JLabel     labelMin     = new JLabel();
        JLabel     labelMax     = new JLabel();
        JLabel     labelLow     = new JLabel();
        JLabel     labelHigh    = new JLabel();
        
        ResourceUtils.resLabel(  labelType,  _type,    Messages.getString("DisplayGaugeDetails.0")); //$NON-NLS-1$
        ResourceUtils.resButton( _query,               Messages.getString("DisplayGaugeDetails.34")); //$NON-NLS-1$
        ResourceUtils.resLabel(  labelMin,   _min,     Messages.getString("DisplayGaugeDetails.30")); //$NON-NLS-1$
        ResourceUtils.resLabel(  labelMax,   _max,     Messages.getString("DisplayGaugeDetails.9")); //$NON-NLS-1$
        ResourceUtils.resLabel(  labelLow,   _low,     Messages.getString("DisplayGaugeDetails.11")); //$NON-NLS-1$
        ResourceUtils.resLabel(  labelHigh,  _high,    Messages.getString("DisplayGaugeDetails.13")); //$NON-NLS-1$
        
        JPanel topPanel = new JPanel(new GridBagLayout());
        // Labels go in grid column 0 and their fields in column 1 throughout.
        topPanel.add(labelType , new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,       GridBagConstraints.NONE, new Insets(  0, 0, 0, 6), 0, 0)); //$NON-NLS-1$
        topPanel.add(_type     , new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(  0, 0, 0, 0), 0, 0)); //$NON-NLS-1$
        
        JPanel metricPanel = new JPanel(new GridBagLayout());
            metricPanel.add(labelMin  , new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,       GridBagConstraints.NONE, new Insets(10,10, 0, 6), 0, 0)); //$NON-NLS-1$
            metricPanel.add(_min      , new GridBagConstraints( 1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0,10), 0, 0)); //$NON-NLS-1$
            metricPanel.add(labelMax  , new GridBagConstraints( 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,       GridBagConstraints.NONE, new Insets(10,10, 0, 6), 0, 0)); //$NON-NLS-1$
            metricPanel.add(_max      , new GridBagConstraints( 1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0,10), 0, 0)); //$NON-NLS-1$
            metricPanel.add(labelLow  , new GridBagConstraints( 0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,       GridBagConstraints.NONE, new Insets(10,10, 0, 6), 0, 0)); //$NON-NLS-1$
            metricPanel.add(_low      , new GridBagConstraints( 1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0, 0,10), 0, 0)); //$NON-NLS-1$
            metricPanel.add(labelHigh , new GridBagConstraints( 0, 4, 1, 1, 0.0, 0.0, GridBagConstraints.LINE_START,       GridBagConstraints.NONE, new Insets(10,10,10, 6), 0, 0)); //$NON-NLS-1$
            metricPanel.add(_high     , new GridBagConstraints( 1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE, new Insets(10, 0,10,10), 0, 0)); //$NON-NLS-1$
            
            UIUtils.makeTitledBorder(metricPanel, Messages.getString("DisplayGaugeDetails.31")); //$NON-NLS-1$
        
        // The row counter stacks the type panel, checkbox, metric panel and filler top to bottom
        // in column 0.
        int row = 0;
        this.add(topPanel,      new GridBagConstraints( 0 , row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.NONE,  new Insets( 10, 10, 0, 0), 0, 0)); row++; //$NON-NLS-1$
        this.add(_query,        new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,  GridBagConstraints.NONE,  new Insets( 15, 10, 0, 0), 0, 0)); row++; //$NON-NLS-1$
        this.add(metricPanel,   new GridBagConstraints( 0, row, 1, 1, 0.0, 0.0, GridBagConstraints.FIRST_LINE_START,  GridBagConstraints.NONE,  new Insets( 15, 10, 0, 0), 0, 0)); row++; //$NON-NLS-1$
        
        Component filler = Box.createGlue();
        // The filler takes all extra space (weights 1.0, BOTH), which keeps the controls packed at
        // the top left.
        this.add(filler,        new GridBagConstraints( 0, row, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,            GridBagConstraints.BOTH,  new Insets( 0, 0, 0, 0), 0, 0)); row++;
        
        _query.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // The spin boxes are enabled exactly when the box is unchecked. A change made by
                // setValues also fires this listener.
                boolean state = !_query.isSelected();
                _min.setEnabled(state);
                _max.setEnabled(state);
                _low.setEnabled(state);
                _high.setEnabled(state);
            }
        });
    }

    /**
     * The first gauge type in the combo box is stored as a dial, any other as a status meter.
     * 
     * @see oracle.dbtools.raptor.controls.display.IDisplayDetail#getValues()
     */
    public Map<String, String> getValues() {
        Map <String,String> map = new HashMap<String,String>();
        
        // Index 0 maps to DIAL. Any other index, including -1 when nothing is selected, maps to
        // METER.
        map.put(DisplayConstants.GAUGE_TYPE,     _type.getSelectedIndex() == 0 ?
                                                    DisplayConstants.DIAL :
                                                    DisplayConstants.METER);
        // Stored as "true" or "false".
        map.put(DisplayConstants.GAUGE_QUERY,    Boolean.toString(_query.isSelected()));
        map.put(DisplayConstants.GAUGE_MIN,      Integer.toString(_min.getIntValue()));
        map.put(DisplayConstants.GAUGE_MAX,      Integer.toString(_max.getIntValue()));
        map.put(DisplayConstants.GAUGE_LOW,      Integer.toString(_low.getIntValue()));
        map.put(DisplayConstants.GAUGE_HIGH,     Integer.toString(_high.getIntValue()));
        
        return map;
    }

    public void setValues(Map<String, String> map) {
        // A null or empty map leaves every control unchanged.
        if (map == null || map.isEmpty())
            return;
        
        Object val = null;
        
        String type = map.get(DisplayConstants.GAUGE_TYPE);
        String dispType = null;
        // Matching is case-insensitive, so "dial" picks GAUGE_TYPES[0]. Any other non-empty value
        // picks the meter, and a missing or empty value falls back to the dial.
        if (type != null && !type.isEmpty()) {
            if (type.equalsIgnoreCase(DisplayConstants.DIAL)) {
                dispType = GAUGE_TYPES[0];
            } else {
               dispType = GAUGE_TYPES[1];
            }
        } else {
            dispType = GAUGE_TYPES[0];
        }
        // Selects by display string, which matches because the combo model was built from the same
        // GAUGE_TYPES array.
        _type.getModel().setSelectedItem(dispType);
                               
        String query = map.get(DisplayConstants.GAUGE_QUERY);
        // parseBoolean returns true only for "true" in any case; any other present value unchecks
        // the box.
        if (query != null) {_query.getModel().setSelected(Boolean.parseBoolean(query));}
        
        String min = map.get(DisplayConstants.GAUGE_MIN);
        // parseInt throws NumberFormatException on non-numeric text. Values already applied above
        // stay in place, and the later keys are skipped.
        if (min != null)  {_min.setIntValue(Integer.parseInt(min));}
        
        String max = map.get(DisplayConstants.GAUGE_MAX);
        if (max != null) {_max.setIntValue(Integer.parseInt(max));}
        
        String low = map.get(DisplayConstants.GAUGE_LOW);
        if (low != null) {_low.setIntValue(Integer.parseInt(low));}
        
        String high = map.get(DisplayConstants.GAUGE_HIGH);
        if (high != null) {_high.setIntValue(Integer.parseInt(high));}
        
    }

}
