/*
 * Wizard page that chooses which object types a database copy includes, built on the extract
 * wizard's type page. onEntry reads the copy options and the shared ExtractListModel from the
 * wizard context. setTypesToShow uses them to decide which type check boxes are shown and ticked,
 * and getExitTransition uses the same options to pick the next page. The DDLTypes it edits live in
 * the list model, so choices persist across visits. onEntry must run first, because the other
 * methods dereference m_listModel.
 */
package oracle.dbtools.raptor.databasecopy.wizard;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizTypesPanel;
import oracle.ide.panels.TraversableContext;

public class CopyWizObjectTypesPanel extends ExtractWizTypesPanel{

	private static final long serialVersionUID = 1L;
	
	private boolean m_getChkbxCopyDDL = false;
	private boolean m_getChkbxCopyData = false;
	private boolean m_getSchemasCopy = false;
	private boolean m_getObjectsCopy = false;
	private boolean m_getTablespaceCopy = false;
	private ExtractListModel m_listModel = null;
	
	
	public CopyWizObjectTypesPanel() {
		super();
	}

	@Override
	public void onEntry(TraversableContext env) {   
		// Each key must hold a Boolean: the cast is unboxed into a primitive field, so a missing
		// key throws NullPointerException.
		m_getChkbxCopyDDL = (Boolean) env.get("DATABASE_COPY_DDL_ENABLED");
		m_getChkbxCopyData = (Boolean) env.get("DATABASE_COPY_DATA_ENABLED");
		m_getObjectsCopy = (Boolean) env.get("DATABASE_COPY_OBJECTS_COPY");
		m_getSchemasCopy = (Boolean) env.get("DATABASE_COPY_SCHEMAS_COPY");
		m_getTablespaceCopy = (Boolean) env.get("DATABASE_COPY_TABLESPACE");
		m_listModel = (ExtractListModel)env.get("EXTRACT_LIST_MODEL");
		if (m_getObjectsCopy) cbGoToSummary.setEnabled(true);
        else cbGoToSummary.setEnabled(false);
		env.getWizardCallbacks().wizardEnableButtons(true, true, false);
		// A DDLTypes already in the model, such as one created by getDDLTypes on an earlier visit,
		// makes the page flag the extract list as updated.
		if (m_listModel.getDDLTypes() != null) {
			env.put("EXTRACT_LIST_UPDATED", true);	
		}
		super.onEntry(env);
	}

	@Override
    protected DDLTypes getDDLTypes(){
		// Created lazily once per list model, with synonyms unticked and hidden; later calls
		// return the same object, so edits made on the page persist.
		if (m_listModel.getDDLTypes() == null) {
			//first time here
			DDLTypes ddlTypes = new DDLTypes();
			ddlTypes.setSynonymn(false);
			ddlTypes.setShowSynonymn(false);
			m_listModel.setDDLTypes(ddlTypes);
		}
		return m_listModel.getDDLTypes();
	}
	
	@Override
    protected void setTypesToShow(){
		DDLTypes ddlTypes = getDDLTypes();
		// Without DDL, only table, materialized view and, outside a tablespace copy, view are made
		// visible; nothing is ticked here.
		if (!m_listModel.isDDLEnabled()){
			ddlTypes.setShow(false);
			ddlTypes.setShowTable(true);
			ddlTypes.setShowMatView(true);
			if (!m_getTablespaceCopy) ddlTypes.setShowView(true);
		}
		else {
			// A full DDL copy that is not tablespace-based ticks and shows every type listed
			// below.
			if (!m_getTablespaceCopy){
				ddlTypes.setShow(false);
				ddlTypes.setEnable(false);
				// show and enable all
				ddlTypes.setTable(true);
				ddlTypes.setShowTable(true);
				ddlTypes.setView(true);
				ddlTypes.setShowView(true);
				ddlTypes.setIndex(true);
				ddlTypes.setShowIndex(true);
				ddlTypes.setTrigger(true);
				ddlTypes.setShowTrigger(true);
				ddlTypes.setConstraint(true);
				ddlTypes.setShowConstraint(true);
				ddlTypes.setRefConstraint(true);
				ddlTypes.setShowRefConstraint(true);
				ddlTypes.setMatView(true);
				ddlTypes.setShowMatView(true);
				ddlTypes.setMatViewLog(true);
				ddlTypes.setShowMatViewLog(true);
				ddlTypes.setType(true);
				ddlTypes.setShowType(true);
				ddlTypes.setSequence(true);
				ddlTypes.setShowSequence(true);
				ddlTypes.setDbLink(true);
				ddlTypes.setShowDbLink(true);
				ddlTypes.setPackSpec(true);
				ddlTypes.setShowPackSpec(true);
				ddlTypes.setPackBody(true);
				ddlTypes.setShowPackBody(true);
				ddlTypes.setProcedure(true);
				ddlTypes.setShowProcedure(true);
				ddlTypes.setFunction(true);
				ddlTypes.setShowFunction(true);
				ddlTypes.setOperator(true);
				ddlTypes.setShowOperator(true);
			}
			else {
				//limited number	
				ddlTypes.setShow(false);
				ddlTypes.setShowTable(true);
				ddlTypes.setShowIndex(true);
				ddlTypes.setShowMatView(true);
				ddlTypes.setShowMatViewLog(true);
			}
		}
	}
	
	@Override
	public Object getExitTransition(){
		//selection of going to summary
		if (this.cbGoToSummary.isSelected()){
			return "Finish";
			
		}
		// The checks run in order and the first match wins. With DDL off, data on and schema copy
		// on, this test is false and the schema selector is returned rather than TransitionData.
		// The data-only test is reached only when neither schema nor tablespace copy is set.
		if(!m_getChkbxCopyDDL && !m_getChkbxCopyData)
			return "TransitionData";
		else if (m_getSchemasCopy){
			return "TransitionSchemaSelector";
		}
		else if(m_getTablespaceCopy)
			return "TransitionTablespaceSelector";
		
		else if (!m_getChkbxCopyDDL && m_getChkbxCopyData)
			return "TransitionData";
		return "TransitionSpecifyObjectTypes";
		
	}

}
