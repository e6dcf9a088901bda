/*
 * Shows the result of a database comparison as an IDE editor: a checkable tree of difference
 * objects on top, and below it one tab comparing the two create statements side by side and one
 * tab with the read-only change script for the selected object. open() reads the node from the
 * context, then builds the toolbar, then the tree and tabs. Tree selection and the two filter
 * check boxes set _selectedDiffObject and call refresh(), which rebuilds both tabs. The toolbar
 * action opens a format dialog whose OK handler stores _targetFormat and queues a background task.
 * That task runs outputDiff over the checked tree nodes, writes a header and the DDL of each new
 * or changed object to an ExportGenerationOutputStream, and then opens the result.
 */
package oracle.dbtools.raptor.dbdiff.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import oracle.bali.ewt.dialog.JEWTDialog;
import oracle.dbtools.raptor.ddl.TargetFormat;
import oracle.dbtools.common.utils.BasicDBObject;
import oracle.dbtools.raptor.export.ExportGenerationOutputStream;
import oracle.dbtools.raptor.extract.models.ExtractObject;
import oracle.dbtools.raptor.CommonArb;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskProgressUpdater;
import oracle.dbtools.raptor.backgroundTask.IRaptorTaskRunMode;
import oracle.dbtools.raptor.backgroundTask.RaptorTask;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskAdapter;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskEvent;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskManager;
import oracle.dbtools.raptor.backgroundTask.RaptorTaskUtils;
import oracle.dbtools.raptor.dbdiff.DBDiffResources;
import oracle.dbtools.raptor.dbdiff.Messages;
import oracle.dbtools.raptor.dbdiff.editor.tree.CheckTreeManager;
import oracle.dbtools.raptor.dbdiff.editor.tree.DbDiffCheckTree;
import oracle.dbtools.raptor.dbdiff.models.DbDiffObject;
import oracle.dbtools.raptor.ddl.TargetFormatHelper;
import oracle.dbtools.raptor.export.wizard.ExportWizArb;
import oracle.dbtools.raptor.export.wizard.TargetOptionsPanel;
import oracle.ide.Context;
import oracle.ide.Ide;
import oracle.ide.ceditor.keymap.EditorFactory;
import oracle.ide.config.EnvironOptions;
import oracle.ide.controller.IdeAction;
import oracle.ide.controls.Toolbar;
import oracle.ide.dialogs.OnePageWizardDialogFactory;
import oracle.ide.dialogs.WizardLauncher;
import oracle.ide.editor.Editor;
import oracle.ide.help.HelpSystem;
import oracle.ide.model.UpdateMessage;
import oracle.ide.util.IdeUtil;
import oracle.javatools.compare.CompareFailedException;
import oracle.javatools.compare.CompareView;
import oracle.javatools.compare.CompareViewFactory;
import oracle.javatools.dialogs.MessageDialog;
import oracle.javatools.editor.BasicDocument;
import oracle.javatools.editor.BasicEditorPane;
import oracle.jdeveloper.compare.StreamType;
import oracle.jdevimpl.compare.CompareInvocation;
import oracle.jdevimpl.compare.CompareUtil;

public class DbDiffEditor extends Editor {

    private JPanel _panel = new JPanel();
    private JPanel _ui = new JPanel();
    private Toolbar _toolbar = new Toolbar();
    private JLabel _connsLabel = new JLabel();
    /**
     * Equal objects start hidden and new objects start shown. A change to either box refilters the
     * tree using the current state of both boxes and clears the selection.
     */
    JCheckBox _isShowEqualsCb = new JCheckBox(DBDiffResources.getString("DbDiffEditor_showEqual"), false);
    JCheckBox _isShowNewCb = new JCheckBox(DBDiffResources.getString("DbDiffEditor_showNew"), true);
    private DbDiffEditorNode _editorNode;
    /**
     * Holds this editor so the anonymous toolbar action can hand the editor's GUI to
     * TargetOptionsPanel.
     */
    private DbDiffEditor _editor;

    private DbDiffCheckTree _dbDiffCheckTree;

    private BasicEditorPane _sql;
    private CompareView _diff;

    private DbDiffObject _selectedDiffObject;
    /**
     * Records whether action was enabled when open() disabled it, so close() can put it back as it
     * was.
     */
    private boolean actionState;
    private IdeAction action = null;
    /**
     * Line terminator, computed on first use by getTerm() and cached for the life of the editor.
     */
    private String _EOL;

    /**
     * Hosts the compare view for the selected object; refresh() empties it and fills it again on
     * every call.
     */
    private JPanel diffPanel = new JPanel(new GridBagLayout());

    /**
     * Shared by all instances; outputDiff formats with it only inside a block synchronized on it,
     * because SimpleDateFormat keeps mutable state. The pattern gives fourteen digits, from the
     * year down to the seconds.
     */
    private static final SimpleDateFormat S_DATEFORMAT = new SimpleDateFormat("yyyyMMddHHmmss");
    private TargetOptionsPanel _targetOptions;
    private TargetFormat _targetFormat;
    private ExportGenerationOutputStream _genOutputStream;
    private String _destConnName;
    /**
     * Kept in a field so ButtonListener can hide and dispose the dialog once the apply step
     * succeeds.
     */
    private JEWTDialog _actionDialog;

    /**
     * Turns off the framework's scrollable attribute because the panel supplies its own scroll
     * panes, and registers the help topic on _ui before open() fills it.
     */
    public DbDiffEditor() {
        setEditorAttribute("scrollable", Boolean.FALSE);
        _editor = this;
        _panel.setLayout(new BorderLayout());

        HelpSystem.getHelpSystem().registerTopic(_ui, "f1_db_diffresults_html");
    }

    /**
     * Always returns false, so this editor reports that it handles no IDE action.
     */
    public boolean update(IdeAction action, Context context) {
        return false;
    }

    /**
     * Order matters: the node must be read first because buildToolbar uses it for the connection
     * label and buildUI builds the tree from its diff objects. buildUI must run before getGUI,
     * since refresh() needs the _sql pane it creates. Fails with ClassCastException if the context
     * node is not a DbDiffEditorNode.
     */
    public void open() {
        _editorNode = (DbDiffEditorNode) getContext().getNode();
        buildToolbar();

        _panel.add(_toolbar, BorderLayout.PAGE_START);

        buildUI();

        _panel.add(_ui);

        HelpSystem.getHelpSystem().registerTopic(_ui, "f1_db_diffresults_html");

        // Disables action while the editor is open, saving its earlier state for close().
        if (action != null) {
            actionState = action.isEnabled();
            action.setEnabled(false);
        }
    }

    @Override
    public void close() {
        if (action != null)
            action.setEnabled(actionState);
        super.close();
    }

    /**
     * Calls refresh() on every request, so the returned panel always reflects the current
     * selection. Calling it before open() fails, because _sql is still null.
     */
    @Override
    public Component getGUI() {
        refresh();

        return _panel;
    }

    /**
     * Picks the script tab text as follows: an unavailable object shows its not-available text; an
     * object present only in the source shows its alter script; an object present on both sides
     * shows its alter script if changed, otherwise a one-line SQL comment. It then rebuilds the
     * compare tab from the left and right create statements. With nothing selected, both tabs are
     * cleared.
     */
    private void refresh() {
        // The pane is read-only between calls, so it is made editable for setText and locked again
        // at the end.
        _sql.setEditable(true);

        if (_selectedDiffObject != null) {
            ExtractObject extractObject = _selectedDiffObject.getExtractObject();
            if (!_selectedDiffObject.isAvailable()) {
                _sql.setText(_selectedDiffObject.getNotAvailable());
            } else if (extractObject.isExistsSource() && !extractObject.isExistsDest()) {
                _sql.setText(_selectedDiffObject.getAlterRight());
            } else {
                if (_selectedDiffObject.isChanged()) {
                    _sql.setText(_selectedDiffObject.getAlterRight());
                } else {
                    // no diff show a comment only
                    _sql.setText("-- " + DBDiffResources.getString("DbDiffEditor_objectsEqual"));
                }
            }
            _sql.updateUI();
            // The left side of the compare view is the left create statement and the right side is
            // the right one, matching the source-to-destination direction in the toolbar label.
            DiffTextCompareContributor leftContributor = new DiffTextCompareContributor(_selectedDiffObject.getCreateLeft());
            DiffTextCompareContributor rightContributor = new DiffTextCompareContributor(_selectedDiffObject.getCreateRight());
            CompareInvocation invocation = CompareUtil.createInvocationContext(_editorNode, leftContributor, rightContributor,
                    StreamType.OTHER);
            try {
                _diff = CompareViewFactory.createCompareView(CompareUtil.createCompareModel(leftContributor, rightContributor, invocation));
                // Removes the old view first, so the panel never holds more than one compare view.
                diffPanel.removeAll();
                diffPanel.add(_diff.getGUI(),
                        new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                diffPanel.updateUI();
            } catch (CompareFailedException e) {
                diffPanel.removeAll();
                diffPanel.updateUI();
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
            }
        } else {
            _sql.setText("");
            diffPanel.removeAll();
            diffPanel.updateUI();
        }
        _sql.setEditable(false);
    }

    /**
     * Adds, in order, the generate-script action, the source-to-destination label and the two
     * filter check boxes, separated by fillers and separators.
     */
    private void buildToolbar() {
        AbstractAction action = new AbstractAction(Messages.getString("DbDiffEditor.12"), CommonArb.getIcon("SQLWORKSHEET_ICON")) {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                // A fresh TargetFormat is built on every click, so no choices carry over from an
                // earlier run of the dialog.
                _targetFormat = new TargetFormat(1, 2);
                _targetFormat.setShowEncoding(true);
                _targetFormat.setShowCompression(false);
                _targetFormat.setShowSaveAsType(true);

                // Save-as type SINGLE_FILE is the type for which outputDiff prints the header straight into
                // the output stream.
                _targetFormat.isCompressed(false);
                _targetFormat.setSaveAsType(TargetFormat.SINGLE_FILE);
                _targetFormat.setSaveAs(_targetFormat.getDefaultSaveAs());

                // Make the panel and add to dialog
                _targetOptions = new TargetOptionsPanel(_editor.getGUI(), _targetFormat);
                JPanel panel = _targetOptions.getPanel();

                // Add handler to saveAsType component
                _targetOptions.getSaveAsTypeComponent().addItemListener(new ItemListener() {
                    @Override
                    public void itemStateChanged(ItemEvent ie) {

                        if (ie.getStateChange() == ItemEvent.SELECTED) {
                            String ext = "sql";
                            _targetOptions.saveAsTypeChanged(ext);
                        }
                    }
                });
                HelpSystem.getHelpSystem().registerTopic(panel, "f1_diffGenDDL_html");
                panel.setBackground(UIManager.getColor("EWTDialog.background"));

                // Create the actual dialog window
                _actionDialog = OnePageWizardDialogFactory.createJEWTDialog(panel, null, Messages.getString("DbDiffEditor.GenSqlTitle"),
                        14);

                ButtonListener buttonListener = new ButtonListener();
                _actionDialog.addActionListener(buttonListener);

                // Sizes the dialog from the panel's preferred size plus 28 wide and 100 high; for
                // example, a 400 by 300 panel gives a 428 by 400 dialog. Using the same value for
                // the minimum stops the dialog from shrinking below it.
                Dimension d = panel.getPreferredSize();
                int h = (int) d.getHeight() + 100;
                int w = (int) d.getWidth() + 28;
                _actionDialog.setSize(w, h);
                _actionDialog.setPreferredSize(w, h);
                _actionDialog.setMinimumSize(w, h);

                // Center the window and open
                IdeUtil.centerWindow(Ide.getMainWindow(), _actionDialog);
                WizardLauncher.runDialog(_actionDialog);

            }
        };
        action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("DbDiffEditor.14"));
        _toolbar.add(action);
        _toolbar.addFiller();
        _toolbar.addSeparator();
        _toolbar.addFiller();

        // The label shows "source -> dest" only when the node has at least one diff object. A null
        // node, a null list or an empty list all show the no-results message instead.
        if (_editorNode != null && _editorNode.getDiffObjects() != null && _editorNode.getDiffObjects().size() > 0) {
            String sourceName = _editorNode.getSourceName();
            String destName = _editorNode.getDestName();
            _connsLabel.setText(sourceName + " -> " + destName);
        } else {
            _connsLabel.setText(Messages.getString("DbDiffEditor.NoResults"));
        }
        _toolbar.add(_connsLabel);
        _toolbar.addFiller();
        _toolbar.addSeparator();
        _toolbar.addFiller();

        // Both check box listeners do the same thing: refilter with both states, then clear the
        // selection, since the selected object may no longer be in the tree.
        _isShowEqualsCb.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                _dbDiffCheckTree.refreshModel(_isShowEqualsCb.isSelected(), _isShowNewCb.isSelected());
                _selectedDiffObject = null;
                refresh();
            }
        });

        _toolbar.add(_isShowEqualsCb);
        _toolbar.addFiller();
        _toolbar.addSeparator();
        _toolbar.addFiller();
        _isShowNewCb.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                _dbDiffCheckTree.refreshModel(_isShowEqualsCb.isSelected(), _isShowNewCb.isSelected());
                _selectedDiffObject = null;
                refresh();
            }
        });
        _toolbar.add(_isShowNewCb);

    }

    /**
     * Builds the tree from the node's diff objects and refreshes the tabs on each selection
     * change. The tree goes in the top half of a vertical split and the tabs in the bottom; a
     * resize weight of 0.5 shares any extra height equally.
     */
    private void buildUI() {
        _dbDiffCheckTree = new DbDiffCheckTree(_editorNode.getDiffObjects());
        final JTree _tree = _dbDiffCheckTree.getTree();
        _dbDiffCheckTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                // Takes the difference now selected in the tree; this may be null when nothing is
                // selected, which refresh() handles by clearing both tabs.
                _selectedDiffObject = _dbDiffCheckTree.getSelectedDifference();
                refresh();

            }

        });

        buildSqlEditor();
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(_sql);
        JScrollPane treeScrollPane = new JScrollPane();
        treeScrollPane.setViewportView(_tree);

        JTabbedPane tabbedPane = new JTabbedPane();
        // The first tab holds diffPanel, the side-by-side compare; the second holds the script
        // pane.
        tabbedPane.addTab(DBDiffResources.getString("DbDiffEditor_DdlTab"), null, diffPanel, DBDiffResources.getString("DbDiffEditor_DdlTabTip"));
        tabbedPane.addTab(DBDiffResources.getString("DbDiffEditor_ScriptTab"), null, scrollPane, DBDiffResources.getString("DbDiffEditor_ScriptTabTip"));

        final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, treeScrollPane, tabbedPane);
        splitPane.setOneTouchExpandable(true);

        splitPane.setResizeWeight(.5d);

        _ui.setLayout(new GridBagLayout());

        _ui.add(splitPane,
                new GridBagConstraints(0, // int gridx,
                        0, // int gridy,
                        1, // int gridwidth,
                        1, // int gridheight,
                        1.0, // double weightx,
                        1.0, // double weighty,
                        GridBagConstraints.WEST, // int anchor,
                        GridBagConstraints.BOTH, // int fill,
                        new Insets(0, 0, 0, 0), // Insets insets,
                        0, // int ipadx,
                        0 // int ipady
                ));
    }

    private void buildSqlEditor() {
        // Creates the script pane empty and read-only; refresh() alone changes its text.
        _sql = EditorFactory.createIdeEditorPane();
        BasicDocument document = new BasicDocument("foo.plsql");
        _sql.setDocument(document);
        // Preferred size of 300 by 200, used when the scroll pane in the script tab is laid out.
        _sql.setPreferredSize(new Dimension(300, 200));

        _sql.setText("");
        _sql.setEditable(false);
    }

    @Override
    public void update(Object o, UpdateMessage updateMessage) {

    }

    /**
     * While _cancel is false, outputDiff does the per-object work for each object; when it is
     * true, that work is skipped.
     */
    private boolean _cancel = false;

    /**
     * Queues a task that is modal-optional, pausable and cancellable. Cancellation and failure are
     * logged at SEVERE, and finishing does nothing more. The task's doWork calls outputDiff and
     * then opens the output.
     */
    public void writeDiff() {
        WriteDiffTask task = new WriteDiffTask(Messages.getString("DbDiffEditor.16"), IRaptorTaskRunMode.MODAL_OPTIONAL, true, true, false);
        task.getDescriptor().addListener(new RaptorTaskAdapter() {
            @Override
            public void taskCancelled(RaptorTaskEvent event) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                        event.getTaskDescriptor().getName() + " " + RaptorTaskUtils.getErrorMessage(event.getThrowable()));
            }

            @Override
            public void taskFailed(RaptorTaskEvent event) {
                Logger.getLogger(getClass().getName()).log(Level.SEVERE,
                        event.getTaskDescriptor().getName() + " " + RaptorTaskUtils.getErrorMessage(event.getThrowable()));
            }

            @Override
            public void taskFinished(RaptorTaskEvent event) {

            }

        });
        RaptorTaskManager.getInstance().addTask(task);
    }

    /**
     * Maps the IDE line-terminator setting as follows: 1 gives CRLF, 2 gives LF and 3 gives CR.
     * Any other value, or running outside the IDE, falls back to the system line separator. The
     * result is cached in _EOL.
     */
    private String getTerm() {
        if (_EOL == null) {
            if (Ide.isRunning()) {
                EnvironOptions options = (EnvironOptions) Ide.getSettings().getData("environment-options");
                int type = options.getLineTerminator();
                if (type == 1) {
                    _EOL = "\r\n";
                } else if (type == 3) {
                    _EOL = "\r";
                } else if (type == 2) {
                    _EOL = "\n";
                } else {
                    _EOL = System.getProperty("line.separator");
                }
            } else {
                _EOL = System.getProperty("line.separator");
            }

        }

        return _EOL;
    }

    /**
     * Works in two passes. First it walks the checked tree paths, tags each DbDiffObject's extract
     * object with DIFF_IS_CHANGED and DIFF_DDL, and keeps those with non-empty DDL in ql. Then it
     * lets the list model order ql for creation and writes a header and one block per object to a
     * new output stream.
     */
    public void outputDiff(IRaptorTaskProgressUpdater taskProgressUpdater) throws Exception {

        List<TreePath> l = CheckTreeManager.getAllCheckedPaths(_dbDiffCheckTree.getCheckTreeManager(), _dbDiffCheckTree.getTree());
        List<ExtractObject> ql = new ArrayList<ExtractObject>();

        for (TreePath tp : l) {
            Object lastPathComponent = tp.getLastPathComponent();
            // Only DefaultMutableTreeNode entries holding a DbDiffObject count; any other checked
            // path, such as a folder node, is skipped.
            if (lastPathComponent instanceof DefaultMutableTreeNode) {
                Object userObject = ((DefaultMutableTreeNode) lastPathComponent).getUserObject();
                if (userObject != null && userObject instanceof DbDiffObject) {
                    DbDiffObject diffObj = (DbDiffObject) userObject;
                    ExtractObject extractObject = ((DbDiffObject) userObject).getExtractObject();
                    // Stored as a Boolean; the writing pass reads it back and unboxes it to decide
                    // between a changed block and a new block.
                    extractObject.setProperty("DIFF_IS_CHANGED", diffObj.isChanged());

                    if (!_cancel) {
                        // DIFF_DDL is set to the alter script for an object missing from the
                        // destination, or for one present there and changed. An unchanged object
                        // present on both sides gets no new DIFF_DDL.
                        if (extractObject.isExistsDest()) {
                            if (diffObj.isChanged()) {

                                extractObject.setProperty("DIFF_DDL", diffObj.getAlterRight());
                            }
                        } else {
                            extractObject.setProperty("DIFF_DDL", diffObj.getAlterRight());
                        }
                        taskProgressUpdater.getDescriptor().setMessage(diffObj.getObjectName());
                        taskProgressUpdater.checkCanProceed();
                    }

                    // An object is written only if its DIFF_DDL is non-empty. For example, an
                    // unchanged object present on both sides with no earlier DIFF_DDL stays out of
                    // ql, and so does a new object whose alter script is empty.
                    if (extractObject.getPropertyValue("DIFF_DDL") != null && ((String) extractObject.getPropertyValue("DIFF_DDL")).length() > 0) {
                        ql.add(((DbDiffObject) userObject).getExtractObject());
                    }
                }
            }
        }
        // If no checked object has DDL, nothing is written and _genOutputStream stays null.
        _genOutputStream = null;
        if (!ql.isEmpty()) {
            _genOutputStream = new ExportGenerationOutputStream(_targetFormat);
            try {
                String stamp;
                synchronized (S_DATEFORMAT) {
                    stamp = S_DATEFORMAT.format(Calendar.getInstance().getTime());
                }
                // The preamble carries the control prefix followed by the timestamp.
                _genOutputStream.startPreamble(ExportWizArb.getString("CONTROL_PREFIX") + stamp);
                _genOutputStream.endPreamble();

                // Writes the weekday and month as full names, for example Monday-January-05
                // followed by the year.
                DateFormat sdf = new SimpleDateFormat("EEEE-MMMM-dd-yyyy");
                Date now = new Date();
                // The header is three lines, each ended by getTerm(): a dashed rule, the created
                // message with the date, and another rule.
                String header = "--------------------------------------------------------" + getTerm() + Messages.getString("DbDiffEditor.FileCreated") + sdf.format(now)
                        + "   " + getTerm() + "--------------------------------------------------------" + getTerm();

                // Save-as type SINGLE_FILE takes the header inline. Every other type puts it in the controlling
                // file.
                if (_targetFormat.getSaveAsType() == TargetFormat.SINGLE_FILE) {
                    _genOutputStream.println(header);
                } else {
                    // header goes to the controlling file
                    _genOutputStream.setControllingFileHeader(header);
                }

                List<ExtractObject> exportPath = new ArrayList<ExtractObject>();
                // ql holds at least one element here because of the isEmpty check. Its first
                // element's list model orders every object in ql for creation and supplies the
                // destination connection name.
                exportPath = ql.get(0).getListModel().getCreateProcessList(ql, 1);
                // get the connection name in case to use Diff
                _destConnName = ql.get(0).getListModel().getDestConnName();
                for (int c = 0; c < exportPath.size(); c++) {
                    ExtractObject object = exportPath.get(c);
                    Boolean changed = (Boolean) object.getPropertyValue("DIFF_IS_CHANGED");
                    if (!_cancel) {
                        BasicDBObject info = object.getDBObject();
                        // Each written block has the same layout: startObject, a rule, "--Changed"
                        // or "--New" with the object type, "--" with the name, a rule, then the
                        // DDL. An object present in the destination but unchanged writes nothing.
                        if (object.isExistsDest()) {
                            // Changed
                            if (changed) {
                                _genOutputStream.startObject(info.getObjectName(), info.getObjectType());
                                _genOutputStream.println("---------------------------" + getTerm());
                                _genOutputStream
                                        .println("--" + Messages.getString("DbDiffEditor.Changed") + " " + object.getDBObject().getObjectType() + getTerm());
                                _genOutputStream.println("--" + object.getDBObject().getObjectName() + getTerm());
                                _genOutputStream.println("---------------------------" + getTerm());
                                _genOutputStream.println((String) object.getPropertyValue("DIFF_DDL") + getTerm());
                            }
                        } else {
                            // New
                            _genOutputStream.startObject(info.getObjectName(), info.getObjectType());
                            _genOutputStream.println("---------------------------" + getTerm());
                            _genOutputStream.println("--" + Messages.getString("DbDiffEditor.New") + " " + object.getDBObject().getObjectType() + getTerm());
                            _genOutputStream.println("--" + object.getDBObject().getObjectName() + getTerm());
                            _genOutputStream.println("---------------------------" + getTerm());
                            _genOutputStream.println((String) object.getPropertyValue("DIFF_DDL") + getTerm());
                        }
                        taskProgressUpdater.getDescriptor().setMessage(info.getObjectName());
                        taskProgressUpdater.checkCanProceed();
                    }
                }
            } finally {
                // finished() runs even when a write or checkCanProceed throws, and the exception
                // still reaches doWork.
                _genOutputStream.finished();
            }
        }

    }

    /**
     * doWork runs outputDiff. On any exception it logs at WARNING and returns without opening
     * anything. Otherwise, if output was produced, it opens the result in the UI. An open error
     * whose cause is a CancellationException is not logged.
     */
    private class WriteDiffTask extends RaptorTask<Void> {

        public WriteDiffTask(final String taskName, IRaptorTaskRunMode runMode, boolean isPausable, boolean isCancellable, boolean isCancelAfterOpen) {
            // The superclass takes isCancelAfterOpen before runMode, the reverse of this
            // constructor's parameter order.
            super(taskName, isCancelAfterOpen, runMode);
            setMessage(taskName);
            setPausable(isPausable);
            setCancellable(isCancellable);
        }

        @Override
        protected Void doWork() {
            try {
                outputDiff(getRaptorTaskProgressUpdater());
            } catch (Exception e) {
                Logger.getLogger(getClass().getName()).log(Level.WARNING, e.getStackTrace()[0].toString(), e);
                return null;
            }
            if (_genOutputStream != null) {
                try {
                    TargetFormatHelper.openTargetInUI(_genOutputStream.getTargetFormat(), _genOutputStream.getWriter(), _genOutputStream.getFileNameToOpen(),
                            _destConnName);
                } catch (java.lang.Exception e) {
                    if (!(e.getCause() instanceof CancellationException)) {
                        Logger.getLogger(getClass().getName()).log(Level.SEVERE, e.getStackTrace()[0].toString(), e);
                    }
                }
            }
            return null;

        }
    }

    // ActionListener to process OK button events for JEWTDialog.
    private class ButtonListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            int result = 0;

            // On "apply", the chosen format is read, and save-as types below STRING_TYPE are validated. A
            // result of 0 queues the task and closes the dialog. A result of 1 shows the
            // validation message and keeps the dialog open. Any other result keeps it open without
            // a message. Commands other than "apply" leave result at 0 and simply close the
            // dialog.
            if (ae.getActionCommand().equalsIgnoreCase("apply")) {
                // Replaces _targetFormat with the format read from the panel, so the task later
                // writes with the user's choices rather than the defaults set when the dialog
                // opened.
                _targetFormat = _targetOptions.getFormat();
                if (_targetFormat.getSaveAsType() < TargetFormat.STRING_TYPE) {
                    result = _targetFormat.validateSaveAs(Ide.getMainWindow());
                }
                if (result == 0) {
                    // The task is queued before the dialog closes; since it is only queued here,
                    // closing the dialog does not wait for the write.
                    writeDiff();
                }
            }
            if (result == 0) {
                _actionDialog.setVisible(false);
                _actionDialog.dispose();
            } else if (result == 1) {
                // After the error the dialog stays open, so the user can correct the save-as entry
                // and apply again.
                MessageDialog.error(Ide.getMainWindow(), _targetFormat.getValidationMessage(), Messages.getString("DbDiffEditor.GenSqlTitle"), "DBDIFF_FILE_ERROR");
            }
        }

    }
}
