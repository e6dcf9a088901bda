/*
 * Wizard page where the user picks the source schemas for a database copy, using a shuttle between
 * remaining and selected schemas. onEntry builds the panel on the first visit and rebuilds it on
 * later ones, restoring earlier picks from EXTRACT_SCHEMA_LIST in the wizard context. onExit
 * checks the selection and can confirm that each schema exists on the destination. It then writes
 * the list to the context and to the shared ExtractListModel and flags whether the list changed.
 * Schema names come from all_users on each connection, with SYS and SYSTEM left out.
 */
package oracle.dbtools.raptor.databasecopy.wizard;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import oracle.bali.share.nls.StringUtils;
import oracle.dbtools.db.DBUtil;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.wizard.ExtractWizSchemaSelector;
import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.dbtools.raptor.ui.panels.ShuttlePanel;
import oracle.ide.controls.JWrappedLabel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;

public class CopyWizSchemaSelectorPanel extends ExtractWizSchemaSelector {

	private static final long serialVersionUID = 1L;
	
	private boolean m_getChkbxCopyDDL = false;
	private boolean m_getChkbxCopyData = false;
	private ExtractListModel m_listModel = null;

	// check box to shortcut Summary page
	private final JCheckBox m_chkbxToSummary = new JCheckBox();
		
	private JWrappedLabel  m_initialText = new JWrappedLabel();
	private JLabel sourceSchemaDesc = new JLabel();
	private JLabel selectedSchemaDesc = new JLabel();
	private boolean cbGoToSummaryFlag = true;

	/**
	 * Schemas still available and schemas chosen. buildUIPanel fills both and hands them to the
	 * shuttle, and onExit replaces m_schemaSelected with the shuttle's selection.
	 */
	List<String> m_schemaL = null;	
	List<String> m_schemaSelected = null;
	
	public CopyWizSchemaSelectorPanel() {
		super();
		sourceSchemaDesc.setText(CopyWizArb.getString("SOURCE_SCHEMA_DESC"));
        selectedSchemaDesc.setText(CopyWizArb.getString("SELECTED_SCHEMA_DESC"));
	}

	@Override
	public void onEntry(TraversableContext env) {  
		// The wizardEnableButtons call at the end of the method replaces this state, so the page
		// ends with the (true, true, false) setting.
		env.getWizardCallbacks().wizardEnableButtons(false, true, true);
        m_listModel = (ExtractListModel)env.get("EXTRACT_LIST_MODEL");
		// A null _dataContext marks the first visit; later visits rebuild from scratch through
		// refreshPanel, so the source schemas are queried again.
		if (_dataContext == null){
			_dataContext = env;
			buildUIPanel();
		}
		else
		  refreshPanel();
		m_getChkbxCopyDDL = (Boolean) env.get("DATABASE_COPY_DDL_ENABLED");
		m_getChkbxCopyData = (Boolean) env.get("DATABASE_COPY_DATA_ENABLED");
		m_initialText.setText(StringUtils.stripMnemonic(CopyWizArb.getString("SELECT_SCHEMA_DESC")));	
		m_chkbxToSummary.setText(StringUtils.stripMnemonic(CopyWizArb.getString("GOTO_SUMMARY")));
	    m_chkbxToSummary.setEnabled(true);
	    _dataContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
		_dataContext.getWizardCallbacks().wizardSetInitialFocus(this);
	}
	
	@Override
	public void onExit(TraversableContext env)
    throws TraversalException{
		_dataContext = env;
		// direction 1 is forward traversal
		if ((env.getDirection() == 1)&&((dp.getSelected() == null)||(dp.getSelected().size() == 0))){
            throw new TraversalException(CopyWizArb.getString("NO_SCHEMA_SELECTED"));
		}		
		m_schemaSelected = dp.getSelected();
		String[] schemas = new String[m_schemaSelected.size()];
		m_schemaSelected.toArray(schemas);
        // With MAINTAIN_SCHEMAS set, each chosen schema must already exist on the destination, and
        // the names of any missing ones go into the message. The key must be present, since its
        // Boolean is unboxed.
        if ((env.getDirection() == 1)&&(Boolean)env.get("MAINTAIN_SCHEMAS")){
            String s = validateDestinationSchemas((String) env.get("DATABASE_COPY_DESTINATION_CONNECTION_NAME"), schemas);
            if (!s.equals("")){
                throw new TraversalException(MessageFormat.format(CopyWizArb.getString("NO_SCHEMAS_AVAILABLE"),s),CopyWizArb.getString("NO_SCHEMAS_TITLE"));
            }            
        }
		env.put("EXTRACT_SCHEMA_LIST", m_schemaSelected);
		// checked if the list changed to set update flag, so that it can be reused
		if (m_listModel.getSchemas().length > 0){
			if (CopyDatabaseCommon.compareStringList(m_listModel.getSchemas(), schemas))
				env.put("EXTRACT_LIST_UPDATED", false);	
			else
			   env.put("EXTRACT_LIST_UPDATED", true);
		}
		else 
			env.put("EXTRACT_LIST_UPDATED", false);	
		// Stored only after the comparison above, which needs the previous schemas.
		m_listModel.setSchemas(schemas);
		super.onExit(env);
	}

	
	private void buildUIPanel(){		
		setLayout(new BorderLayout());
		m_schemaL = getSourceSelection();		
		m_schemaSelected = new ArrayList<String>();
        // In this mode the source query returns only the current user, and that schema is
        // preselected, leaving nothing else to choose.
        if (showUserOnly()){
        	m_schemaSelected = m_schemaL;
        	m_schemaL = new ArrayList<String>(); 	
        	
        }
        else{
			// Restores the previous choice: schemaListAvailable is the selected list and
			// schemaListSelected the remaining one. Source [A, B, C] with previous [B, D] gives
			// selected [B, D] and remaining [A, C]. D is kept even though the source lacks it, and
			// the contains check stops duplicates.
			List schemaList = (List)_dataContext.get("EXTRACT_SCHEMA_LIST");
			if (schemaList != null){
				// previously selected
				 List schemaListAvailable  = m_schemaSelected;
				 List schemaListSelected  = m_schemaL;
				 for (String s : (List<String>)schemaList){
					 if (!schemaListAvailable.contains(s)){
						 schemaListAvailable.add(s);  
						 if (schemaListSelected.contains(s))
						   schemaListSelected.remove(s);
					 }
				 }	
				 m_schemaSelected = schemaListAvailable;
				 m_schemaL = schemaListSelected;
			}
        }		
		dp = new ShuttlePanel(m_schemaL, m_schemaSelected);
		
		JPanel pText = new JPanel();
		pText.setLayout(new BorderLayout());
		pText.add(m_initialText, BorderLayout.NORTH);
		
		JPanel pBottom = new JPanel();		
		pBottom.setLayout(new BorderLayout());
		pBottom.add(m_chkbxToSummary, BorderLayout.WEST);
				
		add(pText, BorderLayout.NORTH);
		add(pBottom, BorderLayout.SOUTH);
		
	    JPanel copyPanel = new JPanel();
	    copyPanel.setLayout(new GridBagLayout());
	    // The header labels sit above the shuttle, with the source side weighted 2 to 1 against
	    // the selected side; the shuttle spans both columns on the next row.
	    copyPanel.add(sourceSchemaDesc, new GridBagConstraints(0, 0, 1, 1, 2.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.HORIZONTAL, new Insets(6, 0, 0, 0), 0, 0));	    
	    copyPanel.add(selectedSchemaDesc, new GridBagConstraints(1, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.LINE_END, GridBagConstraints.HORIZONTAL, new Insets(6, 5, 0, 0), 0, 0));
		copyPanel.add(dp.getPanel(), new GridBagConstraints(0, 1, 2, 1, 0.0D, 0.0D, GridBagConstraints.LINE_START, GridBagConstraints.BOTH, new Insets(6, 0, 0, 0), 0, 0));
		JPanel fillerPanel = new JPanel();
		copyPanel.add(fillerPanel, LayoutControl.GBC.gbc(0,1,1,1,LayoutControl.GBC.Inset.LINE_CONTROL2BUTTON_COMP,LayoutControl.GBC.Fill.NONE,LayoutControl.GBC.Spring.Y));	
		
		fillerPanel.setBorder(BorderFactory.createEmptyBorder());	
		add(copyPanel, BorderLayout.CENTER);
	}
	
	private void refreshPanel(){
		// Clears every child first, because buildUIPanel adds all its panels again.
		removeAll();
		buildUIPanel();
	}

	@Override
	public Object getExitTransition(){
		return getTransition();
	}
	
	private Object getTransition(){
		
		//selection of going to summary
		if (m_chkbxToSummary.isSelected()){
			return "Finish";
			
		}
		else if(m_getChkbxCopyDDL)
			return "TransitionSpecifyObjectTypes";
		else if (m_getChkbxCopyData)		
			return "TransitionData";
		else
			return "Finish";
	
	}

	/**
	 * Returns an empty string when every selected schema exists on the destination. Otherwise each
	 * missing name is appended as a space, the name and a comma, and the last comma is cut. For
	 * example, missing X and Y give " X, Y", with the leading space kept. Matching is exact,
	 * including case.
	 */
	protected String validateDestinationSchemas(String dbName, String[] m_schemaSelected){
	  	int m_schemas = 0;
      	Iterator iter = null;
      	String errorMessage = "";
        List<String> destinationSchemaL = this.getDestinationSchemas(dbName);
        iter = destinationSchemaL.iterator();
    	for (int i = 0; i < m_schemaSelected.length; i ++){
    		String schema = m_schemaSelected[i];
    		if (!destinationSchemaL.contains(schema)){
    			errorMessage += " " + schema + ",";
    			continue;
    		}        			
    	}
    	if (!errorMessage.equals(""))
    		errorMessage = errorMessage.substring(0, errorMessage.lastIndexOf(","));    	
    	return errorMessage;
    }   
        

    protected List<String> getDestinationSchemas(String dbName){       
        List<String> selectSchemas = new ArrayList<String>();;
        // Runs the query on the destination connection named by dbName. Null names and the
        // excluded SYS and SYSTEM are skipped, so those two can never pass validation.
        DBUtil dbUtil = DBUtil.getInstance(dbName);
        final String getAllSchemas = "select username from all_users order by username";   
        List<Map<String,String>> schemaList = null;
        //Get the list of schemas from the database       
        schemaList = (List) dbUtil.executeReturnList(getAllSchemas,null);
    	for (Map<String,String> aMap: schemaList){
    		String name = aMap.get("USERNAME");       
    		if ((null == name)||(m_excludeSchemas.contains(name))) {
    			continue;
    		}
    		selectSchemas.add(name);
    	}
    	return selectSchemas;
    }
	
	@Override
	protected List<String> getSourceSelection(){ 
		List<String> schemaList = new ArrayList<String>();
        DBUtil dbUtil = DBUtil.getInstance(getConnectionName());
        final String getAllSchemas = "select username from all_users order by username";   
        List<Map<String,String>> allSchemas = null;
        //Get the list of schemas from the database   
        String sql=getAllSchemas;        		
        // The alias keeps the column named USERNAME, so the same map key works for both queries.
        if(showUserOnly()){        	   
        	sql = "select user USERNAME from dual";
        }
        allSchemas = (List) dbUtil.executeReturnList(sql,null);
                	    	    	    	       
    	for (Map<String,String> aMap: allSchemas){
    		String name = aMap.get("USERNAME");       
    		if ((null == name)||(m_excludeSchemas.contains(name))) {
    			continue;
    		}
    		schemaList.add(name);
    	}
    	return schemaList;
	}
	
     /**
      * Exact, case-sensitive names dropped from both the source and the destination lists.
      */
     private ArrayList<String> m_excludeSchemas = new ArrayList<String>(Arrays.asList("SYS",		
				                        "SYSTEM"
				                        ));
}
