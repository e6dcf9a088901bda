/*
 * Lets the user view and edit the debugger preferences held in a DebuggerSettings object taken
 * from the traversable context's property storage. The constructor builds the controls, groups the
 * radio buttons, sets their labels and lays them out in nested GridBagLayout sub-panels. onEntry
 * copies the stored settings into the controls. onExit first checks the local port range and only
 * then writes every control back. The panel listens to its own port-range checkbox and protocol
 * radios so that the JDWP-only options and the port fields are enabled only when their controls
 * allow it.
 */
package oracle.dbtools.raptor.runner.debug;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import oracle.bali.ewt.spinBox.NumericSpinBox;
import oracle.dbtools.raptor.runner.RunnerArb;
import oracle.ide.controls.CustomColorChoice;
import oracle.ide.help.HelpSystem;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.panels.TraversalException;
import oracle.ide.util.ResourceUtils;
import oracle.jdevimpl.runner.debug.DbgArb;

/**
 * Acts as its own ItemListener so that a change to the port-range checkbox or to either protocol
 * radio at once recomputes which dependent controls are enabled.
 */
public class DebuggerSettingsPanel  extends DefaultTraversablePanel implements ItemListener {
  private JCheckBox toolTipCheckBox;
  private JCheckBox toolbarCheckBox;
  private JLabel connectionRetriesLabel;
  private NumericSpinBox connectionRetriesBox;
  private JCheckBox promptHostDatabaseCheckBox;
  private JCheckBox detectMethodEvalDeadlocksCheckBox;
  private JCheckBox localPortRangeCheckBox;
  private JLabel localPortRangeMinLabel;
  private NumericSpinBox localPortRangeMinBox;
  private JLabel localPortRangeMaxLabel;
  private NumericSpinBox localPortRangeMaxBox;
  private JRadioButton startRunningRadio;
  private JRadioButton startStepOverRadio;
  private JRadioButton startStepIntoRadio;
  private JCheckBox enableChangeTrackingCheckbox;
  private CustomColorChoice changedCellForegroundColorChoice;
  private CustomColorChoice changedCellBackgroundColorChoice;
  private JRadioButton useJDWPRadio;
  private JRadioButton useProbeRadio;

  /**
   * Creates each control once and then places it on screen. Each row uses its own
   * GridBagConstraints gridy taken from a running counter y, so inserting a row only needs one
   * more add call at the right point.
   */
  public DebuggerSettingsPanel() {
    HelpSystem.getHelpSystem().registerTopic(this, "f1_pref_debug_html");
    this.toolTipCheckBox = new JCheckBox();
    this.toolbarCheckBox = new JCheckBox();
    this.connectionRetriesLabel = new JLabel();
    // Retries may range from 0 to 1000. Both port spin boxes below take 0 to 65535, the full range
    // of a TCP/UDP port number.
    this.connectionRetriesBox = new NumericSpinBox(0, 1000);
    this.promptHostDatabaseCheckBox = new JCheckBox();
    this.detectMethodEvalDeadlocksCheckBox = new JCheckBox();
    this.localPortRangeCheckBox = new JCheckBox();
    this.localPortRangeMinLabel = new JLabel();
    this.localPortRangeMinBox = new NumericSpinBox(0, 65535);
    this.localPortRangeMaxLabel = new JLabel();
    this.localPortRangeMaxBox = new NumericSpinBox(0, 65535);
    this.startRunningRadio = new JRadioButton();
    this.startStepOverRadio = new JRadioButton();
    this.startStepIntoRadio = new JRadioButton();
    // Grouping makes the three start radios mutually exclusive, so onExit can read the start
    // option from whichever one is selected.
    ButtonGroup startGroup = new ButtonGroup();
    startGroup.add(this.startRunningRadio);
    startGroup.add(this.startStepOverRadio);
    startGroup.add(this.startStepIntoRadio);
    this.enableChangeTrackingCheckbox = new JCheckBox();
    this.changedCellForegroundColorChoice = new CustomColorChoice();
    this.changedCellBackgroundColorChoice = new CustomColorChoice();
    this.useJDWPRadio = new JRadioButton();
    this.useProbeRadio = new JRadioButton();
    // The two protocol radios form their own group, separate from the start group, so each group
    // keeps its own single selection.
    ButtonGroup protocolGroup = new ButtonGroup();
    protocolGroup.add(this.useJDWPRadio);
    protocolGroup.add(this.useProbeRadio);
    
    ResourceUtils.resButton(this.toolTipCheckBox, DbgArb.getString(630));
    ResourceUtils.resButton(this.toolbarCheckBox, DbgArb.getString(631));
    // resLabel ties each label to its spin box as well as setting its text, unlike resButton,
    // which only labels the control itself.
    ResourceUtils.resLabel(this.connectionRetriesLabel, this.connectionRetriesBox, DbgArb.getString(632));
    ResourceUtils.resButton(this.promptHostDatabaseCheckBox, DbgArb.getString(633));
    ResourceUtils.resButton(this.detectMethodEvalDeadlocksCheckBox, DbgArb.getString(850));
    ResourceUtils.resButton(this.localPortRangeCheckBox, DbgArb.getString(634));
    ResourceUtils.resLabel(this.localPortRangeMinLabel, this.localPortRangeMinBox, DbgArb.getString(635));
    ResourceUtils.resLabel(this.localPortRangeMaxLabel, this.localPortRangeMaxBox, DbgArb.getString(636));
    ResourceUtils.resButton(this.startRunningRadio, DbgArb.getString(317));
    ResourceUtils.resButton(this.startStepOverRadio, DbgArb.getString(318));
    ResourceUtils.resButton(this.startStepIntoRadio, DbgArb.getString(319));
    ResourceUtils.resButton(this.enableChangeTrackingCheckbox, DbgArb.getString(638));
    ResourceUtils.resButton(this.changedCellForegroundColorChoice, DbgArb.getString(639));
    ResourceUtils.resButton(this.changedCellBackgroundColorChoice, DbgArb.getString(640));
    ResourceUtils.resButton(this.useJDWPRadio, RunnerArb.getString("CHOICE_JDWP_PROTOCOL"));
    ResourceUtils.resButton(this.useProbeRadio, RunnerArb.getString("CHOICE_PROBE_PROTOCOL"));
    
    // Only these three controls are observed. Every other control is read only when onExit runs,
    // so its changes need no live reaction.
    this.localPortRangeCheckBox.addItemListener(this);
    this.useJDWPRadio.addItemListener(this);
    this.useProbeRadio.addItemListener(this);
    
    // Right-aligns the typed numbers in all three spin boxes.
    setSpinBuddyAlignment(this.connectionRetriesBox);
    setSpinBuddyAlignment(this.localPortRangeMinBox);
    setSpinBuddyAlignment(this.localPortRangeMaxBox);
    
    setLayout(new GridBagLayout());
    
    int y = 0;
    add(this.toolTipCheckBox, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    add(this.toolbarCheckBox, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
    add(makeConnectionRetriesPanel(), new GridBagConstraints(0, y++, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
    add(makeProtocolSelectionPanel(), new GridBagConstraints(0, y++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
    add(makeStartPanel(), new GridBagConstraints(0, y++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
    add(makeChangeTrackingPanel(), new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(10, 5, 0, 5), 0, 0));
    
    // An empty filler label with weighty 1.0 in the last row takes up all spare vertical space, so
    // the real rows stay packed at the top of the panel.
    add(new JLabel(), new GridBagConstraints(0, y, GridBagConstraints.REMAINDER, 1, 0.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
  }
  
  
	/**
	 * getSpinBuddy returns a plain Object. Alignment is applied only when it is a JTextField, and
	 * any other editor is left unchanged.
	 */
	private void setSpinBuddyAlignment(NumericSpinBox spinBox) {

    Object spinBuddy = spinBox.getSpinBuddy();
    if ((spinBuddy instanceof JTextField)) {
      ((JTextField)spinBuddy).setHorizontalAlignment(JTextField.RIGHT);
    }
	}

	/**
	 * Puts the retries label and its spin box side by side on one row, 5 pixels apart. x advances
	 * from 0 to 1 for the two cells.
	 */
	private JPanel makeConnectionRetriesPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    int x = 0;
    panel.add(this.connectionRetriesLabel, new GridBagConstraints(x++, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    panel.add(this.connectionRetriesBox, new GridBagConstraints(x++, 0, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    
    return panel;
  }
  
  /**
   * Stacks the heading, the JDWP radio, the JDWP-only options and the probe radio in that order.
   * The radios are indented 25 pixels and the options 50, so the options appear to belong to the
   * JDWP choice above them.
   */
  private JPanel makeProtocolSelectionPanel() {
    JPanel protocolPanel = new JPanel(new GridBagLayout());
    JLabel protocolLabel = new JLabel(RunnerArb.getString("LABEL_DEBUG_PROTOCOL"));
    
    int y = 0;
    
    protocolPanel.add(protocolLabel, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
    protocolPanel.add(this.useJDWPRadio, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 5, 0), 0, 0));
    protocolPanel.add(makeJDWPOptionsPanel(), new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 50, 5, 0), 0, 0));
    protocolPanel.add(this.useProbeRadio, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 5, 0), 0, 0));
  
    return protocolPanel;
  }
  
  /**
   * Groups the options that enableJdwpProtocolOptions turns on or off together: the host prompt,
   * the deadlock detection and the local port range block.
   */
  private JPanel makeJDWPOptionsPanel() {
    JPanel debugJDWP = new JPanel(new GridBagLayout());
    
    int y = 0;
    
    debugJDWP.add(this.promptHostDatabaseCheckBox, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 5), 0, 0));
    debugJDWP.add(this.detectMethodEvalDeadlocksCheckBox, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 5), 0, 0));
    debugJDWP.add(makeLocalPortRangePanel(), new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));
    
    return debugJDWP;
  }
  
  
  /**
   * The min and max fields share a single row in columns 0 to 3. The 25-pixel left inset on the
   * min label indents them under the checkbox.
   */
  private JPanel makeLocalPortRangePanel() {
    JPanel localPortsPanel = new JPanel(new GridBagLayout());
    
    int y = 0;
    
    // Checkbox on its own row, the min/max fields on the row below it
    localPortsPanel.add(this.localPortRangeCheckBox, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // y is not incremented here because all four cells of the second row use the same gridy.
    localPortsPanel.add(this.localPortRangeMinLabel, new GridBagConstraints(0, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 25, 0, 0), 0, 0));
    localPortsPanel.add(this.localPortRangeMinBox, new GridBagConstraints(1, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));
    localPortsPanel.add(this.localPortRangeMaxLabel, new GridBagConstraints(2, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 10, 0, 0), 0, 0));
    localPortsPanel.add(this.localPortRangeMaxBox, new GridBagConstraints(3, y, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 5, 0, 0), 0, 0));

    return localPortsPanel;
  }
  
  /**
   * Lists the three start choices under a heading. The final filler label takes both weights, so
   * the radios stay in the top-left corner when the panel grows.
   */
  private JPanel makeStartPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    JLabel label = new JLabel(DbgArb.getString(316));
    
    int y = 0;
    
    panel.add(label, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
    panel.add(this.startRunningRadio, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 2, 0), 0, 0));
    panel.add(this.startStepOverRadio, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 2, 0), 0, 0));
    panel.add(this.startStepIntoRadio, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 2, 0), 0, 0));
    panel.add(new JLabel(), new GridBagConstraints(0, y, GridBagConstraints.REMAINDER, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    return panel;
  }
  
  /**
   * Uses the same pattern as makeStartPanel: a checkbox, then the two indented color choices, then
   * a filler that absorbs spare space.
   */
  private JPanel makeChangeTrackingPanel() {
    JPanel panel = new JPanel(new GridBagLayout());
    
    int y = 0;
    
    panel.add(this.enableChangeTrackingCheckbox, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
    panel.add(this.changedCellForegroundColorChoice, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 2, 0), 0, 0));
    panel.add(this.changedCellBackgroundColorChoice, new GridBagConstraints(0, y++, GridBagConstraints.REMAINDER, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 2, 0), 0, 0));
    panel.add(new JLabel(), new GridBagConstraints(0, y, GridBagConstraints.REMAINDER, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    
    return panel;
  }
  
  /**
   * The port fields depend on two controls at once. They are enabled only when the range checkbox
   * is ticked and JDWP is the selected protocol. For example, with the box ticked and the probe
   * radio selected, the result is false and all four stay greyed out.
   */
  private void enableLocalPortRange() {
    boolean enable = (this.localPortRangeCheckBox.isSelected()) && (this.useJDWPRadio.isSelected());
    this.localPortRangeMinLabel.setEnabled(enable);
    this.localPortRangeMinBox.setEnabled(enable);
    this.localPortRangeMaxLabel.setEnabled(enable);
    this.localPortRangeMaxBox.setEnabled(enable);
  }
  
  /**
   * After updating the three JDWP-only controls, this calls enableLocalPortRange. The port fields
   * depend on the protocol as well as on the checkbox, so a protocol switch must also refresh
   * them.
   */
  private void enableJdwpProtocolOptions() {
    boolean enable = this.useJDWPRadio.isSelected();
    
    this.promptHostDatabaseCheckBox.setEnabled(enable);
    this.detectMethodEvalDeadlocksCheckBox.setEnabled(enable);
    this.localPortRangeCheckBox.setEnabled(enable);
    
    enableLocalPortRange();
    
  }
  
  /**
   * Fetches the settings from the property storage of whichever context is passed in, so onEntry
   * and onExit work on the settings object of the current traversal.
   */
  private DebuggerSettings getSettings(TraversableContext context) {
    return DebuggerSettings.getInstance(context.getPropertyStorage());
  }
  
  /**
   * The protocol is selected first. Selecting a radio that was not already selected fires
   * itemStateChanged, which updates the JDWP-only controls before the remaining values are loaded.
   */
  @Override
  public void onEntry(TraversableContext traversableContext) {
    DebuggerSettings settings = getSettings(traversableContext);
    
    DebuggerSettings.Protocol protocol = settings.getDatabaseDebugProtocol();
    
    // Only DBMS_DEBUG maps to the probe radio. Any other stored value, including one not handled
    // here, falls through to JDWP. This mirrors onExit, which stores DBMS_DEBUG_JDWP whenever
    // probe is not selected.
    if (protocol == DebuggerSettings.Protocol.DBMS_DEBUG) {
      useProbeRadio.setSelected(true);
    } else { // default to JDWP
      useJDWPRadio.setSelected(true);
    }
    
    this.toolTipCheckBox.setSelected(settings.isShowToolTipInCodeEditor());
    this.toolbarCheckBox.setSelected(settings.isShowActionButtonsOnToolbar());
    this.connectionRetriesBox.setIntValue(settings.getConnectionRetries());
    this.promptHostDatabaseCheckBox.setSelected(settings.isPromptForDebuggerHostForDatabaseDebugging());
    this.detectMethodEvalDeadlocksCheckBox.setSelected(settings.isDetectMethodEvalDeadlocks());
    this.localPortRangeCheckBox.setSelected(settings.isLocalPortRange());
    this.localPortRangeMinBox.setIntValue(settings.getLocalPortRangeMin());
    this.localPortRangeMaxBox.setIntValue(settings.getLocalPortRangeMax());
    
    // setSelected on the checkbox fires no item event when its state does not change, so the port
    // field enablement is recomputed explicitly here.
    enableLocalPortRange();
    
    this.startRunningRadio.setSelected(false);
    this.startStepOverRadio.setSelected(false);
    this.startStepIntoRadio.setSelected(false);
    // getStartOption must return a non-null value because equals is called on it. "stepover" and
    // "stepinto" select their radios, and any other string, such as "running", selects the running
    // radio.
    String startOption = settings.getStartOption();
    if (startOption.equals("stepover")) {
      this.startStepOverRadio.setSelected(true);
    } else if (startOption.equals("stepinto")) {
      this.startStepIntoRadio.setSelected(true);
    } else {
      this.startRunningRadio.setSelected(true);
    }
    
    this.enableChangeTrackingCheckbox.setSelected(settings.isChangeTrackingEnabled());
    this.changedCellForegroundColorChoice.setClosestSelectedColor(settings.getChangedCellForegroundColor());
    this.changedCellBackgroundColorChoice.setClosestSelectedColor(settings.getChangedCellBackgroundColor());
  }
  
  /**
   * Validation runs before any setter, so a rejected exit leaves the stored settings exactly as
   * they were.
   */
  @Override
  public void onExit(TraversableContext traversableContext) throws TraversalException {
    // The range is checked only while its checkbox is ticked, whatever protocol is selected. For
    // example, min 6000 and max 5000 with the box ticked throws. The same values with the box
    // unticked pass and are stored unchanged. Equal values such as 5000 and 5000 pass, because the
    // test is strictly greater-than.
    if ((this.localPortRangeCheckBox.isSelected()) && (
      (this.localPortRangeMinBox.getIntValue() > this.localPortRangeMaxBox.getIntValue())))
    {
      throw new TraversalException(DbgArb.getString(637));
    }
    
    int retries;
    
    DebuggerSettings settings = getSettings(traversableContext);
    
    // The ternary guarantees that exactly one of the two protocol values is stored, which matches
    // the fallback logic in onEntry.
    settings.setDatabaseDebugProtocol(useProbeRadio.isSelected() ? DebuggerSettings.Protocol.DBMS_DEBUG : DebuggerSettings.Protocol.DBMS_DEBUG_JDWP);
    settings.setShowToolTipInCodeEditor(this.toolTipCheckBox.isSelected());
    // resetToStringBehavior is called on every exit, whether or not any control changed.
    settings.resetToStringBehavior();
    settings.setShowActionButtonsOnToolbar(this.toolbarCheckBox.isSelected());
    
    retries = this.connectionRetriesBox.getIntValue();
    settings.setConnectionRetries(retries);
    settings.setPromptForDebuggerHostForDatabaseDebugging(this.promptHostDatabaseCheckBox.isSelected());
    settings.setDetectMethodEvalDeadlocks(this.detectMethodEvalDeadlocksCheckBox.isSelected());
    settings.setLocalPortRange(this.localPortRangeCheckBox.isSelected());
    // Both bounds are stored even when the range checkbox is off, so the last typed values are
    // shown again the next time the panel opens.
    settings.setLocalPortRangeMin(this.localPortRangeMinBox.getIntValue());
    settings.setLocalPortRangeMax(this.localPortRangeMaxBox.getIntValue());
    
    // These are the same three strings that onEntry compares against. Keep the two lists in step,
    // or a saved choice will come back as running.
    String startOption;
    if (this.startStepOverRadio.isSelected()) {
      startOption = "stepover";
    } else if (this.startStepIntoRadio.isSelected()) {
      startOption = "stepinto";
    } else {
      startOption = "running";
    }
    settings.setStartOption(startOption);
    
    settings.setChangeTrackingEnabled(this.enableChangeTrackingCheckbox.isSelected());
    settings.setChangedCellBackgroundColor(this.changedCellBackgroundColorChoice.getSelectedColor());
    settings.setChangedCellForegroundColor(this.changedCellForegroundColorChoice.getSelectedColor());
  }
  
  /**
   * JRadioButton reports both the deselection of the old radio and the selection of the new one,
   * so a protocol switch runs enableJdwpProtocolOptions twice. Each run recomputes from the
   * current selection, so the second run gives the same result.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    // Events from any other source are ignored. Only these three controls were registered in the
    // constructor.
    if (source == this.localPortRangeCheckBox) {
      enableLocalPortRange();
    } else if ((source == this.useJDWPRadio) || (source == this.useProbeRadio)) {
      enableJdwpProtocolOptions();
    }
  }
}
