/*
 * A dialog page whose component is built lazily: a subclass supplies a label and an input
 * component, and the first getComponent call wraps them in a titled sub-panel that later calls
 * reuse.
 */
package oracle.dbtools.raptor.cloud.connection.ui;

import java.awt.Component;

import javax.swing.JComponent;

import oracle.dbtools.raptor.cloud.CloudConstants;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.Traversable;

/**
 * A page of the connection dialog that takes the host of the service, shown under its label.
 */
public abstract class HostPanel implements Traversable {

    private Component m_component;

    abstract String getLabel();

    abstract JComponent createComponent();

    @Override
    public final synchronized Component getComponent() {
        // Synchronization keeps createComponent to a single call even if two threads reach
        // getComponent at once.
        if (m_component == null) {
            m_component = LayoutControl.GBC.createTitledSubPanel(getLabel(), createComponent());
        }
        return m_component;
    }

    @Override
    public Object getExitTransition() {
        return null;
    }

    @Override
    public String getHelpID() {
        return CloudConstants.ID_HELP_NEW_CONNECTION;
    }
}
