/*
 * A wizard page where the user chooses whether exported connection passwords are encrypted with a
 * key or stripped. createContentPanel builds two grouped radio buttons, with a key and a
 * verify-key field between them. init restores the choice from the ImpExpFile stored under
 * ImportExport.DESTINATION and attaches a PasswordListener that is kept in the context. commit
 * detaches that listener, validates the key and writes the mode and key back to the destination.
 * While the page is active, the listener toggles the key fields and refreshes the wizard buttons,
 * so Next and Finish are enabled only for stripping or a non-empty key.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Arrays;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

class ExportPasswordPanel extends ImpExpPanel {
	private JRadioButton m_btnKey;
	private JRadioButton m_btnStrip;
	/**
	 * The key field drives the Next and Finish state and the listener; the verify field is read
	 * only in commit, where it must equal the key.
	 */
	private JPasswordField m_fldKey;
	private JPasswordField m_fldVerifyKey;

	protected JPanel createContentPanel() {
		final JPanel outer = LayoutControl.GBC.createPanel();

		final JMultiLineLabel label = new JMultiLineLabel();
		label.setText(ImpExpResources
				.getString("BOILERPLATE_PASSWORDS_EXPORT"));
		outer.add(label, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP,
				LayoutControl.GBC.Fill.XY));

		final ButtonGroup passwordBtns = new ButtonGroup();

		m_btnKey = new JRadioButton();
		ResourceUtils.resButton(m_btnKey, ImpExpResources
				.getString("OPTION_ENCRYPT_PASSWORDS"));
		// Encrypt is the default, so a destination with neither KEY nor STRIP mode opens in key
		// mode and Next stays disabled until a key is typed.
		m_btnKey.setSelected(true);
		passwordBtns.add(m_btnKey);
		outer.add(m_btnKey, LayoutControl.GBC.gbc(0, 1, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));

		// Nested key panel.
		final JPanel keyPanel = LayoutControl.GBC.createPanel();

		m_fldKey = new JPasswordField();
		final JLabel keyLabel = new JLabel();
		ResourceUtils.resLabel(keyLabel, m_fldKey, ImpExpResources
				.getString("LABEL_KEY"));
		keyPanel.add(keyLabel, LayoutControl.GBC.gbc(0, 0, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
		keyPanel.add(m_fldKey, LayoutControl.GBC.gbc(1, 0, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X,
				LayoutControl.GBC.Spring.X));

		m_fldVerifyKey = new JPasswordField();
		final JLabel keyVerifyLabel = new JLabel();
		ResourceUtils.resLabel(keyVerifyLabel, m_fldVerifyKey, ImpExpResources
				.getString("LABEL_VERIFY_KEY"));
		keyPanel.add(keyVerifyLabel, LayoutControl.GBC.gbc(0, 1, 1, 1,
				LayoutControl.GBC.Inset.LINE_START_COMP));
		keyPanel.add(m_fldVerifyKey, LayoutControl.GBC.gbc(1, 1, 1, 1,
				LayoutControl.GBC.Inset.LINE_LABEL2CONTROL_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		// The key fields sit in row 2, between the encrypt button in row 1 and the strip button in
		// row 3.
		outer.add(LayoutControl.GBC.createSubPanel(keyPanel), LayoutControl.GBC.gbc(0, 2, 1, 1,
				LayoutControl.GBC.Inset.NONE, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));

		m_btnStrip = new JRadioButton();
		ResourceUtils.resButton(m_btnStrip, ImpExpResources
				.getString("OPTION_STRIP_PASSWORDS"));
		passwordBtns.add(m_btnStrip);
		outer.add(m_btnStrip, LayoutControl.GBC.gbc(0, 3, 1, 1, LayoutControl.GBC.Inset.LINE_START_COMP));

		return outer;
	}

	@Override
	public String getHelpID() {
		return "f1_idedexportcxn_html";
	}

	@Override
	protected void init(final TraversableContext tc) {
		// Add listeners
		PasswordListener passwordListener = (PasswordListener) tc
				.get("ImportExport.PASSWORD_LISTENER");
		// The listener is created once per context and stored under
		// ImportExport.PASSWORD_LISTENER, so commit can look up the same instance to remove and
		// later entries reuse it.
		if (passwordListener == null) {
			passwordListener = new PasswordListener() {
				@Override
				public TraversableContext getTraversableContext() {
					// The anonymous subclass captures tc so that callbacks refresh the buttons of
					// this traversal.
					return tc;
				}
			};
			tc.put("ImportExport.PASSWORD_LISTENER", passwordListener);
		}

		// Restore existing state from destination, if any.
		final ImpExpFile dest = (ImpExpFile) tc.get("ImportExport.DESTINATION");
		// Requires an ImpExpFile under ImportExport.DESTINATION. With no mode set yet, the default
		// Encrypt selection is kept.
		if (dest.getMode() == ImpExpEngine.PasswordMode.KEY) {
			m_btnKey.setSelected(true);
			final String key = dest.getKey();
			if (key != null) {
				m_fldKey.setText(key);
				// Filling both fields with the stored key lets a returning user pass the match
				// check in commit without retyping.
				m_fldVerifyKey.setText(key);
			}
		} else if (dest.getMode() == ImpExpEngine.PasswordMode.STRIP) {
			m_btnStrip.setSelected(true);
		}

		// Listeners are attached only after the state is restored, so the selections and text set
		// above fire no callbacks; the single updateButtonStates call below then reflects the
		// final state. Only the key button and key field are watched, because choosing strip
		// deselects the key button, which fires its item event.
		m_btnKey.addItemListener(passwordListener);
		m_fldKey.getDocument().addDocumentListener(passwordListener);

		updateButtonStates(tc);
	}

	@Override
	protected void commit(final TraversableContext tc)
			throws TraversalException {
		// Remove listeners
		final PasswordListener passwordListener = (PasswordListener) tc
				.get("ImportExport.PASSWORD_LISTENER");
		if (passwordListener != null) {
			// Without this removal, the next init would register the same instance again and every
			// change would be handled twice.
			m_btnKey.removeItemListener(passwordListener);
			m_fldKey.getDocument().removeDocumentListener(passwordListener);
		}

		final ImpExpFile dest = (ImpExpFile) tc.get("ImportExport.DESTINATION");

		// Strip mode sets only the mode; a key already stored on the destination is left as it
		// was.
		if (m_btnStrip.isSelected()) {
			dest.setMode(ImpExpEngine.PasswordMode.STRIP);
		} else { // PasswordMode.KEY
			final char[] key = m_fldKey.getPassword();
			final char[] verifyKey = m_fldVerifyKey.getPassword();
			// Throwing TraversalException keeps the wizard on this page with the resource message
			// and title; for example, key "abc" with verify "abd" passes this length check but
			// fails the Arrays.equals check below.
			if (key.length == 0) {
				throw new TraversalException(ImpExpResources
						.getString("ERROR_MISSING_KEY"), ImpExpResources
						.getString("TITLE_INVALID_KEY"));
			}
			if (!Arrays.equals(key, verifyKey)) {
				throw new TraversalException(ImpExpResources
						.getString("ERROR_KEYS_DONT_MATCH"), ImpExpResources
						.getString("TITLE_INVALID_KEY"));
			}
			dest.setMode(ImpExpEngine.PasswordMode.KEY);
			dest.setKey(new String(key));
		}

		// Stores the updated destination back under the same context key for later pages.
		tc.put("ImportExport.DESTINATION", dest);
	}

	/**
	 * Returns false to disable the Back button, true to enable it and null to
	 * leave it unmodified.
	 */
	@Override
	protected Boolean getBackButtonState(TraversableContext tc) {
		return null;
	}

	/**
	 * Returns false to disable the Next button, true to enable it and null to
	 * leave it unmodified.
	 */
	@Override
	protected Boolean getNextButtonState(TraversableContext tc) {
		// Strip selected gives TRUE, key selected with an empty field gives false, and a key of
		// "x" gives true; a mismatched verify key is caught only in commit.
		Boolean bVal = Boolean.TRUE;
		if (m_btnKey.isSelected()) {
			char[] key = m_fldKey.getPassword();
			bVal = key != null && key.length > 0;
		}
		return bVal;
	}

	/**
	 * Returns false to disable the Finish button, true to enable it.
	 */
	@Override
	protected Boolean getFinishButtonState(TraversableContext tc) {
		// Finish is enabled in exactly the same cases as Next.
		return getNextButtonState(tc);
	}

	/**
	 * Listens for user actions, toggles the key fields and refreshes the
	 * wizard buttons.
	 */
	private abstract class PasswordListener implements ItemListener,
			DocumentListener {

		public abstract TraversableContext getTraversableContext();

		/**
		 * Both buttons share one ButtonGroup, so an event on the key button means either it was
		 * selected or strip was chosen in its place.
		 */
		public void itemStateChanged(final ItemEvent event) {
			if (m_btnKey.isSelected()) {
				m_fldKey.setEnabled(true);
				m_fldVerifyKey.setEnabled(true);
			} else { // m_btnStrip.isSelected()
				m_fldKey.setEnabled(false);
				m_fldVerifyKey.setEnabled(false);
			}
			updateButtonStates(getTraversableContext());
		}

		/**
		 * Every insert, removal or attribute change in the key field's document recomputes the
		 * Next and Finish states.
		 */
		public void insertUpdate(DocumentEvent event) {
			updateButtonStates(getTraversableContext());
		}

		public void removeUpdate(DocumentEvent event) {
			updateButtonStates(getTraversableContext());
		}

		public void changedUpdate(DocumentEvent event) {
			updateButtonStates(getTraversableContext());
		}
	}
}
