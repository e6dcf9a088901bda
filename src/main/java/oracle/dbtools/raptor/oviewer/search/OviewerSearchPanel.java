/*
 * Adapts the shared input tree search panel for the object viewer. It attaches a mouse listener to
 * the result list. A right or middle click shows a context menu for the clicked item. A left click
 * queues a background task that, in turn, posts goTo to the event dispatch thread. goTo rebuilds a
 * navigator URL from the result's URL and opens it through NavSelectionListener, at a computed
 * line and column when the URL's catalog yields a position.
 */
package oracle.dbtools.raptor.oviewer.search;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.TaskException;
import oracle.dbtools.raptor.backgroundTask.utils.DatabaseQueryTask;
import oracle.dbtools.raptor.controls.ControlsArb;
import oracle.dbtools.raptor.controls.search.InputTreePanel;
import oracle.dbtools.raptor.dialogs.BasicObjectModifier;
import oracle.dbtools.raptor.format.ui.ExportContextMenuListener;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.oviewer.base.NavSelectionListener;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;

public class OviewerSearchPanel extends InputTreePanel {
    protected boolean isAddSchema() {
        return true;
    }

    /**
     * The result list gets the shared onClick listener below, so every attached list uses the same
     * click handling.
     */
    protected void attachOnClick(JList list) {
        list.addMouseListener(onClick);
    }

    protected MouseListener onClick = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // Double clicks are ignored here; only single clicks select and act.
            if (e.getClickCount() == 2) {
                return;
            }
            JList list = (JList) e.getSource();
            // The item under the pointer is selected first, so both the context menu and
            // getSelectedURL work on the clicked row rather than the previous selection.
            list.setSelectedIndex(list.locationToIndex(e.getPoint()));

            {
                // right or middle mouse opens the context menu
                if (e.getButton() == MouseEvent.BUTTON3 || e.getButton() == MouseEvent.BUTTON2) {
                    // A fresh IDE context carrying the mouse event is filled by updateContext; if
                    // the panel supplies no node, no menu is shown.
                    Context ctx = Context.newIdeContext();
                    ctx.setEvent(e);
                    updateContext(ctx);
                    if (ctx.getNode() == null) {
                        return;
                    }
                    final ContextMenu m = new ContextMenu();
                    BasicObjectModifier bm = new BasicObjectModifier();
                    m.addContextMenuListener(bm);
                    m.addContextMenuListener(ExportContextMenuListener.getInstance());  
                    m.show(ctx);
                } else if (e.getButton() == MouseEvent.BUTTON1) {
                    // A null URL means no openable item is selected, and the click does nothing.
                    final URL url = getSelectedURL();

                    if (url == null) {
                        return;
                    }

                    // Runs in the task viewer under the URL's connection. Its work only schedules
                    // goTo on the event dispatch thread, so the UI update stays off the task
                    // thread.
                    DatabaseQueryTask task = new DatabaseQueryTask<Void>(
                            ControlsArb.getString("URLListRenderer.0") + DBURLFormatHelper.getName(url), IRaptorTaskRunMode.TASKVIEWER, false, false) { //$NON-NLS-1$
                        @Override
                        protected Void doWork() throws TaskException {
                            // open the object on the event dispatch thread
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    goTo(url);
                                }
                            });
                            return null;
                        }

                        // The task runs no SQL; the query is empty.
                        public String getQuery() {
                            return ""; //$NON-NLS-1$
                        }

                        @Override
                        public String getConnectionName() {
                            return DBURLFormatHelper.getConnectionName(url);
                        }
                    };
                    RaptorTaskManager.getInstance().addTask(task);
                }
            }
        }
    };

    /**
     * Null input is ignored.
     */
    public static void goTo(URL url) {
        if (url == null) {
            return;
        }
        // A non-null result makes the text before its first comma parse as an integer; a missing
        // comma or non-numeric prefix would throw. That number is split by Service.X and Service.Y
        // into the line and column passed to open.
        String subline = Service.from2chars(DBURLFormatHelper.getCatalog(url));
        if (subline != null) {
            int pos = Integer.parseInt(subline.substring(0, subline.indexOf(',')));
            int line = Service.X(pos);
            int colPos = Service.Y(pos);
            // Builds a navigator URL under the "sqldev.nav" scheme with the same connection,
            // schema, base type and name, an empty value in the third slot, and no position data.
            URL nurl = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", //$NON-NLS-1$
                    DBURLFormatHelper.getConnectionName(url), "", DBURLFormatHelper.getSchema(url),  //$NON-NLS-1$
                    DBURLFormatHelper.getBaseType(url)), DBURLFormatHelper.getName(url));
            NavSelectionListener.getInstance().open(nurl, line, colPos);
        } else {
            // a dotted name opens the object named by its first part
            String name = DBURLFormatHelper.getName(url);
            // For example, a name "PKG.PROC" becomes "PKG", rebuilt into a new navigator URL; a
            // name without a dot keeps the incoming URL as is.
            if (name.indexOf('.') >= 0) {
                String proc = name.substring(0, name.indexOf('.'));
                url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL("sqldev.nav", //$NON-NLS-1$
                        DBURLFormatHelper.getConnectionName(url), "", DBURLFormatHelper.getSchema(url),  //$NON-NLS-1$
                        DBURLFormatHelper.getBaseType(url)), proc);
            }
            NavSelectionListener.getInstance().open(url);
        }
    }
}
