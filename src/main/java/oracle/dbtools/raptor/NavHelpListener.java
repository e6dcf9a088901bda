/*
 * Adds a Help item to navigator context menus for object folders and the other-schemas folder, and
 * opens the help topic for the selected folder. The first time such a menu is shown, menuWillShow
 * creates one shared menu item and registers this instance as the help action's controller.
 * handleEvent then maps the folder to a topic and prefixes it with HELP_PREFIX.
 */
package oracle.dbtools.raptor;

import javax.swing.JMenuItem;

import oracle.dbtools.raptor.navigator.impl.ObjectFolder;
import oracle.dbtools.raptor.navigator.impl.OtherSchemasFolder;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.controller.ContextMenu;
import oracle.ide.controller.ContextMenuListener;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.help.HelpInfo;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.Element;

public final class NavHelpListener implements ContextMenuListener, Controller {

    public static final int HELP_COMMAND_NAME = Ide.findOrCreateCmdID("oracle.dbtools.raptor.RaptorDBAddin.HELP");
    private static final IdeAction actionHelp = IdeAction.find(HELP_COMMAND_NAME);    
    /**
     * Shared by every instance and created only once, so only the instance that first shows a
     * matching menu becomes the action's controller.
     */
    static JMenuItem MENU_HELP = null;
    
    private static String HELP_PREFIX = "f1_raptorconnectionnav_";

    @Override
    public boolean handleDefaultAction(Context context) {
        return false;
    }

    @Override
    public void menuWillHide(ContextMenu menu) {
    }

    @Override
    public void menuWillShow(ContextMenu menu) {
        Element element = menu.getContext().getElement();
        if (element instanceof ObjectFolder|| element instanceof OtherSchemasFolder) {
            if (MENU_HELP == null) {
                actionHelp.addController(this);
                MENU_HELP = menu.createMenuItem(actionHelp);
            }
            menu.add(MENU_HELP);
            
        } 
    }

    @Override
    public boolean handleEvent(IdeAction action, Context context) {
        if (action.equals(actionHelp)) {
            Element element = context.getElement();
            if (element instanceof ObjectFolder) {
                ObjectFolder objFolder = (ObjectFolder) element;
                // For example, an object type of "MATERIALIZED VIEW" gives the topic
                // f1_raptorconnectionnav_MATERIALIZED_VIEW.
                String type = objFolder.getObjectType();
                     showHelp(type.replaceAll(" ","_"));
            } else if (element instanceof OtherSchemasFolder) {
                showHelp("USER");
            }
            // Returns true for the help action even when the element is neither folder type, so
            // the event counts as handled.
            return true;
        } 
        return false;
    }

    private void showHelp(String topic) {
        HelpInfo info=new HelpInfo(HELP_PREFIX+topic);
        HelpSystem.getHelpSystem().showHelp(info);
    }

    @Override
    public boolean update(IdeAction ideaction, Context context) {
        return false;
    }
    
}
