/*
 * Provides a panel with a path text field and a browse button that opens a URLFileChooser, seeded
 * from the field's text or from defaults, and writes the approved choice back into the field.
 * Selection mode 0 is single-file mode, where default names and an added ".sql" extension apply;
 * other modes treat the text as a directory. The default directory comes from the EXPORTDIR
 * setting, falling back to the user's home, and always ends with a separator. Subclasses change
 * the defaults by overriding getDefaultName and getDefaultDir, which prompt calls.
 */
package oracle.dbtools.raptor.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.config.DBConfig;
import oracle.dbtools.raptor.ui.URLFileChooser;

public class FilePanel extends JPanel implements ActionListener {

	protected final static long serialVersionUID = 0x1;

	/**
	 * Shows the encoding choice and sets a mnemonic on the browse button.
	 */
	public FilePanel(final Component parent) {
		this(parent, true);
	}

	public FilePanel(final Component parent, final boolean includeAcc) {
		this (parent, includeAcc, true);
	}

	public FilePanel(final Component parent, final boolean includeAcc, final boolean includeMnemonic) {
		_parent = parent;
		_includeAcc = includeAcc;

		setLayout(new BorderLayout(6, 0));
		_fileName = new JTextField(_defaultName);
		add(_fileName, BorderLayout.CENTER);

		// The mnemonic marker is stripped from the label, and the key code is taken from the same
		// unstripped string below.
		_browse = new JButton(StringUtils.stripMnemonic(Messages.getString("FilePanel.1"))); // localization

		if(includeMnemonic) {
			_browse.setMnemonic(StringUtils.getMnemonicKeyCode(Messages.getString("FilePanel.1")));
		}
		_browse.addActionListener(this);
		add(_browse, BorderLayout.EAST);
		// The panel is 150 pixels wider than its preferred size, so a preferred width of 200 gives
		// 350. It is also used as the maximum so layouts don't stretch it.
		int width = Double.valueOf(getPreferredSize().getWidth()).intValue();
		Dimension dim = new Dimension(width + 150, Double.valueOf(getPreferredSize().getHeight()).intValue());
		setSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
	}

	public void prompt() {
		final URLFileChooser chooser = new URLFileChooser();

		chooser.setSelectionScope(_selectionMode);

		//set default filename
		String filename = _fileName.getText();
		String dir = getDefaultDir();

		// With an empty field, the chooser starts at the default file name in mode 0 or the
		// default directory otherwise. If getDefaultName throws, the directory is used instead.
		if (filename.equals("")) {
			String defaultFile = dir;
			try {
				// selection mode 0 selects a single file
				if (_selectionMode == 0) {
					defaultFile = getDefaultName();
				}
				chooser.setSelectedFile(new File(defaultFile));
			}
			catch (Exception ex) {
				chooser.setSelectedFile(new File(defaultFile));
			}
		}
		else {
			// Text containing a separator is taken as a full path, and text without one is placed
			// under the default directory.
			int dirPos = filename.lastIndexOf(File.separator);

			if (_selectionMode == 0) {
				if (dirPos > -1) {
					chooser.setSelectedFile(new File(filename));
				}
				else {
					chooser.setSelectedFile(new File(getDefaultDir() + File.separator + filename));
				}
			}
			else {
				// In directory modes the selected file is cleared and the text sets the current
				// directory instead.
				chooser.setSelectedFile(new File(""));

				if (dirPos > -1) {
					chooser.setCurrentDirectory(new File(filename));
				}
				else {
					chooser.setCurrentDirectory(new File(getDefaultDir() + File.separator + filename));
				}
			}
		}

		if(_includeAcc) {
			chooser.showEncodings(true);
		}

		if (chooser.showSaveDialog(_parent, Messages.getString("FilePanel.2")) == JFileChooser.APPROVE_OPTION) {
			//set new name and accept
			String theFile = chooser.getSelectedFile().toString();
			// Only the last path segment is checked for a dot, so "/tmp/v1.2/report" gets ".sql"
			// added in mode 0.
			String nameSub = theFile.substring(theFile.lastIndexOf(File.separator));
			int extIndex = nameSub.lastIndexOf(".");

			if (_selectionMode == 0) {
				if (extIndex > -1) {
					_fileName.setText(chooser.getSelectedFile().toString());
				}
				else {
					_fileName.setText(chooser.getSelectedFile().toString() + ".sql");
				}
			}
			else {
				_fileName.setText(chooser.getSelectedFile().toString());
			}

			if(_includeAcc) {
				// The encoding is stored only when the chooser showed encodings; otherwise
				// getEncoding keeps returning its earlier value.
				_encoding = chooser.getEncoding();
			}
		}
	}

	public String getDefaultName() {
		String name = getDefaultDir();
		if  (_selectionMode == 0) {
			// In mode 0 the default is the default directory plus "export.sql".
			name += "export.sql";
		}
		return name;
	}

	public String getDefaultDir() {
		String dir = DBConfig.getInstance().getString("EXPORTDIR");
		if (dir == null || dir.equals("")) {	
			dir = System.getProperty("user.home");
		}
		return dir + File.separator;
	}

	public void setFileName(final String filename) {
		_fileName.setText(filename);
	}

	public String getFileName() {
		return _fileName.getText();
	}

	public void setComponentsEnabled(final boolean enable) {
		_browse.setEnabled(enable);
		_fileName.setEnabled(enable);
	}

	public String getEncoding() {
		return _encoding;
	}

	public void setSelectionMode(final int mode) {
		_selectionMode = mode;
	}

	public void actionPerformed(ActionEvent e) {
		prompt();
	}

	protected JTextField _fileName;
	private Component _parent;
	private JButton _browse;
	protected String _defaultName = "";
	private String _encoding;
	private boolean _includeAcc;
	protected int _selectionMode = 0;
}
