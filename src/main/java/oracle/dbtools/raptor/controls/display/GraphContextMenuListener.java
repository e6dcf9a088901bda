/*
 * Fills the IDE context menu of a chart display with report entries each time the menu is about to
 * show. The single shared instance must be given a display and, optionally, a list of actions
 * before then. menuWillShow acts only when the display has at least one bind: it stores the event,
 * the display and the connection name in the menu context and adds each supplied action to a
 * Reports submenu. If the sqldev.autoreport system property is set, it also scans every cached
 * display model for queries whose binds all match and builds a submenu tree from each model's
 * path. Reports is attached only when something was put in it.
 */
package oracle.dbtools.raptor.controls.display;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DefaultConnectionIdentifier;
import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.controls.sqldialog.ObjectAction;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.raptor.query.Query;
import oracle.dbtools.raptor.query.QueryUtils;
import oracle.ide.Context;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;

public class GraphContextMenuListener implements ContextMenuListener{
	
  		JMenu reports =null;
		JMenu auto = null;
	  	private DisplaySimpleChart _display;
	  	private List<ObjectAction> _actions;
	  	/**
	  	 * Created on first request; setDisplay must be called before the first menuWillShow,
	  	 * because _display is read there without a null check.
	  	 */
	  	private static GraphContextMenuListener _instance = null;
	  	/**
	  	 * Records whether any supplied action was added during the current showing, so
	  	 * getDrillableReports can still attach Reports when no auto report matched.
	  	 */
	  	boolean showA;

		private GraphContextMenuListener() {
		}
				
		public void setDisplay(DisplaySimpleChart display) {
			_display = display;
		}
		
		public static GraphContextMenuListener getInstance() {
			if (_instance == null) {
				_instance = new GraphContextMenuListener();
			}
			return _instance;
		}
		
		public void setActions(List<ObjectAction> actions) {
			_actions = actions;
		}

		@Override
		public boolean handleDefaultAction(Context context) {
			return false;
		}

		@Override
		public void menuWillHide(ContextMenu contextmenu) {
			
		}

		@Override
		public void menuWillShow(ContextMenu contextmenu) {
			// A new Reports menu is built on every showing, so entries from earlier showings never
			// pile up; it is attached only later, and only if it gets content.
			reports = contextmenu.createMenu(Messages.getString("DisplaySimpleChart.35"), StringUtils.getMnemonicKeyCode("Reports"));

			showA = false;
			if(_display.getBinds().size() > 0) {
				// check for auto reports menu
				contextmenu.getContext().setProperty("ObjectAction.EVENT", contextmenu.getContext().getEvent());
				contextmenu.getContext().setProperty("ObjectAction.TARGET.KEY", _display);
				contextmenu.getContext().setProperty("ObjectAction.CONN_NAME", _display.getConnName());
				
				if(_actions != null) {
					for(ObjectAction a : _actions) {
						JMenuItem mi = a.getMenuItem(contextmenu);
						a.putProperty("CONTEXT", contextmenu.getContext());
						a.putProperty("ACTION_TYPE", "REPORT");
						reports.add(mi);
						showA = true;
					}
				}
				String sv = System.getProperty("sqldev.autoreport");
				// Only the exact uppercase text "TRUE" enables auto reports, so "true" does not;
				// in that branch getDrillableReports decides whether to attach Reports.
				if(sv != null && sv.equals(Boolean.TRUE.toString().toUpperCase())) {
					getDrillableReports(contextmenu);
				}else if(showA) {
					contextmenu.add(reports);
				}
			}
		}
		/**
		 * Pairs a submenu with its position in a report path, where 0 is the first segment.
		 */
		private class myMenu{
			int _depth;
			JMenu _menu;
			public myMenu(int depth, JMenu menu) {
				_menu = menu;
				_depth = depth;
			}
			public JMenu getMenu() {
				return _menu;
			}
			public int getDepth() {
				return _depth;
			}
		}
		/**
		 * Keyed by the slash-joined path prefix, such as "/A/B", so menus already made for shared
		 * prefixes are reused; cleared at the start of every auto-report build.
		 */
		private HashMap<String, myMenu> menus = new HashMap<>();

		private JMenu processPath(String path) { // builds menus to match path. the depth starts at root 0 and continues down to the branch with depth_max
			// For "A/B" the keys are "/A", then "/A/B"; a missing entry is created and hung under
			// the menu of the previous key, and the leaf menu for "B" is returned.
			String[] list = path.split("/");
			String key = "";
			myMenu result = null;
			for (int x = 0; x < list.length; x++) { 
				String prevk = key; // so we can link back to parent as we go
				key += "/" + list[x]; // key contains ../<list[x]> to maintain heirarchy
				result = menus.get(key); 
				if (result == null) {
					myMenu sub = new myMenu(x, new JMenu(list[x]));
					// The parent key always exists here because the previous pass either found it
					// or added it.
					if(x > 0) menus.get(prevk).getMenu().add(sub.getMenu());
					menus.put(key, sub);
					result = sub;
				}
			}
			return result.getMenu();
		}
		/**
		 * Only depth-0 menus are attached, since deeper ones already hang under their parents.
		 */
		private void addRootMenus(JMenu auto) {
			for (String k : menus.keySet()) {
				myMenu menu = menus.get(k);
				if (menu.getDepth() == 0)
					auto.add(menu.getMenu());
			}

		}
		public void getDrillableReports(ContextMenu contextmenu) {
			
			ArrayList<String> models = DisplayModelCache.getIds();
			Map<String, Object> binds = _display.getBinds();
			auto = contextmenu.createMenu("Auto Reports", StringUtils.getMnemonicKeyCode("Auto Reports"));
			menus.clear();
			boolean found = false;
			for(String mid : models) {				
				DisplayModel dm = DisplayModelCache.getDisplayModel(mid);
				// Picks the model's query for the display's connection; models without queries are
				// skipped.
				Query query = (dm.getQueries() == null)?null:QueryUtils.getQuery(dm.getQueries(), DefaultConnectionIdentifier.createIdentifier(_display.getConnection()));
				if(query != null) {
					List<Bind> qbinds = query.getBinds();
					// report is only allowed if it has binds and all of them match
					boolean fname = false;

					if(query.getBinds().size() > 0) {
						fname = true;
						for(Bind b : qbinds) {
							// A single missing bind name rules the report out.
							if(!binds.containsKey(b.getName()))
								fname = false;
						}
					
						if(fname) {
							ObjectAction objectAction = new ObjectAction();
							// The action class is loaded by name with this listener's class
							// loader.
							objectAction.setClassName("oracle.dbtools.raptor.report.addin.DrillReportAction", this.getClass().getClassLoader());
							objectAction.setClassArgs(mid); // need mid to call DrillReportAction
							
							objectAction.setTitle(dm.getName());

							// For the path "Reports/Sales/Top" with the name "Top", lastIndexOf
							// gives 14, minus 1 gives 13, and the substring is "Reports/Sales",
							// which drops the slash before the name.
							int index = dm.getPath().lastIndexOf(dm.getName()); // used to trim path; Name is at end of path 
							index -= 1;
							String buildpath = dm.getPath().substring(0, index);
							JMenu mm = processPath(buildpath); // build submenus to match path
							
							JMenuItem mi = objectAction.getMenuItem(contextmenu);
							objectAction.putProperty("CONTEXT", contextmenu.getContext());
							objectAction.putProperty("ACTION_TYPE", "REPORT");

							mm.add(mi); // add to parent
							found = true;
						}
					}
				}
			}
			if(found) {// add auto reports menu to reports
				addRootMenus(auto);
				reports.add(auto);

			}
			// Reports appears if either the supplied actions or the auto reports added entries.
			if(found || showA) {
				contextmenu.add(reports);
			}
		}

}
