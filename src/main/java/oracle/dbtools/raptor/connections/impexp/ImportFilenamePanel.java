package oracle.dbtools.raptor.connections.impexp;

import java.net.URL;
import java.util.Collection;

import javax.swing.JFileChooser;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.net.URLFileSystem;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.jdeveloper.db.ConnectionException;

/**
* This panel is a JPanel which allows the user to select the name of the file
* that he/she wants to import connections from. It is a page of the wizard for
* import of connections.
*/
class ImportFilenamePanel extends FilenamePanel {

	// Exit transition for this page. Legacy files skip the password page and
	// go straight to the connection selection.
	private Object m_exitTransition = "Transition.Password"; 

	@Override
	public Object getExitTransition() {
		return m_exitTransition;
	}
	

	@Override
	protected URLFileChooser.URLFileChooserPanel createChooserPanel() {

		URLFileChooser.URLFileChooserPanel panel = URLFileChooser.createURLFileChooserPanel(
			JFileChooser.FILES_ONLY, 
			ImpExpResources.getString("FILENAME_LABEL"), 
			ImpExpResources.getString("CHOSER_TITLE_IMPORT"), 
			true, true);

		// Only offer the filters for the supported import file types.
		panel.clearChooseableURLFilters();

		panel.addChooseableURLFilter(FilenamePanel.JSON_FILTER);
		panel.addChooseableURLFilter(FilenamePanel.XML_FILTER);
		panel.addChooseableURLFilter(FilenamePanel.PROPS_FILTER);
		return panel;
	}

	@Override
	protected String getDescriptionText() {
		return ImpExpResources.getString("BOILERPLATE_IMPORT");
	}

	@Override
	protected void setURLInNamespace(URL url, TraversableContext tc)
			throws TraversalException {
		try {
			// Listing the connections loads the file with the mode createSource picked; a read
			// failure lands in the catch below.
			final ImportSource file = ImportSource.createSource(url);
			final Collection<String> connections = file.listAllConnections();

			// Don't set the value in the namespace until AFTER we determine the
			// list of connections.

			if (connections.size() == 0) {
				// no connections in the file!!
				throw new TraversalException(ConnectionArb.format(
						"IMPORT_NO_CONNS",
						new Object[] { URLFileSystem.getPlatformPathName(url) }),
						ConnectionArb.getString("IMPEXP_BAD_FILE_TITLE"));
			}
			// Chosen only after the file proved non-empty: LEGACY files skip the password page and
			// go to connection selection, every other mode shows it.
			m_exitTransition = file.getMode() != ImpExpEngine.PasswordMode.LEGACY ? "Transition.Password" : "Transition.SelectConnections";
			// The source goes into the namespace only after the empty check, so a file without
			// connections never replaces the current source.
			tc.put("ImportExport.SOURCE", file);
		} catch (ConnectionException e) {
			// A read failure is reported with the same message as an empty file.
			throw new TraversalException(ConnectionArb.format(
					"IMPORT_NO_CONNS", new Object[] { URLFileSystem
							.getPlatformPathName(url) }),
					ConnectionArb.getString("IMPEXP_BAD_FILE_TITLE"));
		}
	}

	@Override
	protected URL getURLFromNamespace(TraversableContext tc) {
		ImpExpFile file = (ImpExpFile) tc.get("ImportExport.SOURCE");
		return file != null ? file.getURL() : null;
	}

	@Override
	boolean isURLAccepted(URL url) {
		// Must accept exactly the three filters offered by createChooserPanel.
		return JSON_FILTER.accept(url) || XML_FILTER.accept(url) || 
					PROPS_FILTER.accept(url); 
	}
	
	protected void validateURL(URL url) throws TraversalException {
		super.validateURL(url);
		// Checked after the base validation, so the file must also exist before the page can be
		// left.
		if(!URLFileSystem.exists(url)){
			throw new TraversalException(ImpExpResources.format("ERROR_CANNOT_READ_FILE", URLFileSystem.getPlatformPathName(url)), ConnectionArb.getString("IMPEXP_BAD_FILE_TITLE"));
		}
	}

	/**
	 * Returns the help ID
	 * 
	 * @return help ID
	 */
	public String getHelpID() {
		return "f1_idedimportcxn_html";
	}

	@Override
	protected Boolean getBackButtonState(TraversableContext tctx) {
		return null;
	}

	@Override
	protected Boolean getNextButtonState(TraversableContext tctx) {
		return Boolean.TRUE;
	}

	@Override
	protected Boolean getFinishButtonState(TraversableContext tctx) {
		return null;
	}

	@Override
	protected String getUnacceptableFileMessageID(){
		return "IMPEXP_BAD_IMPORT_FILE";		
	}
}
