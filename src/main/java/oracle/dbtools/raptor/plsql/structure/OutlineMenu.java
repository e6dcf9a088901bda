/*
 * Adds a code-outline command to the editor's context menu and, when the command is chosen, shows
 * the outline dock window and rebuilds its tree. init registers the singleton as a context-menu
 * listener, but only in standalone mode. menuWillShow filters on the node and view type, creates
 * the action once with this object as its controller, and adds the menu item. handleEvent then
 * runs when that action fires.
 */
package oracle.dbtools.raptor.plsql.structure;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import oracle.dbtools.raptor.RaptorExtensionConstants;
import oracle.dbtools.raptor.images.RaptorImagesArb;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.dbtools.raptor.plsql.EquippedWithParser;
import oracle.dbtools.raptor.plsql.Messages;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.docking.DockUtil;
import oracle.ide.editor.EditorManager;
import oracle.ide.model.Node;
import oracle.ide.model.TextNode;
import oracle.ide.view.View;

public class OutlineMenu implements Controller, ContextMenuListener {

	public static String QUICK_OUTLINE = Messages.getString("CodeOutline"); //$NON-NLS-1$
	 /**
	  * The command id is found or created once, when the class loads, from this fixed key.
	  */
	 public static int cmdOutline = Ide.findOrCreateCmdID("oracle.dbtools.raptor.plsql.structure.OUTLINE");
		private IdeAction actionOutline = null;

		private static OutlineMenu _instance;

		/**
		 * Created on first call; the same instance serves as both the menu listener and the
		 * action's controller.
		 */
		public static OutlineMenu getInstance() {
				if (_instance == null) {
						_instance = new OutlineMenu();
				}
				return _instance;
		}

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
    	// open dock
    	OutlineWindow outlineWindow = OutlineWindow.getInstance();
     	// The window is shown first; its GUI is then cast to OutlinePanel, and the tree is rebuilt
     	// from the view in the action's context.
     	DockUtil.showDockableWindow(outlineWindow);
     	
     	// build new code tree
     	View view = context.getView();
     	((OutlinePanel)outlineWindow.getGUI()).buildNewOutlineTree(view);
    	return true;
    }

    @Override
    public boolean update(IdeAction action, Context context) {
        return false;
    }

    @Override
    public boolean handleDefaultAction(Context context) {
        return false;
    }

   
    @Override
    public void menuWillHide(ContextMenu menu) {
        
    }

    @Override
    public void menuWillShow(ContextMenu menu) { 
    	// A null menu or a menu without a context adds nothing.
    	Context context = menu == null ? null : menu.getContext();
        if (context == null) {
            return;
        }
           
        Node node = context.getNode();       
        View view = context.getView();
        
        // Only PL/SQL navigator nodes, or text nodes whose view is EquippedWithParser, get the
        // item.
        if (!(node instanceof PlSqlNode || 
        	( node instanceof TextNode	&& view instanceof EquippedWithParser)))
        	return;
        
        String label = node.getShortLabel();
        
        
        // The label is lower-cased first, so the prefix is matched in any case.
        if (label != null && label.toLowerCase().startsWith("anon_block")) //don't show for anon blocks
			return;
    
        	 // add outline menu
    	
        	 createAction();
             menu.add(menu.createMenuItem(actionOutline));
           
    
    }
    
    
   private void createAction() {
        // Building the action only once keeps this controller from being added again each time the
        // menu shows.
        if (actionOutline == null) {
        	actionOutline = getAction();
            actionOutline.addController(this);
        }
    }
   
   public static IdeAction getAction() {
   	Icon icon = RaptorImagesArb.getIcon("MICROSCOPE");
   	BufferedImage bi = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
   	
	  	// An icon that is not an ImageIcon is returned as it is, and bi is then unused.
	  	if (icon instanceof ImageIcon) {
	  		Image ni = ((ImageIcon)icon).getImage();
	  		Graphics g = bi.getGraphics();
	  		g.drawImage(ni, 0, 0, 16, 16, 0, 0, 32, 32, null);
	  		// scale the 32x32 source image down to 16x16
	  		icon  = new ImageIcon(bi);
	  	}   
    	
   	return IdeAction.get(cmdOutline, null, QUICK_OUTLINE, null, null, icon, null, true);
	 }
     
    public static void init() {         
    		// Outside standalone mode no listener is registered, so the menu item never appears.
    		if (!RaptorExtensionConstants.isStandAlone()) return;
        EditorManager.getEditorManager().getContextMenu().addContextMenuListener(getInstance());                
    }
}
