/*
 * Extends the connection selection step of the import wizard with a choice of what to do when an
 * imported connection's name already exists at the destination. The bottom panel offers two radio
 * buttons, rename or replace. initImpl selects one from the destination's current duplicate mode,
 * and commitImpl writes the choice back, so the mode is kept when moving between steps.
 */
package oracle.dbtools.raptor.connections.impexp;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import oracle.dbtools.raptor.ui.LayoutControl;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;

public class ImportConnectionListPanel extends ConnectionListPanel {
  private JRadioButton m_btnRename;
  private JRadioButton m_btnReplace;
  
  /**
   * Default constructor.
   */
  public ImportConnectionListPanel() {
  }

  @Override
  protected JComponent createBottomPanel() {
    // Create GUI for choosing import mode
    JPanel modePanel = LayoutControl.GBC.createPanel();
    // Grouping the two buttons makes them mutually exclusive, so exactly one is selected once
    // initImpl has run.
    ButtonGroup buttonGrp = new ButtonGroup();
    
    m_btnRename = new JRadioButton();
    buttonGrp.add(m_btnRename);
    ResourceUtils.resButton(m_btnRename, ImpExpResources.getString(ImpExpResources.OPTION_RENAME));
    modePanel.add(m_btnRename, LayoutControl.GBC.gbc(0, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_START_COMP));
    
    m_btnReplace = new JRadioButton();
    buttonGrp.add(m_btnReplace);
    ResourceUtils.resButton(m_btnReplace, ImpExpResources.getString(ImpExpResources.OPTION_REPLACE));
    modePanel.add(m_btnReplace, LayoutControl.GBC.gbc(1, 0, 1, 1, LayoutControl.GBC.Inset.FIRST_LINE_CONTROL2CONTROL_COMP,
        LayoutControl.GBC.Fill.NONE, LayoutControl.GBC.Spring.X, LayoutControl.GBC.Anchor.LINE_START));
    return LayoutControl.GBC.createTitledSubPanel(ImpExpResources.getString(ImpExpResources.TITLE_DUPLICATE_CONNECTION), modePanel);
  }
      
  @Override
  protected void initImpl(Source source, Destination destination) {
    // Any mode other than RENAME, including null, preselects replace.
    if (destination.getDuplicateMode() == Destination.DuplicateMode.RENAME)
      m_btnRename.setSelected(true);
    else
      m_btnReplace.setSelected(true);
  }
  
  @Override
  protected void commitImpl(Source source, Destination destination) throws TraversalException {
    // Replace is recorded whenever rename is not selected.
    if (m_btnRename.isSelected()) 
      destination.setDuplicateMode(Destination.DuplicateMode.RENAME);
    else
      destination.setDuplicateMode(Destination.DuplicateMode.REPLACE);
  }

  /** {@inheritDoc} */
  @Override
  public String getHelpID() {
      // Help topic id shown for this wizard step.
      return "f1_idedimportcxn_html";
  }
    
}
