package oracle.dbtools.raptor.controls.display.chart;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * An embeddable panel which lets the user edit a property value.
 */
abstract class AbstractActionPanel <T> extends AbstractLayoutPanel {

    /**
     * Constructs a new <code>AbstractActionPanel</code>.
     *
     * @param panelWidth
     *            the number of columns for use in layout
     */
    AbstractActionPanel (int panelWidth) {

        super (panelWidth);
    }

    /**
     * Sets the panel's value.
     *
     * @param value
     *            the value to set
     */
    abstract void setValue (T value);

    /**
     * Retrieves the panel's value.
     *
     * @return the panel's value
     */
    abstract T value ();

    /**
     * Retrieves the title to display on the dialog.
     *
     * @return the title to display on the dialog
     */
    abstract String title ();

    /**
     * Calls up a modal dialog so the user can edit a value.
     *
     * @param parent
     *            the parent component for this dialog
     * @param value
     *            the initial value to be edited
     * @return the value that the user has set, or <code>null</code> if he has
     *         cancelled his settings
     */
    T callDialog (Component parent, T value) {

        // Stays null unless OK closed the dialog. A null result therefore means either a cancel or
        // a panel whose value() is null.
        T callDialogResult = null;

        // Must run before the dialog is shown so the panel opens with the initial value loaded.
        setValue (value);

        if (runDialog (parent)) {

            callDialogResult = value ();
        }

        return callDialogResult;
    }

    /*
     * Build a modal dialog and call it up. Returns true only if the OK button
     * closed the dialog.
     */
    private boolean runDialog (Component parent) {

        // One-element array so the anonymous OK listener can set the flag, because it can only
        // capture final locals. The flag is read after the modal dialog returns.
        final boolean [] ok = {false};

        // The third argument makes the dialog modal, so setVisible (true) below blocks until one
        // of the buttons hides it.
        final JDialog dialog = new JDialog (JOptionPane.getFrameForComponent (parent), title (), true);
        dialog.setResizable (false);

        JPanel buttonPanel = new JPanel ();
        buttonPanel.setLayout (new BoxLayout (buttonPanel, BoxLayout.LINE_AXIS));
        buttonPanel.setBorder (BorderFactory.createEmptyBorder (0, 10, 10, 10));
        buttonPanel.add (Box.createHorizontalGlue ());

        JButton cancelButton = new JButton (ChartArb.getString ("CANCEL_BUTTON_LABEL"));
        cancelButton.addActionListener (new ActionListener () {

            public void actionPerformed (ActionEvent ev) {

                // Hiding without touching ok[0] leaves the result false. Closing the window by its
                // title bar does the same.
                dialog.setVisible (false);
            }
        });

        JButton okButton = new JButton (ChartArb.getString ("OK_BUTTON_LABEL"));
        okButton.addActionListener (new ActionListener () {

            public void actionPerformed (ActionEvent ev) {

                ok [0] = true;
                dialog.setVisible (false);
            }
        });

        // Pressing Enter anywhere in the dialog acts as OK.
        dialog.getRootPane ().setDefaultButton (okButton);

        buttonPanel.add (okButton);
        buttonPanel.add (Box.createRigidArea (new Dimension (10, 0)));
        buttonPanel.add (cancelButton);

        Container contentPane = dialog.getContentPane ();
        contentPane.setLayout (new GridBagLayout ());

        // Adding this panel to the dialog takes it out of any container it was in before.
        contentPane.add (this,
            new GridBagConstraints (0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
                new Insets (10, 10, 0, 10), 0, 0));

        contentPane.add (buttonPanel, new GridBagConstraints (0, 1, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets (10, 10, 10, 10), 0, 0));

        dialog.pack ();
        dialog.setLocationRelativeTo (parent);
        // Blocks here until the dialog is hidden, so ok[0] below already holds the final answer.
        dialog.setVisible (true);
        dialog.dispose ();

        return ok [0];
    }
}
