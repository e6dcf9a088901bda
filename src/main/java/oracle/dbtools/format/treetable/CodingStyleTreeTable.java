/*
 * Shows a two-column tree table of formatting settings, with names in the tree column and each
 * setting's value in column 1. For each row, getCellRenderer and getCellEditor look up the tree
 * node at that row and choose a component by its type: a check box for booleans, a three-state
 * check box for boolean categories, a spin box text field for numbers, and a combo box for lists.
 * Anything else falls back to the JFastTreeTable defaults. Every custom editor reports edits
 * through cellChangedCallback, which does nothing here and is the hook for subclasses.
 */
package oracle.dbtools.format.treetable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.DefaultTreeCellRenderer;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.bali.ewt.spinBox.SpinBuddy;
import oracle.bali.ewt.text.NumberTextField;
import oracle.ide.controls.JFastTreeTable;
import oracle.ide.controls.TreeTableModel;
import oracle.ide.util.TriStateBoolean;

/**
 * Viewer for the "Clause Formatting Tree Table"
 */
public class CodingStyleTreeTable extends JFastTreeTable {

    /**
     * Paints a CodingStyleTreeBoolean value as a left-aligned check box, using the table's
     * selection colours when the row is selected and its normal colours otherwise. A value that is
     * not a Boolean leaves the check mark unchanged.
     */
    @SuppressWarnings("serial")
    static class BooleanRenderer extends JCheckBox implements TableCellRenderer {

        BooleanRenderer() {
            super();

            setHorizontalAlignment(JCheckBox.LEFT);
        }

        public Component getTableCellRendererComponent(
                JTable jTable, Object value, boolean isSelected,
                boolean hasFocus, int row, int col) {
            if (isSelected) {
                setForeground(jTable.getSelectionForeground());
                super.setBackground(jTable.getSelectionBackground());
            } else {
                setForeground(jTable.getForeground());
                setBackground(jTable.getBackground());
            }
            if (value instanceof Boolean) {
                setSelected(
                        ((Boolean) value).booleanValue());
            }
            return this;
        }
    }
    
    /**
     * Check box that shows three states through its button model. True is selected and released,
     * and false is unselected. The undefined state is selected while armed and pressed, so it is
     * drawn like a box being held down. A null state is treated as undefined.
     */
    static class TriStateCheckBox extends JCheckBox {
        void setTriState(TriStateBoolean tsb) {
            if (tsb == null) {
                tsb = TriStateBoolean.TRI_STATE;
            }
            ButtonModel buttonModel = getModel();
            if (tsb.isTrue()) {
                super.setSelected(true);
                // Clearing armed and pressed removes what an earlier undefined state left behind,
                // so a true box is drawn as a plain checked box.
                buttonModel.setArmed(false);
                buttonModel.setPressed(false);
            } else if (tsb.isFalse()) {
                super.setSelected(false);
                buttonModel.setArmed(false);
                buttonModel.setPressed(false);
            } else {
                super.setSelected(true);
                buttonModel.setArmed(true);
                buttonModel.setPressed(true);
            }
        }
    }

    /**
     * Renders a CodingStyleTreeCategoryBoolean value, which is a TriStateBoolean that the category
     * aggregates from its boolean children, through setTriState.
     */
    @SuppressWarnings("serial")
    static class TriStateBooleanRenderer extends TriStateCheckBox
            implements TableCellRenderer {
        TriStateBooleanRenderer() {
            super();
            setHorizontalAlignment(JCheckBox.LEFT);
        }

        public Component getTableCellRendererComponent(
                JTable jTable, Object value, boolean isSelected,
                boolean hasFocus, int row, int col) {
            if (isSelected) {
                setForeground(jTable.getSelectionForeground());
                super.setBackground(jTable.getSelectionBackground());
            } else {
                setForeground(jTable.getForeground());
                setBackground(jTable.getBackground());
            }
            if (value instanceof TriStateBoolean) {
                setTriState((TriStateBoolean) value);
            }
            return this;
        }
    }

    /**
     * Replaces DefaultCellEditor's delegate with one that can load a TriStateBoolean into the box
     * through setTriState. Other values, and the result of the edit, still go through the original
     * delegate. For a check box that delegate returns a Boolean from isSelected, so the model
     * receives a plain Boolean, which CodingStyleTreeCategoryBoolean.setValue pushes to all its
     * boolean children.
     */
    static class TriStateBooleanEditor extends DefaultCellEditor {
        TriStateBooleanEditor(final TriStateCheckBox triStateCheckBox) {
            super(triStateCheckBox);
            final EditorDelegate oldDelegate = delegate;
            delegate = new EditorDelegate() {
                @Override
                public void setValue(Object aValue) {
                    if (aValue instanceof TriStateBoolean) {
                        triStateCheckBox.setTriState((TriStateBoolean) aValue);
                    } else {
                        oldDelegate.setValue(aValue);
                    }
                }
                @Override
                public Object getCellEditorValue() {
                    return oldDelegate.getCellEditorValue();
                }
            };
            // The superclass constructor registered the original delegate as the box's action
            // listener. Swapping it for the new one keeps a single listener, so a click ends the
            // edit through the new delegate.
            triStateCheckBox.removeActionListener(oldDelegate);
            triStateCheckBox.addActionListener(delegate);
        }
    }

    /**
     * Shows a CodingStyleTreeNumber value as left-aligned text with a black line border, the same
     * border that getCellEditor puts on the number editor's text field.
     */
    @SuppressWarnings("serial")
    static class NumericRenderer extends JLabel implements TableCellRenderer {

        NumericRenderer() {
            super();

            setHorizontalAlignment(JCheckBox.LEFT);
        }
        
        public Component getTableCellRendererComponent(
                JTable jTable, Object value, boolean isSelected,
                boolean hasFocus, int row, int col) {
            setBorder(BorderFactory.createLineBorder(Color.black));
            if (value instanceof Integer) {
                String s = ((Integer)value).toString();
                setText(s);
            }
            if (isSelected) {
                setForeground(jTable.getSelectionForeground());
                super.setBackground(jTable.getSelectionBackground());
            } else {
                setForeground(jTable.getForeground());
                setBackground(jTable.getBackground());
            }
            return this;
        }
    }
    

    /**
     * Hides the root so its children are the first rows, each with an expand handle. The table has
     * no header, no grid and allows one selected row at a time.
     */
    public CodingStyleTreeTable(TreeTableModel model) {
        super(model);

        this.tree.setRootVisible(false);
        this.tree.setShowsRootHandles(true);

        // sizing
        setAutoResizeMode(JTable.AUTO_RESIZE_NEXT_COLUMN);

        // selection behaviour
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // looks
        setTableHeader(null);
        setShowGrid(false);
        setShowHorizontalLines(false);
        setShowVerticalLines(false);

        // width of columns
        TableColumnModel tableColumnModel = getColumnModel();

        // These are preferred widths of 190 for names and 40 for values. With
        // AUTO_RESIZE_NEXT_COLUMN, dragging a column edge takes space from the next column.
        TableColumn tableColumn = tableColumnModel.getColumn(0);
        tableColumn.setPreferredWidth(190);

        tableColumn = tableColumnModel.getColumn(1);
        tableColumn.setPreferredWidth(40);
        tableColumnModel.setColumnSelectionAllowed(false);

        // Tree renderer with no icons that draws category rows, including boolean categories, in
        // bold. Other rows get setFont(null), so a bold font from a category painted earlier by
        // this shared renderer does not carry over to them.
        this.tree.setCellRenderer(new DefaultTreeCellRenderer() {

            @Override
            public Icon getIcon() {
                return null;
            }

            @Override
            public Component getTreeCellRendererComponent(JTree tree,
                    Object value, boolean sel, boolean expanded, boolean leaf,
                    int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, sel, expanded,
                        leaf, row, hasFocus);
                if (value instanceof CodingStyleTreeCategory) {
                    // give categories a bold look
                    setFont(getFont().deriveFont(Font.BOLD));
                } else {
                    setFont(null);
                }
                return this;
            }
        });
    }

    /**
     * Overrides JFastTreeTable#getCellEditor to provide an editor.
     *
     * @param row    the row of the cell to edit, where 0 is the first row.
     * @param column the column of the cell to edit,
     *               where 0 is the first column.
     */
    @Override
    public TableCellEditor getCellEditor(final int row,
                                         final int column) {
        // The row must be a shown row of the tree, because the node at that path picks the editor.
        // A new editor is built on each call, and its listeners report to the callback with the
        // row and column it was built for.
        Object node =
                tree.getPathForRow(row).getLastPathComponent();

        TableCellEditor cellEditor = null;
        if (column > 0) {
            if (node instanceof CodingStyleTreeNumber) {
                CodingStyleTreeNumber csot = (CodingStyleTreeNumber)node;
                // Only the spin box's text field is placed in the editor; the spin box itself is
                // not added to the table. If its buddy is not a JTextField, a separate
                // NumberTextField is used, and that field does not take the node's min and max.
                NumericSpinBox nsb = new NumericSpinBox(csot.getMin(), csot.getMax());
                SpinBuddy sb = nsb.getSpinBuddy();
                final JTextField textField;
                // Use the spin buddy as the text field when it is one; otherwise a plain number field
                if (sb instanceof JTextField) {
                    textField = (JTextField)sb;
                } else {
                    textField = new NumberTextField();
                }
                
                textField.addKeyListener(new KeyListener() {
                    @Override
                    public void keyTyped(KeyEvent keyEvent) {
                        // do nothing
                    }

                    @Override
                    public void keyPressed(KeyEvent keyEvent) {
                        // do nothing
                    }

                    // Reports the number after every key release, so the callback sees each
                    // intermediate value: typing 12 reports 1 and then 12. Text that does not
                    // parse, such as an empty field or a lone minus sign, reports nothing.
                    @Override
                    public void keyReleased(KeyEvent keyEvent) {
                        Integer i;
                        try {
                            i = Integer.parseInt(textField.getText());
                        } catch (NumberFormatException e) {
                            // incomplete or empty input, nothing to report yet
                            return;
                        }
                        cellChangedCallback(row, column, i);
                    }
                });
                
                // Editing starts on a single click; a DefaultCellEditor around a text field
                // otherwise needs two.
                cellEditor = new DefaultCellEditor(textField);
                
                ((DefaultCellEditor)cellEditor).setClickCountToStart(1);
                textField.setBorder(BorderFactory.createLineBorder(Color.black));
            } else if (node instanceof CodingStyleTreeList) {
                CodingStyleTreeList csot = (CodingStyleTreeList)node;

                // The items are the node's value strings in order, so the selected index matches
                // the index that CodingStyleTreeList stores as its value. Item events also come
                // from the editor loading the current value and from the deselected item, so the
                // callback can run more than once per choice.
                final JComboBox comboBox = new JComboBox(csot.getValues());
                comboBox.addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent e) {
                        cellChangedCallback(row, column, comboBox.getSelectedIndex());
                    }
                });
                cellEditor = new DefaultCellEditor(comboBox);
            } else if (node instanceof CodingStyleTreeBoolean) {
                // Item events fire on any change of the selected state, including when
                // DefaultCellEditor sets the box to the cell's current value as editing starts.
                // The callback can therefore receive the stored value as well as user clicks.
                final JCheckBox checkBox = new JCheckBox();
                checkBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        cellChangedCallback(row, column, checkBox.isSelected());
                    }
                });
                cellEditor = new DefaultCellEditor(checkBox);
            } else if (node instanceof CodingStyleTreeCategoryBoolean) {
                final TriStateCheckBox triStateCheckBox = new TriStateCheckBox();
                // An action, unlike an item change, comes only from the user: loading the value
                // into the box selects it too, and must not push true to the children.
                triStateCheckBox.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        cellChangedCallback(row, column, triStateCheckBox.isSelected());
                    }
                });

                cellEditor = new TriStateBooleanEditor(triStateCheckBox);
            }
        }

        // Column 0 and node types without a custom editor, such as plain categories, use the tree
        // table's own editor.
        if (cellEditor == null) {
            // Process default node as usual.
            cellEditor = super.getCellEditor(row, column);
        }

        return cellEditor;
    }

    /**
     * Empty callback to notify when value of a cell has been changed
     * @param row of change
     * @param column of change
     * @param value is the new value
     */
    public void cellChangedCallback(int row, int column, Object value) { 
    }


    /**
     * Chooses renderers by node type the same way getCellEditor does, but only for the value
     * column. CodingStyleTreeList has no custom renderer, so its cell shows the default rendering
     * of the selected string that getValue(1) returns.
     */
    @Override
    public TableCellRenderer getCellRenderer(int row,
                                             int column) {
        TableCellRenderer tableCellRenderer = null;
        if (column > 0) {
            Object node =
                    tree.getPathForRow(row).getLastPathComponent();

            if (node instanceof CodingStyleTreeBoolean) {
                tableCellRenderer = new BooleanRenderer();
            } else if (node instanceof CodingStyleTreeCategoryBoolean) {
                tableCellRenderer = new TriStateBooleanRenderer();
            } else if (node instanceof CodingStyleTreeNumber) {
                tableCellRenderer = new NumericRenderer();
            }
        }

        if (tableCellRenderer == null) {
            tableCellRenderer = super.getCellRenderer(row, column);
        }

        return tableCellRenderer;
    }
}
