/*
 * Keeps one temporal datum that a TemporalController edits, and shows the controller's editor
 * panel above a row holding a single button that sets the datum to the current time. Subclasses
 * convert cell values to and from the datum with the DataType that configure stores, so configure
 * must run first. The panel is built on the first getCustomEditorComponent call and cached, and
 * getCustomEditorFocusComponent relies on the panel stored there.
 */
package oracle.dbtools.raptor.datatypes.ui.cell;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.TemporalController;
import oracle.dbtools.raptor.datatypes.DataType;
import oracle.dbtools.raptor.datatypes.objects.OraTemporalDatum;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.util.ResourceUtils;

public abstract class TemporalCustomCellEditor extends BaseCustomCellEditor {
    protected JPanel m_customEditorComponent;
    protected JPanel editorPanel;
    /**
     * The controller is constructed on this same object, so subclasses must copy new values into
     * it rather than assign a different datum.
     */
    protected OraTemporalDatum m_datum;
    protected TemporalController m_controller;
    protected DataType m_dataType;

    protected TemporalCustomCellEditor(OraTemporalDatum datum) {
        super(new BaseCellEditor());
        m_datum = datum;
        m_controller = new TemporalController(m_datum, true, null);
    }

    protected JComponent getCustomEditorComponent() {
        // Built once; later calls return the cached panel, and editorPanel is assigned only here.
        if (null == m_customEditorComponent) {
            editorPanel = m_controller.getEditorPanel();
            JButton button = new JButton();
            ResourceUtils.resButton(button, Messages.getString("DateTimeEditPanel.1")); //$NON-NLS-1$
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent actionEvent) {
                    // Updates the shared datum in place, the same object the controller was built
                    // on.
                    m_datum.setNow();
                }
            });

            m_customEditorComponent = new JPanel(new GridBagLayout());
            JPanel buttonPanel = new JPanel(new GridBagLayout());
            // Editor panel at grid cell (0,0); the button row goes beneath it at (0,1), spanning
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
        // editorPanel is null until getCustomEditorComponent has run, and the cast assumes the
        // controller returned its EditorPanel type.
        return ((TemporalController.EditorPanel) editorPanel).getDefaultComponent();
    }

    protected abstract Object getCustomEditorValue();

    protected abstract void setCustomEditorValue(Object value);

    public void configure(DataType dataType) {
        // Stored before delegating, so subclass conversions have the DataType available.
        m_dataType = dataType;
        super.configure(dataType);
    }
}
