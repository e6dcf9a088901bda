/*
 * Connects the breadcrumb bar to a PL/SQL editor. When breadcrumbs are enabled, install builds a
 * model over the node's background parser and hooks a caret listener, a click and peek listener,
 * and a popup handler. Each caret move rebuilds the model at once and schedules a listener
 * notification on the Swing event thread. Clicking a crumb centers the caret on the structure's
 * start offset, and hovering shows its peek text, while deinstall removes whichever hooks install
 * set.
 */
package oracle.dbtools.raptor.plsql.breadcrumbs;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.BackgroundParser;
import oracle.ide.ceditor.BreadcrumbsPlugin;
import oracle.ide.ceditor.options.DisplayOptions;
import oracle.ide.config.Preferences;
import oracle.ide.peek.CodePeek;
import oracle.ide.peek.PeekHelper;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.ui.breadcrumbs.Breadcrumb;
import oracle.javatools.ui.breadcrumbs.BreadcrumbsListener;
import oracle.javatools.ui.breadcrumbs.PopupHandler;
import oracle.javatools.ui.breadcrumbs.PopupItem;
import oracle.javatools.ui.breadcrumbs.PopupProvider;

/**
 * Editor plugin that takes care of installing breadcrumbs.
 */
public final class PlSqlBreadcrumbsPlugin extends BreadcrumbsPlugin implements CaretListener {

	/**
	 * break crumbs listener. this is plsql specific logic.
	 */
	private PlSqlBreadcrumbsListener m_listener;

	/**
	 * breadcrumbs data model.
	 */
	private PlSqlBreadcrumbsModel m_breadcrumbsModel;

	/** Popup handler manages context menu. */
	private PopupHandler m_popupHandler;

	/**
	 * The parser is taken from the node at construction, and each model that install builds reads
	 * from it.
	 */
	BackgroundParser parser;

	/**
	 * Create a new instance of this plugin.
	 */
	public PlSqlBreadcrumbsPlugin(PlSqlNode node) {
		this.parser = node.getParser();
	}

	@Override
	public void install(BasicEditorPane editor) {
		// Install only when breadcrumbs are enabled in preferences
		if (!DisplayOptions.getInstance(Preferences.getPreferences())
				.getShowBreadcrumbs())
			return;
		// When the preference is off, nothing below runs and the fields stay null, which deinstall
		// and the caret path both allow for.
		super.install(editor);
		editor.addCaretListener(this);
		m_breadcrumbsModel = new PlSqlBreadcrumbsModel(parser);
		breadcrumbs.setModel(m_breadcrumbsModel);

		// install breadcrumbs listener
		m_listener = new PlSqlBreadcrumbsListener();
		breadcrumbs.addBreadcrumbsListener(m_listener);

		// listen for popup events
		m_popupHandler = new PopupHandler();
		m_popupHandler.attach(breadcrumbs, new PlSqlPopupProvider());
	}

	@Override
	public void deinstall(BasicEditorPane editor) {
		// Each hook is checked for null because install may have returned early, and each field is
		// cleared so a repeated deinstall skips it.
		PopupHandler ph = m_popupHandler;
		if (ph != null) {
			ph.detatch();
			m_popupHandler = null;
		}

		PlSqlBreadcrumbsListener listener = m_listener;
		if (listener != null) {
			breadcrumbs.removeBreadcrumbsListener(listener);
			m_listener = null;
		}

		PlSqlBreadcrumbsModel model = m_breadcrumbsModel;
		if (model != null) {
			model.dispose();
			// The model is disposed and detached from the bar before the field is cleared, so
			// later caret events find no model.
			breadcrumbs.setModel(null);
			m_breadcrumbsModel = null;
		}

		editor.removeCaretListener(this);
		super.deinstall(editor);
	}

	// ---------------------------------------------------------------
	// CaretListener implementation
	// ---------------------------------------------------------------

	@Override
	public void caretUpdate(CaretEvent e) {
		updateBreadCrumbs();
	}

	private void updateBreadCrumbs() {
		// update runs on the caller's thread and returns false when the crumbs could not be built,
		// in which case no notification is sent.
		if (m_breadcrumbsModel != null && m_breadcrumbsModel.update( editor.getCaretPosition()))
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The model is checked again because deinstall may clear it before this
					// runnable runs.
					if (m_breadcrumbsModel != null)
						m_breadcrumbsModel.fireBreadcrumbsUpdated();
				}
			});
	}

	// Provides the context menu on breadcrumb.
	private class PlSqlPopupProvider implements
	PopupProvider<Integer> {
		@Override
		public List<PopupItem<Integer>> getPopupItems(
				Breadcrumb<Integer> breadcrumb) {
			// PlSqlBreadcrumb always returns an empty list here.
			return ((PlSqlBreadcrumb) breadcrumb).getPopupItems();
		}

		@Override
		public void itemSelected(PopupItem<Integer> item) {
			// user clicked on popup item, so move the caret
			editor.setCaretPositionCenter(item.getUserObject());
			// reset focus
			editor.requestFocus();
		}
	}

	// Breadcrumbs listener, plays the peek.
	private class PlSqlBreadcrumbsListener implements
	BreadcrumbsListener<Integer> {

		public PlSqlBreadcrumbsListener() {
		}

		@Override
		public void breadcrumbClicked(Breadcrumb<Integer> breadcrumb) {
			if (breadcrumb != null) {
				// The crumb's user object is the start character offset that the model recorded.
				editor.setCaretPositionCenter(breadcrumb.getUserObject());
				editor.requestFocus();
			}
		}

		@Override
		public void breadcrumbContextClicked(Breadcrumb breadcrumb, Point pt) {
		}

		private CodePeek m_peek;

		@Override
		public void showBreadcrumbPeek(Breadcrumb breadcrumb, Rectangle rect) {
			if (breadcrumb == null)
				return; // nothing to peek without a breadcrumb

			// hide any previous peek
			if (m_peek != null)
				m_peek.hidePeek();

			String peekText = ((PlSqlBreadcrumb) breadcrumb).getPeekText();

			// A peek is shown only when the crumb has peek text, and it replaces the one hidden
			// above.
			if (peekText != null) {
				String uid = "" + "getTextNode().getURL().toExternalForm()";
				m_peek = PeekHelper.createCodePeek(breadcrumbs, uid, peekText,
						null, rect);
				m_peek.getGhostPointingPalette().setShowRectangle(false);
				m_peek.showPeek();
			}
		}

		@Override
		public void hideBreadcrumbPeek() {
			if (m_peek != null)
				m_peek.hidePeek();
		}

		@Override
		public void separatorClicked(Breadcrumb crumb, Rectangle rect) {
			// no op
		}

	};

}
