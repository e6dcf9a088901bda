/*
 * Keeps one interval datum that an IntervalController edits, and shows the controller's editor
 * panel above a row holding a single button that clears that datum. Subclasses supply the
 * conversion between cell values and the datum, using the DataType that configure stores, so
 * configure must run before any value moves in or out. getCustomEditorComponent builds and caches
 * the panel on first call, and getCustomEditorFocusComponent reads the panel stored there, so the
 * component has to be built before focus is asked for.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.IntervalController;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.objects.OraIntervalDatum;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.util.ResourceUtils;

public abstract class IntervalCustomCellEditor extends BaseCustomCellEditor {
    protected JPanel m_customEditorComponent;
    protected JPanel editorPanel;
    /**
     * The controller is constructed on this same object, so the value has to be changed in place;
     * assigning a new datum here would leave the controller editing the old one.
     */
    protected OraIntervalDatum m_datum;
    protected IntervalController m_controller;
    protected DataType m_dataType;

    protected IntervalCustomCellEditor(OraIntervalDatum datum) {
        super(new BaseCellEditor());
        m_datum = datum;
        m_controller = new IntervalController(m_datum, true);
    }

    protected JComponent getCustomEditorComponent() {
        // Built on the first call only; later calls return the cached panel, so editorPanel is
        // assigned exactly once.
        if (null == m_customEditorComponent) {
            editorPanel = m_controller.getEditorPanel(true);
            JButton button = new JButton();
            ResourceUtils.resButton(button, Messages.getString("DateTimeEditPanel.1"));
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // Clears the shared datum rather than replacing it, so the controller built on
                    // it sees the change.
                    m_datum.clear();
                }
            });

            m_customEditorComponent = new JPanel(new GridBagLayout());
            JPanel buttonPanel = new JPanel(new GridBagLayout());
            // Editor panel at grid cell (0,0); the button row sits beneath it at (0,1) and spans
            // three columns.
            m_customEditorComponent.add(editorPanel,
                                        LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
            m_customEditorComponent.add(buttonPanel,
                                        LayoutControl.GBC.gbc(0, 1, 3, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
            buttonPanel.add(button, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
        }

        return m_customEditorComponent;
    }

    protected JComponent getCustomEditorFocusComponent() {
        // editorPanel stays null until getCustomEditorComponent has run, and the cast assumes the
        // controller returned its own EditorPanel type.
        return ((IntervalController.EditorPanel) editorPanel).getDefaultComponent();
    }

    protected abstract Object getCustomEditorValue();

    protected abstract void setCustomEditorValue(Object value);

    public void configure(DataType dataType) {
        // Stored before delegating, so the DataType is in place for the subclass conversions.
        m_dataType = dataType;
        super.configure(dataType);
    }
}
