/*
 * Lays out a table together with four shuttle buttons (add, add all, remove, remove all) and binds
 * each button to an action taken from the list table model. The direction flag given at
 * construction selects both the arrangement and the icon set. initTablePanel creates and places
 * the buttons. initializeData then gives them actions and records those actions in the inherited
 * _actions collection, so the buttons must exist before initializeData runs.
 */
package oracle.dbtools.raptor.controls.listtable;

import java.awt.BorderLayout;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import oracle.dbtools.raptor.images.BaseRaptorImages;
import oracle.dbtools.raptor.images.RaptorImagesArb;

/**
 * ListTableShuttlePanel
 * 
 * Panel that contains the controls used to support moving rows from one
 * table to another (add, add all, remove and remove all buttons)
 */
public class ListTableShuttlePanel<T> extends ListTablePanel<T> {
    private static final long serialVersionUID = 1L;

    /**
     * Selects the side-by-side GroupLayout with arrow icons, or the buttons-on-top BorderLayout
     * with shuttle icons.
     */
    private boolean _isHorizontal = false;

    private JButton _addBtn;
    private JButton _addAllBtn;
    private JButton _removeBtn;
    private JButton _removeAllBtn;
  
    
    /**
     * Constructor
     * @param model table model
     * @param isHorizontal is the panel horizontal
     */
    public ListTableShuttlePanel(ListTableModel<T> model, boolean isHorizontal) {
        super(model);
        _isHorizontal = isHorizontal;
    }
    
    /**
     * Set the layout 
     */
    @Override
    protected void initTablePanel() {
        // Create the buttons
        _addBtn = new JButton();
        _addAllBtn = new JButton();
        _removeBtn = new JButton();
        _removeAllBtn = new JButton();  

        // The GroupLayout is installed for both directions; layoutVertical then replaces it, so
        // its gap settings apply only to the horizontal case.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        if (_isHorizontal) {
            layoutHorizontal(layout);          
        } else {            
            layoutVertical(layout);          
        }
        initializeListeners();    
    }    
       
    private void layoutHorizontal(GroupLayout layout) {
        // The buttons share one column left of the table, which can stretch from its preferred
        // width up to Short.MAX_VALUE.
        layout.setHorizontalGroup(
            layout.createSequentialGroup()
            .addGroup(layout.createParallelGroup()
                .addComponent(_addBtn)
                .addComponent(_addAllBtn)
                .addComponent(_removeBtn)
                .addComponent(_removeAllBtn)                
            )
            .addComponent(getTableScrollPane(), GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE,
                      Short.MAX_VALUE)
        );

        // Flexible gaps above and below the button stack absorb spare height, so the buttons sit
        // centred beside the full-height table.
        layout.setVerticalGroup(
            layout.createParallelGroup()
            .addGroup(layout.createSequentialGroup()
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE)                            
                .addComponent(_addBtn)
                .addComponent(_addAllBtn)
                .addComponent(_removeBtn)
                .addComponent(_removeAllBtn)              
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
                    Short.MAX_VALUE)
                )
            .addComponent(getTableScrollPane())
        );        
    }
    
    private void layoutVertical(GroupLayout layout) {
        //The buttons will be displayed on top in a FlowLayout
        //just to make things simple stick with border layout and just 
        //set the top and bottom boxes
        setLayout(new BorderLayout());
        JPanel btnsPanel = new JPanel();
        btnsPanel.add(_addBtn);
        btnsPanel.add(_addAllBtn);
        btnsPanel.add(_removeBtn);
        btnsPanel.add(_removeAllBtn);
        // The button row keeps a JPanel's default FlowLayout and is wrapped in a BorderLayout
        // holder, so it spans the top edge while the table fills the centre.
        JPanel btnsPanelHolder = new JPanel(new BorderLayout());
        btnsPanelHolder.add(btnsPanel,BorderLayout.CENTER);
        add(btnsPanelHolder, BorderLayout.NORTH);
        add(getTableScrollPane(),BorderLayout.CENTER);
    }
    
    /**
     * Override to add the shuttle buttons
     */
    @Override    
    protected void initializeData() {       
        // After the superclass setup this dereferences the buttons from initTablePanel, which
        // would be null if that method had not run.
        super.initializeData();  
        Icon icon;
        //Add
        icon = _isHorizontal ? BaseRaptorImages.getIcon("LAST_ENA") :
                RaptorImagesArb.getIcon("SHUTTLE_DOWN");
        AbstractAction action = getListTableModel().getAddAfterSelectedAction(icon);
        _addBtn.setAction(action);
        _addBtn.setName("ListTable.Add");
        // Shuttle actions join _actions in the order add, add all, remove, remove all.
        _actions.add(action);
        //Add All
        icon = _isHorizontal ?BaseRaptorImages.getIcon("LAST_ENA") :
               RaptorImagesArb.getIcon("SHUTTLE_DOWN_ALL");
        action = getListTableModel().getAddAllAfterSelectedAction(icon);
        _addAllBtn.setAction(action);
        _addAllBtn.setName("ListTable.AddAll");
        _actions.add(action);            
        //Remove
        icon = _isHorizontal ? BaseRaptorImages.getIcon("FIRST_ENA") :
              RaptorImagesArb.getIcon("SHUTTLE_UP");
        action = getListTableModel().getRemoveSelectedAction(icon);
        _removeBtn.setAction(action);
        _removeBtn.setName("ListTable.Remove");
        _actions.add(action);
        //Remove All
        icon = _isHorizontal ? BaseRaptorImages.getIcon("FIRST_ENA") :
             RaptorImagesArb.getIcon("SHUTTLE_UP_ALL");
        action =  getListTableModel().getRemoveAllAction(icon);
        _removeAllBtn.setAction(action);
        _removeAllBtn.setName("ListTable.RemoveAll");
        _actions.add(action);   
        
        
    }
}
