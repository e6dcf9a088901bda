/*
 * Shows a long character value in a scrolling text area for popup cell editing. Above the text sit
 * a read-only field naming the IDE's line-terminator setting and a button that opens the
 * environment settings dialog. The constructor registers the panel as a change listener on the
 * environment options, reads the terminator, then builds the layout; dismissPopupEditor removes
 * that listener. Line breaks are turned into the platform separator on the way into the text area
 * and into the chosen terminator on the way out.
 */
package oracle.dbtools.raptor.controls.celleditor.popups;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.ide.Ide;
import oracle.ide.config.EnvironOptions;
import oracle.ide.config.IdeSettings;
import oracle.ide.resource.EnvironOptionsArb;
import oracle.ide.resource.ExtensionBundle;
import oracle.ide.util.ResourceUtils;

public class LongCharEditPanel extends AbstractPopupCellEditor implements ChangeListener{
	private static final long serialVersionUID = 1;

	IdeSettings settings = Ide.getSettings();
	String _EOLChars = null;
	String eolLabel = null;
	EnvironOptions envopts = null;

	protected Object value = null;
	protected boolean canChange = false;

	final JTextField _jtfLineTerminator = new JTextField();

	protected JTextArea jtaEditValue = new JTextArea();
	private JButton lineTermBtn = null;

	public LongCharEditPanel() {
		settings = Ide.getSettings();
		envopts = (EnvironOptions) settings.getData("environment-options");
		envopts.addChangeListener(this);
		// This must run before the layout is built, because the layout copies eolLabel into the
		// terminator field.
		getEOLSettings();
		getLongCharEditPanel();
	}

	public LongCharEditPanel(Object value,boolean canChange) {
		this();
		this.value = value;
		// setEditable can run here only because this() already created lineTermBtn.
		setEditable(canChange);
		setValue(value);
	}
	protected void getLongCharEditPanel() {

		this.setLayout(new GridBagLayout());

		JLabel label = new JLabel();
		String lineTermLabel = EnvironOptionsArb.getString(20);
		_jtfLineTerminator.setText(eolLabel);
		_jtfLineTerminator.setEditable(false);
		ResourceUtils.resLabel(label, _jtfLineTerminator, lineTermLabel);
		lineTermBtn = new JButton();

		lineTermBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				String bundle = ExtensionBundle.get("ENVIRONMENT_SETTINGS");
				settings.showDialog(Ide.getMainWindow(), new String [] {bundle});
			}
		});
		// canChange is still false during construction, so the button and text area start disabled
		// until setEditable is called.
		lineTermBtn.setEnabled(canChange);
		ResourceUtils.resButton(lineTermBtn, Messages.getString("LongCharEditPanel.0"));
		JLabel label1 = new JLabel();
		ResourceUtils.resLabel(label1, jtaEditValue, ControlsArb.getString("RESULTSET_EDIT_VALUE"));
		JScrollPane jspScrollPane = new JScrollPane(jtaEditValue);
		jspScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		jspScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		jtaEditValue.setRows(10);

		jtaEditValue.setEditable(canChange);

		// Row 0 holds the label, the terminator field (which takes the spare width) and the
		// button. Row 1 holds the value label across three columns. Row 2 holds the scroll pane,
		// which takes all spare height.
		GridBagConstraints gbcCurrent = new GridBagConstraints();
		gbcCurrent.gridx = 0;
		gbcCurrent.gridy = 0;
		gbcCurrent.gridwidth = 1;
		gbcCurrent.gridheight = 1;
		gbcCurrent.fill = GridBagConstraints.HORIZONTAL;
		gbcCurrent.anchor = GridBagConstraints.FIRST_LINE_START;
		this.add(label, gbcCurrent);

		gbcCurrent.gridx++;
		gbcCurrent.insets = new Insets(0, 5, 0, 0);
		gbcCurrent.weightx = 1.0f;
		gbcCurrent.anchor = GridBagConstraints.NORTHWEST;
		this.add(_jtfLineTerminator,gbcCurrent);

		gbcCurrent.gridx++;
		gbcCurrent.weightx = 0.0;
		this.add(lineTermBtn,gbcCurrent);

		gbcCurrent.gridx = 0;
		gbcCurrent.gridy++;
		gbcCurrent.gridwidth = 3;
		gbcCurrent.weightx = 1.0f;
		gbcCurrent.insets = new Insets(0, 0, 0, 0);
		this.add(label1, gbcCurrent);

		gbcCurrent.gridx = 0;
		gbcCurrent.gridy++;
		gbcCurrent.weightx = 1.0f;
		gbcCurrent.weighty = 1.0f;
		gbcCurrent.fill = GridBagConstraints.BOTH;
		this.add(jspScrollPane, gbcCurrent);

	}

	/**
	 * Re-reads the options on each call and maps the terminator code: 1 to CRLF, 2 to LF, 3 to CR,
	 * and any other code to the JVM line separator.
	 */
	protected void getEOLSettings() {
		String onWindows = "\r\n";
		String onUnix = "\n";
		String onMacos = "\r";
		settings = Ide.getSettings();
		envopts = (EnvironOptions) settings.getData("environment-options");
		int lineTerminator = envopts.getLineTerminator();
		if (lineTerminator == 1) {
			_EOLChars = onWindows;
			eolLabel = EnvironOptionsArb.getString(23);
		} else if (lineTerminator == 3) {
			_EOLChars = onMacos;
			eolLabel = EnvironOptionsArb.getString(25);
		} else if (lineTerminator == 2) {
			_EOLChars = onUnix;
			eolLabel = EnvironOptionsArb.getString(24);
		} else {
			// get platform line separator
			_EOLChars = System.getProperty("line.separator");
			eolLabel = EnvironOptionsArb.getString(22);
		}

	}

	public String getEOLChars() {
		return _EOLChars;
	}

	public EnvironOptions getEnvopts() {
		return envopts;
	}

	public String getEolLabel() {
		return eolLabel;
	}

	/**
	 * CRLF is listed first so that a Windows break matches as one separator rather than two.
	 */
	private static final String LINE_SEPARATOR_PATTERN = "\r\n|[\n\r\u2028\u2029\u0085]";

	public void setText(String longValue) {
		// For example, with a JVM separator of "\n", "a\r\nb\rc" becomes "a\nb\nc"; setValue
		// filters out null before calling this.
		String s = longValue.replaceAll(LINE_SEPARATOR_PATTERN, System.getProperty("line.separator"));
		jtaEditValue.setText(s);
	}

	public String getText() {
		// The separator is used as a regex. With separator "\n" and terminator "\r\n", "a\nb" is
		// returned as "a\r\nb".
		return jtaEditValue.getText().replaceAll(System.getProperty("line.separator"), _EOLChars);
	}

	public JComponent getDefaultComponent() {
		return jtaEditValue;
	}

	public void stateChanged(ChangeEvent event) {
		// The update is deferred to the event thread. It also changes _EOLChars, so later getText
		// calls use the new terminator.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getEOLSettings();
				_jtfLineTerminator.setText(eolLabel);
			}
		});
	}

	@Override
	public void dismissPopupEditor() {
		envopts.removeChangeListener(this);
		super.dismissPopupEditor();
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getHelpTopicId() {
		return "f1_extendeddataedit_html";
	}

	@Override
	public Object getValue() {
		// Returns the converted text as a String even when the user changed nothing.
		return getText();
	}

	public boolean isEditable() {
		return canChange;
	}

	@Override
	public boolean isNULL() {
		// Reports false even when the text is empty.
		return false;
	}

	public void setConnection(Connection conn) {
		// not used
	}

	@Override
	public void setEditable(boolean editable) {
		canChange = editable;
		lineTermBtn.setEnabled(canChange);
		jtaEditValue.setEditable(canChange);
	}

	public void setPopupDialog(JEWTDialog jewtd) {
		// not used
	}

	@Override
	public void setValue(Object value) {
		// A null value leaves the current text in place.
		if (value != null)
			setText(value.toString());
	}

	@Override
	public String validateValue() {
		return null;
	}

	@Override
	public void setFont(Font font) {
		// The null check covers any call made from a superclass constructor, before this class's
		// field initializers have created the text area.
		if (jtaEditValue != null) {
			jtaEditValue.setFont(font);
		}
	}

}
