/*
 * Shows a JTable in a scroll pane beside an optional column of add/delete and
 * first/previous/next/last buttons, optionally under a fixed, expanded header, and passes button
 * clicks to a controller. The bit mask given to setButtons decides which buttons are placed and
 * shown, and updateLayout rebuilds the whole component tree from that mask and the title each time
 * either changes. Table selection changes and setEnabled both run setButtonStates. That method
 * enables buttons from the selected row and the model's row count, then reapplies the mask, so the
 * layout is rebuilt on every selection change. The mask starts at zero, so no buttons appear until
 * setButtons is called.
 */
package oracle.dbtools.raptor.ui.controls;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.javatools.icons.OracleIcons;
import oracle.javatools.ui.Header;
import oracle.javatools.ui.HeaderPanel;

/** Implements a table with a set of action button panels
 */
public class TableActionControlPanel extends JPanel 
                                     implements LayoutControl {
    private static final long serialVersionUID = 1L;
    
    /**
     * Each button flag is a distinct power of two so flags can be OR-ed into one mask; e.g.
     * ADD_BUTTON|NEXT_BUTTON is 1|16 = 17.
     */
    public final static int ADD_BUTTON = 1;
    public final static int DELETE_BUTTON = 2;
    public final static int FIRST_BUTTON = 4;
    public final static int PREVIOUS_BUTTON = 8;
    public final static int NEXT_BUTTON = 16;
    public final static int LAST_BUTTON = 32;
    
    public final static int ADD_DELETE_BUTTONS = ADD_BUTTON|DELETE_BUTTON;
    public final static int SHUTTLE_BUTTONS = FIRST_BUTTON|PREVIOUS_BUTTON|NEXT_BUTTON|LAST_BUTTON;
    /**
     * Union of both groups, 1+2+4+8+16+32 = 63.
     */
    public final static int ALL_BUTTONS = ADD_BUTTON|DELETE_BUTTON|FIRST_BUTTON|PREVIOUS_BUTTON|NEXT_BUTTON|LAST_BUTTON;
    
    private JScrollPane scrollPane = new JScrollPane();
    private JTable table;
    private TableModel tableModel;
    
    private TableActionControlPanelController controller;
    private JButton addButton = new JButton();
    private JButton removeButton = new JButton();
    private JButton firstButton = new JButton();
    private JButton prevButton = new JButton();
    private JButton nextButton = new JButton();
    private JButton lastButton = new JButton();
    /**
     * Holds the scroll pane and, when any button is in the mask, the button column; it is cleared
     * and refilled on every layout pass.
     */
    private JPanel tablePanel = LayoutControl.GBC.createPanel();
    private JPanel buttonPanel = LayoutControl.GBC.createPanel();
    private LayoutManager layout = new BorderLayout();
    
    /**
     * One listener instance on the table's selection model, so each selection change re-evaluates
     * which buttons are enabled.
     */
    private TableListSelectionListener tableListSelectionListener =
        new TableListSelectionListener();
    
    /**
     * Zero means updateLayout adds no button column at all.
     */
    private int buttonMask = 0;
    /**
     * Null means the table panel is added directly, with no header around it.
     */
    private String title;
        
    public TableActionControlPanel(TableModel tableModel, 
                                   TableActionControlPanelController controller) {
        // A negative row count selects the plain-table branch of the other constructor.
        this(tableModel, controller, -1);
    }
    
    public TableActionControlPanel(TableModel tableModel, 
                                   TableActionControlPanelController controller,
                                   final int visibleRows) {
        // With no row count the default JTable is used, and the scroll pane gets only a small 18
        // by 22 preferred size, leaving its real size to the enclosing layout.
        if(visibleRows < 0) {
            this.table = new JTable();
            this.scrollPane.setPreferredSize(new Dimension(18, 22));
        } else {
            // The viewport asks for exactly visibleRows rows; e.g. a row height of 16 and
            // visibleRows 5 give a preferred viewport height of 80, with the width taken from the
            // table's preferred width.
            this.table = new JTable() {
            	private static final long serialVersionUID = 1L;

                /** Preferred height size
                 *
                 * @return new size computed from the preferred size of the table
                 * and input rows
                 */
                public Dimension getPreferredScrollableViewportSize() {
                    return new Dimension((int)getPreferredSize().getWidth(), 
                                         getRowHeight() * visibleRows);
                }
            };            
        }
        
        // Both fields must be set before jbInit, which installs tableModel into the table and
        // reads it in setButtonStates.
        this.tableModel = tableModel;
        this.controller = controller;
        
        // Any exception from jbInit is printed and not rethrown, so construction still returns a
        // panel.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Names each component, gives every button its icon, zero margins and a listener forwarding to
     * the matching handler, then hooks table selection, installs the model, lays out and sets the
     * first button states.
     */
    private void jbInit() throws Exception {
        this.addButton.setName("addButton");
        this.removeButton.setName("removeButton");
        this.firstButton.setName("firstButton");
        this.prevButton.setName("prevButton");
        this.nextButton.setName("nextButton");
        this.lastButton.setName("lastButton");
        this.table.setName("table");
        // This Swing client property makes the table end any cell edit in progress when focus
        // leaves it.
        this.table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        this.scrollPane.setName("scrollPane");

        this.addButton.setIcon(OracleIcons.getIcon("add.png"));
        this.addButton.setMargin(new Insets(0, 0, 0, 0));
        this.addButton.addActionListener(new ActionListener() {                
            public void actionPerformed(ActionEvent event) { 
                addButton_actionPerformed(event); 
            } 
        });
        
        this.removeButton.setIcon(OracleIcons.getIcon("delete.png"));
        this.removeButton.setMargin(new Insets(0, 0, 0, 0));
        this.removeButton.addActionListener(new ActionListener() {                
            public void actionPerformed(ActionEvent event) { 
                removeButton_actionPerformed(event); 
            } 
        });
        
        this.firstButton.setIcon(OracleIcons.getIcon("first.png"));
        this.firstButton.setMargin(new Insets(0, 0, 0, 0));
        this.firstButton.addActionListener(new ActionListener() {                
            public void actionPerformed(ActionEvent event) { 
                firstButton_actionPerformed(event); 
            } 
        });
        
        this.prevButton.setIcon(OracleIcons.getIcon("previous.png"));
        this.prevButton.setMargin(new Insets(0, 0, 0, 0));
        this.prevButton.addActionListener(new ActionListener() {                
            public void actionPerformed(ActionEvent event) { 
                prevButton_actionPerformed(event); 
            } 
        });
        
        this.nextButton.setIcon(OracleIcons.getIcon("next.png"));
        this.nextButton.setMargin(new Insets(0, 0, 0, 0));
        this.nextButton.addActionListener(new ActionListener() {                
            public void actionPerformed(ActionEvent event) { 
                nextButton_actionPerformed(event); 
            } 
        });
        
        this.lastButton.setIcon(OracleIcons.getIcon("last.png"));
        this.lastButton.setMargin(new Insets(0, 0, 0, 0));
        this.lastButton.addActionListener(new ActionListener() {                
            public void actionPerformed(ActionEvent event) { 
                lastButton_actionPerformed(event); 
            } 
        });
        
        this.table.getSelectionModel().addListSelectionListener(tableListSelectionListener);
        this.table.setModel(tableModel);
        this.scrollPane.setViewportView(this.table);
        
        // setButtonStates ends by calling setButtons, which runs updateLayout again, so the layout
        // is built twice during construction.
        updateLayout();
        
        setButtonStates();
    }
    
    /**
     * Rebuilds from scratch: clears this panel and tablePanel, puts the scroll pane at grid cell
     * (0,0) filling both ways, adds the button column at (1,0) only when the mask holds a button,
     * and wraps the result in a HeaderPanel when a title is set.
     */
    private void updateLayout() {
        removeAll();
        
        JPanel c = null;
        
        // add the table to a panel
        this.tablePanel.removeAll();
        this.tablePanel.add(this.scrollPane, GBC.gbc(0, 0, 1, 1, 
                                                     GBC.Inset.FIRST_LINE_START_COMP, 
                                                     GBC.Fill.XY, GBC.Spring.XY));
        
        // only bother with the button if one is enabled
        if((ALL_BUTTONS & buttonMask) > 0) {
            int row = 0;
            // The first button placed gets the first-line inset and every later one the line
            // inset, so spacing is right whichever group comes first.
            GBC.Inset insets = GBC.Inset.FIRST_LINE_START_COMP;
            this.buttonPanel.removeAll();
            
            // Both add and delete are placed when either flag is set; setButtons hides the one
            // whose flag is clear.
            if((ADD_DELETE_BUTTONS & buttonMask) > 0) {
                this.buttonPanel.add(this.addButton, GBC.gbc(0, row++, 1, 1, 
                                                             insets));
                insets = GBC.Inset.LINE_START_COMP;
                this.buttonPanel.add(this.removeButton, GBC.gbc(0, row++, 1, 1, 
                                                                insets));
            }
            
            // This spring always sits between the groups; with ALL_BUTTONS the rows are add 0,
            // remove 1, spring 2, first 3, previous 4, next 5, last 6, spring 7.
            GBC.addVSpring(this.buttonPanel, row++);
            
            if((SHUTTLE_BUTTONS & buttonMask) > 0) {
                // When no add/delete flag is set, insets is still the first-line inset, so the
                // first shuttle button takes it.
                this.buttonPanel.add(this.firstButton, GBC.gbc(0, row++, 1, 1, 
                                                               insets));
                insets = GBC.Inset.LINE_START_COMP;
                
                this.buttonPanel.add(this.prevButton, GBC.gbc(0, row++, 1, 1, 
                                                              insets));
                this.buttonPanel.add(this.nextButton, GBC.gbc(0, row++, 1, 1, 
                                                              insets));
                this.buttonPanel.add(this.lastButton, GBC.gbc(0, row++, 1, 1, 
                                                              insets));
                
                GBC.addVSpring(this.buttonPanel, row++);
            }
            
            // The button column fills only vertically, beside the table that takes the remaining
            // width.
            this.tablePanel.add(this.buttonPanel, GBC.gbc(1, 0, 1, 1, 
                                                          GBC.Inset.FIRST_LINE_CONTROL2BUTTON_COMP,
                                                          GBC.Fill.Y));
        }
        
        if(title != null) {
            // A new HeaderPanel is built on each pass, expanded and not collapsible, hosting
            // tablePanel.
            HeaderPanel p = new HeaderPanel();
            p.getHeader().setLevel(Header.Level.DIALOG);
            p.getHeader().setText(title);
            p.getHeader().setExpanded(true);
            p.getHeader().setExpandable(false);
            p.setHostedComponent(this.tablePanel);
            c = p;
        } else {
            c = this.tablePanel;
        }
        
        // The layout is set again after removeAll, then the chosen component fills the center.
        setLayout(this.layout);
        add(c, BorderLayout.CENTER);
    }
    
    /** Set which buttons are shown
     * @param buttonMask Mask set of buttons to show, all others in the set
     * of available buttons are hidden.  
     * 
     * To show a single button pass the single button value.  All others in 
     * the set available will be hidden.  To show all of the buttons pass 
     * ALL_BUTTONS, otherwise pass a combination of final int values defined 
     * in this control.
     */
    public void setButtons(int buttonMask) {
        this.buttonMask = buttonMask;
        // Visibility follows single flags while updateLayout places whole groups; e.g. mask
        // NEXT_BUTTON (16) places all four shuttle buttons but shows only next.
        this.addButton.setVisible((buttonMask & ADD_BUTTON) == ADD_BUTTON);
        this.removeButton.setVisible((buttonMask & DELETE_BUTTON) == DELETE_BUTTON);
        this.firstButton.setVisible((buttonMask & FIRST_BUTTON) == FIRST_BUTTON);
        this.prevButton.setVisible((buttonMask & PREVIOUS_BUTTON) == PREVIOUS_BUTTON);
        this.nextButton.setVisible((buttonMask & NEXT_BUTTON) == NEXT_BUTTON);
        this.lastButton.setVisible((buttonMask & LAST_BUTTON) == LAST_BUTTON);
        
        updateLayout();
        // The component tree was replaced, so validate lays it out again.
        validate();
    }
    
    /** Retrieves the current button mask
     * @return The mask set, which can be tested with the bitwise operator 
     * '&' against the final int values defined in this control.
     */
    public int getButtons() {
        return buttonMask;
    }
    
    /**
     * Each handler forwards the event to the matching controller callback; with a null controller
     * clicks do nothing.
     */
    private void addButton_actionPerformed(ActionEvent e) {
        if(this.controller != null) {
            this.controller.addButtonPressed(e);
        }
    }

    private void removeButton_actionPerformed(ActionEvent e) {
        if(this.controller != null) {
            this.controller.removeButtonPressed(e);
        }
    }
    
    private void firstButton_actionPerformed(ActionEvent e) {
        if(this.controller != null) {
            this.controller.firstButtonPressed(e);
        }
    }

    private void prevButton_actionPerformed(ActionEvent e) {
        if(this.controller != null) {
            this.controller.previousButtonPressed(e);
        }
    }

    private void nextButton_actionPerformed(ActionEvent e) {
        if(this.controller != null) {
            this.controller.nextButtonPressed(e);
        }
    }
    
    private void lastButton_actionPerformed(ActionEvent e) {
        if(this.controller != null) {
            this.controller.lastButtonPressed(e);
        }
    }
    
    public JTable getTable() {
        return this.table;
    }
    
    /**
     * Disabling the panel disables the table too and recomputes the buttons, which also rebuilds
     * the layout.
     */
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        this.table.setEnabled(enabled);
        
        setButtonStates();
    }
    
    private void setButtonStates() {
        // A disabled panel or a null model disables every button.
        if(isEnabled() && this.tableModel != null) {
            int selRow = this.table.getSelectedRow();
            this.addButton.setEnabled(true);
            
            // With a row selected in a 5-row model, row 0 disables first and previous, row 4
            // disables next and last, and row 2 enables all four; remove is always enabled here.
            if(selRow >= 0) {
                this.firstButton.setEnabled(selRow != 0);
                this.prevButton.setEnabled(selRow != 0);
                this.nextButton.setEnabled(selRow < tableModel.getRowCount() - 1);
                this.lastButton.setEnabled(selRow < tableModel.getRowCount() - 1);
                this.removeButton.setEnabled(true);
            } else {
                this.firstButton.setEnabled(false);
                this.prevButton.setEnabled(false);
                this.nextButton.setEnabled(false);
                this.lastButton.setEnabled(false);
                this.removeButton.setEnabled(false);
            }
            
        } else {
            this.addButton.setEnabled(false);
            this.removeButton.setEnabled(false);
            this.firstButton.setEnabled(false);
            this.prevButton.setEnabled(false);
            this.nextButton.setEnabled(false);
            this.lastButton.setEnabled(false);
        }
        
        // Reapplies the current mask so visibility and layout match after the enabled states
        // change.
        setButtons(this.buttonMask);
    }
    
    public void setTitle(String title) {
        this.title = title;
        
        // A null title drops the header on this rebuild.
        updateLayout();
    }

    /**
     * Receives one callback per button, each given that button's action event.
     */
    public static interface TableActionControlPanelController {
        void addButtonPressed(ActionEvent e);
        void removeButtonPressed(ActionEvent e);
        
        void firstButtonPressed(ActionEvent e);
        void previousButtonPressed(ActionEvent e);
        void nextButtonPressed(ActionEvent e);
        void lastButtonPressed(ActionEvent e);
    }
    
    /**
     * Reacts to every selection event, including ones fired while a selection is still being
     * adjusted.
     */
    private class TableListSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent eevent) {
            setButtonStates();
        }
    }
}
