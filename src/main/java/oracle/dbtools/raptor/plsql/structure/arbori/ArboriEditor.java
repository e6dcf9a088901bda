/*
 * Editor for an Arbori node. getGUI builds an ArboriPanel once, on the text buffer of the node
 * taken from the editor context, and getFocusedEditorPane returns that panel's code pane.
 * getEditorAttribute answers fixed scrollbar policies, turns off editor scrolling and names the
 * source menu, and passes other keys to the superclass. getDockable returns a window titled
 * "Arbori Worksheet".
 */
package oracle.dbtools.raptor.plsql.structure.arbori;

import java.awt.Component;

import oracle.dbtools.raptor.ui.RDockableWindow;
import oracle.ide.Context;
import oracle.ide.ceditor.CodeEditorConstants;
import oracle.ide.docking.Dockable;
import oracle.ide.docking.DockableFactory;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpSystem;
import oracle.ide.layout.ViewId;
import oracle.ide.model.UpdateMessage;
import oracle.javatools.buffer.TextBuffer;
import oracle.javatools.editor.BasicEditorPane;
import oracle.javatools.editor.BasicEditorPaneContainer;

public class ArboriEditor extends Editor implements DockableFactory,BasicEditorPaneContainer {
	private ArboriPanel gui = null;
	public ArboriNode node = null;
    
	@Override
	public void update(Object source, UpdateMessage message) {
		
	}
	
	public void open() {
		
	}

	@Override
	public Component getGUI() {		
		try {
			// Any failure while registering help is printed to standard output, and panel creation
			// still goes ahead.
			HelpSystem.getHelpSystem().registerTopic(gui, "f1_arbori_html");
		}
		catch (Throwable t) {
			System.out.println("HelpSystem.getHelpSystem().registerTopic(gui, \"f1_arbori_html\"): " + t.getMessage());
		}
		if (gui==null) {
			Context context = getContext();
			// The context node must be an ArboriNode, or this cast throws.
			node = (ArboriNode)context.getNode();
			// The buffer is acquired only once, when the panel is first built.
			TextBuffer buf = node.acquireTextBuffer();
			gui = new ArboriPanel(this, buf);
			// These are the same values that getEditorAttribute returns for these two keys.
			setEditorAttribute(EDITOR_ATTR_HORIZ_SBAR_POLICY, 31);
			setEditorAttribute(EDITOR_ATTR_VERT_SBAR_POLICY, 21);
		}
		return gui;
	}
	
	 private static final String EDITOR_ATTR_HORIZ_SBAR_POLICY =
			    "horizontal_scrollbar_policy";
	  private static final String EDITOR_ATTR_VERT_SBAR_POLICY =
			    "vertical_scrollbar_policy";
    
    public Dockable getDockable(ViewId vid) {
        // A new anonymous window is created on every call.
        return new RDockableWindow() {
           @Override
            public String getTitleName() {
                return "Arbori Worksheet";
            }       
        };
    }

    public void install() {
    	
    }

	@Override
	public BasicEditorPane getFocusedEditorPane() {
		// getGUI must have run first, because gui is created there.
		return gui.code.editorPane;
	}
	
	  @Override
	  public Object getEditorAttribute(String name) {
		if (EDITOR_ATTR_HORIZ_SBAR_POLICY.equals(name))
			return new Integer(31);
		if (EDITOR_ATTR_VERT_SBAR_POLICY.equals(name))
			return new Integer(21);
		// don't let the editor itself scroll
		if ("scrollable".equals(name))
	  	   return Boolean.FALSE;
		if ("menu_id".equals(name))
			return "&" + CodeEditorConstants.CATEGORY_SOURCE_MENU;
		return super.getEditorAttribute(name);
	}

}
