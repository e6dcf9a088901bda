package oracle.dbtools.raptor.export.wizard;

import oracle.dbtools.raptor.ddl.DDLFormat;
import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizTypesPanel;
import oracle.ide.panels.TraversableContext;

/**
 * Step used to choose the object types to export
 */

public class ExportWizTypesPanel extends ExtractWizTypesPanel {
    
    private static final long serialVersionUID = 1L;
    
    private DDLFormat ddlFormat = null;
    private ExtractListModel _listModel;
    
    @Override
    public void onEntry(TraversableContext context) {
        // Both fields are set before super.onEntry, so the overrides below can read them if it
        // calls them. getExitTransition depends on ddlFormat from here.
        _listModel = (ExtractListModel) context.get("EXTRACT_LIST_MODEL"); 
        ddlFormat  = _listModel.getDDLFormat();
        super.onEntry(context);
    }
    
	@Override
	protected void setTypesToShow() {
	    // With DDL enabled: general show on, directories hidden, queues and queue tables shown.
	    // Otherwise general show is off and only tables, views and materialized views are shown.
	    DDLTypes ddlTypes = getDDLTypes();
		if ( _listModel.isDDLEnabled() ) {
			ddlTypes.setShow(true);
			ddlTypes.setShowDirectory(false);
			ddlTypes.setShowQueue(true);
			ddlTypes.setShowQueueTable(true);
		}
		else {
			// we're only doing the type of the data that is loaded so turn on what we need
			ddlTypes.setShow(false);
			ddlTypes.setShowTable(true);
			ddlTypes.setShowView(true);
			ddlTypes.setShowMatView(true);
		}
	}

	@Override
	public Object getExitTransition() {
	    // The summary checkbox takes precedence. The shuttle (B) is used only when DDL extraction
	    // is enabled; otherwise the flow goes straight to data options (C).
	    if (cbGoToSummary.isSelected()) {
            return ExportWizMain.TRANSITION_FIN;
        }
        else if( ddlFormat.isExtractEnabled() ) {
	        return ExportWizMain.TRANSITION_B;
	    }
	    else {
	        // we don't need a shuttle
	        return ExportWizMain.TRANSITION_C;
	    }
	}
	
}
