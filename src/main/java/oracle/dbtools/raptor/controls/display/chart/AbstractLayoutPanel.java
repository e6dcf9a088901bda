package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Provides functionality common to panels that want to be based on a
 * simple grid.
 * <p>
 * Grid columns may be spanned, and components within columns may be
 * right-aligned or left-aligned. Components are vertically centered.
 * <p>
 * Enabling/disabling of panels and their contents is supported.
 */
abstract class AbstractLayoutPanel extends JPanel {

    /** Claims of a cell's horizontal alignment */
    enum Align {
        LEFT,
        RIGHT;
    };

    /** Claims of a cell's desire to increase its size to fill the available space */
    enum SizeToFit {
        NEITHER,
        X,
        Y,
        BOTH;
    };

    private int panelWidth;
    /**
     * Null while the panel is enabled. After enablePanel (false) it holds only the components that
     * were enabled at that moment, and only those are re-enabled later.
     */
    private Set<Component> previouslyEnabled;

    /**
     * Constructs a new <code>AbstractLayoutPanel</code>.
     *
     * @param width
     *            the number of columns to use to lay out components
     */
    AbstractLayoutPanel (int width) {

        super (new GridBagLayout ());
        // Must be set before the filler label below, which spans all panelWidth columns. The
        // filler sits at row 100 and has weight 1.0 in both directions, so it soaks up spare
        // space. Caller rows should stay below 100 so their components pack above it.
        panelWidth = width;

        /* Add column resizer */

        add (new JLabel (), new GridBagConstraints (0,
                                                    100,
                                                    panelWidth,
                                                    1,
                                                    1.0,
                                                    1.0,
                                                    GridBagConstraints.WEST,
                                                    GridBagConstraints.BOTH,
                                                    new Insets (5, 5, 5, 5),
                                                    0,
                                                    0));
    }

    /**
     * Adds a divider.
     *
     * @param row
     *            the divider row
     */
    void addDivider (int row) {

        // An empty label with 5-pixel insets on every side yields a blank row about 10 pixels
        // high.
        addComponent (new JLabel (), row, 0, 0, SizeToFit.NEITHER, Align.LEFT);
    }

    /**
     * Adds a button.
     *
     * @param row
     *            the button's row
     * @param startColumn
     *            the first column the button will occupy
     * @param endColumn
     *            the last column the button will occupy
     * @param align
     *            how things are aligned within the button's column(s)
     * @param label
     *            the button's visible label
     * @param actionListener
     *            what to do when the button is pushed
     * @return the button
     */
    JButton addButton (int row, int startColumn, int endColumn, Align align, String label,
                       ActionListener actionListener) {

        JButton button = new JButton (label);
        button.addActionListener (actionListener);
        addComponent (button, row, startColumn, endColumn, SizeToFit.NEITHER, align);
        return button;
    }

    /**
     * Adds a check box.
     *
     * @param row
     *            the button's row
     * @param startColumn
     *            the first column the check box will occupy
     * @param endColumn
     *            the last column the check box will occupy
     * @param align
     *            how things are aligned within the check box's column(s)
     * @param label
     *            the button's visible label
     * @param actionListener
     *            what to do when the button is pushed
     * @return the check box
     */
    JCheckBox addCheckBox (int row, int startColumn, int endColumn, Align align, String label,
                           ActionListener actionListener) {

        JCheckBox checkBox = new JCheckBox (label);
        checkBox.addActionListener (actionListener);
        addComponent (checkBox, row, startColumn, endColumn, SizeToFit.NEITHER, align);
        return checkBox;
    }

    /**
     * Adds a component to the panel and lays it out.
     *
     * @param component
     *            the component
     * @param row
     *            the row at which to add the component
     * @param startColumn
     *            the first column the component will occupy
     * @param endColumn
     *            the last column the component will occupy
     * @param sizeToFit
     *            the component's claims to expanding to fit the available space
     * @param align
     *            horizontal alignment within the available space.
     */
    void addComponent (JComponent component, int row, int startColumn, int endColumn, SizeToFit sizeToFit, Align align) {

        double resizeWeight;
        int fill;

        // Columns are inclusive and must lie within 0..panelWidth-1. For example, a width of 3
        // accepts endColumn up to 2, and startColumn 2 with endColumn 1 is rejected.
        if (startColumn > endColumn || endColumn > panelWidth - 1) {

            throw new IllegalArgumentException ();
        }

        // Defaults for NEITHER: the component neither stretches nor takes extra width.
        resizeWeight = 0;
        fill = GridBagConstraints.NONE;

        switch (sizeToFit) {
        case BOTH:
            resizeWeight = 1.0;
            fill = GridBagConstraints.BOTH;
            break;
        case X:
            resizeWeight = 1.0;
            fill = GridBagConstraints.HORIZONTAL;
            break;
        // Y fills vertically but gets no weight. Row weight is always 0.0 here, so extra height
        // goes to the filler row.
        case Y:
            fill = GridBagConstraints.VERTICAL;
            break;
        }

        // Span is inclusive. For example, columns 1 to 3 give a gridwidth of 3.
        add (component, new GridBagConstraints (startColumn,
                                                row,
                                                endColumn - startColumn + 1,
                                                1,
                                                resizeWeight,
                                                0.0,
                                                align == Align.RIGHT ? GridBagConstraints.EAST
                                                        : GridBagConstraints.WEST,
                                                fill,
                                                new Insets (5, 5, 5, 5),
                                                0,
                                                0));
    }

    /**
     * Enables or disables the panel. Components which were already disabled
     * when the panel was disabled stay disabled when it is re-enabled.
     *
     * @param enabled
     *            <code>true</code> to enable the entire panel, or
     *            <code>false</code> to disable it.
     */
    void enablePanel (boolean enabled) {

        // Acts only on a real change of state. A second disable in a row would find everything
        // already disabled and record an empty set, so it is ignored.
        if (enabled && previouslyEnabled != null) {

            enableChildren (this, true, previouslyEnabled);
            previouslyEnabled = null;
        }
        else if (!enabled && previouslyEnabled == null) {

            // Components already disabled at this point are not recorded, so re-enabling leaves
            // them disabled.
            previouslyEnabled = new HashSet<Component> ();
            enableChildren (this, false, previouslyEnabled);
        }
    }

    /*
     * Do the actual work for enablePanel (). Note that we examine the target
     * panel as well as all of its subpanels recursively, looking at the
     * components.
     */
    private void enableChildren (JPanel panel, boolean reEnable, Set<Component> smartEnabled) {

        int componentCount;

        componentCount = panel.getComponentCount ();

        for (int i = 0; i < componentCount; i++) {

            Component component;

            component = panel.getComponent (i);

            // Only JPanel children are searched recursively. The subpanel itself is also recorded
            // and disabled like any other child.
            if (component instanceof JPanel) {

                JPanel subpanel;

                subpanel = (JPanel) component;
                enableChildren (subpanel, reEnable, smartEnabled);
            }

            if (reEnable) {

                if (smartEnabled.contains (component)) {

                    component.setEnabled (true);
                }
            }
            else {

                if (component.isEnabled ()) {

                    smartEnabled.add (component);
                    component.setEnabled (false);
                }
            }
        }
    }
}
