/*
 * Shows the code completion preferences page and moves values between its Swing controls and
 * DBConfig. onEntry loads the stored booleans, delay, list size and insight query mode into the
 * controls, and onExit writes them back. The query mode is also assigned to the static
 * InsightableOracleDatabase.mode. The popup delay is stored in milliseconds, but the slider works
 * in tenths of a second, and stateChanged renders the slider value as seconds in a label and
 * tooltip. Two visible editor checkboxes drive a hidden checkbox, and an ItemSelectableTracker
 * keyed on that hidden box enables the delay and list-size controls. jbInit must run before
 * onEntry because it creates the formatter and listeners the later calls rely on.
 */
package oracle.dbtools.raptor.config;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import oracle.dbtools.raptor.Messages;
import oracle.dbtools.raptor.insight.InsightableOracleDatabase;
import oracle.ide.ceditor.options.OptionsArb;
import oracle.ide.controls.ItemSelectableTracker;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;

/**
 * Code completion options panel
 *
 */
public final class CodeCompletionOptionsPanel
  extends DefaultTraversablePanel
    implements ChangeListener, ActionListener
{
  /**
   * The layout is set before jbInit because jbInit adds everything with GridBagConstraints; jbInit
   * also creates numberFormatter, which stateChanged needs.
   */
  public CodeCompletionOptionsPanel()
  {
    super();
    setHelpID("f1_idedidesetcodeinsight_html");
    setLayout(new GridBagLayout());  
    jbInit();
  }
  
  @Override
  public void onEntry(TraversableContext tc) {
    DBConfig prefs = DBConfig.getInstance(tc);
    
    Boolean b = prefs.getBoolean("ENABLECOMPLETIONWORKSHEET");
    // The item listeners installed in jbInit react to this change and recompute the hidden enable
    // box from both editor boxes.
    checkbox_WScompletionEnablePopup.setSelected(b);

    b = prefs.getBoolean("ENABLECOMPLETIONPLSQLEDITOR");
    checkbox_PLScompletionEnablePopup.setSelected(b);

    // The stored delay is in milliseconds; integer division turns 550 into slider value 5, which
    // onExit saves back as 500.
    int ix = prefs.getInt("DELAYCOMPLETION");
    
    // JSlider clamps to its 1..30 range, so a stored value below 100 still shows as 1.
    slider_completionPopupDelay.setValue(ix / 100);
    // Called directly because setValue fires no ChangeEvent when the value is unchanged, and the
    // delay label would then stay empty.
    stateChanged(new ChangeEvent(slider_completionPopupDelay));
    
    ix = prefs.getInt("MAXTRIGGERCOMPLETIONLISTSIZE");
    maxTriggerCompletionListSize.setValue(ix);

    b = prefs.getBoolean("QUERYSYNONYMS");
    checkbox_includeSynonyms.setSelected(b);

    b = prefs.getBoolean("AUTOGENERATEALIASES");
    checkbox_autoGenerateAliases.setSelected(b);

    b = prefs.getBoolean("SEMANTICANALYSISINFOTIP");
    checkbox_semanticAnalysis.setSelected(b);
    b = prefs.getBoolean("SEMANTICANALYSIS_EXPANDADVICE");
    checkbox_expandAdvice.setSelected(b);
    b = prefs.getBoolean("SEMANTICANALYSIS_TABLEADVICE");
    checkbox_tableAdvice.setSelected(b);
    
    // The model is rebuilt on each entry; a DefaultComboBoxModel built from an array selects its
    // first element.
    combo_modes.setModel(new DefaultComboBoxModel<InsightableOracleDatabase.Mode>(InsightableOracleDatabase.Mode.values()));

    String mode = prefs.getString("INSIGHTDBQUERYMODE");
    InsightableOracleDatabase.Mode current = InsightableOracleDatabase.mode;
    // Matches the stored string against each mode's toString; if nothing matches, the first mode
    // from the new model stays selected.
    for (InsightableOracleDatabase.Mode m : InsightableOracleDatabase.Mode.values()) {
      if (m.toString().equals(mode)) {
        combo_modes.setSelectedItem(m);
      }
    }

  }

  @Override
  public void onExit(TraversableContext tc) {
    DBConfig prefs = DBConfig.getInstance(tc);
    
    prefs.putBoolean("ENABLECOMPLETIONWORKSHEET", checkbox_WScompletionEnablePopup.isSelected());
    prefs.putBoolean("ENABLECOMPLETIONPLSQLEDITOR", checkbox_PLScompletionEnablePopup.isSelected());
    // Converts tenths of a second back to milliseconds, so slider value 7 is stored as 700.
    prefs.putInt("DELAYCOMPLETION", slider_completionPopupDelay.getValue() * 100);
    prefs.putInt("MAXTRIGGERCOMPLETIONLISTSIZE", maxTriggerCompletionListSize.getValue());
    prefs.putBoolean("QUERYSYNONYMS", checkbox_includeSynonyms.isSelected());
    prefs.putBoolean("AUTOGENERATEALIASES", checkbox_autoGenerateAliases.isSelected());
    prefs.putBoolean("SEMANTICANALYSISINFOTIP", checkbox_semanticAnalysis.isSelected());
    prefs.putBoolean("SEMANTICANALYSIS_TABLEADVICE", checkbox_tableAdvice.isSelected());
    prefs.putBoolean("SEMANTICANALYSIS_EXPANDADVICE", checkbox_expandAdvice.isSelected());
    
    Object mode = combo_modes.getSelectedItem();
    // The mode is saved by name, the same form that onEntry matches with toString.
    DBConfig.getInstance().putString("INSIGHTDBQUERYMODE", mode.toString());
    // Also updates the static mode so the choice takes effect without re-reading the preference.
    InsightableOracleDatabase.mode = (InsightableOracleDatabase.Mode) mode;
    
  }

  private void jbInit()
  {
    // Forces exactly one decimal, so a delay of 10 tenths is shown as 1.0 rather than 1.
    numberFormatter = NumberFormat.getNumberInstance();
    numberFormatter.setMinimumFractionDigits(1);
    numberFormatter.setMaximumFractionDigits(1);

    //  The hidden enablePopup checkbox is selected while either editor has completion enabled
    checkbox_WScompletionEnablePopup.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent ie)
      {
        // The hidden box is selected when either editor's box is selected; it is never added to
        // the layout and only carries this combined state.
        checkbox_completionEnablePopup.setSelected((checkbox_WScompletionEnablePopup.isSelected()) || (checkbox_PLScompletionEnablePopup.isSelected()));
      }
    });
    checkbox_PLScompletionEnablePopup.addItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent ie)
      {
        checkbox_completionEnablePopup.setSelected((checkbox_WScompletionEnablePopup.isSelected()) || (checkbox_PLScompletionEnablePopup.isSelected()));
      }
    });
    
    ResourceUtils.resButton(checkbox_WScompletionEnablePopup, Messages.getString("CodeCompletionOptionsPanel.1"));

    ResourceUtils.resButton(checkbox_PLScompletionEnablePopup, Messages.getString("CodeCompletionOptionsPanel.2"));

    ResourceUtils.resButton(checkbox_includeSynonyms, Messages.getString("CodeCompletionOptionsPanel.includeSynonyms"));
    ResourceUtils.resButton(checkbox_autoGenerateAliases, Messages.getString("CodeCompletionOptionsPanel.3"));
    ResourceUtils.resButton(checkbox_semanticAnalysis, Messages.getString("SemanticAnalysisInfoTip"));
    ResourceUtils.resButton(checkbox_tableAdvice, Messages.getString("SemanticAnalysisTableAdvice"));
    ResourceUtils.resButton(checkbox_expandAdvice, Messages.getString("SemanticAnalysisExpandAdvice"));
    JLabel slider_completionPopupDelayLabel = new JLabel();
    ResourceUtils.resLabel(slider_completionPopupDelayLabel, slider_completionPopupDelay, Messages.getString("CodeCompletionOptionsPanel.5"));

    slider_completionPopupDelay.setPaintLabels(false);
    slider_completionPopupDelay.setPaintTicks(true);
    // The major ticks every 10 steps mark whole seconds, and snapping to the minor ticks keeps
    // values whole, so the delay runs from 0.1 to 3.0 seconds.
    slider_completionPopupDelay.setMajorTickSpacing(10);
    slider_completionPopupDelay.setMinorTickSpacing(1);
    slider_completionPopupDelay.setSnapToTicks(true);
    slider_completionPopupDelay.addChangeListener(this);
    
    // These are the controls whose enabled state follows the hidden enable box: the slider, its
    // labels, and the list-size field with its labels.
    Component[] trackComps = new Component[8];
    trackComps[0] = slider_completionPopupDelay;
    trackComps[1] = slider_completionPopupDelayLabel;
    trackComps[2] = label_completionPopupDelayText;
    trackComps[3] = label_completionSliderMin;
    trackComps[4] = label_completionSliderMax;
    trackComps[5] = label_completionTriggerListSize;
    trackComps[6] = label_completionTriggerListSize1;
    trackComps[7] = maxTriggerCompletionListSize;

    /* disable the delay slider and list size field while completion popup is disabled */
    ItemSelectableTracker itemTracker = new ItemSelectableTracker(checkbox_completionEnablePopup, trackComps);
    // The tracker is keyed on the hidden box, so the controls stay enabled as long as either
    // editor has completion turned on.
    checkbox_completionEnablePopup.addItemListener(itemTracker);

    JPanel pnl_enableCompletionTriggeringPanel = new JPanel(new GridBagLayout());
    int padx = 5;
    int pady = 5;
    Insets zeroInsets = new Insets(0, 0, 0, 0);
    Insets topGapInsets = new Insets(0, 0, pady, padx);
    // The left inset of 18 indents the semantic analysis sub-options under their parent checkbox.
    Insets M1 = new Insets(0, 18, pady, 0);
    Insets M2 = new Insets(0, 18, pady + 2, padx);
    int offset = 0;

    int fill = GridBagConstraints.NONE;
    int anchor = GridBagConstraints.WEST;
    pnl_enableCompletionTriggeringPanel.add(checkbox_WScompletionEnablePopup, new GridBagConstraints(0, 0, 3, 1, 1.0D, 0D, anchor, fill, topGapInsets, 0, 0));
    pnl_enableCompletionTriggeringPanel.add(checkbox_PLScompletionEnablePopup, new GridBagConstraints(0, 1, 3, 1, 1.0D, 0D, anchor, fill, topGapInsets, 0, 0));
    
    // offset counts the main panel's rows, with the editor checkboxes at row 0; each ++offset
    // below starts the next row.
    add(pnl_enableCompletionTriggeringPanel, new GridBagConstraints(0, offset, 2, 1, 1.0D, 0D, anchor, GridBagConstraints.BOTH, zeroInsets, 0, 0));

    add(Box.createVerticalStrut(50), new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, fill, zeroInsets, 0, 0));

    JPanel pnl_timingSlider = new JPanel(new GridBagLayout());
    pnl_timingSlider.add(slider_completionPopupDelayLabel, new GridBagConstraints(0, 0, 3, 1, 1.0D, 0D, anchor, fill, topGapInsets, 0, 0));
    pnl_timingSlider.add(label_completionSliderMin, new GridBagConstraints(0, 1, 1, 1, 0D, 0D, GridBagConstraints.NORTHWEST, fill, topGapInsets, 0, 0));
    pnl_timingSlider.add(slider_completionPopupDelay, new GridBagConstraints(1, 1, 1, 1, 0D, 0D, anchor, GridBagConstraints.HORIZONTAL, zeroInsets, 0, 0));
    pnl_timingSlider.add(label_completionSliderMax, new GridBagConstraints(2, 1, 1, 1, 0D, 0D, GridBagConstraints.NORTHWEST, fill, topGapInsets, 0, 0));
    pnl_timingSlider.add(label_completionPopupDelayText, new GridBagConstraints(1, 2, 1, 1, 0D, 0D, GridBagConstraints.CENTER, fill, zeroInsets, 0, 0));

    JPanel pnl_listScrollSize = new JPanel(new GridBagLayout());
    pnl_listScrollSize.add(label_completionTriggerListSize, new GridBagConstraints(0, 0, 1, 1, 0D, 0D, GridBagConstraints.NORTHWEST, fill, topGapInsets, 0, 0));
    pnl_listScrollSize.add(maxTriggerCompletionListSize, new GridBagConstraints(1, 0, 1, 1, 0D, 0D, anchor, GridBagConstraints.HORIZONTAL, topGapInsets, 0, 0));
    pnl_listScrollSize.add(label_completionTriggerListSize1, new GridBagConstraints(2, 0, 1, 1, 0D, 0D, GridBagConstraints.NORTHWEST, fill, topGapInsets, 0, 0));

    add(Box.createVerticalStrut(50), new GridBagConstraints(0, offset, 2, 1, 1.0D, 0D, anchor, GridBagConstraints.NONE, zeroInsets, 0, 0));
    // The timing slider panel sits on row 2 and the list-size panel on row 4, with a strut on row
    // 3 between them.
    add(pnl_timingSlider, new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, GridBagConstraints.BOTH, zeroInsets, 0, 0));
    add(Box.createVerticalStrut(50), new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, GridBagConstraints.NONE, zeroInsets, 0, 0));
    add(pnl_listScrollSize, new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, GridBagConstraints.NONE, zeroInsets, 0, 0));

    // The glue rows on rows 5, 7 and 10 are the only rows with vertical weight (0.2 each), so each
    // takes a third of any extra height.
    add(Box.createGlue(), new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0.2D, anchor, GridBagConstraints.NONE, zeroInsets, 0, 0));

    JPanel pnl_completionModePanel = new JPanel(new GridBagLayout());
    pnl_completionModePanel.add(label_completionMode, new GridBagConstraints(0, 0, 1, 1, 0D, 0D, GridBagConstraints.NORTHWEST, fill, topGapInsets, 0, 0));
    pnl_completionModePanel.add(combo_modes, new GridBagConstraints(1, 0, 1, 1, 0D, 0D, anchor, GridBagConstraints.HORIZONTAL, topGapInsets, 0, 0));
    add(pnl_completionModePanel, new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, GridBagConstraints.NONE, zeroInsets, 0, 0));

    add(Box.createGlue(), new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0.2D, anchor, GridBagConstraints.NONE, zeroInsets, 0, 0));

    add(checkbox_includeSynonyms, new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, fill, topGapInsets, 0, 0));
    add(checkbox_autoGenerateAliases, new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, fill, topGapInsets, 0, 0));

    add(Box.createGlue(), new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0.2D, anchor, GridBagConstraints.NONE, zeroInsets, 0, 0));

    add(checkbox_semanticAnalysis, new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, fill, topGapInsets, 0, 0));
    // The table-advice and expand-advice boxes go on rows 12 and 13 with the M1 indent.
    GridBagConstraints c = new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, fill, M1, 0, 0);
    add(checkbox_tableAdvice, c);
    
    c = new GridBagConstraints(0, ++offset, 2, 1, 1.0D, 0D, anchor, fill, M1, 0, 0);
    add(checkbox_expandAdvice, c);

    Component[] trackComps1 = new Component[2];
    trackComps1[0] = checkbox_tableAdvice;
    trackComps1[1] = checkbox_expandAdvice;
    /* disable suboptions if semanticAnalysis is disabled */
    ItemSelectableTracker itemTracker1 = new ItemSelectableTracker(checkbox_semanticAnalysis, trackComps1);
    // Selecting the semantic analysis box enables its two sub-options; the tracker follows this
    // box's item events.
    checkbox_semanticAnalysis.addItemListener(itemTracker1);

  }

  private JCheckBox checkbox_WScompletionEnablePopup = new JCheckBox();
  private JCheckBox checkbox_PLScompletionEnablePopup = new JCheckBox();

  /**
   * Hidden enable state for the popup, computed from the two editor boxes and watched by the
   * tracker.
   */
  private JCheckBox checkbox_completionEnablePopup = new JCheckBox();
  /**
   * The range is 1 to 30 with a start of 10, which the delay label shows as 1.0 seconds.
   */
  private JSlider slider_completionPopupDelay = new JSlider(1, 30, 10);
  private JLabel label_completionSliderMax = new JLabel(Messages.getString("label_PLScompletionSliderMax"));
  private JLabel label_completionSliderMin = new JLabel(Messages.getString("label_PLScompletionSliderMin"));
  private JLabel label_completionPopupDelayText = new JLabel();
  private JLabel label_completionTriggerListSize = new JLabel(Messages.getString("label_completionTriggerListSize"));
  private JLabel label_completionTriggerListSize1 = new JLabel(Messages.getString("label_completionTriggerListSize1"));
  private WholeNumberField maxTriggerCompletionListSize = new WholeNumberField(3);
  private JLabel label_completionMode = new JLabel(Messages.getString("label_completionMode"));
  /**
   * Untyped box; onExit casts its selected item to InsightableOracleDatabase.Mode, so it must only
   * ever hold Mode values.
   */
  private JComboBox combo_modes = new JComboBox();
  private JCheckBox checkbox_includeSynonyms = new JCheckBox();
  private JCheckBox checkbox_autoGenerateAliases = new JCheckBox();
  private JCheckBox checkbox_semanticAnalysis = new JCheckBox();
  private JCheckBox checkbox_tableAdvice = new JCheckBox();
  private JCheckBox checkbox_expandAdvice = new JCheckBox();
  private NumberFormat numberFormatter;

  public void actionPerformed(ActionEvent e)  {
  }

  /**
   * Ignores the event source and always reads the slider, which lets onEntry call it with a
   * synthetic event.
   */
  public void stateChanged(ChangeEvent e) {
    Object source = e.getSource();

    // Converts tenths to seconds, so slider value 5 becomes 0.5 and is formatted as 0.5 in the
    // default locale.
    float g = slider_completionPopupDelay.getValue() / 10.0F;
    String f = numberFormatter.format(g);

    // The formatted seconds are passed through OptionsArb.format, and the result is used both as
    // the label text and as the slider tooltip.
    String gps = OptionsArb.format(116, f);
    label_completionPopupDelayText.setText(gps);
    slider_completionPopupDelay.setToolTipText(gps);
  }


}
