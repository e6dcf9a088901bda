/*
 * Wizard page for picking individual objects to copy, built on the extract wizard's object
 * shuttle. onEntry configures the parent for tablespace and multi-schema copies from the wizard
 * context. getExitTransition goes on to the data page only when data copy is on and a type that
 * leads to data is ticked.
 */
package oracle.dbtools.raptor.databasecopy.wizard;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizObjectShuttlePanel;
import oracle.ide.panels.TraversableContext;

public class CopyWizSpecifyObjectsPanel extends ExtractWizObjectShuttlePanel{
	private static final long serialVersionUID = 1L;
	private boolean m_getChkbxCopyData = false;
	private boolean m_schemasCopy = false;
	private boolean m_tablespaceCopy = false;
	private boolean m_getObjectsCopy = false;
	
	public CopyWizSpecifyObjectsPanel() {
		super();
	}

	@Override
	public void onEntry(TraversableContext env) {   
		// All four keys must hold Booleans, since each one is unboxed into a primitive field.
		m_getChkbxCopyData = (Boolean) env.get("DATABASE_COPY_DATA_ENABLED");
		m_schemasCopy = (Boolean) env.get("DATABASE_COPY_SCHEMAS_COPY");
		m_getObjectsCopy = (Boolean) env.get("DATABASE_COPY_OBJECTS_COPY");
		m_tablespaceCopy = (Boolean) env.get("DATABASE_COPY_TABLESPACE");
		setAddTableSpace(m_tablespaceCopy);
		setAddMultipleSchemas(m_schemasCopy);
		cbGoToSummary.setEnabled(true);
		env.getWizardCallbacks().wizardEnableButtons(true, true, false);
			
		super.onEntry(env);
	}

	
	@Override
	public Object getExitTransition(){
		ExtractListModel extractListModel = (ExtractListModel)_dataContext.get("EXTRACT_LIST_MODEL");
		extractListModel.getDataFormat();
		//selection of going to summary
		if (this.cbGoToSummary.isSelected()){
			return "Finish";
		}

		// check if any of the selected object types need data
		DDLTypes ddlTypes = extractListModel.getDDLTypes();
		// Only table, view or materialized view types lead to the data page. For example, data on
		// with only packages ticked ends at Finish.
		if (m_getChkbxCopyData && (ddlTypes.getTable() || ddlTypes.getView() || ddlTypes.getMatView()) ){
			return "TransitionData";
		}
		else return "Finish";
	}
}
