/*
 * Builds a Swing panel of delimiter, record terminator, enclosure, double-right-enclosure, header
 * and schema controls for a BaseDataFormat, and later copies the user's choices back into it.
 * Which controls exist depends on the IFormatOptions flags: each is created lazily on the first
 * layout pass, then reused and refreshed from the format on later passes. getFormatPanel builds
 * and places the controls in _formatPanel, and getFormatProperties reads them back, so the panel
 * must be built before properties are read. Subclasses extend the layout through
 * addOtherComponents and the protected _row, which places the header and schema rows. Typing a
 * left enclosure selects its matching right enclosure.
 */
package oracle.dbtools.raptor.datatools.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.datatools.core.BaseDataFormat;
import oracle.dbtools.raptor.ddl.DDLResources;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.format.IFormatOptions;
import oracle.ide.util.ResourceUtils;

/**
 * Base class for panels that share delimiter and enclosure properties. The
 * getFormatPanel() method should be called to get the panel. It can be called
 * any time to get the latest components. The getFormatProperties() method
 * should be called to get the properties from the components.
 */
public abstract class BaseFormatOptionsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    protected JPanel _formatPanel = new JPanel(new GridBagLayout());
    protected JCheckBox _header;
    protected JComboBox _format;
    protected JCheckBox _schema;
    private JComboBox _delimiter;
    private JComboBox _enclosureLeft;
    private JComboBox _enclosureRight;
    private JComboBox _recordTerminator;
    private GridBagConstraints _headerConstraints;
    private GridBagConstraints _schemaConstraints;
    private GridBagConstraints _delimiterLabelConstraints;
    private GridBagConstraints _delimiterConstraints;
    private GridBagConstraints _enclosureLeftLabelConstraints;
    private GridBagConstraints _enclosureLeftConstraints;
    private GridBagConstraints _enclosureRightLabelConstraints;
    private GridBagConstraints _enclosureRightConstraints;
    private GridBagConstraints _recordTerminatorLabelConstraints;
    private GridBagConstraints _recordTerminatorConstraints;
    protected JCheckBox _enclosureRightDouble;
    protected GridBagConstraints _enclosureRightDoubleConstraints;

    protected BaseDataFormat _dataFormat;
    protected IFormatOptions _options;
    protected JLabel _formatLabel;
    private JLabel _delimiterLabel;
    private JLabel _recordTerminatorLabel;
    private JLabel _enclosureLeftLabel;
    private JLabel _enclosureRightLabel;
    /**
     * Kept so listeners registered before the schema checkbox exists can be attached when
     * initSchema creates it.
     */
    private ArrayList<ActionListener> _schemaListeners = new ArrayList<ActionListener>();

    /**
     * Grid row given to the header and schema constraints when they are created. Both layout entry
     * points reset it to 0.
     */
    protected int _row = 0;

    /**
     * Constructor taking the data format whose options are shown
     */
    public BaseFormatOptionsPanel(BaseDataFormat format) {
        // The options are read from the format once here; setOptions can replace them afterwards.
        super();
        _dataFormat = format;
        _options = _dataFormat.getOptions();
    }

    /**
     * Leaves _dataFormat and _options null, so a subclass must set _dataFormat and call setOptions
     * before any layout or read method runs.
     */
    public BaseFormatOptionsPanel() {
        super();
    }


    /**
     * Clients should call this while initializing a format panel
     * @param options the format options for the format
     */
    public void setOptions(IFormatOptions options) {
        _options = options;
    }


    /**
     * Clients should call this to obtain the changed format properties
     * 
     * @return _dataFormat
     */
    public BaseDataFormat getFormatProperties() {
        // Each value is read only under the same option flag that created its control, so the
        // controls must already exist from getFormatPanel or this throws NullPointerException.
        _row = 0;
        // Delimited characters
        if (_options.isDelimiterSupported())
            _dataFormat.setDelimiter((String) _delimiter.getSelectedItem());
        if (_options.isEnclosuresSupported()) {
            _dataFormat.setEnclosureLeft((String) _enclosureLeft.getSelectedItem());
            _dataFormat.setEnclosureRight((String) _enclosureRight.getSelectedItem());
            if(_enclosureRightDouble!=null)
            _dataFormat.isEnclosureRightDouble(_enclosureRightDouble.isSelected());
        }
        if (_options.isLineTerminatorSupported())
            _dataFormat.setRecordTerminator((String) _recordTerminator.getSelectedItem());
        // When the format has no header option, the header flag is forced to true rather than read
        // from a checkbox.
        _dataFormat.isHeader(_dataFormat.isHeaderOptionSupported() ? _header.isSelected() : true);
        if (_dataFormat.getShowSchema()) {
            _dataFormat.setSchema(_schema.isSelected());
        }
        return _dataFormat;
    }

    /**
     * Clients should derive a new class which extends this class if another
     * panel is needed. Clients should call this method to get back the format
     * panel being shown.
     * 
     * @return formatPanel
     */
    public JPanel getFormatPanel() {
		// Rebuilt on each call. Adding a component that already has a parent moves it rather than
		// duplicating it, so repeated calls place the same controls again with their current
		// values.
		_row = 0;
    	addFormatComponents();
    	return _formatPanel;
    }
    
    
    public JCheckBox getHeaderComponent() {
    	return _header;
    }
    
    public JComboBox getFormatComponent() {
    	return _format;
    }

    public JCheckBox getSchemaComponent() {
    	return _schema;
    }

    /**
     * The listener is kept for a schema checkbox created later and also attached now if the
     * checkbox already exists. It is attached once either way, because initSchema runs only while
     * _schema is null.
     */
    public void addSchemaListener(ActionListener al) {
        _schemaListeners.add(al);
        if (_schema != null) {
        	_schema.addActionListener(al);
        }
    }

    public JLabel getFormatLabel() {
    	return _formatLabel;
    }
    
    public JComboBox getDelimiterComponent() {
    	return _delimiter;
    }
    
    public JComboBox getEnclosuresLeftComponent() {
    	return _enclosureLeft;
    }
    
    public JComboBox getEnclosuresRightComponent() {
    	return _enclosureRight;
    }
    
    public JComboBox getRecordTerminatorComponent() {
    	return _recordTerminator;
    }
    
    public JCheckBox getEnclosureRightDoubleComponent(){
    	return _enclosureRightDouble;
    }
    public void addFormatComponents() {
        addDelimitedComponents();
        addOtherComponents();
    }
    
    /**
     * Creates the double-right-enclosure checkbox on the first call and refreshes its state from
     * the format on later calls. It then places it at the fixed cell set in
     * initEnclosureDoubleComponent.
     */
    public void addFormatPreferenceComponents(){
    	
        if (_options.isEnclosuresSupported()){ 	
        	
        	if(_enclosureRightDouble==null){
        	initEnclosureDoubleComponent();
        	}else {
        	setEnclosureDoubleComponent();
        	}	
        	_formatPanel.add(_enclosureRightDouble, _enclosureRightDoubleConstraints);
        }
    }
    	
    /**
     * Order matters: the combos must exist before addDelimitedConstraints places them and before
     * addDelimitedComponents adds them.
     */
    void initDelimitedComponents() {
        initDelimiter();
        initRecordTerminator();
        initEnclosures();
        addDelimitedConstraints();

    }

    /**
     * Updates the delimiter, record terminator and enclosures components
     */
    public void setDelimitedComponents() {
        setDelimiter();
        setRecordTerminator();
        setEnclosures();
    }

    /**
     * On a non-editable combo, setSelectedItem only selects a value already in the list. During
     * the first build the delimiter combo is made editable only after this runs.
     */
    public void setDelimiter() {
        if (_options.isDelimiterSupported()) {
        	_delimiter.setSelectedItem(_dataFormat.getTranslatedDelimiter());
            if (_options.isDelimiterConfigurable()) {
                _delimiter.setEnabled(true);
            } else
                _delimiter.setEnabled(false);
        }
    }

    public void setRecordTerminator() {
        if (_options.isLineTerminatorSupported()) {
            _recordTerminator.setSelectedItem(_dataFormat.getRecordTerminator());
        }
    }

    public void setEnclosures() {
        if (_options.isEnclosuresSupported()) {
            _enclosureLeft.setSelectedItem(_dataFormat.getEnclosureLeft());
            _enclosureRight.setSelectedItem(_dataFormat.getEnclosureRight());
        }
    }

    /**
     * Rows start at 3, below the rows used for the header and schema. Example with every option
     * supported: delimiter label and combo take columns 0-1 of row 3. The record terminator label
     * and combo take columns 2-3, and leftInset adds a 24-pixel gap before them. The four
     * enclosure cells then fill columns 0-3 of row 4. With only enclosures supported, col is still
     * 0, so they take row 3.
     */
    void addDelimitedConstraints() {
        int row = 3, col = 0, leftInset = 0;

        if (_options.isDelimiterSupported()) {
        	_delimiterLabelConstraints = new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0);
        	// A weight of 0.5 here and 1.0 on the terminator combo split the extra horizontal
        	// space between the two combos.
        	_delimiterConstraints = new GridBagConstraints(col++, row, 1, 1, 0.5, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0);
        	leftInset = 24;
        }
        if (_options.isLineTerminatorSupported()) {
        	_recordTerminatorLabelConstraints = new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(8, leftInset, 0, 8), 0, 0);
        	_recordTerminatorConstraints = new GridBagConstraints(col, row, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0);
        }

        if (col != 0) {
            row++;
            col = 0;
        }

        if (_options.isEnclosuresSupported()) {
        	_enclosureLeftLabelConstraints = new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(8, 0, 0, 8), 0, 0);
        	_enclosureLeftConstraints = new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(6, 0, 0, 8), 0, 0);
        	_enclosureRightLabelConstraints = new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(8, 24, 0, 8), 0, 0);
            _enclosureRightConstraints = new GridBagConstraints(col++, row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, new Insets(6, 0, 0, 0), 0, 0);
            _formatPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 4, 0));
        }

        if (col != 0) {
            row++;
            col = 0;
        }
    }

    /**
     * The delimiter is editable only when configurable and is otherwise disabled. Terminator and
     * enclosure combos are always editable, so the user can type a value not in their lists.
     */
    void addDelimitedComponents() {
        initDelimitedComponents();
        if (_options.isDelimiterSupported()) {
            _formatPanel.add(_delimiterLabel, _delimiterLabelConstraints);
            _formatPanel.add(_delimiter, _delimiterConstraints);
            if (_options.isDelimiterConfigurable()) {
                _delimiter.setEnabled(true);
                _delimiter.setEditable(true);
            } else
                _delimiter.setEnabled(false);
        }
        if (_options.isLineTerminatorSupported()) {
            _formatPanel.add(_recordTerminatorLabel, _recordTerminatorLabelConstraints);
            _formatPanel.add(_recordTerminator, _recordTerminatorConstraints);
            _recordTerminator.setEditable(true);
        }
        if (_options.isEnclosuresSupported()) {
            _formatPanel.add(_enclosureLeftLabel, _enclosureLeftLabelConstraints);
            _formatPanel.add(_enclosureLeft, _enclosureLeftConstraints);
            _formatPanel.add(_enclosureRightLabel, _enclosureRightLabelConstraints);
            _formatPanel.add(_enclosureRight, _enclosureRightConstraints);
            _enclosureLeft.setEditable(true);
            _enclosureRight.setEditable(true);
        }
    }

    /**
     * Calls initEnclosureDoubleComponent, which creates the checkbox whenever enclosures are
     * supported, so the null check only skips formats without enclosures.
     */
    protected void addEnclosureDoubleComponent(){
        initEnclosureDoubleComponent();
        if (_options.isEnclosuresSupported()) {
        	if(_enclosureRightDouble != null) {	
        		_formatPanel.add(_enclosureRightDouble, _enclosureRightDoubleConstraints);
        		if(!_options.isEnclosureRightDoubleConfigurable()){
        			_enclosureRightDouble.setEnabled(false);
        		}
        	}
        }
    }

    /**
     * Empty hook: subclasses override it to add their own controls after the delimited ones in
     * each getFormatPanel call.
     */
    protected void addOtherComponents() {
    };

    /**
     * Add any basic components; header and/or schema
     */
    protected void addBasicComponents() {
        // First call creates the header checkbox; later calls only reload its state from the
        // format before placing it again.
        if (_dataFormat.isHeaderOptionSupported()) {
        	if (_header == null) {
                initBasicComponents();
            } else {
                setBasicComponents();
            }
            _formatPanel.add(_header, _headerConstraints);
        }
        if (_dataFormat.getShowSchema()) {
        	if (_schema == null) {
        		initSchemaComponents();
            }
            _formatPanel.add(_schema, _schemaConstraints);
        }
    }

    /**
     * Update the header and schema components
     */
    void setBasicComponents() {
        if (_header != null)
            _header.setSelected(_dataFormat.isHeader());
        if (_schema != null)
            _schema.setSelected(_dataFormat.getSchema());
    }

    void initBasicComponents() {

        if (_options.isHeaderOptionSupported()) {
            if (_header == null) {
                initHeader();
                addHeaderConstraints();
            }
        }
    }

    void initSchemaComponents() {

        if (_dataFormat.getShowSchema()) {
            if (_schema == null) {
                initSchema();
                addSchemaConstraints();
            }
        }
    }

    /**
     * Fixes the cell at the current _row when the checkbox is first created. Header and schema
     * both use column 0, so _row must differ between their creations to keep them off the same
     * cell.
     */
    void addHeaderConstraints() {
        _headerConstraints = new GridBagConstraints(0, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
    }

    protected void initHeader() {
        _header = new JCheckBox();
        ResourceUtils.resButton(_header, ExportWizArb.getString("HEADER"));
        _header.setSelected(_dataFormat.isHeader());
    }

    void addSchemaConstraints() {
        _schemaConstraints = new GridBagConstraints(0, _row, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0);
    }

    protected void initSchema() {
        _schema = new JCheckBox();
        // Listeners registered earlier through addSchemaListener are attached here, once the
        // checkbox exists.
        ResourceUtils.resButton(_schema, StringUtils.stripMnemonic(DDLResources.getString("SCHEMA")));
        _schema.setSelected(_dataFormat.getSchema());
        for (ActionListener al : _schemaListeners) {
            _schema.addActionListener(al);
        }
    }

    void initDelimiter() {

        if (_options.isDelimiterSupported()) {
            // The label doubles as the first-time marker: combo and label are created together
            // once and then only refreshed by setDelimiter.
            if (_delimiterLabel == null) {
                _delimiter = new JComboBox<>(_dataFormat.getDelimiters());
                // Throws IllegalArgumentException if the format supplies no delimiters, because
                // index 0 would be out of range; the same applies to both enclosure lists below.
                _delimiter.setSelectedIndex(0);
                _delimiterLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("DELIMITER")));
                _delimiterLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("DELIMITER")));
                _delimiterLabel.setLabelFor(_delimiter);
            }

            setDelimiter();
        }
    }

    void initRecordTerminator() {

        if (_options.isLineTerminatorSupported()) {
            if (_recordTerminatorLabel == null) {
                _recordTerminator = new JComboBox<>(_dataFormat.getRecordTerminators());
                _recordTerminatorLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("RECORD_TERMINATOR")));
                _recordTerminatorLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("RECORD_TERMINATOR")));
                _recordTerminatorLabel.setLabelFor(_recordTerminator);
            }
            
            setRecordTerminator();
        }
    }

    void initEnclosures() {
        
        if (_options.isEnclosuresSupported()) {
            if (_enclosureLeft == null) {
                _enclosureLeft = new JComboBox<>(_dataFormat.getEnclosuresLeft());
                _enclosureLeft.setSelectedIndex(0);
                _enclosureLeftLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("ENCLOSURE_LEFT")));
                _enclosureLeftLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("ENCLOSURE_LEFT")));
                _enclosureLeftLabel.setLabelFor(_enclosureLeft);
                _enclosureRight = new JComboBox<>(_dataFormat.getEnclosuresRight());
                _enclosureRight.setSelectedIndex(0);
                _enclosureRightLabel = new JLabel(StringUtils.stripMnemonic(ExportWizArb.getString("ENCLOSURE_RIGHT")));
                _enclosureRightLabel.setDisplayedMnemonic(StringUtils.getMnemonicKeyCode(ExportWizArb.getString("ENCLOSURE_RIGHT")));
                _enclosureRightLabel.setLabelFor(_enclosureRight);
            }
            
            setEnclosures();
        }
    }
    
    /**
     * Assumes the combo's editor component is a JTextField. Each call registers the listener
     * again, so calling it twice runs the sync twice per edit.
     */
    protected void addLeftEnclosureListener() {
        if (_options.isEnclosuresSupported() && _enclosureLeft != null) {
        	JTextField editor;

        	editor = (JTextField)_enclosureLeft.getEditor().getEditorComponent();
        	editor.getDocument().addDocumentListener(_enclosureLeftTextListener);
        }
    }

    /**
     * Selects the matching right enclosure whenever the left enclosure text changes
     */
    protected DocumentListener _enclosureLeftTextListener = new DocumentListener() {
    	// Reads the whole editor text. If reading fails, the text stays empty and is still looked
    	// up. When the format has no right enclosure for the text, the right combo keeps its
    	// current selection.
    	void enclosureLeftChanged(DocumentEvent e) {
    		String enclosureLeft = "";
        	String enclosureRightFromLeft;
    		try {
    			Document doc = e.getDocument();
    			enclosureLeft = doc.getText(0,doc.getLength());
    		}
    		catch (Exception ee) {}
    		
    		if (enclosureLeft != null) {
    			
    			enclosureRightFromLeft = _dataFormat.getEnclosureRightFromLeft(enclosureLeft);
    			
    			if (enclosureRightFromLeft != null) {
    				getEnclosuresRightComponent().setSelectedItem(enclosureRightFromLeft);
    			}
    		}
    	}

		// All three document callbacks route to the same sync. A replace that fires a remove and
		// then an insert syncs on the intermediate text too.
		@Override
		public void changedUpdate(DocumentEvent e) {
			enclosureLeftChanged(e);			
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			enclosureLeftChanged(e);
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			enclosureLeftChanged(e);			
		}
    };

    void setEnclosureDoubleComponent(){
    	 if (_enclosureRightDouble != null) {
             _enclosureRightDouble.setSelected(_dataFormat.isEnclosureRightDouble());

         }
    }
    void initEnclosureDoubleComponent(){
    	// Rebuilt on each call: column 2 of row 5, two columns wide, which puts it under the right
    	// enclosure label and combo when all options lay out on rows 3 and 4.
    	_enclosureRightDoubleConstraints = new GridBagConstraints(2, 5, 2, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, 
                GridBagConstraints.NONE,new Insets(8, 24, 0, 8), 0, 0);
    	
    	 if(_options.isEnclosuresSupported() && _enclosureRightDouble == null){
             _enclosureRightDouble = new JCheckBox();
             ResourceUtils.resButton(_enclosureRightDouble, ExportWizArb.getString("ENCLOSURE_RIGHT_DOUBLE"));
         }
         if (_enclosureRightDouble != null) {
         	_enclosureRightDouble.setSelected(_dataFormat.isEnclosureRightDouble());
         	// A checkbox that is not configurable is disabled but still shows and saves the
         	// format's current value.
         	if(!_options.isEnclosureRightDoubleConfigurable()){
         		_enclosureRightDouble.setEnabled(false);
         	}
         }
    }
    /**
     * Null checks are needed because only controls for supported options are ever created. The
     * double-right-enclosure checkbox stays disabled whenever it is not configurable, even when
     * enable is true.
     */
    public void enableOptions(boolean enable) {
    	if (_format != null) {
    		_format.setEnabled(enable);
    	}
    	if (_header != null) {
    		_header.setEnabled(enable);
    	}
    	if (_schema != null) {
    		_schema.setEnabled(enable);
    	}
    	if (_delimiter != null) {
    		_delimiter.setEnabled(enable);
    	}
    	if (_enclosureLeft != null) {
    		_enclosureLeft.setEnabled(enable);
    	}
    	if (_enclosureRight != null) {
    		_enclosureRight.setEnabled(enable);
    	}
    	if (_recordTerminator != null) {
    		_recordTerminator.setEnabled(enable);
    	}
        if (_enclosureRightDouble != null) {
        	if(!_options.isEnclosureRightDoubleConfigurable()){
        		_enclosureRightDouble.setEnabled(false);
        	}
        	else{
        		_enclosureRightDouble.setEnabled(enable);
        	}	
        }
    }

 
}
