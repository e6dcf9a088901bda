/*
 * Builds a wizard page that asks for a connection name, a username and host details, and moves
 * those values between its fields and a TraversableContext. onEntry fills the username field from
 * the context before the host panel restores its own fields; onExit checks and stores the username
 * first and then lets the host panel store its values. The host panel is created lazily on first
 * use and the same instance serves createComponent, onEntry and onExit, so subclasses change the
 * host section only through createHostPanel. createNamespace adds localhost as the default
 * hostname on top of the base namespace.
 */
package oracle.dbtools.raptor.cloud.connection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.cloud.connection.ui.BaseConnectionPanel;
import oracle.dbtools.raptor.cloud.connection.ui.PrivateHostPanel;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

/**
 * This class provides the default panel for creating Cloud connections via a
 * custom hostname.
 */
public abstract class CustomConnectionPanel
        extends BaseConnectionPanel {

    /**
     * Placed under the Cloud.DefaultHostname key by createNamespace.
     */
    private static final String DEFAULT_HOSTNAME = "localhost";

    /**
     * Read through getHost rather than directly, since it stays null until the first getHost call.
     */
    private PrivateHostPanel m_host;
    protected JTextField m_user = new JTextField();

    protected CustomConnectionPanel() {
    }

    /**
     * Creates the host panel on the first call and returns that same instance afterwards, so the
     * fields laid out by createComponent are the ones read and written by onEntry and onExit.
     */
    private PrivateHostPanel getHost() {
        if (m_host == null) {
            m_host = createHostPanel();
        }
        return m_host;
    }

    /**
     * Subclass hook for a different host panel; getHost calls it at most once per instance.
     */
    protected PrivateHostPanel createHostPanel() {
        return new PrivateHostPanel();
    }

    @Override
    public void onExit(TraversableContext tc)
            throws TraversalException {

        // Base checks run first, so if they throw, the username is neither checked nor stored.
        super.onExit(tc);

        String user = m_user.getText();
        // A null or empty username stops traversal with a localized message and leaves the context
        // untouched by this method.
        if (!ModelUtil.hasLength(user)) {
            throw new TraversalException(CloudBrowserResources.getString("NEW_CONN_MISSING_USERNAME"));
        }

        tc.put("Cloud.Username", user);

        // Host values are stored only after the username has passed, so a host failure leaves the
        // username already in the context.
        getHost().onExit(tc);
    }

    @Override
    public void onEntry(TraversableContext tc) {
        super.onEntry(tc);

        // When the key is absent, the field keeps whatever text it already had.
        String user = (String) tc.get("Cloud.Username");
        if (user != null) {
            m_user.setText(user);
        }

        getHost().onEntry(tc);

    }


    @Override
    protected final Component createComponent() {

        // Overrides the sizes so the page is never narrower than 300 pixels: a layout minimum of
        // 250 by 100 is reported as 300 by 100.
        JPanel comp = new JPanel(new GridBagLayout()) {

            @Override
            public Dimension getMinimumSize() {
                Dimension superSize = super.getMinimumSize();
                return new Dimension(Math.max(superSize.width, 300), superSize.height);
            }

            @Override
            public Dimension getPreferredSize() {
                Dimension superSize = super.getPreferredSize();
                Dimension minSize = getMinimumSize();
                // Preferred size is never below the minimum: a preferred 280 by 120 with a minimum
                // of 300 by 100 becomes 300 by 120.
                return new Dimension(Math.max(superSize.width, minSize.width), Math.max(superSize.height, minSize.height));
            }
        };

        JLabel label = new JLabel();
        // The label is bound to the name field inherited from the base panel, so its mnemonic
        // moves focus there.
        ResourceUtils.resLabel(label, m_name, CloudBrowserResources.getString("NEW_CONN_NAME"));
        comp.add(label, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));

        comp.add(m_name, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        label = new JLabel();
        ResourceUtils.resLabel(label, m_user, CloudBrowserResources.getString("NEW_CONN_USERNAME"));
        comp.add(label, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));

        comp.add(m_user, LayoutControl.GBC.gbc(1, 1, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

        // Name and username take grid rows 0 and 1, so the host panel adds its rows starting at
        // row 2.
        getHost().createComponent(comp, 2);

        return comp;
    }

    @Override
    public String getHelpID() {
        // No help topic or titles are supplied here; these methods are not final, so subclasses
        // can return their own.
        return null;
    }

    @Override
    public String getCreateTitle() {
        return null;
    }

    @Override
    public String getEditTitle() {
        return null;
    }
    
    @Override
    protected Namespace createNamespace(SessionInfo session, String[] allCloudConnections) {
        // The default hostname is added after the base namespace is built, so it replaces any
        // value the base put under the same key.
        Namespace ns = super.createNamespace(session, allCloudConnections);
        ns.put("Cloud.DefaultHostname", DEFAULT_HOSTNAME);
        return ns;
    }


}
