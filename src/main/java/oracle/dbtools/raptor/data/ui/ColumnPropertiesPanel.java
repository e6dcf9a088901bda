/*
 * Edits one target column of a data import. The name, type, precision, scale, nullability,
 * default, comment and date-mask widgets each write back into the shared `column` field and raise
 * a ColumnChangeEvent through firelisteners. setColumn loads a column into the widgets, detaching
 * the precision and scale listeners while it fills them so the fill is not echoed back as edits.
 * Choosing a type shows or hides the precision, scale and date-mask widgets and then rebuilds
 * `column` through getColumnDetails, which replaces the object the listeners later write into. The
 * precision choices come from the load file's detected field precision, a rounded size and a
 * maximum.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.data.model.LoadField;
import oracle.dbtools.data.model.LoadFile;
import oracle.dbtools.raptor.data.core.DataType;
import oracle.dbtools.raptor.data.core.ImportKeys;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.core.ColumnChangeEvent;
import oracle.dbtools.raptor.data.core.ColumnDefinitionDetective;
import oracle.javatools.util.ModelUtil;

/**
 * Uses the layout constraints, widgets and column state held by ColumnPropertyPanel, but creates
 * the type, precision and name widgets itself in the constructor.
 */
public class ColumnPropertiesPanel extends ColumnPropertyPanel {

    private static final long serialVersionUID = -320015483611378667L;
    /**
     * Taken from the import properties in the constructor. getColumnDetails and setColumn
     * dereference it without a check, so the properties must hold a LoadFile.
     */
    private LoadFile _loadFile;

    // Keeps the entered date mask when a date/timestamp type gets deselected
    private ItemListener columnListener = new ItemListener() {
        @Override
        public void itemStateChanged(ItemEvent e) {
            // Only DESELECTED events act, and e.getItem() is then the type being left, so the mask
            // typed for a date or timestamp type is handed to addDateMask while the old type is
            // still known.
            if (e.getStateChange() == ItemEvent.DESELECTED) {
                JComboBox<DataType> selectedDataType = (JComboBox<DataType>)e.getSource();
                switch ((DataType) e.getItem()) {
                case TIMESTAMP:
                case TIMESTAMPTZ:
                case TIMESTAMPLTZ:
                case DATE:
                    addDateMask((String)dateMask.getEditor().getItem());
                    break;
                default:
                    break;
                }
            }
        }
    };
    private ItemListener _precisionItemListener = new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
             // Acts only on SELECTED, so picking a list entry sets the precision once. Text that
             // does not parse, such as an empty editor, leaves mode at 0, which getColumnDetails
             // later treats as no precision entered.
             if (e.getStateChange() == ItemEvent.SELECTED) {
            String smode = "";
            int mode = 0;
            try {
                smode = ((JTextField)((JComboBox<String>)precisionField).getEditor().getEditorComponent()).getText();
                mode =  Integer.parseInt(smode);
            } catch (Exception er) {
            }
            column.setPrecision(mode);
            firelisteners(new ColumnChangeEvent(column, ColumnChangeEvent.Type.PRECISION));
             }
        }
    };
    /**
     * Not attached in the constructor. setColumn and setPrecision attach it through
     * addPrecisionDocumentListener after filling the combo box, so typing in the editor then
     * updates the column on each keystroke.
     */
    private DocumentListener _precisionDocumentListener = new DocumentListener() {

        // Reads the whole document on every change. For example, typing 1 then 2 sets precision 1
        // and then 12, and clearing the text sets it to 0.
        void valueChanged(DocumentEvent e) {
            String smode = "";
            int mode = 0;
            try {
                smode = e.getDocument().getText(0, e.getDocument().getLength());
                mode = Integer.parseInt(smode);
            } catch (Exception er) {
            }
            column.setPrecision(mode);
            firelisteners(new ColumnChangeEvent(column, ColumnChangeEvent.Type.PRECISION));
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            valueChanged(e);

        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            valueChanged(e);

        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            valueChanged(e);

        }

    };

    /**
     * setColumn detaches this around setScale, so loading a column's scale raises no SCALE event.
     */
    private DocumentListener _scaleDocumentListener = new DocumentListener() {

        // Empty or non-numeric text sets the scale to 0.
        void valueChanged(DocumentEvent e) {
            String smode = "";
            int mode = 0;
            try {
                smode = e.getDocument().getText(0, e.getDocument().getLength());
                mode =  Integer.parseInt(smode);
            } catch (Exception er) {
            }
            column.setScale(mode);
            firelisteners(new ColumnChangeEvent(column, ColumnChangeEvent.Type.SCALE));
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            valueChanged(e);

        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            valueChanged(e);

        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            valueChanged(e);

        }

    };

    public ColumnPropertiesPanel(ImportProperties iProps) {
    	this(iProps, null);
    }
    
    public ColumnPropertiesPanel(ImportProperties iProps, DataType[] supported) {
        super(iProps);    
        _loadFile = ((LoadFile)_iProps.get(ImportKeys.LOAD_FILE));
         
        // A null supported array offers every DataType. With a narrower list, setDataType leaves
        // the selection unchanged for a type name that is not in it.
        typeField = new JComboBox<DataType>(supported == null ? DataType.values() : supported);
        add(typeField, typeFieldConstraints);
        ((JComboBox<DataType>)typeField).addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                DataType selectedType = (DataType)((JComboBox<DataType>)e.getSource()).getSelectedItem();
                // Each case first removes precision and scale, so the add calls do not stack.
                // NUMBER shows precision and scale, DATE only a date mask, each TIMESTAMP type
                // precision plus a date mask, INTEGER none of them, and any other type precision
                // alone.
                switch (selectedType) {
                case NUMBER:
                    removePrecisionScale();                
                    addPrecisionScale();
                    enableScale();
                    removeDateMask();
                    break;
                case DATE:
                    removePrecisionScale();
                    addDateMask();
                    setDateMaskModel(selectedType.toString());
                    break;
                case TIMESTAMP:
                case TIMESTAMPTZ:
                case TIMESTAMPLTZ:
                    removePrecisionScale();
                    addPrecision();
                    addDateMask();
                    setDateMaskModel(selectedType.toString());
                    break;
                case INTEGER:
                    removePrecisionScale();
                    removeDateMask();
                    break;
                default:
                    removePrecisionScale();
                    addPrecision();
                    removeDateMask();
                }
                // Rebuilds `column` from the widgets after the layout change. The DATATYPE event
                // then carries the new type and a default precision when none is entered.
                getColumnDetails();
                firelisteners(new ColumnChangeEvent(column, ColumnChangeEvent.Type.DATATYPE));
            }
        });
        ((JComboBox<DataType>)typeField).addItemListener(columnListener);

        // Editable so a precision outside the offered items can be typed. Only the item listener
        // is attached here; the document listener arrives with setColumn.
        precisionField = new JComboBox<String>();
        ((JComboBox<String>)precisionField).setEditable(true);
        ((JComboBox<String>)precisionField).addFocusListener(new FocusListener() {
            
            @Override
            public void focusLost(FocusEvent e) {
                
                String s = "";
                String type = "";
                if (typeField instanceof JComboBox) {
                    s = ((JComboBox<String>) e.getSource()).getSelectedItem().toString();
                    type = ((JComboBox<DataType>)typeField).getSelectedItem().toString();
                } else if (typeField instanceof JTextField) {
                    s = ((JTextField) e.getSource()).getText();
                    type = ((JTextField)typeField).getText();
                }
                // Scale is disabled first and enabled only for NUMBER with a positive precision.
                // For example, precision 10 on NUMBER enables it, while 0, or any precision on
                // VARCHAR2, leaves it disabled.
                scaleField.setEnabled(false);
                if (ModelUtil.hasLength(s) && DataType.NUMBER.toString().equals(type)
                        && Integer.parseInt(s.trim()) > 0) {
                    scaleField.setEnabled(true);
                }
            }
            
            @Override
            public void focusGained(FocusEvent e) {
            }
        });
        addPrecisionItemListener();
        add(precisionField, precisionTextfieldConstraints);

        nameField = new JTextField();
        nameField.getDocument().addDocumentListener(new DocumentListener() {

            // Every edit renames `column` and fires NAME, including the remove and insert steps
            // that setText performs in setColumnName.
            void valueChanged(DocumentEvent e) {
                String name = "";
                try {
                    name = e.getDocument().getText(0, e.getDocument().getLength());
                } catch (Exception er) {
                }
                column.setName(name);
                firelisteners(new ColumnChangeEvent(column, ColumnChangeEvent.Type.NAME));
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                valueChanged(e);

            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                valueChanged(e);

            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                valueChanged(e);

            }

        });
        // Places the name field at row 0 from column 1, spanning two cells and taking all extra
        // width, with 5 pixel gaps on the left and right.
        GridBagConstraints gbconstraints = new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0);
        add(nameField, gbconstraints);
   
    }

    /**
     * Does nothing unless precisionField is a combo box. Swing keeps duplicate registrations, so
     * each add must be paired with removePrecisionDocumentListener.
     */
    public void addPrecisionDocumentListener() {
        if (precisionField instanceof JComboBox) {
            ((JTextField)((JComboBox<String>)precisionField).getEditor().getEditorComponent()).getDocument().addDocumentListener(_precisionDocumentListener);
        }
    }

    public void removePrecisionDocumentListener() {
        if (precisionField instanceof JComboBox) {
            ((JTextField) ((JComboBox<String>)precisionField).getEditor().getEditorComponent()).getDocument().removeDocumentListener(_precisionDocumentListener);
                    }
    }

    public void addPrecisionItemListener() {
        if (precisionField instanceof JComboBox) {
            ((JComboBox<String>)precisionField).addItemListener(_precisionItemListener);
        }
    }

    public void removePrecisionItemListener() {
        if (precisionField instanceof JComboBox) {
            ((JComboBox<String>)precisionField).removeItemListener(_precisionItemListener);
        }
    }

    public void addScaleDocumentListener() {
        scaleField.getDocument().addDocumentListener(_scaleDocumentListener);
    }

    public void removeScaleDocumentListener() {
        scaleField.getDocument().removeDocumentListener(_scaleDocumentListener);
    }

    @Override
    void switchColumn(Column newCol) {
        // Looks the column up by source name, then by name, and adds newCol to the table only when
        // both lookups fail, so an existing column is not added twice. The panel then shows newCol
        // itself, not the column found.
        Column col = null;
        if (newCol != null) {
            col = m_table.getSrcColName(newCol.getName());
        }
        if (col == null && newCol != null) {
            col = m_table.getColumnByName(newCol.getName());
        }
        if (col == null && newCol != null) {
            m_table.addColumn(newCol);
        }
         if(newCol!=null) {
             setColumn(newCol);
         }
    }

    @Override
    void setTable(GenericTable table) {
        // Keeps the table behind the wrapper; switchColumn searches and extends it.
        this.m_table = table.getTable();
        List<Column> columns = m_table.getColumns();
        for (Column column : columns) {
        }
    }

    @Override
    void setColumnName(String cName) {
        nameField.setText(cName);
    }

    @Override
    void setDataType(String cType) {
        // cType is upper-cased and compared with each type's toString, so "date" selects DATE. A
        // name with no match leaves the selection as it was, and null selects the first item.
        if (cType != null) {
            ComboBoxModel<DataType> model = ((JComboBox<DataType>)typeField).getModel();
            DataType type = null;
            for (int i = 0; i < model.getSize(); i++) {
                type = model.getElementAt(i);
                if (cType.toUpperCase().equals(type.toString())) {
                    ((JComboBox<DataType>)typeField).setSelectedIndex(i);
                    break;
                }
            }
        } else {
            ((JComboBox<DataType>)typeField).setSelectedIndex(0);
        }
    }

    @Override
    public Column getColumnDetails() {
        // Builds a fresh Column from the widgets instead of editing the current one.
        Column getCol = new Column();
        getCol.setName(nameField.getText());
        getCol.setType(((DataType)((JComboBox<DataType>)typeField).getSelectedItem()).toString());
        // An empty or non-numeric scale leaves the new Column's own initial scale.
        if (scaleField.getText() != null && !scaleField.getText().equals("")) {
            try {
                getCol.setScale(Integer.parseInt(scaleField.getText()));
            } catch (NumberFormatException er) {
            }
        }
        int precision = getPrecision();
        // A precision of 0 means none was entered or the text did not parse. The default is then
        // derived from the detected precision of the load-file field with the same name (0 when
        // the column was renamed and none has it) and the chosen type.
        if (precision == 0) {
            LoadField field = _loadFile.getFieldByName(getCol.getName());
            getCol.setPrecision(ColumnDefinitionDetective.getDefaultPrecision(field != null ? field.getDetectedPrecision() : 0, getCol.getType()));
        } else {
            getCol.setPrecision(precision);
        }

        getCol.setNullable(nullCheck.isSelected());
        getCol.setComment(commentArea.getText());
        getCol.setDefault(defaultField.getText());
        // Date and timestamp types copy the typed mask into the format and pass it to addDateMask.
        if (DataType.DATE.toString().equalsIgnoreCase(getCol.getType()) || DataType.TIMESTAMP.toString().equalsIgnoreCase(getCol.getType())
                || DataType.TIMESTAMPTZ.toString().equalsIgnoreCase(getCol.getType())
                || DataType.TIMESTAMPLTZ.toString().equalsIgnoreCase(getCol.getType())) {
            getCol.setFormat((String)dateMask.getEditor().getItem());
            this.addDateMask(getCol.getFormat());
        }
        // Any VARCHAR2 scale below 1 becomes 0; for example, -1 becomes 0.
        if (getCol.getType().equals(DataType.VARCHAR2.toString()) && getCol.getScale() < 1) {
            getCol.setScale(0);
        }

        // Replaces `column`, so the listeners write into this new object from now on, and a Column
        // passed earlier to setColumn no longer receives edits.
        column = getCol;
        return getCol;
    }

    public void enableComment(boolean enabled) {
        commentArea.setEnabled(enabled);
        commentLabel.setEnabled(enabled);
    }

    @Override
    void setColumn(Column column) {
        this.column = column;
        setColumnName(column.getName());

        // Clears the previous column's precision items with the document listener detached, so
        // emptying the editor does not set the new column's precision to 0.
        if (precisionField instanceof JComboBox) {
            this.removePrecisionDocumentListener();
            ((JComboBox<String>)precisionField).removeAllItems();
            this.addPrecisionDocumentListener();
        }
        int detectedPrecision = column.getPrecision();
        // A column tied to a load-file field (source id other than -1) takes its offered
        // precisions from that field's detected precision; otherwise they come from its own
        // precision.
        if (column.getSourceColID() != -1) {
              detectedPrecision = _loadFile.getField(column.getSourceColID()).getDetectedPrecision();
        }
        // setPrecision detaches and reattaches both precision listeners itself.
        setPrecision(column.getPrecision(), detectedPrecision, column.getType());
        this.removeScaleDocumentListener();
        setScale(column.getScale());
        this.addScaleDocumentListener();
        setNullable(column.isNullable());
        defaultField.setText(column.getDefault());
        setComment(column.getComment());
        String fmt = column.getFormat();
        if (DataType.DATE.toString().equalsIgnoreCase(column.getType()) || DataType.TIMESTAMP.toString().equalsIgnoreCase(column.getType())
                || DataType.TIMESTAMPTZ.toString().equalsIgnoreCase(column.getType())
                || DataType.TIMESTAMPLTZ.toString().equalsIgnoreCase(column.getType())) {

            setDateMaskModel(column.getType(), column.getFormat());

        }
        // The type is selected only after the other widgets are filled. When the selection
        // changes, the type's action listener rebuilds `column` from those widgets through
        // getColumnDetails.
        setDataType(column.getType());

        // A null format is shown as an empty mask.
        setDateMask(fmt != null ? fmt : "");

    }

    protected void setPrecision(int precision, int detectedPrecision, String type) {
        // With no precision widget there is nothing to fill.
        if (this.precisionField == null) {
            
        } else {
         String sprecision = "" + precision; 
  
            if (this.precisionField instanceof JComboBox) {
                this.removePrecisionItemListener();
                this.removePrecisionDocumentListener();
                // fill the box
                JComboBox<String> precisionBox = (JComboBox<String>)this.precisionField;
                // Both sizes come from ColumnDefinitionDetective for the given type. Only the
                // rounded size depends on _isRounded; when it is off, the detected precision is
                // passed twice and added once.
                int roundedSize = ColumnDefinitionDetective.getRoundedPrecision(detectedPrecision, type);
                int actualSize = ColumnDefinitionDetective.getMaxPrecision(detectedPrecision, type);
                this.addPrecisionItems(detectedPrecision, this._isRounded ? roundedSize : detectedPrecision, actualSize);
                // The column's own precision is listed too, after the detected, rounded and
                // maximum sizes, unless one of them already matches it.
                addComboNum(precisionBox, precision);
                precisionBox.setSelectedItem(precision);
                this.addPrecisionItemListener();
                this.addPrecisionDocumentListener();
            } else {
                ((JTextField)this.precisionField).setText(sprecision);
            }
        }
    }

    private void addPrecisionItems(int actualSize, int roundedSize, int maxSize) {
        // Orders the first two so the smaller comes first; for example, actual 50 and rounded 40
        // give 40, 50, then maxSize. Items are appended after whatever the box already holds,
        // without sorting.
        if (actualSize > roundedSize) {
            int t = roundedSize;
            roundedSize = actualSize;
            actualSize = t;
        }
        JComboBox<String> precisionBox = (JComboBox<String>)precisionField;
        addComboNum(precisionBox, actualSize);
        addComboNum(precisionBox, roundedSize);
        addComboNum(precisionBox, maxSize);
    }

    private void swap(int actualSize, int roundedSize) {
        int t = roundedSize;
        roundedSize = actualSize;
        actualSize = t;

    }

    /**
     * Compares by decimal text, so adding 10 to a box that holds "10" does nothing. The scan
     * checks every item even after a match.
     */
    private void addComboNum(JComboBox<String> box, int num) {
        boolean contains = false;
        for (int i = 0; i < box.getItemCount(); ++i) {
            if (box.getItemAt(i).equals("" + num)) {
                contains = true;
            }
        }
        if (!contains) {
            box.addItem("" + num);
        }
    }
}
