/*
 * Opens search result URLs in a viewer and feeds the selected result into the IDE context. goTo
 * rebuilds a URL in navigator form and passes it to the statically registered ViewerOpener, so
 * registerViewerOpener must be called first. updateContext resolves a newly selected URL to a
 * DBObject while holding a connection lock and keeps its node weakly for later calls.
 */
package oracle.dbtools.raptor.controls.search;

import java.awt.LayoutManager;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.sql.Connection;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import oracle.dbtools.raptor.controls.ViewerOpener;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;
import oracle.dbtools.raptor.utils.DBObject;
import oracle.dbtools.util.Service;
import oracle.ide.Context;
import oracle.ide.model.Node;

public abstract class BaseSearchPanel extends JPanel {
    public static void goTo(URL url) {
        if (url==null)
            return;
        // With a non-null result, the text before its first comma must parse as an int, e.g.
        // "42,..." gives 42; Service.X and Service.Y of it give the coordinates passed to open.
        String pos = Service.from2chars(DBURLFormatHelper.getCatalog(url));
        if (pos!=null) {
            int offset = Integer.parseInt(pos.substring(0, pos.indexOf(',')));
            int x = Service.X(offset);
            int y = Service.Y(offset);
            url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL(
                "sqldev.nav",
                    DBURLFormatHelper.getConnectionName(url),
                    "",
                    DBURLFormatHelper.getSchema(url),
                    DBURLFormatHelper.getBaseType(url)),
                    DBURLFormatHelper.getName(url));
            viewerOpener.open(url, x, y);
        } else {
            String urlName = DBURLFormatHelper.getName(url);
            // Without a position, a name containing a period is cut to its first segment, e.g.
            // EMP.ID opens EMP, unless the URL contains XML+SCHEMA; other URLs open unchanged at
            // 0,0.
            if (urlName.indexOf('.') >= 0
                    // kludge to work with XML objects which have periods in them
                    && !url.toString().contains("XML+SCHEMA"))
                url = DBURLFormatHelper.getURL(DBURLFormatHelper.getURL(
                    "sqldev.nav",
                    DBURLFormatHelper.getConnectionName(url),
                    "",
                    DBURLFormatHelper.getSchema(url),
                    DBURLFormatHelper.getBaseType(url)),
                    urlName.substring(0, urlName.indexOf('.')));
            viewerOpener.open(url, 0, 0);
        }
    }

    public BaseSearchPanel(LayoutManager layout) {
        super(layout);
    }

    public abstract URL getSelectedURL();

    URL lastUrl = null;
    WeakReference<Node> lastNode = null;

    public void updateContext(Context context) {
        // update the last selected node
        URL newUrl = getSelectedURL();
        // Comparison is by string form, so reselecting the same result skips connection work and
        // only reapplies the remembered node.
        if (newUrl != null
                && (lastUrl == null || !newUrl.toString().equals(lastUrl.toString()))) {
            Connections conns = Connections.getInstance();
            Connection con = null;
            boolean locked = false;
            DBObject dbo = new DBObject(newUrl);
            String connName = dbo.getConnectionName();
            try {
                // Set before connecting, so a URL whose connection or lock fails is not retried
                // until a different URL is selected.
                lastUrl = newUrl;
                con = conns.getConnection(connName, false);
                // Context and node are updated only while the lock is held; without a connection
                // or lock the method returns early, skipping node selection.
                if (con != null && (locked = conns.lock(con, true))) {
                    context.setProperty("ObjectAction.DBOBJECT", dbo);
                    lastNode = new WeakReference<Node>(dbo.getNode());
                } else
                    return;
            } catch (Exception e) {
                Logger.getLogger(BaseSearchPanel.class.getName()).log(
                    Level.WARNING, e.getMessage());
            } finally {
                if (locked)
                    conns.unlock(con);
            }
        }

        // select last selected node (from last search)
        if (lastNode != null) {
            // The node may have been collected, in which case get() yields null for both calls.
            context.setNode(lastNode.get());
            context.setElement(lastNode.get());
        }
    }

    private static ViewerOpener viewerOpener;

    public static void registerViewerOpener(ViewerOpener viewerOpener) {
        BaseSearchPanel.viewerOpener = viewerOpener;
    }
}
