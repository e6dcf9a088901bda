/*
 * Wizard summary panel that shows the import properties as a tree; onEntry rebuilds the tree model
 * from the context's IMPORT_PROPERTIES every time, and leaving the panel does nothing.
 */
package oracle.dbtools.raptor.data.ui;

import oracle.dbtools.raptor.data.core.ImportProperties;
import oracle.dbtools.raptor.data.DataImportArb;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSummaryPanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class DataSummaryPanel extends ExtractWizSummaryPanel {

	private static final long serialVersionUID = 1L;
	private ImportProperties _iProps;
	
	public DataSummaryPanel() {
	}
	
	@Override
	public void onEntry(TraversableContext m_ctx) {
		_iProps = (ImportProperties) m_ctx.get("IMPORT_PROPERTIES");
		// Cleared first so the tree from the previous entry is replaced.
		this.summary.removeAll();
		this.summary.setModel(ImportSummaryTreeModel.getSummaryTreeModel(_iProps, DataImportArb.getString("IMPORT_SUMMARY")));
	}

	@Override
	public void onExit(TraversableContext m_ctx) throws TraversalException {
	}

}
