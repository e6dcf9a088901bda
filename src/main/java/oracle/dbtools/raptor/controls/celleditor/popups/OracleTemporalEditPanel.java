package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.TemporalController;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;
import oracle.javatools.ui.calendar.CalendarPanel;

/**
 * OracleTemporalEditPanel is the base of the popups that allow editing of
 * temporal datatypes such as DATE, TIME and TIMESTAMP.
 */

public abstract class OracleTemporalEditPanel extends AbstractPopupCellEditor {

    /**
     * Object last passed to initValue. getValue returns this same object until an edit is
     * reported, and null means there was no initial value.
     */
    protected Object _initValue;

    protected OraTemporalDatum temporalDatum;

    /**
     * Feature bits are combined with OR. ALL_ON sets every bit, so ALL_ON & ~TIMEZONE = 255 & ~8 =
     * 247 keeps calendar, time and nanos.
     */
    protected static final int CALENDAR = 1;
    protected static final int TIME = 2;
    protected static final int NANOS = 4;
    protected static final int TIMEZONE = 8;
    protected static final int ALL_ON = 255;
    protected static final int ALL_OFF = 0;

    /**
     * _dateLabel deals with display of the label above the calendar popup
     */
    private JLabel _dateLabel;

    /**
     * _timeLabel deals with display of the label above the time popup
     */
    private JLabel _timeLabel;

    /*
     * timezone label
     */
    private JLabel _timezoneLabel;

    private JLabel _separator;
    /**
     * _calPanel is the UI for the calendar control.
     */
    private CalendarPanel _calPanel;
    
    private DateTimeEditor _timeEditor;
    
    protected TemporalController.NanoSpinner _nanoSpinner;

    private JComboBox _timezones;

    /**
     * The set of buttons used for UI control.
     */

    private JButton _today;

    private JButton _now;

    private JButton _reset;

    /*
     * bit mask of the features (calendar, time, nanos, timezone) shown by
     * this panel
     */
    protected final int _features;

    private TemporalController temporalController;

    /**
     * True only when every bit of feature is set, so isEnabled(TIME | NANOS) needs both bits.
     */
    protected boolean isEnabled(int feature) {
        return feature == (_features & feature);
    }

    /**
     * Constructor. Creates a calendar popup item
     *
     * @param features bit mask of the enabled features
     */
    public OracleTemporalEditPanel(int features) {
        _features = features;
        // Order matters: the datum must exist before the controller is built on it, and the
        // controller before createDateTimeEditPanel asks it for its components.
        temporalDatum = getNow();
        temporalController = new TemporalController(temporalDatum, true);
        createDateTimeEditPanel(true);
    }

    public void createDateTimeEditPanel(boolean initial) {
        if (isEnabled(CALENDAR)) {
            _dateLabel = new JLabel(Messages.getString("TemporalEditPanel.1"));
            _calPanel = temporalController.getCalendarPanel();
        }
        if (isEnabled(TIME) || isEnabled(NANOS)) {
            _timeLabel = new JLabel(Messages.getString("TemporalEditPanel.2"));
        }
        if (isEnabled(TIME)) {
            _timeEditor = temporalController.getDateTimeEditor();

        }
        if (isEnabled(NANOS)) {
            // The separator is created only when both time and nanos are shown. It sits in grid
            // column 2, between them.
            if (isEnabled(TIME)) {
                _separator = new JLabel(Character.toString(temporalController.getDecimalSeparator()));
            }
            _nanoSpinner = temporalController.getNanoSpinner();
        }
        if (isEnabled(TIMEZONE)) {
            _timezoneLabel = new JLabel(Messages.getString("TemporalEditPanel.3"));
            _timezones = temporalController.getTimeZoneComboBox();
        }

        AbstractAction nowAction = new AbstractAction("Now") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Changes the shared datum in place, so the controller's components show the new
                // time.
                OracleTemporalEditPanel.this.temporalDatum.setNow();
            }
        };
        _now = new JButton(nowAction);
        // One message key supplies both the label and the mnemonic. stripMnemonic removes the
        // marker from the visible text.
        _now.setText(StringUtils.stripMnemonic(Messages.getString("TemporalEditPanel.6")));
        _now.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("TemporalEditPanel.6")));

        // Grid layout: column 0 holds the calendar in rows 1 to 3. Row 1 holds time, separator and
        // nanos in columns 1 to 3. The time zone uses rows 2 and 3, and the buttons span all four
        // columns in row 4.
        JPanel fieldPanel = new JPanel(new GridBagLayout());
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        if (_dateLabel != null) {
            fieldPanel.add(_dateLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        }
        if (_calPanel != null) {
            fieldPanel.add(_calPanel, new GridBagConstraints(0, 1, 1, 3, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        }
        if (_timeLabel != null) {
            fieldPanel.add(_timeLabel, new GridBagConstraints(1, 0, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, 10, 0, 0), 0, 0));
        }
        if (_timeEditor != null) {
            fieldPanel.add(_timeEditor, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));
        }
        if (_separator != null) {
            fieldPanel.add(_separator, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        }
        if (_nanoSpinner != null) {
            fieldPanel.add(_nanoSpinner, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        }
        if (_timezoneLabel != null) {
            fieldPanel.add(_timezoneLabel, new GridBagConstraints(1, 2, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(10, 10, 0, 0), 0, 0));
        }
        if (_timezones != null) {
            fieldPanel.add(_timezones, new GridBagConstraints(1, 3, 3, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(5, 10, 0, 0), 0, 0));
        }
        if (buttonPanel != null) {
            fieldPanel.add(buttonPanel, new GridBagConstraints(0, 4, 4, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(10, 0, 0, 0), 0, 0));
        }
        // Each further button goes one row lower and 10 pixels further right. For example, a third
        // button gets a left inset of 20.
        int row = 0;
        if (_today != null) {
            buttonPanel.add(_today, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, row * 10, 0, 0), 0, 0));
            row++;
        }
        if (_now != null) {
            buttonPanel.add(_now, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, row * 10, 0, 0), 0, 0));
            row++;
        }
        if (_reset != null) {
            buttonPanel.add(_reset, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.HORIZONTAL, new Insets(0, row * 10, 0, 0), 0, 0));
            row++;
        }
        add(fieldPanel);
        // Runs after all components exist so that labels and buttons start in step with their
        // controls.
        enableUI();

    }

    /**
     * Returns the component.
     *
     * @return the component
     */
    @Override
    public JComponent getComponent() {
        return this;
    }

    /**
     * Return the help topic for this instance
     *
     * @return the help topic.
     */
    @Override
    public String getHelpTopicId() {
        return "f1_extendeddataedit_html";
    }

    /**
     * Returns the element that should have the default
     * focus. In the date edit panel, this will be the
     * calendar if one exists.
     *
     * @return the component that should receive the focus.
     */
    @Override
    public JComponent getDefaultComponent() {
        // Returns the first control present, in this order, or null when the panel has none.
        if (_calPanel != null) {
            return _calPanel;
        } else if (_timeEditor != null) {
            return _timeEditor;
        } else if (_nanoSpinner != null) {
            return _nanoSpinner;
        } else if (_timezones != null) {
            return _timezones;
        } else if (_today != null) {
            return _today;
        } else if (_now != null) {
            return _now;
        } else if (_reset != null) {
            return _reset;
        }
        return null;
    }

    /**
     * Determines if the date-time value has changed, asking the controller
     * unless there was no initial value.
     *
     * @return true if the value has changed
     */
    protected boolean hasChanged() {
        // A null initial value always counts as changed, so getValue returns the datum, which was
        // set to the current time, instead of null.
        return (_initValue == null || temporalController.hasChanged());
    }

    /**
     * Tells whether changes can be made to the editor and result set.
     *
     * @return true if editing is enabled
     */
    @Override
    public boolean isEditable() {
        return temporalController.isEditable();
    }

    /**
     * Determines if the value is NULL.
     *
     * @return true if the value is NULL
     */
    @Override
    public boolean isNULL() {
        // Never reports NULL. A null input is shown as the current time instead.
        return false;
    }

    /**
     * Allow changes to be made to the editor and result set.
     *
     * @param editable make editable if true
     */
    @Override
    public void setEditable(boolean editable) {
        temporalController.setEditable(editable);
        // Refreshes labels and buttons so they follow the new editable state.
        enableUI();
    }

    /**
     * Validate that the input value is acceptable for the edit panel.
     *
     * @return null if the value is valid, or an error message for display to the user
     */
    @Override
    public String validateValue() {
        // Every value is accepted.
        return null;
    }

    /*
     * Initialize the editor with the value. Set the internal OraTemporalDatum from the argument,
     * or from the current time if there is none.
     *
     * @param value the input object
     * @param datum the datum extracted from the input object
     */
    protected void initValue(Object value, OraTemporalDatum datum) {

        _initValue = value;
        if (datum == null) {
            datum = getNow();
        }
        // The value is copied into the existing datum rather than replacing the field, because the
        // controller was constructed around this instance.
        temporalDatum.replicate(datum);
        // Cleared after the copy so that loading a value is not counted as an edit.
        temporalController.setChanged(false);
    }

    /**
     * Set the value by decoding the input object.
     *
     * @param value the value to be used to initialize this object
     */
    @Override
    public abstract void setValue(Object value);

    /*
     * Get the value of this object.
     *
     * @return the value of this object.
     */
    @Override
    public Object getValue() {
        // While unchanged, the original object is returned rather than a value rebuilt from the
        // datum copy.
        if (hasChanged()) {
            return temporalDatum.getDatum();
        } else {
            return _initValue;
        }
    }

    /**
     * Reset the UI back to the initial value.
     */
    protected void reset() {
        // Decodes the initial object again. With a null initial value, this shows the current time
        // once more.
        setValue(_initValue);
    }

    /**
     * Enable or disable the UI based on the state.
     */
    private void enableUI() {

        if (_dateLabel != null) {
            // Each label follows the enabled state of its control and is disabled when that
            // control is absent.
            _dateLabel.setEnabled(_calPanel != null ? _calPanel.isEnabled() : false);
        }

        if (_today != null) {
            _today.setEnabled(_calPanel != null ? _calPanel.isEnabled() : false);
        }

        if (_reset != null) {
            _reset.setEnabled(temporalController.isEnabled());
        }

        if (_timeLabel != null) {
            _timeLabel.setEnabled((_timeEditor != null ? _timeEditor.isEnabled() : false));
        }

        if (_separator != null) {
            _separator.setEnabled((_nanoSpinner != null ? _nanoSpinner.isEnabled() : false));
        }

        if (_now != null) {
            _now.setEnabled(temporalController.isEnabled());
        }

        if (_timezoneLabel != null) {
            _timezoneLabel.setEnabled(_timezones != null ? _timezones.isEnabled() : false);
        }
    }

    /**
     * Return true if two objects are equal. Take care of objects that are null
     *
     * @param obj1 first object
     * @param obj2 second object
     * @return true is obj1 equals obj2
     */
    protected static boolean areEqual(Object obj1, Object obj2) {
        // Two nulls are equal; a null and a non-null are not.
        return (obj1 == obj2) || (obj1 != null && obj2 != null && obj1.equals(obj2));
    }

    @Override
    public void setPopupDialog(JEWTDialog dialog) {
    }
    
    /**
     * Called from the constructor, before any subclass constructor has run, so implementations
     * must not rely on their own instance fields. Also supplies the fallback datum for input that
     * cannot be decoded.
     */
    protected abstract OraTemporalDatum getNow ();
}
