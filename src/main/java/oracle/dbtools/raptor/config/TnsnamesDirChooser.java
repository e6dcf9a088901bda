/*
 * Preferences panel for choosing the directory that holds the tnsnames file, kept as the
 * TNS_NAMES_DIR preference. onEntry turns the stored path into a file URL for the chooser, where a
 * null or empty value means no selection. onExit writes the selected URL back as a platform path
 * name, or as an empty string when nothing is selected.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagLayout;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.net.URLFactory;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.javatools.util.ModelUtil;

/**
 * Panel to choose the directory holding the tnsnames file.
 * 
 */
public final class TnsnamesDirChooser extends DefaultTraversablePanel {
	private static final long serialVersionUID = 1L;
	private URLFileChooser.URLFileChooserPanel tnsnamesPanel = URLFileChooser.createURLFileChooserPanel(0,
			PreferencesArb.getString("TNS_NAMES_DIR_TEXT"));
	private GridBagLayout layMain = new GridBagLayout();

	/** Creates a new instance of TnsnamesDirChooser */
	public TnsnamesDirChooser() {
		super();
		// A failure while building the layout is logged at WARNING, with the top stack frame as
		// the message. Construction still completes, possibly without the chooser added.
		try {
			jbInit();
		} catch (Exception e) {
			Logger
					.getLogger(TnsnamesDirChooser.class.getName())
					.log(Level.WARNING,
							e.getStackTrace()[0].toString(), e);
		}
	}

	@Override
	public void onEntry(TraversableContext context) {
		// populate panel with any custom TNS location
		String dir = DBConfig.getInstance(context).getString("TNS_NAMES_DIR");
		URL url = ModelUtil.hasLength(dir) ? URLFactory.newFileURL(dir)
				: null;
		tnsnamesPanel.setSelectedURL(url);
	}

	@Override
	public void onExit(TraversableContext context) {
		DBConfig pref = DBConfig.getInstance(context);
		URL url = tnsnamesPanel.getSelectedURL();
		String path = url != null ? URLFileSystem.getPlatformPathName(url)
				: "";
		pref.putString("TNS_NAMES_DIR", path);
	}

	private void jbInit() throws Exception {
		tnsnamesPanel.setSelectionMode(0);
		tnsnamesPanel.setSelectionScope(1);
		// Uses TNS_NAMES_DIR as the key of the path context that keeps this chooser's own list of
		// recent paths.
		tnsnamesPanel.setPathContext("TNS_NAMES_DIR");
		this.setLayout(layMain);
		this.add(tnsnamesPanel, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.NONE,
				LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.X));
	}
}
