package oracle.dbtools.raptor.connections.impexp;

import java.net.URL;

import javax.swing.JPanel;

import oracle.dbtools.raptor.ConnectionArb;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.URLFileChooser;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.net.URLFileSystem;
import oracle.ide.net.URLFilter;
import oracle.ide.net.WildcardURLFilter;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

/**
 * Base page for choosing one file. Subclasses supply the chooser, description, acceptance test and
 * how the URL is kept in the context.
 */
abstract class FilenamePanel extends ImpExpPanel {
	private static final String XML_EXT = "*.xml",
			PROPS_EXT = "*.properties", JSON_EXT = "*.json";

	static final URLFilter PROPS_FILTER = new WildcardURLFilter(PROPS_EXT,
			URLFileSystem.isLocalFileSystemCaseSensitive(),
			ConnectionArb.getString("IMPEXP_PROPS_FILTER_NAME"));
	static final URLFilter XML_FILTER = new WildcardURLFilter(XML_EXT,
			URLFileSystem.isLocalFileSystemCaseSensitive(),
			ConnectionArb.getString("IMPEXP_XML_FILTER_NAME"));
	static final URLFilter JSON_FILTER = new WildcardURLFilter(JSON_EXT,
			URLFileSystem.isLocalFileSystemCaseSensitive(),
			ConnectionArb.getString("IMPEXP_JSON_FILTER_NAME"));

	static final URLFilter[] FILTERS = new URLFilter[] { PROPS_FILTER,
			XML_FILTER, JSON_FILTER };

	private JMultiLineLabel m_descArea = new JMultiLineLabel();
	private ChooserPanel m_filename = new ChooserPanel();

	public FilenamePanel() {
	}

	@Override
	public Object getExitTransition() {
		return super.getExitTransition();
	}

	private class ChooserPanel {
		private URLFileChooser.URLFileChooserPanel mPanel;

		/**
		 * Get the file chooser panel.
		 */
		synchronized URLFileChooser.URLFileChooserPanel getPanel() {
			// Built on first use. synchronized ensures only one chooser is created and configured.
			if (mPanel == null) {
				mPanel = createChooserPanel();
				mPanel.setSelectionScope(0);
				mPanel.showEncodings(false);
				// The path context is keyed on the base class name, so every subclass shares it.
				mPanel.setPathContext(FilenamePanel.class.getName()
						+ ".filename");
			}
			return mPanel;
		}
	}

	/**
	 * To be overridden to return an appropriately configured URLFileChooserPanel.
	 */
	protected abstract URLFileChooser.URLFileChooserPanel createChooserPanel();

	/**
	 * To be overridden to return a text description of the filename setting you are prompting for.
	 */
	protected abstract String getDescriptionText();

	/**
	 * Final. Subclasses shape the page only through getDescriptionText and createChooserPanel.
	 */
	protected final JPanel createContentPanel() {
		JPanel outer = LayoutControl.GBC.createPanel();

		// The text description component.
		m_descArea.setText(getDescriptionText());
		outer.add(m_descArea, LayoutControl.GBC.gbc(0, 0, 1, 1,
				LayoutControl.GBC.Inset.FIRST_LINE_START_COMP, LayoutControl.GBC.Fill.X));

		// The filename chooser panel.
		outer.add(m_filename.getPanel(), LayoutControl.GBC.gbc(0, 1, 1, 1,
				LayoutControl.GBC.Inset.LINE_START_COMP, LayoutControl.GBC.Fill.X, LayoutControl.GBC.Spring.XY,
				LayoutControl.GBC.Anchor.FIRST_LINE_START));

		return outer;
	}

	protected final void setURL(URL url) {
		m_filename.getPanel().setSelectedURL(url);
	}

	protected final URL getURL() {
		return m_filename.getPanel().getSelectedURL();
	}

	@Override
	protected final void init(TraversableContext tc) {
		setURL(getURLFromNamespace(tc));
		updateButtonStates(tc);
	}

	@Override
	protected final void commit(TraversableContext tc)
			throws TraversalException {
		URL url = getURL();
		// Validation is skipped when the direction is 2, but the URL is stored in every direction.
		if (tc.getDirection() != 2) {
			validateURL(url);
		}
		setURLInNamespace(url, tc);
	}

	/**
	 * Store a destination or source object initialized with the supplied url
	 * in the TraversableContext.
	 */
	protected abstract void setURLInNamespace(URL url, TraversableContext tc)
			throws TraversalException;

	/**
	 * Get a URL initialized from the TraversableContext.
	 */
	protected abstract URL getURLFromNamespace(TraversableContext tc);

	/**
	 * Is an acceptable url.
	 */
	abstract boolean isURLAccepted(URL url);

	/**
	 * Test the file chooser value.  If not acceptable, throw TraversalException.
	 */
	protected void validateURL(URL url) throws TraversalException {
		// A directory path is rejected before the subclass's acceptance test runs.
		if (URLFileSystem.isDirectoryPath(url)) {
			throw new TraversalException(ConnectionArb.format(
					"IMPEXP_NEED_FILE_ERROR", new Object[] { URLFileSystem
							.getPlatformPathName(url) }), ConnectionArb
					.getString("IMPEXP_BAD_FILE_TITLE"));
		} else if (!isURLAccepted(url)) {
			throw new TraversalException(ConnectionArb
					.format(getUnacceptableFileMessageID(),
							new Object[] { URLFileSystem
									.getPlatformPathName(url) }), ConnectionArb
					.getString("IMPEXP_BAD_FILE_TITLE"));
		}
	}

	/**
	 * Returns the localized resource ID for an error message indicating
	 * that the given file is unacceptable.  This field takes as an arg
	 * {0} the platform pathname of the File.
	 */
	protected abstract String getUnacceptableFileMessageID();
}
