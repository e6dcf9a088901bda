package oracle.dbtools.raptor.refactor;

import javax.swing.JMenu;
import javax.swing.text.JTextComponent;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.raptor.navigator.plsql.PlSqlNode;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.IdeAction;
import oracle.ide.model.Node;
import oracle.ide.view.View;

public class RefactorMenu implements ContextMenuListener {
	
  /**
   * Each id comes from Ide.findOrCreateCmdID with a fixed key; the underscore-prefixed ones are
   * package-visible for RefactorController.
   */
  static int _cmdToggleJoins = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.TOGGLE_JOINS_ID");
  
  static int _cmdULI = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.CASE_ID");
  static int _cmdMLC = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.MLC_ID");
  static int _cmdEX = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.EXTRACT");
  static int _cmdRN = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.RENAME_ID");
  static int _cmdOB = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.OBFUSCATE_ID");
  static int _cmdINL = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.INLINE_ID");
  /**
   * These four public ids are handled together by RefactorController's surround branch.
   */
  public static int cmdFOR = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.FOR_ID");
  public static int cmdWHILE = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.WHILE_ID");
  public static int cmdBLOCK = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.BLOCK_ID");
  public static int cmdIF = Ide.findOrCreateCmdID("oracle.dbtools.raptor.refactor.RefactorMenu.IF_ID");

	public void menuWillHide(ContextMenu contextMenu) { }

  /**
   * Always reports the default action as handled.
   */
  public boolean handleDefaultAction(Context context) {
    return true;
  }

	public void menuWillShow(ContextMenu contextMenu) {
    // Without a context there is nothing to test, so no items are added.
    Context context = contextMenu == null ? null : contextMenu.getContext();
    if (context == null) {
      return;
    }
	  if (isMenuAvailable(context)) {
	    String title_original = Messages.getString("RefactorMenu.7");
	    // The mnemonic key is derived from the localized title text itself.
	    int mnemonic = StringUtils.getMnemonicKeyCode(title_original);

	    JMenu _tmp = contextMenu.createMenu(title_original, mnemonic);
	    
	    // Change case
	    if (isPlsqlCodeEditor(context)) {
	      // Added straight to the context menu, not to the refactor submenu, and only when the
	      // stricter isPlsqlCodeEditor test also holds.
	      contextMenu.add(contextMenu.createMenuItem(IdeAction.find(_cmdULI)));
	    }
	    
      // Toggle Joins
      if (context.getView().getClass().getName().endsWith("Worksheet")) {
        // Toggle joins is offered only when the view's class name ends in Worksheet.
        _tmp.add(contextMenu.createMenuItem(IdeAction.find(_cmdToggleJoins)));
      }

	    // Extract New Procedure
      _tmp.add(contextMenu.createMenuItem(IdeAction.find(_cmdEX)));
      
      // Rename Identifier
      _tmp.add(contextMenu.createMenuItem(IdeAction.find(_cmdRN)));
        
      // Obfuscate Source Code
      _tmp.add(contextMenu.createMenuItem(IdeAction.find(_cmdOB)));

      // Toggle Block Comment
      _tmp.add(contextMenu.createMenuItem(IdeAction.find(_cmdMLC)));
      
      // Inline
      _tmp.add(contextMenu.createMenuItem(IdeAction.find(_cmdINL)));
      // The submenu object is added to the context menu before the surround submenu is attached to
      // it; because the same JMenu reference is used, the later addition still appears.
      _tmp.setSelected(false);
      contextMenu.add( _tmp );

      
      title_original = Messages.getString("SurroundWith");
      mnemonic = StringUtils.getMnemonicKeyCode(title_original);

      // The surround-with submenu becomes the last entry inside the refactor submenu and lists the
      // for, while, block and if items.
      JMenu submenu = contextMenu.createMenu(title_original,
          mnemonic);
      submenu.add(contextMenu.createMenuItem(IdeAction.find(cmdFOR)));
      submenu.add(contextMenu.createMenuItem(IdeAction.find(cmdWHILE)));
      submenu.add(contextMenu.createMenuItem(IdeAction.find(cmdBLOCK)));
      submenu.add(contextMenu.createMenuItem(IdeAction.find(cmdIF)));
      _tmp.add(submenu);
      
	  }
	}

	/**
	 * Rejects anonymous blocks, recognized either by object type BLOCK or by a label starting with
	 * anon_block in any case. Otherwise requires a node whose class name has a PL/SQL or trigger
	 * suffix, or a Worksheet view, and an event that came from a text component.
	 */
	private static boolean isMenuAvailable(Context ctx) {

    boolean isNavigator;
    boolean isQEditor;

		Node node = ctx.getNode();
    View view = ctx.getView();
    String label = node != null ? node.getShortLabel() : null;

    if (node instanceof PlSqlNode) {
      if ("BLOCK".equals(((PlSqlNode) node).getObjectType()) || (label != null && label.toLowerCase().startsWith("anon_block")))
        return false;
    }
		  
    // Class names are matched by suffix, so any node class ending in PlSqlNode, PlSqlBaseNode or
    // TriggerNode qualifies; the Worksheet alternative is checked even when node is null.
    isQEditor = node != null && (node.getClass().getName().endsWith("PlSqlNode") || node.getClass().getName().endsWith("PlSqlBaseNode")
        || node.getClass().getName().endsWith("TriggerNode")) || view.getClass().getName().endsWith("Worksheet");
    isNavigator = isQEditor && ctx.getEvent().getSource() instanceof JTextComponent;
    // isNavigator already includes isQEditor, so the result equals isNavigator: a worksheet
    // right-click from a JTextComponent gives true, while the same view with a non-text event
    // source gives false.
    return isQEditor && isNavigator;
	}

  // Right click on any plsql code editor
	private static boolean isPlsqlCodeEditor(Context ctx) {
	  // Same node-suffix test as isMenuAvailable but without the Worksheet alternative, so
	  // worksheets never get the change-case item.
	  Node node = ctx.getNode();
	     
	  return node != null && (node.getClass().getName().endsWith("PlSqlNode") || node.getClass().getName().endsWith("PlSqlBaseNode")
	  || node.getClass().getName().endsWith("TriggerNode")) && ctx.getEvent().getSource() instanceof JTextComponent;
	}
  
}
