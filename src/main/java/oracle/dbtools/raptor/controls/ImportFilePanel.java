/*
 * Adapts the file panel for imports. The default directory is an explicit value from
 * setDefaultDir, then the IMPORTDIR setting, then the user's home. In single-file mode the default
 * name is a resource string plus ".sql".
 */
package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.io.File;

import oracle.dbtools.raptor.DBDevExtensionResource;
import oracle.dbtools.raptor.config.DBConfig;

public class ImportFilePanel extends FilePanel implements ActionListener
{
    private static final long serialVersionUID = 0x1;

	private String _defaultDir    = "";
	
	public ImportFilePanel(final Component parent) {
		this(parent, true);
	}
	
	public ImportFilePanel(final Component parent, final boolean includeAcc) {
		super(parent, includeAcc);
	}
	
	public String getDefaultName() {
		String name = getDefaultDir();
		if (_selectionMode == 0) {
			name += DBDevExtensionResource.getString("IMPORT_PREF") + ".sql";
		}
		return name;
	}
	
	public void setDefaultDir(final String dir) {
		_defaultDir = dir;
	}
	
	public String getDefaultDir() {
		// An explicit directory is returned as given, with no separator added, unlike the setting
		// or home path below.
		if (_defaultDir != null && _defaultDir.length() > 0) {
			return _defaultDir;
		}
		else {
			String dir = DBConfig.getInstance().getString("IMPORTDIR");
			if (dir == null || dir.equals(""))
			{
				dir = System.getProperty("user.home");
			}
			return dir + File.separator;
		}
	}
}
