/*
 * Handles the navigator filter command by taking the single tree node from the current context
 * and, when it is a FilterableTreeNode, asking it to prompt for a filter. Only when the prompt
 * reports acceptance does it dispatch the action with id 51, expand the node and update the
 * database overlay for the node's element. It returns 0 on acceptance and 1 otherwise.
 */
package oracle.dbtools.raptor.navigator.filter;

import oracle.dbtools.raptor.navigator.DatabaseOverlayClient;
import oracle.dbtools.raptor.navigator.core.NavigatorContext;
import oracle.dbtools.raptor.navigator.db.AbstractDBViewController;
import oracle.dbtools.raptor.navigator.db.impl.FilterableTreeNode;
import oracle.dbtools.raptor.navigator.model.NavigatorTreeNode;
import oracle.ide.Context;
import oracle.ide.controller.Command;
import oracle.ide.controller.Controller;
import oracle.ide.controller.IdeAction;
import oracle.ide.view.View;

public class FilterCommand
        extends Command
{

    public FilterCommand()
    {
        super(AbstractDBViewController.FILTER_CMD_ID, 1);
    }

    public int doit() throws Exception
    {
        // Starts at 1 so that a node that is not filterable, or no node at all, skips every
        // follow-up step and returns 1.
        int status = 1;

        // Check for special filter node...
        Context context = getContext();
        NavigatorTreeNode navNode = NavigatorContext.getSingleNavigatorTreeNodeFromContext(context);
        if (navNode instanceof FilterableTreeNode)
        {
            FilterableTreeNode filterNode = (FilterableTreeNode)navNode;
            // A true result from the prompt maps to status 0.
            status = filterNode.promptForFilter() ? 0 : 1;
        }

        if (status == 0)
        {
            // Dispatch the follow-up action through the view's controller if there is one.
            IdeAction refreshCmd = IdeAction.find(51);
            if (refreshCmd != null)
            {
                View view = context.getView();
                // The view's controller, when there is one, receives the action through
                // handleEvent; otherwise the action runs directly against the context.
                Controller briefSelectController = ((view != null) ? view.getController() : null);
                if (briefSelectController != null)
                    briefSelectController.handleEvent(refreshCmd, context);
                else
                    refreshCmd.performAction(context);
            }
            // navNode is non-null here because status only becomes 0 inside the instanceof branch.
            navNode.getOwningNavigatorTree().expand(navNode, false);

            // If this node was highlighted due to filters in use then the overlay
            // needs to be refreshed to remove it
            DatabaseOverlayClient.updateOverlay(navNode.getElement());
        }

        return (status);
    }
}
