/*
 * Builds a selection screen with three parts: a by-type search panel, a shuttle table below it
 * listing the objects whose data will be extracted, and a global WHERE text field at the bottom.
 * getPanel must run first, because it creates the search panel and the table model that every
 * other method uses. setDataObjects then loads the types, the connection name and the rows already
 * marked for data extraction from the shared ExtractListModel. Moves between the search results
 * and the table keep both sides in step: URLs taken into the table leave the results list, and
 * URLs removed from the table are put back. onExit writes the table rows back to the list model.
 */
package oracle.dbtools.raptor.extract.ui.panels;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListModel;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.ExtractResources;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.controls.listtable.ListTableShuttlePanel;
import oracle.dbtools.raptor.extract.models.FilterListTableModel;
import oracle.dbtools.raptor.ui.panels.ByTypeSearchPanel;
import oracle.javatools.ui.ExtendedTextField;

/**
 * Generic panel for selecting objects to be searched on
 * 
 * This panel uses its own model object which must be extended. 
 * 
 * @see FilterListTableModel
 * 
 * 
 */
public class SelectDataPanel extends JPanel implements ActionListener
{
    private static final long serialVersionUID = 1;
  /**
   * Guards updatePanel so the search panel is initialised and the double-click listener attached
   * once; updatePanel(boolean) can set or clear it from outside.
   */
  private boolean _init = false;
  private DDLTypes _ddlTypes = null;
  private ListTableShuttlePanel<ExtractObject> _exportDataTablePanel;
  private FilterListTableModel _exportDataTableModel;
  private ExtractListModel _listModel = null;
  private ByTypeSearchPanel searchPanel;
  private List<ExtractObject> _EOList=null;
  private ExtendedTextField _globalPredicate;
  private JLabel _globalWhere = new JLabel(ExtractResources.getString("EO_PRED_GLOBAL_WHERE"));
  
  /*
   * support methods for controlling the state of this panel. 
   */
  public void updatePanel()
  {
     // The first call with the flag false initialises the search panel and adds the mouse
     // listener. Later calls do nothing until updatePanel(false) clears the flag again.
     if (!_init)
     {
        _init = true;
        searchPanel.init();
        addSearchResultsListener();
        _init = true;
     }
  }
  

  /**
   * Only sets the flag. Passing true stops the next updatePanel() from initialising, and passing
   * false makes it initialise again.
   */
  public void updatePanel(boolean init)
  {
      _init = init;
  }

  /**
   * The order matters: the types are set first so the search panel knows what to offer, and
   * updatePanel attaches the double-click listener before the table is filled. Requires getPanel
   * to have run, since searchPanel and the table model are created there.
   */
  public void setDataObjects(ExtractListModel model)
  {
      _listModel = model;
      setDDLTypes(_listModel.getDDLTypes());
      // Asks the model for objects of every type that carry the extract-data option; these become
      // the table's starting rows.
      _EOList = model.getList(ExtractListModel.TYPE_ALL_OBJECTS, new int[] {ExtractListModel.OPT_EXTRACT_DATA});
      searchPanel.setConnectionName(_listModel.getSourceConnName());
      updatePanel();
      _exportDataTableModel.setRowList(_EOList);
      searchPanel.setConnectionName(_listModel.getSourceConnName());
  }

  public void onExit()
  {
      // Hands the table's current rows to the model as the data-extraction selection.
      // setDataObjects must have run first, or _listModel is still null.
      _listModel.setSelectExtractData(_exportDataTableModel.getRowList());
  }

  public void setDDLTypes(DDLTypes ddlTypes)
  {
      _ddlTypes = ddlTypes;
      Vector<String> types = new Vector<String>();
      for (String type : _ddlTypes.getTypeListForData())
      {
          types.add(type);
      }
      // supportedTypes gets a leading "all objects" label ahead of the real types, while
      // typesForObjects holds only the real types. For two types A and B, the display array is
      // [label, A, B] and the search array is [A, B], which is why the first array is indexed at
      // i+1.
      String[] supportedTypes = new String[types.size()+1];
      String[] typesForObjects = new String[types.size()];
      int i = 0;
      supportedTypes[0] = ExtractResources.getString("EO_ALL_OBJS");
      for (String type : types)
      {
          supportedTypes[i+1] = type;
          typesForObjects[i++] = type; 
      }
      searchPanel.setTypesForDisplay(supportedTypes);
      searchPanel.setTypesForSearch(typesForObjects);
  }
  
  /**
   * Creates every child component and lays them out, then returns this panel itself. Call it once,
   * before any other method.
   */
  public JPanel getPanel()
  {
      // setup the panel
      searchPanel = new ByTypeSearchPanel();
      
      // Overrides the shuttle operations so that each move into or out of the table also updates
      // the search results list.
      _exportDataTableModel = new FilterListTableModel() {
          @Override
          protected List<ExtractObject> add() {
              // Each selected result URL is turned into an ExtractObject through the list model.
              // Objects already in the table are skipped, but every selected URL is still removed
              // from the results, so a duplicate disappears from the results without appearing
              // twice in the table. Only the new objects are returned.
              Object[] selectedObjects = searchPanel.getResultsList()
                      .getSelectedValues();
              List<ExtractObject> ret = new ArrayList<ExtractObject>();;
              List<ExtractObject> inarray = this.getRowList();
              
              for (int i = 0; i < selectedObjects.length; i++)
              {
                  URL url = (URL)selectedObjects[i];
                  ExtractObject userObject =_listModel.getOrAddExtractObject(url);
                  if (!userObject.isInList(inarray)) {
                      ret.add(userObject);
                  }
                  searchPanel.removeURL(url);
              }
              return ret;
          }
          @Override
          protected List<ExtractObject> addAll() {
              // Same as add(), but walks the whole results model instead of the selection, then
              // clears the results in one call after the loop.
              ListModel searchWorkModel = searchPanel.getResultsList().getModel();
              List<ExtractObject> ret = new ArrayList<ExtractObject>();;
              List<ExtractObject> inarray = this.getRowList();
              
              for (int i = 0; i < searchWorkModel.getSize(); i++)
              {

                  URL url = (URL)searchWorkModel.getElementAt(i);
                  ExtractObject userObject =_listModel.getOrAddExtractObject(url);
                  if (!userObject.isInList(inarray)) {
                      ret.add(userObject);
                  }
                }
                searchPanel.removeAllURL();
                return ret;
          }

          @Override
          protected void removeAll()
          {
              // Copies each table row's URL back into the search results before handing the
              // removal itself to the superclass.
              List<ExtractObject> inarray = this.getRowList();
              for (ExtractObject type : inarray)
                  searchPanel.addURL(type.getUrl());
              super.removeAll();
          }

          @Override
          protected void removeSelected()
          {
              // Casts the results model to DefaultListModel, so the search panel's list must use
              // one. Column 0 of each selected row is read as a URL and appended to the results.
              // The selected indices are read before super.removeSelected, since those rows are
              // gone afterwards.
              DefaultListModel extractListModel = (DefaultListModel)searchPanel.getResultsList().getModel();
              JTable table = this.getTable();
              int[] selected = table.getSelectedRows();
              for (int i = 0; i < selected.length; i++)
              {
                    URL url = (URL)this.getTable().getModel().getValueAt(selected[i], 0);
                  extractListModel.addElement(url);
              }
              super.removeSelected();
          }
      };  
      _exportDataTablePanel = new ListTableShuttlePanel<ExtractObject>(_exportDataTableModel,false);
      _exportDataTablePanel.setEditable(true);
      
      _globalPredicate = new ExtendedTextField();
      // Only keyReleased does work: by then the typed character is already in the field, so the
      // model's global WHERE text always matches the field after each key.
      _globalPredicate.addKeyListener(new KeyListener() {

        @Override
        public void keyTyped(KeyEvent event) {
            
        }

        @Override
        public void keyPressed(KeyEvent event) {
            
        }

        @Override
        public void keyReleased(KeyEvent event) {
            _listModel.setGlobalWhere(_globalPredicate.getText());
        }
          
      });
      JPanel globalWherePanel = new JPanel();
      _globalPredicate.setColumns(40);
      globalWherePanel.setLayout( new BorderLayout(6,0));
      globalWherePanel.add(_globalWhere,BorderLayout.WEST);
      globalWherePanel.add(_globalPredicate,BorderLayout.CENTER);
      
      // The search panel fills grid rows 0 to 4 and the table fills rows 5 to 9, each with weighty
      // 0.3, so they share extra height equally. The WHERE row at 10 gets no extra height and
      // stretches only horizontally.
      this.setLayout(new GridBagLayout());
      this.add(searchPanel,new GridBagConstraints(0,0, 1,5, 1.0,0.3,GridBagConstraints.WEST     ,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
      this.add(_exportDataTablePanel,new GridBagConstraints(0,5, 1,5, 1.0,0.3,GridBagConstraints.WEST     ,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
      this.add(globalWherePanel,new GridBagConstraints(0,10, 1,1, 0.0,00,GridBagConstraints.WEST     ,GridBagConstraints.HORIZONTAL, new Insets(6,0,0,0),0,0));
      return this;
  }
  
  // a double click moves the selected search results into the table
  private void addSearchResultsListener() {
      searchPanel.getResultsList().addMouseListener(new MouseListener() {
     
          @Override
          public void mouseClicked(MouseEvent event) {
            // Does the same as add() on a double click, but appends to the table's row list in
            // place and then calls setRowList so the table shows the change.
            if (event.getClickCount() == 2)
            {
                    Object[] selectedObjects = searchPanel.getResultsList()
                                   .getSelectedValues();
                    List<ExtractObject> tabList = _exportDataTableModel.getRowList();
                           
                    for (int i = 0; i < selectedObjects.length; i++)
                    {
                        URL url = (URL)selectedObjects[i];
                        ExtractObject userObject =_listModel.getOrAddExtractObject(url);
                        if (!userObject.isInList(tabList)) {
                            tabList.add(userObject);
                        }
                  
                    searchPanel.removeURL(url);
                } 
                _exportDataTableModel.setRowList(tabList);
            }                   
          }

          @Override
          public void mouseEntered(MouseEvent event) {
              
          }

          @Override
          public void mouseExited(MouseEvent event) {
              
          }

          @Override
          public void mousePressed(MouseEvent event) {
              
          }

          @Override
          public void mouseReleased(MouseEvent event) {
              
          }
        });
  }
  
  @Override
  public void actionPerformed(ActionEvent e) {
  }
  
  /**
   * setMultipleSchemaNames and setTablespaceNames pass names to the search panel only when the
   * matching flag below is already on, so callers set the flag first.
   */
  private boolean isTablespaceEnabled = false;
  private boolean isSchemasEnabled = false;
  
  public void setMultipleSchemaNames(String[] schemas) {
      if(isAddMultipleSchemas()) {
          this.searchPanel.setAddMultipleSchemas(true);
          this.searchPanel.setMultipleSchemas(schemas);
          
      }
  }

  public void setTablespaceNames(String[] spaces) {
      if(isAddTableSpace()) {
          this.searchPanel.setAddTableSpace(true);
          this.searchPanel.setTableSpaceNames(spaces); 
      }   
  }
  
  public void setAddTableSpace(boolean addTableSpace) {
      this.isTablespaceEnabled = addTableSpace;
  }
  
  public boolean isAddTableSpace() {
      return this.isTablespaceEnabled;
  }
  
  public void setAddMultipleSchemas(boolean addSchemas) {
      this.isSchemasEnabled = addSchemas;
  }
  
  public boolean isAddMultipleSchemas() {
      return this.isSchemasEnabled;
  }
}
