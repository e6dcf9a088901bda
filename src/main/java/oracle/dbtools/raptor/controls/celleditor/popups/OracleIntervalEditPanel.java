package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.IntervalController;
import oracle.dbtools.raptor.datatypes.objects.OraIntervalDatum;
import oracle.dbtools.raptor.ui.LayoutControl;

/**
 * <code>OracleIntervalEditPanel</code> provides the JDeveloper database edit panel
 * component for the editing of interval datums within datagrids and forms.
 */
public abstract class OracleIntervalEditPanel extends AbstractPopupCellEditor
{
    /**
     * The initial value passed to the editor.
     */
    protected Object _initValue;

    /**
     * The interval that will be edited.
     */
    protected OraIntervalDatum intervalDatum = getZero();

    /**
     * The component that allows the interval to be edited.
     */
    private IntervalController.EditorPanel _editorPanel;

    /**
     * The button that will clear the interval.
     */
    private JButton _zero;

    /**
     * The button that will reset the value to the initial value.
     */
    private JButton _reset;

    /**
     * The interval controller.
     */
    private IntervalController intervalController =
        new IntervalController(intervalDatum, true);

    /**
     * Instantiates a new <code>OracleIntervalEditPanel</code> instance.
     */
    public OracleIntervalEditPanel()
    {
        // Field initializers have already run here: intervalDatum came from getZero() and the
        // controller was built around it. intervalDatum must stay declared before
        // intervalController, or the controller would receive null.
        createIntervalEditPanel(true);
    }

    public void createIntervalEditPanel(boolean editable)
    {
        _editorPanel = intervalController.getEditorPanel(true);

        AbstractAction action = new AbstractAction("Now")
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Clears the datum in place, so the controller, which holds the same instance,
                // edits the cleared value.
                intervalDatum.clear();
            }
        };
        _zero = new JButton(action);
        _zero.setText(StringUtils.stripMnemonic(
                Messages.getString("IntervalEditPanel.7")));
        _zero.setMnemonic(StringUtils.getMnemonicKeyCode(
            Messages.getString("IntervalEditPanel.7")));

        JPanel resetPanel = null;

        // lay out the components

        JPanel intervalEditPanel = new JPanel(new GridBagLayout());
        resetPanel = new JPanel(new GridBagLayout());


        if (_editorPanel != null)
        {
            intervalEditPanel.add(_editorPanel, LayoutControl.GBC.gbc(
                0, 0, 1, 1,
                LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
                LayoutControl.GBC.Fill.X,
                LayoutControl.GBC.Spring.X));
        }
      


        if (resetPanel != null)

            intervalEditPanel.add(resetPanel, LayoutControl.GBC.gbc(
                0, 1,
                3, 1,
                LayoutControl.GBC.Inset.LINE_START_COMP));

        // Counts the buttons placed so far, so present buttons take consecutive columns with no
        // gap for an absent one.
        int i = 0;
        if (_zero != null)
        {
            resetPanel.add(_zero, LayoutControl.GBC.gbc(
                i, 0, 1, 1,
                LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
            i++;
        }
        if (_reset != null)
        {
            resetPanel.add(_reset, LayoutControl.GBC.gbc(
                i, 0, 1, 1,
                LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP));
            i++;
        }

        add(intervalEditPanel);

        // Button states must follow the controller from the start, not only after setEditable.
        enableUI();
    }

    public JComponent getComponent()
    {
        return this;
    }

    public String getHelpTopicId()
    {
        return "f1_extendeddataedit_html";
    }

    public JComponent getDefaultComponent()
    {
        // Focus goes to the first component that exists: editor panel, then zero button, then
        // reset button; null when none exists.
        if (_editorPanel != null)
            return _editorPanel.getDefaultComponent();
        if (_zero != null)
            return _zero;
        if (_reset != null)
            return _reset;
        return null;
    }

    /**
     * Determines whether the value has changed.
     */
    protected boolean hasChanged()
    {
        // A null initial value always counts as changed. For example, setValue(null) makes
        // getValue return the zero interval's datum rather than null.
        return _initValue == null || intervalController.hasChanged();
    }

    /**
     * Determines whether edit access is provided.
     */
    public boolean isEditable()
    {
        return intervalController.isEditable();
    }

    /**
     * Determines whether the value represents a NULL value.
     */
    public boolean isNULL()
    {
        return false;
    }

    /**
     * Sets whether edit access is provided.
     */
    public void setEditable(boolean isEditable)
    {
        intervalController.setEditable(isEditable);
        enableUI();
    }

    public String validateValue()
    {
        return null;
    }

    public void setPopupDialog(JEWTDialog popupDlg) {
    	// not used
    }

    /**
     * Sets the initial value of the edit panel, which will be presented for
     * editing.
     */
    protected void initValue(Object initValue, OraIntervalDatum value)
    {
        _initValue = initValue;
        // Uses replicate on the existing instance instead of reassigning the field, because the
        // controller keeps its reference to that instance.
        intervalDatum.replicate(value == null ? getZero() : value);
        // Loading the initial value must not count as an edit, so getValue keeps returning the
        // original object.
        intervalController.setChanged(false);
    }

    /**
     * Sets the initial value of the edit panel, which will be presented for
     * editing.
     */
    public abstract void setValue(Object value);

    /**
     * Returns the current value of the edited datum. If the value has not
     * changed, this will be the initial value.
     */
    public Object getValue()
    {
        // Unedited, the exact object passed to setValue comes back, even one of an unrelated type.
        if (hasChanged())
            return intervalDatum.getDatum();
        return _initValue;
    }

    /**
     * Resets the value of the edit panel to the initial value.
     */
    protected void reset()
    {
        // Goes through setValue so the subclass conversion runs again and the changed flag is
        // cleared.
        setValue(_initValue);
    }

    /**
     * Updates the enabled status of the UI components of this panel.
     */
    private void enableUI()
    {
        // Both buttons follow the controller's enabled state, which setEditable changes.
        if (_reset != null)
            _reset.setEnabled(intervalController.isEnabled());
        if (_zero != null)
            _zero.setEnabled(intervalController.isEnabled());
    }

    /**
     * Determines if the two objects are equal.
     * 
     * @param value1 The first object.
     * @param value2 The second object.
     * @return Returns <code>true</code> if the two objects are equal, else
     * <code>false</code>.
     */
    protected static boolean areEqual(Object value1, Object value2)
    {
        boolean result = false;

        // Null-safe: two nulls are equal, and a single null is never equal to a non-null value.
        if (value1 == value2)
            result = true;
        else if (value1 != null && value2 != null)
            result = value1.equals(value2);

        return result;
    }

    /**
     * Gets an interval instance that represents zero length.
     */
    protected abstract OraIntervalDatum getZero();
}
