/*
 * Shows the properties of a column that already exists in a table, chosen from a combo box built
 * from that table's columns. setTable with doItemCombo true creates that combo, so it must run
 * before the selection methods; until then the panel is disabled. Changing the selection saves the
 * date mask of the column being left and reshapes the precision, scale and date-mask controls for
 * the new column's type. It then reloads the fields from the table's own column and notifies
 * listeners with a ColumnChangeEvent.
 */
package oracle.dbtools.raptor.data.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import oracle.dbtools.data.model.Column;
import oracle.dbtools.data.model.GenericTable;
import oracle.dbtools.raptor.data.core.DataType;
import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.core.ColumnChangeEvent;

public class KnownColumnPropertiesPanel extends ColumnPropertyPanel {
    private static final long serialVersionUID = -5738627397607366539L;
    /**
     * Holds the combo currently on the panel, so a later setTable can remove it before adding its
     * replacement.
     */
    private JComboBox columnCombo;

    /**
     * Reads box, so setTable with doItemCombo true must have run first.
     */
    public Column getCurrentSelection(){
        return (Column)box.getSelectedItem(); 
    }
    
    private ColumnListRenderer renderer = new ColumnListRenderer();

    /**
     * Places the combo in row 0, spanning columns 1 and 2, and stretches it horizontally with
     * weight 1.0.
     */
    private GridBagConstraints nameFieldConstraints =
        new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
                               new Insets(0, 5, 0, 5), 0, 0);
    private ItemListener columnListener =  new ItemListener() {

        public void itemStateChanged(ItemEvent arg0) {
            // Swing sends DESELECTED for the old item before SELECTED for the new one. That order
            // lets the mask typed for the column being left be stored before the mask model is
            // switched.
            if (arg0.getStateChange() == ItemEvent.DESELECTED) {
                Column value = (Column) arg0.getItem();
                 if (value.getType().equals(DataType.DATE.toString())||
                     value.getType().equals(DataType.TIMESTAMP.toString()) ||
                     value.getType().equals(DataType.TIMESTAMPTZ.toString()) ||
                     value.getType().equals(DataType.TIMESTAMPLTZ.toString()) ) {
                    // make sure the format is saved.
                    setDateMask((String) dateMask.getEditor().getItem() );
                }
                             
                }
                if (arg0.getStateChange() == ItemEvent.SELECTED) {
                    Column value = (Column) ((JComboBox)arg0.getSource()).getSelectedItem();
                    String columnType = value.getType();
                    // Each type string maps to one branch: for example, "NUMBER" becomes 2, while
                    // an unlisted type such as "VARCHAR2" falls to 5. Every branch first calls
                    // removePrecisionScale, so the previous type's controls are cleared before the
                    // new set is added.
                    int type = 0;
                    if ("DATE".equals(columnType)) {
                        type = 0;
                    } else if ("INTEGER".equals(columnType)) {
                        type = 1;
                    }else if("NUMBER".equals(columnType)) {
                        type =2;
                    }else if("CLOB".equals(columnType)) {
                        type =3;
                    }else if("TIMESTAMP".equals(columnType) ||
                            "TIMESTAMP WITH TIME ZONE".equals(columnType) || 
                            "TIMESTAMP WITH LOCAL TIME ZONE".equals(columnType)) {
                        type = 4;
                    } else {
                        type=5;
                    }
                    switch(type) {
                    case 0:
                        removePrecisionScale();
                        addDateMask();
                        setDateMaskModel(columnType.toString());
                        break;
                        
                    case 1:   
                        removePrecisionScale();
                        removeDateMask();
                        break;
                    case 2:
                        
                        removePrecisionScale();
                        addPrecisionScale();
                        enableScale();
                        removeDateMask();
                        break;
                    case 3: // CLOB
                        removePrecisionScale();
                        removeDateMask();
                        break;
                    // Timestamp types show both a precision field and a date mask; the default
                    // branch shows precision only.
                    case 4:
                        removePrecisionScale();
                        addPrecision();
                        addDateMask();
                        setDateMaskModel(columnType);
                        break;
                    default:
                        removePrecisionScale();
                        addPrecision();
                        removeDateMask();
                    }
                    
                // Order matters: the fields are refreshed from the table first, then the shared
                // column state is updated, and listeners are notified last.
                refreshColumn( value );
                column.refreshData( value ); 
                firelisteners( new ColumnChangeEvent( value ) );
            }            
        }
        
    };
    private JComboBox<Column> box;

    public KnownColumnPropertiesPanel(ImportProperties prop) {
        super(prop);
        
        // Type and precision are shown in disabled text fields rather than editable controls.
        typeField = new JTextField();
        add( typeField, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 0, 5), 0, 0) );
        ((JTextField)typeField).setEnabled( false );

        precisionField = new JTextField();
        add( precisionField,  precisionTextfieldConstraints );
        ((JTextField)precisionField).setEnabled( false );
        
        enabled( false );       // disable by default until table is set.
        
    }
    
    /**
     * Values come from m_table's column with the same name, not from the argument, so that name
     * must exist in m_table. A null type shows as empty, and the column's format is passed on to
     * setDateMaskModel.
     */
    protected void refreshColumn( Column column ) {
        Column col = m_table.getColumnByName( column.getName() ); 
        String type =  col.getType() == null ? "" : col.getType();
        ((JTextField)typeField).setText( type );
        scaleField.setText( String.valueOf( col.getScale() ) );
        setPrecision( col.getPrecision() );
        nullCheck.setSelected( col.isNullable() );
        defaultField.setText( col.getDefault() != null ? col.getDefault() : "" );
        commentArea.setText( col.getComment() != null ? col.getComment() : "" );
        setDateMaskModel(type,col.getFormat());         
    }        

    /**
     * Replaces only the table; the combo and the displayed values keep the previous table's
     * columns.
     */
    void setTable( GenericTable t) {
        m_table  = t.getTable();
    }
    public void setTable( GenericTable t, boolean doItemCombo ) {
        m_table  = t.getTable();
        if (doItemCombo) {
            // A JComboBox built from an array selects its first element, so the table needs at
            // least one column for the type check and refresh below.
            box = new JComboBox( m_table.getColumns().toArray(new Column[m_table.getColumns().size()]));
            box.setRenderer( renderer );
            if (columnCombo!= null) {
                remove( columnCombo );
            }
        
            box.addItemListener( columnListener );
            add( box, nameFieldConstraints );
            columnCombo = box;
        
            Column col = (Column) box.getSelectedItem();
            
            if (col.getType().equals(DataType.DATE.toString()) ||
                col.getType().equals(DataType.TIMESTAMP.toString())||
                    col.getType().equals(DataType.TIMESTAMPTZ.toString())||
                    col.getType().equals(DataType.TIMESTAMPLTZ.toString())) {
                addDateMask();
            }
            
            refreshColumn( col );
            // validate lays out the panel again after the combo swap and any date mask added.
            validate();
        }
    }


    
    @Override
    void switchColumn(Column column) {
        String name = column.getName();
        
    }

    @Override
    void setColumnName(String columnName) {
        // Selecting by name goes through the combo, so a change of selection fires the item
        // listener and reloads the panel.
        setSelectedName( columnName );
    }

    @Override
    void setDataType(String type) {
        ((JTextField)typeField).setText( type );
    }

    @Override
    public Column getColumnDetails() {
        // Returns the selected Column object itself, after copying the mask editor text into its
        // format for date and timestamp types.
        Column col = (Column)box.getSelectedItem();
        if(DataType.DATE.toString().equalsIgnoreCase(col.getType()) ||
            DataType.TIMESTAMP.toString().equalsIgnoreCase(col.getType())||
            DataType.TIMESTAMPTZ.toString().equalsIgnoreCase(col.getType())||
            DataType.TIMESTAMPLTZ.toString().equalsIgnoreCase(col.getType())) {
            col.setFormat(  (String)dateMask.getEditor().getItem() );
        }
       return col;
    }

    @Override
    void setColumn(Column col) {
        // setColumnName may fire the combo listener, which reloads the fields from the table. The
        // values set afterwards from col then overwrite those, with the type field set last.
        this.column = col;
        String format = col.getFormat();
        setColumnName( col.getName() );
        setPrecision( col.getPrecision() );
        setScale( col.getScale() );
        setNullable( col.isNullable() );
        defaultField.setText( col.getDefault() );
        setComment( col.getComment() );
        if (DataType.DATE.toString().equalsIgnoreCase(column.getType())||
            DataType.TIMESTAMP.toString().equalsIgnoreCase(column.getType()) ||
                    DataType.TIMESTAMPTZ.toString().equalsIgnoreCase(column.getType()) ||
                    DataType.TIMESTAMPLTZ.toString().equalsIgnoreCase(column.getType()) ) {
            setDateMaskModel(col.getType(),format);
        }
        
        setDataType( col.getType() );
    }

    
    private void setSelectedName(String column) {
        ComboBoxModel model = (ComboBoxModel) box.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            Column col = (Column)model.getElementAt( i );
            // There is no break, so with duplicate names the last match wins; if nothing matches,
            // the selection stays as it was.
            if (col.getName().equals( column )) {
                box.setSelectedIndex( i );
            }
        }
    }


}
