/*
 * Last wizard page: shows a summary tree built from the ExtractListModel that the first page put
 * in the context, and runs the diff with a dialog when left in direction 1.
 */
package oracle.dbtools.raptor.dbdiff.ui;

import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.dbdiff.DBDiffApi;
import oracle.dbtools.raptor.dbdiff.Messages;
import oracle.dbtools.raptor.extract.models.ExtractListModelHelper;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSummaryPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DBDiffWizSummaryPanel extends ExtractWizSummaryPanel {

  private static final long serialVersionUID = 1L;
  ExtractListModel _listModel;


  @Override
  public void onEntry(TraversableContext context) {
    _listModel = (ExtractListModel)context.get("EXTRACT_LIST_MODEL");
    ExtractListModelHelper summaryGenerator = new ExtractListModelHelper(_listModel);
    // Old tree content is removed before the new model is set, since the page can be entered more
    // than once.
    summary.removeAll();
    summary.setModel(summaryGenerator.getSummaryTreeModel(Messages.getString("DbDiffApi.28")));
  }

  @Override
  public void onExit(TraversableContext context) throws TraversalException {
    if (context.getDirection() == 1) {
      DBDiffApi api = new DBDiffApi(_listModel);
      api.doDiffWithDialog();
    }
    // Dropped on every exit; onEntry reloads the model from the context.
    _listModel = null;
  }


}
