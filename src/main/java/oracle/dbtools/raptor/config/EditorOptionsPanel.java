/*
 * Builds and runs the editor preferences page, which draws on two stores. Eleven general editor
 * checkboxes go to an EditorOptions object found through the context's property storage. The
 * autopin, read-only, link and feature settings go to DBConfig. onEntry loads both stores into the
 * controls and onExit writes them back, asking for a restart when a feature toggle changed. apply
 * writes DBConfig again and pushes the stored EditorOptions into the global EditorProperties. All
 * controls and the GridBag layout are built once, in the constructor.
 */
package oracle.dbtools.raptor.config;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import oracle.ide.ceditor.options.EditorOptions;
import oracle.ide.ceditor.options.OptionsArb;
import oracle.ide.config.IdeSettings;
import oracle.ide.controls.WholeNumberField;
import oracle.ide.panels.ApplyEvent;
import oracle.ide.panels.ApplyListener;
import oracle.ide.panels.DefaultTraversablePanel;
import oracle.ide.panels.TraversableContext;
import oracle.ide.util.ResourceUtils;
import oracle.ideri.util.Product;
import oracle.javatools.editor.EditorProperties;

/**
 * Registered as an ApplyListener, so the panel gets apply and cancel callbacks in addition to the
 * onEntry and onExit traversal calls it inherits.
 */
public final class EditorOptionsPanel extends DefaultTraversablePanel implements ApplyListener {
    /**
     * While this box is checked, maxOpenEditors and maxEditorsLabel are enabled; onEntry and the
     * item listener in initializeComponent both keep that rule.
     */
    private JCheckBox checkBox_autopinEditors;
    /**
     * Holds the MAXOPENPLSQLEDITORS count from DBConfig. It is saved even while disabled, so
     * unchecking autopin keeps the last number.
     */
    private WholeNumberField maxOpenEditors;
    private JLabel maxEditorsLabel;
    private JCheckBox checkBox_readOnlyEditors;
    private JCheckBox checkBox_linkDbAndFileSources;
    private JCheckBox checkBox_autoIndent;
    private JCheckBox checkBox_useBlockOnSelection;
    private JCheckBox checkBox_useJumpScroll;
    private JCheckBox checkBox_useSmartHome;
    private JCheckBox checkBox_useSmartEnd;
    private JCheckBox checkBox_useCaseForWord;
    private JCheckBox checkBox_cutCopyLine;
    private JCheckBox checkBox_importsCopyPaste;
    private JCheckBox checkBox_indentCopyPaste;
    private JCheckBox checkBox_reformatCopyPaste;
    private JCheckBox checkBox_escapeStringPaste;
    /**
     * These four feature toggles are compared with their stored values in onExit, and any change
     * sets the restart prompt.
     */
    private JCheckBox checkBox_supportedGutterNavigation;
    private JCheckBox checkBox_supportedQuickDocumentation;
    private JCheckBox checkBox_supportedSyncSpecAndBody;
    private JCheckBox checkBox_supportedTestQuery;
    
    public EditorOptionsPanel() {
        super();
        setHelpID("f1_idedideseteditor_html");
        // The layout must be set before initializeComponent, because every add call there passes
        // GridBagConstraints.
        setLayout(new GridBagLayout());
        initializeComponent();
    }

    /**
     * Loads the EditorOptions checkboxes first, then reads each DBConfig key into its control.
     */
    public void onEntry(TraversableContext context) {
        EditorOptions options = this.findOptions(context);
        this.loadSettingsFrom(options);
        DBConfig config = DBConfig.getInstance(context);
        boolean autopin = config.getBoolean("AUTOPINPLSQLEDITORS");
        this.checkBox_autopinEditors.setSelected(autopin);
        int maxEditors = config.getInt("MAXOPENPLSQLEDITORS");
        this.maxOpenEditors.setValue(maxEditors);
        // Set explicitly because setSelected fires the item listener only when the selection
        // actually changes. If the box already held the loaded value, the field and label would
        // keep a stale enabled state.
        this.maxOpenEditors.setEnabled(this.checkBox_autopinEditors.isSelected());
        this.maxEditorsLabel.setEnabled(this.checkBox_autopinEditors.isSelected());
        this.checkBox_readOnlyEditors.setSelected(config.getBoolean("READONLYSQLEDITORS"));
        this.checkBox_linkDbAndFileSources.setSelected(config.getBoolean("LINKDBWITHFILESOURCES"));
        this.checkBox_supportedGutterNavigation.setSelected(config.getBoolean("SUPPORTEDGUTTERNAVIGATION"));
        this.checkBox_supportedQuickDocumentation.setSelected(config.getBoolean("SUPPORTEDQUICKDOCUMENTATION"));
        this.checkBox_supportedSyncSpecAndBody.setSelected(config.getBoolean("SUPPORTEDSYNKSPECANDBODY"));
        this.checkBox_supportedTestQuery.setSelected(config.getBoolean("SUPPORTEDTESTQUERY"));
    }

    /**
     * Writes the checkbox state to EditorOptions through saveSettingsTo, then writes the DBConfig
     * keys.
     */
    public void onExit(TraversableContext context) {
        EditorOptions options = this.findOptions(context);
        this.saveSettingsTo(options);
        DBConfig config = DBConfig.getInstance(context);
        config.putBoolean("AUTOPINPLSQLEDITORS", this.checkBox_autopinEditors.isSelected());
        config.putInt("MAXOPENPLSQLEDITORS", this.maxOpenEditors.getValue());
        config.putBoolean("READONLYSQLEDITORS", this.checkBox_readOnlyEditors.isSelected());
        config.putBoolean("LINKDBWITHFILESOURCES", this.checkBox_linkDbAndFileSources.isSelected());
        // The comparison must run before the puts below, while DBConfig still holds the old
        // values; after the puts every side would match. For example, if gutter navigation was
        // stored as true and the user unchecks it, false differs from true and the restart prompt
        // is set.
        if (this.checkBox_supportedGutterNavigation.isSelected() != config.getBoolean("SUPPORTEDGUTTERNAVIGATION")
                || this.checkBox_supportedQuickDocumentation.isSelected() != config.getBoolean("SUPPORTEDQUICKDOCUMENTATION")
                || this.checkBox_supportedSyncSpecAndBody.isSelected() != config.getBoolean("SUPPORTEDSYNKSPECANDBODY")
                || this.checkBox_supportedTestQuery.isSelected() != config.getBoolean("SUPPORTEDTESTQUERY")) {
            // The "ide-options" object is cast to IdeSettings; setAskExit(true) makes the IDE ask
            // about restarting when it exits.
            IdeSettings ideSettings = (IdeSettings) context.find("ide-options");
            ideSettings.setAskExit(true);
        }
        // The four feature keys are written whether or not they changed, so the stored values
        // always match the checkboxes after exit.
        config.putBoolean("SUPPORTEDGUTTERNAVIGATION", this.checkBox_supportedGutterNavigation.isSelected());
        config.putBoolean("SUPPORTEDQUICKDOCUMENTATION", this.checkBox_supportedQuickDocumentation.isSelected());
        config.putBoolean("SUPPORTEDSYNKSPECANDBODY", this.checkBox_supportedSyncSpecAndBody.isSelected());
        config.putBoolean("SUPPORTEDTESTQUERY", this.checkBox_supportedTestQuery.isSelected());
    }

    /**
     * onEntry, onExit and apply all go through this, so each works on the EditorOptions bound to
     * the same context's property storage.
     */
    private EditorOptions findOptions(TraversableContext context) {
        return EditorOptions.getInstance(context.getPropertyStorage());
    }

    /**
     * The event source is cast to TraversableContext, so apply depends on the dialog passing the
     * traversal context as the source.
     */
    public void apply(ApplyEvent event) {
        TraversableContext context = (TraversableContext) event.getSource();
        EditorOptions options = this.findOptions(context);
        // applyOptions reads the EditorOptions object, not the checkboxes. Checkbox edits reach
        // EditorProperties only after saveSettingsTo has copied them into the options, as onExit
        // does.
        applyOptions(options);
        // Unlike onExit, this writes all eight DBConfig keys with no change check, so apply alone
        // never sets the restart prompt.
        DBConfig config = DBConfig.getInstance(context);
        config.putBoolean("AUTOPINPLSQLEDITORS", this.checkBox_autopinEditors.isSelected());
        config.putInt("MAXOPENPLSQLEDITORS", this.maxOpenEditors.getValue());
        config.putBoolean("READONLYSQLEDITORS", this.checkBox_readOnlyEditors.isSelected());
        config.putBoolean("LINKDBWITHFILESOURCES", this.checkBox_linkDbAndFileSources.isSelected());
        config.putBoolean("SUPPORTEDGUTTERNAVIGATION", this.checkBox_supportedGutterNavigation.isSelected());
        config.putBoolean("SUPPORTEDQUICKDOCUMENTATION", this.checkBox_supportedQuickDocumentation.isSelected());
        config.putBoolean("SUPPORTEDSYNKSPECANDBODY", this.checkBox_supportedSyncSpecAndBody.isSelected());
        config.putBoolean("SUPPORTEDTESTQUERY", this.checkBox_supportedTestQuery.isSelected());
    }

    /**
     * Takes no action: the panel keeps no copy of earlier values to restore.
     */
    public void cancel(ApplyEvent event) {
    }

    /**
     * Static, so other code can push stored options into the editors without a panel. It copies 16
     * options into the shared EditorProperties. Five of them have no checkbox here: the line-start
     * and line-end word boundaries, undoable-edit reuse, document-event reuse and clipboard
     * checking. Those pass through whatever the options already hold.
     */
    public static void applyOptions(EditorOptions options) {
        EditorProperties properties = EditorProperties.getProperties();
        properties.putBooleanProperty("use-auto-indent", options.getAutoIndent());
        properties.putBooleanProperty("do-block-indents-on-selection", options.getUseBlockOnSelection());
        properties.putBooleanProperty("use-jump-scroll", options.getUseJumpScroll());
        properties.putBooleanProperty("use-smart-home", options.getUseSmartHome());
        properties.putBooleanProperty("use-smart-end", options.getUseSmartEnd());
        properties.putBooleanProperty("word-boundary-use-case", options.getUseCaseDelimitedWord());
        properties.putBooleanProperty("word-boundary-use-line-start", options.getUseLineStartForWord());
        properties.putBooleanProperty("word-boundary-use-line-end", options.getUseLineEndForWord());
        properties.putBooleanProperty("cut-copy-line", options.getCutCopyLine());
        properties.putBooleanProperty("smart-copy-paste", options.getImportsCopyPaste());
        properties.putBooleanProperty("autoindent-copy-paste", options.getIndentCopyPaste());
        properties.putBooleanProperty("autoreformat-copy-paste", options.getReformatCopyPaste());
        properties.putBooleanProperty("escape-string-paste", options.getEscapeStringPaste());
        properties.putBooleanProperty("reuse-undoable-edit", options.getReuseUndoEvent());
        properties.putBooleanProperty("reuse-document-event", options.getReuseDocEvent());
        properties.putBooleanProperty("check-clipboard-for-paste", options.getUseExpensivePasteChecking());
    }

    /**
     * Package-private counterpart of saveSettingsTo, covering the same eleven options. The
     * reformat checkbox is loaded even when it is not laid out.
     */
    void loadSettingsFrom(EditorOptions options) {
        boolean autoIndent = options.getAutoIndent();
        boolean useBlockOnSelection = options.getUseBlockOnSelection();
        boolean useJumpScroll = options.getUseJumpScroll();
        boolean useSmartHome = options.getUseSmartHome();
        boolean useSmartEnd = options.getUseSmartEnd();
        boolean useCaseDelimitedWord = options.getUseCaseDelimitedWord();
        boolean cutCopyLine = options.getCutCopyLine();
        boolean importsCopyPaste = options.getImportsCopyPaste();
        boolean indentCopyPaste = options.getIndentCopyPaste();
        boolean reformatCopyPaste = options.getReformatCopyPaste();
        boolean escapeStringPaste = options.getEscapeStringPaste();
        this.checkBox_autoIndent.setSelected(autoIndent);
        this.checkBox_useBlockOnSelection.setSelected(useBlockOnSelection);
        this.checkBox_useJumpScroll.setSelected(useJumpScroll);
        this.checkBox_useSmartHome.setSelected(useSmartHome);
        this.checkBox_useSmartEnd.setSelected(useSmartEnd);
        this.checkBox_useCaseForWord.setSelected(useCaseDelimitedWord);
        this.checkBox_cutCopyLine.setSelected(cutCopyLine);
        this.checkBox_importsCopyPaste.setSelected(importsCopyPaste);
        this.checkBox_indentCopyPaste.setSelected(indentCopyPaste);
        this.checkBox_reformatCopyPaste.setSelected(reformatCopyPaste);
        this.checkBox_escapeStringPaste.setSelected(escapeStringPaste);
    }

    /**
     * Under Raptor the reformat checkbox is not shown, so the value saved here is the one loaded
     * on entry. The option is carried through unchanged.
     */
    void saveSettingsTo(EditorOptions options) {
        boolean autoIndent = this.checkBox_autoIndent.isSelected();
        boolean useBlockOnSelection = this.checkBox_useBlockOnSelection.isSelected();
        boolean useJumpScroll = this.checkBox_useJumpScroll.isSelected();
        boolean useSmartHome = this.checkBox_useSmartHome.isSelected();
        boolean useSmartEnd = this.checkBox_useSmartEnd.isSelected();
        boolean useCaseDelimitedWord = this.checkBox_useCaseForWord.isSelected();
        boolean cutCopyLine = this.checkBox_cutCopyLine.isSelected();
        boolean importsCopyPaste = this.checkBox_importsCopyPaste.isSelected();
        boolean indentCopyPaste = this.checkBox_indentCopyPaste.isSelected();
        boolean reformatCopyPaste = this.checkBox_reformatCopyPaste.isSelected();
        boolean escapeStringPaste = this.checkBox_escapeStringPaste.isSelected();
        options.setAutoIndent(autoIndent);
        options.setUseBlockOnSelection(useBlockOnSelection);
        options.setUseJumpScroll(useJumpScroll);
        options.setUseSmartHome(useSmartHome);
        options.setUseSmartEnd(useSmartEnd);
        options.setUseCaseDelimitedWord(useCaseDelimitedWord);
        options.setCutCopyLine(cutCopyLine);
        options.setImportsCopyPaste(importsCopyPaste);
        options.setIndentCopyPaste(indentCopyPaste);
        options.setReformatCopyPaste(reformatCopyPaste);
        options.setEscapeStringPaste(escapeStringPaste);
    }

    private void initializeComponent() {
        String text = oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.1");
        this.checkBox_autopinEditors = new JCheckBox();
        // resButton receives the box and its message text; every checkbox in this method is set up
        // the same way.
        ResourceUtils.resButton(this.checkBox_autopinEditors, text);
        this.maxOpenEditors = new WholeNumberField(3);
        this.maxOpenEditors.setHorizontalAlignment(SwingConstants.RIGHT);
        text = oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.2");
        this.maxEditorsLabel = new JLabel(PreferencesArb.getString("ARRAYFETCHSIZE"));
        // resLabel receives both the label and maxOpenEditors, tying the "EditorOptionsPanel.2"
        // text to the number field.
        ResourceUtils.resLabel(this.maxEditorsLabel, this.maxOpenEditors, text);
        // Keeps the number field and its label enabled only while autopin is checked. It fires on
        // user clicks and on programmatic changes alike.
        this.checkBox_autopinEditors.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                EditorOptionsPanel.this.maxOpenEditors.setEnabled(EditorOptionsPanel.this.checkBox_autopinEditors.isSelected());
                EditorOptionsPanel.this.maxEditorsLabel.setEnabled(EditorOptionsPanel.this.checkBox_autopinEditors.isSelected());
            }
        });
        this.checkBox_readOnlyEditors = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_readOnlyEditors, oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.3"));
        this.checkBox_linkDbAndFileSources = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_linkDbAndFileSources, oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.linkDbAndFileSources"));
        text = OptionsArb.getString(0);
        this.checkBox_autoIndent = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_autoIndent, text);
        text = OptionsArb.getString(2);
        this.checkBox_useBlockOnSelection = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_useBlockOnSelection, text);
        text = OptionsArb.getString(3);
        this.checkBox_useJumpScroll = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_useJumpScroll, text);
        text = OptionsArb.getString(4);
        this.checkBox_useSmartHome = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_useSmartHome, text);
        text = OptionsArb.getString(5);
        this.checkBox_useSmartEnd = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_useSmartEnd, text);
        text = OptionsArb.getString(6);
        this.checkBox_useCaseForWord = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_useCaseForWord, text);
        text = OptionsArb.getString(7);
        this.checkBox_cutCopyLine = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_cutCopyLine, text);
        text = OptionsArb.getString(8);
        this.checkBox_importsCopyPaste = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_importsCopyPaste, text);
        text = OptionsArb.getString(9);
        this.checkBox_indentCopyPaste = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_indentCopyPaste, text);
        text = OptionsArb.getString(10);
        this.checkBox_reformatCopyPaste = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_reformatCopyPaste, text);
        text = OptionsArb.getString(11);
        this.checkBox_escapeStringPaste = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_escapeStringPaste, text);
        this.checkBox_supportedGutterNavigation = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_supportedGutterNavigation, oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.supportedGutterNavigation"));
        this.checkBox_supportedQuickDocumentation = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_supportedQuickDocumentation, oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.supportedQuickDocumentation"));
        this.checkBox_supportedSyncSpecAndBody = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_supportedSyncSpecAndBody, oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.supportedSyncSpecAndBody"));
        this.checkBox_supportedTestQuery = new JCheckBox();
        ResourceUtils.resButton(this.checkBox_supportedTestQuery, oracle.dbtools.raptor.Messages.getString("EditorOptionsPanel.supportedTestQuery"));
        // Plain rows get a 5-pixel margin on left and right. indentedInsets puts the count label
        // 23 pixels in, so it sits under the autopin checkbox text. noInsets stops the nested
        // panel from adding a margin on top of its own children's margins.
        Insets insets = new Insets(0, 5, 0, 5);
        Insets indentedInsets = new Insets(0, 23, 2, 5);
        Insets noInsets = new Insets(0, 0, 0, 0);
        // Groups the autopin checkbox (row 0) with the label and field pair (row 1) in a
        // two-column grid of their own.
        JPanel autopinPanel = new JPanel(new GridBagLayout());
        // Spans both columns of the nested panel.
        autopinPanel.add(this.checkBox_autopinEditors, new GridBagConstraints(0, 0, 2, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        // The label takes column 0 and the field column 1 of the second row. Neither fills or has
        // weight, so the field keeps its preferred width.
        autopinPanel.add(this.maxEditorsLabel, new GridBagConstraints(0, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, indentedInsets, 0, 0));
        autopinPanel.add(this.maxOpenEditors, new GridBagConstraints(1, 1, 1, 1, 0.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        // Every add uses row++, so the rows stay consecutive when a checkbox is skipped. Under
        // Raptor, escapeStringPaste lands in row 12; otherwise the reformat box takes row 12 and
        // escapeStringPaste row 13.
        int row = 0;
        // The HORIZONTAL fill lets the nested panel stretch across the page width.
        this.add(autopinPanel, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, noInsets, 0, 0));
        // Weightx 1.0 with fill NONE and WEST anchoring leaves each checkbox at its preferred
        // size, pinned to the left edge.
        this.add(this.checkBox_readOnlyEditors, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_linkDbAndFileSources, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_autoIndent, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_useBlockOnSelection, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_useSmartHome, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_useSmartEnd, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_useJumpScroll, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_useCaseForWord, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_cutCopyLine, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_importsCopyPaste, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_indentCopyPaste, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        // The reformat-on-paste checkbox is laid out only outside Raptor. It is still created,
        // loaded and saved in every product.
        if (!Product.isRaptor()) {
            this.add(this.checkBox_reformatCopyPaste, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        }

        this.add(this.checkBox_escapeStringPaste, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        // The four feature toggles sit at the bottom, after all the EditorOptions checkboxes.
        this.add(this.checkBox_supportedGutterNavigation, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_supportedQuickDocumentation, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_supportedSyncSpecAndBody, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        this.add(this.checkBox_supportedTestQuery, new GridBagConstraints(0, row++, 1, 1, 1.0D, 0.0D, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
        // Weighty 1.0 with fill BOTH lets the glue take all spare height. That keeps the rows
        // packed at the top.
        this.add(Box.createVerticalGlue(), new GridBagConstraints(0, row++, 1, 1, 1.0D, 1.0D, GridBagConstraints.WEST, GridBagConstraints.BOTH, insets, 0, 0));
    }
}
