/*
 * A dockable IDE window that hosts a single ArboriPanel, created on the first getGUI call and
 * returned unchanged afterwards. One instance is created when the class loads and is exposed
 * through getInstance; it also serves as its own DockableFactory by returning itself for any view
 * id. Its controller reports every action as unhandled. install docks the window only when the
 * product runs standalone, next to the navigator window if there is one, or otherwise next to the
 * explorer's default view.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.Icon;

import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.db.DBNavigatorManager;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.Context;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockStation;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableFactory;
import oracle.ide.docking.DockingParam;
import oracle.ide.editor.Editor;
import oracle.ide.explorer.ExplorerManager;
import oracle.ide.help.HelpInfo;
import oracle.ide.help.HelpSystem;
import oracle.ide.layout.Layout;
import oracle.ide.layout.ViewId;

public class ArboriWindow extends RDockableWindow implements DockableFactory {
	static final String VIEW_TYPE = "ARBORI_VIEW_TYPE";
	static final String VIEW_ID = "oracle-dbtools-raptor-arbori-query-Window";
	private Controller controller;

	static OutlinePanel context;


	private ArboriPanel gui = null;

	public ArboriWindow() {
		// The dockable id is the view type and the view id joined by a dot.
		super(VIEW_TYPE + "." + VIEW_ID);
		arboriWindow = this;
	}
	
	/**
	 * The constructor also stores this, so both assignments refer to the same instance.
	 */
	private static ArboriWindow arboriWindow = new ArboriWindow(); 
	public static ArboriWindow getInstance() {
		return arboriWindow;
	}
	
	public Controller getController() {
		if (this.controller == null) {

			// Created lazily and kept for later calls.
			this.controller = new SController();
		}
		return this.controller;
	}

	public Component getGUI() {

		try {
			// Failures during help registration are caught and printed, so the panel is still
			// built and returned.
			HelpSystem.getHelpSystem().registerTopic(gui, "f1_arbori_html");

		} catch (Throwable localThrowable) {
			System.out.println("HelpSystem.getHelpSystem().registerTopic(gui, \"f1_arbori_html\"): " + localThrowable.getMessage());
		}
		if (gui == null) {
			gui=new ArboriPanel();
		}
		return gui;
	}

	public int getDefaultVisibility(Layout paramLayout) {
		return 0;
	}

	public String getTabName() {
		return getTitleName();
	}

	public Icon getTabIcon() {
		return RaptorImagesArb.getIcon("EDIT_PROC");
	}

	public String getTitleName() {
		return Messages.getString("ArboriWindow.Title");
	}

	public Context getContext(EventObject paramEventObject) {
		return super.getContext(paramEventObject);
	}

	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_arbori_html");
	}

	/**
	 * Editor changes do not affect this window.
	 */
	public void refresh(Editor editor) {

	}

	class SController implements Controller {
		/**
		 * Returning false from both methods leaves every IdeAction to other controllers.
		 */
		public boolean handleEvent(IdeAction paramIdeAction,
				Context paramContext) {
			return false;
		}

		public boolean update(IdeAction paramIdeAction, Context paramContext) {
			return false;
		}

	}

	@Override
	public Dockable getDockable(ViewId paramViewId) {
		return this;
	}
	public void install()
	  {
	    if (RaptorExtensionConstants.isStandAlone())
	    {
	      DockingParam localDockingParam = new DockingParam();
	      
	      DBNavigatorManager localDBNavigatorManager = DBNavigatorManager.getInstance();
	      // The navigator window is used as the docking anchor when it exists.
	      if (localDBNavigatorManager.getNavigatorWindow() != null) {
	        localDockingParam.setPosition(localDBNavigatorManager.getNavigatorWindow(), 3, 0);
	      } else {
	        ExplorerManager localExplorerManager = ExplorerManager.getExplorerManager();
	        Dockable localDockable = null;
	        if (localExplorerManager != null)
	        {
	          ViewId localViewId = localExplorerManager.getDefaultViewId();
	          // The anchor is null when no explorer manager exists, and setPosition then receives
	          // that null.
	          localDockable = DockStation.getDockStation().findDockable(localViewId);
	        }
	        localDockingParam.setPosition(localDockable, 4, 0);
	      }
	      DockStation.getDockStation().dock(this, localDockingParam);
	    }
	  }
}
