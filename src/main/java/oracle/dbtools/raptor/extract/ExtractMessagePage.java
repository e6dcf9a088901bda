/*
 * Keeps a single extract log page for the whole process and registers it with the IDE log manager
 * when it is first requested. Later requests reuse that page but overwrite the static title and
 * tooltip, so the most recent caller's values apply to every logger sharing the page.
 */
package oracle.dbtools.raptor.extract;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.ide.layout.ViewId;
import oracle.ide.log.AbstractLogPage;
import oracle.ide.log.LogManager;
import oracle.ide.log.MessagePage;

public class ExtractMessagePage extends MessagePage {

	public static ViewId EXTRACT_VIEW_ID = new ViewId("sqdev.extract", ExtractResources.getString("EXTRACT_MESSAGE_PAGE"));
	public static String EXTRACT_MESSAGE_TITLE = ExtractResources.getString("EXTRACT_MESSAGE_TITLE");
	public static String EXTRACT_MESSAGE_TOOLTIP = ExtractResources.getString("EXTRACT_MESSAGE_TOOLTIP");
	private static ExtractMessagePage _instance = null;

	private static String _titleName;
	private static String _toolTip;

	public static synchronized ExtractMessagePage getExportMessagePage(ViewId viewId, String title, String tooltip, Icon icon) {

		// The view id (and the icon) matter only on the first call; once the page exists they are
		// ignored.
		viewId = (null == viewId) ? new ViewId("sqdev.extract", ExtractResources.getString("EXTRACT_MESSAGE_PAGE")) : viewId;

		if (_instance == null) {
			_instance = new ExtractMessagePage(viewId, icon, false);
			_addPage(_instance);
		}

		// Null title or tooltip falls back to the resource defaults rather than keeping the
		// previous caller's value.
		_titleName = (title == null) ? EXTRACT_MESSAGE_TITLE : title;
		_toolTip = (tooltip == null) ? EXTRACT_MESSAGE_TOOLTIP : tooltip;

		return _instance;
	}

	ExtractMessagePage(ViewId viewId, Icon icon, boolean despatchSafe) {
		super(viewId, icon, despatchSafe);
	}

	public String getTitleName() {
		return _titleName;
	}

	public String getToolTip() {
		return _toolTip;
	}

	@Override
	public void logMsg(Object msg) {
		super.logMsg(msg);
	}

	/**
	 * Single-argument logging always starts a new message (append false).
	 */
	public void log(String msg) {
		log(msg, false);
	}

	private static void _addPage(final AbstractLogPage page) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				LogManager lm = LogManager.getLogManager();
				if (null != lm) {
					lm.addPage(page);
				}
			}
		};
		// On the event thread the page is added at once; otherwise registration is queued, so it
		// may finish after `getExportMessagePage` has returned.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			try {
				SwingUtilities.invokeLater(r);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
