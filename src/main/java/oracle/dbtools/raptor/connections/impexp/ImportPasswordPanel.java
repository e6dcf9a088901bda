/*
 * Wizard page that decides how passwords in the chosen import source are handled: decrypted with a
 * key the user types, or stripped. init reads the ImportSource that the filename page stored under
 * "ImportExport.SOURCE", preselects a radio button from its mode and attaches one listener, kept
 * in the context under "ImportExport.PASSWORD_LISTENER". The listener recomputes the button states
 * on every radio change or keystroke. commit detaches that listener, writes the chosen mode and
 * key back into the source, and rejects an empty or non-matching key with a TraversalException.
 */
package oracle.dbtools.raptor.connections.impexp;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Fill;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Inset;
import oracle.dbtools.raptor.ui.LayoutControl.GBC.Spring;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.jdeveloper.db.ConnectionException;

/**
* This panel is a JPanel which lets the user choose how passwords in the
* imported file are handled: decrypted with a key or stripped. It is a page
* of the wizard for import of connections.
*/
class ImportPasswordPanel extends ImpExpPanel {

	private JRadioButton m_btnKey;

	private JRadioButton m_btnStrip;

	private JPasswordField m_fldKey;

	@Override
	protected void init(TraversableContext tc) {
		// Keeping the listener in the context lets commit find and remove exactly the instance
		// added here.
		PasswordListener pl = (PasswordListener) tc.get("ImportExport.PASSWORD_LISTENER");
		if (pl == null) {
			// Anonymous inner class!
			pl = new PasswordListener() {

				// The anonymous subclass captures tc, so callbacks update the buttons against the
				// context of the visit that created it.
				public TraversableContext getTraversableContext() {
					return tc;
				}
			};
			tc.put("ImportExport.PASSWORD_LISTENER",pl);
		}
		
		ImpExpFile file = (ImpExpFile) tc.get("ImportExport.SOURCE");
		// Any mode other than KEY selects the strip button.
		if(file.getMode() == ImpExpEngine.PasswordMode.KEY){
			m_btnKey.setSelected(true);
			String s = file.getKey();
			// A key stored by an earlier commit is shown again when the user comes back to this
			// page.
			if (s != null) {
				m_fldKey.setText(s);
			}
		} else {
			m_btnStrip.setSelected(true);
		}
		
		// Listeners are attached after the preselection, so those setSelected calls do not reach
		// them.
		m_btnKey.addItemListener(pl);
		m_fldKey.getDocument().addDocumentListener(pl);
		
		// No listener fired for the preselection, so the button states are computed once here.
		updateButtonStates(tc);
	}

	@Override
	protected void commit(TraversableContext context) throws TraversalException {
		PasswordListener pl = (PasswordListener) context.get("ImportExport.PASSWORD_LISTENER");
		if (pl != null) {
			m_btnKey.removeItemListener(pl);
			m_fldKey.getDocument().removeDocumentListener(pl);
		}
		
		ImportSource source = (ImportSource) context.get("ImportExport.SOURCE");
		// Stripping needs no key, and setMode drops the cached connections so they reload with
		// SavePassword forced off.
		if (m_btnStrip.isSelected()) {
			source.setMode(ImpExpEngine.PasswordMode.STRIP);
		} else {
			char[] passArry = m_fldKey.getPassword();
			// With Key selected, an empty field fails here before the key is tried against the
			// file.
			if (passArry.length == 0) {
				throw new TraversalException(ImpExpResources
						.getString("ERROR_MISSING_KEY"),
						ImpExpResources.getString("TITLE_INVALID_KEY"));
			} else {
				// setMode and setKey each clear the cache, so isKeyValid reloads the file with
				// this key and returns false if any entry exported in Key mode lacks the ValidKey
				// checksum.
				source.setMode(ImpExpEngine.PasswordMode.KEY);
				source.setKey(new String(passArry));
				try {
					if(!source.isKeyValid()) {
						throw new TraversalException(ImpExpResources
								.getString("ERROR_KEY_NOT_VALID"),
								ImpExpResources.getString("TITLE_INVALID_KEY"));
					}
				} catch (ConnectionException e) {
					// A failure while reading the file is reported as a read error naming its
					// label, not as a wrong key.
					throw new TraversalException(ImpExpResources.format(
							"FILE_READ_ERROR", source.getLabel()),
							ImpExpResources.getString("FILE_READ_ERROR_TITLE"));
				}
			}
		}
		
		// The same updated source goes back under the key that later pages read.
		context.put("ImportExport.SOURCE", source);
	}

	@Override
	protected JPanel createContentPanel() {
		// Rows: description at 0, key radio at 1, labelled key field at 2, strip radio at 3; both
		// radios share one ButtonGroup, so exactly one is selected.
		JPanel panel1 = GBC.createPanel();

		// Description of the page.
		JMultiLineLabel desc = new JMultiLineLabel();
		desc.setText(ImpExpResources.getString("BOILERPLATE_PASSWORDS_IMPORT"));

		panel1.add(desc, GBC.gbc(0, 0, 1, 1,
				Inset.FIRST_LINE_START_COMP, Fill.XY));

		ButtonGroup btnGroup = new ButtonGroup();

		m_btnKey = new JRadioButton();
		ResourceUtils.resButton(m_btnKey, ImpExpResources.getString("OPTION_IMPORT_KEY"));
		m_btnKey.setSelected(true);

		btnGroup.add(m_btnKey);

		panel1.add(m_btnKey, GBC.gbc(0, 1, 1, 1,
				Inset.LINE_START_COMP));

		JPanel panel2 = GBC.createPanel();

		m_fldKey = new JPasswordField();

		JLabel label = new JLabel();
		ResourceUtils.resLabel(label, m_fldKey, ImpExpResources
				.getString("LABEL_KEY"));

		panel2.add(label, GBC.gbc(0, 0, 1, 1,
				Inset.FIRST_LINE_START_COMP));

		panel2.add(m_fldKey, GBC.gbc(1, 0, 1,
				1, Inset.FIRST_LINE_LABEL2CONTROL_COMP, Fill.X,
				Spring.X));

		panel1.add(GBC.createSubPanel(panel2), GBC.gbc(0, 2, 1, 1,
				Inset.NONE, Fill.X, Spring.X));

		m_btnStrip = new JRadioButton();
		ResourceUtils.resButton(m_btnStrip, ImpExpResources
				.getString("OPTION_STRIP_PASSWORDS"));
		btnGroup.add(m_btnStrip);

		panel1.add(m_btnStrip, GBC.gbc(0, 3, 1, 1,
				Inset.LINE_START_COMP));

		return panel1;
	}
	
	/**
	 * Returns the help ID
	 * @return help ID 
	 */
	public String getHelpID()
	{
		return "f1_idedimportcxn_html";
	}

	/**
	 * Abstract so each instance supplies its own context; the item callback also enables the key
	 * field only while Key is selected.
	 */
	private abstract class PasswordListener implements ItemListener, DocumentListener {
		public void itemStateChanged(ItemEvent e) {
			if (m_btnKey.isSelected()) {
				m_fldKey.setEnabled(true);
			} else {
				m_fldKey.setEnabled(false);
			}
			updateButtonStates(getTraversableContext());
		}

		public void insertUpdate(DocumentEvent e) {
			updateButtonStates(getTraversableContext());
		}

		public void removeUpdate(DocumentEvent e) {
			updateButtonStates(getTraversableContext());
		}

		public void changedUpdate(DocumentEvent e) {
			updateButtonStates(getTraversableContext());
		}

		public abstract TraversableContext getTraversableContext();
	}

	@Override
	protected Boolean getBackButtonState(TraversableContext tctx) {
		return null;
	}

	@Override
	protected Boolean getNextButtonState(TraversableContext tctx) {
		// With Key selected, Next needs at least one character: an empty field gives false, "a"
		// gives true; Strip always allows Next.
		if (m_btnKey.isSelected()) {
			char[] passArry = m_fldKey.getPassword();
			return passArry != null && passArry.length > 0;
		} else {
			return Boolean.TRUE;
		}
	}

	@Override
	protected Boolean getFinishButtonState(TraversableContext tctx) {
		// Plus: do the same checks like the NextButtonState
		if (tctx != null) {
			// Finish also needs a destination with at least one connection chosen for copy; a null
			// context skips this, leaving only the key rule.
			Destination dest = (Destination) tctx.get("ImportExport.DESTINATION");
			if (dest == null || dest.getConnectionsForCopy().size() == 0) {
				return Boolean.FALSE;
			}
		}
		if(m_btnKey.isSelected()){
			char[] passArry = m_fldKey.getPassword();
			return passArry != null && passArry.length > 0;
		}
		return Boolean.TRUE;
	}

}
