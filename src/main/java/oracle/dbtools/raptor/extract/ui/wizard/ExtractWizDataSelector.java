/*
 * Wizard step wrapping a SelectDataPanel. On entry it stores the context, makes sure an
 * ExtractListModel exists under EXTRACT_LIST_MODEL, and passes schema and tablespace lists from
 * the context to the panel if those options are on. It then loads the model into the panel; on
 * exit the panel's table selection is written back. Subclasses switch the options on with the
 * protected setters before entry and supply the exit transition.
 */
package oracle.dbtools.raptor.extract.ui.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.ui.panels.SelectDataPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;

public abstract class ExtractWizDataSelector extends DefaultTraversablePanel
{
    private SelectDataPanel dp = null;
    private static final long serialVersionUID = 1;
    private boolean isTablespaceEnabled = false;
    private boolean isSchemasEnabled = false;
	
  public ExtractWizDataSelector()
  {
    super();
    this.setLayout(new GridBagLayout());
    dp=new SelectDataPanel();
    // getPanel runs in the constructor, so the panel's components exist before onEntry calls
    // setDataObjects.
    this.add(dp.getPanel(), new GridBagConstraints(0,0, 1,1, 1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
  }

  public void onExit(TraversableContext traversableContext)
  {
      dp.onExit();

  }
  
  public abstract Object getExitTransition();
  
  // context from the wizard's onEntry, stored for later use
  protected TraversableContext _dataContext;
  
  public void onEntry(TraversableContext traversableContext)
  {
    _dataContext = traversableContext;
    // Creates and stores the model in the context if it is missing, so the lookup a few lines
    // below finds one.
    _listModel = getListModel();

      // The panel's own flag must be set before the names, since SelectDataPanel ignores names
      // while its flag is off.
      if(isAddMultipleSchemas()) {
          dp.setAddMultipleSchemas(true);
          dp.setMultipleSchemaNames(getMultipleSchemas());
      }
      
      if(isAddTableSpace()) {
          dp.setAddTableSpace(true);
          dp.setTablespaceNames(getTablespaces());
          // The panel passes these on only if its schema flag is on, so tablespace schemas reach
          // it only when both options are enabled, and then they replace the schema list set just
          // above.
          dp.setMultipleSchemaNames(getTablespaceSchemas());
      }
      dp.setDataObjects((ExtractListModel)traversableContext.get("EXTRACT_LIST_MODEL"));
      // setDataObjects has already initialised the panel through updatePanel(), and setting the
      // flag to true keeps later updatePanel() calls from initialising it again.
      dp.updatePanel(true);
      
      traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
      traversableContext.getWizardCallbacks().wizardSetInitialFocus(dp);

  }
  
  private ExtractListModel _listModel = null;
  protected ExtractListModel getListModel()
  {
      // Returns the one instance stored under EXTRACT_LIST_MODEL, creating it on first use, so
      // every step reading that key works on the same model.
      if ((ExtractListModel)_dataContext.get("EXTRACT_LIST_MODEL") == null)
      {
          _dataContext.put("EXTRACT_LIST_MODEL", new ExtractListModel());
      }
      return((ExtractListModel)_dataContext.get("EXTRACT_LIST_MODEL"));
  }
  
  protected void setAddTableSpace(boolean addTableSpace) {
      this.isTablespaceEnabled = addTableSpace;
  }
  
  protected void setAddMultipleSchemas(boolean addSchemas) {
      this.isSchemasEnabled = addSchemas;
  }
  
  public boolean isAddMultipleSchemas() {
      return this.isSchemasEnabled;
  }
  
  public boolean isAddTableSpace() {
      return this.isTablespaceEnabled;
  }
  
  public String[] getMultipleSchemas() {
      // EXTRACT_SCHEMA_LIST must hold a List<String> whenever the schema option is on; it is
      // copied into an array of the same size.
      List<String> schemaList = (List<String>) _dataContext.get("EXTRACT_SCHEMA_LIST");
      String[] schemas = new String[schemaList.size()];
      schemaList.toArray(schemas);
      return schemas;
  }
  
  private String[] getTablespaceSchemas() {
      // The context must store these values as String[] arrays, since they are cast directly.
      return (String[]) _dataContext.get("TABLESPACE_SCHEMAS");
  }
  
  private String[] getTablespaces() {
      return (String[]) _dataContext.get("SOURCE_TABLESPACES");        
  }
}
