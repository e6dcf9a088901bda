/*
 * Shows the reorganization summary page: on each entry it reads the extract list model that the
 * connection page stored under EXTRACT_LIST_MODEL. It then replaces the inherited summary tree
 * with one built from that model and titled "Reorg Summary".
 */
package oracle.dbtools.raptor.dbreorg.ui;

import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSummaryPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DBReorgWizSummaryPanel  extends ExtractWizSummaryPanel {
    private static final long serialVersionUID = 1L;

    ExtractListModel _listModel;

  
    public void onEntry(TraversableContext context) {
        _listModel = (ExtractListModel)context.get("EXTRACT_LIST_MODEL");
        
        ExtractListModelHelper helper = new ExtractListModelHelper(_listModel);
        // Cleared and rebuilt on every entry, so a return visit shows choices changed on earlier
        // pages.
        summary.removeAll();
        summary.setModel(helper.getSummaryTreeModel("Reorg Summary"));
    }



    public void onExit(TraversableContext context) throws TraversalException {
        if (context.getDirection() == 1) {
        }
    }
}
