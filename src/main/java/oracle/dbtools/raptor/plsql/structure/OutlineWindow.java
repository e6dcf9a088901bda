/*
 * A dockable window that hosts the code outline panel. Its single instance lives in a static field
 * that the constructor sets, and getInstance creates it the first time it is needed. install docks
 * the window next to the database navigator when that window exists, and otherwise next to the
 * explorer's default view, in standalone mode only. refresh passes an editor to the panel only
 * while the panel is visible. Both the tab and the title show the localized CodeOutline text.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Component;
import java.util.EventObject;

import javax.swing.Icon;

import oracle.dbtools.raptor.RaptorExtensionConstants;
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
import oracle.javatools.icons.OracleIcons;

public class OutlineWindow extends
		RDockableWindow implements DockableFactory {
	static final String VIEW_TYPE = "OUTLINE_VIEW_TYPE"; // Do not localize
	static final String VIEW_ID = "oracle-dbtools-raptor-plsql-structure-Window";
	private Controller _controller;
	/**
	 * The panel is created together with the window, and getGUI returns this same panel every
	 * time.
	 */
	private OutlinePanel _gui = new OutlinePanel();
	public OutlineWindow() {
		super(VIEW_TYPE+"."+VIEW_ID);
		// Because the constructor publishes itself here, any later construction replaces the
		// instance that getInstance returns.
		_outlineWindow =  this;
	}
	
	private static OutlineWindow _outlineWindow;
	
	public static OutlineWindow getInstance() {
    	if (_outlineWindow == null) {
    		// The result is not stored, because the constructor has already set _outlineWindow.
    		new OutlineWindow();
    	}

    	return _outlineWindow;
    }
	@Override
	public Controller getController() {
		if (_controller == null) {
			// A controller created on first request that reports no handled action.
			_controller = new SController();
		}

		return _controller;
	}

	@Override
	public Component getGUI() {
		// The help topic is registered again on every call.
		HelpSystem.getHelpSystem().registerTopic(_gui, "f1_outlinestructure_html");
		return _gui;
	}

	@Override
	public int getDefaultVisibility(Layout cfg) {
		return 0;
	}

	
	public String getTabName() {
    	return Messages.getString("CodeOutline"); 
    }

	
    @Override
    public Icon getTabIcon() {
    	return OracleIcons.getIcon("structure.png");
    }

    @Override
    public String getTitleName() {
    	return Messages.getString("CodeOutline"); 
    }
	
	@Override
	public Context getContext(EventObject event) {
		return super.getContext(event);
	}

	
	@Override
	public HelpInfo getHelpInfo() {
		return new HelpInfo("f1_outlinestructure_html");
	}

	
	public void refresh(Editor editor) {
		/*
		 * Refresh only while the panel is showing.
		 */
		if ((_gui != null) && (_gui.isShowing())) {
			_gui.refresh(editor);
		}
	}

	

	/**
	 * Controller that handles no actions.
	 */
	class SController implements Controller {
		public boolean handleEvent(IdeAction action, Context context) {
			return false;
		}

		public boolean update(IdeAction ideaction, Context context) {
			return false;
		}
	}

	@Override
    public Dockable getDockable(ViewId vid) {
        // The same window is returned whatever view id is asked for.
        return this;
    }

    @Override
    public void install() {		
			// Outside standalone mode the window is never docked.
			if (!RaptorExtensionConstants.isStandAlone()) return;
			DockingParam param = new DockingParam();
			
			DBNavigatorManager instance = DBNavigatorManager.getInstance();
	        // When the navigator window is present, the outline is placed relative to it.
	        if (instance.getNavigatorWindow() != null) {
	            param.setPosition(instance.getNavigatorWindow(), 3, 0);
	        } else {
	        	ExplorerManager em = ExplorerManager.getExplorerManager();
	        	Dockable dockable = null;
	        	// Without an explorer manager, dockable stays null and is still passed as the
	        	// position reference.
	        	if (em != null) {
	        		ViewId defaultViewId = em.getDefaultViewId();
	        		dockable = DockStation.getDockStation().findDockable(defaultViewId);
	        	}
	        	param.setPosition(dockable, 4, 0);	            
	        }     	
			DockStation.getDockStation().dock(this, param);   
    } 
}
