package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import oracle.javatools.icons.OracleIcons;

/**
 * Provides common functionality for panels that edit chart properties.
 */
abstract class AbstractPropertyPanel extends AbstractLayoutPanel {

    protected ChartPropertyManager propertyManager;

    /**
     * One property type can have several managers, for example a label and its editor.
     * enableProperty and refreshVisibility act on all of them together. As an EnumMap, it iterates
     * in PropertyType declaration order.
     */
    private EnumMap <PropertyType, List <ComponentManager>> componentTypeMap;
    /**
     * Nested panels added through addPanel. refreshVisibility recurses into them; they are not
     * entries in componentTypeMap.
     */
    private List <AbstractPropertyPanel> childPanels;

    /*
     * Handles some of the differences between, say, a text field and a combo
     * box when doing things like making sure that property values are
     * recognized. Most basic implementation only supports a JComponent.
     * Subclasses can override setEnabled () and setVisible (), if needed, and
     * implement other instance variables and methods.
     */
    private abstract static class ComponentManager {

        /**
         * The component that setEnabled and setVisible act on by default. The table manager
         * overrides setVisible to hide its wrapper panel instead.
         */
        abstract JComponent component ();


        void setEnabled (boolean enable) {

            component ().setEnabled (enable);
        }


        void setVisible (boolean visible) {

            component ().setVisible (visible);
        }


        /**
         * Labels and plain buttons keep this no-op because they show no property value.
         */
        void refreshComponentValue () {

            // Default: Do nothing
        }
    }

    /**
     * Constructs a new <code>AbstractPropertyPanel</code>.
     *
     * @param pm
     *            the property manager
     * @param width
     *            the number of columns for use in layout
     */
    AbstractPropertyPanel (ChartPropertyManager pm, int width) {

        super (width);

        this.propertyManager = pm;

        componentTypeMap = new EnumMap <PropertyType, List <ComponentManager>> (PropertyType.class);

        childPanels = new ArrayList <AbstractPropertyPanel> ();
    }

    /**
     * Adds a label.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param label
     *            the label's initial text
     */
    void addLabel (PropertyType type, int row, int startColumn, int endColumn, String label) {

        final JLabel jLabel = new JLabel (label);

        // A local class so the manager can reach the final jLabel.
        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return jLabel;
            }
        }

        this.addToLookup (type, new DefComponentManager ());
        // Labels are always right-aligned so they sit next to the editor in the following column.
        addComponent (jLabel, row, startColumn, endColumn, AbstractLayoutPanel.SizeToFit.NEITHER, Align.RIGHT);
    }

    /**
     * Adds a drop list (combo box) for selecting a value from a static
     * set.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param align
     *            how things are aligned within the column(s)
     * @param values
     *            a list of the values to be shown in the drop list
     */
    void addComboBox (final PropertyType type, int row, int startColumn, int endColumn, Align align,
                      final EnumProperty [] values) {

        final JComboBox comboBox = new JComboBox ();

        for (EnumProperty value : values) {

            // Items are added in array order, so combo index i corresponds to values[i]; the
            // listener below depends on this.
            comboBox.addItem (value.label ());
        }

        // Attached only after filling, so adding the items does not push values into the property
        // manager.
        comboBox.addActionListener (new ActionListener () {

            public void actionPerformed (ActionEvent ev) {

                int selectedIndex;
                EnumProperty property;

                selectedIndex = comboBox.getSelectedIndex ();
                property = values [selectedIndex];

                propertyManager.set (type, property);
            }
        });

        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return comboBox;
            }


            void refreshComponentValue () {

                EnumProperty property;

                property = propertyManager.get (type, EnumProperty.class);
                // Selection is by label, so each value's label() must be distinct and equal to the
                // item added above.
                comboBox.setSelectedItem (property.label ());
            }
        }

        addToLookup (type, new DefComponentManager ());
        addComponent (comboBox, row, startColumn, endColumn, SizeToFit.NEITHER, align);
    }

    /**
     * Adds a drop list (combo box), which, instead of being a
     * fixed set, changes dynamically according to a second list.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param align
     *            how things are aligned within the column(s)
     * @param domainType
     *            the {@link PropertyType} for the property that will track the
     *            combo box contents
     * @param isEditable
     *            <code>true</code> to make the combo box editable, or
     *            <code>false</code> to allow selection only
     */
    void addComboBox (final PropertyType type, int row, int startColumn, int endColumn, Align align,
                      final PropertyType domainType, final boolean isEditable) {

        final JComboBox comboBox;
        final boolean [] refilling = { false };

        comboBox = new JComboBox ();
        comboBox.setEditable (isEditable);

        // Contents come from the list held by domainType and are rebuilt whenever that property
        // changes.
        for (Object item : propertyManager.get (domainType, List.class)) {

            comboBox.addItem (item);
        }

        propertyManager.addPropertyListener (new PropertyListener () {

            public void onChange (PropertyEvent ev) {

                if (ev.changed (domainType)) {

                    // The list is replaced wholesale rather than merged. The stored selection is
                    // shown again afterwards.
                    Object value = propertyManager.get (type);

                    refilling [0] = true;

                    try {

                        comboBox.removeAllItems ();

                        for (Object item : propertyManager.get (domainType, List.class)) {

                            comboBox.addItem (item);
                        }

                        comboBox.setSelectedItem (value);
                    } finally {

                        refilling [0] = false;
                    }
                }
            }
        });

        comboBox.addActionListener (new ActionListener () {

            public void actionPerformed (ActionEvent ev) {

                if (refilling [0]) {

                    return;
                }

                // For an editable box, this may be text the user typed rather than an entry from
                // the list.
                propertyManager.set (type, comboBox.getSelectedItem ());
            }
        });

        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return comboBox;
            }


            void refreshComponentValue () {

                Object value;

                // Untyped get, because the value may be any object from the domain list.
                value = propertyManager.get (type);
                comboBox.setSelectedItem (value);
            }
        }

        addToLookup (type, new DefComponentManager ());
        addComponent (comboBox, row, startColumn, endColumn, SizeToFit.NEITHER, align);
    }

    /**
     * Adds a check box.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param align
     *            how things are aligned within the column(s)
     * @param label
     *            the check box's label, or <code>null</code> if one is not
     *            desired
     */
    void addCheckBox (final PropertyType type, int row, int startColumn, int endColumn, Align align, String label) {

        final JCheckBox checkBox = new JCheckBox ();

        // A null label leaves the box without text, for use beside a separate label.
        if (label != null) {

            checkBox.setText (label);
        }

        checkBox.addActionListener (new ActionListener () {

            public void actionPerformed (ActionEvent ev) {

                propertyManager.set (type, checkBox.isSelected ());
            }
        });

        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return checkBox;
            }


            void refreshComponentValue () {

                // The property must hold a non-null Boolean here; unboxing null would throw
                // NullPointerException.
                checkBox.setSelected (propertyManager.get (type, Boolean.class).booleanValue ());
            }
        }

        addToLookup (type, new DefComponentManager ());
        addComponent (checkBox, row, startColumn, endColumn, SizeToFit.NEITHER, align);
    }

    /**
     * Adds a text field.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     */
    void addTextField (final PropertyType type, int row, int startColumn, int endColumn) {

        final JTextField textField = new JTextField ();

        textField.addKeyListener (new KeyAdapter () {

            public void keyTyped (KeyEvent ev) {

                // keyTyped fires before the typed character reaches the document. Deferring the
                // read lets getText () include it.
                SwingUtilities.invokeLater (new Runnable () {

                    @Override
                    public void run () {

                        propertyManager.set (type, textField.getText ());
                    }
                });
            }
        });

        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return textField;
            }


            void refreshComponentValue () {

                textField.setText (propertyManager.get (type, String.class));
            }
        }

        addToLookup (type, new DefComponentManager ());
        // The text field alone among these editors stretches horizontally across its columns.
        addComponent (textField, row, startColumn, endColumn, SizeToFit.X, Align.LEFT);
    }

    /**
     * Adds a spinner.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param spinnerModel
     *            defines the spinner's range
     */
    void addSpinner (final PropertyType type, int row, int startColumn, int endColumn, final SpinnerModel spinnerModel) {

        final JSpinner spinner;

        spinner = new JSpinner (spinnerModel);

        spinner.addChangeListener (new ChangeListener () {

            public void stateChanged (ChangeEvent ev) {

                // Stores whatever object the spinner model holds, so its type follows the
                // SpinnerModel supplied.
                propertyManager.set (type, spinner.getValue ());
            }
        });

        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return spinner;
            }


            void refreshComponentValue () {

                spinner.setValue (propertyManager.get (type));
            }
        }

        addToLookup (type, new DefComponentManager ());
        addComponent (spinner, row, startColumn, endColumn, SizeToFit.NEITHER, Align.LEFT);
    }

    /**
     * Adds a table.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param typeList
     *            {@link PropertyType}s to be stored in the table cells
     * @param columnNames
     *            table column names, which must be same length as
     *            <code>typeList</code>
     * @param tableBorderTitle
     *            the bordered panel's title, or <code>null</code> for no
     *            border
     * @param isEditable
     *            <code>true</code> to show buttons for adding and removing
     *            rows, or <code>false</code> to omit them
     */
    void addTable (PropertyType type, int row, int startColumn, int endColumn, PropertyType [] typeList,
                   String [] columnNames, String tableBorderTitle, boolean isEditable) {

        addTable (type, row, startColumn, endColumn, typeList, null, columnNames, tableBorderTitle, isEditable);
    }

    /**
     * Adds a table.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param typeList
     *            {@link PropertyType}s to be stored in the table cells
     * @param nonRowTypeList
     *            {@link PropertyType}s to be stored in the table cells which
     *            don't correspond to complete table rows, or <code>null</code>
     * @param columnNames
     *            table column names, which must be same length as
     *            <code>typeList</code>
     * @param tableBorderTitle
     *            the bordered panel's title, or <code>null</code> for no
     *            border
     * @param isEditable
     *            <code>true</code> to show buttons for adding and removing
     *            rows, or <code>false</code> to omit them
     */
    void addTable (PropertyType type, int row, int startColumn, int endColumn, PropertyType [] typeList,
                   PropertyType [] nonRowTypeList, String [] columnNames, String tableBorderTitle,
                   boolean isEditable) {

        // Each PropertyType needs exactly one column name.
        if (typeList.length != columnNames.length) {

            throw new IllegalArgumentException ();
        }

        final PropertyTableModel tableModel;
        final PropertyTable table;
        final JPanel tablePanel;

        tableModel = new PropertyTableModel (propertyManager, type, typeList, nonRowTypeList, columnNames);
        table = new PropertyTable (tableModel);
        tablePanel = new JPanel (new GridBagLayout ());

        table.setBorder (new LineBorder (Color.LIGHT_GRAY));
        table.getTableHeader ().setBorder (new LineBorder (Color.LIGHT_GRAY));
        // The table is not inside a scroll pane, which would normally show the header, so the
        // header is added by hand. Layout: header in row 0, table in row 1, buttons in row 2,
        // filler in row 100.
        tablePanel.add (table.getTableHeader (), new GridBagConstraints (0,
                                                                         0,
                                                                         2,
                                                                         1,
                                                                         0,
                                                                         0,
                                                                         GridBagConstraints.WEST,
                                                                         GridBagConstraints.BOTH,
                                                                         new Insets (0, 0, 0, 0),
                                                                         0,
                                                                         0));

        tablePanel.add (table, new GridBagConstraints (0,
                                                       1,
                                                       2,
                                                       1,
                                                       0,
                                                       0,
                                                       GridBagConstraints.WEST,
                                                       GridBagConstraints.BOTH,
                                                       new Insets (0, 0, 0, 0),
                                                       0,
                                                       0));

        if (isEditable) {

            JButton addButton;
            JButton deleteButton;

            addButton = new JButton (OracleIcons.getIcon ("add.png"));
            tablePanel.add (addButton, new GridBagConstraints (0,
                                                               2,
                                                               1,
                                                               1,
                                                               0,
                                                               0,
                                                               GridBagConstraints.WEST,
                                                               GridBagConstraints.NONE,
                                                               new Insets (10, 0, 0, 10),
                                                               0,
                                                               0));

            deleteButton = new JButton (OracleIcons.getIcon ("delete.png"));
            tablePanel.add (deleteButton, new GridBagConstraints (1,
                                                                  2,
                                                                  1,
                                                                  1,
                                                                  0,
                                                                  0,
                                                                  GridBagConstraints.WEST,
                                                                  GridBagConstraints.NONE,
                                                                  new Insets (10, 0, 0, 10),
                                                                  0,
                                                                  0));

            addButton.addActionListener (new ActionListener () {

                public void actionPerformed (ActionEvent ev) {

                    tableModel.addRow ();
                }
            });

            deleteButton.addActionListener (new ActionListener () {

                public void actionPerformed (ActionEvent ev) {

                    tableModel.removeRow (table.getSelectedRow ());
                }
            });

            // Starts disabled because nothing is selected yet. getSelectedRow () returns -1 while
            // no row is selected, which keeps it disabled.
            deleteButton.setEnabled (false);

            table.getSelectionModel ().addListSelectionListener (new ListSelectionListener () {

                public void valueChanged (ListSelectionEvent ev) {

                    deleteButton.setEnabled (table.getSelectedRow () >= 0);
                }
            });
        }

        // The weighted filler takes spare space so the header, table and buttons stay packed at
        // the top.
        tablePanel.add (new JLabel (), new GridBagConstraints (0,
                                                               100,
                                                               2,
                                                               1,
                                                               1.0,
                                                               1.0,
                                                               GridBagConstraints.WEST,
                                                               GridBagConstraints.BOTH,
                                                               new Insets (0, 0, 0, 0),
                                                               0,
                                                               0));

        if (tableBorderTitle != null) {

            tablePanel.setBorder (new TitledBorder (tableBorderTitle));
        }

        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return table;
            }


            /**
             * Hides the whole wrapper, so the header, buttons and border disappear with the table.
             * setEnabled still affects only the table.
             */
            void setVisible (boolean visible) {

                tablePanel.setVisible (visible);
            }


            void refreshComponentValue () {

                tableModel.refreshComponentValue ();
            }
        }

        addToLookup (type, new DefComponentManager ());
        // The wrapper panel, not the bare table, is what is laid out.
        addComponent (tablePanel, row, startColumn, endColumn, SizeToFit.BOTH, Align.LEFT);
    }

    /**
     * Adds a button which calls up an {@link AbstractActionPanel}.
     *
     * @param type
     *            the property type
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param align
     *            how things are aligned within the column(s)
     * @param label
     *            the button's label
     * @param actionPanel
     *            the {@link AbstractActionPanel}
     */
    void addButton (final PropertyType type, int row, int startColumn, int endColumn, Align align, String label,
                    final AbstractActionPanel actionPanel) {

        final JButton button;

        button = new JButton (label);

        button.addActionListener (new ActionListener () {

            public void actionPerformed (ActionEvent ev) {

                Object value;

                // Opens the dialog on the current value. A cancel returns null and leaves the
                // property untouched.
                value = actionPanel.callDialog (AbstractPropertyPanel.this, propertyManager.get (type));

                // A panel value of null is treated the same as a cancel.
                if (value != null) {

                    propertyManager.set (type, value);
                }
            }
        });

        // No refreshComponentValue: the button shows no value of its own.
        class DefComponentManager extends ComponentManager {

            JComponent component () {

                return button;
            }

        }

        addToLookup (type, new DefComponentManager ());
        addComponent (button, row, startColumn, endColumn, SizeToFit.NEITHER, align);
    }

    /**
     * Adds a sub-panel.
     *
     * @param panel
     *            the sub-panel
     * @param row
     *            the row
     * @param startColumn
     *            the first column
     * @param endColumn
     *            the last column
     * @param panelTitle
     *            the bordered panel's title, or <code>null</code> for no border
     */
    void addPanel (AbstractPropertyPanel panel, int row, int startColumn, int endColumn, String panelTitle) {

        if (panelTitle != null) {

            panel.setBorder (new TitledBorder (panelTitle));
        }

        // Registered here rather than in componentTypeMap, so refreshVisibility hides the child
        // when nothing in it applies.
        childPanels.add (panel);
        addComponent (panel, row, startColumn, endColumn, SizeToFit.BOTH, Align.LEFT);
    }

    /**
     * Enables or disables an individual component given its property type.
     *
     * @param type
     *            the property type whose component should be enabled or
     *            disabled
     * @param enable
     *            <code>true</code> to enable the component, or
     *            <code>false</code> to disable it.
     */
    void enableProperty (PropertyType type, boolean enable) {

        // A type with no registered component is silently ignored.
        List <ComponentManager> managerList = componentTypeMap.get (type);

        if (managerList != null) {

            for (ComponentManager manager : managerList) {

                manager.setEnabled (enable);
            }
        }
    }

    /**
     * Makes only applicable components visible and causes them to refresh their
     * contents.
     *
     * @return <code>true</code> if at least one component has been made
     *         visible, <code>false</code> otherwise.
     */
    boolean refreshVisibility () {

        boolean containsVisibleComponents = false;

        for (PropertyType type : componentTypeMap.keySet ()) {

            // Only applicable components are shown and refreshed, so values of inapplicable
            // properties are never read into editors.
            boolean isApplicable = propertyManager.isApplicable (type);

            if (isApplicable) {

                containsVisibleComponents = true;
            }

            for (ComponentManager componentManager : componentTypeMap.get (type)) {

                componentManager.setVisible (isApplicable);

                if (isApplicable) {

                    componentManager.refreshComponentValue ();
                }
            }
        }

        for (AbstractPropertyPanel panel : childPanels) {

            boolean containsVisibleSubComponents = panel.refreshVisibility ();
            // A child panel is hidden when none of its contents are applicable.
            panel.setVisible (containsVisibleSubComponents);

            if (containsVisibleSubComponents) {

                containsVisibleComponents = true;
            }
        }

        // A panel with no registered components and no children counts as visible, so a purely
        // static panel is not hidden by its parent.
        if (componentTypeMap.isEmpty () && childPanels.isEmpty ()) {

            containsVisibleComponents = true;
        }

        return containsVisibleComponents;
    }

    /* Records the visible component for a property type. */
    private void addToLookup (PropertyType type, ComponentManager manager) {

        // Creates the list on first use. Managers for one type are kept in the order they were
        // added.
        List <ComponentManager> componentManagerList = componentTypeMap.get (type);

        if (componentManagerList == null) {

            componentManagerList = new ArrayList <ComponentManager> ();
            componentTypeMap.put (type, componentManagerList);
        }

        componentManagerList.add (manager);
    }
}
