/*
 * Base for connection dialog sub-panels that build their Swing component lazily: getUI calls
 * createUI on first use and caches the result in ui, so later calls return the same component.
 */
package oracle.dbtools.raptor.connections;

import java.awt.Component;
import java.util.Properties;

import javax.swing.JComponent;

public abstract class ConnectionSubPanel {

    Component ui;

    protected abstract JComponent createUI();

    public abstract void initializeToDefaults();

    public abstract Properties getConnectionDetails();

    public abstract void setConnectionDetails( Properties p );

    public abstract void clear();

    public final Component getUI() {
        if ( ui == null ) {
            ui = createUI();
        }
        return ui;
    }
}
