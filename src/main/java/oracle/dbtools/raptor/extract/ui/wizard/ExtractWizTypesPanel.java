/*
 * Wizard step where the user picks object types through a TypeOptionsPanel. Each entry rebuilds
 * the whole UI: instructions at the top, type options in the centre, and the summary checkbox at
 * the bottom. On exit it reads the DDLTypes back from the options panel and stores them on the
 * shared model. It throws TraversalException when no type is selected. _ddlType is kept between
 * entries, so a later visit shows the last choice.
 */
package oracle.dbtools.raptor.extract.ui.wizard;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextPane;

import oracle.dbtools.raptor.ddl.DDLTypes;
import oracle.dbtools.raptor.extract.models.ExtractListModel;
import oracle.dbtools.raptor.ui.UiResources;
import oracle.dbtools.raptor.ui.panels.TypeOptionsPanel;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public abstract class ExtractWizTypesPanel extends DefaultTraversablePanel
{
  private static final long serialVersionUID = 1L;
  /**
   * Protected so subclasses can read whether the user asked to jump to the summary.
   */
  protected final JCheckBox cbGoToSummary = new JCheckBox();
  protected TypeOptionsPanel _typeOptions = new TypeOptionsPanel();
  protected TraversableContext _dataContext;
  protected DDLTypes _ddlType;
  /**
   * Holds the types from the last exit; only its size is checked.
   */
  private Map<String,String> types;

  public ExtractWizTypesPanel()
  {
  }
  
  public abstract Object getExitTransition();

  /*
   * write back to model, error if nothing selected. 
   */
  @Override
  public void onExit(TraversableContext traversableContext) throws TraversalException {
    // The types are stored on the model before the check, so an empty selection is still written
    // back before the exception is thrown.
    _ddlType = _typeOptions.getDDLType();
    ExtractListModel em = getListModel();
    if (em!=null) {
    	em.setDDLTypes(_ddlType);
    }
    types = _ddlType.getTypes(false);
    // An empty map means no type was chosen, and the exception carries the TYPE_REQUIRED message.
    if (types.size()==0) {
     throw new TraversalException(UiResources.getString("TYPE_REQUIRED"));
    }
  }

  
  @Override
  public void onEntry(TraversableContext traversableContext)
  {
    // Keeps the first context it sees; later entries reuse it.
    if (_dataContext == null) {
        _dataContext = traversableContext;
    }
    // Clears the old components first so repeated entries do not add the layout twice; the same
    // _typeOptions instance is added again.
    removeAll();
    buildPanel();
    repaint();
    traversableContext.getWizardCallbacks().wizardEnableButtons(true, true, false);
    traversableContext.getWizardCallbacks().wizardSetInitialFocus(_typeOptions);
  }


  
  protected ExtractListModel getListModel() {
      // Returns null if no model is stored; onExit allows for that case.
      return((ExtractListModel)_dataContext.get("EXTRACT_LIST_MODEL"));
  } 
  
  /*
   * returns the model's DDL types, creating them if the model has none.
   */
  protected DDLTypes getDDLTypes() {
      // Creates a fresh DDLTypes on the model the first time, so the options panel always has
      // something to show.
      ExtractListModel em = getListModel();
      if (em.getDDLTypes() == null) {
          em.setDDLTypes(new DDLTypes());
      }
      return em.getDDLTypes();
  }
  
  /**
   * Hook called after _ddlType is set and before it is given to the options panel, so an override
   * can change which types appear.
   */
  protected void setTypesToShow() {
      //to override
  }
  
  
  private void buildPanel() {
      JPanel metaDataPanel =new JPanel(new GridBagLayout() );
      int row = 0;
      // metadata panel
        {
          // Only the first build takes the types from the model; later builds reuse the value
          // saved by the last onExit.
          if (_ddlType == null)
          {
              _ddlType = getDDLTypes();
          }
          setTypesToShow();
          _typeOptions.setDDLType(_ddlType);
          
          metaDataPanel.add(_typeOptions.getPanel(), new GridBagConstraints(0,row, 1,1, 0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE, new Insets(0,0,0,0),0,0));
          // The glue in column 1 and the vertical glue in the next row take up the extra space,
          // keeping the options in the top-left corner.
          metaDataPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1,row, 1,1, .5,.5,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
        }
      
        Component verticalGlue = Box.createVerticalGlue();
        metaDataPanel.add(verticalGlue, new GridBagConstraints(0,++row, 1,1, .5,.5,GridBagConstraints.NORTHWEST,GridBagConstraints.BOTH, new Insets(5,5,5,5),0,0));

        this.setLayout(new BorderLayout());
        this.add(createInstructions(), BorderLayout.NORTH);
        this.add(metaDataPanel, BorderLayout.CENTER);
        ResourceUtils.resButton(cbGoToSummary, UiResources.getString("GOTO_SUMMARY")); //i18n
        this.add(cbGoToSummary,BorderLayout.SOUTH);
    }
    
    
    /**
     * The pane is read-only, transparent and cannot take focus, so it behaves like a multi-line
     * label and tabbing skips it.
     */
    private JTextPane createInstructions()
    {
      JTextPane instructionsPane = new JTextPane();
      instructionsPane.setText(UiResources.getString("TYPES_INSTRUCTIONS"));
      instructionsPane.setEditable(false);
      instructionsPane.setOpaque(false);
      instructionsPane.setRequestFocusEnabled(false);
      instructionsPane.setFocusable(false);
      return(instructionsPane);
    }

}
