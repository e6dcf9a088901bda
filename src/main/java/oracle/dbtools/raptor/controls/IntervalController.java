/*
 * Builds one Swing widget per field of an OraIntervalDatum, a +/- JButton for the sign and a
 * bounded number spinner for every other field, and keeps the widgets and the datum in step in
 * both directions. Widget edits go through change_field, which writes into the datum only when the
 * value differs. Datum property changes arrive through propertyChange, which pushes the new value
 * back into the matching widget and marks the controller changed. The widget array is indexed like
 * metadata.getFields(), while datum positions come from metadata.getFieldOrdinal. getEditorPanel
 * lays the widgets out once in a GridBagLayout with separators and optional header labels, and
 * caches that panel.
 */
package oracle.dbtools.raptor.controls;

import static oracle.dbtools.raptor.ui.LayoutControl.GBC.gbc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JSpinner.NumberEditor;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.datatypes.objects.OraIntervalDatum;
import oracle.dbtools.raptor.datatypes.objects.OraIntervalDatum.Field;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Anchor;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;

public class IntervalController implements PropertyChangeListener {
	protected static final String PLUS = "+";
    protected static final String MINUS = "-";
    
    protected static final String COLON = ":";

    protected static final String HACHE = "#";

    protected static final String ZERO = "0";

	/**
	 * Null-tolerant equality: true when both are the same reference, including both null;
	 * otherwise it calls equals only if neither is null.
	 */
	protected static boolean areEqual(Object a, Object b) {
        return a == b || (a != null && b != null && a.equals(b));
    }
    

    /**
     * Formatter for spinner text fields whose minimum and maximum are read from and written to the
     * spinner's SpinnerNumberModel, so range checks during editing always use the model's current
     * bounds.
     */
    private static class NumberEditorFormatter extends NumberFormatter {
        private final SpinnerNumberModel model;

        NumberEditorFormatter(SpinnerNumberModel m, NumberFormat fmt) {
            super(fmt);
            model = m;
            // Parsed values take the class of the model's current value, so an Integer model gets
            // Integer results; the model must already hold a non-null value here.
            setValueClass(m.getValue().getClass());
        }

        public void setMinimum(Comparable min) {
            model.setMinimum(min);
        }

        public Comparable getMinimum() {
            return model.getMinimum();
        }

        public void setMaximum(Comparable max) {
            model.setMaximum(max);
        }

        public Comparable getMaximum() {
            return model.getMaximum();
        }
    }

    /**
     * DecimalFormat for the fractional-seconds field that reads short input as leading digits;
     * precision is the digit count the text is padded to.
     */
    private static class NanoFormat extends DecimalFormat {
        int precision;

        public NanoFormat(String pattern,int precision) {
            super(pattern);

            this.precision=precision;
        }

        public Number parse(String source,ParsePosition parsePosition) {
            // pad with trailing zeros up to the precision
            if(source!=null) {
                // Right-pads with zeros before parsing, e.g. precision 3 and input "5" becomes
                // "500" and parses to 500, not 5; input at or over the precision length is parsed
                // unchanged.
                if(source.length()<precision) {
                    StringBuilder sb=new StringBuilder(source);
                    while(sb.length()<precision) {
                        sb.append('0');
                    }
                    source=sb.toString();
                }
            }
            return super.parse(source,parsePosition);
        }

        public int getPrecision() {
            return precision;
        }
    }
    /**
     * Spinner whose name is copied onto its editor's text field with an ".editorField" suffix,
     * e.g. "x.DAYS" names the field "x.DAYS.editorField".
     */
    public class NamedSpinner extends JSpinner {
        public NamedSpinner(SpinnerModel model) {
            super(model);
            
        }
        public void setName(String name) {
        	setEditorFieldName(getEditor(), name, true);
        	super.setName(name);
        }
        
	    /**
	     * Names the editor's first child component; override true replaces any existing name,
	     * false only fills in a missing one. When the editor has no children, ft is still null in
	     * the catch, so the instanceof test passes and the editor itself is named.
	     */
	    protected void setEditorFieldName(JComponent editor, String name, boolean override) {
	    	Component ft = null;
	    	try {
	    		ft = editor.getComponent(0);
	    	} catch (java.lang.IndexOutOfBoundsException sborry){
	    		if (ft instanceof JPanel == false) {
	    			ft = editor;
	    		}
	    	} 
	        
	    	if (ft != null) {
	    		if (override || ft.getName() == null) {
	    			ft.setName(name == null ? null : name + ".editorField");
	    		}
	    	}
	    }
		/**
		 * Names the new editor before installing it, without overwriting a name it already has, so
		 * a replaced editor still follows the spinner's naming.
		 */
		public void setEditor(JComponent editor){
			setEditorFieldName(editor, this.getName(), false);
            super.setEditor(editor);
		}        
    }

    /**
     * Spinner for the NANOS field; enable requests on it and on its editor are ignored while the
     * datum reports nanosSupported() false, whereas disabling always goes through.
     */
    public class NanoSpinner extends NamedSpinner {
        public NanoSpinner(SpinnerModel model) {
            super(model);
        }

        public NanoEditor getNanoEditor(NanoSpinner spinner,String pattern) {
            return new NanoEditor(spinner,pattern);
        }

        public class NanoEditor extends JSpinner.NumberEditor {
            private NanoFormat format;

            public NanoEditor(NanoSpinner spinner,String pattern) {
                // Precision is the pattern length, so a pattern such as "000" pads parsed input to
                // three digits.
                this(spinner,new NanoFormat(pattern,pattern.length()));
            }

            /**
             * Installs a formatter built on the NanoFormat and bound to the model's range; the
             * spinner's model must be a SpinnerNumberModel, or construction fails with
             * IllegalArgumentException.
             */
            private NanoEditor(NanoSpinner spinner,DecimalFormat df) {
                super(spinner);
                format=(NanoFormat) df;

                SpinnerModel model = spinner.getModel();
                if (!(model instanceof SpinnerNumberModel)) {
                    throw new IllegalArgumentException("model not a SpinnerNumberModel");
                }
                SpinnerNumberModel smodel = (SpinnerNumberModel)model;
                NumberFormatter formatter = new NumberEditorFormatter(smodel, df);
                DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
                JFormattedTextField ftf = getTextField();
                ftf.setEditable(true);
                ftf.setFormatterFactory(factory);
                ftf.setHorizontalAlignment(JTextField.RIGHT);

                // Sizes the field to the longer of the formatted minimum and maximum, e.g. 0 and
                // 999 give 3 columns; if formatting fails, the default column count stays.
                try {
                    String minString = formatter.valueToString(smodel.getMinimum());
                    String maxString = formatter.valueToString(smodel.getMaximum());
                    ftf.setColumns(Math.max(minString.length(), maxString.length()));
                } catch (ParseException e) {
                }

            }

            public int getPrecision() {
                return format.getPrecision();
            }

            public void enable() {
                if (_intervalModel.nanosSupported()) {
                    super.enable();
                }
            }

            public void enable(boolean enable) {
                if (!enable || _intervalModel.nanosSupported()) {
                    super.enable(enable);
                }
            }

            public void disable() {
                super.disable();
            }

            public void setEnabled(boolean enable) {
                if (!enable || _intervalModel.nanosSupported()) {
                    super.setEnabled(enable);
                }
            }
        }

        /**
         * Only valid while the current editor is a NanoEditor; any other editor causes a
         * ClassCastException.
         */
        public int getPrecision() {
            return ((NanoEditor)getEditor()).getPrecision();
        }

        public void enable() {
            if (_intervalModel.nanosSupported()) {
                super.enable();
            }
        }

        public void enable(boolean enable) {
            if (!enable || _intervalModel.nanosSupported()) {
                super.enable(enable);
            }
        }

        public void disable() {
            super.disable();
        }

        public void setEnabled(boolean enable) {
            if (!enable || _intervalModel.nanosSupported()) {
                super.setEnabled(enable);
            }
        }
    }

    public class EditorPanel extends JPanel {
        public EditorPanel(LayoutManager layout) {
            super(layout);
        }

        /**
         * Returns the first non-null widget from index 1 on, skipping index 0, and falls back to
         * index 0 only when all later slots are null.
         */
        public JComponent getDefaultComponent() {
            for (int i = 1; i < _components.length; ++i) {
                if (_components[i] != null)
                    return _components[i];
            }
            return _components[0];
        }
    }

    protected boolean _enabled = true;

    protected boolean _hasChanged = false;

    protected Locale locale = Locale.getDefault();
    
    private JComponent[] _components;

    private OraIntervalDatum.MetaData metadata;

    protected OraIntervalDatum _intervalModel;

    private EditorPanel _editorPanel;

    protected String _name;

	/**
	 * Taken from locale when the controller is created; assigning locale afterwards does not
	 * update it.
	 */
	private char decimalSeparator = (new DecimalFormatSymbols(locale)).getDecimalSeparator();

    public IntervalController(OraIntervalDatum value, boolean enabled) {
        _enabled = enabled;

        _intervalModel = value;
        metadata = value.getMetaData();
        
        _name=null;

        Field[] fields = metadata.getFields();
        _components = new JComponent[fields.length];

        for (int i = 0; i < fields.length; i++) {
            final Field field = fields[i];
            int ordinal = metadata.getFieldOrdinal(field);
            int fieldvalue = _intervalModel.get(ordinal);

            // The sign button shows MINUS when the field value is -1 and PLUS for any other value.
            if (field == Field.SIGN) {
                JButton sign = new JButton(fieldvalue == -1 ? MINUS : PLUS);
                sign.setEnabled(_enabled);
                AbstractAction toggle = new AbstractAction(fieldvalue == -1 ? MINUS : PLUS) {
                    public void actionPerformed(ActionEvent e) {
                        // Clicking flips the sign: a button reading "-" writes 1 and anything else
                        // writes -1. Nothing here changes the button text; propertyChange updates
                        // it.
                        change_field(field, ((JButton)e.getSource()).getText().equals(MINUS) ? 1 : -1);
                    }
                };
                sign.setAction(toggle);
                sign.setEnabled(_enabled);

                _components[i] = sign;
            } else {
               
                int minValue = field.getMinValue();
                int maxValue = field.getMaxValue();

                SpinnerNumberModel fieldModel;
                JSpinner spinner;
                NumberEditor editor;

                if (field == Field.NANOS) {
                    // A max of -1 from the field means it has no cap of its own. The fractional
                    // precision then bounds the value, e.g. precision 6 gives 10^6 - 1 = 999999,
                    // and the smaller of the two caps wins.
                    int nanoMaxValue = (int)Math.pow(10,_intervalModel.getFractionalPrecision())-1;
                    if (maxValue == -1 || nanoMaxValue < maxValue) {
                        maxValue = nanoMaxValue;
                    }

                    String numberPattern = getNumberPattern(field.getMinDisplayPrecision(),field.getMaxDisplayPrecision(), _intervalModel.getFractionalPrecision());
                    fieldModel = new SpinnerNumberModel(minValue, minValue, maxValue, 1);
                    spinner = new NanoSpinner(fieldModel);
                    editor = ((NanoSpinner) spinner).getNanoEditor((NanoSpinner) spinner,numberPattern);
                } else {
                    String numberPattern;
                    if (metadata.getFieldOrdinal(field) == 1) {
                        // leading field for day-second duration or years-month duration
                        // enforce leading precision
                        int totalMaxValue = (int)Math.pow(10,_intervalModel.getLeadingPrecision())-1;
                        // Same capping for the leading field, e.g. leading precision 2 limits it
                        // to 99 even if the field allows more.
                        if (maxValue == -1 || totalMaxValue < maxValue) {
                            maxValue = totalMaxValue;
                        }
                        numberPattern = getNumberPattern(field.getMinDisplayPrecision(),field.getMaxDisplayPrecision(), _intervalModel.getLeadingPrecision());
                    } else {
                        numberPattern = getNumberPattern(field.getMinDisplayPrecision(),field.getMaxDisplayPrecision(),-1);
                    }

                    fieldModel = new SpinnerNumberModel(minValue, minValue, maxValue, 1);
                    spinner =new NamedSpinner(fieldModel);     
                    editor = new NumberEditor(spinner,numberPattern);
                }

                spinner.setEditor(editor);
                // The change listener is added only after this, so loading the initial value does
                // not call change_field.
                fieldModel.setValue(fieldvalue);

                spinner.setEnabled(_enabled);
                // Every spinner edit is forwarded to change_field with the model's int value.
                fieldModel.addChangeListener(new ChangeListener() {
                    public void stateChanged(ChangeEvent e) {
                        change_field(field, ((SpinnerNumberModel) e.getSource()).getNumber().intValue());
                    }
                });
                _components[i] = spinner;
            }

        }
        
        // Runs after all widgets exist because setName names each of them, giving names such as
        // "intervalController.SECONDS".
        setName("intervalController");
      
        
        // From here on, datum changes made elsewhere reach propertyChange.
        _intervalModel.addPropertyChangeListener(this);
    }
    
    /**
     * Names component i after fields[i], so _components must line up with metadata.getFields(). A
     * null name only clears _name and leaves the widgets' names as they were.
     */
    public void setName(String name) {
        _name=name;
        if(_name!=null) {
            final Field[] fields = metadata.getFields();
            for (int i = 0; i < _components.length; i++) {
                String name1 = _name+"."+(fields[i].name());
                _components[i].setName(name1);
            }
        }
    }

    /**
     * Builds a DecimalFormat pattern of optional "#" digits followed by required "0" digits; a -1
     * argument means not set. Example: min 1, max -1, precision 3 gives max 3 and the pattern
     * "##0", while min -1, max -1, precision -1 falls back to "0".
     */
    private static String getNumberPattern(int minPrecision, int maxPrecision,int precision) {
        // minimum 1 digit
        // set maximum and minimum digits accordingly

        if(minPrecision==-1) {
            minPrecision=precision;
        }

        // precision lowers a larger display maximum but never raises it, e.g. max 9 with precision
        // 6 becomes 6.
        if(maxPrecision==-1||(precision>=0&&precision<maxPrecision)) {
            maxPrecision=precision;
        }

        if(minPrecision==-1) {
            minPrecision=1;
        }

        // Keeps max at least min, so the "#" loop never runs a negative count.
        if(maxPrecision==-1||maxPrecision<minPrecision) {
            maxPrecision=minPrecision;
        }

        StringBuffer sb=new StringBuffer();
        for(int i=maxPrecision;i>minPrecision;i--) {
            sb.append(HACHE);
        }
        for(int i=minPrecision;i>0;i--) {
            sb.append(ZERO);
        }

        return sb.toString();
    }

    public OraIntervalDatum getModel() {
        return(OraIntervalDatum) _intervalModel.clone();
    }

    public void setChanged(boolean hasChanged) {
        _hasChanged = hasChanged;
    }

    public boolean hasChanged() {
        return _hasChanged;
    }

    /**
     * Stores the flag and pushes it to every widget; a NanoSpinner ignores the enable request
     * while nanos are unsupported.
     */
    public void setEnabled(boolean enabled) {
        _enabled = enabled;
        for (JComponent component : _components) {
            component.setEnabled(_enabled);
        }
    }

    /**
     * True when any widget is enabled. This can differ from _enabled when the NANOS spinner
     * refused to enable.
     */
    public boolean isEnabled() {
        for (JComponent component : _components) {
            if (component.isEnabled())
                return true;
        }
        return false;
    }

    /**
     * Editable and enabled are the same state here.
     */
    public void setEditable(boolean editable) {
        setEnabled(editable);
    }

    public boolean isEditable() {
        return isEnabled();
    }

    public JComponent getFieldComponent(int i) {
        return _components[i];
    }

    public EditorPanel getEditorPanel() {
        return getEditorPanel(false);
    }

    public EditorPanel getEditorPanel(boolean withLabels) {
        return getEditorPanel(withLabels, true);
    }

    public EditorPanel getEditorPanel(boolean withLabels, boolean withSign) {
        return getEditorPanel(withLabels, withSign, true);
    }

    /**
     * The panel is built on the first call only; later calls return the cached panel whatever
     * flags they pass.
     */
    public EditorPanel getEditorPanel(boolean withLabels, boolean withSign, boolean withNanos) {
        if (_editorPanel == null) {
            _editorPanel = new EditorPanel(new GridBagLayout());
            if (_name != null) {
                _editorPanel.setName(_name+".editorPanel");
            }
            int j = 0;
            Field[] fields = metadata.getFields();
            Field last = null;

            // j is the next GridBag column, and separators and widgets each take one column. They
            // sit on row 1 when header labels use row 0, otherwise on row 0.
            for (int i = 0; i < fields.length; i++) {
                Field current = fields[i];

                if (_components[i] == null) {
                    continue;
                }

                // separator
                if (last != null) {
                    String separator = null;
                    // Separator before the current widget: a space after the sign, the locale
                    // decimal separator before NANOS (none when nanos are hidden), "-" before
                    // MONTHS and ":" before any other field.
                    if (last == Field.SIGN) {
                        separator = " ";
                    } else {
                        if (i > 0) {
                            if (current == Field.NANOS) {
                                if (withNanos) {
                                    separator = Character.toString(getDecimalSeparator());
                                }
                            } else if (current == Field.MONTHS) {
                                separator = MINUS;
                            } else {
                                separator = COLON;
                            }
                        }
                    }
                    if (separator != null) {
                        _editorPanel.add(new JLabel(separator), gbc(j++, withLabels ? 1 : 0, 1, 1, Inset.FIRST_LINE_START_COMP, Fill.NONE, Spring.NONE, Anchor.CENTER));
                    }
                }

                // Hidden sign or nanos widgets are skipped after the separator step. last is not
                // updated, so a hidden sign adds no space before the next field.
                if ((current == Field.SIGN && !withSign) || (current == Field.NANOS && !withNanos)) {
                    continue;
                }

                _editorPanel.add(_components[i], gbc(j, withLabels ? 1 : 0, 1, 1, withLabels ? Inset.LINE_START_COMP : Inset.FIRST_LINE_START_COMP));

                // header
                if (withLabels) {
                    String labelKey = null;
                    switch (current) {
                    case DAYS:
                        labelKey = "IntervalEditPanel.1";
                        break;
                    case HOURS:
                        labelKey = "IntervalEditPanel.2";
                        break;
                    case MINUTES:
                        labelKey = "IntervalEditPanel.3";
                        break;
                    case SECONDS:
                        labelKey = "IntervalEditPanel.4";
                        break;
                    case YEARS:
                        labelKey = "IntervalEditPanel.5";
                        break;
                    case MONTHS:
                        labelKey = "IntervalEditPanel.6";
                    }
                    if (labelKey != null) {
                        // Header label on row 0 above its widget's column, with text looked up in
                        // Messages by key.
                        _editorPanel.add(new JLabel(Messages.getString(labelKey)), gbc(j, 0, i == fields.length ? 1 : 2, 1, Inset.FIRST_LINE_START_COMP));
                    }
                }

                // Pins the sign button's current preferred size as its minimum so the layout does
                // not shrink it.
                if (current == Field.SIGN) {
                    Dimension d = _components[i].getPreferredSize();
                    _components[i].setPreferredSize(d);
                    _components[i].setMinimumSize(d);
                }

                j++;
                last = current;
            }
        }
        return _editorPanel;
    }

    public char getDecimalSeparator() {
    	return decimalSeparator;
	}
    
    /**
     * Writes the value at the field's ordinal only when it differs, and reports whether it wrote;
     * called by the sign button and by every spinner listener.
     */
    public boolean change_field(Field field, int fieldValue) {
        int i = metadata.getFieldOrdinal(field);

        boolean isUpdated = false;
        if (_intervalModel.get(i) != fieldValue) {
            _intervalModel.set(i, fieldValue);
            isUpdated = true;
        }
        return isUpdated;
    }

    /**
     * Precision changes only set the changed flag; any other event names a field whose widget is
     * refreshed.
     */
    public void propertyChange(PropertyChangeEvent e) {
        // precision changes need no refresh
        if (!e.getPropertyName().equals("FRACTIONALPRECISION")
                && !e.getPropertyName().equals("LEADINGPRECISION")) {
            try {
                // model has changed elsewhere, refresh the field component
                Field field = metadata.getField(e.getPropertyName());
                int i = metadata.getFieldOrdinal(field);
                int fieldValue = (Integer) e.getNewValue();

                if (field == Field.SIGN) {
                    JButton b = (JButton) _components[i];
                    // Button text is only rewritten when it disagrees with the new sign: -1 shows
                    // as "-" and anything else as "+".
                    if ((b.getText().equals(MINUS) ? -1 : 1) != fieldValue) {
                        b.setText(fieldValue == -1 ? MINUS : PLUS);
                    }
                } else {
                    JSpinner s = (JSpinner) _components[i];

                    SpinnerNumberModel model = (SpinnerNumberModel) s.getModel();
                    // Skipping an equal value avoids a needless model event; when the value does
                    // change, the spinner's listener calls change_field, which compares against
                    // the datum before writing.
                    if (model.getNumber().intValue() != fieldValue) {
                        model.setValue(Integer.valueOf(fieldValue));
                    }
                }
            } catch (Exception ex) {
                // ignore
            }
        }
        // Runs for every event, including precision changes and ones whose refresh failed.
        setChanged(true);
    }

}
