/*
 * Builds a JTable whose cell renderers and editors are picked by each column's value class. The
 * constructor asks the model's ChartPropertyManager for the primitive class of every column
 * property type. It then looks up a factory in the plain map, or in the domain map when the model
 * gives a domain type for that column, and installs that factory's renderer and editor as the
 * table defaults for that class. Editors hand their value back to the table, which stores it
 * through the model. The enum and domain-string editors also read the shared manager directly, and
 * the domain-string editor reloads its choices when manager properties change.
 */
package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

class PropertyTable extends JTable {
    /**
     * Factories keyed by the primitive class of a column property, used for columns that have no
     * domain property type.
     */
    private static Map<Class, CellObjectFactory> cellObjectMap = new HashMap<Class, CellObjectFactory>();
    /**
     * Used instead of the plain map when the model gives a domain type for the column. Only String
     * is registered here, so a domain column of any other class finds no factory and is logged as
     * missing.
     */
    private static Map<Class, CellObjectFactory> cellWithDomainObjectMap = new HashMap<Class, CellObjectFactory>();

    static {
        cellObjectMap.put(Boolean.class, new BooleanCellObjectFactory());
        cellObjectMap.put(String.class, new StringCellObjectFactory());
        cellObjectMap.put(Double.class, new DoubleCellObjectFactory());
        cellObjectMap.put(Color.class, new ColorCellObjectFactory());
        cellObjectMap.put(FitlineType.class, new FitlineTypeCellObjectFactory());
        cellObjectMap.put(LineType.class, new LineTypeCellObjectFactory());
        cellObjectMap.put(LineWidth.class, new LineWidthCellObjectFactory());
        cellObjectMap.put(MarkerShape.class, new MarkerShapeCellObjectFactory());
        cellObjectMap.put(GraphType.class, new GraphTypeCellObjectFactory());

        cellWithDomainObjectMap.put(String.class, new StringWithDomainCellObjectFactory());
    }

    /**
     * Renderers and editors are registered per value class, not per column. When two columns share
     * a class, the factory call for the later column replaces the defaults set for the earlier
     * one.
     */
    PropertyTable(PropertyTableModel model) {
        super(model);

        ChartPropertyManager manager = model.propertyManager();
        // These arrays cover every column, applicable or not. When domainTypes is non-null it must
        // be index-parallel to columnTypes.
        PropertyType[] columnTypes = model.columnPropertyTypes();
        PropertyType[] domainTypes = model.domainPropertyTypes();
        for(int i = 0; i < columnTypes.length; ++ i) {
            PropertyType columnType = columnTypes[i];
            Class valueClass = manager.primitiveClassOf(columnType);

            // A null domain array, as left by the model's four-argument constructor, sends every
            // column to the plain map.
            PropertyType domainType = (domainTypes != null) ? domainTypes[i] : null;

            CellObjectFactory factory = (domainType == null) ? cellObjectMap.get(valueClass) : cellWithDomainObjectMap.get(valueClass);
            if (factory != null) {
                setDefaultRenderer(valueClass, factory.renderer(this, manager, columnType));
                setDefaultEditor(valueClass, factory.editor(this, manager, columnType, domainType));
            } else {
                // With no factory the column keeps JTable's built-in renderer and editor for that
                // class.
                Logger.getLogger(getClass().getName()).log(Level.WARNING, "missing cell factory for class " + valueClass);
            }
        }
    }

    /**
     * Couples a renderer and an editor for one value class. The table, manager and property types
     * are passed so that an editor can bind to the property data, though most factories ignore
     * them.
     */
    abstract static class CellObjectFactory {
        abstract TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type);
        abstract TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType);
    }

    static class BooleanCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new BooleanPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new BooleanPropertyEditor();
        }
    }

    static class BooleanPropertyRenderer extends JCheckBox implements TableCellRenderer, UIResource {
        private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        BooleanPropertyRenderer() {
            super();
            setHorizontalAlignment(JLabel.CENTER);
            setBorderPainted(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {
            // A null cell shows unchecked instead of failing on the unboxing cast.
            setSelected(value != null && (Boolean)value);

            // Focused cells get the look-and-feel focus border; other cells keep a one-pixel empty
            // border so the check box does not shift when focus moves.
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }

            return this;
        }
    }

    /**
     * DefaultCellEditor built on a JCheckBox reports the box's selected state as a Boolean, which
     * matches the column class.
     */
    static class BooleanPropertyEditor extends DefaultCellEditor {
        public BooleanPropertyEditor() {
            super(new JCheckBox());
            ((JCheckBox)getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
        }
    }

    static class StringCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new StringPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new StringPropertyEditor();
        }
    }

    static class StringPropertyRenderer extends DefaultTableCellRenderer {
    }

    /**
     * DefaultCellEditor built on a JTextField reports the field text as a String.
     */
    static class StringPropertyEditor extends DefaultCellEditor {
        public StringPropertyEditor() {
            super(new JTextField());
            ((JTextField)getComponent()).setHorizontalAlignment(SwingConstants.LEFT);
        }
    }

    static class StringWithDomainCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new StringWithDomainPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new StringWithDomainPropertyEditor(manager, type, domainType);
        }
    }

    static class StringWithDomainPropertyRenderer extends DefaultTableCellRenderer {
    }

    /**
     * Edits a string column through an editable combo box filled from the List stored under the
     * domain property type. The user may pick one of those entries or type a different value.
     */
    static class StringWithDomainPropertyEditor extends DefaultCellEditor {
        private ChartPropertyManager propertyManager;
        private PropertyType propertyType;
        private PropertyType domainType;

        public StringWithDomainPropertyEditor(ChartPropertyManager propertyManager, PropertyType propertyType, PropertyType domainType) {
            super(new JComboBox());

            this.propertyManager = propertyManager;
            this.propertyType = propertyType;
            this.domainType = domainType;

            JComboBox box = comboBox();
            box.setEditable(true);
            // Choices are loaded once here; after that, only the property listener below refreshes
            // them.
            for(Object item : propertyManager.get(domainType, List.class)) {
                box.addItem(item);
            }

            // Every property change first ends any edit in progress, committing the current combo
            // value before the items can change. The items are rebuilt only when the change
            // concerns the domain type.
            propertyManager.addPropertyListener(new PropertyListener() {
                public void onChange(PropertyEvent event) {
                    stopCellEditing();

                    PropertyType domainType = StringWithDomainPropertyEditor.this.domainType;
                    ChartPropertyManager propertyManager = StringWithDomainPropertyEditor.this.propertyManager;
                    if (event.changed(domainType)) {
                        JComboBox box = comboBox();
                        box.removeAllItems();
                        for(Object item : propertyManager.get(domainType, List.class)) {
                            box.addItem(item);
                        }
                    }
                }
            });
        }

        public Component getTableCellEditorComponent
                (JTable table, Object value, boolean isSelected, int row, int column) {
            // The cell's current value is selected even when it is absent from the list, which the
            // editable box allows.
            comboBox().setSelectedItem(value);
            return super.getTableCellEditorComponent(table, value, isSelected, row, column);
        }

        /**
         * The result is whatever the box holds as selected, whether it is a listed entry or typed
         * text.
         */
        public Object getCellEditorValue() {
            return comboBox().getSelectedItem();
        }

        private JComboBox comboBox() {
            return (JComboBox)getComponent();
        }
    }

    static class DoubleCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new DoublePropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new DoublePropertyEditor();
        }
    }

    /**
     * Right-aligns numbers. setValue shows a null cell as "0.0" and otherwise uses
     * Double.toString, so 2.5 shows as "2.5" and 10000000.0 as "1.0E7".
     */
    static class DoublePropertyRenderer extends DefaultTableCellRenderer {
        public DoublePropertyRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        public void setValue(Object value) {
            setText((value == null) ? "0.0" : Double.toString((Double)value));
        }
    }

    static class DoublePropertyEditor extends DefaultCellEditor {
        public DoublePropertyEditor() {
            // The formatted field uses the default-locale number format without grouping, so
            // 1234.5 appears as "1234.5" rather than "1,234.5".
            super(new JFormattedTextField(getFormat()));
            ((JTextField)getComponent()).setHorizontalAlignment(SwingConstants.RIGHT);
        }

        public Object getCellEditorValue() {
            // The superclass returns the raw field text. Double.parseDouble turns "3.25" into 3.25
            // and throws NumberFormatException for "abc".
            return Double.parseDouble((String)super.getCellEditorValue());
        }

        /**
         * Text that getCellEditorValue cannot parse is refused, and the editing goes on.
         */
        public boolean stopCellEditing() {
            try {
                // The text is parsed here only as a check; the table parses it again when it reads
                // the editor value.
                getCellEditorValue();
            } catch (NumberFormatException e) {
                return false;
            }
            return super.stopCellEditing();
        }

        private static Format getFormat() {
            NumberFormat format = NumberFormat.getNumberInstance();
            format.setGroupingUsed(false);
            return format;
        }
    }

    /**
     * The five enum factories share EnumPropertyRenderer and differ only in the constant array
     * they pass to EnumPropertyEditor. The order of that array fixes which combo index maps to
     * which constant.
     */
    static class FitlineTypeCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new EnumPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new EnumPropertyEditor(manager, type, FitlineType.values());
        }
    }

    static class LineTypeCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new EnumPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new EnumPropertyEditor(manager, type, LineType.values());
        }
    }

    static class LineWidthCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new EnumPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new EnumPropertyEditor(manager, type, LineWidth.values());
        }
    }

    static class MarkerShapeCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new EnumPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new EnumPropertyEditor(manager, type, MarkerShape.values());
        }
    }

    static class GraphTypeCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new EnumPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new EnumPropertyEditor(manager, type, GraphType.values());
        }
    }

    /**
     * Displays the label of an EnumProperty cell. The value must be a non-null EnumProperty, or
     * the cast and the label call fail.
     */
    static class EnumPropertyRenderer extends JLabel implements TableCellRenderer, UIResource {
        private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column)
        {
            setText(((EnumProperty)value).label().toString());

            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(noFocusBorder);
            }

            return this;
        }
    }

    /**
     * A non-editable combo box lists the labels of the values array in order, so combo index i
     * stands for values[i].
     */
    static class EnumPropertyEditor extends DefaultCellEditor {
        private ChartPropertyManager propertyManager;
        private PropertyType propertyType;
        private EnumProperty[] values;

        public EnumPropertyEditor(ChartPropertyManager propertyManager, PropertyType propertyType, EnumProperty[] values) {
            super(new JComboBox());

            this.values = values;
            this.propertyManager = propertyManager;
            this.propertyType = propertyType;

            JComboBox box = comboBox();
            for(EnumProperty value : values) {
                box.addItem(value.label());
            }
        }

        public Component getTableCellEditorComponent
                (JTable table, Object value, boolean isSelected, int row, int column) {
            // Ignores the value argument and reads the cell from the manager's List at the given
            // row, then selects the entry whose label is equal to that property's label.
            EnumProperty property = (EnumProperty)propertyManager.get(propertyType, List.class).get(row);
            comboBox().setSelectedItem(property.label());
            return super.getTableCellEditorComponent(table, property, isSelected, row, column);
        }

        public Object getCellEditorValue() {
            JComboBox box = comboBox();
            // Maps the selected position back to a constant; for example, index 2 returns
            // values[2]. The index is -1 if no label matched in getTableCellEditorComponent.
            return values[box.getSelectedIndex()];
        }

        private JComboBox comboBox() {
            return (JComboBox)getComponent();
        }
    }

    static class ColorCellObjectFactory extends CellObjectFactory {
        TableCellRenderer renderer(PropertyTable table, ChartPropertyManager manager, PropertyType type) {
            return new ColorPropertyRenderer();
        }

        TableCellEditor editor(PropertyTable table, ChartPropertyManager manager, PropertyType type, PropertyType domainType) {
            return new ColorPropertyEditor();
        }
    }

    /**
     * Opaque, so that the cell color fills the background. A 2-pixel top and bottom and 5-pixel
     * left and right matte border in the table background color makes the color show as an inset
     * swatch.
     */
    static class ColorPropertyRenderer extends JLabel implements TableCellRenderer {
        public ColorPropertyRenderer() {
            setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object color,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column)
        {
            setBackground((Color)color);
            setBorder(BorderFactory.createMatteBorder(2,5,2,5,table.getBackground()));
            return this;
        }
    }

    /**
     * Edits a color with a borderless button that opens a modal color chooser. The table first
     * calls getTableCellEditorComponent, which stores the cell color. A click shows the dialog,
     * and OK stores the chosen color. After the dialog closes, editing stops and the table reads
     * currentColor. Cancel leaves currentColor unchanged, so the old color is written back.
     */
    static class ColorPropertyEditor extends AbstractCellEditor implements TableCellEditor {
        private Color currentColor;
        private JButton button;
        private JColorChooser colorChooser;
        private JDialog dialog;

        public ColorPropertyEditor() {
            button = new JButton();
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    button.setBackground(currentColor);
                    colorChooser.setColor(currentColor);

                    // The dialog is modal, so this call blocks until the user closes it, and
                    // editing stops only after a choice is made.
                    dialog.setVisible(true);
                    fireEditingStopped();
                }
            });
            button.setBorderPainted(false);

            colorChooser = new JColorChooser();
            // The arguments are parent, title, modal flag, chooser, OK listener, and a null cancel
            // listener. Cancel therefore has no effect on currentColor.
            dialog = JColorChooser.createDialog(button,
                    ChartArb.getString("EDIT_COLOR"),
                    true,
                    colorChooser,
                    new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            currentColor = colorChooser.getColor();
                        }
                    },
                    null);
        }

        public Object getCellEditorValue() {
            return currentColor;
        }

        public Component getTableCellEditorComponent(JTable table,
                                                     Object color,
                                                     boolean isSelected,
                                                     int row,
                                                     int column)
        {
            currentColor = (Color)color;
            return button;
        }
    }

}
