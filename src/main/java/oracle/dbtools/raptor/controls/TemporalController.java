package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeSet;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import oracle.bali.ewt.grid.Grid;
import oracle.dbtools.raptor.datatypes.objects.OraTIMESTAMPTZ;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.nls.JavaFormat;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.controls.DateTimeEditor;
import oracle.javatools.ui.calendar.CalendarPanel;
import oracle.javatools.ui.calendar.CalendarPopupButton;

/**
 * Controller for manipulating a value with temporal content. It builds the UI
 * controls for editing the value and keeps them in sync with the model.
 */
public class TemporalController implements PropertyChangeListener{

	protected static boolean areEqual(Object object1, Object object2) {
		// Null-safe equality: two nulls are equal, and null never equals a non-null value.
		return object1 == object2 || object1 != null && object2 != null && object1.equals(object2);
	}

	/**
	 * Built once when the class loads and shared by every controller through
	 * getSortedTimeZoneList.
	 */
	final private static Object[] sortedTimeZoneList = getTZList();

	protected OraTemporalDatum _temporalModel;
	protected boolean _enabled = true;
	protected boolean _hasChanged = false;
	protected final DateFormat _timeFormat;
	protected Locale locale= Locale.getDefault();
	protected String _name;

	public TemporalController(OraTemporalDatum temporalModel, boolean enabled) {
		this(temporalModel, enabled, new SimpleDateFormat("HH:mm:ss"));
	}

	public TemporalController(OraTemporalDatum temporalModel, boolean enabled, DateFormat timeFormat) {
		_enabled = enabled;
		// The format is cloned, so later changes to the caller's DateFormat do not reach the
		// editor. A null format means the display format is derived from the model precision.
		_timeFormat = timeFormat != null ? (DateFormat) timeFormat.clone() : null;

		_temporalModel = temporalModel;
		// A null model throws NullPointerException here. The listener keeps every control created
		// later in step with model changes.
		_temporalModel.addPropertyChangeListener(this);
		
		_name="temporalController";
	}
	/**
	 * Sets the base name of all the UI controls created from this controller. If
	 * all of the UI controls were created prior to calling this method the names
	 * will have to be reset. A general rule is to call it prior to creating the UI controls.
	 * 
	 * @param name the base name of all the UI controls created from this controller.
	 * The name of each created controls are liked with a period (".") followed by a 
	 * string related to the type of control.
	 */
	public void setName(String name) {
		_name=name;
	}
	
	public OraTemporalDatum getModel() {
		// Returns clone() of the model, not the instance this controller listens to.
		return (OraTemporalDatum) _temporalModel.clone();
	}

	public void setChanged(boolean hasChanged) {
		_hasChanged = hasChanged;
	}

	public boolean hasChanged() {
		return _hasChanged;
	}

	/**
	 * Sets the "enabled" state of the UI controls created so far.
	 * @param enabled true make the controls enabled (as appropriate)
	 */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;

		if (_calendarPanelWrapper != null) {
			_calendarPanelWrapper.setEnabled(_enabled);
		}

		if (_popupCalButton != null) {
			_popupCalButton.setEnabled(_enabled);
		}
		
		if (_timeEditor != null) {
			_timeEditor.setEnabled(_enabled);
		}

		if (_nanoSpinner != null) {
			_nanoSpinner.setEnabled(_enabled);
		}
		
		if (_timezones != null) {
		    _timezones.setEnabled(_enabled);
		}
		
	}
	
	/**
	 * 
	 * @return true if any of the created controls is enabled
	 */
	public boolean isEnabled() {
		// Returns false when no control has been created yet.
		return _calendarPanel != null && _calendarPanel.isEnabled() 
				|| _popupCalButton != null && _popupCalButton.isEnabled() 
				|| _timeEditor != null && _timeEditor.isEnabled()
				|| _nanoSpinner != null && _nanoSpinner.isEnabled()
				|| _timezones != null && _timezones.isEnabled();	
	}

	/**
	 * Same as {@link #setEnabled(boolean)}.
	 * 
	 * @param enabled true make the controls editable (as appropriate)
	 */
	public void setEditable(boolean enabled) {
		setEnabled(enabled);
	}

	/**
	 * 
	 * @return true if the controls are editable (as appropriate)
	 */
	public boolean isEditable() {
		return isEnabled();
	}	

	public CalendarPanel getCalendarPanel() {
		// The wrapper, not the panel, guards creation, so each controller builds a single calendar
		// panel.
		if ( _calendarPanelWrapper == null) {
			_calendarPanel = new CalendarPanel(this.locale);
			_calendarPanelWrapper = new CalendarPanelWrapper(_calendarPanel);
			nameCalendarPanel(_calendarPanel, _name);
			_calendarPanel.setEnabled( _enabled);
		}

		return _calendarPanel;
	}
	
	protected void nameCalendarPanel(CalendarPanel calendarPanel, String name) {

		String calendarPanelName = (name==null? null : name+".calendarPanel");
		calendarPanel.setName(calendarPanelName);

		// Get the internals to name them as well. 
		Component[] components = calendarPanel.getComponents();
		for (int ii = 0; ii < components.length; ++ii) {
			
			String componentName = components[ii].getClass().getName();
			
			// Children are matched by exact class name, so a renamed or repackaged calendar class
			// is silently skipped. A null base name clears the names of all matched children.
			if (componentName.equals("oracle.javatools.ui.calendar.MonthComponent")) {
				String childName= (calendarPanelName==null? null : calendarPanelName+".monthComponent");
				components[ii].setName(childName);
			}
			// Getting the children so we can keep the name consistent for the panel that houses
			// the year widget, I am not too happy about the hard coding of this since no methods
			// are provided to set them. 
			else if (componentName.equals("oracle.javatools.ui.calendar.YearComponent")) {
				String childName= (calendarPanelName==null? null : calendarPanelName+".yearComponent");
				components[ii].setName(childName);
				nameEditorField( (JComponent) components[ii], childName, false);
			}
			// Getting the children so we can keep the name consistent for the panel that 
			// displays the days grid, I am not too happy about the hard coding of this 
			// since no methods are provided to set them. 
			else if (componentName.equals("oracle.javatools.ui.calendar.DayComponent")) {
				String childName= (calendarPanelName==null? null : calendarPanelName+".dayComponent");
				components[ii].setName(childName);
				// Get the level below that is a panel to get to the Grid
				Component[] children = ((JComponent) ((JComponent) components[ii]).getComponent(0)).getComponents();

				for (int cii = 0; cii < children.length; ++cii) {
					if (children[cii] instanceof Grid) {
						componentName= (childName==null? null : childName+".dayGrid");
						children[cii].setName(componentName);
					}
				}
			}
		}

	}

	/**
	 *  Popup button creation  
	 * @return the popup button, created on the first call
	 */
	public CalendarPopupButton getCalendarPopupButton() {
		if ( _popupCalButton == null) {
			_popupCalButton = new CalendarPopupButton(this.locale);
			if (_name!=null) {
				_popupCalButton.setName(_name + ".popupCalButton");
			}
			_popupCalButton.setEnabled( _enabled);
			_popupCalPanel = _popupCalButton.getCalendarPanel();
			// The popup's panel gets its own wrapper, so it also follows model changes through
			// calendar_changed.
			_popupCalPanelWrapper = new CalendarPanelWrapper( _popupCalPanel);
		}

		return _popupCalButton;
	}

	/*
	 * Time edit widget creation  
	 */
	private DateTimeEditor _timeEditor;

	public DateTimeEditor getDateTimeEditor() {
		if ( _timeEditor == null) {
			Calendar calendarInstance =  Calendar.getInstance(this.locale);
			_temporalModel.getCalendar( calendarInstance);
			// An explicit time format takes precedence. Otherwise the format follows the model's
			// precision, and PRECISION events update it.
			_timeEditor = new DateTimeEditor( calendarInstance.getTime(), calendarInstance, _timeFormat!=null ? _timeFormat : JavaFormat.getDateFormat(_temporalModel.getPrecision(), this.locale));			
			if (_name!=null) {
				_timeEditor.setName(_name + ".timeEditor");
			}
			_timeEditor.setEnabled( _enabled);
			_timeEditor.addPropertyChangeListener(
				new PropertyChangeListener () {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						Object newValue = evt.getNewValue();
						if ( newValue instanceof Date)
							change_calendar((Date)newValue);
				}
			});
		}
		return _timeEditor;
	}
	
	/*
	 * Nano second spinner creation
	 */
	private NanoSpinner _nanoSpinner;
	private SpinnerNumberModel _nanoSpinnerModel;
	
	public NanoSpinner getNanoSpinner() {
		if ( _nanoSpinner == null) {
			final int nanoPrecision = _temporalModel.getFractionalPrecision();
			// The spinner maximum is the largest value with the given number of fractional digits,
			// and the pattern has one '0' per digit. Precision 6 gives 999999 and "000000";
			// precision 0 gives 0 and "0".
			final int maxNanos = (int) Math.pow(10, nanoPrecision) - 1;
			String patternChars = Integer.toString(maxNanos).replaceAll("9", "0");
			_nanoSpinnerModel = new SpinnerNumberModel(0, 0, maxNanos, 1); 
			_nanoSpinner = new NanoSpinner(_nanoSpinnerModel);
			NanoSpinner.NanoEditor nanoEditor = _nanoSpinner.getNanoEditor(_nanoSpinner, patternChars);

			_nanoSpinner.setEditor(nanoEditor);
			if (_name!=null) {
				_nanoSpinner.setName(_name + ".nanoSpinner");
			}
			_nanoSpinner.setEnabled( _enabled);
			_nanoSpinnerModel.addChangeListener( new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					change_nanos( _nanoSpinnerModel.getNumber().intValue());
				}
				});
		}
		return _nanoSpinner;
	}

	public class NanoSpinner extends NamedSpinner {
		public NanoSpinner( SpinnerModel spinnerModel) {
			super(spinnerModel);
		}
		
		public NanoEditor getNanoEditor( NanoSpinner spinner, final String pattern) {
			return new NanoEditor(spinner, pattern);
		}
		
	    public class NanoEditor extends JSpinner.NumberEditor {
			private NanoFormat format;
			public NanoEditor(NanoSpinner spinner, String pattern) {
				// The precision passed to NanoFormat is the pattern length, which equals the digit
				// count of the maximum. That is the length short input is padded to.
				this(spinner, new NanoFormat(pattern, pattern.length()));
			}

			private NanoEditor(NanoSpinner spinner, DecimalFormat format) {
				super(spinner);
				this.format = (NanoFormat) format;
				SpinnerModel model = spinner.getModel();
				
				if (!(model instanceof SpinnerNumberModel)) {
				    throw new IllegalArgumentException("model not a SpinnerNumberModel");
				}
						
				SpinnerNumberModel numberModel = (SpinnerNumberModel)model;
				// The formatter reads and writes its bounds through the spinner model. A later
				// setMaximum on the model therefore also bounds what the text field accepts.
				NumberFormatter formatter = new NumberEditorFormatter(numberModel, format);
				DefaultFormatterFactory factory = new DefaultFormatterFactory(formatter);
				
				JFormattedTextField ftf = getTextField();
				
				ftf.setEditable(true);
			    ftf.setFormatterFactory(factory);
			    ftf.setHorizontalAlignment(SwingConstants.RIGHT);
				try {
				    String minString = formatter.valueToString(numberModel.getMinimum());
				    String maxString = formatter.valueToString(numberModel.getMaximum());
				    ftf.setColumns(Math.max(minString.length(), maxString.length()));
				} catch (ParseException pe) {
					// column count is left unchanged
				}
			}
			
			public int getPrecision() {
				return this.format.getPrecision();
			}
			
			@Override
			public void enable() {
				if (_temporalModel.nanosSupported())
					super.enable();
			}

			@Override
			public void enable(boolean value) {
				if (!value || _temporalModel.nanosSupported())
					super.enable(value);
			}

			@Override
			public void disable() {
			    super.disable();	
			}

			@Override
			public void setEnabled(boolean value) {
				if (!value || _temporalModel.nanosSupported())
					super.setEnabled(value);
			}

	    }

		public int getPrecision() {
			return ((NanoEditor) getEditor()).getPrecision();
		}

		@Override
		public void enable() {
			// Enabling is ignored while the model does not support nanos, and disabling always
			// goes through. A controller-wide setEnabled(true) therefore never turns this spinner
			// on for such a model.
			if (_temporalModel.nanosSupported())
				super.enable();
		}

		@Override
		public void enable(boolean value) {
			if (!value || _temporalModel.nanosSupported())
				super.enable(value);
		}

		@Override
		public void disable() {
		    super.disable();	
		}

		@Override
		public void setEnabled(boolean value) {
			if (!value || _temporalModel.nanosSupported())
				super.setEnabled(value);
		}
	}

	public class NamedSpinner extends JSpinner {
		public NamedSpinner( SpinnerModel spinnerModel) {
			super(spinnerModel);
		}
		
	    public void setName( String name) {
	    	// The editor field is named before the spinner itself. setEditor uses the current
	    	// spinner name, so an editor swapped in later, as on a precision change, is named the
	    	// same way.
	    	nameEditorField(this.getEditor(), name, false);
	    	super.setName(name);
	    }
	    
	    public void setEditor( JComponent editor) {
	    	nameEditorField(editor, getName(), false);
	    	super.setEditor(editor);
	    }
	}
	
	protected static void nameEditorField(JComponent editor, String name, boolean overwriteExistingName) {
	    // Constructing JSpinner.NumberEditor, JFormattedTextField doesn't get named so we
		//   can more easily identify them on the screen
		Component tf=null;
		try {
			tf=editor.getComponent(0);
		} catch (IndexOutOfBoundsException e) {
			if (!(tf instanceof JPanel)) {
				tf=editor;

			}
		}
		// Without overwrite, a field that already has a name keeps it. When the editor has no
		// children, the editor itself is named. A null base name sets a null name.
		if (tf!=null && (overwriteExistingName || tf.getName()==null )) 
			tf.setName(name==null ? null : name + ".editorField");
	}
	
	public class EditorPanel extends JPanel {
		public EditorPanel( LayoutManager layoutManager) {
			super(layoutManager);
		}

		public JComponent getDefaultComponent() {
			return getDateTimeEditor();
		}
	}
	
    private static class NumberEditorFormatter extends NumberFormatter {
        private final SpinnerNumberModel model;

        NumberEditorFormatter(SpinnerNumberModel model, NumberFormat format) {
            super(format);
            this.model = model;
            // Parsed values are converted to the class of the model's current value, which is
            // Integer for the model built with 0. This keeps intValue() reads on the model
            // consistent.
            setValueClass(model.getValue().getClass());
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

	/*
	 * Extending to make sure that the string parsed is the right size.
	 *   The only time this should be needed in the rare case where the 
	 *   user is editing the last field, most of that time is spent on
	 *   selecting the string to edit. However, when editing is completed
	 *   the string will be set into the control and that string will be
	 *   the actual size of the digits need to represent the number
	 *   between min and max value. A 000000000 (9 zeros) in there with
	 *   a 8 typed will result in 00000000 (8 zeros then the 8) which 
	 *   would be 8 nanoseconds. If looking at 00000000 elsewhere you
	 *   would never know which was intended. 
	 */
	private static class NanoFormat extends DecimalFormat {
		int precision=0;

		public NanoFormat(String pattern, int precision) {
			super(pattern);
			this.precision=precision;
		}

		/*
		 *  Force the text formatted to be at the right length
		 */
		public Number parse(String text, ParsePosition pos) {
			// Pads short input with trailing zeros up to the precision, so typed digits are read
			// as the leading fractional digits. With precision 6, "12" becomes "120000" and parses
			// as 120000, not 12.
			if (text != null && text.length() < precision) {
				StringBuilder newTx = new StringBuilder(text);
				while (newTx.length() < precision) {
					newTx.append('0');
				}
				text=newTx.toString();
			}
			return super.parse(text, pos);
		}
		
		public int getPrecision() {
			return this.precision;
		}
	}

	/*
	 * Time zone creation 
	 */
	private TimeZoneComboBox _timezones;

	protected class TimeZoneComboBox extends JComboBox {
		
		public TimeZoneComboBox( Object[] items) {
			super(items);
		}
		
		// Making sure the right time zone is selected if it is in the list
		private void selectTimeZone( TimeZone tz) {
			// setSelectedItem on a non-editable combo leaves the selection unchanged when the zone
			// is not in the list. The second check detects that case and appends the zone, so
			// added zones sit after the sorted entries.
			if (!areEqual((TimeZone) getSelectedItem(), tz)) {
				setSelectedItem(tz);
				repaint();
				if (!areEqual((TimeZone) getSelectedItem(), tz)) {
					// Not in the list yet, so add it
					addItem(tz);
					setSelectedItem(tz);
					repaint();
				}
			}
		}
		
		@Override
		public void enable() {
			// Enabling is ignored unless the model supports a user time zone, and disabling always
			// goes through.
			if (_temporalModel.userTimeZoneSupported())
				super.enable();
		}

		@Override
		public void enable(boolean value) {
			if (!value || _temporalModel.userTimeZoneSupported())
				super.enable(value);
		}

		@Override
		public void disable() {
		    super.disable();	
		}

		@Override
		public void setEnabled(boolean value) {
			if (!value || _temporalModel.userTimeZoneSupported())
				super.setEnabled(value);
		}
		
		@Override
		public void setEditable(boolean editable) {
			// Only false is passed on, so the combo can never be made editable and free text can
			// never become a selection.
			if (!editable)
				super.setEditable(editable);
		}

	}

	public JComboBox getTimeZoneComboBox() {
		if ( _timezones == null) {
			_timezones = new TimeZoneComboBox(getSortedTimeZoneList());
			_timezones.setRenderer(new TimeZoneListRenderer(_timezones.getRenderer()));
			// The initial zone is selected before the item listener is added, so this first
			// selection is not pushed back into the model as a change.
			_timezones.selectTimeZone(_temporalModel.getTimeZone());
			_timezones.setEditable(false);
			if (_name!=null) {
				_timezones.setName(_name + ".timezones");
			}
			// Keeping in sync with setEnabled logic.
			_timezones.setEnabled( _enabled && _temporalModel.userTimeZoneSupported());

			_timezones.addItemListener(
					new ItemListener(){
						@Override
						public void itemStateChanged(ItemEvent e) {
							// Only selection events are handled, so the deselect event of the
							// previous item is ignored.
							if (ItemEvent.SELECTED == e.getStateChange()) {
								TimeZone tz = (TimeZone) _timezones.getSelectedItem();
								if ( tz != null) {
									change_calendar( tz); 
								}
							}

						}});

		}

		return _timezones;
	}

	private CalendarPanel _calendarPanel;
	private CalendarPanel _popupCalPanel;
	private CalendarPanelWrapper _calendarPanelWrapper;
	private CalendarPanelWrapper _popupCalPanelWrapper;
	private CalendarPopupButton _popupCalButton;
	private EditorPanel _editorPanel;
	
	public JPanel getEditorPanel() {
		return getEditorPanel(true);
	}
	
	public JPanel getEditorPanel(boolean hasPopButton) {
		// The panel is built once, so hasPopButton only matters on the first call. Later calls
		// return the cached panel.
		if ( _editorPanel == null) {
			EditorPanel panel = new EditorPanel(new GridBagLayout());
			if (_name!=null) {
				panel.setName(_name + ".subPanel");
			}

			int col=0;
			panel.add(getDateTimeEditor(),
					LayoutControl.GBC.gbc( col++, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
			// The separator label and nano spinner are added only for nanosecond precision on a
			// model that supports nanos.
			if (_temporalModel.nanosSupported() && _temporalModel.getPrecision() == OraTemporalDatum.Precision.NANOSECOND) {
				panel.add(new JLabel(Character.toString(getDecimalSeparator())),
						LayoutControl.GBC.gbc( col++, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
				panel.add(getNanoSpinner(),
						LayoutControl.GBC.gbc( col++, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
			}

			if (_temporalModel.userTimeZoneSupported()) {	
			panel.add(getTimeZoneComboBox(),
					LayoutControl.GBC.gbc( col++, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));
			}
			
			if ( hasPopButton) {
				_editorPanel = new EditorPanel(new GridBagLayout());
				_editorPanel.add(panel, LayoutControl.GBC.gbc( 0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X) );
				_editorPanel.add(getCalendarPopupButton(), LayoutControl.GBC.gbc( 1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP) );
			} else {
				_editorPanel = panel;
			}
			
			// Name it if needed
			if (_name!=null) {
				_editorPanel.setName(_name + ".editorPanel");
			}
		}
		return _editorPanel;
	}
			

	/*
	 * Character used to separate the integer from the fraction, usually a
	 * period (".") or comma (","), taken from the locale. It is shown as a
	 * simple static label in front of the fractional seconds spinner.
	 */
	private char decimalSeparator = new DecimalFormatSymbols(locale).getDecimalSeparator();

	/**
	 * The separator is taken once from the locale at construction. The locale field is declared
	 * earlier, so it is already set when this initializer runs.
	 */
	public char getDecimalSeparator() {
		return this.decimalSeparator;
	}


	// Synch up the 2 places the date is being held, this entire change should also happen in the value object being
	// displayed by this controller.  
	public boolean change_calendar(Date date) {
		boolean changed = false;
		if (!areEqual(_temporalModel.getTime(), date)) {
			// Keeps the model's current nanos, so editing the date or time does not reset the
			// fractional seconds.
			_temporalModel.setTimeInMillis(date.getTime(), _temporalModel.getNanos());
			changed = true;
		}
		return changed;
	}

	public boolean change_calendar(int era, int year, int month, int day) {
		boolean changed = false;

		Calendar cal = OraTemporalDatum.getGregorianInstance(null,null); 
		_temporalModel.getCalendar( cal);
		// Forces the calendar fields to be computed
		cal.getTimeInMillis();
		int cera = cal.get(Calendar.ERA);
		int cyear = cal.get(Calendar.YEAR);
		int cmonth = cal.get(Calendar.MONTH);
		int cday = cal.get(Calendar.DAY_OF_MONTH);

		// Only the date fields are replaced, so the model's time of day survives a date pick.
		// Nothing is written when the date is the same.
		if (cera != era || cyear != year || cmonth != month || cday != day) {
			cal.set(Calendar.ERA, era);
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			_temporalModel.setTimeInMillis(cal.getTimeInMillis(), _temporalModel.getNanos());
			changed = true;
		}

		return changed;
	}

	public boolean change_calendar( TimeZone timezone) {
		boolean changed = false;
		// Only OraTIMESTAMPTZ models carry a settable zone. For any other model this returns false
		// and changes nothing.
		if (_temporalModel instanceof OraTIMESTAMPTZ) {
			OraTIMESTAMPTZ temporal = (OraTIMESTAMPTZ) _temporalModel;
			if (!areEqual(temporal.getTimeZone(), timezone)) {
				temporal.setTimeZone(timezone);
				changed = true;
			}
		}
		return changed;		
	}

	public boolean change_nanos( int nanos) {
		boolean changed = false;
		if (_temporalModel.getNanos() != nanos) {
			_temporalModel.setNanos(nanos);
			changed = true;
		}
		return changed;		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("TIME")) {
			if (  _timeEditor != null) {
				long timeInMillis = (long) evt.getNewValue();
				Calendar calendar = _timeEditor.getCalendar();
				// The editor calendar is replaced only when the instant differs, so a change that
				// started in the editor is not pushed back into it. A clone is set rather than the
				// editor's own calendar being mutated.
				if (!areEqual(calendar.getTimeInMillis(), timeInMillis)) {
					Calendar newCalendar = (Calendar) calendar.clone();
					newCalendar.setTimeInMillis(timeInMillis);
					_timeEditor.setCalendar( newCalendar);
					_timeEditor.repaint();
				}
			}
			if ( _timezones != null)
				_timezones.repaint();
			if ( _calendarPanelWrapper != null) 
				_calendarPanelWrapper.calendar_changed();
			if ( _popupCalPanelWrapper != null) 
				_popupCalPanelWrapper.calendar_changed();
			
		} else if (evt.getPropertyName().equals("TIMEZONE")) {
			TimeZone newTimeZone = (TimeZone) evt.getNewValue();
			if ( _timezones != null) {
				if (!areEqual((TimeZone) _timezones.getSelectedItem(), newTimeZone)) {
					_timezones.selectTimeZone(newTimeZone);
				}
				_timezones.repaint();
			}
			if (  _timeEditor != null) {
				Calendar calendar = _timeEditor.getCalendar();
				if (!areEqual(calendar.getTimeZone(), newTimeZone)) {
					Calendar newCalendar = (Calendar) calendar.clone();
					newCalendar.setTimeZone((TimeZone) evt.getNewValue());
					_timeEditor.setCalendar( newCalendar);
					_timeEditor.repaint();
				}
			}
			if ( _calendarPanelWrapper != null) 
				_calendarPanelWrapper.calendar_changed();
			if ( _popupCalPanelWrapper != null) 
				_popupCalPanelWrapper.calendar_changed();
			
		} else if (evt.getPropertyName().equals("NANOS")) {
			if ( _nanoSpinnerModel != null) {
				int valueInNanos = (int) evt.getNewValue();
				if (_nanoSpinnerModel.getNumber().intValue() != valueInNanos) {
					_nanoSpinnerModel.setValue(valueInNanos);
				}
			}
		} else if (evt.getPropertyName().equals("FRACTIONALPRECISION")) {
			if (_nanoSpinnerModel != null) {
				int currentPrecision = (int) evt.getNewValue();
				final int nanoPrecision = currentPrecision;
				// This mirrors getNanoSpinner: precision 3 gives pattern "000" and maximum 999.
				// The editor is rebuilt only when the precision actually changes.
				if (currentPrecision != _nanoSpinner.getPrecision()) {
					final int maxNanos = (int) Math.pow(10, nanoPrecision) - 1;
					String patternChars = Integer.toString(maxNanos).replaceAll("9", "0");
					NanoSpinner.NanoEditor nanoEditor = _nanoSpinner.getNanoEditor(_nanoSpinner, patternChars);

					_nanoSpinner.setEditor(nanoEditor);
						_nanoSpinnerModel.setMaximum(maxNanos);
					}
				}
		} else if (evt.getPropertyName().equals("PRECISION")) {
			// Only do this when the user has not specified a different format
			if ( _timeEditor != null && _timeFormat == null) {
				OraTemporalDatum.Precision nanoPrecision = (OraTemporalDatum.Precision) evt.getNewValue();
				_timeEditor.setDateFormat( JavaFormat.getDateFormat(nanoPrecision, this.locale));
			}
		}
		// Every property event marks the controller as changed, including property names not
		// handled above.
		setChanged(true);
	}


	protected static class TimeZoneComparator implements Comparator<TimeZone> {
	
		public TimeZoneComparator() {
		}
	
		@Override
		public int compare( TimeZone tz1, TimeZone tz2 ){
			// Zones are compared by ID only. A null zone throws NullPointerException.
			return tz1.getID().compareTo(tz2.getID());
		}

		@Override
		public boolean equals( Object other) {
			// Equality is object identity.
			return super.equals(other);
		}
	}

	
	protected Object[] getSortedTimeZoneList() {
		return sortedTimeZoneList;
	}
	
	protected static Object[] getTZList() {
		// The comparator orders zones by ID, and the TreeSet drops any zone whose ID compares
		// equal to one already present.
		TreeSet<TimeZone> tzs = new TreeSet(new TimeZoneComparator());
		String[] ids = TimeZone.getAvailableIDs();
		for ( String id: ids) {
			tzs.add(TimeZone.getTimeZone(id));
		}
		return tzs.toArray();
	}

	
	protected class TimeZoneListRenderer implements ListCellRenderer {
		protected ListCellRenderer defaultRenderer;
		
		public TimeZoneListRenderer(ListCellRenderer renderer) {
			defaultRenderer = renderer;
		}

		@Override
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			if (value instanceof TimeZone) {
				TimeZone tz = (TimeZone) value;
				// Daylight time is judged at the model's instant, so the shown names match the
				// held value. Index -1 is the closed combo, which gets the short name; list rows
				// get the ID plus the long name.
				boolean inDaylightTime = tz.inDaylightTime(new Date(_temporalModel.getTimeInMillis()));

				if ( index == -1)
					return defaultRenderer.getListCellRendererComponent(list, tz.getDisplayName(inDaylightTime, TimeZone.SHORT, locale), index, isSelected, cellHasFocus);
				else
					return defaultRenderer.getListCellRendererComponent( list, tz.getID() + " (" + tz.getDisplayName(inDaylightTime, TimeZone.LONG, locale)+")", index, isSelected, cellHasFocus);
			}
			else
				return defaultRenderer.getListCellRendererComponent( list, value, index, isSelected, cellHasFocus);
		}
	}
	


		private class CalendarPanelWrapper {
		private CalendarPanel _calPanel;
	    protected GregorianCalendar _panelCal;
				
		public CalendarPanelWrapper(CalendarPanel calendarPanel) {
			// Initialize the datum
			_panelCal = OraTemporalDatum.getGregorianInstance(_temporalModel.getTimeZone(), calendarPanel.getLocale());
			_temporalModel.getCalendar(_panelCal);
			// Forces the calendar fields to be computed
			_panelCal.getTimeInMillis();
			// The panel shows dates only. The time is pinned to 12:00:00.000 here, and afterwards
			// only the date fields are copied between this calendar and the model.
			_panelCal.set(Calendar.HOUR_OF_DAY, 12);
			_panelCal.set(Calendar.MINUTE, 0);
			_panelCal.set(Calendar.SECOND, 0);
			_panelCal.set(Calendar.MILLISECOND, 0);

			_calPanel = calendarPanel;
			_calPanel.setShowTime(false);
			_calPanel.setShowTimeZone(false);

			// set the date to display
			Date panelDate = _panelCal.getTime();
			_calPanel.setSelectedDate(panelDate);
			_calPanel.makeDateVisible(panelDate);
		        					
			// Make sure the selection goes into the datum and set the calendar information back into the 
			// datum (that way if nothing is selected later the changes are still reflected.
			_calPanel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (e.getActionCommand()=="SELECTION_CHANGED_COMMAND") {
						Date[] dates = _calPanel.getSelectedDates();
						// An empty selection or a null first date leaves the model unchanged. Only
						// the first selected date is used.
						if ( dates.length > 0) {
							Date datePart = dates[0];
							if ( datePart !=null) {
								_panelCal.setTime(datePart);
								change_calendar(_panelCal.get(Calendar.ERA), _panelCal.get(Calendar.YEAR), _panelCal.get(Calendar.MONTH), _panelCal.get(Calendar.DAY_OF_MONTH));
							}
						}
					}
				}
			});
		}
			

		public CalendarPanel getCalendarPanel() {
			return _calPanel;
		}

		public void calendar_changed() {
			// Looking for anything that is different from what the panel has specified
			int julianEra = _panelCal.get(Calendar.ERA);
			int julianYear = _panelCal.get(Calendar.YEAR);
			int julianMonth = _panelCal.get(Calendar.MONTH);
			int julianDay = _panelCal.get(Calendar.DAY_OF_MONTH);
			
			// The clone keeps this panel's zone and locale while the model fills in its value. The
			// panel is reselected only when the date fields differ, so time-only changes leave the
			// selection alone.
			Calendar currentCal = (Calendar) _panelCal.clone();
			_temporalModel.getCalendar(currentCal);
			
			int gregorianEra = currentCal.get(Calendar.ERA);
			int gregorianYear = currentCal.get(Calendar.YEAR);
			int gregorianMonth = currentCal.get(Calendar.MONTH);
			int gregorianDay = currentCal.get(Calendar.DAY_OF_MONTH);
			
			if (julianEra != gregorianEra || julianYear != gregorianYear || julianMonth != gregorianMonth || julianDay != gregorianDay) {
				_panelCal.set(Calendar.ERA, gregorianEra);
				_panelCal.set(Calendar.YEAR, gregorianYear);
				_panelCal.set(Calendar.MONTH, gregorianMonth);
				_panelCal.set(Calendar.DAY_OF_MONTH, gregorianDay);
				
				Date d = _panelCal.getTime();
				
				_calPanel.setSelectedDate(d);
				_calPanel.makeDateVisible(d);
			}					
		}


		public void setEnabled(boolean b) {
			setEnabled(_calPanel, b);
		}
		
		/**
		 * Children are disabled depth-first before the container itself, so every nested widget
		 * follows the state.
		 */
		private void setEnabled( Component c, boolean b) {
			if (c instanceof Container) {
				Component[] children = ((Container) c).getComponents();
				for (int ii = 0; ii < children.length; ++ii) {
					setEnabled( children[ii], b);
				}
			}
			c.setEnabled(b);
		}

	}

}
