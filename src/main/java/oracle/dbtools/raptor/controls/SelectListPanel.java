/*
 * Shows a caller-supplied CheckBoxListModel as a list in a resizable dialog, optionally with a
 * description, a prompt and a pair of select-all/select-none buttons. The setters only store
 * values; getContent reads them once, the first time showDialog runs, and then caches the panel.
 * The panel listens both to its buttons (actionPerformed) and to the model's check box changes
 * (stateChanged), and keeps the two buttons enabled to match how many items are checked.
 * m_isListUpdating is shared between the two handlers, so bulk changes made by the buttons do not
 * trigger the per-item recalculation.
 */
package oracle.dbtools.raptor.controls;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.common.utils.ModelUtil;
import oracle.dbtools.raptor.ui.LayoutControl.GBC;
import oracle.ide.Ide;
import oracle.ide.controls.JMultiLineLabel;
import oracle.ide.controls.checkboxlist.CheckBoxList;
import oracle.ide.controls.checkboxlist.CheckBoxListCellData;
import oracle.ide.controls.checkboxlist.CheckBoxListItemStateListener;
import oracle.ide.controls.checkboxlist.CheckBoxListModel;
import oracle.ide.help.HelpSystem;
import oracle.ide.resource.IdeArb;
import oracle.ide.util.ResourceUtils;
import oracle.ide.util.TriStateBoolean;
import oracle.javatools.ui.Colors;

/**
 * @hidden
 */
public class SelectListPanel implements CheckBoxListItemStateListener, ActionListener
{
  /**
   * Initial value of m_helpID; showDialog registers a help topic only when the ID is non-null, so
   * setHelpID(null) turns registration off.
   */
  static final String DEFAULT_HELP_TOPIC = "f1_idedsavefiles_html"; //$NON-NLS-1$
  /**
   * When false, getContent hides the check boxes and creates no buttons, which leaves both button
   * fields null.
   */
  private boolean m_checkedList;
  private String m_prompt;
  private String m_description;
  /**
   * Must be set before the first showDialog, because getContent sorts and reads it without a null
   * check.
   */
  private CheckBoxListModel m_listModel;
  private String m_helpID = DEFAULT_HELP_TOPIC;
  
  /**
   * Built once by getContent, so setter calls made after the first showDialog do not change what
   * is displayed.
   */
  private JPanel m_content;
  private JButton m_btnSelectAll, m_btnSelectNone;
  private CheckBoxList m_lstItems;
  /**
   * True only while actionPerformed runs a bulk select or deselect; stateChanged ignores events
   * while it is set.
   */
  private boolean m_isListUpdating;
  
  public SelectListPanel() {
    super();  
  }

  /**
   * Set the check box list model
   *
   * @param model
   */
  public void setListModel(CheckBoxListModel model)
  {
    m_listModel = model;
  }

  /**
   * Get the check box list model
   */
  public CheckBoxListModel getListModel()
  {
    return m_listModel;
  }

  /**
   * Set the prompt for the list
   * 
   * @param prompt
   */
  public void setPrompt(String prompt)
  {
    m_prompt = prompt;
  }

  /**
   * Set the description for the list
   * 
   * @param description
   */
  public void setDescription(String description)
  {
    m_description = description;
  }

  /**
   * Indicate if the list has check boxes.
   * @param checkedList
   */
  public void setCheckedList( boolean checkedList )
  {
    m_checkedList = checkedList;
  }

  public void setHelpID(String helpID) {
    m_helpID = helpID;
  }
  
  /**
   * Stacks the parts in one column in this order: description, prompt, list, buttons. The first
   * part present gets the first-line inset, and later parts get a smaller one.
   */
  private JPanel getContent()
  {
    if (m_content == null)
    {
      m_content = new JPanel(new GridBagLayout());
      // Sorted before the list is built, so the list first shows the items in sorted order.
      m_listModel.sort();

      m_lstItems = new CheckBoxList(m_listModel);

      // With an empty model nothing is selected and no state listener is registered, so
      // stateChanged is never reached for this panel.
      if (m_listModel.getSize()>0) {
        m_lstItems.setSelectedIndex(0);
        m_listModel.addCheckBoxStateListener(this);
      }

      if( m_checkedList )
      {
        m_btnSelectAll = new JButton();
        m_btnSelectNone = new JButton();

        ResourceUtils.resButton( m_btnSelectAll, IdeArb.getString( 212 ) );
        m_btnSelectAll.setDefaultCapable(false);
        m_btnSelectAll.addActionListener(this);
        m_btnSelectAll.setEnabled(false); // False in case all elements are already selected.
        // Looks for any unchecked item; for example, with three items all checked, enable stays
        // false and Select All starts disabled.
        boolean enable = false;
        for( int i=0; i < m_listModel.getSize(); i++ )
        {
          if( !m_listModel.isElementSelected(i) )
          {
            enable = true;
            break;
          }
        }
        m_btnSelectAll.setEnabled(enable);
        
        ResourceUtils.resButton( m_btnSelectNone, IdeArb.getString( 214 ) );
        m_btnSelectNone.setDefaultCapable(false);
        m_btnSelectNone.addActionListener( this );
        // selectNoneEnabled reads through m_lstItems, so this must come after the list is created.
        m_btnSelectNone.setEnabled(selectNoneEnabled());
      }


      // Next free grid row; with both a description and a prompt the list lands in row 2 and the
      // buttons in row 3.
      int nRow = 0;
      GBC.Inset insetTop = GBC.Inset.FIRST_LINE_START_COMP;
      if( ModelUtil.hasLength( m_description ) )
      {
        JMultiLineLabel description = new JMultiLineLabel( m_description );
        description.setForeground( Colors.HINT_TEXT );
        description.setVisible( true );
        m_content.add( description, GBC.gbc( 0, nRow++, 1, 1, insetTop, GBC.Fill.XY ) );
        insetTop = GBC.Inset.SECTION_LINE_START_COMP;
      }

      if( ModelUtil.hasLength(m_prompt ))
      {
        JLabel prompt = new JLabel();
        ResourceUtils.resLabel( prompt, m_lstItems, m_prompt );
        m_content.add( prompt, GBC.gbc( 0, nRow++, 1, 1, insetTop ));
        insetTop = GBC.Inset.LINE_START_COMP;
      }

      JScrollPane scrollPane = new JScrollPane( m_lstItems );
      m_content.add( scrollPane, GBC.gbc( 0, nRow++, 1, 1, insetTop, 
                     GBC.Fill.XY, GBC.Spring.XY ) );
      if( m_checkedList )
      {
        JPanel buttonsPanel = new JPanel( new GridLayout( 1, 2, 8, 0 ) );

        buttonsPanel.add( m_btnSelectAll );
        buttonsPanel.add( m_btnSelectNone );

        // Last row, so nRow is not incremented; the buttons keep their preferred size and are
        // anchored at the line end.
        m_content.add( buttonsPanel, GBC.gbc( 0, nRow, 1, 1, insetTop, 
                       GBC.Fill.NONE, GBC.Spring.NONE, GBC.Anchor.LINE_END ) );
      }
      else
      {
        m_listModel.setCheckBoxVisible( false, true );
      }
    }

    return m_content;
  }

  /**
   * The buttons' own enabled states are set directly here, because stateChanged skips its
   * recalculation while the flag is set.
   */
  public void actionPerformed( ActionEvent event )
  {
    m_isListUpdating = true;

    Object source = event.getSource();

    if( source == m_btnSelectAll )
    {
      m_btnSelectAll.setEnabled( false );
      m_btnSelectNone.setEnabled( true );

      // Select all check boxes
      m_listModel.selectAll();

    }
    else if( source == m_btnSelectNone )
    {
      m_btnSelectNone.setEnabled( false );
      m_btnSelectAll.setEnabled( true );

      // Clear all check boxes
      m_listModel.deselectAll();
    }

    m_isListUpdating = false;
  }

  /**
   * Upper bound for the dialog's initial size; the minimums below still apply after a resize.
   */
  public static final int DLG_MAX_WIDTH = 800;
  public static final int DLG_MAX_HEIGHT = 600;

  public static final int DLG_MIN_WIDTH = 400;
  public static final int DLG_MIN_HEIGHT = 300;

  /**
   * Builds or reuses the content panel, shows a new dialog around it and returns runDialog's
   * result. The dialog is disposed in the finally block even if runDialog throws, but the cached
   * panel is kept for later calls.
   */
  public boolean showDialog( Component parent, String sTitle )
  {
    JPanel content = getContent();

    if (m_helpID != null) {
      HelpSystem.getHelpSystem().registerTopic(content, m_helpID);
    }

    // 3: OK and Cancel buttons
    JEWTDialog dlg = newDialog( parent, sTitle, content, 3 );

    dlg.setDefaultButton( 1 );
    try
    {
      return dlg.runDialog();
    }
    finally
    {
      dlg.dispose();
    }
  }


  private static JEWTDialog newDialog( Component parent, String title, Component content, int mask )
  {
    // 4: Help button
    mask |= 4;
    // A null parent falls back to the IDE main window.
    parent = parent != null ? parent : Ide.getMainWindow();
    JEWTDialog dlg = JEWTDialog.createDialog( parent, title, mask );
    dlg.setMinimumSize( DLG_MIN_WIDTH, DLG_MIN_HEIGHT );
    dlg.setMaximumInitialSize( DLG_MAX_WIDTH, DLG_MAX_HEIGHT );
    dlg.setContent( content );
    dlg.setResizable( true );
    return dlg;
  }

  // Determine if select none should be enabled.
  private boolean selectNoneEnabled()
  {
    CheckBoxListModel model = (CheckBoxListModel) m_lstItems.getModel();
    List<?> selectionList = model.getSelectionList();
    // A null or empty selection list means there is nothing to clear, so Select None starts
    // disabled.
    return (selectionList != null && selectionList.size() > 0 );
  }

  /**
   * Does nothing in unchecked mode, where the buttons are null. Group propagation runs first, so
   * the count includes propagated changes; for example, with 5 items and 2 checked both buttons
   * are enabled, and with 5 checked only Select None is.
   */
  public void stateChanged(Object obj)
  {
    if (m_btnSelectAll != null && m_btnSelectNone != null) {

      if (!m_isListUpdating)
      {
        updatedOtherElementsInSameGroup( obj, m_listModel );
        List<?> selectionList = m_listModel.getSelectionList();
        int size = m_listModel.getSize();
        int selSize = selectionList != null ? selectionList.size() : 0;
        m_btnSelectAll.setEnabled(selSize < size);
        m_btnSelectNone.setEnabled(selSize > 0);
      }
    }
  }

  
  /**
   * Copies the changed cell's tri-state value to every other element that has an equal non-null
   * group ID. It uses setCheckBoxStateWithoutFiring, so the copies raise no further events. A cell
   * with a null group ID affects no other item. Every element is cast to CheckBoxListCellData.
   */
  private void updatedOtherElementsInSameGroup( Object obj, CheckBoxListModel m_listModel )
  {
    if( !(obj instanceof CheckBoxListCellData) )
    {
      // Not a check box cell; nothing to update.
      return;
    }
    
    int size = m_listModel.getSize();
    CheckBoxListCellData cbld = (CheckBoxListCellData)obj;
    Object groupID = cbld.getGroupId();
    if (groupID != null) {
      TriStateBoolean state = cbld.getCheckBoxState();
      for (int i = 0; i < size; i++) {
        CheckBoxListCellData off = (CheckBoxListCellData)m_listModel.getElementAt(i);
        if (cbld != off && groupID.equals(off.getGroupId()))
          off.setCheckBoxStateWithoutFiring(state);
      }
    }
  }
 }
