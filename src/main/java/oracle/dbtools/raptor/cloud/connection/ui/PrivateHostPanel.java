/*
 * A wizard step that collects a protocol, host, port, server path and optional service path, and
 * converts them to and from two URIs in the shared TraversableContext under "Cloud.Root" and
 * "Cloud.ServiceURI". onEntry fills the controls from an existing root URI, or from defaults when
 * there is none. onExit checks the host and rebuilds both URIs. The controls are fields that exist
 * before layout, so createComponent only places them, and their values outlive any one panel. The
 * "Cloud.HideServiceName" flag hides the service-path row; onExit then stores the root itself as
 * the service URI.
 */
package oracle.dbtools.raptor.cloud.connection.ui;

import java.awt.Component;
import java.net.URI;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.util.URIUtils;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.panels.Traversable;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.util.ModelUtil;

/**
 * Wizard panel that prompts for hostname, port, and application path.
 */
public class PrivateHostPanel implements Traversable {
	private static final String HTTP_PROTOCOL = "http";
    private static final String HTTPS_PROTOCOL = "https";
	private static final char HTTP_PROTOCOL_MNEMONIC = 'P';
	private static final char HTTPS_PROTOCOL_MNEMONIC = 'S';

	/**
	 * Both radio buttons go in one ButtonGroup, so selecting one deselects the other.
	 */
	public PrivateHostPanel() {
		m_grp.add(m_btnHttp);
		m_grp.add(m_btnHttps);
	}

	public void onEntry(TraversableContext cntx) {
		// The selection is cleared so a re-entry does not keep the earlier choice; every branch
		// below then selects exactly one button.
		m_grp.clearSelection();
		URI root = (URI) cntx.get("Cloud.Root");
		if (root != null) {
			String protocol = root.getScheme();
			// Any scheme other than https, including a null scheme, selects HTTP.
			if (HTTPS_PROTOCOL.equals(protocol)) {
				m_btnHttps.setSelected(true);
			} else {
				m_btnHttp.setSelected(true);
			}
			m_fldHost.setText(root.getHost());
			int port = root.getPort();
			// URI.getPort returns -1 when the URI has no explicit port, so the field is left blank
			// instead of showing -1; onExit turns a blank field back into -1.
			if (port == -1) {
				m_port.setText("");
			} else {
				m_port.setNumber(port);
			}
			String path = getDisplayPath(root.getPath());
			m_fldServerPath.setText(path);

			URI service = (URI) cntx.get("Cloud.ServiceURI");
			if (service != null) {
				URI relService = root.relativize(service);
				path = getDisplayPath(relService.getPath());
				m_fldServicePath.setText(path);
			}
		} else {
			// For a new connection the defaults are HTTP, port 80 and path /ords; the host is
			// filled only when the context supplies a default hostname.
			m_btnHttp.setSelected(true);
			String defaultHostname = (String) cntx
					.get("Cloud.DefaultHostname");
			if (defaultHostname != null) {
				m_fldHost.setText(defaultHostname);
			}
			m_port.setNumber(80);
			m_fldServerPath.setText("/ords");
		}
		// The service row stays visible unless the context holds Boolean.TRUE under this key;
		// onExit reads the row's visibility to decide whether to use the field.
		enableServiceName(!Boolean.TRUE.equals(cntx
				.get("Cloud.HideServiceName")));
	}

	private void enableServiceName(boolean b) {
		m_fldServicePath.setVisible(b);
		m_lblServicePath.setVisible(b);
	}

	public void onExit(TraversableContext cntx) throws TraversalException {
		String protocol = m_btnHttps.isSelected() ? HTTPS_PROTOCOL
				: HTTP_PROTOCOL;
		// The host is trimmed, so whitespace-only input counts as missing and raises
		// TraversalException.
		String host = m_fldHost.getText().trim();
		if (!ModelUtil.hasLength(host)) {
			throw new TraversalException(CloudBrowserResources
					.getString("NEW_CONN_MISSING_HOST"));
		}
		int port = -1;
		// A null number leaves the port at -1, meaning no explicit port.
		Number portNum = m_port.getNumber();
		if (portNum != null) {
			port = portNum.intValue();
		}
		String path = m_fldServerPath.getText();
		//path can be empty
		if (ModelUtil.hasLength(path) && !path.startsWith("/")) { //$NON-NLS-1$
			path = "/" + path; //$NON-NLS-1$
		}
		URI root = URIUtils.newURI(protocol, host, port, path, true);
		cntx.put("Cloud.Root", root);
		// The service URI falls back to the root when the service row is hidden or its field is
		// empty.
		URI service = root;
		if (m_fldServicePath.isVisible()) {
			String svcName = m_fldServicePath.getText();

			// One leading slash is removed, so the displayed "/sales" becomes "sales" and is
			// resolved under the root, which round-trips the form that getDisplayPath produces.
			if (svcName.startsWith("/")) { //$NON-NLS-1$
				svcName = svcName.substring(1);
			}
			if (ModelUtil.hasLength(svcName)) {
				service = URIUtils.newURI(root, svcName, true);
			}
		}
		cntx.put("Cloud.ServiceURI", service);
	}

	/**
	 * Ensures one leading slash and drops one trailing slash, and empty input stays empty: "ords/"
	 * gives "/ords", while "/" gives "" because it needs no prefix and its trimmed remainder is
	 * empty.
	 */
	private static String getDisplayPath(String pathStr) {
		StringBuilder path = new StringBuilder();
		if (pathStr.length() > 0) {
			if (!pathStr.startsWith("/")) { //$NON-NLS-1$
				path.append('/');
			}
			if (pathStr.endsWith("/")) { //$NON-NLS-1$
				path.append(pathStr.substring(0, (pathStr.length() - 1)));
			} else {
				path.append(pathStr);
			}
		}
		return path.toString();
	}

	/**
	 * Lays out five rows starting at row: the protocol buttons in a nested panel spanning four
	 * columns, then host, port, server path and service path, each with its label in column 0 and
	 * its field in column 1; row is advanced before each field row.
	 */
	public void createComponent(JPanel panel, int row) {
		JPanel pnl = LayoutControl.GBC.createPanel();
		JLabel label;

		// HTTP, HTTPS buttons
		ResourceUtils.resButton(m_btnHttp, HTTP_PROTOCOL);
		m_btnHttp.setMnemonic(HTTP_PROTOCOL_MNEMONIC);
		ResourceUtils.resButton(m_btnHttps, HTTPS_PROTOCOL);
		m_btnHttps.setMnemonic(HTTPS_PROTOCOL_MNEMONIC);
		pnl.add(m_btnHttp, LayoutControl.GBC.gbc(0, row, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
		pnl.add(m_btnHttps, LayoutControl.GBC.gbc(1, row, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP));
		// A horizontal spring in column 2 of the nested panel keeps the two buttons packed at the
		// start of the line.
		LayoutControl.GBC.addHSpring(pnl, 2);
		panel.add(
				pnl,
				LayoutControl.GBC.gbc(0, row, 4, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
						LayoutControl.GBC.Fill.X));

		// Hostname
		label = new JLabel();
		ResourceUtils.resLabel(label, m_fldHost, CloudBrowserResources
				.getString("NEW_PRIVATE_CONN_HOSTNAME"));
		row++;
		panel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		panel.add(m_fldHost, LayoutControl.GBC.gbc(1, row, 1, 1,
				LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
				LayoutControl.GBC.Spring.X));

		// Port
		label = new JLabel();
		ResourceUtils.resLabel(label, m_port, CloudBrowserResources
				.getString("NEW_PRIVATE_CONN_PORT"));
		row++;
		panel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		panel.add(m_port, LayoutControl.GBC.gbc(1, row, 1, 1,
				LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.NONE));

		// Server Path
		label = new JLabel();
		ResourceUtils.resLabel(label, m_fldServerPath, CloudBrowserResources
				.getString("NEW_PRIVATE_CONN_PATH"));
		row++;
		panel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		panel.add(m_fldServerPath, LayoutControl.GBC.gbc(1, row, 1, 1,
				LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
				LayoutControl.GBC.Spring.X));

		// Service name piece
		ResourceUtils.resLabel(m_lblServicePath, m_fldServicePath,
				getServiceNameLabel());
		label = m_lblServicePath;
		row++;
		panel.add(
				label,
				LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP,
						LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.Y));
		panel.add(
				m_fldServicePath,
				LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
						LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.XY));

		// eat up extra space at bottom
		LayoutControl.GBC.addVSpring(panel, 3);
	}

	/**
	 * A new panel is built on each call, but it holds the same field instances, so the controls
	 * keep their values across calls.
	 */
	public Component getComponent() {
		JPanel panel = LayoutControl.GBC.createPanel();
		createComponent(panel, 0);
		return panel;
	}

	public Object getExitTransition() {
		return null;
	}

	public String getHelpID() {
		return "f1_advcloudconnection_html"; //$NON-NLS-1$
	}

	public Component getInitialFocusComponent() {
		return m_fldHost;
	}

	/**
	 * A protected hook, so subclasses can supply a different label for the service-path row.
	 */
	protected String getServiceNameLabel() {
		return CloudBrowserResources
				.getString("NEW_PRIVATE_CONN_SERVICE_NAME");
	}

	private JRadioButton m_btnHttp = new JRadioButton();
	private JRadioButton m_btnHttps = new JRadioButton();
	private ButtonGroup m_grp = new ButtonGroup();
	private JTextField m_fldHost = new JTextField();
	private WholeNumberField m_port = new WholeNumberField(5);
	private JTextField m_fldServerPath = new JTextField();
	private JLabel m_lblServicePath = new JLabel();
	private JTextField m_fldServicePath = new JTextField();
}
