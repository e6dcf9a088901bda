/*
 * Builds the user-properties form of a security dialog as a single GridBagLayout panel: a user
 * name, a pair of password fields, several account checkboxes, and default and temporary
 * tablespace combo boxes. The constructor places each component on a grid row tracked by the
 * counter i. Optional rows for sharded user and object-privilege copying shift every later row
 * down by one. The constructor reads the connection only to decide whether the edition checkbox is
 * enabled. Two listeners link the controls: a focus check that keeps the two passwords matching,
 * and an OS-user toggle that turns the password controls on and off.
 */
package oracle.dbtools.raptor.dialogs.security;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.sql.Connection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.common.utils.Version;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.utils.DatabaseFeatureRegistry;
import oracle.dbtools.raptor.utils.RaptorVersionTracker;
import oracle.ide.help.HelpSystem;

public class UserPanel extends JPanel {
	/**
	 * Callers read and set the controls through these public fields directly, since the panel has
	 * no getters or value-conversion methods.
	 */
	public  JComboBox  tempTablespace;
	public  JComboBox  defTablespace;
	public  JCheckBox  osUser;
	public  JPasswordField userPass2;
	public  JPasswordField userPass1;
	public  JTextField userName;
	public  JCheckBox  accountLocked;
	public  JCheckBox  editionEnabled;
	public  JCheckBox  passExpired;
	/**
	 * Created only when the constructor receives isFeatureShardedUser as true; otherwise it stays
	 * null, so callers must check it before use.
	 */
	public  JCheckBox  shardedUser;
	/**
	 * Created only when canCopyObjectPrivs is true; otherwise null.
	 */
	public  JCheckBox  copyObjectPrivs;

	private static final long serialVersionUID = 1L;
	
	/**
	 * readOnly affects only the sharded-user checkbox, and selectShardUser only sets that
	 * checkbox's initial state; both have no effect when the sharded row is not built.
	 */
	public UserPanel(Connection conn, boolean canCopyObjectPrivs, boolean readOnly, boolean isFeatureShardedUser, boolean selectShardUser) {
		// The edition checkbox is enabled only when this version check of the connection against
		// 11.2 returns true; the checkbox is still shown either way.
		boolean isEditionEnabled = RaptorVersionTracker.checkVersion(conn, null, new Version("11.2"));
		final DefaultConnectionIdentifier id = DefaultConnectionIdentifier.createIdentifier(conn);
		final boolean isFeatShardedUser = DatabaseFeatureRegistry.isFeatureEnabled(id, "sharded_user") ;
	
		HelpSystem hs = HelpSystem.getHelpSystem();
		// Registers this help topic for the panel, so context help invoked on it opens this page.
		hs.registerTopic(this, "f1_userdialoguser_html");
		// Running grid row: each block places its component at row i and then advances i. To
		// insert a row, add the block and its increment at the right point; the later rows follow
		// automatically.
		int i = 0;

		setLayout(new GridBagLayout());
		
		JLabel userNameLabel = new JLabel();
		userNameLabel.setName("userNameLabel");
		userNameLabel.setText(SecurityArb.getString("USER_NAME_LABEL"));
		GridBagConstraints gbc_1 = new GridBagConstraints();
		gbc_1.insets = new Insets(10, 10, 0, 0);
		gbc_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_1.anchor = GridBagConstraints.WEST;
		gbc_1.ipadx=15;
		gbc_1.gridy = i;
		gbc_1.gridx = 0;
		add(userNameLabel, gbc_1);
		
		userName = new JTextField();
		// The password fields below use the same document class, so any input rule it applies to
		// names also applies to passwords.
		userName.setDocument( new SubjectDialog.NameDocument() );
		userName.setName("userName");
		userName.getAccessibleContext().setAccessibleName(SecurityArb.getString("USER_NAME_LABEL"));
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = 2;
		gbc.insets = new Insets(10, 0, 0, 10);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridy = i;
		gbc.gridx = 1;
		add(userName, gbc);
		
		// Advancing by two leaves row 1 with no components; GridBagLayout gives an empty row no
		// height, so the separator still sits directly under the name row.
		i+=2;

		JSeparator userInfoSeparator = new JSeparator();
		GridBagConstraints gbc_sep = new GridBagConstraints();
		gbc_sep.weightx = 0.0;
		gbc_sep.insets = new Insets(5, 0, 5, 0);
		gbc_sep.anchor = GridBagConstraints.SOUTH;
		gbc_sep.fill = GridBagConstraints.HORIZONTAL;
		gbc_sep.gridwidth = 3;
		gbc_sep.gridy = i;
		gbc_sep.gridx = 0;
		add(userInfoSeparator, gbc_sep);

		i++;
		
		JLabel newPasswordLabel = new JLabel();
		newPasswordLabel.setName("newPasswordLabel");
		GridBagConstraints gbc_2 = new GridBagConstraints();
		gbc_2.insets = new Insets(0, 10, 0, 0);
		gbc_2.fill = GridBagConstraints.HORIZONTAL;
		gbc_2.anchor = GridBagConstraints.WEST;
		gbc_2.ipadx=15;
		gbc_2.gridy = i;
		gbc_2.gridx = 0;
		add(newPasswordLabel, gbc_2);
		newPasswordLabel.setText(SecurityArb.getString("NEW_PASSWORD_LABEL"));

		userPass1 = new JPasswordField();
		userPass1.setDocument( new SubjectDialog.NameDocument() );
		userPass1.setName("userPass1");
		userPass1.getAccessibleContext().setAccessibleName(SecurityArb.getString("NEW_PASSWORD_LABEL"));
		GridBagConstraints gbc_2_1 = new GridBagConstraints();
		gbc_2_1.gridwidth = 2;
		gbc_2_1.insets = new Insets(0, 0, 2, 10);
		gbc_2_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_2_1.anchor = GridBagConstraints.NORTHWEST;
		gbc_2_1.gridy = i;
		gbc_2_1.gridx = 1;
		add(userPass1, gbc_2_1);

		i++;
		
		JLabel confirmPasswordLabel = new JLabel();
		confirmPasswordLabel.setName("confirmPasswordLabel");
		confirmPasswordLabel.setText(SecurityArb.getString("CONFIRM_PASSWORD_LABEL"));
		GridBagConstraints gbc_3 = new GridBagConstraints();
		gbc_3.insets = new Insets(0, 10, 0, 0);
		gbc_3.fill = GridBagConstraints.HORIZONTAL;
		gbc_3.anchor = GridBagConstraints.WEST;
		gbc_3.ipadx=15;
		gbc_3.gridy = i;
		gbc_3.gridx = 0;
		add(confirmPasswordLabel, gbc_3);
		
		userPass2 = new JPasswordField();
		userPass2.setDocument( new SubjectDialog.NameDocument() );
		userPass2.setName("userPass2");
		userPass2.getAccessibleContext().setAccessibleName(SecurityArb.getString("CONFIRM_PASSWORD_LABEL"));

		// Checks the pair when the confirm field loses focus, which also happens on clicking any
		// other control.
		userPass2.addFocusListener(new java.awt.event.FocusListener(){
			public void focusLost(FocusEvent e) {
				// For example, first "abc" and confirm "abd" differ, so both fields are cleared.
				// Two empty fields compare equal and pass.
				if(!new String(userPass1.getPassword()).equals(new String(userPass2.getPassword())) ){
					// Do dialog complaining about password mismatch
					JOptionPane.showMessageDialog(e.getComponent(), SecurityArb.getString("PASSWORDS_NOT_MATCH"), SecurityArb.getString("ERROR_TITLE"), JOptionPane.ERROR_MESSAGE) ;
					userPass2.setText("");
					userPass1.setText("");
					// Returning focus to the first field makes the user type both values again in
					// order. If the check only cleared the fields, the mismatch could be left
					// unnoticed.
					userPass1.requestFocusInWindow();
				}
			}
			public void focusGained(java.awt.event.FocusEvent evt) {            
			}

		});

		GridBagConstraints gbc_3_1 = new GridBagConstraints();
		gbc_3_1.gridwidth = 2;
		gbc_3_1.insets = new Insets(0, 0, 2, 10);
		gbc_3_1.fill = GridBagConstraints.HORIZONTAL;
		gbc_3_1.anchor = GridBagConstraints.NORTHWEST;
		gbc_3_1.gridy = i;
		gbc_3_1.gridx = 1;
		add(userPass2, gbc_3_1);

		i++;

		passExpired = new JCheckBox();
		passExpired.setName("passExpired");
		passExpired.setText(SecurityArb.getString("PASSWORD_EXPIRED_LABEL"));
		GridBagConstraints gbc_pe = new GridBagConstraints();
		// The large right inset keeps the checkbox from stretching toward the combo boxes' right
		// edge; the sharded and copy rows use the same inset.
		gbc_pe.insets = new Insets(0, 10, 0, 105);
		gbc_pe.anchor = GridBagConstraints.SOUTHWEST;
		gbc_pe.gridwidth = 2;
		gbc_pe.gridy = i;
		gbc_pe.gridx = 0;
		add(passExpired, gbc_pe);

		i++;

		osUser = new JCheckBox();
		osUser.setName("osUser");
		osUser.setText(SecurityArb.getString("OPERATING_SYSTEM_USER"));
		GridBagConstraints gbc_osu =  new GridBagConstraints();
		gbc_osu.insets = new Insets(0, 10, 0, 0);
		gbc_osu.anchor = GridBagConstraints.NORTHWEST;
		gbc_osu.gridwidth = 2;
		gbc_osu.gridy = i;
		gbc_osu.gridx = 0;
		add(osUser, gbc_osu);
		
		i++;

		accountLocked = new JCheckBox();
		accountLocked.setName("accountLocked");
		accountLocked.setText(SecurityArb.getString("ACCOUNT_LOCKED_LABEL"));
		GridBagConstraints gbc_20 = new GridBagConstraints();
		gbc_20.insets = new Insets(0, 10, 0, 0);
		gbc_20.anchor = GridBagConstraints.NORTHWEST;
		gbc_20.gridwidth = 2;
		gbc_20.gridy = i;
		gbc_20.gridx = 0;
		add(accountLocked, gbc_20);

		i++;
		
		editionEnabled = new JCheckBox();
		editionEnabled.setName("editionEnabled");
		// Disabled rather than hidden, so the rows below keep the same positions whatever the
		// version.
		editionEnabled.setEnabled(isEditionEnabled);
		editionEnabled.setText(SecurityArb.getString("EDITION_ENABLED_LABEL"));
		GridBagConstraints gbc_22 = new GridBagConstraints();
		gbc_22.insets = new Insets(0, 10, 0, 0);
		gbc_22.anchor = GridBagConstraints.NORTHWEST;
		gbc_22.gridwidth = 2;
		gbc_22.gridy = i;
		gbc_22.gridx = 0;
		add(editionEnabled, gbc_22);
		i++;
		
		// When this row is skipped, i is not advanced, so the copy checkbox and the tablespace
		// rows move up by one.
		if (isFeatureShardedUser) {
			shardedUser = new JCheckBox();
			shardedUser.setName("shardedUser");
			shardedUser.setText(SecurityArb.getString("SHARDED_USER_LABEL"));
			shardedUser.setSelected(selectShardUser); // initialize to what it was
			// Blocks changes to the sharded setting in read-only mode; the other controls are not
			// affected by readOnly.
			shardedUser.setEnabled(!readOnly);
			
			GridBagConstraints gbc_shard = new GridBagConstraints();
			gbc_shard.insets = new Insets(0, 10, 0, 105);
			gbc_shard.anchor = GridBagConstraints.SOUTHWEST;
			gbc_shard.gridwidth = 2;
			gbc_shard.gridy = i;
			gbc_shard.gridx = 0;
			add(shardedUser, gbc_shard);

			i++;
		}
		
		if (canCopyObjectPrivs){
			copyObjectPrivs = new JCheckBox();
			copyObjectPrivs.setName("copyObjectPrivs");
			copyObjectPrivs.setText(SecurityArb.getString("COPY_OBJECT_PRIVS_LABEL"));
			GridBagConstraints gbc_col = new GridBagConstraints();
			gbc_col.insets = new Insets(0, 10, 0, 105);
			gbc_col.anchor = GridBagConstraints.SOUTHWEST;
			gbc_col.gridwidth = 2;
			gbc_col.gridy = i;
			gbc_col.gridx = 0;
			add(copyObjectPrivs, gbc_col);

			i++;
		}
		
		JSeparator tablespaceSeparator = new JSeparator();
		GridBagConstraints gbc_13 = new GridBagConstraints();
		// This is the only component with a nonzero horizontal weight, so any extra panel width is
		// shared among the three columns it spans.
		gbc_13.weightx = 1;
		gbc_13.weighty = 0;
		gbc_13.insets = new Insets(5, 0, 5, 0);
		gbc_13.fill = GridBagConstraints.HORIZONTAL;
		gbc_13.anchor = GridBagConstraints.WEST;
		gbc_13.gridwidth = 3;
		gbc_13.gridy = i;
		gbc_13.gridx = 0;
		add(tablespaceSeparator, gbc_13);
		
		i++;
		
		JLabel defTablespaceLabel = new JLabel();
		defTablespaceLabel.setName("defaultTablespaceLabel");
		defTablespaceLabel.setText(SecurityArb.getString("DEFAULT_TABLESPACE_LABEL"));
		GridBagConstraints gbc_15 = new GridBagConstraints();
		gbc_15.insets = new Insets(0, 10, 0, 0);
		gbc_15.anchor = GridBagConstraints.WEST;
		gbc_15.gridy = i;
		gbc_15.gridx = 0;
		add(defTablespaceLabel, gbc_15);

		defTablespace = new JComboBox();
		defTablespace.setName("defTablespace");
		defTablespace.getAccessibleContext().setAccessibleName(SecurityArb.getString("DEFAULT_TABLESPACE_LABEL"));
		// Only the default tablespace combo sets its accessible parent explicitly; the temporary
		// one keeps the default.
		defTablespace.getAccessibleContext().setAccessibleParent(this);
		GridBagConstraints gbc_16 = new GridBagConstraints();
		gbc_16.insets = new Insets(0, 0, 2, 10);
		gbc_16.fill = GridBagConstraints.HORIZONTAL;
		gbc_16.anchor = GridBagConstraints.NORTHWEST;
		gbc_16.gridy = i;
		gbc_16.gridx = 1;
		gbc_16.gridwidth = 2;
		add(defTablespace, gbc_16);

		i++;
		
		JLabel tempTablespaceLabel = new JLabel();
		tempTablespaceLabel.setName("temporaryTablespaceLabel");
		tempTablespaceLabel.setText(SecurityArb.getString("TEMP_TABLESPACE_LABEL"));
		GridBagConstraints gbc_17 = new GridBagConstraints();
		gbc_17.anchor = GridBagConstraints.NORTH;
		gbc_17.insets = new Insets(3, 10, 0, 10);
		gbc_17.gridy = i;
		gbc_17.gridx = 0;
		add(tempTablespaceLabel, gbc_17);
		
		tempTablespace = new JComboBox();
		tempTablespace.setName("tempTablespace");
		tempTablespace.getAccessibleContext().setAccessibleName(SecurityArb.getString("TEMP_TABLESPACE_LABEL"));
		GridBagConstraints gbc_18 = new GridBagConstraints();
		gbc_18.insets = new Insets(0, 0, 2, 10);
		// The only nonzero vertical weight: the last row takes all extra height, so the rows above
		// stay packed at the top.
		gbc_18.weighty = 1;
		gbc_18.weightx = 0;
		gbc_18.fill = GridBagConstraints.HORIZONTAL;
		gbc_18.anchor = GridBagConstraints.NORTHWEST;
		gbc_18.gridy = i;
		gbc_18.gridx = 1;
		gbc_18.gridwidth = 2;
		add(tempTablespace, gbc_18);

		// Registered after every affected component exists, because the listener uses the two
		// password labels created earlier. The initial state is all enabled; a later call such as
		// osUser.setSelected(true) fires this listener and disables the password controls.
		osUser.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				// The value is inverted: selecting OS user gives false, which disables both
				// password fields, their labels and the password-expired checkbox, while clearing
				// it re-enables them.
				boolean enabled = !osUser.isSelected();
				userPass2.setEnabled(enabled);
				userPass1.setEnabled(enabled);
				passExpired.setEnabled(enabled);
				newPasswordLabel.setEnabled(enabled);
				confirmPasswordLabel.setEnabled(enabled);
			}
		});
	}
}
