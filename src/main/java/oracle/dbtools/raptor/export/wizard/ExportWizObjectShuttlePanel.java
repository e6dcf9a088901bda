package oracle.dbtools.raptor.export.wizard;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractDataFormat;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizObjectShuttlePanel;

/**
* Step using the shuttle to select the tables
* @see #getExitTransition()
*/

public class ExportWizObjectShuttlePanel extends ExtractWizObjectShuttlePanel {
	private static final long serialVersionUID = 1L;

	@Override
	public Object getExitTransition() {
		// Goes to the summary when the user asks to or when data export is off. Otherwise the data
		// options step (C) is added only if table, view or materialized view types are set.
		ExtractListModel elModel = (ExtractListModel) _dataContext
				.get("EXTRACT_LIST_MODEL");
		ExtractDataFormat dataFormat = elModel.getDataFormat();
		
		if (cbGoToSummary.isSelected() || !dataFormat.isExportEnabled()) {
			// goto the summary panel.
			return ExportWizMain.TRANSITION_FIN;
		} else {
			DDLTypes ddlTypes = elModel.getDDLTypes();
			if (ddlTypes.getTable() || ddlTypes.getView() || ddlTypes.getMatView() ) {
				// we'll need a data options step
				return ExportWizMain.TRANSITION_C;
			}
			else {
				// we'll goto summary
				return ExportWizMain.TRANSITION_FIN;
			}
		}
	}
}
