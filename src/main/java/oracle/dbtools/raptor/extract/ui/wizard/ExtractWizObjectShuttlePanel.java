/*
 * Wizard step for picking the objects whose metadata, and possibly data, will be extracted. It
 * wraps a SearchObjectsShuttlePanel and an optional "go to summary" checkbox. onEntry stores the
 * context, gets or creates the shared ExtractListModel, and gives the shuttle the DDL types, the
 * connection name, optional schema and tablespace lists, and the URLs already flagged for
 * metadata. onExit writes the shuttle's URL list back as a metadata-only or a metadata-plus-data
 * selection, depending on the model's data format. onEntry must run before onExit, since it sets
 * _listModel.
 */
package oracle.dbtools.raptor.extract.ui.wizard;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JCheckBox;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.controls.search.SearchPanel;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.ByTypeSearchPanel;
import oracle.dbtools.raptor.ui.panels.SearchObjectsShuttlePanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;

/**
 * Generic panel for selecting objects 
 * 
 *  used with the wizard.
 * 
 */
public abstract class ExtractWizObjectShuttlePanel extends DefaultTraversablePanel
{
    private static final long serialVersionUID = 1;
    /**
     * Context key under which the connection name for the search is stored.
     */
    final static String KEY_CNAME="CONNECTION_NAME";
    /**
     * Protected so subclasses can read the user's choice. It is added to the layout only when the
     * summary option is on.
     */
    protected final JCheckBox cbGoToSummary = new JCheckBox();
    protected TraversableContext _dataContext;
    private ExtractListModel _listModel = null;
    private SearchObjectsShuttlePanel _oPanel = null;
    private boolean _isShowGoToSummary = true;
    private boolean isTablespaceEnabled = false;
    private boolean isSchemasEnabled = false;

    /**
     * Every constructor chains to the two-argument one; the defaults are a new ByTypeSearchPanel
     * and a visible summary checkbox.
     */
    public ExtractWizObjectShuttlePanel()
    {
        this(new ByTypeSearchPanel(),true);
    }

    public ExtractWizObjectShuttlePanel(ByTypeSearchPanel searchPanel)
    {
        this(searchPanel,true);
    }

    public ExtractWizObjectShuttlePanel(boolean isShowGoToSummary)
    {
        this(new ByTypeSearchPanel(), isShowGoToSummary);
    }
    
    public ExtractWizObjectShuttlePanel(SearchPanel searchPanel, boolean isShowGoToSummary)
    {
        super();
        _isShowGoToSummary = isShowGoToSummary;
        _oPanel = new SearchObjectsShuttlePanel(searchPanel);
        this.setLayout(new GridBagLayout());
        this.add(_oPanel.getPanel(), new GridBagConstraints(0,0, 1,1, 1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
        if (_isShowGoToSummary)
        {
            ResourceUtils.resButton(cbGoToSummary, UiResources.getString("GOTO_SUMMARY"));
            // Placed in row 1 under the shuttle; it fills only horizontally and takes no extra
            // height.
            this.add(cbGoToSummary, new GridBagConstraints(0,1, 1,1, 0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL, new Insets(0,0,0,0),0,0));
        }
    }
    
    public abstract Object getExitTransition();

    @Override
    public void onExit(TraversableContext traversableContext) {
        // Checks the shuttle's flag, which onEntry set from this step's own option, then re-reads
        // the schema list from the context into the model.
        if(_oPanel.isAddMultipleSchemas()) {
            String[] schemaList = this.getMultipleSchemas();
            _listModel.setSchemas(schemaList);
        }
        // Stores the tablespaces, and uses TABLESPACE_SCHEMAS as the schema list. When both
        // options are on, this replaces the schemas stored just above.
        if(isAddTableSpace()){
            String[] tablespaceList = this.getTablespaces();
            _listModel.setTablespaces(tablespaceList);
            _listModel.setSchemas(this.getTablespaceSchemas());
            _oPanel.setAddTableSpace(true);
            _oPanel.setTablespaceNames(this.getTablespaces());
        }
        // A null data format or one with export disabled gives a metadata-only selection. An
        // export-enabled format marks the same URLs for both metadata and data.
        if (_listModel.getDataFormat() == null || !_listModel.getDataFormat().isExportEnabled())
            _listModel.setSelectExtractMetaData(_oPanel.getUrlList());
        else
            _listModel.setSelectExtractBoth(_oPanel.getUrlList());
    }
    
    @Override
    public void onEntry(TraversableContext traversableContext)
    {
      _dataContext = traversableContext;
      _listModel = getListModel();
      _oPanel.setDDLTypes(getDDLTypes());
      _oPanel.setConName(this.getConnectionName());
      if(isAddMultipleSchemas()) {
          _oPanel.setAddMultipleSchemas(true);
          _oPanel.setMultipleSchemaNames(this.getMultipleSchemas());
      }
      
      if(isAddTableSpace()) {
          _oPanel.setAddTableSpace(true);
          _oPanel.setTablespaceNames(this.getTablespaces());
      }
      
      // Starts the shuttle with the URLs the model already flags for metadata, so returning to
      // this step shows the earlier choice.
      _oPanel.setList(_listModel.getListURLs(ExtractListModel.TYPE_ALL_OBJECTS, new int[] {ExtractListModel.OPT_EXTRACT_METADATA}));
      
      // updatePanel(true) is used only when isSearchPanelUpdate reports that the lists changed;
      // otherwise the plain updatePanel() runs.
      if(isSearchPanelUpdate())
          _oPanel.updatePanel(true);
      else 
          _oPanel.updatePanel();

      traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
      traversableContext.getWizardCallbacks().wizardSetInitialFocus(_oPanel);
    }

    protected String getConnectionName()
    {
      // Returns null when the context holds no connection name.
      return (String)_dataContext.get(KEY_CNAME);
    }

    /**
     * Creates the shared model under EXTRACT_LIST_MODEL on first use, so later steps reading that
     * key get the same instance.
     */
    protected ExtractListModel getListModel()
    {
      if ((ExtractListModel)_dataContext.get("EXTRACT_LIST_MODEL") == null)
      {
       _dataContext.put("EXTRACT_LIST_MODEL", new ExtractListModel());
      }
      return((ExtractListModel)_dataContext.get("EXTRACT_LIST_MODEL"));
    }  
    
    protected DDLTypes getDDLTypes()
    {
      // Depends on onEntry having set _listModel first.
      return _listModel.getDDLTypes();
    }
    
    /*
     * support for adding schema based search, and tablespace based search options.
     */
    
    protected void setAddTableSpace(boolean addTableSpace) {
        this.isTablespaceEnabled = addTableSpace;
    }
    
    protected void setAddMultipleSchemas(boolean addSchemas) {
        this.isSchemasEnabled = addSchemas;
    }
    
    private boolean isAddMultipleSchemas() { 
        return this.isSchemasEnabled;
    }
    
    private boolean isAddTableSpace() {
        return this.isTablespaceEnabled;
    }
    
    private String[] getMultipleSchemas() {
        List<String> schemaList = (List<String>) _dataContext.get("EXTRACT_SCHEMA_LIST");
        String[] schemas = new String[schemaList.size()];
        schemaList.toArray(schemas);
        return schemas;
    }
    
    private String[] getTablespaceSchemas() {
        return (String[]) _dataContext.get("TABLESPACE_SCHEMAS");
    }
    
    private String[] getTablespaces() {
        return (String[]) _dataContext.get("SOURCE_TABLESPACES");
    }

    /**
     * The context is read only when the schema or tablespace option is on, and then
     * EXTRACT_LIST_UPDATED must hold a Boolean, since unboxing null throws a NullPointerException.
     * With both options off the result is false.
     */
    private boolean isSearchPanelUpdate() {
        boolean updateSearch = false;
        if(this.isAddTableSpace() || this.isAddMultipleSchemas()) {
            updateSearch = (Boolean) _dataContext.get("EXTRACT_LIST_UPDATED");
        }
        return updateSearch;
    }
}
