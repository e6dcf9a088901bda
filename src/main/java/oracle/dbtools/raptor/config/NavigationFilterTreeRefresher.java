/*
 * Refreshes the database navigator's nodes for open connections. refresh() queues the work on the
 * Swing event dispatch thread and returns at once. There, for each connection name that reports
 * open, it finds the node by a navigator URL built from that name, refreshes it and calls expand
 * on it. If there is no navigator window or tree, the run does nothing. Connections that are not
 * open are left untouched.
 */
package oracle.dbtools.raptor.config;

import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import oracle.dbtools.raptor.navigator.DatabaseNavigatorResources;
import oracle.dbtools.raptor.navigator.core.NavigatorWindow;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.navigator.model.NavigatorTree;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.dbtools.raptor.navigator.net.DBURLFormatHelper;
import oracle.dbtools.raptor.utils.Connections;

public class NavigationFilterTreeRefresher {
	
	Collection<String> m_openConns = new HashSet<String>();
	private static final Logger LOGGER = Logger.getLogger( NavigationFilterTreeRefresher.class.getName());
	private String CONNECTIONS_LABEL = DatabaseNavigatorResources.getString("STANDALONE_NAVIGATOR_LABEL");
	private void refreshConnectionTrees() {
		NavigatorTreeNode node = null;
		NavigatorWindow win = DBNavigatorManager.getInstance().getNavigatorWindow();
		if (null != win) {
			NavigatorTree tree = win.getTree();
			if (null != tree) {
				NavigatorTreeNode root = tree.getRoot();
								
				Connections conns = Connections.getInstance();
				String[] connNames = conns.getConnNames();
				int siz = connNames.length;
				for (int i = 0; i < siz; i++) {
					 String userName = connNames[i];
					 // Only connections reported open are refreshed; closed ones keep their
					 // current nodes.
					 if (conns.isConnectionOpenFast(userName)){
			            // The node is found by a URL made from the connection name, so a rename
			            // between lookup and refresh would miss its node.
			            java.net.URL urlname = DBURLFormatHelper.getURL("sqldev.nav", userName);
			            node = tree.findTreeNode(urlname, root);
			            tree.refresh(node);
			            tree.expand(node, false);
			          }
				}

			}
		}

	}
	public void refresh(){
		// invokeLater means the navigator tree is changed only on the event dispatch thread, and
		// the caller, such as a preference listener, does not wait.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {		
			refreshConnectionTrees();
		  }
		});
	
	}

}
