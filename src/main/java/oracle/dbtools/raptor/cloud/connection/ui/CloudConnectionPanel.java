/*
 * Edits one cloud connection in a Swing panel and moves its values between a string-keyed
 * Namespace, the form fields and a SessionInfo record. createNamespace turns a SessionInfo into
 * namespace entries, onEntry copies them into the fields, onExit checks the fields and writes them
 * back, and createConnectionInfo builds the new SessionInfo from those entries. The storage
 * panel's enabled checkbox turns the SFTP fields on or off and also sets what the test button
 * checks. The test button runs onExit into a scratch context, then tries an SSH or storage-service
 * connection under a progress dialog. Passwords are char arrays everywhere except inside the
 * storage panel, which gets and returns a String.
 */
package oracle.dbtools.raptor.cloud.connection.ui;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.io.IOException;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import oracle.dbtools.http.SessionInfo;
import oracle.dbtools.raptor.cloud.CloudBrowserResources;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.transfer.location.OracleStorageCloudService;
import oracle.dbtools.transfer.location.SshLocation;
import oracle.dbtools.util.Logger;
import oracle.dbtools.util.URIUtils;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.dialogs.ProgressException;
import oracle.ide.dialogs.ProgressRunnable;
import oracle.ide.panels.TDialogLauncher;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.Namespace;
import oracle.ide.util.ResourceUtils;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.util.ModelUtil;

public final class CloudConnectionPanel extends BaseConnectionPanel {
	/**
	 * Shown in the port field when the namespace holds no port; the SSH test connects to whatever
	 * the field then holds.
	 */
	private static final int DEFAULT_FTP_PORT = 22;
	/**
	 * Path suffix joined to the root URI to form the service URI; updateServiceName replaces it
	 * when a stored service URI extends the root.
	 */
	private static final String DEFAULT_SERVICE_KEY = "_sqldev/";

	/**
	 * Namespace keys shared by createNamespace, onEntry, onExit and createConnectionInfo, so all
	 * four must use the same key for each value.
	 */
	public static final String FTP_USERNAME_KEY = "Cloud.FTP.User";
	public static final String FTP_HOST_KEY = "Cloud.FTP.Host";
	public static final String FTP_PORT_KEY = "Cloud.FTP.Port";
	public static final String FTP_PWD_KEY = "Cloud.FTP.Password";

	private JTextField m_svcName = new JTextField();
	private JTextField m_user = new JTextField();
	private JPasswordField m_pwd = new JPasswordField();
	private JButton m_btnAdv = new JButton();
	private JTextField m_ftpHost = new JTextField();
	private WholeNumberField m_ftpPort = new WholeNumberField(5);
	private JTextField m_ftpUser = new JTextField();
	private JPasswordField m_ftpPwd = new JPasswordField();
	/**
	 * Holds the part of the service URI below the root, because the service field shows only the
	 * root and onExit and runAdvanced rebuild the full URI from both.
	 */
	private String m_svcKey = DEFAULT_SERVICE_KEY;
	private OSSPanel m_ossPanel = new OSSPanel();
	private JButton m_btnTest = new JButton();

	/**
	 * Mirrors the last value given to enableSftpControls; testTransportConnection reads it to
	 * choose the SSH test or the storage test.
	 */
	private boolean m_ftpEnabled = false;

	@Override
	public String getCreateTitle() {
		return CloudBrowserResources.getString("NEW_CONN_TITLE");
	}

	@Override
	public String getEditTitle() {
		return CloudBrowserResources.getString("EDIT_CONN_TITLE");
	}

	@Override
	public String getHelpID() {
		return "f1_cloudconnection_html";
	}

	@Override
	protected SessionInfo createConnectionInfo(Namespace namespace) {
		// Reads the entries that onExit wrote, so the casts rely on the types onExit stores; a
		// missing key simply gives null.
		String name = (String) namespace.get("Cloud.ConnectionName");
		URI rootUri = (URI) namespace.get("Cloud.Root");
		URI serviceUri = (URI) namespace.get("Cloud.ServiceURI");
		String user = (String) namespace.get("Cloud.Username");
		char[] pass = (char[]) namespace.get("Cloud.Password");

		String ftpHost = (String) namespace.get(FTP_HOST_KEY);
		Number ftpPort = (Number) namespace.get(FTP_PORT_KEY);
		// -1 stands for no port, and createNamespace maps -1 back to null, so an unset port stays
		// unset across a save and reload.
		int iFtpPort = ftpPort != null ? ftpPort.intValue() : -1;
		String ftpUser = (String) namespace.get(FTP_USERNAME_KEY);
		char[] ftpPwd = (char[]) namespace.get(FTP_PWD_KEY);

		SessionInfo.SftpInfo sftpInfo = new SessionInfo.SftpInfo(ftpUser, ftpPwd, ftpHost, iFtpPort);

		// Boolean.valueOf of a null String is false, so a namespace without "oss.enabled" builds a
		// record with storage disabled.
		boolean ossEnabled = Boolean.valueOf((String) namespace.get("oss.enabled"));
		String ossServiceName = (String) namespace.get("oss.service_name");
		String ossIdentityDomain = (String) namespace.get("oss.identity_domain");
		String ossUserName = (String) namespace.get("oss.username");
		char[] ossPwd = (char[]) namespace.get("oss.password");
		String ossServiceUrl = (String) namespace.get("oss.service_url");
		SessionInfo.OssInfo ossInfo = new SessionInfo.OssInfo(ossEnabled, ossServiceName, ossIdentityDomain,
				ossUserName, ossPwd, ossServiceUrl);

		return new SessionInfo(name, rootUri, serviceUri, user, pass, sftpInfo, ossInfo);
	}

	@Override
	protected Namespace createNamespace(SessionInfo info, String[] existingNames) {
		// The SFTP and storage entries are added only when the record has them, so a new
		// connection starts without them and onEntry supplies its defaults.
		Namespace namespace = super.createNamespace(info, existingNames);
		if (info != null) {
			SessionInfo.SftpInfo sftpInfo = info.getSftpInfo();
			if (sftpInfo != null) {
				namespace.put(FTP_USERNAME_KEY, sftpInfo.getSftpUser());
				namespace.put(FTP_PWD_KEY, sftpInfo.getSftpPass());
				namespace.put(FTP_HOST_KEY, sftpInfo.getSftpHost());
				// A stored port such as 2222 goes in as Integer 2222, while -1 goes in as null so
				// that onEntry falls back to the default port.
				int port = sftpInfo.getSftpPort();
				namespace.put(FTP_PORT_KEY, port != -1 ? Integer.valueOf(port) : null);
			}
			SessionInfo.OssInfo ossInfo = info.getOssInfo();
			if (ossInfo != null) {
				namespace.put("oss.enabled", Boolean.toString(ossInfo.isOssEnabled()));
				namespace.put("oss.service_name", ossInfo.getOssServiceName());
				namespace.put("oss.identity_domain", ossInfo.getOssIdentityDomain());
				namespace.put("oss.username", ossInfo.getOssUserName());
				namespace.put("oss.password", ossInfo.getOssPassword());
				namespace.put("oss.service_url", ossInfo.getOssServiceUrl());
			}
		}
		return namespace;
	}

	@Override
	public void onEntry(TraversableContext context) {
		super.onEntry(context);

		String user = (String) context.get("Cloud.Username");
		if (user != null)
			m_user.setText(user);

		// A null or empty array leaves the field as it is, so an empty saved password does not
		// clear text already typed.
		char[] pwd = (char[]) context.get("Cloud.Password");
		if (pwd != null && pwd.length > 0)
			m_pwd.setText(new String(pwd));

		// Splits the stored service URI into the root shown in the field and the suffix kept in
		// m_svcKey.
		updateServiceName(context);

		String ftpHost = (String) context.get(FTP_HOST_KEY);
		if (ftpHost != null)
			m_ftpHost.setText(ftpHost);
		// With no stored port the field shows DEFAULT_FTP_PORT, so onExit always finds a number to
		// store.
		Number ftpPort = (Number) context.get(FTP_PORT_KEY);
		if (ftpPort != null)
			m_ftpPort.setNumber(ftpPort);
		else
			m_ftpPort.setNumber(DEFAULT_FTP_PORT);
		String ftpUser = (String) context.get(FTP_USERNAME_KEY);
		if (ftpUser != null)
			m_ftpUser.setText(ftpUser);
		char[] ftpPwd = (char[]) context.get(FTP_PWD_KEY);
		if (ftpPwd != null && ftpPwd.length > 0)
			m_ftpPwd.setText(new String(ftpPwd));

		Object oss = context.get("oss.enabled");

		// Set both enabled attributes
		//
		if (null == oss) {
			oss = Boolean.TRUE.toString();
			context.put("oss.enabled", oss);
		}
		// SFTP controls take the inverse of the storage flag: "true" disables them and points the
		// test button at the storage service.
		enableSftpControls(!Boolean.parseBoolean((String) oss));

		// The OSS panel expects the password as a String
		//
		oss = context.get("oss.password");
		// The storage panel reads the password as a String, so a stored char array is converted
		// first; onExit converts it back after the panel writes it.
		if (oss instanceof char[])
			context.put("oss.password", new String((char[]) oss));
		m_ossPanel.onEntry(context);
	}

	private void updateServiceName(Namespace namespace) {
		String rootUri = null;
		URI uri = (URI) namespace.get("Cloud.Root");
		if (uri != null) {
			rootUri = uri.toString();
			uri = (URI) namespace.get("Cloud.ServiceURI");
			if (uri != null) {
				String svcUri = uri.toString();
				if (svcUri.startsWith(rootUri))
					m_svcKey = svcUri.substring(rootUri.length());
			}
		}
		m_svcName.setText(rootUri);
	}

	@Override
	public void onExit(TraversableContext context) throws TraversalException {
		// Checks run in order, user name first and then service home; a failure focuses the field
		// and throws before any context key is written, which stops the traversal.
		String user = m_user.getText().trim();
		if (!ModelUtil.hasLength(user)) {
			m_user.requestFocusInWindow();
			throw new TraversalException(CloudBrowserResources.getString("NEW_CONN_MISSING_USERNAME"));
		}

		// The password is not checked, so an empty one is accepted.
		char[] pwd = m_pwd.getPassword();

		URI serviceName = getServiceURI(m_svcName.getText());
		if (serviceName == null) {
			m_svcName.requestFocusInWindow();
			throw new TraversalException(CloudBrowserResources.getString("NEW_CONN_MISSING_SERVICE_HOME"));
		}

		// The full service URI is the parsed root joined with the saved suffix, by default
		// "_sqldev/".
		URI serviceURI = URIUtils.newURI(serviceName, m_svcKey);

		// SFTP values are written even while the SFTP fields are disabled, so they are kept for a
		// later switch back.
		context.put(FTP_USERNAME_KEY, m_ftpUser.getText());
		context.put(FTP_HOST_KEY, m_ftpHost.getText());
		context.put(FTP_PORT_KEY, m_ftpPort.getNumber());
		context.put(FTP_PWD_KEY, m_ftpPwd.getPassword());

		context.put("Cloud.Username", user);
		context.put("Cloud.Password", pwd);
		context.put("Cloud.Root", serviceName);
		context.put("Cloud.ServiceURI", serviceURI);
		// The storage panel writes its own entries here; its String password is then turned back
		// into the char array that createConnectionInfo expects.
		m_ossPanel.onExit(context);
		Object oss = context.get("oss.password");
		if (oss instanceof String)
			context.put("oss.password", ((String) oss).toCharArray());
		// The base class runs last, after every entry this panel owns is in the context.
		super.onExit(context);
	}

	@Override
	protected final Component createComponent() {
		// Rows from top to bottom: the name, then titled sections for the database, the storage
		// service and SFTP, then the test button; each section counts its own rows from zero.
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;

		// Name field
		JLabel label = new JLabel();
		ResourceUtils.resLabel(label, m_name, CloudBrowserResources.getString("NEW_CONN_NAME"));
		panel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
		panel.add(m_name, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		// Public section
		row = 0;
		JPanel publicPanel = new JPanel(new GridBagLayout());

		// Database row panel

		label = new JLabel();
		ResourceUtils.resLabel(label, m_user, CloudBrowserResources.getString("NEW_CONN_USERNAME"));
		publicPanel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
		publicPanel.add(m_user, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		row++;
		label = new JLabel();
		ResourceUtils.resLabel(label, m_pwd, CloudBrowserResources.getString("NEW_CONN_PASSWORD"));
		m_pwd.setToolTipText(CloudBrowserResources.getString("AUTHENTICATION_PWD_TOOLTIP"));
		publicPanel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		publicPanel.add(m_pwd, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		row++;
		label = new JLabel();
		ResourceUtils.resLabel(label, m_svcName, CloudBrowserResources.getString("NEW_PUBLIC_CONN_SERVICE"));
		m_svcName.setColumns(30);
		// The advanced button opens the dialog that edits the root and service URI together.
		m_btnAdv.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				runAdvanced();
			}
		});
		ResourceUtils.resButton(m_btnAdv, CloudBrowserResources.getString("NEW_PUBLIC_CONN_ADVANCED"));
		publicPanel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		publicPanel.add(m_svcName, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		row++;
		publicPanel.add(m_btnAdv,
				LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.NONE,
						LayoutControl.GBC.Spring.NONE, LayoutControl.GBC.Anchor.LAST_LINE_END));

		JPanel subPanel = LayoutControl.GBC.createTitledSubPanel(CloudBrowserResources.getString("NEW_PUBLIC_DB_LABEL"), publicPanel);

		row++;
		panel.add(subPanel, LayoutControl.GBC.gbc(0, row, 2, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.X,
				LayoutControl.GBC.Anchor.CENTER));

		// OSS Panel
		subPanel = LayoutControl.GBC.createTitledSubPanel(CloudBrowserResources.getString("NEW_PUBLIC_OSS_LABEL"), m_ossPanel.createComponent());
		// Same rule as onEntry: unticking storage enables the SFTP fields, ticking it disables
		// them.
		m_ossPanel.addEnabledItemListener(e -> enableSftpControls(e.getStateChange() == ItemEvent.DESELECTED));

		row++;
		panel.add(subPanel, LayoutControl.GBC.gbc(0, row, 2, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.X,
				LayoutControl.GBC.Anchor.CENTER));

		// FTP Panel
		JPanel ftpPanel = new JPanel(new GridBagLayout());
		row = 0;
		label = new JLabel();
		ResourceUtils.resLabel(label, m_ftpUser, CloudBrowserResources.getString("NEW_PUBLIC_FTP_USERNAME"));
		ftpPanel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
		// Spans three columns so the user field lines up with the host field, the port label and
		// the port field on the host row.
		ftpPanel.add(m_ftpUser, LayoutControl.GBC.gbc(1, row, 3, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		row++;
		label = new JLabel();
		ResourceUtils.resLabel(label, m_ftpPwd, CloudBrowserResources.getString("NEW_PUBLIC_FTP_PASSWORD"));
		m_ftpPwd.setToolTipText(CloudBrowserResources.getString("AUTHENTICATION_PWD_TOOLTIP"));
		ftpPanel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		ftpPanel.add(m_ftpPwd, LayoutControl.GBC.gbc(1, row, 3, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		row++;
		label = new JLabel();
		ResourceUtils.resLabel(label, m_ftpHost, CloudBrowserResources.getString("NEW_PRIVATE_CONN_HOSTNAME"));
		ftpPanel.add(label, LayoutControl.GBC.gbc(0, row, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));
		ftpPanel.add(m_ftpHost, LayoutControl.GBC.gbc(1, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		label = new JLabel();
		ResourceUtils.resLabel(label, m_ftpPort, CloudBrowserResources.getString("NEW_PRIVATE_CONN_PORT"));
		ftpPanel.add(label, LayoutControl.GBC.gbc(2, row, 1, 1, LayoutControl.GBC.Inset.LINE_CONTROL2CONTROL_COMP));
		ftpPanel.add(m_ftpPort, LayoutControl.GBC.gbc(3, row, 1, 1, LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP));

		subPanel = LayoutControl.GBC.createTitledSubPanel(CloudBrowserResources.getString("NEW_PUBLIC_FTP_LABEL"), ftpPanel);

		row++;
		panel.add(subPanel, LayoutControl.GBC.gbc(0, row, 2, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.X,
				LayoutControl.GBC.Anchor.CENTER));

		// Ping test
		JPanel pingPanel = LayoutControl.GBC.createSubPanel(m_btnTest);
		// The button's current label, set by enableSftpControls, becomes the title of the progress
		// and result dialogs.
		m_btnTest.addActionListener(e -> testTransportConnection(m_btnTest.getText()));

		row++;
		panel.add(pingPanel, LayoutControl.GBC.gbc(0, row, 2, 1, LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.XY, LayoutControl.GBC.Spring.X,
				LayoutControl.GBC.Anchor.CENTER));

		LayoutControl.GBC.addVSpring(panel, 1);
		return panel;
	}

	/**
	 * Returns null for null, blank or unparsable text; a parse failure is logged, not thrown, so
	 * callers report it as a missing service home.
	 */
	private URI getServiceURI(String uri) {
		if (uri != null) {
			uri = uri.trim();
			if (uri.length() > 0) {
				try {
					return URIUtils.newURI(uri, true);
				} catch (Exception e) {
					Logger.warn(CloudConnectionPanel.class, e);
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Fills a scratch namespace with the current root and service URI, both null when the field is
	 * blank, and shows PrivateHostPanel on it; only a confirmed dialog copies the result back
	 * through updateServiceName, so cancelling changes nothing.
	 */
	private void runAdvanced() {
		Namespace namespace = new Namespace();
		URI serviceName = getServiceURI(m_svcName.getText());
		URI serviceUri = null;
		if (serviceName != null)
			serviceUri = URIUtils.newURI(serviceName, m_svcKey);
		namespace.put("Cloud.Root", serviceName);
		namespace.put("Cloud.ServiceURI", serviceUri);

		PrivateHostPanel panel = new PrivateHostPanel();
		TDialogLauncher launcher = new TDialogLauncher(m_btnAdv, CloudBrowserResources.getString("NEW_PUBLIC_CONN_ADV_DIALOG"), panel, namespace);
		launcher.setPackDialog(true);
		launcher.initDialog().setInitialFocus(panel.getInitialFocusComponent());
		if (launcher.showDialog()) {
			updateServiceName(namespace);
		}
	}

	/**
	 * Called from onEntry and from the storage checkbox listener; keeps the field states,
	 * m_ftpEnabled and the test button label in step.
	 */
	private void enableSftpControls(boolean enable) {
		m_ftpEnabled = enable;
		m_ftpHost.setEnabled(enable);
		m_ftpPort.setEnabled(enable);
		m_ftpPwd.setEnabled(enable);
		m_ftpUser.setEnabled(enable);
		String testText = null;
		if (enable) {
			testText = CloudBrowserResources.format("TEST_BUTTON_LABEL", CloudBrowserResources.getString("NEW_PUBLIC_FTP_LABEL"));
		} else {
			testText = CloudBrowserResources.format("TEST_BUTTON_LABEL", CloudBrowserResources.getString("NEW_PUBLIC_OSS_LABEL"));
		}
		ResourceUtils.resButton(m_btnTest, testText);
	}

	/**
	 * onExit on a scratch context checks the main form and collects the storage values without
	 * touching the real wizard context; the SSH test also needs a user and a host; any check
	 * failure is shown as a dialog over the button.
	 */
	private void testTransportConnection(String title) {
		TraversableContext context = new TraversableContext(new Namespace(), 0);
		try {
			onExit(context);
			if (m_ftpEnabled) {
				String user = m_ftpUser.getText().trim();
				if (!ModelUtil.hasLength(user)) {
					m_ftpUser.requestFocusInWindow();
					throw new TraversalException(CloudBrowserResources.getString("NEW_CONN_MISSING_USERNAME"));
				}
				String host = m_ftpHost.getText().trim();
				if (!ModelUtil.hasLength(host)) {
					m_ftpHost.requestFocusInWindow();
					throw new TraversalException(CloudBrowserResources.getString("NEW_CONN_MISSING_HOST"));
				}
				testTransportConnectionFtp(title);
			} else {
				testTransportConnectionOss(title, context);
			}
		} catch (TraversalException ee) {
			ee.showMessageDialog(m_btnTest);
		}

	}

	/**
	 * Takes the storage values from the scratch context filled by onExit, where the password is
	 * already a char array again.
	 */
	private void testTransportConnectionOss(String title, final TraversableContext data) {
		TestConnectRunnable runner = new TestConnectRunnable(m_btnTest, title, null) {
			@Override
			protected void doWorkImpl() throws IOException {
				String name = (String) data.get("oss.service_name");
				String domain = (String) data.get("oss.identity_domain");
				String username = (String) data.get("oss.username");
				char[] password = (char[]) data.get("oss.password");
				String url = (String) data.get("oss.service_url");
				// Any failure from constructing or connecting is caught and reported by
				// TestConnectRunnable.doWork.
				OracleStorageCloudService sc = new OracleStorageCloudService(name, domain, username, password, url);
				sc.connect();
			}
		};
		try {
			runner.start(true);
		} catch (Exception e) {
			// Reports failures from starting the runner itself; errors from the connection attempt
			// are shown inside doWork.
			MessageDialog.error(m_btnTest, e.getMessage(), title, null);
		}
	}

	private void testTransportConnectionFtp(final String title) {
		TestConnectRunnable runner = new TestConnectRunnable(m_btnTest, title, null) {
			@Override
			protected void doWorkImpl() throws IOException {
				// Reads the SSH values straight from the fields, not from the scratch context.
				SshLocation test = new SshLocation(m_ftpHost.getText(), m_ftpPort.getNumber().intValue(), m_ftpUser.getText(), null);
				test.setPassword(new String(m_ftpPwd.getPassword()));

				// disconnect runs in finally so the session is closed even when connect fails.
				try {
					test.connect();
				} finally {
					test.disconnect();
				}
			}
		};
		try {
			runner.start(true);
		} catch (ProgressException ee) {
			MessageDialog.error(m_btnTest, ee.getMessage(), title, null);
		}
	}

	/**
	 * Runs one connection attempt under a progress dialog and shows the result as success,
	 * canceled or an error message; subclasses supply only the attempt in doWorkImpl.
	 */
	private static abstract class TestConnectRunnable extends ProgressRunnable {
		boolean m_canceled;
		Component m_parent;
		String m_title;
		String m_helpTopic;

		public TestConnectRunnable(Component parent, String title, String helpTopic) {
			m_parent = parent;
			m_title = title;
			m_helpTopic = helpTopic;
			setTitle(title);
		}

		@Override
		protected Object doWork() throws Exception {
			try {
				doWorkImpl();
				// Cancellation is checked only after doWorkImpl returns, so an attempt that
				// finishes after a cancel request is reported as canceled, not successful.
				if (isCanceled()) {
					MessageDialog.error(m_parent, CloudBrowserResources.getString("TEST_RESULT_CANCELED"), m_title, m_helpTopic);
				} else {
					MessageDialog.information(m_parent, CloudBrowserResources.getString("TEST_RESULT_SUCCESS"), m_title, m_helpTopic);
				}
			} catch (Throwable ee) {
				// The message of the direct cause is added on a new line, so a wrapped error shows
				// both its own message and the cause's.
				String m = ee.getMessage();
				if (ee.getCause() != null) {
					m += "\n" + ee.getCause().getMessage();
				}
				MessageDialog.error(m_parent, m, m_title, m_helpTopic);
			}
			// The result is not used; the outcome is reported only through the dialogs above.
			return null;
		}

		/**
		 * Makes one connection attempt and throws to signal failure; returning normally counts as
		 * success unless canceled.
		 */
		protected abstract void doWorkImpl() throws IOException;

		@Override
		protected void doCancel() {
			// The flag is set after the base cancel, and doWork reads it once doWorkImpl returns.
			super.doCancel();
			m_canceled = true;
		}

		boolean isCanceled() {
			return m_canceled;
		}
	}
}
