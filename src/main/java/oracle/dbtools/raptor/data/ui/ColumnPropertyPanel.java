/*
 * An abstract Swing form for one target column of a data import: name, datatype, precision, scale,
 * a date/timestamp format mask, default, nullability and comment, with a one-column data preview
 * beneath. The constructor reads the preview gizmo, connection and mask lists from the
 * ImportProperties, builds one mask model per date/timestamp type, and lays out a GridBag grid.
 * The precision, scale and mask rows sit at fixed grid cells held in constraint fields, so the
 * add/remove pairs can show only the rows a datatype needs. Changes to the mask combo write the
 * format into `column` and notify registered ColumnChangeListeners with FORMAT events. Methods
 * that touch nameField, typeField or precisionField need those fields set, as this class never
 * assigns them.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.Table;
import oracle.dbtools.raptor.data.core.DataType;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.data.Messages;
import oracle.dbtools.raptor.data.core.ColumnChangeEvent;
import oracle.dbtools.raptor.data.core.ColumnChangeListener;
import oracle.dbtools.raptor.utils.Connections;
import oracle.javatools.db.DBException;
import oracle.javatools.util.ModelUtil;

abstract class ColumnPropertyPanel extends JPanel
{
    private static final long serialVersionUID = 7720631577011179873L;
    /**
     * Preview gizmo taken from the import properties under GIZMO; its getUIOneCol(0) component
     * fills the bottom row, so it must be present before construction.
     */
    protected final DataPreviewGizmo m_gizmo;

    /**
     * Looked up by connection name in the constructor; stays null when the lookup throws
     * DBException, which is only logged.
     */
    protected Connection _conn;
    protected Column     currentSrcColumn;
    protected Table      m_table;
    protected JLabel nameLabel;
    protected JLabel typeLabel;
    protected JLabel scaleLabel;
    protected JLabel precisionLabel;
    
    protected JLabel defaultLabel;
    protected JTextField nameField;
    /**
     * Declared as Component because it may be a JComboBox or a JTextField; enableScale reads the
     * type from either.
     */
    protected Component typeField;
    protected JTextField scaleField;
    /**
     * May be a JComboBox with an editable editor or a JTextField; getPrecision and enableScale
     * handle both, but setPrecision casts straight to JTextField.
     */
    protected Component precisionField;
    protected JTextField defaultField;
    protected JCheckBox nullCheck;
    protected JLabel commentLabel;
    protected JTextArea commentArea;
    protected JScrollPane commentPane;
    protected JPanel dataPanel = new JPanel();
    /**
     * These constraints are kept as fields so the remove/add methods can put a row back in the
     * same grid cell: precision row 3, scale row 4, mask row 5.
     */
    protected GridBagConstraints precisionTextfieldConstraints;
    protected GridBagConstraints  scaleTextfieldConstraints;
    protected GridBagConstraints precisionLabelConstraints;
    protected GridBagConstraints  scaleLabelConstraints;
    protected GridBagConstraints dateMaskLblConstraints;
    protected GridBagConstraints dateMaskConstraints;
    /**
     * Column being edited; both mask listeners write its format, so it must be non-null before the
     * mask text or selection changes.
     */
    protected Column column;
    /**
     * Row 1, columns 1–2, the cell beside typeLabel.
     */
    protected GridBagConstraints typeFieldConstraints = new GridBagConstraints(1, 1, 2, 1, 1.0, 0.0,GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0);
    /**
     * Notified in registration order; a listener added twice is called twice.
     */
    private ArrayList<ColumnChangeListener> listeners = new ArrayList<ColumnChangeListener>();
    /**
     * The three mask arrays come from the import properties and must be non-null, since the
     * constructor reads their lengths.
     */
    private String[] _dateMasks;
    private String[] _timestampMasks;
    private String[] _timestamptzMasks;
    protected DefaultComboBoxModel<String> dateMaskModel;
    protected DefaultComboBoxModel<String> timestampMaskModel;
    protected DefaultComboBoxModel<String> timestamptzMaskModel;
    /**
     * Filled from the timestamp mask list, the same source as timestampMaskModel.
     */
    protected DefaultComboBoxModel<String> timestampltzMaskModel;
    protected JComboBox<String> dateMask;
    protected JLabel dateMaskLbl;
    protected ImportProperties   _iProps;    
    protected DataType     _datatypes[];
    
    // Precision/Scale profile data
    protected boolean _isDetectedDefault = true;
    /**
     * Stored by setPrecisionProfile; defaults are detected-default on, default-max off, rounded
     * on.
     */
    protected boolean _isDefaultMax = false;
    protected boolean _isRounded = true;

    private final static Logger LOGGER =
            Logger.getLogger(ColumnPropertyPanel.class.getName());

    public ColumnPropertyPanel(ImportProperties iprops) {
        super(new GridBagLayout());
        this._iProps = iprops;
        // Cast without a check; a value of another type under GIZMO throws ClassCastException
        // here.
        m_gizmo = (DataPreviewGizmo) _iProps.get(ImportKeys.GIZMO);
        try {
            _conn = Connections.getInstance().getConnection((String)_iProps.get(ImportKeys.CONNECTION_NAME));
        } 
        catch( DBException  e ) 
        {
            // The first stack frame serves as the log message, and construction continues with
            // _conn null.
            LOGGER.log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
        }
        
        this._dateMasks = (String[])iprops.get(ImportKeys.DATE_MASKS);
        this._timestampMasks = (String[])iprops.get(ImportKeys.TIMESTAMP_MASKS);
        this._timestamptzMasks = (String[])iprops.get(ImportKeys.TIMESTAMPTZ_MASKS);
        this.dateMask = new JComboBox<String>();
        // Reacts only to SELECTED, so the DESELECTED event for the previous item in the same
        // change does not set the format a second time.
        this.dateMask.addItemListener(new ItemListener(){
            public void itemStateChanged(ItemEvent e) {
                if( e.getStateChange()==ItemEvent.SELECTED ) {
                    column.setFormat((String)((JComboBox)e.getSource()).getSelectedItem());                
                    firelisteners(new ColumnChangeEvent(column, ColumnChangeEvent.Type.FORMAT));
                }
            }
            
        });
        ((JTextField)dateMask.getEditor().getEditorComponent()).getDocument().addDocumentListener(new DocumentListener(){
            public void changedUpdate(DocumentEvent e) {
                valueChanged(e);
            }

            public void insertUpdate(DocumentEvent e) {
                valueChanged(e);                
            }

            public void removeUpdate(DocumentEvent e) {
                valueChanged(e);
            }
            void valueChanged(DocumentEvent e) {
                String v="";
                try{
                     // If reading the text fails, v stays "" and the format is cleared.
                     v = e.getDocument().getText(0, e.getDocument().getLength());
                 }catch( Exception ex ) {
                 }
                column.setFormat(v);
                firelisteners(new ColumnChangeEvent(column, ColumnChangeEvent.Type.FORMAT));
            }
            
        });
        
        // Capacity is the mask count plus 2, growing by 5; the leading "" entry lets the user
        // choose no mask.
        this.dateMaskModel      = new DefaultComboBoxModel<String>(new Vector(_dateMasks.length+2,5));
        this.dateMaskModel.addElement("");
        // addDateMask(String) adds to whichever model the combo holds, so each setModel must come
        // before its loop; duplicates are skipped case-insensitively.
        this.dateMask.setModel(dateMaskModel);
        for( String mask: _dateMasks ) {
            this.addDateMask(mask);
        }
        this.timestampMaskModel = new DefaultComboBoxModel<String>(new Vector(_timestampMasks.length+2,5));
        this.timestampMaskModel.addElement("");
        this.dateMask.setModel(timestampMaskModel);
        for( String mask: _timestampMasks ) {
            this.addDateMask(mask);
        }
        this.timestamptzMaskModel = new DefaultComboBoxModel<String>(new Vector(_timestamptzMasks.length+2,5));
        this.timestamptzMaskModel.addElement("");
        this.dateMask.setModel(timestamptzMaskModel);
        for( String mask: _timestamptzMasks ) {
            this.addDateMask(mask);
        }
        // Same masks as the TIMESTAMP model, but a separate model, so masks added to one do not
        // appear in the other.
        this.timestampltzMaskModel = new DefaultComboBoxModel<String>(new Vector(_timestampMasks.length+2,5));
        this.timestampltzMaskModel.addElement("");
        this.dateMask.setModel(timestampltzMaskModel);
        for( String mask: _timestampMasks ) {
            this.addDateMask(mask);
        }
        setBorder(BorderFactory.createTitledBorder(DataImportArb.getString("DATA_MAPPING_TGT_COLUMNS")));
        nameLabel = new JLabel();
        nameLabel.setText(DataImportArb.getString("COLUMN_NAME_LABEL"));
        // Column 0 holds labels and columns 1–2 the fields; rows run 0 name, 1 type, 3 precision,
        // 4 scale, 5 mask, 6 null check/default, 7 comment label, 8–15 comment area, 16 preview.
        GridBagConstraints gridBagConstraints_1 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0);
        add(nameLabel, gridBagConstraints_1);
        typeLabel = new JLabel();
        typeLabel.setText(DataImportArb.getString("COLUMN_DATATYPE_LABEL"));
        GridBagConstraints gridBagConstraints_2 = new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0);
        gridBagConstraints_2.gridx = 0;
        gridBagConstraints_2.gridy = 1;
        add(typeLabel, gridBagConstraints_2);
        precisionLabel = new JLabel();
        precisionLabel.setText(DataImportArb.getString("COLUMN_PRECISION_LABEL"));
        precisionLabel.setToolTipText(DataImportArb.getString("COLUMN_PRECISION_TIP"));
        precisionLabelConstraints = new GridBagConstraints();
        precisionLabelConstraints.insets = new Insets(5, 5, 0, 5);
        precisionLabelConstraints.gridy = 3;
        precisionLabelConstraints.gridx = 0;
        precisionLabelConstraints.anchor = GridBagConstraints.EAST;
        add(precisionLabel, precisionLabelConstraints);
        scaleLabel = new JLabel();
        scaleLabel.setText(DataImportArb.getString("COLUMN_SCALE_LABEL"));
        scaleLabelConstraints = new GridBagConstraints();
        scaleLabelConstraints.insets = new Insets(5, 5, 0, 5);
        scaleLabelConstraints.gridy = 4;
        scaleLabelConstraints.gridx = 0;
        scaleLabelConstraints.anchor = GridBagConstraints.EAST;
        add(scaleLabel, scaleLabelConstraints);
        
        // The mask label is built here but placed only by addDateMask().
        this.dateMaskLbl = new JLabel();
        this.dateMaskLbl.setText(Messages.getString("ColumnPropertyPanel.0")); //$NON-NLS-1$
        dateMaskLblConstraints = new GridBagConstraints();
        dateMaskLblConstraints.insets = new Insets(5, 5, 0, 5);
        dateMaskLblConstraints.gridy = 5;
        dateMaskLblConstraints.gridx = 0;
        dateMaskLblConstraints.anchor = GridBagConstraints.EAST;
       
        defaultLabel = new JLabel();
        defaultLabel.setText(DataImportArb.getString("COLUMN_DEFAULT_LABEL"));
        GridBagConstraints defLblConstraints = new GridBagConstraints();
        defLblConstraints.insets = new Insets(5, 5, 0, 5);
        defLblConstraints.gridy = 6;
        // The default label sits in column 1 because nullCheck takes column 0 of the same row 6.
        defLblConstraints.gridx = 1;
        defLblConstraints.anchor = GridBagConstraints.EAST;
        add(defaultLabel, defLblConstraints);

        // Only the constraints are set up here; precisionField itself is not added by the
        // constructor.
        precisionTextfieldConstraints = new GridBagConstraints();
        precisionTextfieldConstraints.gridwidth = 2;
        precisionTextfieldConstraints.insets = new Insets(5, 5, 0, 5);
        precisionTextfieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        precisionTextfieldConstraints.gridy = 3;
        precisionTextfieldConstraints.gridx = 1;

        scaleField = new JTextField();
        scaleTextfieldConstraints = new GridBagConstraints();
        scaleTextfieldConstraints.gridwidth = 2;
        scaleTextfieldConstraints.insets = new Insets(5, 5, 0, 5);
        scaleTextfieldConstraints.fill = GridBagConstraints.HORIZONTAL;
        scaleTextfieldConstraints.weightx = 1.0;
        scaleTextfieldConstraints.gridy = 4;
        scaleTextfieldConstraints.gridx = 1;
        add(scaleField, scaleTextfieldConstraints);
        scaleField.setEnabled(true);
        
        this.dateMaskConstraints = new GridBagConstraints();
        dateMaskConstraints.gridwidth = 2;
        dateMaskConstraints.insets = new Insets(5, 5, 0, 5);
        dateMaskConstraints.fill = GridBagConstraints.HORIZONTAL;
        dateMaskConstraints.weightx = 1.0;
        dateMaskConstraints.gridy = 5;
        dateMaskConstraints.gridx = 1;
        // Editable so a mask that is not in the list can be typed; the typed text reaches the
        // editor's DocumentListener.
        dateMask.setEditable(true);
        // The mask row is added here and removed as the constructor's last step, so a new panel
        // shows no mask row until addDateMask() is called.
        addDateMask();

        defaultField = new JTextField();
        GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
        gridBagConstraints_8.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_8.weightx = 1.0;
        gridBagConstraints_8.gridy = 6;
        gridBagConstraints_8.gridx = 2;
        add(defaultField, gridBagConstraints_8);

        nullCheck = new JCheckBox(Messages.getString("ColumnPropertyPanel.2")); //$NON-NLS-1$
        GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
        gridBagConstraints_9.insets = new Insets(5, 5, 0, 5);
        gridBagConstraints_9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints_9.weightx = 0.0;
        gridBagConstraints_9.gridy = 6;
        gridBagConstraints_9.gridx = 0;
        add(nullCheck, gridBagConstraints_9);

        commentLabel = new JLabel();
        commentLabel.setText(DataImportArb.getString("COLUMN_COMMENT_LABEL"));
        GridBagConstraints comLblConstraints = new GridBagConstraints();
        comLblConstraints.insets = new Insets(0, 5, 0, 5);
        comLblConstraints.gridy = 7;
        comLblConstraints.gridx = 0;
        comLblConstraints.gridwidth = 2;
        comLblConstraints.anchor = GridBagConstraints.WEST;
        add(commentLabel, comLblConstraints);
        
        commentArea = new JTextArea();
        commentArea.setRows(4);
        commentPane = new JScrollPane(commentArea);
        GridBagConstraints textConstraints = new GridBagConstraints();
        textConstraints.insets = new Insets(5, 5, 0, 5);
        textConstraints.fill = GridBagConstraints.BOTH;
        // With 0.2 here and 0.8 for the preview, extra height is split 1:4 between comment area
        // and preview.
        textConstraints.weighty = 0.2;
        textConstraints.gridwidth = 3;
        // Spans rows 8 through 15, which is why the preview starts at row 16.
        textConstraints.gridheight = 8;
        textConstraints.gridy = 8;
        textConstraints.gridx = 0;
        add(commentPane, textConstraints);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.insets = new Insets(16, 5, 0, 5);
        gridBagConstraints11.fill = GridBagConstraints.BOTH;
        gridBagConstraints11.weighty = 0.8;
        gridBagConstraints11.gridwidth = 3;
        gridBagConstraints11.gridy = 16;
        gridBagConstraints11.gridx = 0;
       
        add(m_gizmo.getUIOneCol(0), gridBagConstraints11);
        removeDateMask();
    }
    
    /**
     * Only stores the three flags; nothing in this class reads them back.
     */
    public void setPrecisionProfile( boolean detectedDefault, boolean defaultMax, boolean rounded ) {
        _isDetectedDefault = detectedDefault;
        _isDefaultMax = defaultMax;
        _isRounded = rounded;
    }

    public void setNullVisible(boolean bVis){
        this.nullCheck.setVisible(bVis);
    }
    
    public void setDefaultVisible(boolean bVis) {
        this.defaultLabel.setVisible(bVis);
        this.defaultField.setVisible(bVis);
    }
    
    public void setCommentVisible(boolean bVis) {
        this.commentLabel.setVisible(bVis);
        this.commentArea.setVisible(bVis);
        this.commentPane.setVisible(bVis);
    }
    
    /**
     * Needs nameField set; it throws NullPointerException otherwise.
     */
    public void setNameEnabled(boolean bEnable){
        this.nameField.setEnabled(bEnable);
    }
    
    /**
     * Needs precisionField set; scaleField is always created by the constructor.
     */
    public void setPrecisionScaleEnabled(boolean bEnable){
        precisionField.setEnabled(bEnable);
        this.scaleField.setEnabled(bEnable);
    }
    
    public void setPrecisionScaleVisible(boolean bVis){
        this.precisionLabel.setVisible(bVis);
        this.precisionField.setVisible(bVis);
        this.scaleLabel.setVisible(bVis);
        this.scaleField.setVisible(bVis);
    }

    /**
     * Container.add removes a component already in this panel before adding it again, so calling
     * this twice leaves no duplicates; revalidate and repaint make the grid redraw after the
     * change.
     */
    protected void addPrecisionScale()
    {
        this.add(precisionLabel, precisionLabelConstraints);
        this.add(scaleLabel, scaleLabelConstraints);
        this.add(precisionField, precisionTextfieldConstraints);
        this.add(scaleField, scaleTextfieldConstraints);
        this.revalidate();
        this.repaint();
    }

    protected void removePrecisionScale()
    {
        this.remove(precisionLabel);
        this.remove(scaleLabel);
        this.remove(precisionField);
        this.remove(scaleField);
        this.revalidate();
        this.repaint();
    }
    
    /**
     * Refreshes the text from the column only for a text field; a combo keeps its current entry.
     */
    protected void addPrecision()
    {
        this.add(precisionLabel, precisionLabelConstraints);
        this.add(precisionField, precisionTextfieldConstraints);
        if( column!=null && !(precisionField instanceof JComboBox) ) {
            ((JTextField) precisionField).setText(String.valueOf(this.column.getPrecision()));
        }
        this.revalidate();
        this.repaint();
    }
    
    protected void removePrecision()
    {
        this.remove(precisionLabel);
        this.remove(precisionField);
        this.revalidate();
        this.repaint();
    }
    
    protected void addScale()
    {
        this.add(scaleLabel, scaleLabelConstraints);
        this.add(scaleField, scaleTextfieldConstraints);
        // enableScale runs after the scale text is refreshed below, so it judges the column's
        // scale.
        if( column!=null ) {
            // String.valueOf turns a scale of 0 into "0", which enableScale treats as present
            // text.
            scaleField.setText(String.valueOf(this.column.getScale()));
        }
        // Runs after the text refresh, so enableScale sees the column's scale and can reset 200 to
        // 0.
        this.enableScale();
        this.revalidate();
        this.repaint();
    }
    /**
     * Enable scale if > 0 precision and field type is number. 
     */
    protected void enableScale() {
    	String type=null;
    	if( typeField instanceof JComboBox ) {
    		type=((JComboBox)typeField).getSelectedItem().toString();
    	} else if( typeField instanceof JTextField ) {
    		type=((JTextField)typeField).getText();

    	}
    	String prec=null;
    	if( precisionField instanceof JComboBox ) {
    		prec = ((JTextField)((JComboBox)precisionField).getEditor().getEditorComponent()).getText();
    	} else {
    		prec=((JTextField)precisionField).getText();
    	}

    	// Disabled first, so every path that does not pass both checks below ends with scale
    	// disabled.
    	scaleField.setEnabled(false);
    	if (ModelUtil.hasLength(prec) && DataType.NUMBER.toString().equals(type)){
    		if (parseIntOr(prec, 0)>0){
    			scaleField.setEnabled(true);
    		}
    		// Reset a scale of 200 to 0
    		String s = scaleField.getText();
    		// This reset runs for NUMBER with any non-empty precision, even "0": scale "200"
    		// becomes "0", and the field still stays disabled when precision is not positive.
    		if (ModelUtil.hasLength(s) && parseIntOr(s, 0)==200)
    			scaleField.setText("0");
    		
    	}
    }

    /**
     * Trims before parsing, so " 12 " gives 12 and "1.5" gives def. Callers check hasLength first,
     * because null would throw.
     */
    private static int parseIntOr(String s, int def) {
    	try {
    		return Integer.parseInt(s.trim());
    	} catch (NumberFormatException e) {
    		return def;
    	}
    }
    
    /**
     * Removes the scale row only; precision stays as it is.
     */
    protected void removeScale()
    {
        this.remove(scaleLabel);
        this.remove(scaleField);
        this.revalidate();
        this.repaint();
    }
    /**
     * Puts the mask label and combo back in row 5; removeDateMask takes both out again.
     */
    protected void addDateMask()
    {
        this.add(this.dateMaskLbl, this.dateMaskLblConstraints);
        this.add(this.dateMask, this.dateMaskConstraints);
        this.revalidate();
        this.repaint();
    }

    protected void removeDateMask()
    {
        this.remove(this.dateMaskLbl);
        this.remove(this.dateMask);
        this.revalidate();
        this.repaint();
    }


    /**
     * Subclasses load a column into the fields; the mask listeners write into the `column` field
     * from then on.
     */
    abstract void setColumn(Column column);

    public Column getColumn()
    {
        return column;
    }
    
    protected void setComment(String comment)
    {
        this.commentArea.setText(comment);
    }

    protected String getComment()
    {
        return commentArea.getText();
    }
    
    /**
     * Sets the checkbox; the no-argument method of the same name reads it back.
     */
    protected void setNullable(boolean bEnable){
        this.nullCheck.setSelected(bEnable);
    }
    
   /**
    * Returns the checkbox state despite the name it shares with the setter above.
    */
   protected boolean setNullable(){
        return this.nullCheck.isSelected();
    }
    
    /**
     * Does nothing when scaleField is null.
     */
    protected void setScale(int scale)
    {   if (scaleField != null)
            this.scaleField.setText(String.valueOf(scale));
    }

    /**
     * Returns 0 for a missing field or text that will not parse, such as "" or " 5" (no trim
     * here), so 0 cannot be told apart from bad input.
     */
    protected int getScale()
    {
        try {
	        if (scaleField == null) 
	            return 0;
	        return Integer.parseInt(this.scaleField.getText());
        } catch(Exception e){
        	return 0;
        }
    }
    
    /**
     * Throws ClassCastException when precisionField is a JComboBox; getPrecision works for both
     * kinds.
     */
    protected void setPrecision(int precision)
    {            
        ((JTextField)this.precisionField).setText(String.valueOf(precision));
    }

    /**
     * Reads the combo's editor text rather than its selected item, so typed but uncommitted text
     * counts; any parse failure or null field gives 0.
     */
    protected int getPrecision()
    {  
    	if (this.precisionField != null) {

    		try {
    			if( precisionField instanceof JComboBox ) {
    				return Integer.parseInt(((JTextField)((JComboBox)this.precisionField).getEditor().getEditorComponent()).getText()); 
    			}
    			else {
    				return Integer.parseInt(((JTextField)this.precisionField).getText());                
    			}
    		} catch(Exception e){
    			return 0;
    		}
    	}
        return 0;
    }

    abstract void setDataType(String type);

    abstract void setColumnName(String name);

    abstract void switchColumn(Column newColumn);

    /**
     * Leaves the name, type and mask controls as they are; precisionField must be set.
     */
    public void enabled(boolean enabled)
    {
        precisionField.setEnabled(enabled);
        scaleField.setEnabled(enabled);
        commentArea.setEnabled(enabled);
        nullCheck.setEnabled(enabled);
        defaultField.setEnabled(enabled);
    }

    /**
     * Public entry that delegates to the subclass's setTable.
     */
    public void setDataTable(GenericTable dataTable)
    {
        setTable(dataTable);
    }

    abstract void setTable(GenericTable dataTable);
    
    abstract Column getColumnDetails();
    
    /**
     * No check for duplicates; the same listener can be registered more than once.
     */
    public void addColumnChangeListener( ColumnChangeListener listener ){
        listeners.add(listener);
    }
    public void removeColumnChangeListener( ColumnChangeListener listener ){
        listeners.remove(listener);
    }
    /**
     * Iterates the live list, so a listener that adds or removes listeners during notification
     * causes ConcurrentModificationException.
     */
    public void firelisteners( ColumnChangeEvent e ) {
        for(ColumnChangeListener l: listeners ) {
            l.columnChanged(e);
        }
    }
    
    public JComboBox<String> getDateMask()
    {
        return dateMask;
    }
    
    /**
     * With no format, the blank "" entry of the chosen model is selected.
     */
    public void setDateMaskModel(String dataType)
    {
        setDateMaskModel(dataType, null);
    }
    
    /**
     * dataType must be non-null; it is matched exactly against the four DataType names, and any
     * other type returns with model and selection unchanged.
     */
    public void setDateMaskModel(String dataType, String format)
    {
        if( dataType.equals(DataType.DATE.toString()) ) {
            this.dateMask.setModel(dateMaskModel);
        }
        else if( dataType.equals(DataType.TIMESTAMP.toString()) ) {
            this.dateMask.setModel(timestampMaskModel);
        }
        else if( dataType.equals(DataType.TIMESTAMPTZ.toString()) ) {
            this.dateMask.setModel(timestamptzMaskModel);
        }
        else if( dataType.equals(DataType.TIMESTAMPLTZ.toString()) ) {
            this.dateMask.setModel(timestampltzMaskModel);
        } else {
        	return;
        }
        
        // A null format maps to "", which matches the blank first entry of each model.
        this.setDateMask(format != null ? format : "");
    }
    
    /**
     * A case-insensitive match selects the existing entry, so "yyyy" selects a stored "YYYY";
     * otherwise the mask is appended to the current model and stays there. A selection change
     * fires the ItemListener, which sets the column format.
     */
    public void setDateMask(String mask)
    {
        if( dateMask!=null && mask!=null ) {
            for( int idx=0; idx < dateMask.getItemCount(); idx++ ) {
                if( dateMask.getItemAt(idx).equalsIgnoreCase(mask) ) {
                    dateMask.setSelectedIndex(idx);
                    return;
                }
            }
            dateMask.addItem(mask);
            dateMask.setSelectedItem(mask);
        }        
    }
    
    /**
     * Adds to the model the combo currently holds, skipping a case-insensitive duplicate; unlike
     * setDateMask it does not change the selection.
     */
    public void addDateMask( String mask )
    {
        if( dateMask!=null ) {
            for( int idx=0; idx < dateMask.getItemCount(); idx++ ) {
                if( dateMask.getItemAt(idx).equalsIgnoreCase(mask) ) {
                    return;
                }
            }
            dateMask.addItem(mask);
        }        
    }
}
